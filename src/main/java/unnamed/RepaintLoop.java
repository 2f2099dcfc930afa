/*
 * Drives repainting of a GameCanvas until the canvas stops running. While isPaused reports true,
 * it repaints under the shared GameCanvas lock and sleeps to keep the PerSecondFrame rate.
 * Otherwise it blocks in wait() on itself until another thread notifies it. Any exception is
 * swallowed and the loop checks again.
 */
package unnamed;

final class RepaintLoop implements Runnable {
    private final GameCanvas canvas;

    RepaintLoop(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        while (GameCanvas.isRunning(canvas)) {
            try {
                if (GameCanvas.isPaused(canvas)) {
                    long currentTime = System.currentTimeMillis();

                    synchronized (GameCanvas.getLock()) {
                        this.canvas.repaint();
                        this.canvas.serviceRepaints();
                    }

                    // elapsed is start minus end, so it is minus the paint time. Example:
                    // PerSecondFrame 20 and a 10 ms paint give -10 + 50 - 7 = 33 ms of sleep. A
                    // missing or zero PerSecondFrame reads as 0, and the division throws
                    // ArithmeticException, which the catch absorbs.
                    long elapsed = currentTime - System.currentTimeMillis();
                    long sleepTime = elapsed + 1000 / Prefs.getInt("PerSecondFrame") - 7;
                    if (sleepTime > 0) {
                        Thread.sleep(sleepTime);
                    }
                } else {
                    synchronized (this) {
                        this.wait();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
