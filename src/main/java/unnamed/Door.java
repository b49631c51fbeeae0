package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A door: a leaf in GameWorld.walls that its key opens and closes. An open leaf lets bodies
 * through and is drawn flashing.
 */
public final class Door {
    public char key;
    private final Collider leaf;

    public Door(GameCanvas canvas, int x1, int y1, int x2, int y2, char key, boolean open) {
        this.key = key;
        leaf = new Collider(GameWorld.wallCount, x1, y1, x2, y2);
        GameWorld.walls[GameWorld.wallCount] = leaf;
        GameWorld.wallCount++;
        if (open) {
            open();
        }
    }

    public void open() {
        leaf.active = false;
        leaf.flashing = true;
    }

    public void activate() {
        leaf.active = !leaf.active;
        leaf.flashing = !leaf.active;
    }

    /**
     * Marks the leaf's middle with the key that works it.
     */
    public void draw(Graphics g, int x, int y) {
        GameRenderer.ssfResources[0].drawString(g, new char[]{key},
                x + FixedMath.toInt(leaf.start[0] + leaf.end[0] >> 1),
                y - FixedMath.toInt(leaf.start[1] + leaf.end[1] >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }
}
