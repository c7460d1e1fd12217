package app.game;

import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import effects.SpriteDrawer;
import engine.Canvas2D;
import engine.InputState;
import engine.SoundBank;
import engine.Texture;

/**
 * Every static field here is shared by all instances of this renderer and persists for as long as
 * the process does, so values loaded by loadTables survive when the renderer is recreated.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    // 讀取存檔紀錄；無資料時改用預設分數
    public final void loadTables() {
        try {
            // The buffer is allocated before the record check. When no record exists it is never
            // released, and every table keeps its initial value.
            this.saveBuffer = new byte[256];
            if (InputState.hasRecord("chart_" + "58")) {
                byte[] buffer = this.saveBuffer;
                int length = buffer.length;
                InputState.input(length, buffer);
                buffer = this.saveBuffer;
                // Reading starts at offset 0, so the first stored score also acts as the validity
                // marker.
                int offset = 0;
                // If the first score is zero or negative, the record counts as empty and defaults
                // are used instead. The defaults need at least 5 entries in GameData.spriteOffsets
                // and spriteWidths.
                if (InputState.readInt(0, buffer) <= 0) {
                    for(offset = 0; offset < 5; ++offset) {
                        cachedNames[offset] = cachedNames[offset];
                        scores[offset] = GameData.spriteOffsets[offset];
                        bestScores[offset] = GameData.spriteWidths[offset];
                    }

                    this.saveBuffer = null;
                    return;
                }
                else {
                    // Each nested loop runs only after the previous table is full, so the tables
                    // are read strictly one after another in the order listed above.
                    int index = 0;
                    while (true) {
                        if (index < scores.length) {
                            // readInt consumes 4 bytes per score, hence offset += 4. The byte
                            // tables below advance offset by 1.
                            scores[index] = InputState.readInt(offset, this.saveBuffer);
                            offset += 4;
                            ++index;
                            continue;
                        }

                        index = 0;

                        while (true) {
                            if (index >= bestScores.length) {
                                index = 0;

                                while (true) {
                                    if (index >= flags.length) {
                                        index = 0;

                                        while (true) {
                                            if (index >= levelCounts.length) {
                                                index = 0;

                                                while (true) {
                                                    if (index >= slotLevelA.length) {
                                                        index = 0;

                                                        while (true) {
                                                            if (index >= levelLimits.length) {
                                                                index = 0;

                                                                while (true) {
                                                                    if (index >= slotLevelB.length) {
                                                                        index = 0;

                                                                        while (true) {
                                                                            if (index >= levelCosts.length) {
                                                                                index = 0;

                                                                                while (true) {
                                                                                    if (index >= slotLevelC.length) {
                                                                                        index = 0;

                                                                                        while (true) {
                                                                                            if (index >= levelTimers.length) {
                                                                                                index = 0;

                                                                                                while (true) {
                                                                                                    if (index >= slotLevelD.length) {
                                                                                                        index = 0;

                                                                                                        while (true) {
                                                                                                            if (index >= levelRewards.length) {
                                                                                                                index = 0;

                                                                                                                while (true) {
                                                                                                                    if (index >= slotLevelE.length) {
                                                                                                                        this.saveBuffer = null;
                                                                                                                        return;
                                                                                                                    }

                                                                                                                    slotLevelE[index] = this.saveBuffer[offset];
                                                                                                                    ++index;
                                                                                                                    ++offset;
                                                                                                                }
                                                                                                            }

                                                                                                            levelRewards[index] = this.saveBuffer[offset];
                                                                                                            ++index;
                                                                                                            ++offset;
                                                                                                        }
                                                                                                    }

                                                                                                    slotLevelD[index] = this.saveBuffer[offset];
                                                                                                    ++index;
                                                                                                    ++offset;
                                                                                                }
                                                                                            }

                                                                                            levelTimers[index] = this.saveBuffer[offset];
                                                                                            ++index;
                                                                                            ++offset;
                                                                                        }
                                                                                    }

                                                                                    slotLevelC[index] = this.saveBuffer[offset];
                                                                                    ++index;
                                                                                    ++offset;
                                                                                }
                                                                            }

                                                                            levelCosts[index] = this.saveBuffer[offset];
                                                                            ++index;
                                                                            ++offset;
                                                                        }
                                                                    }

                                                                    slotLevelB[index] = this.saveBuffer[offset];
                                                                    ++index;
                                                                    ++offset;
                                                                }
                                                            }

                                                            levelLimits[index] = this.saveBuffer[offset];
                                                            ++index;
                                                            ++offset;
                                                        }
                                                    }

                                                    slotLevelA[index] = this.saveBuffer[offset];
                                                    ++index;
                                                    ++offset;
                                                }
                                            }

                                            levelCounts[index] = this.saveBuffer[offset];
                                            ++index;
                                            ++offset;
                                        }
                                    }

                                    flags[index] = this.saveBuffer[offset];
                                    ++index;
                                    ++offset;
                                }
                            }

                            bestScores[index] = InputState.readInt(offset, this.saveBuffer);
                            offset += 4;
                            ++index;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws the screen selected by resumeTimer: 0 title image, 40 status panel, 50 message text,
     * 70 game, 90 empty-save notice or score header, and any other positive value a menu. Negative
     * values draw nothing.
     */
    public final void drawScreen2() {
        int index = 0;
        Bitmap image;
        if (this.resumeTimer == 0) {
            clearScreen();
            image = imageBank.getImage(131);
            canvas.drawImage(image, 0, 0);
        } else {
            int column;
            if (this.resumeTimer == 40) {
                drawWindow(96, 16, 12, 12);
                image = imageBank.getImage(67);
                canvas.drawTile(image, 0, 62, 62, 116, 0);

                // The middle tiles land at x 178 and 240, and the right cap at 302, so the bar
                // spans x 116–364.
                for(column = 1; column <= 2; ++column) {
                    canvas.drawTile(image, 1, 62, 62, column * 62 + 116, 0);
                }

                canvas.drawTile(image, 2, 62, 62, 302, 0);
                imageBank.drawSprite(26, 10, 184, 15, 0);
                imageBank.drawSprite(1, 15, 126, 66, 0);
                drawScore(246, 69, this.hp[0], 0, 3);

                // One card is drawn per hp[0], spaced 14 px apart, so hp[0] must not exceed
                // boardCells[0].length.
                for(column = 0; column < this.hp[0]; ++column) {
                    drawCard(column * 14 + 126, 96, this.boardCells[0][column], 0);
                }

                // Slots 1–3 are stacked 30 px apart from y 196. slotsB[0] is not drawn here.
                for(column = 1; column < 4; ++column) {
                    SpriteUnit unit = this.slotsB[column];
                    int offset = (column - 1) * 30;
                    drawPiece(unit, 126, offset + 196, 0);
                    drawScore(246, offset + 199, this.hp[column], 0, 3);
                }

                return;
            }

            if (this.resumeTimer == 50) {
                drawWaves();
                this.title = MessageBox.getText(5);
                int lineHeight = Canvas2D.fontHeight;
                int lineCount = (Canvas2D.screenHeight - 16) / lineHeight;
                int textY = Canvas2D.screenWidth - 30;
                int white = Canvas2D.rgb(255, 255, 255);
                canvas.drawWrappedText(this.title, lineHeight, textY, lineCount, Canvas2D.screenHeight, 23, 23, white, 0);
                image = imageBank.getImage(268);
                SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, image, 360, 280);
                image = imageBank.getImage(267);
                SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, image, 380, 270);
            } else if (this.resumeTimer == 70) {
                drawGame();
            } else if (this.resumeTimer == 90) {
                drawWaves();
                int textWidth = Canvas2D.textWidth("無存檔資料");
                if (!this.exitRequested) {
                    // In Java, `-` binds tighter than `>>`, so this is (480 - width) / 2. For
                    // example, a width of 120 gives x 180. It centres on a fixed 480×320 area, not
                    // on the current screen size.
                    canvas.drawOutlinedText("無存檔資料", 480 - textWidth >> 1, 320 - Canvas2D.fontHeight >> 1,
                            Canvas2D.rgb(253, 250, 5), Canvas2D.rgb(253, 120, 1));
                    // blinkFrame alternates 0, 1, 0, ... on each call, choosing one of the two
                    // 30×38 tiles of image 275.
                    if (++this.blinkFrame > 1) {
                        this.blinkFrame = 0;
                    }

                    image = imageBank.getImage(275);
                    canvas.drawTile(image, this.blinkFrame, 30, 38, 225, 161);
                } else {
                    image = imageBank.getImage(67);
                    canvas.drawRegion(image, 0, 0, 62, 62, 110, 0);

                    for(column = 1; column < 5; ++column) {
                        canvas.drawRegion(image, 62, 0, 62, 62, column * 62 + 110, 0);
                    }

                    // After the loop, column is 5, so the right cap sits at x 420 and the header
                    // spans 110–482.
                    canvas.drawRegion(image, 124, 0, 62, 62, column * 62 + 110, 0);
                    drawWindIcon(145, 6, 0);
                    drawNumber36(195, 8, difficulty);
                    drawWindIcon(255, 6, 2);
                    drawScore(335, 16, bestLevel + 1, 5, 0);
                    drawBackIcon(365);
                    drawScore(415, 16, bonusPoints, 5, 0);
                    image = imageBank.getImage(73);

                    // Nine 56 px tiles cover 504 px, wider than the 480 px layout.
                    for(column = 0; column < 9; ++column) {
                        canvas.drawImage(image, column * 56, 132);
                    }

                    drawAll();
                    Bitmap frame = imageBank.getImage(69);
                    canvas.drawImage(frame, 190, 70);
                    drawIcon(170, 71, 1);
                    drawSignedScore(this.players2[0].points, 272, 74, 0, 0, 2);
                    canvas.drawImage(frame, 340, 70);
                    drawIcon(310, 71, 0);
                    drawSignedScore(this.players2[0].totalScore, 422, 74, 0, 0, 2);

                    // index is incremented before drawSignedScore, so this loop shows
                    // players2[1..3]. Icons go to x 12, 172, 332 and frames to x 352, 192, 32.
                    while (index < 3) {
                        int offset = index * 160;
                        drawIcon(offset + 12, 296, 1);
                        canvas.drawImage(frame, 352 - offset, 294);
                        ++index;
                        drawSignedScore(this.players2[index].points, 434 - offset, 298, 0, 0, 2);
                    }

                    // Only the image matching bonusMode pulses. Mode 0 highlights 160, and any
                    // other mode highlights 164.
                    if (this.counterC == 0) {
                        image = imageBank.getImage(160);
                        SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, image, 210, 116);
                        image = imageBank.getImage(164);
                        canvas.drawImage(image, 350, 116);
                    } else {
                        image = imageBank.getImage(160);
                        canvas.drawImage(image, 210, 116);
                        image = imageBank.getImage(164);
                        SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, image, 350, 116);
                    }
                }
            } else if (this.resumeTimer >= 1) {
                if (this.twoPlayer) {
                    image = imageBank.getImage(131);
                    canvas.drawImage(image, 0, 0);
                    int[] normalIds = new int[]{10, 20, 13, 14};
                    int[] selectedIds = new int[]{15, 21, 18, 19};
                    int row;
                    if (this.autoPlay) {
                        // There are six rows 60 px apart. The normal images are 138–143 and the
                        // highlighted ones 143–148, so image 143 serves both roles.
                        for(row = 0; row < 6; ++row) {
                            if (this.cardIndex == row) {
                                image = imageBank.getImage(row + 143);
                                // Alpha drops by 100 per barTimers step. For example, a step of 2
                                // gives alpha 55.
                                canvas.setAlpha(255 - this.barTimers[this.cardIndex] * 100);
                                SpriteDrawer.drawPulse(this.barTimers[this.cardIndex], 0.1F, 1.0F, canvas, image, 280, row * 60 + 17);
                                canvas.setAlpha(255);
                            } else {
                                image = imageBank.getImage(row + 138);
                                canvas.drawImage(image, 300, row * 60 + 20);
                            }
                        }
                    } else {
                        for(row = 0; row < 4; ++row) {
                            if (this.cardIndex == row) {
                                // The ids are offset by 128, so selected id 15 becomes image 143.
                                image = imageBank.getImage(selectedIds[row] + 128);
                                canvas.setAlpha(255 - this.barTimers[this.cardIndex] * 100);
                                SpriteDrawer.drawPulse(this.barTimers[this.cardIndex], 0.1F, 1.0F, canvas, image, 280, row * 60 + 17);
                                canvas.setAlpha(255);
                            } else {
                                image = imageBank.getImage(normalIds[row] + 128);
                                canvas.drawImage(image, 300, row * 60 + 20);
                            }
                        }
                    }

                    if (!this.autoPlay) {
                        image = imageBank.getImage(132);
                        canvas.drawImage(image, 0, 0);
                    }
                } else {
                    imageBank.getImage(8);
                    int[] normalIds = new int[]{13, 28, 14, 15, 16};
                    int[] selectedIds = new int[]{17, 29, 18, 20, 21};
                    // The panel grows by 2 rows per call and is capped at 13 rows: 2, 4, ... 12,
                    // then 13. It is fully open after 7 calls.
                    int next = this.actorCount + 2;
                    if (next >= 13) {
                        this.actorCount = 13;
                    } else if (next < 13) {
                        this.actorCount = next;
                    }

                    int rows = this.actorCount;
                    // This centres the panel vertically. For example, with a screen height of 320
                    // and 13 rows, top = (320 - 312) / 2 = 4.
                    int top = Canvas2D.screenHeight - rows * 24 >> 1;
                    int itemY = top + 60 - 10;
                    drawWindow(-24, top, 24, rows);
                    // Items appear only once the panel is fully open. lifeCount must stay at or
                    // below 5, the length of the id arrays.
                    if (this.actorCount >= 13) {
                        while(index < this.lifeCount) {
                            if (this.cardIndex == index) {
                                image = imageBank.getImage(selectedIds[index] + 256);
                                // Alpha falls by 80 per animFrame step, so frame 2 gives 95.
                                canvas.setAlpha(255 - animFrame * 80);
                                SpriteDrawer.drawPulse(animFrame, 0.2F, 1.2F, canvas, image, 20, itemY - 3);
                                canvas.setAlpha(255);
                            } else {
                                image = imageBank.getImage(normalIds[index] + 256);
                                canvas.drawImage(image, 20, itemY);
                            }

                            ++index;
                            itemY += 48;
                        }
                    }
                }
            }
        }

    }

    // 逐步推進場景狀態，完成時回傳 true
    public final boolean updateScene() {
        int step = this.bossA;
        if (step != 0) {
            if (step != 5) {
                if (step != 80) {
                    if (step != 90) {
                        if (step == 100) {
                            // Resetting to 0 means the next call starts a fresh round.
                            this.bossA = 0;
                            return true;
                        }

                        // Any other state, including 20, waits here until handleInput3 moves bossA
                        // to 80.
                        return false;
                    }

                    if (timer.isFinished()) {
                        this.bossA = 100;
                        return false;
                    }
                } else {
                    // The timer is started only once, because the state moves straight to 90.
                    timer.start(4);
                    this.bossA = 90;
                }
            } else if (timer.isFinished()) {
                // Moving to 20 hands control to handleInput3.
                this.bossA = 20;
                return false;
            }
        } else {
            // The reset happens on entry. All four players2 entries must be non-null at this
            // point.
            this.bidCount = 0;
            this.choice1 = 1;
            this.bonusLeft = 1;

            for(step = 0; step < 4; ++step) {
                this.players2[step].status = 0;
            }

            timer.start(3);
            this.bossA = 5;
        }

        return false;
    }

    /**
     * Acts only while updateScene is in state 20.
     */
    public final void handleInput3() {
        if (this.bossA == 20) {

            // The checks run in order, so if several keys are pressed in one call, key 0 (action
            // 3) wins over 3 and 5.
            if (inputState.isPressed(5, 2)) {
                soundManager.play(11);
                this.historyIndex = 1;
            }

            if (inputState.isPressed(3, 2)) {
                this.historyIndex = 2;
            }

            if (inputState.isPressed(0, 2)) {
                this.historyIndex = 3;
            }

            // The chosen action is latched in historyIndex. Its barTimers counter rises once per
            // call, and the action fires on the call where the counter reaches 4. The counter then
            // resets to 0 and the latch clears.
            int pressed = this.historyIndex;
            if (pressed > 0) {
                int[] timers = this.barTimers;
                int value = timers[pressed] + 1;
                timers[pressed] = value;
                if (value > 3) {
                    if (pressed != 1) {
                        if (pressed != 2) {
                            if (pressed == 3) {
                                value = this.bidCount;
                                int count;
                                // When bidCount is neither 0 nor 1, nothing is reset, so the latch
                                // stays set and the counter keeps rising on later calls.
                                if (value != 0) {
                                    if (value == 1) {
                                        count = this.bonusLeft - 1;
                                        this.bonusLeft = count;
                                        if (count <= 1) {
                                            this.bonusLeft = 1;
                                        }

                                        timers[pressed] = 0;
                                        this.historyIndex = 0;
                                    }
                                } else {
                                    count = this.choice1 - 1;
                                    this.choice1 = count;
                                    // Decrements stop at a floor of 1 for both choice1 and
                                    // bonusLeft.
                                    if (count <= 1) {
                                        this.choice1 = 1;
                                    }

                                    timers[pressed] = 0;
                                    this.historyIndex = 0;
                                }
                            }
                        } else {
                            value = this.bidCount;
                            int count;
                            if (value != 0) {
                                if (value == 1) {
                                    count = this.bonusLeft + 1;
                                    this.bonusLeft = count;
                                    if (count >= 100) {
                                        this.bonusLeft = 100;
                                    }

                                    timers[pressed] = 0;
                                    this.historyIndex = 0;
                                }
                            } else {
                                count = this.choice1 + 1;
                                this.choice1 = count;
                                // choice1 is capped at 99, while bonusLeft (above) is capped at
                                // 100.
                                if (count >= 99) {
                                    this.choice1 = 99;
                                }

                                timers[pressed] = 0;
                                this.historyIndex = 0;
                            }
                        }
                    } else {
                        // Confirm clears the latch and sends updateScene to state 80, which starts
                        // the closing timer.
                        timers[pressed] = 0;
                        this.historyIndex = 0;
                        this.bossA = 80;
                    }
                }
            }

            // Keys 11 and 7 choose which value the adjust keys edit: 0 for choice1, 1 for
            // bonusLeft. They are read after the action step, so a switch applies to the next
            // action that fires.
            if (inputState.isPressed(11, 2)) {
                this.bidCount = 0;
            }

            if (inputState.isPressed(7, 2)) {
                this.bidCount = 1;
            }

        }
    }

}
