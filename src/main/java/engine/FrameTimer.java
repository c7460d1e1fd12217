// engine.FrameTimer: the game clock, frame counters, fps window and the one global millisecond wait.
package engine;

public class FrameTimer {
    // Frame time, stored by onDrawFrame once per frame; currentTime follows it (nextFrame).
    public static long now;
    public static long currentTime;
    public static long lastTick;
    public static long tickInterval = 32L;
    public static int tickCount;
    // Frame counter (bobbing: (frame & 3) >> 1), advanced by nextFrame.
    public static int frame;
    // Game-clock bookkeeping reset by initGame.
    public static boolean running;
    public static long startTime;
    public static long lastTime;
    public static long elapsed;
    public static long pausedTime;
    public static long frameTime;
    public static long frameDelay = 32L;
    // fps window kept by onDrawFrame.
    public static int frameCount;
    public static int fps;
    public static long lastSecond;
    // End of the running wait.
    static long waitUntil;

    // Once per frame, at the end of the frame: advances the frame counters and currentTime.
    public static void nextFrame() {
        frame++;
        // currentTime takes the time of the frame that is ending.
        currentTime = now;
    }

    // Starts the wait: it runs for ms milliseconds of frame time.
    public static void start(int ms) {
        // There is only one wait, so a new start replaces the running one. Example: with now 5000,
        // start(300) waits until now reaches 5300.
        waitUntil = now + ms;
    }

    // True while the wait is still running.
    public static boolean isWaiting() {
        // now changes once per frame, so a wait ends at the first frame at or after its end time;
        // start(0) or a negative ms is over at once.
        return now < waitUntil;
    }
}
