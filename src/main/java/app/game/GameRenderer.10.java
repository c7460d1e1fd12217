package app.game;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import sound.SoundManager;

/**
 * OpenGL renderer of the card table.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Advances the play of the selected card by one step; returns true once it is finished.
     */
    public final boolean dealStep() {
      if( dealState == 0 )
      {
        handSlot = turnOrder[popupValue];
        pileColumn = 0;
        cardSprite = 0;
        dealState = 10;
      } else
      if( dealState == 10 )
      {
        // Take the card out of the hand and put it on its pile
        int card = hands[handOwner][handSlot];
        cardSuit = cardSuits[card];
        cardRank = cardRanks[card];
        for( int k = 0; k < 3; k++ )
        {
          // 99 marks an empty column, so the full-row check fails unless all three columns of the
          // suit hold a card.
          columnRanks[k] = 99;
        }
        // Ranks 0..5 go to the low column, 6 to the middle and 7..12 to the high. Any other rank
        // keeps the column from the previous step.
        if( cardRank >= 0 && cardRank <= 5 )
        {
          pileColumn = 0;
        } else
        if( cardRank == 6 )
        {
          pileColumn = 1;
        } else
        if( cardRank >= 7 && cardRank <= 12 )
        {
          pileColumn = 2;
        }
        // The low pile count shrinks and the high one grows. The middle count never changes.
        if( pileColumn == 0 )
        {
          gridBytesC[cardSuit][pileColumn]--;
        } else
        if( pileColumn == 2 )
        {
          gridBytesC[cardSuit][pileColumn]++;
        }
        Particle.slotCards[cardSuit][pileColumn] = hands[handOwner][handSlot];
        for( int k = 0; k < 3; k++ )
        {
          int pileCard = Particle.slotCards[cardSuit][k];
          if( pileCard >= 0 )
            columnRanks[k] = cardRanks[pileCard];
        }
        // 99 marks the emptied hand slot. It is written before sortGroup and before the hand size
        // is decremented.
        hands[handOwner][handSlot] = 99;
        sortGroup(hands, handOwner);
        columnSizes[handOwner]--;
        flags2[handOwner] = true;
        updateEffects();

        // Start the flight of the card from the hand to the pile
        int slot = tickCounter;
        Particle particle = particles[slot];
        particle.flags = 16;
        int column = pileColumn;
        if( column == 0 )
        {
          particle.order = ++lowSprite;
        } else
        if( column == 1 )
        {
          particle.order = warnTime;
        } else
        if( column == 2 )
        {
          particle.order = ++timeLimit;
        }
        cardSprite = particle.order;
        // The flying card shows sprite 159. Its pile sprite is kept in cardSprite and restored on
        // arrival.
        particle.order = 159;
        int pileCard = Particle.slotCards[cardSuit][column];
        particle.suit = cardSuits[pileCard];
        particle.rank = cardRanks[pileCard];
        // The assignments inside the argument list set the particle's start and target before the
        // step vector is computed.
        StepCalculator.computeStep(
                particle.x = seatX[handOwner],
                particle.y = seatY[handOwner],
                particle.targetX = handStats[cardSuit][column],
                particle.targetY = pileXs[cardSuit][column],
                stepVector
        );
        int speed = 30;
        // Only seat 0's speed depends on distance: |dx|/44*2+20 with integer division, so dx 440
        // gives 40 and any dx under 44 gives 20. Other seats always fly at 30.
        int distanceSpeed = Math.abs(particle.x - particle.targetX) / 44 * 2 + 20;
        if( handOwner == 0 )
          speed = distanceSpeed;
        particle.vx = stepVector[0] * speed;
        particle.vy = stepVector[1] * speed;
        // Positions are kept in fixed point, scaled by 1000.
        particle.fixedX = particle.x * 1000;
        particle.fixedY = particle.y * 1000;

        dealState = 20;
      } else
      if( dealState == 20 )
      {
        int slot = tickCounter;
        particles[slot].move();
        particles[slot].update();

        Particle particle = particles[slot];
        // Arrival needs exact equality with the target, so the flight continues until move and
        // update land on it exactly.
        if( particle.x == particle.targetX && particle.y == particle.targetY )
        {
          soundManager.play(9);

          if( columnSizes[activeIndex] <= 0 )
            blocked[activeIndex] = true;

          particles[slot].order = cardSprite;
          particles[slot].flags = 256;

          // Sprites 53..155 are reused in a ring. Slots below 53 are only used before the first
          // wrap.
          if( ++tickCounter > 155 )
            tickCounter = 53;

          dealState = 30;
        }
      } else
      if( dealState == 30 )
      {
        // Full row of low, seven and high on one suit
        if( columnRanks[0] == 0 && columnRanks[1] == 6 && columnRanks[2] == 12 )
        {
          if( activeIndex > 0 )
          {
            // seatPiles values must be at least 2, because they index levelIndices after subtracting
            // 2.
            int pileValue = boardCells2[GameData.levelIndices[cardIndexes[activeIndex] - 2]][0].next();
            // The seat is mirrored: 1 becomes 2, 2 stays 1, 3 becomes 0.
            players[activeIndex].buildLabel(Math.abs(activeIndex - 3), 13, 6, dialog, cardIndexes[activeIndex] - 2, pileValue, effectSeed);
          }

          PlayerSlot stats = players2[activeIndex];
          stats.roundScore += 5;
          // The streak is capped at 4.
          if( ++stats.streak >= 4 )
            stats.streak = 4;
          stats.flags[1] = 1;
          setPosition(currentPlayer, 0, cardSuit);

          dealState = 40;
        } else
        if( columnSizes[handOwner] == 0 && cardRank == 6 )
        {
          if( activeIndex > 0 )
          {
            int pileValue = boardCells2[GameData.levelIndices[cardIndexes[handOwner] - 2]][0].next();
            players[activeIndex].buildLabel(Math.abs(handOwner - 3), 6, 6, dialog, cardIndexes[activeIndex] - 2, pileValue, effectSeed);
          }

          PlayerSlot stats = players2[handOwner];
          stats.roundScore += 20;
          stats.flags[4] = 1;
          setPosition(currentPlayer, 1, cardSuit);

          dealState = 40;
        } else
          dealState = 50;
      } else
      if( dealState == 40 )
      {
        if( advanceScene() )
          dealState = 50;
      } else
      if( dealState == 50 )
      {
        // The 10-point bonus needs both the hand and the stock to be empty.
        if( columnSizes[activeIndex] <= 0 && hp[activeIndex] <= 0 )
        {
          PlayerSlot stats = players2[activeIndex];
          stats.roundScore += 10;
          stats.flags[2] = 1;
          setPosition(currentPlayer, 3, cardSuit);

          dealState = 60;
        } else
        {
          dealState = 80;
        }
      } else
      if( dealState == 60 )
      {
        if( advanceScene() )
          dealState = 80;
      } else
      if( dealState == 80 )
      {
        firstRun = false;
        activeSlot = 0;
        cellIndex = 0;

        dealState = 100;
      } else
      if( dealState == 100 )
      {
        // The final state returns true on every call until dealState is reset.
        return true;
      }

      return false;
    }

}
