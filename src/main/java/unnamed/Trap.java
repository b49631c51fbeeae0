package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A spawner. Every interval of the level's time it adds a body at its place, taking the types in
 * turn from the digits of its type list, until count bodies have come.
 */
public final class Trap {
    private final GameCanvas canvas;
    private final long[] origin;
    private long[] position;
    private final int variant;
    private final long interval;
    private long nextSpawn;
    private final String types;
    /** Bodies still to come, less one: -1 once all have come. */
    public int spawnsLeft;

    public Trap(GameCanvas canvas, int x, int y, int variant, long interval, String types, int count) {
        this.canvas = canvas;
        origin = new long[]{(long) x << 10, (long) y << 10};
        position = origin;
        this.variant = variant;
        this.interval = interval;
        nextSpawn = interval;
        this.types = types;
        spawnsLeft = count - 1;
    }

    public void spawn() {
        if (GameCanvas.transition.elapsed() < nextSpawn) {
            return;
        }
        nextSpawn += interval;
        for (int i = 0; i < GameWorld.pocketCount; i++) {
            GameWorld.pockets[i].captured[GameWorld.bodyCount] = false;
        }
        GameWorld.bodies[GameWorld.bodyCount] = new Unit(canvas, nextType(), variant,
                FixedMath.toInt(position[0]), FixedMath.toInt(position[1]), ' ', 0);
        GameWorld.bodyCount++;
        spawnsLeft--;
    }

    private int nextType() {
        return types.charAt(spawnsLeft % types.length()) - '0';
    }

    public void update(int angle) {
        position = FixedMath.rotate(origin[0], origin[1], angle);
    }

    /**
     * A ring in the colour of the next body, while bodies are still to come.
     */
    public void draw(Graphics g, int x, int y) {
        if (spawnsLeft >= 0) {
            g.setColor(GameWorld.palette[nextType()]);
            g.drawArc(x + FixedMath.toInt(position[0]) - 10, y - FixedMath.toInt(position[1]) - 10, 20, 20, 0, 360);
        }
    }
}
