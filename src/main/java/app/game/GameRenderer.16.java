package app.game;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import anim.Animator;
import effects.SpriteDrawer;
import graphics.Bitmap;
import graphics.Canvas2D;
import graphics.FrameTimer;
import graphics.SoundBank;
import util.IntSorter;

import java.lang.reflect.Array;

public final class GameRenderer implements GLSurfaceView.Renderer
{

    /**
     * Draws one frame in fixed layer order: background, seat sprites, sorted cards, HUD panels,
     * stage sprites, then overlays chosen by pendingAction. Later draws cover earlier ones.
     */
    public final void renderFrame() {
    	clearScreen();
    	
        Bitmap image;
        if (animPhase == 0) {
            animStep += 5;
            baseIndex += 5;
            // Each strip offset moves 5 px per frame and wraps from 480 to -480, so it stays
            // within -480..475.
            if (animStep >= 480 ) {
                animStep = -480;
            }
            if (baseIndex >= 480 ) {
                baseIndex = -480;
            }
            image = imageBank.getImage(173);
            canvas.drawImage(image, animStep, 0);
            canvas.drawImage(image, baseIndex, 0);
            // Short-circuit: phaseFrame only starts advancing once animCounter reaches 50. From
            // then on it steps every frame until it passes 4, when both reset. So phaseFrame stays
            // in 0..4 and cellValues needs at least 5 entries.
            if (++animCounter >= 50 && ++phaseFrame > 4) {
                phaseFrame = 0;
                animCounter = 0;
            }

            image = imageBank.getImage(174);
            canvas.drawImage(image, 0, cellValues[phaseFrame] - 10);
        } else if (animPhase == 1){
            image = imageBank.getImage(176);
            canvas.drawImage(image, 0, 0);
        }

        if (pendingAction < 100) {
            for (int seat = 0; seat < 3; ++seat) {
                MenuItem player = players[seat + 1];
                player.screenX = this.seatX[seat];
                player.screenY = this.seatY[seat];
            }
        }

        for (int seat = 1; seat < 4; ++seat) {
            SpriteUnit unit = slotsB[seat];
            unit.frame = players[seat].baseX + 10;
            unit.index = 10;
        }

        // A seat whose updateAndDraw succeeds with baseX <= 0 breaks the loop. That skips the
        // remaining seats and the three spriteUnits draws below.
        int seat = 1;
        while (true) {
            if (seat >= 4) {
                drawPiece(slotsB[3], 38, 0 - gapCount, 0);
                drawPiece(slotsB[2], 210, 0 - gapCount, 0);
                drawPiece(slotsB[1], 382, 0 - gapCount, 0);
                break;
            }
            if (players[seat].updateAndDraw()) {
                if (players[seat].baseX <= 0) {
                    break;
                }
                animator.advance(players[seat].state);
                MenuItem player = players[seat];
                // mapData and mapFlags rows are indexed by baseX - 2, so baseX must be at least 2
                // here.
                int level = player.baseX;
                int index = seat - 1;
                drawPiece(player.state, player.screenX + GameData.mapData[level - 2][index], player.screenY + GameData.mapFlags[level - 2][index] + 10, 0);
            }
            animator.advance(slotsB[seat]);
            seat++;
        }

        image = imageBank.getImage(175);
        canvas.drawImage(image, 0, 120);
        // Fires once every 51 frames while pendingAction is in 20..89, since the timer resets only
        // after exceeding 50.
        if (pendingAction >= 20 && pendingAction < 90 && ++aiTimer > 50) {
            aiTimer = 0;
            int chosen = pileA.next();
            if (players[chosen].index != 0) {
                // Look for another idle seat; seat 3 is used when none is found
                int other = 0;
                while (other < 3 && (other == chosen || players[other].index != 0)) {
                    other++;
                }
                if (other >= 3) {
                    chosen = other;
                }
            }

            players[chosen].setIndex(1, 6);
        }

        if (pendingAction >= 18 && cardCount > 0) {
            imageBank.getImage(30);

            for (int n = 0; n < 156; ++n) {
                Particle.sortKeys[0][n] = n;
                Particle.sortKeys[1][n] = particles[n].order;
            }

            // The draw loop reads cards through sortKeys[0], so the draw order follows this sort
            // and later cards overlap earlier ones.
            IntSorter.sort(0, 155, Particle.sortKeys[1], Particle.sortKeys[0]);

            for (int n = 0; n < 156; ++n) {
                Particle card = particles[Particle.sortKeys[0][n]];
                // Bit 8 hides a card, and suits above 3 are skipped. The flag tests below run in
                // priority order: 2, 16, 32, 64, 1, 256, 512, otherwise the back image.
                if (card != null && (card.flags & 8) == 0 && card.suit <= 3) {
                    int rank = card.rank;
                    int x = card.x;
                    int y = card.y;
                    if ((card.flags & 2) != 0) {
                        canvas.drawImage(imageBank.getImage(94), x, y);
                    } else if ((card.flags & 16) != 0) {
                        canvas.drawImage(imageBank.getImage(94), x, y);
                    } else if ((card.flags & 32) != 0) {
                        canvas.drawImage(imageBank.getImage(32), x, y);
                    } else if ((card.flags & 64) != 0) {
                        canvas.drawImage(imageBank.getImage(33), x, y);
                    } else if ((card.flags & 1) != 0) {
                        // Bit 4 lifts a face-up card by 10 px, while the back image at the end is
                        // lifted by only 6.
                        if ((card.flags & 4) != 0) {
                            y -= 10;
                        }

                        if (rank >= 10) {
                            canvas.drawFrame(imageBank.getImage(card.suit + 90), rank, 66, 90, x, y);
                        } else {
                            canvas.drawFrame(imageBank.getImage(card.suit + 90), rank, 66, 90, x, y);
                        }
                    } else if ((card.flags & 256) != 0) {
                        canvas.drawFrameScaled(imageBank.getImage(card.suit + 90), rank, 66, 90, x, y, 0.65F, 0.65F);
                    } else if ((card.flags & 512) != 0) {
                        canvas.drawImageScaled(imageBank.getImage(89), x, y, 1.6F, 1.6F);
                    } else {
                        if ((card.flags & 4) != 0) {
                            y -= 6;
                        }

                        canvas.drawImage(imageBank.getImage(94), x, y);
                    }
                }
            }
        }

        if (pendingAction == 20) {
            dealer = 20;
            ++hintTimer;
            if (hintTimer > 50) {
                int labelType;
                if (firstRun) {
                    labelType = 9;
                } else {
                    labelType = 10;
                }

                hintTimer = 0;
                int chosen = pileA.next();
                int cell = boardCells2[GameData.levelIndices[cardIndexes[chosen] - 2]][0].next();
                players[chosen].buildLabel(Math.abs(chosen - 3), labelType, 3, dialog, cardIndexes[chosen] - 2, cell, dealer);
            }

            image = imageBank.getImage(283);
            // (ticks & 3) >> 1 yields 0, 0, 1, 1 repeating, so the pulse frame alternates every
            // two ticks.
            SpriteDrawer.drawPulse(clearCount, 0.1F, 0.7F, canvas, image, 430, (FrameTimer.ticks & 3) >> 1);

            // blinkFrame cycles 0..7, so blinkFrame / 4 shows frame 0 for four frames and then
            // frame 1 for four.
            blinkFrame = ++blinkFrame % 8;
            image = imageBank.getImage(275);
            canvas.drawFrame(image, blinkFrame / 4, 30, 38, 225, 151);
        }

        imageBank.getImage(68);
        Bitmap scoreLabel = imageBank.getImage(69);
        image = imageBank.getImage(19);
        // Slides the HUD panels out by 30 px per frame, reaching the 180 cap after 6 frames.
        // Nothing here moves them back.
        if (pendingAction >= 20) {
            gapCount += 30;
            if (gapCount > 180) {
                gapCount = 180;
            }
        }

        canvas.drawImage(image, 0 - gapCount, 165);
        drawNumber26(8 - gapCount, 172, scoreTiles[0][3]);
        imageBank.drawSprite(1, 15, 45 - gapCount, 175, 0);
        if (GameData.spriteSteps[1] != 0) {
            drawSignedScore(this.players2[0].roundScore, 128 - gapCount, 181, 0, 0, 2);
        }

        canvas.drawImage(scoreLabel, 0 - gapCount, 200);
        drawSignedScore(this.players2[0].totalScore, 82 - gapCount, 204, 0, 0, 2);
        int[] seatX = new int[]{38, 210, 382};

        for (int n = 0; n < 3; ++n) {
            canvas.drawImage(image, seatX[n] - 42, -10 - gapCount);
        }

        for (int n = 0; n < 3; ++n) {
            // Seats are drawn in reverse: player 1 at x 382 and player 3 at x 38, matching the
            // spriteUnits draws above.
            drawNumber26(seatX[2 - n] - 42 + 8, 0 - gapCount, scoreTiles[0][n]);
            canvas.drawImage(scoreLabel, seatX[2 - n] - 20, 26 - gapCount);
            drawSignedScore(this.players2[n + 1].totalScore, seatX[2 - n] + 62, 30 - gapCount, 0, 0, 2);
        }

        byte[] outFlags = this.bytesOut;
        // bytesOut must hold at least 3 entries.
        outFlags[0] = 0;
        outFlags[1] = 0;
        outFlags[2] = 0;

        // Iterates from the last stage down, so buttons[0] is drawn last and ends up on top. Flag
        // 256 hides a stage, and flag 2048 draws it with mode 2.
        for (int n = this.activeSprites - 1; n >= 0; --n) {
            Stage stage = this.buttons[n];
            if (stage != null && (stage.flags & 256) == 0) {
                int x = stage.x;
                int y = stage.y;
                animator.advance(stage.sprite);
                if ((stage.flags & 2048) != 0) {
                    drawPiece(stage.sprite, x, y, 2);
                } else {
                    drawPiece(stage.sprite, x, y, 0);
                }
            }
        }

        if (pendingAction == 20 || pendingAction == 30 || pendingAction == 40) {
            int iconX = this.iconOffsetX + 356;
            image = imageBank.getImage(178);
            canvas.drawImage(image, iconX, 200);
            if (!this.roundStarted) {
                image = imageBank.getImage(179);
                canvas.drawImage(image, iconX + 45, 207);
            } else {
                image = imageBank.getImage(180);
                canvas.drawImage(image, iconX + 45, 207);
            }
        }

        if (pendingAction == 20) {
            // These order values are written after this frame's sort, so they only affect the draw
            // order from the next frame on.
            int[] cardId = new int[]{300, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 312};

            for (int n = 0; n < 13; ++n) {
                particles[n].order = cardId[n];
            }
        }

        if (pendingAction == 30 && (this.dealState == 40 || this.dealState == 60)) {
            drawScene();
        }

        if (pendingAction == 85) {
            drawScene();
        }

        if (pendingAction == 62 || pendingAction == 28) {
            dealer = 0;
            int active = this.activeIndex;
            int card = this.hands[active][this.turnOrder[this.frameX]];
            // Cards are encoded as suit * 13 + rank. For example, 27 gives suit 2 and rank 1.
            int suit = card / 13;
            int rank = card % 13;
            int boxX;
            // Box x by active seat: 1 gives 320, 2 gives 164, 3 gives 0, anything else gives 120.
            if (active != 1) {
                if (active != 2) {
                    if (active != 3) {
                        boxX = 120;
                    } else {
                        boxX = 0;
                    }
                } else {
                    boxX = 164;
                }
            } else {
                boxX = 320;
            }

            image = imageBank.getImage(87);
            if (image != null) {
                canvas.drawTile(image, 0, 24, 24, boxX, 0, 0);
                canvas.drawTile(image, 2, 24, 24, boxX + 48, 0, 0);
                canvas.drawTile(image, 5, 24, 24, boxX, 24, 0);
                canvas.drawTile(image, 7, 24, 24, boxX + 48, 24, 0);

                // This runs once (n = 1), filling the middle column, so the box is 3 tiles wide
                // and 2 high (72 x 48 px).
                for (int n = 1; n < 2; ++n) {
                    canvas.drawTile(image, 1, 24, 24, boxX + 24 * n, 0, 0);
                    canvas.drawTile(image, 6, 24, 24, boxX + 24 * n, 24, 0);
                }

                image = imageBank.getImage(86);
                canvas.drawFrame(image, 1, 24, 24, boxX + 42 - 10, 36);
            }

            players[active].setIndex(5, 10);
            int labelX = boxX + 5;
            image = imageBank.getImage(63);
            canvas.drawFrame(image, suit, 18, 20, labelX + 10, 12);
            int digitsImage;
            // Suits 1 and 2 use image 64 and suits 0 and 3 use image 65. Any other suit falls back
            // to image 0.
            if (suit != 1 && suit != 2) {
                if (suit != 0 && suit != 3) {
                    digitsImage = 0;
                } else {
                    digitsImage = 65;
                }
            } else {
                digitsImage = 64;
            }

            image = imageBank.getImage(digitsImage);
            // Ranks 0..8 use digit frame rank + 1. Rank 9 is drawn as frames 1 and 0, 16 px apart.
            // Higher ranks use their own frame index.
            if (rank < 9) {
                canvas.drawFrame(image, rank + 1, 14, 20, labelX + 30, 12);
            } else if (rank == 9) {
                canvas.drawFrame(image, 1, 14, 20, labelX + 30, 12);
                canvas.drawFrame(image, 0, 14, 20, labelX + 46, 12);
            } else {
                canvas.drawFrame(image, rank, 14, 20, labelX + 30, 12);
            }
        }

        if (pendingAction == 200) {
            String message;
            if (!this.roundStarted) {
                message = "不符出牌規則，無法出牌!";
            } else {
                message = "不符蓋牌規則，第一輪蓋牌不可蓋A或K!";
            }

            // >> binds looser than -, so this is (480 - cells * 24) / 2. For example, a 200 px
            // message gives 10 cells (240 px) at x = 120.
            int cells = Canvas2D.textWidth(message) / 24 + 2;
            MessageBox.drawFrame(480 - cells * 24 >> 1, cells);
            canvas.drawText(message, 480 - Canvas2D.textWidth(message) >> 1, 320 - Canvas2D.textHeight >> 1, Canvas2D.rgb(255, 255, 255), Canvas2D.rgb(255, 0, 0));
        }
    }

    /**
     * The altMode screen only sets menuTimer to 80. Any other screen plays sound 0, connects, adds
     * the layout and clears menuTimer.
     */
    public final void setScreen(int screen) {
        if (screen == altMode) {
            this.menuTimer = 80;
        } else {
            soundManager.play(0, true, false);
            this.connectIfOnline(1);
            this.layoutSingleButton(415, 285, 150, 150);
            this.menuTimer = 0;
        }
    }

}
