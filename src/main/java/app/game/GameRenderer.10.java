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
    public static int turnCount;
    public static int[] cardSuits;
    public static int[] cardRanks;
    public static SoundManager soundManager = new SoundManager();
    public static boolean firstRun = true;
    public static int currentPlayer = 1;
    public static ScorePopup[] scorePopups = new ScorePopup[4];
    public static int[] seatPiles = new int[4];
    public static CardPile[][] piles = new CardPile[3][3];
    // Index of the next card sprite in cards; wraps from 155 back to 53
    public static int cardSlot = 0;
    public static Particle[] cards = new Particle[156];
    public int activeSeat;
    public int cardSuit;
    public int cardRank;
    public int cardSprite;
    public TextView statusText;
    public Paint paint;
    public TextureManager textures;
    public ProgressDialog progressDialog;
    public int mode = 1;
    public int frame = 0;
    public boolean paused = false;
    public byte difficulty = 3;
    public byte[] readBuffer = new byte[1];
    public byte[] writeBuffer = new byte[1];
    public int menuIndex = 0;
    public boolean ready = false;
    public int timer = 0;
    public int[] history = new int[20];
    public int layer = 0;
    public DrawContext drawContext = new DrawContext();
    public int cursorX = 0;
    public int cursorY = 0;
    public int[] counters = new int[5];
    public PlayerStats[] playerStats = new PlayerStats[4];
    public boolean[] handChanged;
    public int[] stepVector;
    public int[] handSizes;
    public boolean[] handEmpty;
    public int[][] hands;
    public int[][] slotX;
    public int[][] slotY;
    public int[][] pileCounts;
    public int[] selectedCards;
    public int[] stockSizes;
    public int bonus;
    public int roundIndex;
    public int roundCount;
    public int[][] grid;
    public int dealState;
    public int handOwner;
    public int handSlot;
    public int selection;
    public int[] handX;
    public int[] handY;
    public int lowSprite;
    public int middleSprite;
    public int highSprite;
    public int pileColumn;
    public int[] columnRanks;
    public int popupStyle;

    /**
     * Advances the play of the selected card by one step; returns true once it is finished.
     */
    public final boolean dealStep() {
      if( dealState == 0 )
      {
        handSlot = selectedCards[selection];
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
          pileCounts[cardSuit][pileColumn]--;
        } else
        if( pileColumn == 2 )
        {
          pileCounts[cardSuit][pileColumn]++;
        }
        Particle.slotCards[cardSuit][pileColumn] = hands[handOwner][handSlot];
        for( int k = 0; k < 3; k++ )
        {
          int pileCard = Particle.slotCards[cardSuit][k];
          if( pileCard >= 0 )
            columnRanks[k] = cardRanks[pileCard];
        }
        // 99 marks the emptied hand slot. It is written before sortHand and before the hand size
        // is decremented.
        hands[handOwner][handSlot] = 99;
        sortHand(hands, handOwner);
        handSizes[handOwner]--;
        handChanged[handOwner] = true;
        refreshHands();

        // Start the flight of the card from the hand to the pile
        int slot = cardSlot;
        Particle particle = cards[slot];
        particle.scale = 16;
        int column = pileColumn;
        if( column == 0 )
        {
          particle.sprite = ++lowSprite;
        } else
        if( column == 1 )
        {
          particle.sprite = middleSprite;
        } else
        if( column == 2 )
        {
          particle.sprite = ++highSprite;
        }
        cardSprite = particle.sprite;
        // The flying card shows sprite 159. Its pile sprite is kept in cardSprite and restored on
        // arrival.
        particle.sprite = 159;
        int pileCard = Particle.slotCards[cardSuit][column];
        particle.suit = cardSuits[pileCard];
        particle.rank = cardRanks[pileCard];
        // The assignments inside the argument list set the particle's start and target before the
        // step vector is computed.
        StepCalculator.compute(
                particle.x = handX[handOwner],
                particle.y = handY[handOwner],
                particle.targetX = slotX[cardSuit][column],
                particle.targetY = slotY[cardSuit][column],
                stepVector
        );
        int speed = 30;
        // Only seat 0's speed depends on distance: |dx|/44*2+20 with integer division, so dx 440
        // gives 40 and any dx under 44 gives 20. Other seats always fly at 30.
        int distanceSpeed = Math.abs(particle.x - particle.targetX) / 44 * 2 + 20;
        if( handOwner == 0 )
          speed = distanceSpeed;
        particle.velocityX = stepVector[0] * speed;
        particle.velocityY = stepVector[1] * speed;
        // Positions are kept in fixed point, scaled by 1000.
        particle.fixedX = particle.x * 1000;
        particle.fixedY = particle.y * 1000;

        dealState = 20;
      } else
      if( dealState == 20 )
      {
        int slot = cardSlot;
        cards[slot].move();
        cards[slot].update();

        Particle particle = cards[slot];
        // Arrival needs exact equality with the target, so the flight continues until move and
        // update land on it exactly.
        if( particle.x == particle.targetX && particle.y == particle.targetY )
        {
          soundManager.play(9);

          if( handSizes[activeSeat] <= 0 )
            handEmpty[activeSeat] = true;

          cards[slot].sprite = cardSprite;
          cards[slot].scale = 256;

          // Sprites 53..155 are reused in a ring. Slots below 53 are only used before the first
          // wrap.
          if( ++cardSlot > 155 )
            cardSlot = 53;

          dealState = 30;
        }
      } else
      if( dealState == 30 )
      {
        // Full row of low, seven and high on one suit
        if( columnRanks[0] == 0 && columnRanks[1] == 6 && columnRanks[2] == 12 )
        {
          if( activeSeat > 0 )
          {
            // seatPiles values must be at least 2, because they index pileOrder after subtracting
            // 2.
            int pileValue = piles[GameData.pileOrder[seatPiles[activeSeat] - 2]][0].next();
            // The seat is mirrored: 1 becomes 2, 2 stays 1, 3 becomes 0.
            scorePopups[activeSeat].show(Math.abs(activeSeat - 3), 13, 6, drawContext, seatPiles[activeSeat] - 2, pileValue, popupStyle);
          }

          PlayerStats stats = playerStats[activeSeat];
          stats.points += 5;
          // The streak is capped at 4.
          if( ++stats.streak >= 4 )
            stats.streak = 4;
          stats.awards[1] = 1;
          setPosition(currentPlayer, 0, cardSuit);

          dealState = 40;
        } else
        if( handSizes[handOwner] == 0 && cardRank == 6 )
        {
          if( activeSeat > 0 )
          {
            int pileValue = piles[GameData.pileOrder[seatPiles[handOwner] - 2]][0].next();
            scorePopups[activeSeat].show(Math.abs(handOwner - 3), 6, 6, drawContext, seatPiles[activeSeat] - 2, pileValue, popupStyle);
          }

          PlayerStats stats = playerStats[handOwner];
          stats.points += 20;
          stats.awards[4] = 1;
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
        if( handSizes[activeSeat] <= 0 && stockSizes[activeSeat] <= 0 )
        {
          PlayerStats stats = playerStats[activeSeat];
          stats.points += 10;
          stats.awards[2] = 1;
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
        cursorX = 0;
        cursorY = 0;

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
