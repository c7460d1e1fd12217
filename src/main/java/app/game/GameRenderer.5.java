package app.game;

import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.widget.TextView;
import anim.Animator;
import engine.Canvas2D;
import engine.FrameTimer;
import engine.InputState;
import engine.SoundBank;
import engine.Texture;
import render.SpriteDrawer;

public final class GameRenderer implements GLSurfaceView.Renderer {

    // Clears the table and deals a fresh hand.
    public final void resetGame() {
        // Runs from 63 down, so buttons needs at least 64 entries. Each button drops its content
        // before its slot is cleared.
        for (int c = 63; c >= 0; --c) {
            if (this.buttons[c] != null) {
                this.buttons[c].sprite = null;
            }

            this.buttons[c] = null;
        }

        this.activeSprites = 0;
        releaseMemory();
        this.dialog.clear();

        // Every one of the 156 cards must already exist, because none is created here.
        for (int c = 0; c < 156; ++c) {
            Particle card = particles[c];
            card.flags = 8;
            card.order = 999;
        }

        tickCounter = 52;
        this.animTimers[2] = 0;
        int c = 0;

        // Only step 0 passes the modulo test, while c is 0. The loop leaves animTimers[2] at 1 and
        // c at 4.
        for (int step = 0; c < 4; ++step) {
            if (step % 4 == 0) {
                this.animTimers[2] = c % 4 + 1;
            }

            ++c;
        }

        int[] order = new int[52];
        int[] deal = new int[52];
        int[] freeSlots = new int[52];
        int[] remaining = new int[52];
        int[] picks = new int[52];
        int[] sortKeys = new int[52];
        this.animPhase = nextRandom(2);
        this.deckCount = 0;

        for (c = 0; c < 4; ++c) {
            this.pileCounts[c] = 0;
        }

        this.emptySlotCount = 0;

        // Sort key of each card from its rank.
        for (c = 0; c < 52; ++c) {
            order[c] = c;
            deal[c] = -1;
            switch (GameRenderer.cardRanks[order[c]]) {
                case 0:
                    sortKeys[c] = 11;
                    break;
                case 1:
                    sortKeys[c] = 9;
                    break;
                case 2:
                    sortKeys[c] = 7;
                    break;
                case 3:
                    sortKeys[c] = 5;
                    break;
                case 4:
                    sortKeys[c] = 3;
                    break;
                case 5:
                    sortKeys[c] = 1;
                    break;
                case 6:
                    sortKeys[c] = 0;
                    break;
                case 7:
                    sortKeys[c] = 2;
                    break;
                case 8:
                    sortKeys[c] = 4;
                    break;
                case 9:
                    sortKeys[c] = 6;
                    break;
                case 10:
                    sortKeys[c] = 8;
                    break;
                case 11:
                    sortKeys[c] = 10;
                    break;
                case 12:
                    sortKeys[c] = 12;
                    break;
                default:
                    break;
            }
        }

        // Stable bubble sort on sortKeys, so cards with equal keys keep their index order.
        // Afterwards order[] starts with rank 6, then ranks 5 and 7, and so on outward. Rank 12
        // comes last.
        for (int pass = 51; pass > 0; --pass) {
            for (int k = 0; k < pass; ++k) {
                int key = sortKeys[k];
                if (key > sortKeys[k + 1]) {
                    int card = order[k];
                    order[k] = order[k + 1];
                    sortKeys[k] = sortKeys[k + 1];
                    order[k + 1] = card;
                    sortKeys[k + 1] = key;
                }
            }
        }

        // Rows come from players 3, 2 and 1 at baseX - 2, so their baseX must be at least 2. The
        // fourth value always uses row 14.
        this.cardValues[this.matrix[0][0]] = GameData.tileMap[players[3].baseX - 2][difficulty];
        this.cardValues[this.matrix[0][1]] = GameData.tileMap[players[2].baseX - 2][difficulty];
        this.cardValues[this.matrix[0][2]] = GameData.tileMap[players[1].baseX - 2][difficulty];
        this.cardValues[this.matrix[0][3]] = GameData.tileMap[14][difficulty];
        // Preset piles are dealt only when bestLevel matches this difficulty's spriteIds entry.
        // Otherwise every card goes to the random part.
        if (bestLevel == GameData.spriteIds[difficulty]) {
            // Scales a percentage to 13 cards, rounded to nearest. For example, value 50 gives
            // (650+50)/100 = 7. The cap below keeps each pile at most 13, so the four piles never
            // need more than 52 cards.
            this.pileCounts[0] = (this.cardValues[0] * 13 + 50) / 100;
            this.pileCounts[1] = (this.cardValues[1] * 13 + 50) / 100;
            this.pileCounts[2] = (this.cardValues[2] * 13 + 50) / 100;
            this.pileCounts[3] = (this.cardValues[3] * 13 + 50) / 100;

            for (c = 0; c < 4; ++c) {
                if (this.pileCounts[c] >= 13) {
                    this.pileCounts[c] = 13;
                }
            }
        } else {
            for (c = 0; c < 4; ++c) {
                this.pileCounts[c] = 0;
            }
        }

        // Pile p takes every fourth deal slot, starting at p, filled with the next pileCounts[p]
        // cards of the sorted order. Pile 0 gets the lowest keys. The slots c*4+p never collide
        // between piles.
        for (c = 0; c < this.pileCounts[0]; ++c) {
            deal[c * 4 + 0] = order[c];
        }

        for (c = 0; c < this.pileCounts[1]; ++c) {
            deal[c * 4 + 1] = order[this.pileCounts[0] + c];
        }

        for (c = 0; c < this.pileCounts[2]; ++c) {
            deal[c * 4 + 2] = order[this.pileCounts[0] + this.pileCounts[1] + c];
        }

        for (c = 0; c < this.pileCounts[3]; ++c) {
            deal[c * 4 + 3] = order[this.pileCounts[0] + this.pileCounts[1] + this.pileCounts[2] + c];
        }

        for (c = this.pileCounts[0] + this.pileCounts[1] + this.pileCounts[2] + this.pileCounts[3]; c < 52; ++c) {
            remaining[this.deckCount++] = order[c];
        }

        // Draw distinct random positions into the remaining cards.
        for (c = 0; c < this.deckCount; ++c) {
            picks[c] = nextRandom(this.deckCount);
            if (picks[c] < 0) {
                picks[c] = picks[c] * -1;
            }

            for (int k = 0; k < c; ++k) {
                if (picks[c] == picks[k]) {
                    --c;
                    break;
                }
            }
        }

        // The free slots are the 52 minus the preset ones, so emptySlotCount always equals
        // deckCount. Every entry of picks is therefore used exactly once below.
        for (c = 0; c < 52; ++c) {
            if (deal[c] == -1) {
                freeSlots[this.emptySlotCount++] = c;
            }
        }

        for (c = 0; c < this.emptySlotCount; ++c) {
            deal[freeSlots[c]] = remaining[picks[c]];
        }

        // Only cards 0..51 receive a rank and suit. Cards 52..155 keep the state 8 and value 999
        // set above.
        for (c = 0; c < 52; ++c) {
            Particle card = particles[c];
            card.rank = GameRenderer.cardRanks[deal[c]];
            card.suit = cardSuits[deal[c]];
        }

        this.cooldown = 0;

        for (c = 0; c < 4; ++c) {
            this.columnSizes[c] = 13;
            this.blocked[c] = false;
        }

        for (c = 0; c < 3; ++c) {
            // Three x positions per pile, 15 apart. Pile 0 gets 80, 95, 110 and pile 3 gets 320,
            // 335, 350.
            this.handStats[0][c] = c * 15 + 80;
            this.handStats[1][c] = c * 15 + 160;
            this.handStats[2][c] = c * 15 + 240;
            this.handStats[3][c] = c * 15 + 320;
        }

        for (c = 0; c < 4; ++c) {
            this.pileXs[c][0] = 150;
            this.pileXs[c][1] = 160;
            this.pileXs[c][2] = 170;
        }

        for (c = 0; c < 4; ++c) {
            for (int k = 0; k < 3; ++k) {
                this.gridStates[c][k] = c;
                this.gridBytesC[c][k] = 6;
                // slotIds is static, so this reset affects every Particle user.
                Particle.slotCards[c][k] = -1;
            }
        }

        for (c = 0; c < 4; ++c) {
            this.hp[c] = 0;
        }

        for (c = 0; c < 4; ++c) {
            for (int k = 0; k < 13; ++k) {
                this.boardCells[c][k] = -1;
            }
        }

        this.lowSprite = 0;
        this.warnTime = 50;
        this.timeLimit = 150;
        this.allowAll = false;

        for (c = 0; c < 4; ++c) {
            this.players2[c].count = 0;
            this.players2[c].bet = 0;
            this.players2[c].bonus = 0;

            for (int k = 0; k < 5; ++k) {
                this.players2[c].flags[k] = 0;
            }

            this.players2[c].tokens = 0;
            this.players2[c].roundScore = 0;
        }

        this.hintState = 0;
        this.cursorX = 0;
        this.baseIndex2 = 0;
        this.bonus4 = 0;
        this.autoPlay2 = false;
        firstRun = true;

        for (c = 0; c < 3; ++c) {
            this.columnRanks[c] = 99;
        }

    }

    // Returns true once the flow has run through all its states.
    public final boolean stepGameFlow() {
        // Each call advances at most one state. An unknown state returns false and stays put.
        switch (this.bonus3) {
            case 0:
                this.resetGame();
                this.timer.start(1);
                this.bonus3 = 5;
                break;
            case 5:
                if (this.timer.isFinished()) {
                    this.bonus3 = 10;
                }
                break;
            // Same as state 0 but without the start delay.
            case 8:
                this.resetGame();
                this.bonus3 = 10;
                break;
            case 10:
                // hintState climbs to 2, then cursorX counts 16 ticks before state 20. This
                // assumes hintState starts no higher than 2.
                ++this.hintState;
                if (this.hintState > 2) {
                    this.hintState = 2;
                    ++this.cursorX;
                    if (this.cursorX > 15) {
                        this.cursorX = 0;
                        this.bonus3 = 20;
                    }
                }
                break;
            case 20:
                ++this.baseIndex2;
                SpriteUnit unit = this.slotsA[2];
                unit.frame = 1;
                unit.index = 10;
                Animator.animate(unit);
                // After 26 ticks one value is drawn from pileD. Its level is value / 13, for
                // example 27 gives level 2.
                if (this.baseIndex2 > 25) {
                    this.baseIndex2 = 0;
                    this.bonus4 = pileD.next();
                    this.startCardSlot = this.bonus4 / 13;
                    this.bonus3 = 30;
                }
                break;
            case 30:
                --this.hintState;
                if (this.hintState <= 0) {
                    this.hintState = 0;
                    ++this.baseIndex2;
                    if (this.baseIndex2 > 2) {
                        this.baseIndex2 = 2;
                        this.bonus3 = 40;
                    }
                }
                break;
            case 40:
                // cursorX was reset to 0 in state 10, so this state takes three ticks.
                ++this.cursorX;
                if (this.cursorX > 2) {
                    this.cursorX = 2;
                    FrameTimer.start(1000);
                    this.bonus3 = 50;
                }
                break;
            case 50:
                if (!FrameTimer.isExpired()) {
                    this.bonus3 = 100;
                }
                break;
            case 100:
                // Resets to 0 before returning true, so the next call starts the flow over with
                // resetGame.
                this.bonus3 = 0;
                return true;
            default:
                return false;
        }

        return false;
    }

    public final boolean stepMenu() {
        switch (this.menuPhase) {
            case 0:
                this.frameX = 0;

                for (int k = 0; k < 2; ++k) {
                }

                for (int k = 0; k < 4; ++k) {
                    this.animTimers[k] = 0;
                    this.animDirections[k] = 0;
                }

                // The ring has 28 positions and 14 items two apart. From 24, item k reads index
                // (24 + 2k) % 28, so item 2 reads index 0. cardTableA and cardTableB need 28
                // entries, and startX and the item arrays need 14.
                this.animTimers[2] = 24;

                for (int k = 0; k < 14; ++k) {
                    this.itemColors[k] = this.startX[k];
                    this.itemLevels[k] = this.cardTableA[(this.animTimers[2] + k * 2) % 28] + 12;
                    this.itemValues[k] = this.cardTableB[(this.animTimers[2] + k * 2) % 28] + 7;
                }

                // Runs after positions change so draw order follows the new levels.
                this.sortSprites();
                this.timer.start(1);
                this.menuPhase = 2;
                break;
            case 2:
                if (this.timer.isFinished()) {
                    this.menuPhase = 20;
                }
                break;
            case 10:
                --this.animTimers[3];
                if (this.animTimers[3] <= 0) {
                    // Rotate the item ring one step in the chosen direction.
                    if (this.animDirections[2] == 1) {
                        --this.animTimers[2];
                        if (this.animTimers[2] < 0) {
                            this.animTimers[2] = 27;
                        }
                    } else {
                        ++this.animTimers[2];
                        if (this.animTimers[2] > 27) {
                            this.animTimers[2] = 0;
                        }
                    }

                    for (int k = 0; k < 14; ++k) {
                        this.itemColors[k] = this.startX[k];
                        this.itemLevels[k] = this.cardTableA[(this.animTimers[2] + k * 2) % 28] + 12;
                        this.itemValues[k] = this.cardTableB[(this.animTimers[2] + k * 2) % 28] + 7;
                    }

                    this.sortSprites();
                    // Items sit on even positions. An odd stop sets the delay to 0, so the next
                    // tick steps again and each rotation moves two positions.
                    if (this.animTimers[2] % 2 == 0) {
                        this.cursorY3 = 0;
                        this.delay = 0;
                        this.pauseTimer = 0;
                        this.centerX = 0;
                        this.menuPhase = 20;
                    } else {
                        this.animTimers[3] = 0;
                    }
                }
                break;
            case 30:
                // Fills cardIndexes 1..3 and leaves index 0 alone. The phase stays at 30 until
                // changed elsewhere.
                for (int k = 0; k < 3; ++k) {
                    cardIndexes[k + 1] = this.cardIds3[k];
                }
                break;
            case 40:
                if (!FrameTimer.isExpired()) {
                    this.layoutSingleButton(245, 245, 480, 90);
                    this.menuPhase = 20;
                }
                break;
            case 80:
                this.timer.start(4);
                this.menuPhase = 90;
                break;
            case 90:
                if (this.timer.isFinished()) {
                    this.menuPhase = 100;
                }
                break;
            case 100:
                // Returns true once and resets to phase 0, so the next call rebuilds the ring.
                this.menuPhase = 0;
                return true;
        }

        return false;
    }

    public final boolean stepStart() {
        switch (this.menuTimer) {
            case 0:
                this.timer.start(3);
                this.menuTimer = 5;
                break;
            case 5:
                if (this.timer.isFinished()) {
                    this.menuTimer = 20;
                }
                break;
            case 20:
                // A press starts a four-tick countdown on animFrame before moving to state 80.
                // animFrame is static and also drives the pulse in drawScreen.
                if (inputState.wasPressed(5, 2)) {
                    this.historyIndex = 1;
                    soundManager.play(11);
                }

                if (this.historyIndex > 0) {
                    ++animFrame;
                    if (animFrame > 3) {
                        this.historyIndex = 0;
                        animFrame = 0;
                        this.menuTimer = 80;
                    }
                }
                break;
            case 80:
                this.menuTimer = 100;
                break;
            case 100:
                this.menuTimer = 0;
                return true;
        }

        return false;
    }

    public final void stepDeal() {
        switch (this.bidLevel) {
            case 0:
                this.bidCount = 0;
                // The three other slots sit 160 apart on the same row, matching the 160-pixel
                // spacing of the opponent rows in drawScreen.
                this.slotsB[1].x = 366;
                this.slotsB[2].x = 206;
                this.slotsB[3].x = 46;
                this.slotsB[3].y = 270;
                this.slotsB[2].y = 270;
                this.slotsB[1].y = 270;
                // Set before the loop so slot 0 starts at x 11.
                players[0].baseX = 1;

                for (int k = 0; k < 4; ++k) {
                    this.slotsB[k].frame = players[k].baseX + 10;
                    this.slotsB[k].index = 10;
                }

                MenuItem.setupItems(players, cardIndexes);
                this.timer.start(3);
                this.bidLevel = 5;
                break;
            case 5:
                if (this.timer.isFinished()) {
                    this.bidLevel = 20;
                }
                break;
            case 70:
                this.timer.start(2);
                this.bidLevel = 72;
                break;
            case 72:
                if (this.timer.isFinished()) {
                    this.bidLevel = 80;
                }
                break;
            case 80:
                this.bidLevel = 100;
                break;
            case 100:
                // lineCount is cleared in state 0. A value of 1 can only come from outside this
                // method, and any other value takes the second branch.
                if (this.bidCount == 1) {
                    this.timer.state = 10;
                    this.enterMenu(currentPlayer, true);
                    pendingAction = 10;
                } else {
                    this.enterResult(currentPlayer, 0);
                    pendingAction = 16;
                }

                // Returning to 0 makes the next call lay out the deal again.
                this.bidLevel = 0;
        }

    }

    public final void drawScreen() {
        this.drawWaves();
        Bitmap header = SpriteCache.getImage(98);
        canvas.draw(header, 110, 0);
        drawScore(370, 16, bestLevel + 1, 5, 0);
        drawBackIcon(400);
        drawScore(450, 16, this.choice1, 5, 0);
        Bitmap tile = SpriteCache.getImage(73);

        // Nine 56-pixel tiles make one 504-pixel strip at y 132.
        for (int k = 0; k < 9; ++k) {
            canvas.draw(tile, k * 56, 132);
        }

        this.drawAll();
        Bitmap badge = SpriteCache.getImage(69);
        canvas.draw(badge, 190, 70);
        drawIcon(170, 71, 1);
        drawSignedScore(this.players2[0].points, 272, 74, 0, 0, 2);
        canvas.draw(badge, 340, 70);
        drawIcon(310, 71, 0);
        drawSignedScore(this.players2[0].totalScore, 422, 74, 0, 0, 2);

        // Opponent k uses players2[k + 1]. The icon moves right by 160 per row while the badge and
        // score move left: the icon sits at 12, 172, 332 and the badge at 352, 192, 32.
        for (int k = 0; k < 3; ++k) {
            int offset = k * 160;
            drawIcon(offset + 12, 296, 1);
            canvas.draw(badge, 352 - offset, 294);
            drawSignedScore(this.players2[k + 1].points, 434 - offset, 298, 0, 0, 2);
        }

        // The highlighted choice pulses with the animation frame.
        if (this.bidCount == 0) {
            Bitmap leftChoice = SpriteCache.getImage(159);
            SpriteDrawer.draw(animFrame, 0.1F, 1.0F, canvas, leftChoice, 210, 116);
            Bitmap rightChoice = SpriteCache.getImage(164);
            canvas.draw(rightChoice, 350, 116);
        } else {
            Bitmap leftChoice = SpriteCache.getImage(159);
            canvas.draw(leftChoice, 210, 116);
            Bitmap rightChoice = SpriteCache.getImage(164);
            SpriteDrawer.draw(animFrame, 0.1F, 1.0F, canvas, rightChoice, 350, 116);
        }

    }
}
