package unnamed;

/**
 * The level stopwatch. It counts only while started, so a stop pauses it and a start counts on.
 */
public final class Transition {
    private long counted = 0L;
    private long startTime = 0L;
    private boolean running = false;

    public void start() {
        if (!running) {
            startTime = System.currentTimeMillis();
            running = true;
        }
    }

    public void stop() {
        if (running) {
            counted += System.currentTimeMillis() - startTime;
            running = false;
        }
    }

    public void rewind() {
        counted = 0L;
        startTime = System.currentTimeMillis();
    }

    public long elapsed() {
        return running ? counted + System.currentTimeMillis() - startTime : counted;
    }

    public String format(int digits) {
        return formatTime(digits, elapsed());
    }

    /**
     * Writes the time as pairs of digits, seconds rightmost: 4 digits give "MM:SS".
     */
    public String formatTime(int digits, long millis) {
        long rest = millis / 1000;
        String text = "";
        for (int i = 0; i < digits; i += 2) {
            long part = i + 2 < digits ? rest % 60 : rest;
            text = (part < 10 ? "0" : "") + part + (i == 0 ? "" : ":") + text;
            rest /= 60;
        }
        return text;
    }
}
