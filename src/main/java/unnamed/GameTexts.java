/*
 * Holds the game's fixed Chinese texts (help, stage names, level hints, credits, player ranks and
 * achievements) and wraps the help text into screen-width lines. Font metrics are read once when
 * the class loads, and `wrapHelpText` uses them to fill `wrappedLines` from `helpTexts` through
 * the shared `lineBuffer`. Everything is static, so every caller sees the same arrays and the same
 * wrapped list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class GameTexts {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Width of one CJK glyph. Wrapping counts every character at this width, including digits and
     * punctuation.
     */
    public static final int cjkCharWidth = font.charWidth('是');

    public static final int fontHeight = font.getHeight();
    /**
     * Entries alternate heading, blank, body, blank. Each empty string becomes one empty wrapped
     * line, which keeps the spacing between sections.
     */
    public static String[] helpTexts = {"游戏介绍", "", "展现敏捷身手,挑战智力极限,命运之轮的奥秘等待您去揭开...", "", "游戏规则", "", "根据每关提示完成游戏,过关时间越短得到的星越多。", "", "操作说明", "", "左右键或4、6键旋转轮盘在菜单设置里可以选择控制一或控制二,分别为顺时针方向旋转和逆时针方向旋转。", "", "使用7、8或9键打开门或启动停止球。", "", "使用1、2或3键选择炸弹,再按相同键就爆炸。", "", "游戏中按左软键查看提示,按右软键暂停游戏。", ""};
    /**
     * Scratch buffer reused for every wrapped row. It is cleared with `setLength(0)` after each
     * row is stored.
     */
    private static StringBuffer lineBuffer = new StringBuffer();
    public static Vector wrappedLines = new Vector();

    // Splits the help texts into lines that fit the 240 pixel wide screen
    public static void wrapHelpText() {
        // Clearing first lets the method be called again without appending a second copy of the
        // lines.
        wrappedLines.removeAllElements();
        // Characters per row: the screen width minus four glyph widths, divided by the glyph
        // width. With a 12 pixel glyph this gives (240 - 12 - 36) / 12 = 16 characters.
        int wrapWidth = ((240 - cjkCharWidth) - (cjkCharWidth * 3)) / cjkCharWidth;
        for (int i = 0; i < helpTexts.length; i++) {
            char[] buf = helpTexts[i].toCharArray();
            // One more row than full rows. An empty string gives rows 1 and cols 0, so it yields a
            // single empty line.
            int rows = (buf.length / wrapWidth) + 1;
            int cols = buf.length < wrapWidth ? buf.length : wrapWidth;
            try {
                for (int j = 0; j < rows; j++) {
                    for (int k = 0; k < cols; k++) {
                        lineBuffer.append(buf[k + (j * wrapWidth)]);
                    }
                    // Length of the next row. For 20 characters at width 16, the first row takes
                    // 16 and this yields 20 - 16 = 4 for the second row.
                    cols = (buf.length - ((j + 1) * cols)) > wrapWidth ? wrapWidth : buf.length - ((j + 1) * cols);
                    wrappedLines.addElement(lineBuffer.toString());
                    lineBuffer.setLength(0);
                }
            } catch (Exception e) {
                // On an indexing failure the rest of that text's rows are dropped, and wrapping
                // continues with the next text.
                System.out.println(e.getMessage());
            }
        }
    }

    public static String[] stageNames = {"伊甸园", "反物质世界", "反物质世界", "反物质世界", "冰火炼狱", "融化", "星之门", "终极武器", "黑洞", "红色狂潮", "人造重力", "冰火炼狱", "反物质世界", "终极爆破", "伊甸园", "伊甸园", "归宿", "伊甸园", "归宿", "反物质世界", "黑洞", "冰火炼狱", "星之门", "归宿", "终极武器", "伊甸园", "归宿", "伊甸园", "归宿", "反物质世界", "冰火炼狱", "银色狂想", "反物质世界", "伊甸园", "冰火炼狱", "反物质世界", "反物质世界", "黑洞", "反物质世界", "冰火炼狱", "反物质世界", "伊甸园", "反物质世界", "伊甸园", "冰火炼狱", "归宿", "反物质世界", "归宿", "伊甸园", "冰火炼狱", "反物质世界"};

    /**
     * Ordered in step with `stageNames`, one hint per stage.
     */
    public static String[] levelHints = {"把红球放到箱子里", "把相同颜色的球放在一起", "把相同颜色的球放在一起", "把相同颜色的球放在一起", "把火球和冰球放在一起", "把冰球放到箱子里", "使用7、8或9键打开门", "使用1、2或3键选择炸弹,再按相同键就爆炸", "把金属球放到黑洞里", "聚合所有的红球", "使用7、8或9键启动停止球", "把球分别放到对应的箱子里", "把球放到相应颜色的箱子里", "炸弹可消灭金属", "把球放到相应颜色的箱子里", "把球装满相应颜色的箱子", "我们要改变重力", "装满相应颜色的箱子", "把泡泡放到箱子里", "把球装满相应颜色的箱子", "小心黑洞", "把球装满相应颜色的箱子", "躲避黑洞，装满箱子", "使用炸弹消灭所有球", "把球装满相应颜色的箱子", "不要碰到火球", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "把红球放到一起", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "把相同颜色的球放在一起", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "躲避黑洞，把箱子装满", "把红球聚在一起", "把球装满相应颜色的箱子", "把相同颜色的球放到一起", "把球装满相应颜色的箱子", "把相同颜色的球放到一起", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "小心冰球，它会冻死你!", "把黄球放到一起", "小心火球", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "把颜色相同的球放到一起"};
    /**
     * Empty strings act as blank rows that separate credit groups.
     */
    public static String[] creditLines = {"超时空命运之轮", "", "版本", "v1.0", "", "营运商：", "示例运营公司", "", "网站：", "www.", "studio.example", "", "客服电话：", "13800000000", "", "客服信箱：", "cnservice@", "studio.example", "", "内容提供:", "示例工作室", "", "制作组", "", "总制作", "Staff 01", "", "制作", "Staff 02", "Staff 03", "Staff 04", "", "策划", "Staff 03", "Staff 05", "Staff 02", "Staff 06", "", "美术", "Staff 06", "Staff 07", "Staff 08", "Staff 09", "Staff 10", "Staff 11", "Staff 04", "Staff 12", "Staff 13", "", "音乐和音效", "Staff 14", "Staff 15", "", "主程序", "Staff 16", "Staff 02", "", "程序", "Staff 17", "Staff 18", "Staff 19", "Staff 20", "Staff 21", "", "市场", "Staff 22", "Staff 23", "Staff 24", "Staff 25", "", "测试", "Staff 26", "Staff 14", "Staff 27", "Staff 28", "Staff 29", "Staff 30", "Staff 31", "Staff 32", "Staff 33", "Staff 34", "", "示例工作室版权所有。", ""};
    /**
     * Has 25 entries, the same count as `achievementTexts`.
     */
    public static final String[] playerRanks = {"好玩家", "优秀玩家", "卓越玩家", "难以置信的玩家", "天才玩家", "太阳系", "星系", "银河系", "已知宇宙", "观星者", "天文学家", "宇航员", "宇宙学家", "球猎人", "气球射手", "炸药专家", "大爆炸", "学习阅读", "引人注目的人", "旋转木马", "搅拌器", "离心机", "吸尘器", "垃圾车", "世界毁灭者"};
    public static final String[] achievementTexts = {"完成10个关卡", "完成20个关卡", "完成30个关卡", "完成40个关卡", "完成50个关卡", "获得50颗星", "获得100颗星", "获得150颗星", "获得200颗星", "获得10关的5星评价", "获得20关的5星评价", "获得30关的5星评价", "获得40关的5星评价", "消灭50个球", "消灭100个球", "消灭200个球", "消灭500个球", "阅读帮助", "阅读关于", "旋转9000度", "旋转18000度", "旋转36000度", "把50个球扔进黑洞", "把100个球扔进黑洞", "把200个球扔进黑洞"};
}
