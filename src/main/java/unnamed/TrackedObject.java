package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 表示游戏世界中可被单位占领的旋转矩形区域。
 * 该类管理矩形的边、区域内单位的命中检测以及视觉渲染。
 * 每个物体都有类型标识和命中阈值，当足够多的匹配单位位于区域内时被占领。
 */
public final class TrackedObject
{

/** Type/color index of units that can trigger this object (unit.type must match this value) */
public int colorIndex;
/** Minimum number of matching units required inside collider to trigger/capture this object */
public int threshold;

/** 矩形的第四条边（右上角到右下角），不登记在 {@link GameWorld#walls} 中 */
public Collider fourthEdge = null;
/** 第一条边在 {@link GameWorld#walls} 数组中的索引 */
public int firstEdgeIndex = 0;

/** 矩形碰撞器的宽度*/
public long width = 0;
/** 矩形碰撞器的高度*/
public long height = 0;

/** 矩形中心的当前（旋转后）位置*/
public long[] position = new long[2];
/** 矩形中心的原始未旋转位置 */
public long[] origin = new long[2];

/** 该物体内部的匹配单位数量 */
public int hitCount = 0;

/** 单位到一对对边中第一条边的缓存距离 */
private long startDistance = 0;
/** 单位到一对对边中第二条边的缓存距离 */
private long endDistance = 0;


/**
 * Creates a TrackedObject with the specified type, threshold, and initial transform
 * 
 * @param reference Reference to the GameCanvas instance
 * @param colorIndex Type/color index required for unit matching (matches Unit.type field)
 * @param threshold Threshold: minimum number of matching units needed to capture this object
 * @param x World X position (in pixels, will be converted to fixed-point)
 * @param y World Y position (in pixels, will be converted to fixed-point)
 * @param width Width of collision rectangle in pixels
 * @param height Height of collision rectangle in pixels
 * @param angle Rotation angle
 */
public TrackedObject(GameCanvas reference, int colorIndex, int threshold, int x, int y, int width, int height, int angle)
{
	// 初始化追踪对象参数
	this.colorIndex = colorIndex;     // 单位匹配的颜色/类型标识
	this.threshold = threshold;       // 占领所需的最小匹配单位数
	
	// 将像素单位转换为1024倍定点精度
	this.width = (long) width<<10;
	// 10 fractional bits: 20 px becomes 20480.
	this.height = (long) height<<10;

	// 设置初始位置和原始位置
	this.position[0] = (long) x<<10;
	this.position[1] = (long) y<<10;
	
	this.origin[0] = (long) x<<10;
	this.origin[1] = (long) y<<10;
	
    // 计算矩形四个顶点相对于中心的偏移
	long[] topright     = new long[]{this.height / 2, this.width / 2};
    // Height runs along the first coordinate and width along the second. With width 20 and height
    // 10 px, the top-right corner is {5120, 10240}.
    long[] topleft      = new long[]{-this.height / 2, this.width / 2};
    long[] bottomleft   = new long[]{-this.height / 2, -this.width / 2};
    long[] bottomright  = new long[]{this.height / 2, -this.width / 2};
    
    // 根据旋转角度计算旋转后的顶点坐标
    topright    = FixedMath.rotate(topright[0],      topright[1],    angle);
    topleft     = FixedMath.rotate(topleft[0],       topleft[1],     angle);
    bottomleft  = FixedMath.rotate(bottomleft[0],    bottomleft[1],  angle);
    bottomright = FixedMath.rotate(bottomright[0],   bottomright[1], angle);
    
    // 将顶点坐标平移至世界坐标（加上中心点位置）
    topright[0]     += (x<<10);
    topleft[0]      += (x<<10);
    bottomleft[0]   += (x<<10);
    bottomright[0]  += (x<<10);

    // (x<<10) and (y<<10) are shifted as int before widening, so x and y must stay within about
    // ±2^21 px.
    topright[1]     += (y<<10);
    topleft[1]      += (y<<10);
    bottomleft[1]   += (y<<10);
    bottomright[1]  += (y<<10);
    
    // 第四条边（右上角 → 右下角）只由此物体持有
	fourthEdge = new Collider(-1, FixedMath.toInt(topright[0]), FixedMath.toInt(topright[1]), 
										FixedMath.toInt(bottomright[0]), FixedMath.toInt(bottomright[1]));
	
    // 在全局墙数组中创建矩形的另外三条边
	// 右上角 → 左上角
	GameWorld.walls[GameWorld.wallCount] = new Collider(GameWorld.wallCount, FixedMath.toInt(topright[0]), FixedMath.toInt(topright[1]), 
										FixedMath.toInt(topleft[0]), FixedMath.toInt(topleft[1]));

	// The three edges fill consecutive slots firstEdgeIndex, +1 and +2. isHit and draw rely on this
	// order, and walls needs three free slots.
	firstEdgeIndex = GameWorld.wallCount;  	// 记录第一条边的索引
	GameWorld.wallCount++;
		
	// 左上角 → 左下角
	GameWorld.walls[GameWorld.wallCount] = new Collider(GameWorld.wallCount, FixedMath.toInt(topleft[0]), FixedMath.toInt(topleft[1]), 
										FixedMath.toInt(bottomleft[0]), FixedMath.toInt(bottomleft[1]));
	GameWorld.wallCount++;
	
	// 左下角 → 右下角
	GameWorld.walls[GameWorld.wallCount] = new Collider(GameWorld.wallCount, FixedMath.toInt(bottomleft[0]), FixedMath.toInt(bottomleft[1]), 
										FixedMath.toInt(bottomright[0]), FixedMath.toInt(bottomright[1]));
	GameWorld.wallCount++;
}


/**
 * 判断单位是否位于此物体的矩形内部。
 * 单位到每对对边的距离都必须小于对应尺寸减去半个单位半径后的平方。
 * 
 * @param u 要检查的单位
 */
private boolean isHit(Unit u)
{
	// 第一对对边：与宽度比较
	startDistance = (FixedMath.lineDistanceSq(u, GameWorld.walls[firstEdgeIndex]));
	// Edges firstEdgeIndex and firstEdgeIndex+2 are the sides spaced one width apart. Being closer than that
	// to both of them puts the unit between them.
	endDistance =  (FixedMath.lineDistanceSq(u, GameWorld.walls[firstEdgeIndex+2]));
	// Squared distances are compared, so the limit is squared too. radius>>1 is half the unit
	// radius.
	if ( (startDistance < FixedMath.square(this.width - (u.radius>>1))) && (endDistance < FixedMath.square(this.width - (u.radius>>1))) )
	{
			// 第二对对边：与高度比较
			startDistance = (FixedMath.lineDistanceSq(u, GameWorld.walls[firstEdgeIndex+1]));
			// fourthEdge stands in for the fourth side, which has no slot in walls.
			endDistance =  (FixedMath.lineDistanceSq(u, fourthEdge));

			if ( (startDistance < FixedMath.square(this.height - (u.radius>>1)) ) && (endDistance < FixedMath.square(this.height - (u.radius>>1))) )
			{
				return true; // all four tests have passed
			}
			else
			{
				// outside between the second pair of sides
				return false;
			}
	}
	else
	{
		// outside between the first pair of sides
		return false;
	}
}


/**
 * 检查与此物体匹配类型的单位数量是否达到占领阈值。
 * 遍历所有单位，统计位于物体内部且类型与此物体匹配的单位数量。
 */
public final boolean isCaught(Unit[] presentUnits, int count)
{
	int currentUnitIndex;

	// 重置当前帧的命中计数
	hitCount = 0;
	// 遍历当前存在的所有单位
	for (currentUnitIndex = 0; currentUnitIndex < count; )
	{
		// 如果单位类型匹配且在物体内部，则计数+1
		if (presentUnits[currentUnitIndex].type == this.colorIndex)
		{
			// isHit runs only for units of the matching type.
			if (isHit(presentUnits[currentUnitIndex]))
			hitCount++;

		}

		currentUnitIndex++;
	}
	// 如果命中数达到或超过阈值，则判定为被占领
	if ( hitCount >= threshold )
	{
		// A threshold of 0 or less is reached even with no units inside.
		return true;
	}
	else
	{
		return false;
	}

}


/**
 * 按给定角度旋转物体中心位置，并更新第四条边。
 */
public final void update(int angle)
{
		// 绕坐标原点旋转原始中心位置
		// The stored origin is rotated about the world origin, not about this object's centre. The
		// three edges in walls are not changed here; only fourthEdge is.
		position = FixedMath.rotate(origin[0], origin[1], angle);

		fourthEdge.update(angle);
}


/**
 * 绘制物体的两条边、中心圆点以及剩余所需单位数
 */
public final void draw(Graphics g, int x, int y)
{

	g.setColor(GameWorld.palette[this.colorIndex]);
	// Reset to the full 240x320 screen, since earlier drawing may leave a narrower clip.
	g.setClip(0,0, 240, 320);
	
	// World y points up, so it is subtracted from the screen y. These two lines join the start
	// points, then the end points, of edges firstEdgeIndex and firstEdgeIndex+2.
	g.drawLine(x + FixedMath.toInt(GameWorld.walls[firstEdgeIndex].start[0]), y - FixedMath.toInt(GameWorld.walls[firstEdgeIndex].start[1]), x + FixedMath.toInt(GameWorld.walls[firstEdgeIndex+2].start[0]), y - FixedMath.toInt(GameWorld.walls[firstEdgeIndex+2].start[1]));
	g.drawLine(x + FixedMath.toInt(GameWorld.walls[firstEdgeIndex].end[0]), y - FixedMath.toInt(GameWorld.walls[firstEdgeIndex].end[1]), x + FixedMath.toInt(GameWorld.walls[firstEdgeIndex+2].end[0]), y - FixedMath.toInt(GameWorld.walls[firstEdgeIndex+2].end[1]));
	g.fillArc(x + FixedMath.toInt(position[0])-9, y - FixedMath.toInt(position[1])-9, 18, 18, 0, 360);

	// Clamped at 0 so the count never goes negative when more units are inside than needed.
	GameRenderer.ssfResources[0].drawString( g, Integer.toString(Math.max(0, threshold-hitCount)).toCharArray(), x + FixedMath.toInt(position[0]), y - FixedMath.toInt(position[1]), Graphics.HCENTER | Graphics.VCENTER );

}


} // class TrackedObject
