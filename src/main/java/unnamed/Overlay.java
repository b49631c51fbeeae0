package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The debug overlay ('*' after the cheat code): state, bodies, and square roots per frame.
 */
public final class Overlay {
    public static void draw(Graphics g) {
        TextUtil.drawOutlinedString(g, "state " + GameCanvas.state + " bodies " + GameWorld.bodyCount
                + " sqrt/frame " + FixedMath.sqrtCallCount / GameWorld.frameCounter, 0, 0, 0xFFFF00, 0, 0);
    }
}
