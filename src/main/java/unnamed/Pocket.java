package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A black hole. A body whose centre comes inside it is swallowed.
 */
public final class Pocket {
    public long[] position = new long[2];
    public long[] origin = new long[2];
    public long radius;
    /** One flag per slot of GameWorld.bodies: that body has been swallowed. */
    public boolean[] captured = new boolean[16];

    public Pocket(GameCanvas canvas, int x, int y, int r) {
        position[0] = origin[0] = (long) x << 10;
        position[1] = origin[1] = (long) y << 10;
        radius = (long) r << 10;
    }

    /**
     * Swallows the body when its centre is inside, counting it for trophies 22 to 24, and says
     * whether it did.
     */
    public boolean capture(int bodyIndex) {
        Unit body = GameWorld.bodies[bodyIndex];
        if (captured[bodyIndex] || FixedMath.distanceSq(position[0], position[1], body.position[0], body.position[1]) >= FixedMath.square(radius)) {
            return false;
        }
        captured[bodyIndex] = true;
        body.markDestroyed(System.currentTimeMillis());
        ++GameCanvas.trophyProgress[22];
        ++GameCanvas.trophyProgress[23];
        ++GameCanvas.trophyProgress[24];
        return true;
    }

    public void draw(Graphics g, int x, int y) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillArc(x + FixedMath.toInt(position[0] - radius), y - FixedMath.toInt(position[1] + radius),
                FixedMath.toInt(radius << 1), FixedMath.toInt(radius << 1), 0, 360);
    }

    /**
     * The rim, drawn over the bodies.
     */
    public void drawCover(Graphics g, int x, int y) {
        g.setClip(0, 0, 240, 320);
        g.setColor(GameWorld.levelColor);
        g.drawArc(x + FixedMath.toInt(position[0] - radius), y - FixedMath.toInt(position[1] + radius),
                FixedMath.toInt(radius << 1), FixedMath.toInt(radius << 1), 0, 360);
    }
}
