package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Free mode (title item 1): character select 150, settings 160, the match screen 170.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class FreeModeTest {

    // From the launch through title item 1 (two taps) to the ring of character select.
    static Driver toSelect() {
        Driver d = new Driver().toTitle();
        d.tapKey(3);
        d.tapKey(3);
        d.until(() -> GameRenderer.pendingAction == 150 && !d.game.inMenu && d.game.menuPhase == 20, 200, "character select");
        return d;
    }

    // Picks the front character, then the next two to the right, and confirms them.
    static void pickThreeAndConfirm(Driver d) {
        for (int i = 0; i < 3; i++) {
            if (i > 0) d.swipe(300, 340, 80);
            d.tapKey(5);
        }
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 160 && d.game.bossA == 20, 100, "settings");
    }

    static void taps(Driver d, int key, int n) {
        for (int i = 0; i < n; i++) d.tapKey(key);
    }

    // The job: character 15 is refused once, three opponents are picked on the ring, hands and
    // stake are changed with the arrows, OK shows the match screen with them; key 3 quits.
    @Test
    public void freeMatchSetup() {
        Driver d = toSelect();
        GameRenderer g = d.game;
        assertFalse(GameRenderer.configLoaded);
        assertEquals(2, g.currentColor);
        d.swipe(340, 300, 80);
        assertEquals(15, g.currentColor);
        d.tapKey(5);
        assertEquals(40, g.menuPhase);
        assertEquals(0, g.itemCount);
        d.until(() -> g.menuPhase == 20, 60, "lock message over");
        for (int c = 2; c <= 4; c++) {
            d.swipe(300, 340, 80);
            assertEquals(c, g.currentColor);
            d.tapKey(5);
        }
        assertArrayEquals(new int[] {2, 3, 4}, g.cardIds3);
        assertEquals(30, g.menuPhase);
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 160 && g.bossA == 20, 100, "settings");
        taps(d, 3, 2);
        d.tapKey(7);
        taps(d, 3, 2);
        d.tapKey(0);
        d.tapKey(11);
        d.tapKey(0);
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 170 && g.bidLevel == 20, 100, "match screen");
        assertArrayEquals(new int[] {0, 2, 3, 4}, GameRenderer.cardIndexes);
        for (int k = 1; k < 4; k++) assertEquals(k + 1, g.players[k].baseX);
        assertEquals(2, g.choice1);
        assertEquals(2, g.bonusLeft);
        assertEquals(0, GameRenderer.bestLevel);
        d.tapKey(3);
        d.until(() -> GameRenderer.pendingAction == 10 && g.inMenu && g.resumeTimer == 20, 100, "title menu");
    }

    // A swipe turns the ring one character: to the right 3..15 and round to 2, to the left back
    // over both ends of the ring's position counter.
    @Test
    public void ringTurnsBothWaysAndWraps() {
        Driver d = toSelect();
        int[] fronts = new int[14];
        for (int i = 0; i < 14; i++) {
            d.swipe(300, 340, 80);
            fronts[i] = d.game.currentColor;
        }
        assertArrayEquals(new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 2}, fronts);
        d.swipe(340, 300, 80);
        assertEquals(15, d.game.currentColor);
        d.swipe(340, 300, 80);
        assertEquals(14, d.game.currentColor);
    }

    // Key 5 on a picked character takes it back; redo after three picks clears them all.
    @Test
    public void pickTakenBackAndRedo() {
        Driver d = toSelect();
        GameRenderer g = d.game;
        d.tapKey(5);
        assertArrayEquals(new int[] {2, -1, -1}, g.cardIds3);
        d.tapKey(5);
        assertArrayEquals(new int[] {-1, -1, -1}, g.cardIds3);
        assertEquals(0, g.itemCount);
        for (int i = 0; i < 3; i++) {
            if (i > 0) d.swipe(300, 340, 80);
            d.tapKey(5);
        }
        assertEquals(30, g.menuPhase);
        d.tapKey(3);
        d.until(() -> g.menuPhase == 20, 20, "picking again");
        assertArrayEquals(new int[] {-1, -1, -1}, g.cardIds3);
        d.tapKey(5);
        assertArrayEquals(new int[] {4, -1, -1}, g.cardIds3);
    }

    // Hands stay within 1..99 and the stake within 1..100; key 5 on the match screen then starts
    // the first hand.
    @Test
    public void settingsStayInBoundsAndFirstHandStarts() {
        Driver d = toSelect();
        GameRenderer g = d.game;
        pickThreeAndConfirm(d);
        d.tapKey(0);
        assertEquals(1, g.choice1);
        taps(d, 3, 99);
        assertEquals(99, g.choice1);
        d.tapKey(7);
        d.tapKey(0);
        assertEquals(1, g.bonusLeft);
        taps(d, 3, 100);
        assertEquals(100, g.bonusLeft);
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 170 && g.bidLevel == 20, 100, "match screen");
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 16, 20, "first hand");
        assertEquals(99, g.choice1);
        assertEquals(100, g.bonusLeft);
    }
}
