package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Job 8: the five records kept in chart_58. The program reads them (loadTables) at the start and when a
// story starts; no code enters the records screen (pendingAction 3000, menu 30) or ranks a score into
// it, so the file is laid down here as advanceState's state 30 writes it.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class RecordsTest {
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
        return new byte[][] {GameRenderer.levelCounts, GameRenderer.slotLevelA, GameRenderer.levelLimits,
                GameRenderer.slotLevelB, GameRenderer.levelCosts, GameRenderer.slotLevelC, GameRenderer.levelTimers,
                GameRenderer.slotLevelD, GameRenderer.levelRewards, GameRenderer.slotLevelE};
    }

    @Test
    public void chartIsReadAtTheStart() throws Exception {
        writeChart(SCORES);
        Driver d = new Driver().toTitle();
        assertArrayEquals(SCORES, GameRenderer.scores);
        assertArrayEquals(SECONDS, GameRenderer.bestScores);
        assertArrayEquals(FLAGS, GameRenderer.flags);
        assertArrayEquals(NAMES, names());
        // a story start reads it again
        d.tapKey(5);
        d.until(() -> GameRenderer.pendingAction == 11, 100, "story intro");
        assertArrayEquals(SCORES, GameRenderer.scores);
        assertArrayEquals(NAMES, names());
    }

    // With no chart, or one whose first score is not above 0, the default scores from misc.dat stand.
    @Test
    public void defaultsWhenTheChartIsMissingOrEmpty() throws Exception {
        assertFalse(chart().exists());
        new Driver().toTitle();
        assertArrayEquals(GameData.spriteOffsets, GameRenderer.scores);
        assertArrayEquals(GameData.spriteWidths, GameRenderer.bestScores);

        writeChart(new int[] {0, 7000, 5000, 800, 20});
        new Driver().toTitle();
        assertArrayEquals(GameData.spriteOffsets, GameRenderer.scores);
        assertArrayEquals(GameData.spriteWidths, GameRenderer.bestScores);
    }
}
