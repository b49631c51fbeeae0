/*
 * Drives the level-select screen through the shared GameCanvas position arrays: resetLayout() and
 * resetAltLayout() give seven items an off-screen start and an on-screen target, and startExit()
 * sends the targets back off screen while recording the chosen action. previousLevel() and
 * nextLevel() step GameCanvas.currentLevel through 50 levels and set state 2, which paint()
 * honours for one frame before paintTransition() restores state 1. paintMain() draws the
 * background and labels each frame, and once action 1 is recorded it hands control to
 * GameCanvas.menu with GameCanvas.state 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Menu {
    /**
     * Static, so each new Menu replaces the canvas used by every instance.
     */
    private static GameCanvas canvas;
    public int state = 1;
    /**
     * 0 means no choice yet; startExit() stores the choice and paintMain() acts only on 1.
     */
    public int action = 0;
    private static int frameCount;
    /**
     * Set to the clock time on every level change.
     */
    public static long transitionTime;

    static {
        frameCount = 0;
        transitionTime = 0L;
    }

    public Menu(GameCanvas canvas) {
        Menu.canvas = canvas;
        this.resetLayout();
    }

    /**
     * Item i starts at posX[i] and posY[i] and aims for targetPosX[i] and targetPosY[i]; item 0
     * begins on screen at y 5 and targets above the top, while item 1 drops from above into y 5.
     */
    public final void resetLayout() {
        this.action = 0;
        GameCanvas.posX[0] = 120;
        GameCanvas.posY[0] = 5;
        GameCanvas.targetPosX[0] = 120;
        GameCanvas.targetPosY[0] = -GameRenderer.imageHeights[8];
        GameCanvas.posX[1] = 120;
        GameCanvas.posY[1] = -GameRenderer.ssfResources[0].height;
        GameCanvas.targetPosX[1] = 120;
        GameCanvas.targetPosY[1] = 5;
        GameCanvas.posX[2] = GameCanvas.screenWidth >> 1;
        GameCanvas.posY[2] = -2 * GameRenderer.ssfResources[0].height;
        GameCanvas.targetPosX[2] = GameCanvas.screenWidth >> 1;
        GameCanvas.targetPosY[2] = 60;
        // Items 3 and 5 enter sideways from beyond the left and right edges of a 240-wide area,
        // and item 6 rises from y 320 to 200.
        GameCanvas.posX[3] = -GameRenderer.imageWidths[11];
        GameCanvas.posY[3] = 150;
        GameCanvas.targetPosX[3] = 50;
        GameCanvas.targetPosY[3] = 150;
        GameCanvas.posX[4] = 120;
        GameCanvas.posY[4] = -GameCanvas.sizeH[4];
        GameCanvas.targetPosX[4] = 120;
        GameCanvas.targetPosY[4] = 150;
        GameCanvas.posX[5] = 240 + GameRenderer.imageWidths[11];
        GameCanvas.posY[5] = 150;
        GameCanvas.targetPosX[5] = 190;
        GameCanvas.targetPosY[5] = 150;
        GameCanvas.posX[6] = 0;
        GameCanvas.posY[6] = 320;
        GameCanvas.targetPosX[6] = 0;
        GameCanvas.targetPosY[6] = 200;
    }

    /**
     * Records the chosen action and sends every item's target off screen, mostly to where resetLayout()
     * started them. Positions are left alone, so items slide out from wherever they are.
     */
    public final void startExit(int action) {
        this.action = action;
        GameCanvas.targetPosX[0] = GameCanvas.screenWidth >> 1;
        GameCanvas.targetPosY[0] = -GameRenderer.imageHeights[8];
        GameCanvas.targetPosX[1] = GameCanvas.screenWidth >> 1;
        GameCanvas.targetPosY[1] = -GameRenderer.ssfResources[0].height;
        GameCanvas.targetPosX[2] = GameCanvas.screenWidth >> 1;
        GameCanvas.targetPosY[2] = -4 * GameRenderer.ssfResources[0].height;
        GameCanvas.targetPosX[3] = -GameRenderer.imageWidths[11];
        GameCanvas.targetPosY[3] = 150;
        GameCanvas.targetPosX[4] = 120;
        GameCanvas.targetPosY[4] = -GameCanvas.sizeH[4];
        GameCanvas.targetPosX[5] = 240 + GameRenderer.imageWidths[11];
        GameCanvas.targetPosY[5] = 150;
        GameCanvas.targetPosX[6] = 0;
        GameCanvas.targetPosY[6] = 320;
    }

    /**
     * Like resetLayout(), but item 0 is left as it is and items 3 and 5 go to x 30 and 210 instead of 50
     * and 190.
     */
    public final void resetAltLayout() {
        this.action = 0;
        GameCanvas.posX[1] = 120;
        GameCanvas.posY[1] = -GameRenderer.ssfResources[0].height;
        GameCanvas.targetPosX[1] = 120;
        GameCanvas.targetPosY[1] = 5;
        GameCanvas.posX[2] = GameCanvas.screenWidth >> 1;
        GameCanvas.posY[2] = -2 * GameRenderer.ssfResources[0].height;
        GameCanvas.targetPosX[2] = GameCanvas.screenWidth >> 1;
        GameCanvas.targetPosY[2] = 60;
        GameCanvas.posX[3] = -GameRenderer.imageWidths[11];
        GameCanvas.posY[3] = 150;
        GameCanvas.targetPosX[3] = 30;
        GameCanvas.targetPosY[3] = 150;
        GameCanvas.posX[4] = 120;
        GameCanvas.posY[4] = -GameCanvas.sizeH[4];
        GameCanvas.targetPosX[4] = 120;
        GameCanvas.targetPosY[4] = 150;
        GameCanvas.posX[5] = 240 + GameRenderer.imageWidths[11];
        GameCanvas.posY[5] = 150;
        GameCanvas.targetPosX[5] = 210;
        GameCanvas.targetPosY[5] = 150;
        GameCanvas.posX[6] = 0;
        GameCanvas.posY[6] = 320;
        GameCanvas.targetPosX[6] = 0;
        GameCanvas.targetPosY[6] = 200;
    }

    public final void previousLevel() { // 返回上一关操作
        this.state = 2;
        // Adding 50 before the modulo keeps the operand non-negative, since Java's % keeps the
        // dividend's sign: level 0 wraps to 49.
        GameCanvas.currentLevel = (GameCanvas.currentLevel + 50 - 1) % 50;
        GameCanvas.targetImage = GameCanvas.levelImages[GameCanvas.currentLevel];
        transitionTime = System.currentTimeMillis();
    }

    public final void nextLevel() { // 返回下一关操作
        this.state = 2;
        // Level 49 wraps to 0.
        GameCanvas.currentLevel = (GameCanvas.currentLevel + 1) % 50;
        GameCanvas.targetImage = GameCanvas.levelImages[GameCanvas.currentLevel];
        transitionTime = System.currentTimeMillis();
    }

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
        // Counted on every paint, even for state values other than 1 and 2, which draw nothing.
        ++frameCount;
    }

    private void paintMain(Graphics graphics) {  // 主界面
        // 调整动画设置
        GameCanvas.animateSprites(2, 3);

        // 绘制背景
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // 绘制背景中的漂浮物
        canvas.screens.drawTransition(graphics);
        canvas.screens.drawStateScreen(graphics);

        // Narrows the clip from the full screen to the fixed 240 by 320 area in which the labels
        // are laid out.
        graphics.setClip(0, 0, 240, 320);

        // 绘制选定文字
        if (GameCanvas.totalStars >= GameCanvas.levelGoals[GameCanvas.currentLevel]) {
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

        // Because paintTransition() calls this while state is still 2, a transition frame never
        // starts the hand-over; nothing in this method clears action, so these assignments repeat
        // on every state 1 frame while action stays 1.
        if (this.state == 1 && this.action != 0) {
            switch (this.action) {
                case 1: // 按下确认后
                    GameCanvas.state = 5;
                    GameCanvas.menu.mode = 2;
                    GameCanvas.menu.setItemPosition(0, 0, 80);
                    GameCanvas.menu.selected = 0;
                    // The rotation index is found by matching label text, so it follows wherever
                    // GameRenderer.texts[11] sits in that menu.
                    GameCanvas.menu.setRotation(GameCanvas.menu.indexOfLabel(GameRenderer.texts[11]));
                    break;
                default:
                    break;
            }
        }
    }

    private void paintTransition(Graphics graphics) {
        this.paintMain(graphics);

        // Resetting after one draw makes state 2 last exactly one paint.
        this.state = 1;
    }
}
