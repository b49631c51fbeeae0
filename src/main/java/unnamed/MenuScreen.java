/*
 * Draws the trophy screens: a scrolling 25-row trophy list with a summary and scroll bar, a detail
 * page for one trophy, and a prompt-only screen. The screen is chosen from GameCanvas.state.
 * selectPrevious and selectNext change selectedIndex, and each paint of the list eases
 * scrollOffset toward a target derived from that index. All state is static, so every instance
 * shares one list position. labelX and drawY act as a drawing cursor that each draw method resets
 * before use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{

/** 重置列表位置和滚动偏移 */
public MenuScreen(GameCanvas reference)
{
	// Starting the offset at the target means the list opens without an easing animation.
	listTop = listTopDefault;
	scrollOffset = scrollTarget;
}

/** 选中上一项，并将列表向下滚动。 */
public static void selectPrevious()
{
	// drawList recomputes scrollTarget from selectedIndex on every frame, so this 30-pixel shift
	// lasts only until the next list paint.
	scrollTarget = scrollTarget + 30;
	selectedIndex = Math.max(0, selectedIndex-1);

}

/** 选中下一项，并将列表向上滚动。 */
public static void selectNext()
{
	scrollTarget = scrollTarget - 30;
	// 24 is the last of the 25 rows that drawList draws and that the "/25" counts.
	selectedIndex = Math.min(selectedIndex+1, 24);
}

/**
 * Highlight colours for the selected row, cycled by frameCounter % 3 so the bar flickers.
 */
private static final int[] palette = {0x913909, 0x9D420D, 0x96390D};

private static int listTop = 15;
private static int listTopDefault = 15;
private static int scrollOffset = 30;
private static int scrollTarget = 30;
public static int selectedIndex = 0;

private static int labelX = 0;
private static int drawY = 0;

public static void paint(Graphics g)
{
	// State 7 is the list, 8 is the selected trophy's detail, and 9 shows only a continue label;
	// other states draw nothing.
	switch(GameCanvas.state)
	{
	case 7:
		drawStats(g);
		if(GameCanvas.trophyEnabled[selectedIndex])
			{TextUtil.drawOutlinedString(g, "察看", 0, 320-GameTexts.fontHeight, 0xffffff, 0, 0);}
		TextUtil.drawOutlinedString(g, "返回", 240-GameTexts.cjkCharWidth*2, 320-GameTexts.fontHeight, 0xffffff, 0, 0);
		break;
	case 8:
		drawDetail(g, selectedIndex);
		TextUtil.drawOutlinedString(g, "返回", 240-GameTexts.cjkCharWidth*2, 320-GameTexts.fontHeight, 0xffffff, 0, 0);
		break;
	case 9:
		TextUtil.drawOutlinedString(g, "继续", 0, 320-GameTexts.fontHeight, 0xffffff, 0, 0);
		break;
	}
}

private static void drawDetail(Graphics g, int i)
{
	GameRenderer.drawPanelFrame(g, 5, 5, 230, 300);
	
	// Half the 240-pixel screen width, used as the x position of the centred trophy icon.
	labelX = 240/2;
	drawY = 35;
	g.setClip(0, 0, 240, 320);
	g.setColor(0xffffff);
	g.setStrokeStyle(Graphics.DOTTED);
	g.drawLine(20, 50, 240-20, 50);
	g.drawLine(20, 85, 240-20, 85);
	g.setColor(0x666666);
	g.setStrokeStyle(Graphics.SOLID);
	g.drawLine(20, 160, 240-20, 160);

	TextUtil.drawCenteredLine(g, GameTexts.playerRanks[i], 240, drawY-(GameTexts.fontHeight/2), 0xff0000, 0xf29400);
	drawY += GameTexts.fontHeight;
	TextUtil.drawCenteredLine(g, GameTexts.achievementTexts[i], 240, drawY, 0xffffff, -1);
	drawY += 45;
	if (GameCanvas.trophyUnlocked[i])
	{
		GameRenderer.lqaResources[12].draw(g, 1, System.currentTimeMillis(), labelX, drawY+2, true);
	}
	else
	{
		GameRenderer.lqaResources[12].draw(g, 0, System.currentTimeMillis(), labelX, drawY+2, true);
	}
	drawY += 15;
	TextUtil.drawCenteredLine(g, GameCanvas.trophyPoints[i]+"分", 240, drawY, 0xffffff, -1);
	drawY += GameTexts.fontHeight;
	if (GameCanvas.trophyUnlocked[i])
	{
		TextUtil.drawCenteredLine(g, "已解锁", 240, drawY, 0xffffff, -1);
	}
	else
	{
		TextUtil.drawCenteredLine(g, "未解锁", 240, drawY, 0xffffff, -1);
	}
	

	labelX = 20;
	// The footer summary block starts six font heights above the bottom of the 320-pixel screen.
	drawY = 320-(GameTexts.fontHeight*6);	
	g.setClip(0, 0, 240, 320);
	g.setColor(0xffffff);
	g.setStrokeStyle(Graphics.SOLID);
	g.drawLine(20, drawY+20, 240-20, drawY+20);
	g.drawLine(20, 320 - GameTexts.fontHeight - (GameTexts.fontHeight/2)+3, 240-20, 320 - GameTexts.fontHeight - (GameTexts.fontHeight/2)+3);
	TextUtil.drawCenteredLine(g, "玩家成绩", 240, drawY-(GameTexts.fontHeight/2), 0xffffff, 0);
	drawY += 30;
	TextUtil.drawOutlinedString(g, "已解锁", labelX, drawY, 0xffffff, -1, 0);

    TextUtil.drawOutlinedString(g, GameCanvas.unlockedTrophies+"/"+25, 240-labelX, drawY, 0xffffff, -1, Graphics.RIGHT | Graphics.TOP);
	drawY += GameTexts.fontHeight;
	TextUtil.drawOutlinedString(g, "称号得分", labelX, drawY, 0xffffff, -1, 0);
	TextUtil.drawOutlinedString(g, GameCanvas.trophyScore+"/5000", 240-labelX, drawY, 0xffffff, -1, Graphics.RIGHT | Graphics.TOP);
	drawY += GameTexts.fontHeight;
	TextUtil.drawOutlinedString(g, "星星", labelX, drawY, 0xffffff, -1, 0);
	TextUtil.drawOutlinedString(g, GameCanvas.totalStars+"颗", 240-labelX, drawY, 0xffffff, -1, Graphics.RIGHT | Graphics.TOP);
	
}

private static void drawStats(Graphics g)
{	
	GameRenderer.drawPanelFrame(g, 5, 5, 230, 300);

	labelX = 20;
	drawY = 222;
	// This clip only bounds the separator line, because drawOutlinedString resets the clip to the
	// full screen.
	g.setClip(labelX, drawY, 200, 72);
	g.setColor(0xffffff);
	g.setStrokeStyle(Graphics.SOLID);
	g.drawLine(labelX, drawY, labelX+240-40, drawY);
	
	drawY += 8;
	TextUtil.drawOutlinedString(g, "已解锁", labelX, drawY, 0xffffff, -1, 0);
	TextUtil.drawOutlinedString(g, GameCanvas.unlockedTrophies+"/"+25, 240-labelX, drawY, 0xffffff, -1, Graphics.RIGHT | Graphics.TOP);
	drawY += GameTexts.fontHeight;
	TextUtil.drawOutlinedString(g, "星星", labelX, drawY, 0xffffff, -1, 0);
	TextUtil.drawOutlinedString(g, GameCanvas.totalStars+"颗", 240-labelX, drawY, 0xffffff, -1, Graphics.RIGHT | Graphics.TOP);
	drawY += GameTexts.fontHeight;
	TextUtil.drawOutlinedString(g, "称号得分", labelX, drawY, 0xffffff, -1, 0);
	TextUtil.drawOutlinedString(g, GameCanvas.trophyScore+"/5000", 240-labelX, drawY, 0xffffff, -1, Graphics.RIGHT | Graphics.TOP);

    // 在此之后绘制列表内容
    drawList(g);
}

private static void drawList(Graphics g)
{
	int diff, step;

	// 让滚动偏移逐步逼近目标
	diff = scrollTarget - scrollOffset;
	// The offset moves a third of the gap per frame, with a minimum of 1 pixel: a gap of 30 moves
	// 10, and a gap of 2 moves 1.
	if(diff!=0)
	{
		step = Math.max(1, Math.abs(diff/3));
		
		if(Math.abs(diff) < step)
			{scrollOffset = scrollTarget;}
		else if(diff > 0)
			{scrollOffset = scrollOffset + step;}
		else if(diff < 0)
			{scrollOffset = scrollOffset - step;}

	}
	// 调整滚动目标，使选中项保持在固定位置
	if ((scrollTarget + (32 * selectedIndex)) < 99)
	{
		// Both branches yield 99 - 32 * selectedIndex, which parks the selected row at y = 99. For
		// example, index 3 gives a target of 3.
		scrollTarget = scrollTarget + ( 99 - scrollTarget - (32 * selectedIndex));
	}
	else if ((scrollTarget + (32 * selectedIndex)) > 99)
	{
		scrollTarget = scrollTarget - ( (scrollTarget + (32 * selectedIndex)) - 14 - 85);
	}

	// The first row is never placed below y = 30, so a target above 30 for the early rows is cut
	// back here.
	if (scrollOffset > 30)
	{
		scrollOffset = 30;
	}
	// Stops the list from scrolling past -600, where the 800-pixel list would end above y = 200.
	if ( (scrollOffset + (25 * 32)) < 200)
	{
		scrollOffset = -600;
	}

	labelX = listTop;
	
	drawY = scrollOffset;
	for (int i = 0; i < 25; i++)
	{
		// The clip is set again on each row because the text and icon calls inside the loop reset
		// it.
		g.setClip(labelX, 30, 200, 172);
		if(i == selectedIndex)
		{
			g.setColor(palette[GameCanvas.frameCounter%3]);
			g.fillRect(labelX, drawY, 200, 21);
		}
		// Each part of a row is drawn only when its own y lies in the visible band from 30 to 200.
		if((30 <= drawY + 20) && (drawY + 20 <= 200))
		{
			g.setColor(0xffffff);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(labelX, drawY + 22, labelX+240-40, drawY + 22);
		}
		if((30 <= drawY) && (drawY <= 200))
		{
			if(GameCanvas.trophyEnabled[i])
			{
				TextUtil.drawOutlinedString(g, GameTexts.playerRanks[i], labelX+2, drawY, 0xffcc33, -1, 0);
			}
			else
			{
				TextUtil.drawOutlinedString(g, "隐藏称号", labelX+2, drawY, 0xff0000, -1, 0);
			}
		}

		// 已解锁但未标记的称号显示图标，然后右对齐显示分数
		if((30 <= drawY+5) && (drawY+5 <= 200))
		{
			if(GameCanvas.trophyUnlocked[i] && !GameCanvas.trophyPending[i])
			{ 
				if (i == selectedIndex){ GameRenderer.lqaResources[12].draw(g, 1, System.currentTimeMillis(), labelX+200-40, drawY+11, true); }
				else {GameRenderer.lqaResources[12].draw(g, 0, System.currentTimeMillis(), labelX+200-40, drawY+11, true);}
			}
				
			// Drawn right-anchored with the bitmap font, so the score's right edge sits 2 pixels
			// inside the row.
			GameRenderer.ssfResources[1].drawString(g, Integer.toString(GameCanvas.trophyPoints[i]).toCharArray(), labelX+200-2, drawY+5, Graphics.TOP | Graphics.RIGHT);
		}
	
		drawY += 32;
	}
	
	g.setColor(0xAC6318); // 青铜色调
	g.setStrokeStyle(Graphics.SOLID);
	g.setClip(220, 32, 5, 172);
	g.drawRect(220, 32, 4, 170);
	// The thumb moves 170 pixels per 800 of list height and is capped at 134 so its 36 pixels end
	// at 202. For example, index 10 gives 68, and index 24 gives 163, which is capped to 134.
	g.fillRect(221, 32 + Math.min(134, 170*(32*selectedIndex)/800), 3, 36);
}

} // class MenuScreen
