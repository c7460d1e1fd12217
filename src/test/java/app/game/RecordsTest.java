/*
 * Each test writes chart_58 straight into its 75-byte layout and compares it with GameRenderer's
 * static arrays: scores, recordTiers, flags and the ten name arrays. toRecords plays a story to a
 * loss through StoryModeTest and forces the player's total at the tier table. It then waits for
 * the records screen, where either a new entry or a plain display is checked. The tests rely on
 * starting with no chart in the files dir.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The five records kept in chart_58. The program reads them (loadRecords) at the start and when a
// story starts; after a story's tier table the player's total is ranked into them and the records
// screen (pendingAction 3000) shows them, with a name entry for a new record. The tests lay the file
// down as updateRecords's state 30 writes it. No menu item opens the records view (menu 30).
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class RecordsTest {
    // There are five rows, best first. SECONDS fills the second block and is read back as
    // recordTiers.
    static final int[] SCORES = {9000, 7000, 5000, 800, 20};
    static final int[] SECONDS = {7, 6, 4, 2, 1};
    static final byte[] FLAGS = {1, 1, 0, 0, 0};
    // per row: 3 glyph columns, then 3 glyph rows
    static final byte[][] NAMES = {{1, 2, 3}, {0, 1, 2}, {4, 5, 6}, {1, 1, 1}, {7, 8, 9}, {2, 2, 2},
            {10, 11, 0}, {3, 0, 3}, {11, 10, 9}, {0, 3, 1}};

    static File chart() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "chart_58");
    }

    // The record as state 30 packs it: 5 ints, 5 ints, 5 flag bytes, then each row's name bytes.
    static void writeChart(int[] scores) throws Exception {
        // 75 bytes is 5×4 + 5×4 + 5 + 10×3. The scores take bytes 0..19, the second ints 20..39,
        // the flags 40..44 and the names 45..74.
        byte[] b = new byte[75];
        for (int i = 0; i < 5; i++) {
            engine.InputState.putInt(scores[i], b, i * 4);
            engine.InputState.putInt(SECONDS[i], b, 20 + i * 4);
            b[40 + i] = FLAGS[i];
        }
        for (int t = 0; t < 10; t++)
            System.arraycopy(NAMES[t], 0, b, 45 + t * 3, 3);
        Files.write(chart().toPath(), b);
    }

    static byte[][] names() {
        // The order must match NAMES: rank 1 columns, rank 1 rows, rank 2 columns, and so on.
        return new byte[][] {GameRenderer.rank1NameColumns, GameRenderer.rank1NameRows, GameRenderer.rank2NameColumns,
                GameRenderer.rank2NameRows, GameRenderer.rank3NameColumns, GameRenderer.rank3NameRows, GameRenderer.rank4NameColumns,
                GameRenderer.rank4NameRows, GameRenderer.rank5NameColumns, GameRenderer.rank5NameRows};
    }

    // A story lost at tier 5 (see StoryModeTest), its total set at the tier table; key 5 there leads
    // to the records screen, returned once its rows have slid in.
    static StoryModeTest toRecords(int total) throws Exception {
        // The chart goes down first because a story start reads it again.
        writeChart(SCORES);
        StoryModeTest s = new StoryModeTest();
        s.startStory();
        s.lastHandOfTier(5, -20, 10, -5, -1);
        // preHandPhase 2 is game over.
        s.d.until(() -> s.g.preHandPhase == 2, 20, "game over");
        s.d.tapKey(5);
        s.d.until(() -> s.g.subPhase == 20, 100, "tier table");
        // The total is set just before key 5, so the ranking uses it.
        s.g.seatScores[0].totalScore = total;
        s.d.tapKey(5);
        // A timeLeft of 0 means the rows have finished sliding in.
        s.d.until(() -> Driver.state() == 3000 && s.g.state == 20 && s.g.timeLeft == 0, 100, "records");
        return s;
    }

    @Test
    public void newRecordIsEnteredAfterAGame() throws Exception {
        Driver d = toRecords(6000).d;
        // third row: the rows below move down, the fifth drops out; the name starts as the rows do
        assertEquals(2, d.game.selectedIndex);
        assertArrayEquals(new int[] {9000, 7000, 6000, 5000, 800}, GameRenderer.scores);
        // The tiers shift with the scores: the old 4 and 2 move down and 1 drops out.
        assertArrayEquals(new int[] {7, 6, 6, 4, 2}, GameRenderer.recordTiers);
        // first letter down one, second letter up one (wraps to the last glyph), then OK
        d.key(20);
        d.key(22);
        d.key(19);
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 10 && d.game.inMenu, 20, "title");
        // Rows 3 and 4 hold the names of old rows 2 and 3, and the names of old row 4 are gone.
        byte[][] names = {NAMES[0], NAMES[1], NAMES[2], NAMES[3], {11, 3, 6}, {1, 3, 0}, NAMES[4], NAMES[5],
                NAMES[6], NAMES[7]};
        assertArrayEquals(names, names());
        assertEquals(75, chart().length());

        // a new start reads the new chart
        for (byte[] b : names()) Arrays.fill(b, (byte) 0);
        Arrays.fill(GameRenderer.flags, (byte) 0);
        new Driver().toTitle();
        assertArrayEquals(new int[] {9000, 7000, 6000, 5000, 800}, GameRenderer.scores);
        assertArrayEquals(new int[] {7, 6, 6, 4, 2}, GameRenderer.recordTiers);
        assertArrayEquals(new byte[] {1, 1, 0, 0, 0}, GameRenderer.flags);
        assertArrayEquals(names, names());
    }

    // A total that beats no row (a tie included): the records are only shown, and not saved.
    @Test
    public void lowTotalOnlyShowsTheRecords() throws Exception {
        Driver d = toRecords(20).d;
        // -1 means no row to enter. A total of 20 ties the last row and is not ranked.
        assertEquals(-1, d.game.selectedIndex);
        assertArrayEquals(SCORES, GameRenderer.scores);
        assertArrayEquals(NAMES, names());
        // With the file deleted, any write would show up in the final check.
        chart().delete();
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 10 && d.game.inMenu, 20, "title");
        assertFalse(chart().exists());
    }

    @Test
    public void chartIsReadAtTheStart() throws Exception {
        writeChart(SCORES);
        Driver d = new Driver().toTitle();
        assertArrayEquals(SCORES, GameRenderer.scores);
        assertArrayEquals(SECONDS, GameRenderer.recordTiers);
        assertArrayEquals(FLAGS, GameRenderer.flags);
        assertArrayEquals(NAMES, names());
        // a story start reads it again
        d.tapKey(5);
        // pendingAction 11 is the story intro, reached only after the chart has been read again.
        d.until(() -> GameRenderer.pendingAction == 11, 100, "story intro");
        assertArrayEquals(SCORES, GameRenderer.scores);
        assertArrayEquals(NAMES, names());
    }

    // With no chart, or one whose first score is not above 0, the default scores from misc.dat stand.
    @Test
    public void defaultsWhenTheChartIsMissingOrEmpty() throws Exception {
        assertFalse(chart().exists());
        new Driver().toTitle();
        assertArrayEquals(GameData.defaultScores, GameRenderer.scores);
        assertArrayEquals(GameData.defaultBestScores, GameRenderer.recordTiers);

        // A first score of 0 makes the whole chart ignored, even though its other rows are valid.
        writeChart(new int[] {0, 7000, 5000, 800, 20});
        new Driver().toTitle();
        assertArrayEquals(GameData.defaultScores, GameRenderer.scores);
        assertArrayEquals(GameData.defaultBestScores, GameRenderer.recordTiers);
    }
}
