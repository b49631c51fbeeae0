package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A wall segment. Its ends are kept unrotated and rotated with the world about its origin.
 */
public final class Collider {
    /** Slot in GameWorld.walls, and so in Unit.collisions; -1 when not in walls. */
    public int index;
    public long[] start;
    public long[] end;
    private final long[] startOrigin;
    private final long[] endOrigin;
    public long lengthSq;
    public boolean active = true;
    public boolean flashing = false;

    public Collider(int index, int x1, int y1, int x2, int y2) {
        this.index = index;
        startOrigin = new long[]{(long) x1 << 10, (long) y1 << 10};
        endOrigin = new long[]{(long) x2 << 10, (long) y2 << 10};
        start = new long[]{startOrigin[0], startOrigin[1]};
        end = new long[]{endOrigin[0], endOrigin[1]};
        lengthSq = FixedMath.distanceSq(start[0], start[1], end[0], end[1]);
    }

    public void update(int angle) {
        start = FixedMath.rotate(startOrigin[0], startOrigin[1], angle);
        end = FixedMath.rotate(endOrigin[0], endOrigin[1], angle);
    }

    /**
     * The unit vector (1024 long) at right angles to the segment, on the side of (x, y).
     */
    public long[] normalToward(long x, long y) {
        long[] normal = FixedMath.normalize(start[1] - end[1], end[0] - start[0]);
        if ((x - start[0]) * normal[0] + (y - start[1]) * normal[1] < 0) {
            normal[0] = -normal[0];
            normal[1] = -normal[1];
        }
        return normal;
    }

    /**
     * Style 0 draws a solid line, style 1 a dotted one.
     */
    public void draw(Graphics g, int x, int y, int style) {
        g.setClip(0, 0, 240, 320);
        g.setColor(GameWorld.levelColor);
        g.setStrokeStyle(style == 1 ? Graphics.DOTTED : Graphics.SOLID);
        g.drawLine(x + FixedMath.toInt(start[0]), y - FixedMath.toInt(start[1]),
                x + FixedMath.toInt(end[0]), y - FixedMath.toInt(end[1]));
        g.setStrokeStyle(Graphics.SOLID);
    }
}
