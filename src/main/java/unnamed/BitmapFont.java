package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 位图字体渲染器，从字体图像中按字形区域绘制字符。
 * 处理文本测量、定位，并支持应用调色板补丁后的图像变体。
 */
public final class BitmapFont
{

/** 渲染文本时字符之间的水平间距 */
private int spacing;

/** 底部对齐时向上偏移的像素数 */
private int descent;

/** 空格字符的宽度（像素） */
private int spaceWidth;

/** 字形定义的数量 */
private int glyphCount;

/** 此字体支持的字符数量 */
private int charCount;

/** 字体高度（像素） */
public int height;

/** 当前使用的图像索引（0表示基础图像，1+表示补丁变体） */
private int imageIndex;

/**
 * 字形注册表 - 每个字形存储为6个元素的数组：
 * [0] 图像中的源X坐标
 * [1] 图像中的源Y坐标  
 * [2] 字形宽度（像素）
 * [3] 字形高度（像素）
 * [4] 渲染的X偏移（从字符位置）
 * [5] 渲染的Y偏移（从基线）
 */
private short[][] glyphs;

/**
 * 支持的字符数组
 * 按字符值排序，以便进行二分查找
 */
private char[] chars;

/**
 * 字符到字形映射
 * 每个条目包含组成该字符的字形索引
 */
private short[][] charGlyphs;

/**
 * 位图图像变体
 * [0] - 具有原始调色板的基础图像
 * [1+] - 应用了不同调色板补丁的变体
 */
private Image[] images;

/**
 * 从输入流构造新的位图字体。
 * 
 * @param inputStream 包含编码的字体数据的数据流
 * @param paletteAlternatives 调色板变体数组，每项生成一个图像变体
 */
public BitmapFont(DataInputStream inputStream, int[][] paletteAlternatives)
{
	// Every exception is caught here, so a short or malformed stream leaves the remaining fields
	// at their defaults: null arrays and zero metrics.
	try
	{
		ByteArrayOutputStream pngStream;
		
		// The first byte is read and discarded; it must still be consumed so the glyph count that
		// follows is read from the right offset.
		inputStream.readByte();
		// An unsigned byte, so there are at most 255 glyphs, and the single-byte glyph indices in
		// the character table can address every one of them.
		glyphCount = inputStream.readUnsignedByte();
		
		// 加载字形定义
		// 每个字形定义源图像区域和字符内的渲染位置
		glyphs = new short[glyphCount][6];
		for (int i = 0; i < glyphCount; i++)
		{
			glyphs[i][0] = (short) inputStream.readUnsignedByte(); // 图像中的X
			glyphs[i][1] = (short) inputStream.readUnsignedByte(); // 图像中的Y
			glyphs[i][2] = (short) inputStream.readUnsignedByte(); // 宽度
			glyphs[i][3] = (short) inputStream.readUnsignedByte(); // 高度
			// Offsets are signed bytes (-128..127), while source position and size are unsigned
			// bytes (0..255).
			glyphs[i][4] = inputStream.readByte();                 // X偏移
			glyphs[i][5] = inputStream.readByte();                 // Y偏移
		}
		
		// Load font metrics and character-to-glyph mappings
		// Each character maps to one or more glyphs
		height = inputStream.readUnsignedByte();
		spacing = inputStream.readByte();
		descent = inputStream.readUnsignedByte();
		spaceWidth = inputStream.readUnsignedByte();
		charCount = inputStream.readUnsignedByte();
		
		// Characters must arrive in ascending order in the stream. binarySearchChar depends on
		// that order, and nothing here sorts them.
		chars = new char[charCount];
		charGlyphs = new short[charCount][];
		
		// Each entry is a two-byte big-endian char from readChar, a count byte, then that many
		// glyph index bytes.
		for (int i = 0; i < charCount; i++)
		{
			// Read the character this entry represents
			chars[i] = inputStream.readChar();
			
			// Read how many glyphs compose this character
			int componentCount = inputStream.readUnsignedByte();
			
			// Read the sequence of glyph indices to render this character
			charGlyphs[i] = new short[componentCount];
			for (int k = 0; k < componentCount; k++)
			{
				charGlyphs[i][k] = (short) inputStream.readUnsignedByte();
			}
		}
		
		// Load base bitmap font image data
		// The rest of the stream is the PNG data for the font glyphs
		pngStream = new ByteArrayOutputStream();
		
		byte[] buffer = new byte[128];
		int bytesRead;
		// Every byte after the character table is taken as image data, so the image must be the
		// last thing in the stream.
		while ((bytesRead = inputStream.read(buffer)) != -1)
		{
			pngStream.write(buffer, 0, bytesRead);
		}
		
		byte[] png = pngStream.toByteArray();
		
		// 初始化图像变体数组
		// 第一个槽保存未修改的基础图像
		// 额外的槽保存具有不同配色的变体
		images = new Image[(paletteAlternatives == null ? 0 : paletteAlternatives.length) + 1];
		
		// 加载基础图像
		images[0] = Image.createImage(png, 0, png.length);
		
		// 生成调色板变体（如果提供了替代调色板）
		for (int i = 1; paletteAlternatives != null && i <= paletteAlternatives.length; i++) 
		{
			// 对PNG数据应用调色板补丁
			ResourceUtil.patchPng(png, paletteAlternatives[i-1]);
			// 从修改后的PNG数据创建图像
			images[i] = Image.createImage(png, 0, png.length);
		}
		
		// 默认使用基础图像
		imageIndex = 0;
		
		// Both streams are closed only on success; an exception skips these lines.
		pngStream.close();
		inputStream.close();
	}
	catch (Exception e)
	{
		/* do nothing */
	}
}

/**
 * 基于字体的字符定义计算单个字符的宽度。
 * 对于由多个字形组成的字符，使用第一个字形的宽度。
 * 字体中不存在的空格使用空格宽度。
 * 
 * @param c 要测量的字符
 * @return 字符宽度（像素），如果字符不受支持则为0
 */
private int charWidth(char c)
{
	short[] glyph;
	
	// Only the first component glyph gives the width; an entry with zero glyphs would make
	// findGlyph index out of range.
	if ((glyph = findGlyph(c, 0)) == null)
	{
		// 字符不存在于字体中
		// 空格返回空格宽度，其他字符返回0宽度
		if (c == ' ') return spaceWidth; else return 0;
	}
	else
	{
		// 从字形定义中返回宽度
		return glyph[2];
	}
}

/**
 * 查找字符的某个组成字形。
 * 
 * @param c 要在字体中定位的字符
 * @param component 字符的组成部分索引
 * @return 字形结构数组，未找到时返回null
 */
private short[] findGlyph(char c, int component)
{
	// Precondition: component must be below the number of glyphs listed for c.
	int index;
	
	// 在有序字符数组中二分查找请求的字符
	if ((index = binarySearchChar(c, 0, chars.length - 1)) == -1) 
	{
		// 字体中不存在该字符
		return null;
	}
	else
	{
		// 返回构成该字符的字形
		return glyphs[charGlyphs[index][component]];
	}
}

/**
 * 有序字符数组的递归二分搜索实现
 * 未找到项目时返回-1
 */
private int binarySearchChar(char key, int imin, int imax)
{
	// 如果元素不存在，最终imax < imin
	if (imax < imin)
		return -1;
	else
	{
		// 计算中点
		int imid = (imin + imax) / 2;
		
		// 确定在哪里进行下一次搜索
		if (chars[imid] == key)
			return imid;
		else if (key < (chars[imid]))
			return binarySearchChar(key, imin, imid - 1);
		else
			return binarySearchChar(key, imid + 1, imax);
	}   
}

/**
 * 使用适当的字形绘制单个字符。
 * 使用字体定义的字符-字形映射渲染字符。
 * 
 * @param g 图形上下文
 * @param c 要绘制的字符
 * @param x 屏幕上的X位置
 * @param y 屏幕上的Y位置（基于基线）
 * @return 所绘字形中的最大宽度
 */
private int drawChar(Graphics g, char c, int x, int y)
{
	short[] glyphIndexes;
	int maxWidth;
	
	// 特殊处理空格字符
	// 空格不渲染任何可见内容，但提供水平间距
	if (c == ' ')
	{
		// A space is answered before the lookup, so any glyph the font defines for ' ' is never
		// drawn.
		return spaceWidth;
	}
	else
	{
		int index;
		
		// 定位字符在字体定义中
		if ((index = binarySearchChar(c, 0, chars.length - 1)) == -1) 
		{
			return 0;
		}
		else
		{
			// 获取构成此字符的字形索引
			glyphIndexes = charGlyphs[index];
			
			// 绘制所有组成字形
			maxWidth = drawGlyph(g, glyphs[glyphIndexes[0]], x, y);
			// Every component glyph is drawn at the same x and y; only each glyph's own offsets
			// separate them, and the advance is the widest glyph.
			for (int i = 1; i < glyphIndexes.length; i++)
			{
				maxWidth = Math.max(maxWidth, drawGlyph(g, glyphs[glyphIndexes[i]], x, y));
			}
			return maxWidth;
		}
	}
}

/**
 * 计算文本显示所需的总宽度。
 * 将每个字符的宽度相加，并添加间距。
 * @param s 要测量的字符串
 * @return 文本的总宽度（像素）
 */
private int stringWidth(char[] s)
{
	int width = 0;

	if (s.length < 1) return 0;

	width = width + charWidth(s[0]);
	for (int i = 1; i < s.length; i++)
	{
		// Spacing goes only between characters. Widths 5, 5, 5 with spacing 1 give 5 + 6 + 6 = 17.
		width = width + charWidth(s[i]) + spacing;
	}

	return width;
}

/** 渲染单个字形 */
private int drawGlyph(Graphics g, short[] glyph, int x, int y)
{
	// 应用字形渲染偏移量
	x -= glyph[4];
	// Offsets are subtracted, so positive values move the glyph left and up.
	y -= glyph[5];
	
	// 设置剪裁区域，只显示图像中该字形的部分
	g.setClip(x, y, glyph[2], glyph[3]);
	// The whole sheet is shifted so the glyph's source corner lands on (x, y), and the clip keeps
	// only that glyph.
	g.drawImage(images[imageIndex], x - glyph[0], y - glyph[1], Graphics.TOP | Graphics.LEFT);
	return glyph[2];
}

/**
 * 在指定位置绘制文本字符串。
 * 处理文本对齐（左、水平居中、右、上、垂直居中、下）和间距。
 * 
 * @param g 图形上下文
 * @param s 要绘制的字符串
 * @param x 基准X坐标
 * @param y 基准Y坐标
 * @param anchor 指定基准点的位掩码
 * @return 文本块的总宽度（像素）
 */
public final int drawString(Graphics g, char[] s, int x, int y, int anchor)
{
	int width = 0;

	// 调整垂直锚点以进行对齐
	if ((anchor & Graphics.TOP) != 0)
	{
		// y is a baseline, so TOP moves it down by the full height.
		y = y + height;          // 顶部对齐：下移一个字体高度
	}
	else if ((anchor & Graphics.BOTTOM) != 0)
	{
		y = y - descent;         // 底部对齐调整
	}
	else if ((anchor & Graphics.VCENTER) != 0)
	{
		// With height 12, VCENTER moves the baseline 6 px down.
		y = y + (height / 2);    // 垂直居中调整
	}

	// 调整水平锚点以进行对齐
	if ((anchor & Graphics.RIGHT) != 0)
	{
		int string_width = stringWidth(s);
		x = x - string_width;    // 右对齐调整
		width = string_width;
	}
	else if ((anchor & Graphics.HCENTER) != 0)
	{
		int string_width = stringWidth(s);
		x = x - (string_width / 2);  // 水平居中调整
		width = string_width;
	}
	
	// 渲染字符或计算总宽度
	if (width == 0)
	{
		// 累积宽度计算模式（无对齐）
		for (int i = 0; i < s.length; i++)
		{
			// Unaligned width includes trailing spacing after the last character: widths 5, 5 with
			// spacing 1 return 12. An aligned string that measured 0 also takes this path.
			width += drawChar(g, s[i], x + width, y) + spacing;
		}
	}
	else
	{
		// 带定位的渲染模式（对齐后）
		for (int i = 0; i < s.length; i++)
		{
			x += drawChar(g, s[i], x, y) + spacing;
		}
	}

	// Aligned calls return the stringWidth value, which has no trailing spacing.
	return width;
}

} // class BitmapFont
