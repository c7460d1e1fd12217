package app.game;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import com.wagame.ShangHaiFantan_Lite.ShangHaiFantan;

import javax.microedition.khronos.opengles.GL10;

import engine.Canvas2D;
import engine.FrameTimer;
import engine.InputState;

/**
 * 游戏渲染器
 */
public final class GameRenderer implements GLSurfaceView.Renderer {


    
    @Override
    public final void onDrawFrame(GL10 gl)
    {
        // A paused renderer returns before the frame clock is touched, so neither tickCount nor
        // the FPS figure advances while paused.
        if (paused2) return;

	        // frame clock and FPS counter
	        long currentTimeMillis = System.currentTimeMillis();
	        // Stamped once per frame so every key state recorded below carries the same time.
	        FrameTimer.now = currentTimeMillis;
	        // At most one tick is counted per frame, however long the gap; after a 3-interval
	        // stall tickCount still rises by only 1.
	        if (currentTimeMillis - FrameTimer.lastTick > FrameTimer.tickInterval) {
	            FrameTimer.tickCount++;
	            FrameTimer.lastTick = currentTimeMillis;
	        }
	        int frames = ++frameTimer.frameCount;
	        // The FPS window restarts at the current time rather than at lastSecond + 1000. For
	        // example, 58 frames over 1016 ms gives fps 58, and the next window starts from that
	        // frame.
	        if (currentTimeMillis - frameTimer.lastSecond >= 1000L) {
	            frameTimer.fps = frames;
	            frameTimer.frameCount = 0;
	            frameTimer.lastSecond = currentTimeMillis;
	        }
	        // This check comes after the clock update, so time and FPS keep running while the
	        // canvas is locked, but input, game logic and drawing are all skipped.
	        if (Canvas2D.locked) return;
	        // Only mode 2 reads input, steps the game and draws; any other mode just keeps the
	        // clock.
	        if (mode == 2) {
	            // Key slots 0 to 16 are sampled every frame, so keyCodes needs at least 17
	            // entries.
	            inputState.setKeyState(FrameTimer.now, 0, inputState.readKey(InputState.keyCodes[0]));
	            inputState.setKeyState(FrameTimer.now, 1, inputState.readKey(InputState.keyCodes[1]));
	            inputState.setKeyState(FrameTimer.now, 2, inputState.readKey(InputState.keyCodes[2]));
	            inputState.setKeyState(FrameTimer.now, 3, inputState.readKey(InputState.keyCodes[3]));
	            inputState.setKeyState(FrameTimer.now, 4, inputState.readKey(InputState.keyCodes[4]));
	            inputState.setKeyState(FrameTimer.now, 5, inputState.readKey(InputState.keyCodes[5]));
	            inputState.setKeyState(FrameTimer.now, 6, inputState.readKey(InputState.keyCodes[6]));
	            inputState.setKeyState(FrameTimer.now, 7, inputState.readKey(InputState.keyCodes[7]));
	            inputState.setKeyState(FrameTimer.now, 8, inputState.readKey(InputState.keyCodes[8]));
	            inputState.setKeyState(FrameTimer.now, 9, inputState.readKey(InputState.keyCodes[9]));
	            inputState.setKeyState(FrameTimer.now, 10, inputState.readKey(InputState.keyCodes[10]));
	            inputState.setKeyState(FrameTimer.now, 11, inputState.readKey(InputState.keyCodes[11]));
	            inputState.setKeyState(FrameTimer.now, 12, inputState.readKey(InputState.keyCodes[12]));
	            inputState.setKeyState(FrameTimer.now, 13, inputState.readKey(InputState.keyCodes[13]));
	            inputState.setKeyState(FrameTimer.now, 14, inputState.readKey(InputState.keyCodes[14]));
	            inputState.setKeyState(FrameTimer.now, 15, inputState.readKey(InputState.keyCodes[15]));
	            inputState.setKeyState(FrameTimer.now, 16, inputState.readKey(InputState.keyCodes[16]));
	            // Key states must be set before updateInput and handleMessage2 run, or those would
	            // see the previous frame's keys.
	            updateInput();
	            handleMessage2();
	            // With gameOver2 or inMenu set the state machine is frozen, but onDrawFrame2 and
	            // endFrame below still run.
	            if (!gameOver2 && !inMenu) {
	            // One step of the game flow per frame. States that wait (timer, animation, or a
	            // helper returning false) keep the same pendingAction and retry on the next frame.
	            switch (pendingAction) {
	                case 0:
	                    for (int m = 0; m < 4; m++) {
	                        players2[m] = new PlayerSlot();
	                        players2[m].lives = 0;
	                    }

	                    // Every slot was just given 0 lives, so this always resets all four to
	                    // totalScore 0 and lives 3.
	                    for (int m = 0; m < 4; m++) {
	                        if (players2[m].lives <= 0) {
	                            players2[m].totalScore = 0;
	                            players2[m].lives = 3;
	                        }
	                    }

	                    for (int m = 0; m < 5; m++) {
	                        cachedNames[m] = GameData.ordinals[m];
	                        scores[m] = GameData.spriteOffsets[m];
	                        bestScores[m] = GameData.spriteWidths[m];
	                    }

	                    loadTables();
	                    pendingAction = 5;
	                    break;

	                case 5:
	                    if (gameOver) {
	                        enterMenu(currentPlayer, true);
	                        pendingAction = 10;
	                    }
	                    break;

	                case 10:
	                    if (inMenu) {
	                        break;
	                    }

	                    // A negative actorCount is clamped to 0; positive values pass through
	                    // unchanged.
	                    if (actorCount <= 0) {
	                        actorCount = 0;
	                    }

	                    shuffleDeck();
	                    resetSlots();
	                    setScreen(currentPlayer);
	                    pendingAction = 11;
	                    break;

	                case 11:
	                    if (updateMenuPhase()) {
	                        advanceDeal(currentPlayer);
	                        pendingAction = 12;
	                    }
	                    break;

	                case 12:
	                    if (stepStart()) {
	                        beginScoring(currentPlayer);
	                        pendingAction = 14;
	                    }
	                    break;

	                case 14:
	                    if (advancePhase()) {
	                        enterResult(currentPlayer, 0);
	                        pendingAction = 16;
	                    }
	                    break;

	                case 16:
	                    if (stepGameFlow()) {
	                        setMenuItem(currentPlayer);
	                        pendingAction = 18;
	                    }
	                    break;

	                case 18:
	                    if (updateDeal()) {
	                        aiTimer = 0;
	                        dealer = 0;
	                        // The icon strip is reset to its far position, 124, before each play;
	                        // states 20, 30 and 40 slide it between 0 and 124.
	                        iconOffsetX = 124;
	                        // Either way hintState, the slot of the start 7, is appended to
	                        // turnOrder. The first branch plays it through the selection state 20
	                        // with roundStarted false. The second marks the round started, points
	                        // frameX at the new entry and deals it after a 500 ms wait (26 → 28).
	                        if (autoPlay2 && activeIndex == 0) {
	                            turnOrder[pileCount] = hintState;
	                            pileCount++;

	                            roundStarted = false;
	                            setupMenuLayout();
	                            pendingAction = 20;
	                        } else {
	                            roundStarted = true;
	                            turnOrder[pileCount] = hintState;
	                            frameX = pileCount;
	                            pileCount++;
	                            pendingAction = 26;
	                        }
	                    }
	                    break;

	                case 200:
	                    if (!frameTimer.isWaiting()) {
	                        setupMenuLayout();
	                        pendingAction = 20;
	                    }
	                    break;

	                case 20:
	                    // Slides 50 per frame toward 0 and is clamped there: 124 → 74 → 24 → 0 in
	                    // three frames.
	                    iconOffsetX -= 50;
	                    if (iconOffsetX <= 0) {
	                        iconOffsetX = 0;
	                    }

	                    // allowAll only ever latches true here, once every column holds fewer than
	                    // 13 cards; nothing in this method sets it back to false.
	                    if (columnSizes[0] < 13 && columnSizes[1] < 13 && columnSizes[2] < 13 && columnSizes[3] < 13) {
	                        allowAll = true;
	                    }

	                    // With cooldown 0, the first 13 cards sit at y 260 and the one at
	                    // cellIndex is lifted to 230. Cooldown 1 commits the choice; other values
	                    // only update effects.
	                    if (cooldown == 0) {
	                        for (int m = 0; m < 13; m++) {
	                            particles[m].y = 260;
	                        }

	                        particles[cellIndex].y = 230;
	                    } else if (cooldown == 1) {
	                        // roundStarted false plays the selection through dealTo; true goes to
	                        // 40, which moves hand 0's card at turnOrder[activeSlot] straight onto
	                        // the board.
	                        if (!roundStarted) {
	                            dealTo(currentPlayer, 0, activeSlot);
	                            pendingAction = 30;
	                        } else {
	                            pendingAction = 40;
	                        }
	                    }

	                    updateEffects();
	                    break;

	                case 26:
	                    frameTimer.startWait(500);
	                    pendingAction = 28;
	                    break;

	                case 28:
	                    if (!frameTimer.isWaiting()) {
	                        dealTo(currentPlayer, activeIndex, 0);
	                        pendingAction = 30;
	                    }
	                    break;

	                case 30:
	                    // Slides back toward 124 and is clamped: 24 → 74 → 124.
	                    iconOffsetX += 50;
	                    if (iconOffsetX >= 124) {
	                        iconOffsetX = 124;
	                    }

	                    if (dealStep()) {
	                        // The busy flag for cursorRow is cleared only once dealStep reports
	                        // the deal finished.
	                        busy[cursorY] = false;
	                        updateEffects();
	                        pendingAction = 50;
	                    }
	                    break;

	                case 40:
	                    iconOffsetX += 50;
	                    if (iconOffsetX >= 124) {
	                        iconOffsetX = 124;
	                    }

	                    // The card index is taken before tickCounter advances, so the card that
	                    // gets state 8 is the current one.
	                    int playedCard = tickCounter;
	                    boardCells[0][hp[0]] = hands[0][turnOrder[activeSlot]];
	                    // 99 marks an empty hand position; every candidate scan below skips it.
	                    hands[0][turnOrder[activeSlot]] = 99;
	                    PlayerSlot playerSlot1 = players2[0];
	                    // A played card costs its rank + 1 points: rank 0 costs 1, rank 12 costs
	                    // 13. Past a magnitude of 50, flags[0] is set.
	                    playerSlot1.roundScore = playerSlot1.roundScore - (cardRanks[boardCells[0][hp[0]]] + 1);
	                    if (Math.abs(players2[0].roundScore) > 50) {
	                        players2[0].flags[0] = 1;
	                    }

	                    hp[0]++;
	                    sortGroup(hands, 0);
	                    columnSizes[0]--;
	                    particles[playedCard].flags = 8;
	                    tickCounter++;
	                    // tickCounter cycles 53..155, so it always indexes inside cards (156
	                    // entries). Once it wraps, entries 0..52 are never reached again by this
	                    // counter.
	                    if (tickCounter > 155) {
	                        tickCounter = 53;
	                    }

	                    // A board row reaching 13 cards earns 15 points and flags[3], then runs
	                    // the scene in state 85 before play resumes at 50.
	                    if (hp[0] >= 13) {
	                        players2[0].roundScore += 15;
	                        players2[0].flags[3] = 1;
	                        setPosition(currentPlayer, 2, cardSuit);
	                        pendingAction = 85;
	                    } else {
	                        pendingAction = 50;
	                    }
	                    break;

	                case 42:
	                    // Fallback candidate list for hand 0. slots is compacted to the non-empty
	                    // positions; for example, non-empty positions 0, 3 and 5 give slots [0, 3,
	                    // 5, 99, ...].
	                    int[] slots = new int[13];
	                    cooldown = 0;
	                    pileCount = 0;
	                    int slotCount = 0;

	                    for (int m = 0; m < 13; m++) {
	                        turnOrder[m] = 99;
	                        slots[m] = 99;
	                        if (hands[0][m] != 99) {
	                            slots[slotCount] = m;
	                            slotCount++;
	                        }
	                    }

	                    for (int m = 0; m < slotCount; m++) {
	                        // Until allowAll latches, ranks 0 and 12 are left out of the
	                        // candidates.
	                        if (allowAll) {
	                            turnOrder[pileCount] = slots[m];
	                            pileCount++;
	                        } else if (cardRanks[hands[0][slots[m]]] != 0 && cardRanks[hands[0][slots[m]]] != 12) {
	                            turnOrder[pileCount] = slots[m];
	                            pileCount++;
	                        }
	                    }

	                    activeSlot = 0;
	                    cellIndex = 0;
	                    dealer = 0;
	                    setupMenuLayout();
	                    pendingAction = 20;
	                    break;

	                // Three passes fill turnOrder: one below each open suit's low end
	                // (gridBytesC[suit][0] - 1), exact matches for suits whose slotCards is
	                // negative, and one above each open suit's high end ([2] + 1). For example, a
	                // low end of 6 and a high end of 8 accept ranks 5 and 9.
	                case 32:
	                    // collect the cards of the first hand that fit next to an open pile
	                    int[] openSuits = new int[4];
	                    int[] lowRanks = new int[4];
	                    int[] highRanks = new int[4];
	                    int[] handRanks = new int[13];
	                    int[] handSuits = new int[13];
	                    cooldown = 0;
	                    pileCount = 0;

	                    for (int m = 0; m < 13; m++) {
	                        turnOrder[m] = 99;
	                    }

	                    int openCount = 0;

	                    for (int m = 0; m < 4; m++) {
	                        if (Particle.slotCards[m][1] > 0) {
	                            openSuits[openCount] = m;
	                            openCount++;
	                        }
	                    }

	                    int handCount = 0;

	                    for (int m = 0; m < 13; m++) {
	                        if (hands[0][m] != 99) {
	                            handRanks[handCount] = cardRanks[hands[0][handCount]];
	                            handSuits[handCount] = cardSuits[hands[0][handCount]];
	                            handCount++;
	                        }
	                    }

	                    int k;

	                    for (k = 0; k < openCount; k++) {
	                        lowRanks[k] = gridBytesC[openSuits[k]][0] - 1;

	                        for (int m = 0; m < handCount; m++) {
	                            if (openSuits[k] == handSuits[m] && lowRanks[k] == handRanks[m]) {
	                                turnOrder[pileCount] = m;
	                                pileCount++;
	                            }
	                        }
	                    }

	                    for (k = 0; k < 4; k++) {
	                        if (Particle.slotCards[k][1] < 0) {
	                            for (int m = 0; m < handCount; m++) {
	                                if (gridStates[k][1] == handSuits[m] && gridBytesC[k][1] == handRanks[m]) {
	                                    turnOrder[pileCount] = m;
	                                    pileCount++;
	                                }
	                            }
	                        }
	                    }

	                    for (k = 0; k < openCount; k++) {
	                        highRanks[k] = gridBytesC[openSuits[k]][2] + 1;

	                        for (int m = 0; m < handCount; m++) {
	                            if (openSuits[k] == handSuits[m] && highRanks[k] == handRanks[m]) {
	                                turnOrder[pileCount] = m;
	                                pileCount++;
	                            }
	                        }
	                    }

	                    // Only the first pileCount entries are ordered. With no match the turn
	                    // falls back to state 42, which lists the whole hand.
	                    sortByValue(turnOrder, pileCount);
	                    if (pileCount > 0) {
	                        roundStarted = false;
	                        dealer = 0;
	                        setupMenuLayout();
	                        pendingAction = 20;
	                    } else {
	                        pileCount = 0;
	                        roundStarted = true;
	                        pendingAction = 42;
	                    }
	                    break;

	                // Holds for 6 frames (tickInState 1..6) before acting. With candidates it goes
	                // to the random pick at 60; otherwise it builds a label and lists the whole
	                // hand at 70.
	                case 46:
	                    iconOffsetX = 124;
	                    tickInState++;
	                    players[activeIndex].setIndex(4, effectSeed);
	                    if (tickInState > 5) {
	                        if (pileCount > 0) {
	                            pendingAction = 60;
	                        } else {
	                            // cardIndexes[activeIndex] must be at least 2 here, since 2 is
	                            // subtracted before indexing levelIndices and levelMap.
	                            int v = boardCells2[GameData.levelIndices[cardIndexes[activeIndex] - 2]][0].next();
	                            players[activeIndex].buildLabel(Math.abs(activeIndex - 3), 11, 7, dialog, cardIndexes[activeIndex] - 2, v, effectSeed);
	                            pendingAction = 70;
	                        }
	                    }
	                    break;

	                case 50:
	                    int[] openSuits1 = new int[4];
	                    int[] lowRanks1 = new int[4];
	                    int[] highRanks1 = new int[4];
	                    int[] handRanks1 = new int[13];
	                    int[] handSuits1 = new int[13];
	                    flags2[activeIndex] = false;
	                    updateEffects();
	                    if (columnSizes[0] < 13 && columnSizes[1] < 13 && columnSizes[2] < 13 && columnSizes[3] < 13) {
	                        allowAll = true;
	                    }

	                    // The round ends only when all four columns are empty.
	                    if (columnSizes[0] <= 0 && columnSizes[1] <= 0 && columnSizes[2] <= 0 && columnSizes[3] <= 0) {
	                        enterFlash(currentPlayer);
	                        pendingAction = 90;
	                    } else {
	                        // Seats 1..3 are handled here. After seat 3 the turn wraps to seat 0,
	                        // whose candidates are built by state 32 instead.
	                        activeIndex++;
	                        if (activeIndex > 3) {
	                            activeIndex = 0;
	                            pendingAction = 32;
	                        } else {
	                            cooldown = 0;
	                            pileCount = 0;

	                            for (int m = 0; m < 13; m++) {
	                                turnOrder[m] = 99;
	                            }

	                            openCount = 0;

	                            int j;

	                            for (j = 0; j < 4; j++) {
	                                if (Particle.slotCards[j][1] > 0) {
	                                    openSuits1[openCount] = j;
	                                    openCount++;
	                                }
	                            }

	                            handCount = 0;

	                            for (j = 0; j < 13; j++) {
	                                if (hands[activeIndex][j] != 99) {
	                                    handRanks1[handCount] = cardRanks[hands[activeIndex][handCount]];
	                                    handSuits1[handCount] = cardSuits[hands[activeIndex][handCount]];
	                                    handCount++;
	                                }
	                            }

	                            // Unlike state 32, this list is not sorted, and the high-end pass
	                            // runs before the negative-suit pass. The pass order therefore
	                            // decides which entry each frameX value picks.
	                            for (j = 0; j < openCount; j++) {
	                                lowRanks1[j] = gridBytesC[openSuits1[j]][0] - 1;

	                                for (int m = 0; m < handCount; m++) {
	                                    if (openSuits1[j] == handSuits1[m] && lowRanks1[j] == handRanks1[m]) {
	                                        turnOrder[pileCount] = m;
	                                        pileCount++;
	                                    }
	                                }
	                            }

	                            for (j = 0; j < openCount; j++) {
	                                highRanks1[j] = gridBytesC[openSuits1[j]][2] + 1;

	                                for (int m = 0; m < handCount; m++) {
	                                    if (openSuits1[j] == handSuits1[m] && highRanks1[j] == handRanks1[m]) {
	                                        turnOrder[pileCount] = m;
	                                        pileCount++;
	                                    }
	                                }
	                            }

	                            for (j = 0; j < 4; j++) {
	                                if (Particle.slotCards[j][1] < 0) {
	                                    for (int m = 0; m < handCount; m++) {
	                                        if (gridStates[j][1] == handSuits1[m] && gridBytesC[j][1] == handRanks1[m]) {
	                                            turnOrder[pileCount] = m;
	                                            pileCount++;
	                                        }
	                                    }
	                                }
	                            }

	                            // With candidates, the pick starts at the last entry and state 60
	                            // walks downward. Without any, frameX starts at 0 for the upward
	                            // walk in state 72.
	                            if (pileCount > 0) {
	                                frameX = pileCount - 1;
	                                tickInState = 0;
	                                pendingAction = 46;
	                            } else {
	                                sortGroup(hands, activeIndex);
	                                frameX = 0;
	                                tickInState = 0;
	                                pendingAction = 46;
	                            }
	                        }
	                    }
	                    break;

	                case 60:
	                    // The threshold is the sum of levelOffsets[0..difficulty] plus the
	                    // levelMap entry for this seat and difficulty. Each failed roll moves
	                    // frameX down one entry per frame. For example, with pileCount 3 the pick
	                    // starts at 2 and settles on 0 after two failures.
	                    int roll = nextRandom(100);
	                    int offsetSum = 0;

	                    int level;
	                    for (level = 0; level <= difficulty; level++) {
	                        offsetSum += GameData.levelOffsets[level];
	                    }

	                    // A successful roll and hitting frameX 0 both deal the current entry after
	                    // a 500 ms wait.
	                    if (roll < offsetSum + GameData.levelMap[cardIndexes[activeIndex] - 2][difficulty]) {
	                        frameTimer.startWait(500);
	                        pendingAction = 62;
	                    } else if (frameX <= 0) {
	                        frameX = 0;
	                        frameTimer.startWait(500);
	                        pendingAction = 62;
	                    } else {
	                        frameX--;
	                        pendingAction = 60;
	                    }
	                    break;

	                case 62:
	                    if (!frameTimer.isWaiting()) {
	                        dealTo(currentPlayer, activeIndex, frameX);
	                        pendingAction = 30;
	                    }
	                    break;

	                case 70:
	                    cooldown = 0;
	                    pileCount = 0;

	                    for (int m = 0; m < 13; m++) {
	                        turnOrder[m] = 99;
	                    }

	                    // This list stores original hand positions k, whereas the lists in states
	                    // 32 and 50 store indexes into the compacted rank and suit arrays.
	                    for (k = 0; k < 13; k++) {
	                        if (hands[activeIndex][k] != 99) {
	                            if (allowAll) {
	                                turnOrder[pileCount] = k;
	                                pileCount++;
	                            } else if (cardRanks[hands[activeIndex][k]] != 0 && cardRanks[hands[activeIndex][k]] != 12) {
	                                turnOrder[pileCount] = k;
	                                pileCount++;
	                            }
	                        }
	                    }

	                    pendingAction = 72;
	                    break;

	                case 72:
	                    int roll2 = nextRandom(100);
	                    int offsetSum2 = 0;

	                    for (int lvl = 0; lvl <= difficulty; lvl++) {
	                        offsetSum2 += GameData.levelOffsets[lvl];
	                    }

	                    // Mirror of state 60 using collisionMap: frameX walks upward one entry per
	                    // frame and stops at pileCount - 1.
	                    if (roll2 < offsetSum2 + GameData.collisionMap[cardIndexes[activeIndex] - 2][difficulty]) {
	                        pendingAction = 74;
	                    } else if (frameX >= pileCount - 1) {
	                        frameX = pileCount - 1;
	                        pendingAction = 74;
	                    } else {
	                        frameX++;
	                        pendingAction = 72;
	                    }
	                    break;

	                case 74:
	                    int movedCard = tickCounter;
	                    boardCells[activeIndex][hp[activeIndex]] = hands[activeIndex][turnOrder[frameX]];
	                    hands[activeIndex][turnOrder[frameX]] = 99;
	                    PlayerSlot playerSlot = players2[activeIndex];
	                    playerSlot.roundScore -= cardRanks[boardCells[activeIndex][hp[activeIndex]]] + 1;
	                    hp[activeIndex]++;
	                    // Besides setting flags[0], a seat past 50 points also builds a label, and
	                    // it does so on every play while it stays there.
	                    if (Math.abs(players2[activeIndex].roundScore) > 50) {
	                        int labelValue = boardCells2[GameData.levelIndices[cardIndexes[activeIndex] - 2]][0].next();
	                        players[activeIndex].buildLabel(Math.abs(activeIndex - 3), 7, 7, dialog, cardIndexes[activeIndex] - 2, labelValue, effectSeed);
	                        players2[activeIndex].flags[0] = 1;
	                    }

	                    sortGroup(hands, activeIndex);
	                    columnSizes[activeIndex]--;
	                    // flags2 stays set for this seat until state 50 clears it on the next
	                    // turn.
	                    flags2[activeIndex] = true;
	                    updateEffects();
	                    particles[movedCard].flags = 8;
	                    tickCounter++;
	                    if (tickCounter > 155) {
	                        tickCounter = 53;
	                    }

	                    hintState = 0;
	                    pendingAction = 80;
	                    break;

	                case 80:
	                    // Waits 7 frames after the play before checking for an empty column or a
	                    // full row.
	                    hintState++;
	                    if (hintState > 6) {
	                        if (columnSizes[activeIndex] <= 0) {
	                            blocked[activeIndex] = true;
	                        }

	                        if (hp[activeIndex] >= 13) {
	                            players2[activeIndex].roundScore += 15;
	                            players2[activeIndex].flags[3] = 1;
	                            setPosition(currentPlayer, 2, cardSuit);
	                            pendingAction = 85;
	                        } else {
	                            pendingAction = 50;
	                        }
	                    }
	                    break;

	                case 85:
	                    if (advanceScene()) {
	                        pendingAction = 50;
	                    }
	                    break;

	                case 90:
	                    if (updateResultPhase()) {
	                        enterGame(currentPlayer);
	                        pendingAction = 100;
	                    }
	                    break;

	                case 100:
	                    if (advanceRound()) {
	                        pendingAction = 110;
	                    }
	                    break;

	                // animating chooses between the match path, which counts rounds against
	                // maxRounds, and the tiered path in the else branch.
	                case 110:
	                    if (animating) {
	                        bestLevel++;
	                        if (bestLevel >= choice1) {
	                            updateMode(currentPlayer);
	                            pendingAction = 180;
	                        } else {
	                            // When currentPlayer equals altMode, layoutYesNoButtons and the
	                            // history reset are skipped and bidLevel starts at 80 instead of 0.
	                            if (currentPlayer == altMode) {
	                                bidLevel = 80;
	                            } else {
	                                layoutYesNoButtons();
	                                historyIndex = 0;
	                                animFrame = 0;
	                                bidLevel = 0;
	                            }

	                            pendingAction = 170;
	                        }
	                    } else {
	                        bestLevel++;
	                        // pendingAction may be overwritten below; the last assignment in this
	                        // branch wins.
	                        beginScoring(currentPlayer);
	                        pendingAction = 14;
	                        // Every 10 rounds closes a tier. The tier's points are stored in
	                        // handScores[difficulty] and added to totalScore, then difficulty
	                        // advances.
	                        if (bestLevel > 9) {
	                            handScores[difficulty] = players2[0].points;
	                            players2[0].totalScore += handScores[difficulty];
	                            difficulty++;
	                            bestLevel = 0;
	                            sortTiers();
	                            if (bonusFlags[0] != 0 && bonusFlags[1] != 0) {
	                                advanceDeal(currentPlayer);
	                                pendingAction = 12;
	                                // Ending once difficulty passes 6 keeps handScores, which has
	                                // 7 entries, from ever being indexed at 7.
	                                if (difficulty > 6) {
	                                    onStateChanged(currentPlayer);
	                                    pendingAction = 9999;
	                                }
	                            } else {
	                                beginScoring(currentPlayer);
	                                pendingAction = 14;
	                            }
	                        }
	                    }
	                    break;

	                case 150:
	                    if (stepMenu()) {
	                        enterSelectScreen(currentPlayer);
	                        pendingAction = 160;
	                    }
	                    break;

	                case 160:
	                    if (updateScene()) {
	                        // A finished result resets difficulty to 0 before the next deal.
	                        difficulty = 0;
	                        resetSlots();
	                        if (currentPlayer == altMode) {
	                            bidLevel = 80;
	                        } else {
	                            layoutYesNoButtons();
	                            historyIndex = 0;
	                            animFrame = 0;
	                            bidLevel = 0;
	                        }

	                        pendingAction = 170;
	                    }
	                    break;

	                case 170:
	                    // The game stays in 170 until stepDeal itself changes pendingAction.
	                    stepDeal();
	                    break;

	                case 180:
	                    if (updateEndingPhase()) {
	                        // States 180 and 3000 both restart through enterMenu and re-enter the
	                        // round setup at state 10.
	                        timer.state = 10;
	                        enterMenu(currentPlayer, true);
	                        pendingAction = 10;
	                    }
	                    break;

	                case 1000:
	                    if (updateStagePhase()) {
	                        rankTotal(players2[0].totalScore);
	                        pendingAction = 3000;
	                    }
	                    break;

	                case 3000:
	                    if (advanceState()) {
	                        enterMenu(currentPlayer, true);
	                        pendingAction = 10;
	                    }
	                    break;

	                case 4000:
	                    updateMenuState();
	                    break;

	                case 5000:
	                    updateMenu();
	                    break;

	                case 9999:
	                    if (updateSceneState()) {
	                        // difficulty is set to 7 before enterInfoScreen; the counter is used only
	                        // up to 6 while playing.
	                        difficulty = 7;
	                        enterInfoScreen(currentPlayer);
	                        pendingAction = 1000;
	                    }
	                    break;
	            }
	            }

	            // Drawing runs after the state step, even when the step was skipped. endFrame must
	            // come last so this frame's key edges stay visible until then.
	            onDrawFrame2(gl);
	            inputState.endFrame();
	        }

    }


}
