/*
 * Drives Story mode across tier boundaries and checks what follows the last hand of a tier. After
 * it, the two lowest opponents are replaced, the game ends when the player is among them, and the
 * final ending writes a cfg file that a new start reads in free mode. The helpers share the d and
 * g fields. lastHandOfTier must begin at the pre-hand table, and the tier table is left through
 * the records screen back to the title.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Story mode's tiers of ten hands. Playing 70 hands is too slow and no program path reaches a
// late tier cheaply, so the tests set the tier and the hand counter (handsPlayed) at the
// pre-hand table (state 14), and end the hand with chosen scores when its first turn ends.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class StoryModeTest {
    Driver d;
    GameRenderer g;

    // Title → Story, through the intro and the stage start to the pre-hand table.
    void startStory() {
        d = Driver.story();
        g = d.game;
        d.toTable();
    }

    // Taps through the stage start (12).
    void toStageEnd() {
        // Taps key 5 whenever no button is pressed and its area exists, for at most 100 steps, and
        // must end at the pre-hand table (14).
        for (int i = 0; i < 100 && Driver.state() == 12; i++) {
            if (g.pressedButton == 0 && Driver.hasArea(5)) d.tapKey(5);
            else d.frame();
        }
        assertEquals(14, Driver.state());
    }

    // At the table: the last hand of the given tier, ended with these penalty scores (seat 0 is the
    // player), then the result and the settlement; returns once state 110 has run.
    void lastHandOfTier(int tier, int... scores) {
        GameRenderer.tier = tier;
        // With 9 hands played, the hand about to be dealt is the tier's tenth.
        GameRenderer.handsPlayed = 9;
        d.tapKey(5);
        d.deal(300);
        // Waits for either the player's own first turn or the end of another seat's turn.
        d.until(() -> Driver.state() == 20 && g.iconOffsetX <= 0 && g.cardChosen == 0 || Driver.state() == 50, 600, "first turn");
        if (Driver.state() == 20) {
            // the player holds the start suit's 7: it is the one card offered
            d.play(g.candidateSlots[0]);
        }
        d.until(() -> Driver.state() == 50, 300, "first turn over");
        // Zeroing every hand size ends the hand at this turn, so the chosen scores decide the
        // result and the settlement.
        for (int s = 0; s < 4; s++) {
            g.handSizes[s] = 0;
            g.seatScores[s].roundScore = scores[s];
        }
        d.until(() -> Driver.state() == 90 && g.resultState == 80, 400, "result");
        d.tapKey(5);
        d.until(() -> Driver.state() == 100 && g.settleState == 20, 200, "settlement");
        d.tapKey(3);
        d.until(() -> Driver.state() == 110, 200, "after the hand");
        // One more frame lets state 110 run before the caller's checks.
        d.frame();
    }

    // Key 5 leaves the tier table for the records screen (RecordsTest); key 5 there, once its rows
    // are in, returns to the title.
    void leaveTierTable() {
        d.tapKey(5);
        // The records screen counts as ready once its own state is 20 and timeLeft is 0.
        d.until(() -> Driver.state() == 3000 && g.state == 20 && g.timeLeft == 0, 100, "records");
        d.tapKey(5);
        d.toTitle();
    }

    // A tap on the key's area; the tier table acts on the fourth frame after it.
    void press(int key) {
        d.tapKey(key);
        d.frames(4);
    }

    @Test
    public void tierEndReplacesTheTwoLowestOpponents() {
        startStory();
        // Clones keep the arrays' contents from before the tier change for comparison.
        int[] before = GameRenderer.opponents.clone(), deck = GameRenderer.opponentDeck.clone();
        // Scores 10, -5, -20 and -1 make the player the winner and seats 2 and 1 the lowest.
        lastHandOfTier(0, 10, -5, -20, -1);
        int points = g.seatScores[0].points;
        assertEquals(12, Driver.state());
        assertEquals(1, GameRenderer.tier);
        assertEquals(0, GameRenderer.handsPlayed);
        // The tier's points are stored in tierPoints[0], and the total starts from them.
        assertEquals(points, g.tierPoints[0]);
        assertEquals(points, g.seatScores[0].totalScore);
        // seats 2 and 1 lost most: they leave (seat 1 to the right, seat 2 down) and the next two
        // characters of the deck take their places
        assertArrayEquals(new int[] {2, 1}, g.lowestSeats);
        toStageEnd();
        d.until(() -> g.preHandPhase == 5, 20, "leaving");
        d.until(() -> g.players[1].screenX == 550, 10, "seat 1 off to the right");
        assertTrue(g.players[2].screenY > 320);
        d.until(() -> g.preHandPhase == 20, 60, "new opponents seated");
        // Seat 1 gets deck[4] and seat 2 gets deck[3], seat 3 keeps its character, and position 0
        // stays 0.
        assertArrayEquals(new int[] {0, deck[4], deck[3], before[3]}, GameRenderer.opponents);
        assertNotEquals(before[1], GameRenderer.opponents[1]);
        assertNotEquals(before[2], GameRenderer.opponents[2]);
        assertEquals(400, g.players[1].screenX);
        assertEquals(320, g.players[2].screenY);
        for (int s = 0; s < 4; s++)
            assertEquals(GameData.startPoints[1], g.seatScores[s].points);

        // at the last tier the first newcomer is always character 15
        lastHandOfTier(5, 10, -5, -20, -1);
        d.toTable();
        assertEquals(6, GameRenderer.tier);
        assertEquals(15, GameRenderer.opponents[2]);
        // The total is the sum of the tiers played, here tier 0 and tier 5.
        assertEquals(points, g.seatScores[0].totalScore - g.tierPoints[5]);
    }

    @Test
    public void playerInTheBottomTwoEndsTheGame() {
        startStory();
        // Scores -20, 10, -5 and -1 put the player lowest, so lowestSeats[0] is seat 0.
        lastHandOfTier(5, -20, 10, -5, -1);
        // the table stays: markers over the two lowest, one of them the player; key 5 shows the tiers
        assertEquals(14, Driver.state());
        d.until(() -> g.preHandPhase == 2, 20, "game over");
        assertEquals(0, g.lowestSeats[0]);
        assertEquals(g.seatScores[0].points, g.tierPoints[5]);
        d.tapKey(5);
        // Key 5 moves to the tier table's state 1000 at once, with no frame in between.
        assertEquals(1000, Driver.state());
        d.until(() -> g.subPhase == 20, 100, "tier table");
        // six tiers, four rows shown: the arrows scroll the window down to row 2 and back
        assertEquals(6, g.chipCount);
        // chipCount2 is the first row shown; with 6 tiers and 4 rows it starts at 2, three presses
        // of key 3 bring it to 0, and key 0 moves it to 1.
        assertEquals(2, g.chipCount2);
        for (int i = 0; i < 3; i++) press(3);
        assertEquals(0, g.chipCount2);
        press(0);
        assertEquals(1, g.chipCount2);
        leaveTierTable();
        // Leaving the tier table sets the tier back to 0.
        assertEquals(0, GameRenderer.tier);
        // a free match started next shows no total left over from the story, and the ring its characters
        assertNotEquals(0, g.seatScores[0].totalScore);
        FreeModeTest.pickThreeAndConfirm(FreeModeTest.toSelect(d));
        assertArrayEquals(new int[] {2, 3, 4}, g.pickedCharacters);
        d.tapKey(5);
        d.until(() -> Driver.state() == 170 && g.matchPhase == 20, 100, "match screen");
        assertEquals(0, g.seatScores[0].totalScore);
    }

    @Test
    public void endingUnlocksCharacter15() throws Exception {
        startStory();
        // cfg lives in the app's files directory and must not exist before the ending.
        File cfg = new File(d.activity.getFilesDir(), "cfg");
        assertFalse(cfg.exists());
        lastHandOfTier(6, 10, -5, -20, -1);
        assertEquals(9999, Driver.state());
        // the player is the top scorer: the winner's text (msg 2)
        d.until(() -> g.endState == 30, 10, "ending");
        assertEquals(2, g.endMessageId);
        // The ending must have written cfg with exactly these bytes.
        assertArrayEquals(new byte[] {1, 1, 3}, Files.readAllBytes(cfg.toPath()));
        // Taps key 5 on every tenth step and runs a frame on the others, for at most 200 steps,
        // until the ending leaves state 9999.
        for (int i = 0; i < 200 && Driver.state() == 9999; i++) {
            if (i % 10 == 0) d.tapKey(5);
            else d.frame();
        }
        assertEquals(1000, Driver.state());
        d.until(() -> g.subPhase == 20, 100, "tier table");
        // After the ending, seven tiers are listed, one more than at game over.
        assertEquals(7, g.chipCount);
        leaveTierTable();

        // a new start reads cfg: character 15 is picked in free mode
        Driver free = FreeModeTest.toSelect();
        // The swipe brings character 15 to the front of the selection.
        free.swipe(340, 300, 80);
        assertEquals(15, free.game.frontCharacter);
        free.tapKey(5);
        assertEquals(15, free.game.pickedCharacters[0]);
    }
}
