package app.game;

import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;
import engine.Bitmap;
import engine.Canvas2D;
import engine.FrameTimer;
import engine.InputState;
import engine.SoundBank;
import sprite.SpriteAnimator;

/**
 * Static fields are shared by every instance, and they are what state 30 writes to the store.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    public final void handleInput() {
        // Edits happen only in state 20, and either key of each pair acts. The up/down pairs step
        // the chosen table's entry at cursorCol by one, which may leave it out of range. They also
        // record the direction in direction2 for the wrap in drawGame.
        if (state == 20) {
            if (inputState.isKeyDown(19, keyMask) || inputState.isKeyDown(2, keyMask)) {
                direction2 = 0;
                switch (selectedIndex) {
                    case 0:
                        levelCounts[cursorCol]--;
                        break;
                    case 1:
                        levelLimits[cursorCol]--;
                        break;
                    case 2:
                        levelCosts[cursorCol]--;
                        break;
                    case 3:
                        levelTimers[cursorCol]--;
                        break;
                    case 4:
                        levelRewards[cursorCol]--;
                        break;
                }
            }

            if (inputState.isKeyDown(20, keyMask) || inputState.isKeyDown(8, keyMask)) {
                direction2 = 1;
                switch (selectedIndex) {
                    case 0:
                        levelCounts[cursorCol]++;
                        break;
                    case 1:
                        levelLimits[cursorCol]++;
                        break;
                    case 2:
                        levelCosts[cursorCol]++;
                        break;
                    case 3:
                        levelTimers[cursorCol]++;
                        break;
                    case 4:
                        levelRewards[cursorCol]++;
                        break;
                }
            }

            // cursorCol moves over 0..2 and cursorY moves with it in steps of 10 over 0..20.
            // cursorY therefore stays at cursorCol * 10 as long as both start at 0.
            if (inputState.isKeyDown(21, keyMask) || inputState.isKeyDown(4, keyMask)) {
                if (--cursorCol < 0) {
                    cursorCol = 0;
                }
                if ((cursorY -= 10) < 0) {
                    cursorY = 0;
                }
            }

            if (inputState.isKeyDown(22, keyMask) || inputState.isKeyDown(6, keyMask)) {
                if (++cursorCol > 2) {
                    cursorCol = 2;
                }
                if ((cursorY += 10) > 20) {
                    cursorY = 20;
                }
            }

            // Confirm is ignored until the countdown in advanceState reaches 0. Once accepted, it
            // hands over to the save in state 30.
            if (timeLeft <= 0 && (inputState.isKeyPressed(16) || inputState.isKeyPressed(5))) {
                state = 30;
            }
        }
    }

    /**
     * This is the screen state machine, advancing one step per call. State 0 sets up and starts
     * timer 1, and 12 waits for it. State 10 loads the tables when selectedIndex is negative and
     * starts timer 2. State 20 counts timeLeft down and 30 saves. State 80 waits for the timer and
     * sets up currentPlayer. State 100 returns true on every call.
     */
    public final boolean advanceState() {
        switch (state) {
            case 0:
                timeLeft = 200;
                animStep2 = -1;
                timer.start(1);
                state = 12;
                break;
            case 10:
                if (selectedIndex < 0) {
                    loadTables();
                }
                timer.start(2);
                state = 20;
                break;
            case 12:
                if (timer.isFinished()) {
                    state = 10;
                }
                break;
            case 20:
                // timeLeft falls from 200 to 5 after 13 calls and is clamped to 0 on the 14th.
                // drawGame uses it as a slide offset, and handleInput accepts confirm only at 0,
                // so the rows finish sliding in before the screen can be left.
                timeLeft -= 15;
                if (timeLeft <= 0) {
                    timeLeft = 0;
                }
                break;
            case 30:
                if (selectedIndex >= 0) {
                    // Pack scores, flags and level settings into the store record
                    try {
                        // The record layout is fixed. scores take bytes 0-19 and bestScores 20-39,
                        // four bytes each, and flags take 40-44. Each table then follows as its
                        // three value bytes and its three slot bytes: levelCounts 45-47,
                        // slotLevelA 48-50, and so on up to slotLevelE 72-74. off ends at 75, so
                        // the 256-byte buffer always passes the size check. Whatever reads this
                        // record must use the same order.
                        saveBuffer = new byte[256];
                        InputState.openStore("chart_58");
                        int off = 0;
                        for (int i = 0; i < scores.length; i++) {
                            InputState.putInt(scores[i], saveBuffer, off);
                            off += 4;
                        }

                        for (int i = 0; i < bestScores.length; i++) {
                            InputState.putInt(bestScores[i], saveBuffer, off);
                            off += 4;
                        }

                        for (int i = 0; i < flags.length; i++) {
                            saveBuffer[off] = flags[i];
                            off++;
                        }

                        for (int i = 0; i < levelCounts.length; i++) {
                            saveBuffer[off] = levelCounts[i];
                            off++;
                        }

                        for (int i = 0; i < slotLevelA.length; i++) {
                            saveBuffer[off] = slotLevelA[i];
                            off++;
                        }

                        for (int i = 0; i < levelLimits.length; i++) {
                            saveBuffer[off] = levelLimits[i];
                            off++;
                        }

                        for (int i = 0; i < slotLevelB.length; i++) {
                            saveBuffer[off] = slotLevelB[i];
                            off++;
                        }

                        for (int i = 0; i < levelCosts.length; i++) {
                            saveBuffer[off] = levelCosts[i];
                            off++;
                        }

                        for (int i = 0; i < slotLevelC.length; i++) {
                            saveBuffer[off] = slotLevelC[i];
                            off++;
                        }

                        for (int i = 0; i < levelTimers.length; i++) {
                            saveBuffer[off] = levelTimers[i];
                            off++;
                        }

                        for (int i = 0; i < slotLevelD.length; i++) {
                            saveBuffer[off] = slotLevelD[i];
                            off++;
                        }

                        for (int i = 0; i < levelRewards.length; i++) {
                            saveBuffer[off] = levelRewards[i];
                            off++;
                        }

                        for (int i = 0; i < slotLevelE.length; i++) {
                            saveBuffer[off] = slotLevelE[i];
                            off++;
                        }

                        if (off < saveBuffer.length) {
                            InputState.saveStore(off, saveBuffer);
                        }

                        saveBuffer = null;
                    } catch (Exception e) {
                    }
                }

                // This state is reached whether the save ran, was skipped for a negative
                // selectedIndex, or threw. A thrown exception is ignored.
                state = 80;
                break;
            case 80:
                if (timer.isFinished()) {
                    timer.state = 10;
                    enterMenu(currentPlayer, true);
                    pendingAction = 10;
                    state = 100;
                }
                break;
            case 100:
                return true;
        }

        return false;
    }

    public final void drawGame() {
        Bitmap image9 = imageBank.getImage(9);
        Bitmap image101 = imageBank.getImage(101);
        // Nothing is drawn in states up to 10. State 12 shows only the background while timer 1
        // runs.
        if (state > 10) {
            if (state == 12) {
                drawBackground();
            } else {
                drawBackground();
                animStep2++;
                if (animStep2 >= 6) {
                    animStep2 = 6;
                }

                // animStep2 starts at -1 from state 0, so the first draw reads rowOffsets[0]. It
                // stops at 6, so rowOffsets needs at least seven entries. Rows and scores are
                // drawn only while it holds at 6.
                canvas.drawImage(image101, 26, targetLimits[animStep2] - 10);
                if (animStep2 == 6) {
                    // The carry rules run only here, on a frame where animStep2 is 6. Between
                    // handleInput and that frame a value can sit at -1 or 12. direction2 picks
                    // which end is checked.
                    if (selectedIndex >= 0) {
                        // Wrap the edited value into its valid range
                        if (direction2 == 0) {
                            switch (selectedIndex) {
                                case 0:
                                    if (levelCounts[cursorCol] < 0 && slotLevelA[cursorCol] <= 0) {
                                        levelCounts[cursorCol] = 3;
                                        slotLevelA[cursorCol] = 3;
                                    }

                                    if (levelCounts[cursorCol] < 0) {
                                        levelCounts[cursorCol] = 11;
                                        slotLevelA[cursorCol]--;
                                    }
                                    break;
                                case 1:
                                    if (levelLimits[cursorCol] < 0 && slotLevelB[cursorCol] <= 0) {
                                        levelLimits[cursorCol] = 3;
                                        slotLevelB[cursorCol] = 3;
                                    }

                                    if (levelLimits[cursorCol] < 0) {
                                        levelLimits[cursorCol] = 11;
                                        slotLevelB[cursorCol]--;
                                    }
                                    break;
                                case 2:
                                    if (levelCosts[cursorCol] < 0 && slotLevelC[cursorCol] <= 0) {
                                        levelCosts[cursorCol] = 3;
                                        slotLevelC[cursorCol] = 3;
                                    }

                                    if (levelCosts[cursorCol] < 0) {
                                        levelCosts[cursorCol] = 11;
                                        slotLevelC[cursorCol]--;
                                    }
                                    break;
                                case 3:
                                    if (levelTimers[cursorCol] < 0 && slotLevelD[cursorCol] <= 0) {
                                        levelTimers[cursorCol] = 3;
                                        slotLevelD[cursorCol] = 3;
                                    }

                                    if (levelTimers[cursorCol] < 0) {
                                        levelTimers[cursorCol] = 11;
                                        slotLevelD[cursorCol]--;
                                    }
                                    break;
                                case 4:
                                    if (levelRewards[cursorCol] < 0 && slotLevelE[cursorCol] <= 0) {
                                        levelRewards[cursorCol] = 3;
                                        slotLevelE[cursorCol] = 3;
                                    }

                                    if (levelRewards[cursorCol] < 0) {
                                        levelRewards[cursorCol] = 11;
                                        slotLevelE[cursorCol]--;
                                    }
                            }
                        }

                        // Carrying works the other way. Value 12 becomes (slot+1, 0), and (3, 4),
                        // one past 39, wraps to (0, 0). Starting at (1, 10), which is 22, two
                        // steps up give (2, 0), which is 24.
                        if (direction2 == 1) {
                            switch (selectedIndex) {
                                case 0:
                                    if (levelCounts[cursorCol] > 11) {
                                        slotLevelA[cursorCol]++;
                                        levelCounts[cursorCol] = 0;
                                    }

                                    if (levelCounts[cursorCol] == 4 && slotLevelA[cursorCol] == 3) {
                                        levelCounts[cursorCol] = 0;
                                        slotLevelA[cursorCol] = 0;
                                    }
                                    break;
                                case 1:
                                    if (levelLimits[cursorCol] > 11) {
                                        slotLevelB[cursorCol]++;
                                        levelLimits[cursorCol] = 0;
                                    }

                                    if (levelLimits[cursorCol] == 4 && slotLevelB[cursorCol] == 3) {
                                        levelLimits[cursorCol] = 0;
                                        slotLevelB[cursorCol] = 0;
                                    }
                                    break;
                                case 2:
                                    if (levelCosts[cursorCol] > 11) {
                                        slotLevelC[cursorCol]++;
                                        levelCosts[cursorCol] = 0;
                                    }

                                    if (levelCosts[cursorCol] == 4 && slotLevelC[cursorCol] == 3) {
                                        levelCosts[cursorCol] = 0;
                                        slotLevelC[cursorCol] = 0;
                                    }
                                    break;
                                case 3:
                                    if (levelTimers[cursorCol] > 11) {
                                        slotLevelD[cursorCol]++;
                                        levelTimers[cursorCol] = 0;
                                    }

                                    if (levelTimers[cursorCol] == 4 && slotLevelD[cursorCol] == 3) {
                                        levelTimers[cursorCol] = 0;
                                        slotLevelD[cursorCol] = 0;
                                    }
                                    break;
                                case 4:
                                    if (levelRewards[cursorCol] > 11) {
                                        slotLevelE[cursorCol]++;
                                        levelRewards[cursorCol] = 0;
                                    }

                                    if (levelRewards[cursorCol] == 4 && slotLevelE[cursorCol] == 3) {
                                        levelRewards[cursorCol] = 0;
                                        slotLevelE[cursorCol] = 0;
                                    }
                            }
                        }

                        switch (selectedIndex) {
                            case 0:
                                drawDiceFaces(levelCounts, 62 - timeLeft, slotLevelA, 53);
                                break;
                            case 1:
                                drawDiceFaces(levelLimits, timeLeft + 62, slotLevelB, 78);
                                break;
                            case 2:
                                drawDiceFaces(levelCosts, 62 - timeLeft, slotLevelC, 103);
                                break;
                            case 3:
                                drawDiceFaces(levelTimers, timeLeft + 62, slotLevelD, 128);
                                break;
                            case 4:
                                drawDiceFaces(levelRewards, 62 - timeLeft, slotLevelE, 153);
                        }

                        // ticks & 2 is 0 or 2, so the cursor tile alternates every two ticks. x
                        // follows cursorY, which is 0, 10 or 20 per column, and y steps 26 per
                        // row.
                        canvas.drawTile(image9, FrameTimer.ticks & 2, 8, 8, cursorY + 63 + timeLeft, selectedIndex * 26 + 62);
                    }

                    // Rows 0, 2 and 4 use 62 - timeLeft, and rows 1 and 3 use 62 + timeLeft, so
                    // they enter from opposite sides. At timeLeft 200 they start at x -138 and
                    // 262, and they meet at 62 when it reaches 0.
                    drawDiceFaces(levelCounts, 62 - timeLeft, slotLevelA, 53);
                    drawDiceFaces(levelLimits, timeLeft + 62, slotLevelB, 78);
                    drawDiceFaces(levelCosts, 62 - timeLeft, slotLevelC, 103);
                    drawDiceFaces(levelTimers, timeLeft + 62, slotLevelD, 128);
                    drawDiceFaces(levelRewards, 62 - timeLeft, slotLevelE, 153);
                    int yNum = 30;

                    // After the +23, yNum gives 53, 78 and so on up to 153, matching the y of the
                    // five dice rows. Labels and scores slide with timeLeft as well.
                    for (int num = 0; num < 5; num++) {
                        drawScore(20 - timeLeft, yNum + 23, rowIndexes[num], 5, 0);
                        drawScore(151 - timeLeft, yNum + 24, scores[num], 2, 0);
                        yNum += 25;
                    }
                }
            }
        }

    }

    /**
     * Steps a timed sequence keyed on scaleHold, one step per call. It returns true on every call
     * once scaleHold reaches 100.
     */
    public final boolean advanceScene() {
        switch (scaleHold) {
            case 0:
                phaseCode = 0;
                frame = 0;
                flag = 0;
                progressA = 0;

                // slotsA starts as ten null entries, so entries 3 to 5 must be filled before this
                // runs.
                for (int i = 3; i < 6; i++) {
                    slotsA[i].frame = 8;
                }

                bonus = 0;
                actorFlag = 0;
                offsetScale = 0;
                counter2 = 0;
                blinkCounter = 0;
                // Only difficulty2 0 gets the 480 countdown used by case 20. blinkPhase 0 or 3 and
                // blinkPhase 1 or 2 choose two value sets. Any other blinkPhase keeps the zeros.
                if (pileColumn == 0) {
                    progressA = 480;
                    if (popupValue != 0 && popupValue != 3) {
                        if (popupValue == 1 || popupValue == 2) {
                            counter2 = 0;
                            bonus = 23;
                            offsetScale = 3;
                        }
                    } else {
                        counter2 = 3;
                        bonus = 24;
                        offsetScale = 2;
                    }
                }

                scaleHold = 10;
                break;
            case 10:
                if (++phaseCode >= 2) {
                    phaseCode = 2;
                    switch (pileColumn) {
                        case 0:
                            slotsA[3].pose = 0;
                            break;
                        case 1:
                            slotsA[3].pose = 2;
                            break;
                        case 2:
                            slotsA[3].pose = 2;
                            break;
                        case 3:
                            slotsA[3].pose = 1;
                            slotsA[4].pose = 1;
                            slotsA[5].pose = 2;
                    }

                    // difficulty2 values 0 to 3 select case 20, 30, 40 or 50. Any other value
                    // gives a scaleHold that no case handles, and the method then returns false on
                    // every call.
                    scaleHold = 20 + pileColumn * 10;
                    if (pileColumn == 0) {
                        soundManager.play(24);
                    } else {
                        soundManager.play(5);
                    }
                }
                break;
            case 20:
                actorFlag = popupValue;
                // progressA falls from 480 by 80 per call and reaches 0 on the sixth. After that
                // frame cycles 0..4, and each wrap adds one to blinkCounter. The fifth wrap, on
                // the 30th call, ends the step. flag turns to 1 at the first wrap.
                if ((progressA -= 80) <= 0) {
                    progressA = 0;
                    if (++frame > 4) {
                        frame = 0;
                        flag = 1;
                        if (++blinkCounter > 4) {
                            blinkCounter = 4;
                            scaleHold = 80;
                        }
                    }
                }
                break;
            case 30:
                if (++progressA > 7) {
                    progressA = 8;
                }

                // frame holds at 2 after two calls. Each later call adds one to blinkCounter,
                // which passes 16 on the 19th call.
                if (++frame > 2) {
                    frame = 2;
                    if (++blinkCounter > 16) {
                        blinkCounter = 16;
                        scaleHold = 80;
                    }
                }
                break;
            case 40:
                if (++counter2 > 13) {
                    counter2 = 13;
                }

                // frame is clamped to 16, not 15, and blinkCounter climbs only after frame passes
                // 15.
                if (++frame > 15) {
                    frame = 16;
                    if (++blinkCounter > 16) {
                        blinkCounter = 16;
                        scaleHold = 80;
                    }
                }
                break;
            case 50:
                // progressA climbs 5, 10, 15 and reaches 20 on the fourth call, where it is
                // clamped and frame starts counting. blinkCounter climbs only once frame passes 2.
                if ((progressA += 5) > 15) {
                    progressA = 15;
                    if (++frame > 4) {
                        frame = 5;
                    }
                }

                if (frame > 2) {
                    actorFlag = 1;
                    if (++blinkCounter > 10) {
                        blinkCounter = 10;
                        scaleHold = 80;
                    }
                }
                break;
            case 80:
                // Case 10 left phaseCode at 2, so this takes two calls.
                if (--phaseCode <= 0) {
                    scaleHold = 100;
                }
                break;
            case 100:
                return true;
        }

        return false;
    }

    /**
     * Every players entry and slotsB entries 0 to 3 must be non-null. slotsB[i] is animated on
     * every pass even when players[i] is inactive. slotsB[0] is drawn at a fixed 160, 105, and the
     * others at their own x and y.
     */
    public final void drawAll() {
        for (int i = 0; i < 4; i++) {
            if (players[i].updateAndDraw()) {
                animator.update(players[i].state);
                drawPiece(players[i].state, players[i].screenX, players[i].screenY, 0);
            }

            animator.update(slotsB[i]);
        }

        drawPiece(slotsB[0], 160, 105, 0);

        for (int i = 1; i < 4; i++) {
            drawPiece(slotsB[i], slotsB[i].x, slotsB[i].y, 0);
        }
    }
}
