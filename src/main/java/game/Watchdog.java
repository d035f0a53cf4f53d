package game;

// Stops after one minute when time-limited, otherwise once the tick count reaches the limit.
public final class Watchdog {

    /**
     * flag true selects the one-minute mode. The tick limit is 5.
     */
    private Watchdog(boolean flag) {
        startTime = 0L;
        isStopped = false;
        now = 0L;
        isPaused = false;
        isActive = true;
        tickCount = 0;
        tickLimit = 5;
        startTime = System.currentTimeMillis();
        isActive = flag;
    }

    /**
     * In timed mode, the first call after 60000 ms marks the watchdog stopped and the next call
     * pauses it. Otherwise, every call once ticks reach the limit toggles pause again.
     */
    private void update() {
        if (isActive) {
            if (isStopped) {
                isPaused = true;
                return;
            }
            now = System.currentTimeMillis();
            if (now - startTime >= 60000L) {
                isStopped = true;
                return;
            }
        } else if (tickCount >= tickLimit) {
            stop();
            togglePause();
        }
    }

    private void tick() {
        tickCount++;
    }

    private void stop() {
        System.out.println("Thread Stop");
        isStopped = true;
    }

    private void togglePause() {
        if (isPaused) {
            isPaused = false;
            return;
        } else {
            isPaused = true;
            return;
        }
    }

    private boolean isPaused() {
        return isPaused;
    }
    private long startTime;
    private boolean isStopped;
    private long now;
    private int reserved;
    private boolean isPaused;
    private boolean isActive;
    private int tickCount;
    private int tickLimit;
}
