// The game's sounds: effects through a SoundPool, music tracks through a MediaPlayer.
package engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Sound id n is the asset "sound/n.wav" (ids 0..29). Every id is loaded as an effect; the ids
 * started with a loop/resume pair are streamed as music from the same file.
 */
public final class SoundBank {

    /**
     * When false, play does nothing, and playMusic records the track and loop flag but opens no
     * player; playMusic also copies this value into musicEnabled.
     */
    public boolean enabled = true;
    public boolean musicEnabled;
    public boolean paused;
    /**
     * Stays -1 until the first playMusic call; a resume request continues the existing player only
     * when its id equals this value.
     */
    public int currentTrack = -1;
    public boolean looping;

    Context context;
    int[] ids;
    SoundPool pool;
    /**
     * Indexed by sound id and holding the SoundPool sample id; 0 means nothing was loaded, so play
     * skips that id.
     */
    int[] poolIds;
    MediaPlayer player;

    static String file(int id) {
        return "sound/" + id + ".wav";
    }

    /** Remembers where the sounds come from; init() opens them. */
    public void load(Context ctx, int[] ids) {
        context = ctx;
        this.ids = ids;
    }

    /**
     * Must run after load, because it reads context and ids.
     */
    public void init() {
        pool = new SoundPool.Builder().setMaxStreams(4).build();
        int max = 0;
        // The table is sized to the largest id plus one: ids {0, 3, 7} give length 8, and ids 1, 2
        // and 4..6 stay 0.
        for (int id : ids) max = Math.max(max, id + 1);
        poolIds = new int[max];
        for (int id : ids) {
            // A failed open leaves that entry at 0, so the loop goes on with the remaining ids.
            try (AssetFileDescriptor fd = context.getAssets().openFd(file(id))) {
                poolIds[id] = pool.load(fd, 1);
            } catch (Exception e) {
                // a missing sound stays silent
            }
        }
    }

    /** Plays effect `id` once. */
    public void play(int id) {
        if (enabled && !paused && pool != null && id < poolIds.length && poolIds[id] != 0)
            pool.play(poolIds[id], 1f, 1f, 1, 0, 1f);
    }

    /** Starts music track `id` (resume = continue the paused track instead of restarting). */
    public void playMusic(int id, boolean loop, boolean resume) {
        musicEnabled = enabled;
        // Resuming neither restarts nor reopens the file; while sound is disabled it returns
        // without starting, and the paused player is kept.
        if (resume && player != null && id == currentTrack) {
            if (enabled) player.start();
            return;
        }
        currentTrack = id;
        looping = loop;
        // Releases any previous player first, so the bank never holds two MediaPlayers.
        stopMusic();
        if (!enabled) return;
        try (AssetFileDescriptor fd = context.getAssets().openFd(file(id))) {
            player = new MediaPlayer();
            // An asset descriptor can point inside the package file, so the start offset and
            // length bound the data.
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setLooping(loop);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // a track that cannot be opened stays silent
            stopMusic();
        }
    }

    public void pause() {
        // Pausing keeps the player, so a later playMusic with resume can continue it.
        if (player != null && player.isPlaying()) player.pause();
        if (pool != null) pool.autoPause();
    }

    public void stop() {
        // Unlike pause, this releases the player, so a later resume call finds it null and
        // restarts the track.
        stopMusic();
        if (pool != null) pool.autoPause();
    }

    void stopMusic() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
