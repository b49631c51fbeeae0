package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Menu {
    private static GameCanvas canvas;
    public int state = 1;
    public int action = 0;
    private static int frameCount;
    public static long transitionTime;

    static {
        System.currentTimeMillis();
        frameCount = 0;
        transitionTime = 0L;
    }

    public Menu(GameCanvas canvas) {
        Menu.canvas = canvas;
        this.init();
    }

    /**
     * Puts each item at its start position and sets the target it slides toward. Items 1 to 6
     * start off screen and move in, while item 0 starts visible at y 5 and moves off the top.
     */
    public final void init() {
        this.action = 0;
        GameCanvas.itemX[0] = 120;
        GameCanvas.itemY[0] = 5;
        GameCanvas.itemTargetX[0] = 120;
        GameCanvas.itemTargetY[0] = -GameRenderer.imageHeights[8];
        GameCanvas.itemX[1] = 120;
        GameCanvas.itemY[1] = -GameRenderer.sprites[0].height;
        GameCanvas.itemTargetX[1] = 120;
        GameCanvas.itemTargetY[1] = 5;
        GameCanvas.itemX[2] = GameCanvas.screenWidth >> 1;
        GameCanvas.itemY[2] = -2 * GameRenderer.sprites[0].height;
        GameCanvas.itemTargetX[2] = GameCanvas.screenWidth >> 1;
        GameCanvas.itemTargetY[2] = 60;
        GameCanvas.itemX[3] = -GameRenderer.imageWidths[11];
        GameCanvas.itemY[3] = 150;
        GameCanvas.itemTargetX[3] = 50;
        GameCanvas.itemTargetY[3] = 150;
        GameCanvas.itemX[4] = 120;
        GameCanvas.itemY[4] = -GameCanvas.itemHeights[4];
        GameCanvas.itemTargetX[4] = 120;
        GameCanvas.itemTargetY[4] = 150;
        GameCanvas.itemX[5] = 240 + GameRenderer.imageWidths[11];
        GameCanvas.itemY[5] = 150;
        GameCanvas.itemTargetX[5] = 190;
        GameCanvas.itemTargetY[5] = 150;
        GameCanvas.itemX[6] = 0;
        GameCanvas.itemY[6] = 320;
        GameCanvas.itemTargetX[6] = 0;
        GameCanvas.itemTargetY[6] = 200;
    }

    /**
     * Records the chosen action and sends every item's target off screen, mostly to where init()
     * started them. Positions are left alone, so items slide out from wherever they are.
     */
    public final void startExit(int action) {
        this.action = action;
        GameCanvas.itemTargetX[0] = GameCanvas.screenWidth >> 1;
        GameCanvas.itemTargetY[0] = -GameRenderer.imageHeights[8];
        GameCanvas.itemTargetX[1] = GameCanvas.screenWidth >> 1;
        GameCanvas.itemTargetY[1] = -GameRenderer.sprites[0].height;
        GameCanvas.itemTargetX[2] = GameCanvas.screenWidth >> 1;
        GameCanvas.itemTargetY[2] = -4 * GameRenderer.sprites[0].height;
        GameCanvas.itemTargetX[3] = -GameRenderer.imageWidths[11];
        GameCanvas.itemTargetY[3] = 150;
        GameCanvas.itemTargetX[4] = 120;
        GameCanvas.itemTargetY[4] = -GameCanvas.itemHeights[4];
        GameCanvas.itemTargetX[5] = 240 + GameRenderer.imageWidths[11];
        GameCanvas.itemTargetY[5] = 150;
        GameCanvas.itemTargetX[6] = 0;
        GameCanvas.itemTargetY[6] = 320;
    }

    /**
     * Like init(), but item 0 is left as it is and items 3 and 5 go to x 30 and 210 instead of 50
     * and 190.
     */
    public final void resetItems() {
        this.action = 0;
        GameCanvas.itemX[1] = 120;
        GameCanvas.itemY[1] = -GameRenderer.sprites[0].height;
        GameCanvas.itemTargetX[1] = 120;
        GameCanvas.itemTargetY[1] = 5;
        GameCanvas.itemX[2] = GameCanvas.screenWidth >> 1;
        GameCanvas.itemY[2] = -2 * GameRenderer.sprites[0].height;
        GameCanvas.itemTargetX[2] = GameCanvas.screenWidth >> 1;
        GameCanvas.itemTargetY[2] = 60;
        GameCanvas.itemX[3] = -GameRenderer.imageWidths[11];
        GameCanvas.itemY[3] = 150;
        GameCanvas.itemTargetX[3] = 30;
        GameCanvas.itemTargetY[3] = 150;
        GameCanvas.itemX[4] = 120;
        GameCanvas.itemY[4] = -GameCanvas.itemHeights[4];
        GameCanvas.itemTargetX[4] = 120;
        GameCanvas.itemTargetY[4] = 150;
        GameCanvas.itemX[5] = 240 + GameRenderer.imageWidths[11];
        GameCanvas.itemY[5] = 150;
        GameCanvas.itemTargetX[5] = 210;
        GameCanvas.itemTargetY[5] = 150;
        GameCanvas.itemX[6] = 0;
        GameCanvas.itemY[6] = 320;
        GameCanvas.itemTargetX[6] = 0;
        GameCanvas.itemTargetY[6] = 200;
    }

    public final void previousLevel() { // 返回上一关操作
        this.state = 2;
        // Levels wrap within 0..49. Adding 49 before the modulo keeps the result non-negative, so
        // level 0 goes back to 49.
        GameCanvas.level = (GameCanvas.level + 50 - 1) % 50;
        transitionTime = System.currentTimeMillis();
    }

    public final void nextLevel() { // 返回下一关操作
        this.state = 2;
        // Level 49 wraps to 0.
        GameCanvas.level = (GameCanvas.level + 1) % 50;
        transitionTime = System.currentTimeMillis();
    }

    /**
     * frameCount advances on every call, whatever the state.
     */
    public final void paint(Graphics graphics) {
        switch(this.state) { // this.state取值1（主界面），2（切换关卡后绘制一次再回到1）
            case 1:
                this.paintMain(graphics);
                break;
            case 2:
                this.paintTransition(graphics);
                break;
            default:
                break;
        }
        ++frameCount;
    }

    private void paintMain(Graphics graphics) {  // 主界面
        System.currentTimeMillis();

        // 调整动画设置
        GameCanvas.setAnimation(2, 3);

        // 绘制背景
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // 绘制背景中的漂浮物
        canvas.screens.drawBackground(graphics);
        canvas.screens.drawFloaters(graphics);

        // The background drawing may change the clip. The rest of the menu is laid out for a fixed
        // 240 by 320 area.
        graphics.setClip(0, 0, 240, 320);

        // 绘制选定文字
        if (GameCanvas.totalScore >= GameCanvas.unlockScores[GameCanvas.level]) {
            TextUtil.drawOutlinedString(graphics, "\u9009\u5b9a",
                    0, 320 - GameTexts.fontHeight,
                    0xFFFFFF, 0x000000, 0);
        }
        // 绘制返回文字
        TextUtil.drawOutlinedString(graphics, "\u8fd4\u56de",
                240 - GameTexts.cjkCharWidth * 2, 320 - GameTexts.fontHeight,
                0xFFFFFF, 0x000000, 0);

        graphics.setColor(0xFFFFFF);
        graphics.setClip(0, 0, 240, 320);

        // Actions only run in state 1. While paintTransition draws through this method the state
        // is still 2, so a pending action is not run on that frame.
        if (this.state == 1 && this.action != 0) {
            switch (this.action) {
                case 1: // 按下确认后
                    GameCanvas.gameState = 5;
                    GameCanvas.fader.mode = 2;
                    GameCanvas.fader.setup(0, 0, 80);
                    GameCanvas.fader.step = 0;
                    GameCanvas.fader.start(GameCanvas.fader.prepare(GameRenderer.images[11]));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the main screen once while in state 2, then returns to state 1.
     */
    private void paintTransition(Graphics graphics) {
        this.paintMain(graphics);

        this.state = 1;
    }
}
