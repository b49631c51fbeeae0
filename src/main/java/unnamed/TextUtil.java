package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Utility class for text rendering and user interface drawing operations.
 * Provides text styling, line wrapping, and scroll bar rendering functionality.
 */
public final class TextUtil
{

/** FONT */
public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

/**
 * Draws wrapped text with automatic line breaking at 30 characters.
 * Each line is centered horizontally; the block starts 10px below y.
 */
public static void drawWrappedText(
	Graphics g,
	String s,
	int alignWidth,
	int y,
	int color,
	int outlineColor)
{
	int i,
	charCount;
	int lineCount;
	String line;

	g.setFont(font);
	lineCount = 0;
	line = "";
	charCount = 0;

	// Wrapping counts characters, not pixels. Newline and '&' are never output, and an empty
	// string draws nothing.
	for (i=0; i<s.length(); i++)
	{
		// 换行符和&不输出
		if (s.charAt(i) != (char)0x0A && s.charAt(i) != (char)0x26)
			{line = line + s.charAt(i);}
		
		// The newline is counted before the flush test, and the final character always flushes the
		// line.
		charCount++;
		// 达到30个字符、遇到换行符或字符串结束时输出一行
		if ((charCount >= 30) || (s.charAt(i) == (char)0x0A) || (i >= s.length()-1))
		{
			// Lines start 10 px below y, one font height apart.
			drawCenteredLine(g, line, alignWidth, y + (lineCount*font.getHeight())+10, color, outlineColor);
			lineCount++;
			line = "";
			charCount = 0;
		}
		// 碰到&就重新开始计数
		if (s.charAt(i) == (char)0x26)
		{
			// This reset comes after the flush test, so text after an '&' starts a fresh count of
			// 30 and the line can grow past 30 characters.
			charCount = 0;
		}
	}
}

public static void drawCenteredLine(Graphics g, String s, int alignWidth, int y, int color, int outlineColor) 
{ 
	// 设置颜色和字体，裁剪区域
	g.setColor(color); 
	g.setFont(font);
	g.setClip((alignWidth-font.stringWidth(s))/2, y, font.stringWidth(s), font.getHeight());
	
	// 居中绘制文本
	drawOutlinedString(g, s, (alignWidth-font.stringWidth(s))/2, y, color, outlineColor, 0);
}

/**
 * Draws text string with optional outline and positioning anchor.
 * A negative outline color draws no outline.
 */
public static void drawOutlinedString(Graphics g, String s, int x, int y, int color, int outlineColor, int anchor)
{
	// A negative outlineColor skips the outline, but 0 (black) still draws one. The outline is
	// eight copies offset by one pixel, drawn before the fill so the fill lies on top.
	g.setFont(font);
	// 重置裁剪区域覆盖整个屏幕
	g.setClip(0, 0, 240, 320);
	
	// 根据描边颜色决定是否绘制描边
	if(outlineColor >= 0)
	{
		// 设置描边颜色
		g.setColor(outlineColor);
		// 绘制8个方向的描边（上下左右及四个对角线）
		g.drawString(s, x-1, y-1, anchor);
		g.drawString(s, x,   y-1, anchor);
		g.drawString(s, x+1, y-1, anchor);
		g.drawString(s, x-1, y,   anchor);
		g.drawString(s, x+1, y,   anchor);
		g.drawString(s, x-1, y+1, anchor);
		g.drawString(s, x,   y+1, anchor);
		g.drawString(s, x+1, y+1, anchor);
	}

	// 设置填充颜色并绘制主体文本
	g.setColor(color);
	g.drawString(s, x, y, anchor);
}

/** Draws a vertical scroll bar indicator showing current scroll position and scrollable content size */
public static void drawScrollBar(Graphics g, int x, int y, int w, int h, int itemsArraySize, int itemsPerSection, int focusedItem, int rollingText)
{
	int spacer;
	int xPos;

	xPos = x+w-GameTexts.cjkCharWidth-5;

	// Rolling text uses a fixed step and derives the bar height from the item count
	if (rollingText == 0)
	{
		// Precondition: itemsArraySize - itemsPerSection must not be 1, or this divides by zero.
		spacer = ( h - (2 * GameTexts.fontHeight)) / (itemsArraySize - itemsPerSection - 1);
	}
	else
	{
		spacer = 2;
		// 10 items, 4 per section and fontHeight 12 give h = 12 + 24 = 36.
		h = (2 * (itemsArraySize - itemsPerSection)) + (2 * GameTexts.fontHeight);
	}

	if (focusedItem < (itemsArraySize - itemsPerSection - 1))
	{
		// The filled part grows by spacer per focused item until the last positions, where it
		// fills the whole track.
		g.setClip(xPos, y+GameTexts.fontHeight, 5, spacer + (spacer * focusedItem));
	}
	else
	{
		g.setClip(xPos, y+GameTexts.fontHeight, 5, h - (2 * GameTexts.fontHeight));
	}

	/**
	 * Actual drawing
	 */
	g.setStrokeStyle(Graphics.SOLID);
	g.setColor(0xAC6318); // 青铜
	// Only the clipped part of this bar shows, so it works as a progress fill.
	g.fillRect(xPos-1, y+GameTexts.fontHeight, 7, h - (2*GameTexts.fontHeight));

	//draw the outer rectangle
	g.setClip(0,0,240,320);
	g.setColor(0xFFFFFF); // 白色
	g.drawRect(xPos-1, y+GameTexts.fontHeight, 7, h - (2*GameTexts.fontHeight));
}

} // class TextUtil
