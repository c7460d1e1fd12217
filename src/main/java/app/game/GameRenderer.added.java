package app.game;

import android.opengl.GLSurfaceView;
import com.wagame.ShangHaiFantan_Lite.ShangHaiFantan;
import engine.Bitmap;
import engine.Canvas2D;
import engine.InputState;
import util.IntSorter;

/**
 * Members the pieces call but none of them holds.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    // Touch x seen by the previous updateInput; a drag lasts while it keeps changing.
    public int lastTouchX = -1;

    // Pseudo-random int in [0, n). Never negative, since callers index arrays with it.
    public final int nextRandom(int n) {
        return (random.nextInt() & 0x7fffffff) % n;
    }

    /**
     * Re-sorts a seat's hand by card id, so emptied slots (99) end up last, and lays its cards out
     * again: the human row as dealt, the opponents' fans 22 px up as after the deal. The sortHand
     * call in dealStep is this method.
     */
    public final void sortGroup(int[][] hands, int seat) {
        IntSorter.mergeSort(0, 12, hands[seat], new int[13]);
        layoutTiles(seat, seat == 0 ? 0 : -22);
    }

    // Sorts the first n entries of a ascending (state 32's candidate slots follow the hand).
    public final void sortByValue(int[] a, int n) {
        IntSorter.sort(0, n - 1, a, new int[a.length]);
    }

    /**
     * Card k of hands[seat] is drawn by particles[seat * 13 + k], at the place the deal flew it to,
     * moved dy px up or down. Seat 0 shows faces, the others backs; empty slots are hidden.
     */
    public final void layoutTiles(int seat, int dy) {
        int[] spacing = {34, 8, 8, 8};
        int[] left = {0, 345, 185, 15};
        int[] top = {260, 128, 119, 128};
        for (int k = 0; k < 13; k++) {
            Particle card = particles[seat * 13 + k];
            int id = hands[seat][k];
            card.x = card.targetX = left[seat] + k * spacing[seat];
            card.y = card.targetY = top[seat] + dy;
            card.order = k;
            if (id == 99) {
                card.flags = 8;
            } else {
                card.suit = cardSuits[id];
                card.rank = cardRanks[id];
                card.flags = seat == 0 ? 1 : 2;
            }
        }
    }

    /**
     * Settlement row `row` shows the bonus markers of its seat: bonusA the x2 for passing 50
     * points, then the points of the other four (5 suit row, 10 hand and stock empty, 15 thirteen
     * covered, 20 last card a 7), in the order of the labels of sprite 27.
     */
    public final void loadGroupFlags(int row) {
        int[] marks = players2[slots[row]].flags;
        bonusA = marks[0] > 0 ? 2 : 1;
        bonusC = marks[1] > 0 ? 5 : 0;
        bonusE = marks[2] > 0 ? 10 : 0;
        bonusB = marks[3] > 0 ? 15 : 0;
        bonusD = marks[4] > 0 ? 20 : 0;
    }

    // Backdrop of the menu and info pages: the 128 px tile 172 in five columns, 128 px apart, that
    // scroll right 2 px a call and wrap, and three rows.
    public final void drawWaves() {
        Bitmap tile = SpriteCache.getImage(172);
        for (int i = 0; i < 5; i++) {
            waveOffsets[i] += 2;
            if (waveOffsets[i] >= 512) {
                waveOffsets[i] -= 640;
            }
            for (int y = 0; y < 320; y += 128) {
                canvas.drawImage(tile, waveOffsets[i], y);
            }
        }
    }

    /**
     * Screen of state 5: the title picture. initGame clears gameOver and dragDistance; after 30
     * frames (about a second) gameOver is set, and state 5 opens the title menu.
     */
    public final void drawLogoFrame() {
        clearScreen();
        canvas.drawImage(SpriteCache.getImage(131), 0, 0);
        if (++dragDistance > 30) {
            gameOver = true;
        }
    }

    /**
     * Options screen (state 4000), set up by resetVolumeSettings. fxIndex 0 puts touch areas on the
     * drawn controls: key 5 OK (266), key 3 cancel (267), key 0 / 11 the music on / off boxes, key 7
     * the volume bar. OK saves music on/off in "cfg"; cancel puts back the music setting and volume
     * found on entry (dirty, chips). Either returns to the menu the screen came from.
     */
    public final void updateMenuState() {
        if (fxIndex == 0) {
            int[] keyCodes = {5, 3, 0, 11, 7, 1, 9, 0, 0};
            InputState.setKeyCodes(keyCodes);
            int[] rectX = {0, 150, 370, 220, 355, 250, 0, 0, 0, 0};
            int[] rectY = {0, 265, 265, 135, 135, 185, 0, 0, 0, 0};
            int[] rectW = {0, 70, 70, 45, 45, 165, 0, 0, 0, 0};
            int[] rectH = {0, 30, 30, 25, 25, 25, 0, 0, 0, 0};
            Canvas2D.setTouchRects(rectX, rectY, rectW, rectH);
            InputState.setTouchAreas(Canvas2D.touchX, Canvas2D.touchY, Canvas2D.touchWidth, Canvas2D.touchHeight);
            fxIndex = 20;
            return;
        }
        if (cursor == 0) {
            if (inputState.isJustPressed(0, 2)) {
                soundManager.playSound(11);
                musicOn = true;
            }
            if (inputState.isJustPressed(11, 2)) {
                soundManager.playSound(11);
                musicOn = false;
            }
            // The knob is drawn at 97 + scrollOffset; the volume follows it at once.
            if (inputState.isHeld(7)) {
                scrollOffset = Math.max(0, Math.min(300, InputState.touchX - 102));
                ShangHaiFantan.audioManager.setStreamVolume(3, scrollOffset / bonusCount, 0);
            }
            if (inputState.isJustPressed(5, 2)) {
                soundManager.playSound(11);
                delay2 = 0;
                cursor = 1;
            }
            if (inputState.isJustPressed(3, 2)) {
                soundManager.playSound(11);
                delay2 = 1;
                cursor = 1;
            }
            return;
        }
        // The pressed button grows for three frames, then acts.
        scaleFactors[delay2] = 1.0F + 0.1F * cursor;
        if (++cursor <= 4) {
            return;
        }
        scaleFactors[delay2] = 1.0F;
        cursor = 0;
        if (delay2 == 0) {
            colorCodes[0] = (byte) (musicOn ? 1 : 0);
            InputState.open("cfg");
            InputState.write(colorCodes.length, colorCodes);
        } else {
            musicOn = dirty;
            ShangHaiFantan.audioManager.setStreamVolume(3, chips, 0);
        }
        // enterMenu restarts the menu's music, which stays silent while sound is off.
        soundManager.enabled = musicOn;
        if (twoPlayer) {
            enterMenu(currentPlayer, true);
            pendingAction = 10;
        } else {
            enterMenu(currentPlayer, false);
            pendingAction = 20;
        }
    }

    /**
     * Extra page (state 5000), set up by setupPanels (key 5 left, key 3 right) with errorCode 0.
     * bidAmount picks the buttons drawn: 1 both (278 left, 281 right), below 0 the right one alone
     * (280). Nothing offers the left one, so the page shows 282 and the right button, which
     * returns to the title menu.
     */
    public final void updateMenu() {
        if (errorCode == 0) {
            bidAmount = -1;
            buildOverLayout = 0;
            errorCode = 20;
            return;
        }
        if (inputState.isJustPressed(3, 2)) {
            soundManager.playSound(11);
            buildOverLayout = 1;
        }
        // The pressed button pulses for three frames, then acts.
        if (buildOverLayout > 0 && ++buildOverLayout > 3) {
            buildOverLayout = 0;
            enterMenu(currentPlayer, true);
            pendingAction = 10;
        }
    }

    /**
     * After the tier table (state 1000), sets up the records screen (state 3000) for the player's
     * total. A total above a row's score takes that row: the rows below move down one, the last
     * drops out, and the new row gets the tier count (difficulty) and the name the rows start with,
     * which the name entry (selectedIndex = the row) then edits. A total that beats no row only
     * shows the records (selectedIndex -1: advanceState reloads them and does not save).
     */
    public final void rankTotal(int total) {
        byte[][] columns = {levelCounts, levelLimits, levelCosts, levelTimers, levelRewards};
        byte[][] rows = {slotLevelA, slotLevelB, slotLevelC, slotLevelD, slotLevelE};
        selectedIndex = -1;
        for (int i = 4; i >= 0 && total > scores[i]; i--) {
            selectedIndex = i;
        }
        if (selectedIndex >= 0) {
            for (int i = 4; i > selectedIndex; i--) {
                scores[i] = scores[i - 1];
                bestScores[i] = bestScores[i - 1];
                flags[i] = flags[i - 1];
                System.arraycopy(columns[i - 1], 0, columns[i], 0, 3);
                System.arraycopy(rows[i - 1], 0, rows[i], 0, 3);
            }
            scores[selectedIndex] = total;
            bestScores[selectedIndex] = difficulty;
            flags[selectedIndex] = 0;
            System.arraycopy(new byte[] {10, 0, 6}, 0, columns[selectedIndex], 0, 3);
            System.arraycopy(new byte[] {1, 0, 0}, 0, rows[selectedIndex], 0, 3);
        }
        state = 0;
        cursorCol = 0;
        cursorY = 0;
    }

    /**
     * Drag bookkeeping, once a frame before the state step, for the swipe in state 150:
     * pauseTimer is the x where the drag began (0 = none), cursorY3 its travel so far and delay 1
     * once it has moved. The host reports only positions, so a frame without movement ends it.
     */
    public final void updateInput() {
        int x = InputState.touchX;
        if (x == lastTouchX) {
            pauseTimer = 0;
            cursorY3 = 0;
            delay = 0;
        } else if (pauseTimer == 0) {
            pauseTimer = x;
        } else {
            cursorY3 = x - pauseTimer;
            delay = 1;
        }
        lastTouchX = x;
    }
}
