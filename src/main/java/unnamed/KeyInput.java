package unnamed;

/**
 * Key events queued by the platform's thread and taken by the game loop. Each event is a key char:
 * '\u0000' left soft key, '\u0001' right soft key, '\u0002' fire, '\u0003' left, '\u0004' right,
 * '\u0005' up, '\u0006' down, and '0'-'9', '*' and '#' as themselves.
 */
public final class KeyInput {
    private final int[] events = new int[32];
    private int first = 0;
    private int count = 0;
    public volatile boolean available = false;
    /** 0 when the last key taken was a press, 1 when it was a release. */
    public int released = 0;

    public synchronized void press(int keyCode) {
        add(keyCode, 0);
    }

    public synchronized void release(int keyCode) {
        add(keyCode, 1);
    }

    private void add(int keyCode, int release) {
        int key = toKeyChar(keyCode);
        if (key < 0 || count == events.length) {
            return;
        }
        events[(first + count) % events.length] = key | release << 16;
        count++;
        available = true;
    }

    private static int toKeyChar(int keyCode) {
        switch (keyCode) {
            case -6:
                return 0;
            case -7:
                return 1;
            case -5:
                return 2;
            case -3:
                return 3;
            case -4:
                return 4;
            case -1:
                return 5;
            case -2:
                return 6;
            case '*':
            case '#':
                return keyCode;
            default:
                return keyCode >= '0' && keyCode <= '9' ? keyCode : -1;
        }
    }

    public synchronized char nextKey() {
        int event = events[first];
        first = (first + 1) % events.length;
        count--;
        available = count > 0;
        released = event >> 16;
        return (char) (event & 0xFFFF);
    }

    public synchronized void clear() {
        count = 0;
        available = false;
    }
}
