package app.game;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.widget.TextView;
import engine.InputState;
import engine.SoundBank;
import engine.SpriteCanvas;
import engine.Texture;
import fx.SpriteDrawer;

/**
 * Static fields are shared by every instance of this class.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Steps the deal and save sequence by one frame, keyed on overDelay: 0 goes to 20, 2 or 3,
     * then 3 → 5 → 10 → 20. State 30 saves, then 70 → 72 (waits on timer) → 80 → 100. Returns true
     * only in state 100, and keeps doing so until overDelay is changed; states 2 and 20 are left
     * unchanged here.
     */
    public final boolean advancePhase() {
        int mode = overDelay;
        if (mode != 0) {
            if (mode != 3) {
                if (mode != 5) {
                    if (mode != 10) {
                        if (mode != 30) {
                            if (mode != 70) {
                                if (mode != 72) {
                                    if (mode != 80) {
                                        if (mode == 100) return true;
                                    } else overDelay = 100;
                                } else {
                                    if (timer.isFinished()) {
                                        overDelay = 80;
                                    }
                                }
                            } else {
                                timer.start(2);
                                overDelay = 72;
                            }
                        } else {
                            int[] arr = saveInts;
                            arr[0] = difficulty;
                            arr[1] = bestLevel;
                            arr[2] = players2[0].points;
                            arr[3] = players2[0].totalScore;
                            arr[4] = cardIndexes[1];
                            arr[5] = cardIndexes[2];
                            arr[6] = cardIndexes[3];
                            arr[7] = players2[3].points;
                            arr[8] = players2[2].points;
                            arr[9] = players2[1].points;
                            for (int i = 0; i < 14; i++) boardState[i] = deck[i];
                            saveInts[10] = bonus2;
                            for (int i = 0; i < 7; i++) handState[i] = handScores[i];
                            // Any failure while writing is swallowed. exitRequested and the move
                            // to state 70 happen whether or not the record was stored.
                            try {
                                // Save record: a marker byte followed by the values as 4-byte ints
                                saveBuffer = new byte[256];
                                InputState.openStore("save_58");
                                saveBuffer[0] = 95;
                                int pos = 1;
                                // Record layout is byte 0 as the marker, then 11 + 14 + 7 = 32
                                // ints of 4 bytes each, so pos ends at 129, inside the 256-byte
                                // buffer. Resizing any of the three arrays shifts every later
                                // field.
                                for (int i = 0; i < saveInts.length; i++, pos += 4) InputState.writeInt(saveInts[i], saveBuffer, pos);
                                for (int i = 0; i < boardState.length; i++, pos += 4) InputState.writeInt(boardState[i], saveBuffer, pos);
                                for (int i = 0; i < handState.length; i++, pos += 4) InputState.writeInt(handState[i], saveBuffer, pos);
                                if (pos < saveBuffer.length) InputState.writeRecord(pos, saveBuffer);
                                saveBuffer = null;
                            } catch (Exception e) {}
                            exitRequested = true;
                            overDelay = 70;
                        }
                    } else {
                        // This reverses the state 5 slide in 32-pixel steps. When a card reaches
                        // limits, its sprite snaps back to the home coordinate set in state
                        // 0 (366, 270 or 46).
                        for (int i = 0; i < 2; i++) {
                            int sel = bonusFlags[i];
                            if (sel != 1) {
                                if (sel != 2) {
                                    if (sel == 3) {
                                        MenuItem item = players[sel];
                                        item.screenX += 32;
                                        SpriteUnit unit = slotsB[sel];
                                        unit.x += 32;
                                        if (item.screenX >= limits[sel]) {
                                            item.screenX = limits[sel];
                                            unit.x = 46;
                                        }
                                    }
                                } else {
                                    MenuItem item = players[sel];
                                    item.screenY -= 32;
                                    SpriteUnit unit = slotsB[sel];
                                    unit.y -= 32;
                                    if (item.screenY <= limits[sel]) {
                                        item.screenY = limits[sel];
                                        unit.y = 270;
                                    }
                                }
                            } else {
                                MenuItem item = players[sel];
                                item.screenX -= 32;
                                SpriteUnit unit = slotsB[sel];
                                unit.x -= 32;
                                if (item.screenX <= limits[sel]) {
                                    item.screenX = limits[sel];
                                    unit.x = 366;
                                }
                            }
                        }
                        // A flag-2 card moves on screenY and the others on screenX. doneFlags[0]
                        // records a Y arrival and doneFlags[1] an X arrival, and both are needed
                        // before state 20.
                        if (bonusFlags[0] == 2 || bonusFlags[1] == 2) {
                            if (players[bonusFlags[0]].screenY == limits[bonusFlags[0]]) {
                                doneFlags[0] = 1;
                            }
                            if (players[bonusFlags[1]].screenY == limits[bonusFlags[1]]) {
                                doneFlags[0] = 1;
                            }
                            if (players[bonusFlags[0]].screenX == limits[bonusFlags[0]]) {
                                doneFlags[1] = 1;
                            }
                            if (players[bonusFlags[1]].screenX == limits[bonusFlags[1]]) {
                                doneFlags[1] = 1;
                            }
                        } else {
                            if (players[bonusFlags[0]].screenX == limits[bonusFlags[0]] && players[bonusFlags[1]].screenX == limits[bonusFlags[1]]) {
                                overDelay = 20;
                            }
                            return false;
                        }
                        if (doneFlags[0] != 0 && doneFlags[1] != 0) {
                            overDelay = 20;
                        }
                    }
                } else {
                    // Slides the two selected cards 32 pixels per call toward slideFrom, clamping
                    // at it. Flag 3 moves left here and right on the way back in state 10.
                    for (int i = 0; i < 2; i++) {
                        switch (bonusFlags[i]) {
                            case 1:
                                MenuItem item = players[bonusFlags[i]];
                                item.screenX += 32;
                                SpriteUnit unit = slotsB[bonusFlags[i]];
                                unit.x += 32;
                                if (item.screenX >= slideFrom[bonusFlags[i]]) {
                                    item.screenX = slideFrom[bonusFlags[i]];
                                }
                                break;
                            case 2:
                                MenuItem item2 = players[bonusFlags[i]];
                                item2.screenY += 32;
                                SpriteUnit unit2 = slotsB[bonusFlags[i]];
                                unit2.y += 32;
                                if (item2.screenY >= slideFrom[bonusFlags[i]]) {
                                    item2.screenY = slideFrom[bonusFlags[i]];
                                }
                                break;
                            case 3:
                                MenuItem item3 = players[bonusFlags[i]];
                                item3.screenX -= 32;
                                SpriteUnit unit3 = slotsB[bonusFlags[i]];
                                unit3.x -= 32;
                                if (item3.screenX <= slideFrom[bonusFlags[i]]) {
                                    item3.screenX = slideFrom[bonusFlags[i]];
                                }
                        }
                        // There is one slideFrom entry per player, compared against both axes, so
                        // reaching it on either axis counts as arrival. The check runs per card,
                        // so a deal can fire as soon as the first card arrives.
                        if (players[bonusFlags[i]].screenX == slideFrom[bonusFlags[i]] ||
                                players[bonusFlags[i]].screenY == slideFrom[bonusFlags[i]]) {
                            if (difficulty <= 5) {
                                // Reuses the outer index, which ends the outer loop once both cards are dealt
                                for (i = bonus2; i < bonus2 + 2; i++) {
                                    cardIndexes[bonusFlags[i - bonus2]] = deck[i];
                                    deck[i] = 99;
                                }
                                bonus2 += 2;
                            } else {
                                // At higher difficulty the first card is always deck[13]. The
                                // second comes from pileC and is redrawn once if it matches the
                                // held card; a second match is kept.
                                cardIndexes[bonusFlags[0]] = deck[13];
                                if ((cardIndex = pileC.next()) == cardIndexes[heldIndex]) cardIndex = pileC.next();
                                cardIndexes[bonusFlags[1]] = cardIndex;
                            }
                            // Card images sit at card index + 10, the same offset used when state
                            // 0 sets up the sprites.
                            slotsB[bonusFlags[0]].frame = cardIndexes[bonusFlags[0]] + 10;
                            slotsB[bonusFlags[1]].frame = cardIndexes[bonusFlags[1]] + 10;
                            int j = 0;
                            // k runs 1 to 5 and m = k % 5 gives 1, 2, 3, 4, 0. The 0 is skipped,
                            // so players[0..3] each get their card index once.
                            for (int k = 1; j < 5; j++, k++) {
                                int m = k % 5;
                                if (m != 0) {
                                    MenuItem item4 = players[m - 1];
                                    item4.baseX = cardIndexes[m - 1];
                                    item4.flags = 1;
                                    item4.ticks = 0;
                                }
                            }
                            overDelay = 10;
                        }
                    }
                }
            } else if (++stageTicks > 5) {
                stageTicks = 5;
                overDelay = 5;
            }
        } else {
            timer.state = 10;
            stageTicks = 0;
            slotsB[1].x = 366;
            slotsB[2].x = 206;
            slotsB[3].x = 46;
            slotsB[3].y = 270;
            slotsB[2].y = 270;
            slotsB[1].y = 270;
            for (int i = 0; i < 2; i++) {
                doneFlags[i] = 0;
            }
            if (difficulty < 1 || bestLevel > 0) {
                MenuItem.setupItems(players, cardIndexes);
                for (int i = 0; i < 4; i++) {
                    SpriteUnit unit = slotsB[i];
                    unit.frame = players[i].baseX + 10;
                    unit.index = 10;
                }
                stageTicks = 0;
                for (int i = 0; i < 4; i++) {
                    players2[i].status = 0;
                }
                overDelay = 20;
            } else {
                MenuItem.setupItems(players, cardIndexes);
                sortTiers();
                // A zero in either selection stops at state 2, which this method never leaves.
                // drawScene2 marks the selected cards while in that state.
                if (bonusFlags[0] == 0 || bonusFlags[1] == 0) {
                    overDelay = 2;
                } else {
                    for (int i = 0; i < 4; i++) {
                        players2[i].points = GameData.spriteHeights[difficulty];
                    }
                    overDelay = 3;
                }
            }
        }
        return false;
    }

    /**
     * Goes online only when enable is nonzero and the active network is both connected and
     * available. Every other case, including no active network (null), reports offline and stops
     * sync.
     */
    public final void connectIfOnline(int enable) {
        AdManager currentHost = menu;
        networkMode = currentHost.bannerHeight;
        if (enable != 0) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) currentHost.activity.getSystemService("connectivity"))
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
                fadeLevel = 1;
                // Each successful start records the connect time and clears the transfer flags and
                // retryCount.
                connectTime = System.currentTimeMillis();
                canvas.setStatusMode(networkMode);
                menu.scheduleShowBanner();
                hideHeart = false;
                exitConfirmed = false;
                fadeStep = 0;
                return;
            }
        }
        canvas.setStatusMode(0);
        menu.scheduleHideBanner();
        fadeLevel = 0;
    }

    /**
     * drawWaves always runs; everything else waits until overDelay reaches 2.
     */
    public final void drawScene2() {
        drawWaves();
        if (overDelay >= 2) {
            Bitmap bg = imageBank.getImage(67);
            canvas.drawRegion(bg, 0, 0, 62, 62, 110, 0);
            // Each tile is 62 wide. The left cap is at x 110 and the middle tiles at 172–358; the
            // loop leaves i at 5, so the right cap lands at 420.
            int i = 1;
            for (; i < 5; i++) {
                canvas.drawRegion(bg, 62, 0, 62, 62, i * 62 + 110, 0);
            }
            canvas.drawRegion(bg, 124, 0, 62, 62, i * 62 + 110, 0);
            drawWindIcon(145, 6, 0);
            drawNumber36(195, 8, difficulty);
            drawWindIcon(255, 6, 2);
            // bestLevel is shown 1-based.
            drawScore(335, 16, bestLevel + 1, 5, 0);
            drawBackIcon(365);
            drawScore(415, 16, bonusPoints, 5, 0);
            Bitmap image = imageBank.getImage(73);
            // Nine 56-pixel tiles span x 0–504.
            for (int loop1 = 0; loop1 < 9; loop1++) {
                canvas.drawImage(image, loop1 * 56, 132);
            }
            drawAll();
            Bitmap image1 = imageBank.getImage(69);
            canvas.drawImage(image1, 190, 70);
            drawIcon(170, 71, 1);
            drawSignedScore(players2[0].points, 272, 74, 0, 0, 2);
            canvas.drawImage(image1, 340, 70);
            drawIcon(310, 71, 0);
            drawSignedScore(players2[0].totalScore, 422, 74, 0, 0, 2);
            for (int row1 = 0; row1 < 3; row1++) {
                drawIcon(12 + 160 * row1, 296, 1);
                canvas.drawImage(image1, 352 - 160 * row1, 294);
                drawSignedScore(players2[row1 + 1].points, 434 - 160 * row1, 298, 0, 0, 2);
            }
            // Only one of the two hint images pulses, chosen by hintLevel.
            if (chipCount2 == 0) {
                SpriteDrawer.drawPulsing(animFrame, 0.1F, 1.0F, canvas, imageBank.getImage(159), 210, 116);
                canvas.drawImage(imageBank.getImage(163), 350, 116);
            } else {
                canvas.drawImage(imageBank.getImage(159), 210, 116);
                SpriteDrawer.drawPulsing(animFrame, 0.1F, 1.0F, canvas, imageBank.getImage(163), 350, 116);
            }
        }
        // Markers above the two selected cards appear only while advancePhase is in state 2 or 5.
        if (overDelay == 2 || overDelay == 5) for (int i = 0; i < 2; i++) {
            canvas.drawImage(imageBank.getImage(36), players[bonusFlags[i]].screenX - 40, players[bonusFlags[i]].screenY - 110);
        }
    }

    public final void setMenuItem(int ref) {
        // A ref equal to altMode only sets the hold to 80. Any other ref lays out the rectangle
        // and clears the hold.
        if (ref == altMode) {
            cardCount = 80;
            return;
        }
        layoutSingleButton(240, 160, 240, 160);
        cardCount = 0;
    }

    /**
     * Per-frame settlement of a round, keyed on extra. State 0 computes the deltas, then goes 10 →
     * 20. In 20 rows are revealed one by one (16 → 18 → 20) or all settled at once (30), then 70 →
     * 80 → 100. State 100 resets extra to 0 and returns true once, so the next call starts a new
     * settlement.
     */
    public final boolean advanceRound() {
        int state = extra;
        if (state != 0) {
            switch (state) {
                case 16:
                    // phaseTimer falls 80 per frame from 0 and passes −350 on the fifth frame. The
                    // next row is then applied and the timer restarts at 350 for state 18, which
                    // reaches 0 after five more frames.
                    if ((phaseTimer -= 80) <= -350) {
                        loadGroupFlags(--selectedRow);
                        players2[slots[selectedRow]].points += players2[slots[selectedRow]].delta;
                        players[slots[selectedRow]].setIndex(0, 20);
                        slotsB[slots[selectedRow]].frame = players[slots[selectedRow]].baseX + 10;
                        slotsB[slots[selectedRow]].index = 10;
                        phaseTimer = 350;
                        extra = 18;
                    }
                    break;
                case 10:
                    if (timer.isFinished() == true) {
                        extra = 20;
                    }
                    break;
                case 30:
                    // Applies every row not yet revealed, without changing selectedRow.
                    for (int i = selectedRow - 1; i >= 0; i--) {
                        players2[slots[i]].points += players2[slots[i]].delta;
                    }
                    extra = 70;
                    break;
                case 100:
                    extra = 0;
                    return true;
                case 18:
                    if ((phaseTimer -= 80) <= 0) {
                        phaseTimer = 0;
                        extra = 20;
                    }
                    break;
                case 80:
                    if (timer.isFinished()) {
                        timer.state = 11;
                        extra = 100;
                    }
                    break;
                case 70:
                    timer.start(4);
                    extra = 80;
                    break;
                case 20:
                    if (inputState.isKeyPressed(3, 2) && selectedRow > 0) {
                        soundManager.playEffect(11);
                        counter = 1;
                    }
                    // Key 3 counts only while rows remain, and takes effect on the fourth frame
                    // after the press.
                    if (counter > 0 && ++bonusCounter > 3) {
                        counter = 0;
                        bonusCounter = 0;
                        extra = 30;
                    }
                    if (inputState.isKeyPressed(5, 2)) {
                        soundManager.playEffect(11);
                        historyIndex = 1;
                    }
                    // animFrame is the static counter that also drives the pulsing hint in
                    // drawScene2, so resetting it here restarts that pulse.
                    if (historyIndex > 0 && ++animFrame > 3) {
                        historyIndex = 0;
                        animFrame = 0;
                        phaseTimer = 0;
                        extra = 16;
                        // With no rows left, skip straight to the closing timer.
                        if (selectedRow <= 0) {
                            selectedRow = 0;
                            extra = 70;
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            phaseTimer = 0;
            selectedRow = 3;
            speedFactor = 0;
            baseScore = slotTiebreaks[3];
            if (players2[slots[3]].flags[2] > 0) multiplier = 2;
            else if (players2[slots[3]].flags[3] > 0) multiplier = 4;
            else if (players2[slots[3]].flags[4] > 0) multiplier = 5;
            else if (players2[slots[3]].flags[2] > 0 &&
                    players2[slots[3]].flags[4] > 0)
                multiplier = 10;
            else multiplier = 1;
            if (!animating) {
                speedFactor = defaultSpeed;
            } else {
                speedFactor = bonusLeft;
            }
            // Each loser pays |baseScore − its highlight| × speedFactor × multiplier, doubled when
            // its flags[0] is set. For example 10 against 7 at speed 60 and multiplier 1 costs
            // 180, or 360 doubled.
            for (int i5 = 0; i5 < 3; i5++) {
                columnCounts[slots[i5]] = Math.abs((baseScore - slotTiebreaks[i5]) *
                        speedFactor * multiplier);
                if (players2[slots[i5]].flags[0] > 0) {
                    columnCounts[slots[i5]] *= 2;
                    players2[slots[i5]].getClass();
                }
            }
            // The winner's delta is the sum of the three losses and each loser's delta is its own
            // loss negated, so the four deltas always sum to zero.
            columnCounts[slots[3]] = players2[slots[3]].delta = 0 + columnCounts[slots[0]] + columnCounts[slots[1]] + columnCounts[slots[2]];
            for (int i = 0; i < 3; i++) {
                players2[slots[i]].delta = -columnCounts[slots[i]];
            }
            // selectedRow is 3 here, so only the winner's delta is applied now. The losers' deltas
            // are applied later, as their rows are revealed.
            players2[slots[selectedRow]].points += players2[slots[selectedRow]].delta;
            loadGroupFlags(selectedRow);
            timer.state = 10;
            timer.start(5);
            extra = 10;
        }
        return false;
    }

    public final void setPosition(int ref, int min, int max) {
        // A ref equal to altMode only sets scaleHold. Any other ref takes the new values and
        // clears it.
        if (ref == altMode) scaleHold = 80;
        else {
            pileColumn = min;
            popupValue = max;
            releaseMemory();
            pulseIndex = 0;
            scaleHold = 0;
        }
    }

    /**
     * Run state 0 pauses music and 3 only logs. Entering 2 from any other state hides statusText
     * and resets input, but music resumes only when coming from 0.
     */
    public final void setRunState(int runState) {
        int oldState = mode;
        mode = runState;
        if (runState == 3) {
            System.out.println("stop");
        } else if ((oldState != 2) & (runState == 2)) {
            System.out.println("running all");
            if (oldState == 0) {
                if (soundManager.musicEnabled) {
                    soundManager.paused = false;
                    // A failing resume is ignored so the state change still completes.
                    try {
                        soundManager.playMusic(soundManager.currentTrack, soundManager.looping, true);
                    } catch (Exception e) {
                    }
                }
            }
            // 4 is View.INVISIBLE.
            statusText.setVisibility(4);
            inputState.reset();
        } else if (runState == 0 && soundManager.musicEnabled) {
            soundManager.paused = true;
            soundManager.pause();
        }
    }

    public final void onStateChanged(int ref) {
        // A ref equal to altMode only sets endState to 80.
        if (ref == altMode) endState = 80;
        else {
            soundManager.playMusic(6, true, false);
            layoutSingleButton(240, 160, 240, 160);
            endState = 0;
        }
    }
}
