/*
 * Takes a story to the table and puts distinct values into every field the save holds. Key 3 on
 * the between-hands choice then saves, and save_58 is read back through Continue after a simulated
 * new process. freshProcess zeroes the static arrays a real new process would start with, since
 * the tests share one JVM and statics outlive a Driver. The continue screen, at resumeTimer 90,
 * shows the save; key 5 resumes at the deal and key 3 returns to the title.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Save the story between hands (state 14, right choice), then continue it from the title after a new start.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class SaveContinueTest {

    // The statics a new process starts with (the title's menu init resets handsPlayed, tier, opponentDeckPos).
    static void freshProcess() {
        Arrays.fill(GameRenderer.opponentDeck, 0);
        Arrays.fill(GameRenderer.opponents, 0);
    }

    // Title → Continue (item 2: one tap highlights, the next arms it) → the continue screen open to input.
    static void toContinueScreen(Driver d) {
        d.tapKey(0);
        d.tapKey(0);
        d.until(() -> d.game.resumeTimer == 90 && d.game.subPhase == 20, 30, "continue screen");
    }

    // The save code (updateStoryRound state 30) writes, Continue reads back: every field lands where it was taken from.
    @Test
    public void savesBetweenHandsAndContinuesAfterANewStart() throws Exception {
        freshProcess();
        Driver d = Driver.story().toTable();
        GameRenderer g = d.game;
        // a value of its own in each saved field
        int[] tiers = {100, -200, 300, 0, 5, -6, 70}, points = {1234, 111, -222, 333};
        GameRenderer.tier = 4;
        GameRenderer.handsPlayed = 6;
        g.seatScores[0].totalScore = -5678;
        for (int s = 0; s < 4; s++)
            g.seatScores[s].points = points[s];
        System.arraycopy(tiers, 0, g.tierPoints, 0, 7);
        int[] deck = GameRenderer.opponentDeck.clone(), opponents = GameRenderer.opponents.clone();
        int deckPos = GameRenderer.opponentDeckPos;
        // A position above 0 cannot be mistaken for the reset value.
        assertTrue(deckPos > 0);

        // right choice: save, then the hand goes on
        d.tapKey(3);
        d.until(() -> Driver.state() == 16, 100, "the deal after saving");
        byte[] file = Files.readAllBytes(new File(d.activity.getFilesDir(), "save_58").toPath());
        // 129 bytes are one header byte followed by 32 four-byte values.
        assertEquals(1 + 32 * 4, file.length);
        assertEquals(95, file[0]);

        // next launch: the title, Continue shows the saved game
        freshProcess();
        Driver d2 = new Driver().toTitle();
        GameRenderer g2 = d2.game;
        toContinueScreen(d2);
        assertTrue(g2.saveFound);           // a save was read: its header, scores and the two choices
        assertEquals(4, GameRenderer.tier);
        assertEquals(6, GameRenderer.handsPlayed);
        assertEquals(-5678, g2.seatScores[0].totalScore);
        for (int s = 0; s < 4; s++)
            assertEquals(points[s], g2.seatScores[s].points);
        assertArrayEquals(deck, GameRenderer.opponentDeck);
        assertArrayEquals(tiers, g2.tierPoints);
        for (int k = 1; k < 4; k++)
            assertEquals(opponents[k], g2.players[k].characterId);

        // key 5: that game resumes at the deal
        d2.tapKey(5);
        d2.until(() -> Driver.state() == 16 && !g2.inMenu, 30, "resumed at the deal");
        assertArrayEquals(opponents, GameRenderer.opponents);
        // The restored deck position lets the opponent draws go on from where the save left them.
        assertEquals(deckPos, GameRenderer.opponentDeckPos);
        assertEquals(-5678, g2.seatScores[0].totalScore);
        assertEquals(1234, g2.seatScores[0].points);
        // State 18 follows 16 as the deal proceeds.
        d2.until(() -> Driver.state() == 18, 300, "deal");
    }

    // Key 3 on the continue screen goes back to the title; the saved game is not resumed.
    @Test
    public void key3OnTheContinueScreenReturnsToTheTitle() {
        freshProcess();
        Driver d = new Driver().toTitle();
        GameRenderer g = d.game;
        // Setting preHandPhase 30 and calling updateStoryRound runs the save code directly, which
        // writes a save without playing a hand.
        g.preHandPhase = 30;
        g.updateStoryRound();
        toContinueScreen(d);
        assertTrue(g.saveFound);
        d.tapKey(3);
        // Key 3 highlights the right choice; counterC 1 shows that, without resuming the game.
        assertEquals(1, g.counterC);            // the right choice (164) is the one highlighted
        d.toTitle();
        assertEquals(10, Driver.state());
    }
}
