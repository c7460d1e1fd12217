/*
 * Drives free mode from the title through the character ring, the hands and stake settings and the
 * match screen, then through scripted hands and their settlement to the free-mode end screen. The
 * tests chain the helpers in this order: toSelect, pickThreeAndConfirm, playHand, settle. Each
 * helper waits with Driver.until for the static GameRenderer.pendingAction together with a
 * per-screen state field reaching 20, which these tests take as the screen being ready for input.
 * Statics such as handsPlayed and opponents are read straight off GameRenderer, and every test
 * builds its own Driver.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Free mode (title item 1): character select 150, settings 160, the match screen 170, the hands
// and the free-mode end 180.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class FreeModeTest {

    // From the launch through title item 1 (two taps) to the ring of character select.
    static Driver toSelect() {
        // new Driver().toTitle() only reaches the title; the overload does the rest, so a caller
        // that is already at the title can reuse it.
        return toSelect(new Driver().toTitle());
    }

    static Driver toSelect(Driver d) {
        // The first key 3 only highlights the title item and the second runs it, so a single tap
        // would leave the title up.
        d.tapKey(3);
        d.tapKey(3);
        // All three conditions must hold at once: action 150 pending, the menu flag off and
        // menuPhase at 20. The 200 bounds how long the wait may run.
        d.until(() -> GameRenderer.pendingAction == 150 && !d.game.inMenu && d.game.menuPhase == 20, 200, "character select");
        return d;
    }

    // Picks the front character, then the next two to the right, and confirms them.
    static void pickThreeAndConfirm(Driver d) {
        for (int i = 0; i < 3; i++) {
            // A swipe from x 300 to 340 turns the ring one character to the right, as
            // ringTurnsBothWaysAndWraps shows. The first pick takes the front character without
            // turning.
            if (i > 0) d.swipe(300, 340, 80);
            d.tapKey(5);
        }
        // This is the fourth key 5. It comes after the third pick has put menuPhase at 30, so it
        // confirms the picks rather than picking again.
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 160 && d.game.settingsState == 20, 100, "settings");
    }

    // Steps the selected setting by n, one tap per step.
    static void taps(Driver d, int key, int n) {
        for (int i = 0; i < n; i++) d.tapKey(key);
    }

    // Character 15 is refused once, three opponents are picked on the ring, hands and
    // stake are changed with the arrows, OK shows the match screen with them; key 3 quits.
    @Test
    public void freeMatchSetup() {
        Driver d = toSelect();
        GameRenderer g = d.game;
        assertFalse(GameRenderer.character15Unlocked);
        // Character 2 is at the front when the ring opens.
        assertEquals(2, g.frontCharacter);
        // A swipe from 340 to 300 turns the ring left, wrapping from 2 to 15.
        d.swipe(340, 300, 80);
        assertEquals(15, g.frontCharacter);
        // Key 5 on the locked character 15 enters phase 40, the lock message, and counts no pick.
        // The wait returns to phase 20 before any real pick.
        d.tapKey(5);
        assertEquals(40, g.menuPhase);
        assertEquals(0, g.pickCount);
        d.until(() -> g.menuPhase == 20, 60, "lock message over");
        // The first right swipe wraps from 15 back to 2, then to 3 and 4. Each key 5 fills the
        // next slot of pickedCharacters in order.
        for (int c = 2; c <= 4; c++) {
            d.swipe(300, 340, 80);
            assertEquals(c, g.frontCharacter);
            d.tapKey(5);
        }
        assertArrayEquals(new int[] {2, 3, 4}, g.pickedCharacters);
        assertEquals(30, g.menuPhase);
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 160 && g.settingsState == 20, 100, "settings");
        // The asserted 2 and 2 follow if key 3 raises the selected value by one, key 0 lowers it,
        // key 7 selects the stake and key 11 the hands again. From 1 and 1: hands go 1→3, stake
        // 1→3, stake 3→2, then hands 3→2.
        taps(d, 3, 2);
        d.tapKey(7);
        taps(d, 3, 2);
        d.tapKey(0);
        d.tapKey(11);
        d.tapKey(0);
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 170 && g.matchPhase == 20, 100, "match screen");
        // Slot 0 is the human seat, with 0 in it, followed by the three picks. Seats 1 to 3 get
        // characters 2 to 4.
        assertArrayEquals(new int[] {0, 2, 3, 4}, GameRenderer.opponents);
        for (int k = 1; k < 4; k++) assertEquals(k + 1, g.players[k].characterId);
        assertEquals(2, g.freeHands);
        assertEquals(2, g.freeStake);
        assertEquals(0, GameRenderer.handsPlayed);
        // Key 3 on the match screen leaves free mode for the title menu without playing a hand.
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
            // Fourteen right swipes show every character 2..15 once, ending back on 2.
            d.swipe(300, 340, 80);
            fronts[i] = d.game.frontCharacter;
        }
        assertArrayEquals(new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 2}, fronts);
        // A left swipe from 2 wraps to 15, and a second one steps on to 14.
        d.swipe(340, 300, 80);
        assertEquals(15, d.game.frontCharacter);
        d.swipe(340, 300, 80);
        assertEquals(14, d.game.frontCharacter);
    }

    // Key 5 on a picked character takes it back; redo after three picks clears them all.
    @Test
    public void pickTakenBackAndRedo() {
        Driver d = toSelect();
        GameRenderer g = d.game;
        // -1 marks an empty slot; the pick fills the first one.
        d.tapKey(5);
        assertArrayEquals(new int[] {2, -1, -1}, g.pickedCharacters);
        // Key 5 on the same front character takes that pick back.
        d.tapKey(5);
        assertArrayEquals(new int[] {-1, -1, -1}, g.pickedCharacters);
        assertEquals(0, g.pickCount);
        for (int i = 0; i < 3; i++) {
            if (i > 0) d.swipe(300, 340, 80);
            d.tapKey(5);
        }
        assertEquals(30, g.menuPhase);
        // Key 3 at phase 30 is redo.
        d.tapKey(3);
        d.until(() -> g.menuPhase == 20, 20, "picking again");
        assertArrayEquals(new int[] {-1, -1, -1}, g.pickedCharacters);
        // Redo leaves the ring where it was, so the front is still 4, the last character picked.
        d.tapKey(5);
        assertArrayEquals(new int[] {4, -1, -1}, g.pickedCharacters);
    }

    // Hands stay within 1..99 and the stake within 1..100; key 5 on the match screen then starts
    // the first hand.
    @Test
    public void settingsStayInBoundsAndFirstHandStarts() {
        Driver d = toSelect();
        GameRenderer g = d.game;
        pickThreeAndConfirm(d);
        // Key 0 leaves hands at 1. The 99 taps after that would pass 99 from 1, so the assert
        // shows the upper bound holds.
        d.tapKey(0);
        assertEquals(1, g.freeHands);
        taps(d, 3, 99);
        assertEquals(99, g.freeHands);
        d.tapKey(7);
        // Key 7 selects the stake. The same check follows: 100 taps from 1 against a bound of 100.
        d.tapKey(0);
        assertEquals(1, g.freeStake);
        taps(d, 3, 100);
        assertEquals(100, g.freeStake);
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 170 && g.matchPhase == 20, 100, "match screen");
        // Key 5 on the match screen starts the hand; pendingAction 16 is the deal.
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 16, 20, "first hand");
        assertEquals(99, g.freeHands);
        assertEquals(100, g.freeStake);
    }

    // Deals the hand (its flight skipped by holding the screen), lets the first card be played,
    // then ends the hand there with the given hand scores and waits for its result.
    static void playHand(Driver d, int... scores) {
        GameRenderer g = d.game;
        // After the deal, pendingAction 20 means the human has the first turn. Otherwise another
        // seat opens and no play is needed here.
        d.deal(200);
        if (GameRenderer.pendingAction == 20) {
            // the human holds the start suit's 7, the one card offered
            d.until(() -> g.iconOffsetX <= 0 && g.cardChosen == 0, 100, "cards open");
            d.play(g.candidateSlots[0]);
        }
        // Action 50 marks a finished turn. Only then are the hand sizes zeroed and the roundScore
        // values forced, which ends the hand with the given scores. The scores array needs four
        // entries.
        d.until(() -> GameRenderer.pendingAction == 50, 600, "a turn ends");
        for (int s = 0; s < 4; s++) {
            g.handSizes[s] = 0;
            g.seatScores[s].roundScore = scores[s];
        }
        // Result state 80 is where settle takes over.
        d.until(() -> GameRenderer.pendingAction == 90 && g.resultState == 80, 400, "result");
    }

    // Taps on to the settlement and returns its deltas; key 3 then settles every row.
    static int[] settle(Driver d) {
        GameRenderer g = d.game;
        // Key 5 moves on from the result to the settlement.
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 100 && g.settleState == 20, 200, "settlement");
        int[] delta = new int[4];
        // The deltas are read before key 3 settles the rows.
        for (int s = 0; s < 4; s++) delta[s] = g.seatScores[s].delta;
        d.tapKey(3);
        return delta;
    }

    // The text has been drawn (the font keeps each drawn string).
    static boolean textDrawn(String s) {
        try {
            // Reads the private map cache of FontRenderer by reflection. A missing field turns
            // into an AssertionError, so the test fails rather than passing silently.
            java.lang.reflect.Field f = engine.FontRenderer.class.getDeclaredField("cache");
            f.setAccessible(true);
            return ((java.util.Map<?, ?>) f.get(GameRenderer.canvas.font)).containsKey(s);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // A match of two hands at stake 3. Each loser pays the winner its score gap x 3 (the
    // story's stake is 60); after hand 1 the match screen shows hand 2 of 2 and key 5 deals it;
    // after hand 2 the free-mode end screen, and a tap anywhere returns to the title.
    @Test
    public void twoHandMatchToTheEnd() {
        Driver d = toSelect();
        GameRenderer g = d.game;
        pickThreeAndConfirm(d);
        // Key 3 raises hands from 1 to 2. Key 7 then selects the stake, and two taps take it from
        // 1 to 3.
        d.tapKey(3);
        d.tapKey(7);
        taps(d, 3, 2);
        assertEquals(2, g.freeHands);
        assertEquals(3, g.freeStake);
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 170 && g.matchPhase == 20, 100, "match screen");
        int[] points = new int[4];
        // The points are kept from before hand 1 so that each settlement can be checked against a
        // running total.
        for (int s = 0; s < 4; s++) points[s] = g.seatScores[s].points;
        d.tapKey(5);

        // Seat 1 wins with 8. Its gaps are 18, 38 and 11; times stake 3 that gives -54, +201, -114
        // and -33, which sum to zero.
        playHand(d, -10, 8, -30, -3);
        int[] delta = settle(d);
        assertArrayEquals(new int[] {-18 * 3, (18 + 38 + 11) * 3, -38 * 3, -11 * 3}, delta);
        d.until(() -> GameRenderer.pendingAction == 170 && g.matchPhase == 20, 200, "match screen, hand 2");
        assertEquals(1, GameRenderer.handsPlayed);
        // The += leaves points holding the totals after hand 1, ready for hand 2's check.
        for (int s = 0; s < 4; s++) assertEquals(points[s] += delta[s], g.seatScores[s].points);
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 16, 20, "second hand");

        // Seat 0 wins with 5. Its gaps are 7, 12 and 25, so it gains 132 and the others pay 21, 36
        // and 75.
        playHand(d, 5, -2, -7, -20);
        delta = settle(d);
        assertArrayEquals(new int[] {(7 + 12 + 25) * 3, -7 * 3, -12 * 3, -25 * 3}, delta);
        // The end-screen text is not drawn yet. It is only drawn once a frame runs on screen 180.
        assertFalse(textDrawn("自由模式結束"));
        d.until(() -> GameRenderer.pendingAction == 180 && g.freeEndState == 20, 200, "free-mode end");
        assertEquals(2, GameRenderer.handsPlayed);
        for (int s = 0; s < 4; s++) assertEquals(points[s] + delta[s], g.seatScores[s].points);
        d.frame();
        assertTrue(textDrawn("自由模式結束"));
        // The tap returns to the title, where handsPlayed is back at 0.
        d.tap(20, 300);
        d.toTitle();
        assertEquals(0, GameRenderer.handsPlayed);
    }
}
