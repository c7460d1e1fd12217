// Input (keys and touch areas), asset/byte helpers and the small saved files.
package engine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Key codes 0..127 share one table: touch area k (1..9) fires keyCodes[k-1], hardware keys fire
 * their own Android code. Areas are (centreX, centreY, halfWidth, halfHeight) on the 480x320 screen.
 * The host feeds raw input through touchDown/touchUp and keyDown/keyUp (touch already in 480x320).
 * All multi-byte values in the asset and save formats are little-endian.
 */
public final class InputState {

    /**
     * Every asset and file method goes through this Context, so it must be set before any of them
     * runs.
     */
    public static Context activity;

    // slot -> key code, sampled every frame for slots 0..16
    public static int[] keyCodes = new int[17];
    /**
     * Empty at first, so readKey finds no touch areas until setTouchAreas runs; index 0 of each
     * array is never read.
     */
    public static int[] areaX = new int[0], areaY = new int[0], areaW = new int[0], areaH = new int[0];
    public static int width;

    // current touch position in 480x320 units
    public static int touchX, touchY;
    // raw input; a "hit" keeps a press shorter than a frame until it has been sampled
    static boolean touching, touchHit;
    /**
     * rawDown follows the hardware key; rawHit stays set until endFrame, so a press and release
     * inside one frame is still seen.
     */
    static final boolean[] rawDown = new boolean[128], rawHit = new boolean[128];

    // name of the store the next load/write works on
    static String store;

    public int[] keyState = new int[128];
    public long[] keyTime = new long[128];
    public int[] keyRepeat = new int[128];
    public int[] keyPressed = new int[128];
    public int[] keyReleased = new int[128];

    // ---- raw input from the host ----

    /** Finger down or moved, at (x, y) on the 480x320 screen. */
    public static void touchDown(int x, int y) {
        touchX = x;
        touchY = y;
        // Every down or move sets touchHit, so a tap that ends before the next sample still
        // registers.
        touching = touchHit = true;
    }

    public static void touchUp() {
        touching = false;
    }

    public static void keyDown(int code) {
        // Codes outside 0..127 are ignored because the tables have 128 entries.
        if (code >= 0 && code < 128) rawDown[code] = rawHit[code] = true;
    }

    public static void keyUp(int code) {
        if (code >= 0 && code < 128) rawDown[code] = false;
    }

    // ---- layout ----

    public static void setKeyCodes(int[] codes) {
        // Copies into the 17-slot table: missing slots become 0, and codes past the 17th are
        // dropped.
        for (int i = 0; i < keyCodes.length; i++) keyCodes[i] = i < codes.length ? codes[i] : 0;
    }

    public static void setTouchAreas(int[] x, int[] y, int[] w, int[] h) {
        areaX = x;
        areaY = y;
        areaW = w;
        areaH = h;
    }

    public static void setWidth(int w) {
        width = w;
    }

    // ---- key table ----

    /** Whether key `code` is down now, from a hardware key or a touch inside an area firing it. */
    public boolean readKey(int code) {
        // code must be 0..127; a pending hit counts as down for one more sample after the key is
        // released.
        if (rawDown[code] || rawHit[code]) return true;
        if (!touching && !touchHit) return false;
        // All four area arrays must be at least as long as areaX, which bounds the loop. Bounds
        // are half-open: with centre 100 and half-width 20, x 80 hits and x 120 misses.
        for (int k = 1; k < areaX.length && k <= keyCodes.length; k++) {
            if (keyCodes[k - 1] == code
                    && touchX >= areaX[k] - areaW[k] && touchX < areaX[k] + areaW[k]
                    && touchY >= areaY[k] - areaH[k] && touchY < areaY[k] + areaH[k]) return true;
        }
        return false;
    }

    /** Updates the key of `slot`; calling it twice in a frame with the same state changes nothing. */
    public void setKeyState(long time, int slot, boolean down) {
        // The slot is mapped through keyCodes, so the state is stored under that slot's key code,
        // not under the slot index.
        update(keyCodes[slot], time, down);
    }

    void update(int c, long time, boolean down) {
        if (down) {
            // Only a change from up sets keyPressed and restarts keyTime and the repeat count;
            // staying down keeps them.
            if (keyState[c] == 0) {
                keyPressed[c] = 1;
                keyTime[c] = time;
                keyRepeat[c] = 0;
            }
            keyState[c] = 1;
        } else if (keyState[c] != 0) {
            keyReleased[c] = 1;
            keyTime[c] = time;
            keyState[c] = 0;
        }
    }

    /** Last call of a frame: drops this frame's edges, samples every key for the next frame, advances the frame clock. */
    public void endFrame() {
        for (int c = 0; c < 128; c++) {
            // Edges from the previous sample are cleared before resampling, so each press or
            // release edge is visible for exactly one frame.
            keyPressed[c] = keyReleased[c] = 0;
            // Counts frames held: 0 on the frame the press shows, then 1, 2 and so on.
            if (keyState[c] != 0) keyRepeat[c]++;
            update(c, FrameTimer.now, readKey(c));
        }
        // Hits are cleared only after every key has been sampled, so each tap is read exactly
        // once.
        java.util.Arrays.fill(rawHit, false);
        touchHit = false;
        // Also advances FrameTimer, so calling endFrame twice in a frame would count two frames.
        FrameTimer.nextFrame();
    }

    public void reset() {
        for (int c = 0; c < 128; c++) {
            keyState[c] = keyRepeat[c] = keyPressed[c] = keyReleased[c] = 0;
            keyTime[c] = 0L;
            rawDown[c] = rawHit[c] = false;
        }
        // The touch position is kept; only held and pending state is cleared.
        touching = touchHit = false;
    }

    public boolean isHeld(int key) {
        return keyState[key] != 0;
    }

    // The mode argument (0, 2 or 5 in the callers) does not change the answer.
    public boolean isJustPressed(int key, int mode) {
        return keyPressed[key] != 0;
    }

    public boolean isKeyPressed(int key) {
        return isJustPressed(key, 0);
    }

    /** Pressed this frame, or held past 10 frames and then every 4th frame (auto-repeat). */
    public boolean isKeyDown(int key, int mode) {
        // Example: held from the press frame, the repeat first fires when keyRepeat reaches 12,
        // then at 16, 20 and so on.
        return keyPressed[key] != 0 || (keyState[key] != 0 && keyRepeat[key] > 10 && (keyRepeat[key] & 3) == 0);
    }

    public boolean isDown(int key) {
        return isKeyDown(key, 0);
    }

    // ---- assets and bytes ----

    /** Whole asset file (a leading "/" is ignored), or null if it is missing. */
    public static byte[] readResource(String name) {
        if (name.startsWith("/")) name = name.substring(1);
        // A missing asset throws IOException, which becomes null; the stream is closed either way.
        try (InputStream in = activity.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static int readInt(int offset, byte[] b) {
        // Low byte first; only the top byte keeps its sign, so four 0xFF bytes read as -1.
        return b[offset] & 255 | (b[offset + 1] & 255) << 8 | (b[offset + 2] & 255) << 16 | b[offset + 3] << 24;
    }

    public static short readShort(int offset, byte[] b) {
        // The high byte's sign extension is lost in the cast: 0x34 0x12 reads 0x1234, and 0xFF
        // 0xFF reads -1.
        return (short) (b[offset] & 255 | b[offset + 1] << 8);
    }

    public static void putInt(int value, byte[] b, int offset) {
        // Inverse of readInt: low byte first, each cast keeping 8 bits.
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
    }

    // Message file entries are UTF-8 (a leading BOM becomes U+FEFF, which MessageBox skips).
    public static String decodeString(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    // ---- saved files (app-private storage) ----

    public static void open(String name) {
        store = name;
    }

    public static void write(int len, byte[] b) {
        // Replaces the whole file, because MODE_PRIVATE without append truncates; store must be
        // set by open or exists first, and failures are only printed.
        try (OutputStream out = activity.openFileOutput(store, Context.MODE_PRIVATE)) {
            out.write(b, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Whether the saved file exists; it also becomes the file the next load reads. */
    public static boolean exists(String name) {
        store = name;
        return activity.getFileStreamPath(name).exists();
    }

    /** Reads up to len bytes of the current file into b; b stays as it is when the file is missing. */
    public static void load(int len, byte[] b) {
        try (InputStream in = activity.openFileInput(store)) {
            // Loops because read may return fewer bytes than asked for; it stops at len or at end
            // of file, so a short file fills only the start of b.
            for (int n = 0, r; n < len && (r = in.read(b, n, len - n)) > 0; ) n += r;
        } catch (IOException e) {
        }
    }
}
