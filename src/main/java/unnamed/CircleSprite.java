package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CircleSprite
{

/** current x-y position */
public long[] position = new long[2];
/** starting x-y position */
public long[] origin = new long[2];
/** radius*/
public long radius;

public CircleSprite(int x, int y, int r)
{
	// 10-bit fixed point: 8 px becomes 8192.
	position[0] = origin[0] = (long) x<<10;
	position[1] = origin[1] = (long) y<<10;

	radius = (long) r<<10;
}

/**
 * Find the normalized direction from this body towards the given coordinate.
 * 
 * @param x1 x-coord of the target coordinate
 * @param y1 y-coord of the target coordinate
 * @return The normalized offset in the form (x,y)
 */
public final long[] offsetFrom(long x1, long y1)
{
	return FixedMath.normalize(x1 - position[0], y1 - position[1]);
}

public final void draw(Graphics g, int x, int y)
 {    
	g.setColor(GameWorld.levelColor);
	// The clip is the circle's bounding square. Its top uses position + radius because world y is
	// subtracted from screen y.
	g.setClip(x + FixedMath.toInt(position[0]-radius), y - FixedMath.toInt(position[1]+radius), FixedMath.toInt(radius<<1), FixedMath.toInt(radius<<1));
	g.fillArc(x + FixedMath.toInt(position[0]-radius), y - FixedMath.toInt(position[1]+radius), FixedMath.toInt(radius<<1), FixedMath.toInt(radius<<1), 0, 360);
 }

} // class CircleSprite
