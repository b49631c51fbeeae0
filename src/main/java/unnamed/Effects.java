package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Particles on the screen. Each flies from where it was spawned, pulled down by its gravity, and
 * is drawn with a sequence of the animation given to paint until its life is over.
 */
public final class Effects {
    /** Milliseconds between the last two updates. */
    public static int stepTime = 0;
    private static long lastUpdate = 0L;
    private static final int MAX = 64;
    private static int count = 0;
    private static final int[] x = new int[MAX];
    private static final int[] y = new int[MAX];
    private static final int[] speedX = new int[MAX];
    private static final int[] speedY = new int[MAX];
    private static final int[] gravity = new int[MAX];
    private static final long[] birth = new long[MAX];
    private static final int[] life = new int[MAX];
    private static final int[] sequence = new int[MAX];
    private static final boolean[] loop = new boolean[MAX];
    private static final Random random = new Random();

    /**
     * Adds count particles at (x, y) give or take spread pixels, each flying at an angle from
     * minAngle to maxAngle degrees (90 is up) and a speed from minSpeed to maxSpeed pixels per
     * 66 ms step. Positions and speeds are kept with 10 fraction bits.
     */
    public static void spawn(int atX, int atY, int minAngle, int maxAngle, int minSpeed, int maxSpeed,
                             int spread, int fall, int lifeTime, int number, int animation, boolean looping) {
        for (int i = 0; i < number && count < MAX; i++) {
            int angle = minAngle + random.nextInt(maxAngle - minAngle + 1);
            long speed = minSpeed + random.nextInt(maxSpeed - minSpeed + 1);
            x[count] = atX - spread + random.nextInt(2 * spread + 1) << 10;
            y[count] = atY - spread + random.nextInt(2 * spread + 1) << 10;
            speedX[count] = (int) (FixedMath.cos(angle) * speed);
            speedY[count] = (int) (-FixedMath.sin(angle) * speed);
            gravity[count] = fall << 10;
            birth[count] = System.currentTimeMillis();
            life[count] = lifeTime;
            sequence[count] = animation;
            loop[count] = looping;
            count++;
        }
    }

    /**
     * Sparks in every direction, drawn with sequence 4.
     */
    public static void spawnExplosion(int atX, int atY, int lifeTime, int number, int speed) {
        spawn(atX, atY, 0, 359, speed, speed, 0, 0, lifeTime, number, 4, false);
    }

    public static void update() {
        long now = System.currentTimeMillis();
        stepTime = lastUpdate == 0L ? 0 : (int) (now - lastUpdate);
        lastUpdate = now;
        for (int i = count - 1; i >= 0; i--) {
            if (now - birth[i] > life[i]) {
                remove(i);
            } else {
                x[i] += speedX[i] * stepTime / 66;
                y[i] += speedY[i] * stepTime / 66;
                speedY[i] += gravity[i] * stepTime / 66;
            }
        }
    }

    private static void remove(int i) {
        count--;
        x[i] = x[count];
        y[i] = y[count];
        speedX[i] = speedX[count];
        speedY[i] = speedY[count];
        gravity[i] = gravity[count];
        birth[i] = birth[count];
        life[i] = life[count];
        sequence[i] = sequence[count];
        loop[i] = loop[count];
    }

    public static void paint(Graphics g, SpriteAnimation animation) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            animation.draw(g, sequence[i], now - birth[i], x[i] >> 10, y[i] >> 10, loop[i]);
        }
        g.setClip(0, 0, 240, 320);
    }
}
