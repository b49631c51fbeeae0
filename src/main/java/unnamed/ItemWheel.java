package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A ring of items per set (labels[n]) with a sliding text panel. selected picks the set, and
 * rotation picks the item placed at angle 270. posX holds each item's current radius and is eased
 * toward posY.
 */
public final class ItemWheel {
    /**
     * This is static, so every instance uses the game passed to the most recently constructed
     * wheel.
     */
    private static GameCanvas game;

    public int mode = 1;
    private int frameCounter = 0;
    public int selected = 0;
    private int rotation = 0;
    private String[][] labels = null;
    private int[][] posX = null;
    private int[][] posY = null;
    private int[][] angles = null;
    private int[][] targetAngles = null;
    private String title = "";
    private int originX = 0;
    private int targetX = 0;
    private int originY = 0;
    private int targetY = 0;
    private int width = 0;
    private int targetWidth = 0;
    private int height = 0;
    private int targetHeight = 0;
    public int scrollPos = 0;
    public static int itemTotal;
    public String[][] subLabels = null;
    public static int visibleRows;

    // Compared against CheckTable entries before each operation
    public static int tokenA = 0xd7d1;
    public static int tokenB = 0x8d2;

    static {
        System.currentTimeMillis();
        itemTotal = 0;
        visibleRows = 0;
    }

    public ItemWheel(final GameCanvas game, final int n) {
        ItemWheel.game = game;
        // The panel starts at the bottom screen edge, out of view, so renderAnimating treats it as
        // closed.
        originY = GameCanvas.screenHeight;
        targetY = GameCanvas.screenHeight;
        labels = new String[n][];
        posX = new int[n][];
        posY = new int[n][];
        angles = new int[n][];
        targetAngles = new int[n][];
        subLabels = new String[n][];
        initDefaults();
    }

    /**
     * Returns false when the check fails or n is outside 0 to labels.length-1.
     */
    public final boolean setItems(final int n, final String[] array) {
        if (ItemWheel.tokenB != CheckTable.values[19]) return false;
        if (n < 0) return false;
        if (n >= labels.length) return false;

        labels[n] = array;
        posX[n] = new int[array.length];
        posY[n] = new int[array.length];
        angles[n] = new int[array.length];
        targetAngles[n] = new int[array.length];

        for (int i = 0; i < array.length; ++i) {
            posX[n][i] = 80;
            posY[n][i] = 80;
            // Items are spaced equally from 270, using integer division. Five items sit at 270,
            // 342, 54, 126 and 198. Seven items step by 51, which leaves the last gap 3 degrees
            // wider.
            angles[n][i] = (270 + i * (360 / array.length)) % 360;
            targetAngles[n][i] = (270 + i * (360 / array.length)) % 360;
        }
        return true;
    }

    public final boolean setSubItems(final int n, final String[] array) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return false;
        if (n < 0) return false;
        if (n >= subLabels.length) return false;

        subLabels[n] = array;
        return true;
    }

    /**
     * Puts item n at angle 270 and the rest after it, with no animation because angles and targets
     * match. n must be 0 or more, and below the set's size for getSelectedLabel and the sub-label
     * lookup.
     */
    public final void setRotation(final int n) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        rotation = n;

        for (int i = 0; i < labels[selected].length; ++i) {
            angles[selected][(i + rotation) % labels[selected].length] = (270 + i * (360 / labels[selected].length)) % 360;
            targetAngles[selected][(i + rotation) % labels[selected].length] = (270 + i * (360 / labels[selected].length)) % 360;
        }
    }

    /**
     * n2 becomes the current radius and n3 the target; renderAnimating eases one toward the other.
     */
    public final void setItemPosition(final int n, final int n2, final int n3) {
        if (ItemWheel.tokenB != CheckTable.values[19]) return;

        for (int i = 0; i < labels[n].length; ++i) {
            posX[n][i] = n2;
            posY[n][i] = n3;
        }
    }

    /**
     * Current and target bounds are set alike, so the panel appears at once without sliding.
     */
    public final void setLayout(final String s, final String title, final int originX, final int originY, final int width, final int height) {
        if (ItemWheel.tokenB != CheckTable.values[19]) return;
        scrollPos = 0;

        this.title = title;
        targetX = (this.originX = originX);
        targetY = (this.originY = originY);
        targetWidth = (this.width = width);
        targetHeight = (this.height = height);
    }

    public final void setLabel(final int n, final int n2, final String s) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        labels[n][n2] = s;
    }

    public final void setSubLabel(final int n, final int n2, final String s) {
        if (ItemWheel.tokenB != CheckTable.values[19]) return;
        subLabels[n][n2] = s;
    }

    /**
     * Reads by rotation directly, so rotation must be a valid index in the selected set.
     */
    public final String getSelectedLabel() {
        if (ItemWheel.tokenA != CheckTable.values[18]) return null;
        return labels[selected][rotation];
    }

    /**
     * Returns the first matching index, -1 if none, and 0 when the check fails, which is the same
     * value as a match at index 0. Null entries throw.
     */
    public final int indexOfLabel(final String anotherString) {
        if (ItemWheel.tokenB != CheckTable.values[19]) return 0;

        for (int i = 0; i < labels[selected].length; ++i) {
            if (labels[selected][i].equals(anotherString))
                return i;
        }

        return -1;
    }

    /**
     * This is static and sets GameCanvas slot 0 for image 8, which renderRing draws. It starts
     * above the screen by the image height, with target y 5 and x 120.
     */
    public static void initDefaults() {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        final int posX1 = GameCanvas.posX[0] = 120;
        GameCanvas.targetPosX[0] = posX1;
        GameCanvas.posY[0] = -GameRenderer.imageHeights[8];
        GameCanvas.targetPosY[0] = 5;
    }

    public final void drawItems(final int n, final int n2) {
        if (ItemWheel.tokenB != CheckTable.values[19]) return;

        for (int i = 0; i < labels[n].length; ++i) {
            // Same placement as renderRing, but without its 5120 vertical offset.
            final long n3 = FixedMath.cos(angles[n][i]) * posX[n][i];
            final long n4 = FixedMath.sin2(angles[n][i]) * posX[n][i];
            Effects.spawn(GameCanvas.screenWidth / 2 + FixedMath.toInt(n3), GameCanvas.screenHeight / 2 - (FixedMath.toInt(n4)), 30, 150, 5, 10, 6, 1, 1850, n2, 3, true);
        }
    }

    /**
     * With oneKeyControl, rotation goes down one and target angles up one spacing; otherwise the
     * reverse. Targets may leave 0 to 359; renderAnimating restores the standard angles once
     * settled. Adding the length before subtracting keeps the index non-negative: rotation 0 of 4
     * becomes 3.
     */
    public final void rotateBackward() {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        mode = 2;

        if (GameCanvas.oneKeyControl) {
            mode = 2;
            rotation = (rotation + labels[selected].length - 1) % labels[selected].length;

            for (int i = 0; i < labels[selected].length; ++i)
                targetAngles[selected][i] += 360 / labels[selected].length;
        } else {
            rotation = (rotation + 1) % labels[selected].length;

            for (int j = 0; j < labels[selected].length; ++j)
                targetAngles[selected][j] -= 360 / labels[selected].length;
        }
    }

    /**
     * Mirror of rotateBackward, with the two branches swapped.
     */
    public final void rotateForward() {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        mode = 2;

        if (GameCanvas.oneKeyControl) {
            rotation = (rotation + 1) % labels[selected].length;

            for (int i = 0; i < labels[selected].length; ++i)
                targetAngles[selected][i] -= 360 / labels[selected].length;
        } else {
            mode = 2;
            rotation = (rotation + labels[selected].length - 1) % labels[selected].length;

            for (int j = 0; j < labels[selected].length; ++j)
                targetAngles[selected][j] += 360 / labels[selected].length;
        }
    }

    /**
     * Modes are 1 ring, 2 animating, 3 list and 4 confirm. Any other mode draws nothing, but
     * frameCounter still counts.
     */
    public final void paint(final Graphics graphics) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;

        switch (mode) {
            case 2: {
                renderAnimating(graphics);
                break;
            }
            case 1: {
                renderRing(graphics);
                break;
            }
            case 3: {
                renderList(graphics);
                break;
            }
            case 4: {
                renderConfirm(graphics);
                break;
            }
        }

        ++frameCounter;
    }

    private void renderRing(final Graphics graphics) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        final long currentTimeMillis = System.currentTimeMillis();

        for (int i = 0; i < labels[selected].length; ++i) {
            long x = FixedMath.cos(angles[selected][i]) * posX[selected][i];
            long y = FixedMath.sin2(angles[selected][i]) * posX[selected][i];
            // Added before conversion, so every item shifts vertically by the same amount.
            y += 5120L;

            // The sprite sequence depends on state. Sequence 0 is drawn over the item at rotation
            // as a highlight, only in states 5, 10 and 20.
            if (GameCanvas.state == 5 || GameCanvas.state == 11 || GameCanvas.state == 12 || GameCanvas.state == 14 || GameCanvas.state == 7 || GameCanvas.state == 8) {
                GameRenderer.lqaResources[1].draw(graphics, i + 1, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);

                if (i == rotation && GameCanvas.state == 5) {
                    GameRenderer.lqaResources[1].draw(graphics, 0, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);
                }
            } else if (GameCanvas.state == 10 || GameCanvas.state == 13) {
                // Indexes 0 and 1 fall to the default, giving sequences 8 and 9.
                int frameIndex;
                switch (i) {
                    case 2: {
                        frameIndex = 1;
                        break;
                    }
                    case 3: {
                        frameIndex = 10;
                        break;
                    }
                    case 4: {
                        frameIndex = 6;
                        break;
                    }
                    default: {
                        frameIndex = i + 8;
                        break;
                    }
                }

                GameRenderer.lqaResources[1].draw(graphics, frameIndex, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);

                if (i == rotation && GameCanvas.state == 10) {
                    GameRenderer.lqaResources[1].draw(graphics, 0, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);
                }
            } else if (GameCanvas.state == 20) {
                int n15;
                switch (i) {
                    case 0: {
                        n15 = 1;
                        break;
                    }
                    case 1: {
                        n15 = 10;
                        break;
                    }
                    case 2: {
                        n15 = 4;
                        break;
                    }
                    case 3: {
                        n15 = 8;
                        break;
                    }
                    case 4: {
                        n15 = 9;
                        break;
                    }
                    case 5: {
                        n15 = 6;
                        break;
                    }
                    default: {
                        n15 = 0;
                        break;
                    }
                }

                GameRenderer.lqaResources[1].draw(graphics, n15, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);

                if (i == rotation && GameCanvas.state == 20) {
                    GameRenderer.lqaResources[1].draw(graphics, 0, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);
                }
            }
        }

        if (labels[selected].length == 4) {
        }

        // Needs subLabels for the selected set with an entry at rotation. It is placed two CJK
        // character widths left of centre and one font line above it.
        TextUtil.drawOutlinedString(graphics, subLabels[selected][rotation], (GameCanvas.screenWidth / 2) - (GameTexts.cjkCharWidth * 2), (GameCanvas.screenHeight / 2) - (GameTexts.fontHeight), 0xFFFFFF, 0x0, 0);

        if (!(GameCanvas.state == 20 || GameCanvas.state == 11 || GameCanvas.state == 12 || GameCanvas.state == 7 || GameCanvas.state == 8)) {
            // These soft-key labels use fixed 240x320 coordinates, not screenWidth and
            // screenHeight.
            TextUtil.drawOutlinedString(graphics, "选定", 0, 320 - GameTexts.fontHeight, 0xFFFFFF, 0x0, 0);

            if (GameCanvas.state == 10) {
                TextUtil.drawOutlinedString(graphics, "返回", 240 - (GameTexts.cjkCharWidth * 2), 320 - GameTexts.fontHeight, 0xFFFFFF, 0x0, 0);
            }
        }

        Effects.paint(graphics, GameRenderer.lqaResources[3]);

        if (mode != 20) {
            // 17 equals Graphics.HCENTER | Graphics.TOP.
            GameRenderer.drawImageAnchored(graphics, 8, GameCanvas.posX[0], GameCanvas.posY[0], 17);
        }

        graphics.setColor(0xffffff);
    }

    /**
     * n stays 1 only when every angle and radius has reached its target and the panel is off
     * screen. Only then does mode return to 1.
     */
    private void renderAnimating(final Graphics graphics) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        int n = 1;
        int n2 = 0;
        int n3 = 0;
        GameCanvas.animateSprites(2, 4);

        for (int i = 0; i < labels[selected].length; ++i) {
            if ((n3 = targetAngles[selected][i] - angles[selected][i]) != 0) {
                n = 0;
                // Each frame moves a quarter of the gap, at least 2, and snaps once the gap is
                // smaller than the step. A gap of 90 moves 22, and a gap of 1 snaps.
                n2 = Math.max(2, Math.abs(n3 / 4));

                if (Math.abs(n3) < n2) {
                    angles[selected][i] = targetAngles[selected][i];
                } else if (n3 > 0) {
                    final int[] array = angles[selected];
                    final int n4 = i;
                    array[n4] += n2;
                } else if (n3 < 0) {
                    final int[] array2 = angles[selected];
                    final int n5 = i;
                    array2[n5] -= n2;
                }
            }

            if ((n3 = posY[selected][i] - posX[selected][i]) != 0) {
                n = 0;
                n2 = Math.max(2, Math.abs(n3 / 4));

                if (Math.abs(n3) < n2) {
                    posX[selected][i] = posY[selected][i];
                } else if (n3 > 0) {
                    final int[] array3 = posX[selected];
                    final int n6 = i;
                    array3[n6] += n2;
                } else if (n3 < 0) {
                    final int[] array4 = posX[selected];
                    final int n7 = i;
                    array4[n7] -= n2;
                }
            }
        }

        renderRing(graphics);

        // A panel still on screen is slid down to screenHeight and drawn, which keeps the
        // animation running until it has left.
        if (originY < GameCanvas.screenHeight) {
            n = 0;
            targetY = GameCanvas.screenHeight;
            renderList(graphics);
        }

        if (n != 0) {
            mode = 1;

            // Rotations push angles past 0 to 359 over time; resetting to the standard layout
            // around rotation keeps them bounded.
            for (int j = 0; j < labels[selected].length; ++j) {
                angles[selected][(j + rotation) % labels[selected].length] = (270 + j * (360 / labels[selected].length)) % 360;
                targetAngles[selected][(j + rotation) % labels[selected].length] = (270 + j * (360 / labels[selected].length)) % 360;
            }
        }
    }

    /**
     * Eases size by at least 2 and position by at least 4 per frame. Only size changes clear n, so
     * text can show while the panel is still moving.
     */
    private void renderList(final Graphics graphics) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        int n = 1;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;

        if ((n6 = targetWidth - width) != 0) {
            n = 0;
            n2 = Math.max(2, Math.abs(n6 / 4));

            if (Math.abs(n6) < n2) {
                width = targetWidth;
            } else if (n6 > 0) {
                width += n2;
            } else if (n6 < 0) {
                width -= n2;
            }
        }

        if ((n6 = targetHeight - height) != 0) {
            n = 0;
            n2 = Math.max(2, Math.abs(n6 / 4));

            if (Math.abs(n6) < n2) {
                height = targetHeight;
            } else if (n6 > 0) {
                height += n2;
            } else if (n6 < 0) {
                height -= n2;
            }
        }

        if ((n6 = targetX - originX) != 0) {
            n2 = Math.max(4, Math.abs(n6 / 4));

            if (Math.abs(n6) < n2) {
                originX = targetX;
            } else if (n6 > 0) {
                originX += n2;
            } else if (n6 < 0) {
                originX -= n2;
            }
        }

        if ((n6 = targetY - originY) != 0) {
            n2 = Math.max(4, Math.abs(n6 / 4));

            if (Math.abs(n6) < n2) {
                originY = targetY;
            } else if (n6 > 0) {
                originY += n2;
            } else if (n6 < 0) {
                originY -= n2;
            }
        }

        if (mode == 3) {
            renderRing(graphics);
        }

        GameRenderer.drawPanelFrame(graphics, originX, originY, width, height);
        // Counts the rows that fit below the title row: a height of 100 with fontHeight 20 gives
        // 4. visibleRows and itemTotal are static, so all wheels share them.
        visibleRows = (height - GameTexts.fontHeight) / GameTexts.fontHeight;
        n6 = originY + GameTexts.fontHeight;

        // Contents are drawn only once the panel has finished resizing
        if (n != 0) {
            // The clip stays set after this method returns.
            graphics.setClip(originX, originY, width, height);

            // The title picks the source: wrapped text when it equals texts[33], credit lines
            // otherwise. game.repeatCount is the first line shown.
            if (title.equals(GameRenderer.texts[33])) {
                n5 = (itemTotal = GameTexts.wrappedLines.size());

                // Near the end, only the remaining lines are drawn. Ten lines from line 7 with 5
                // rows gives 3 rows, so no index passes the end.
                if (itemTotal - game.repeatCount <= visibleRows) {
                    visibleRows = itemTotal - game.repeatCount;
                }

                for (int i = 0; i < visibleRows; ++i) {
                    TextUtil.drawOutlinedString(graphics, GameTexts.wrappedLines.elementAt(i + game.repeatCount).toString(), originX + 6, n6, 0xFFFFFF, -1, 0);
                    n6 += GameTexts.fontHeight;
                }

                TextUtil.drawScrollBar(graphics, originX, originY, width, height, itemTotal, visibleRows, game.repeatCount, 0);
            } else {
                n5 = (itemTotal = GameTexts.creditLines.length);

                if (itemTotal - game.repeatCount <= visibleRows) {
                    visibleRows = itemTotal - game.repeatCount;
                }

                for (int j = 0; j < visibleRows; ++j) {
                    TextUtil.drawCenteredLine(graphics, GameTexts.creditLines[j + game.repeatCount], 240, n6, 0xFFFFFF, -1);
                    n6 += GameTexts.fontHeight;
                }

                TextUtil.drawScrollBar(graphics, originX, originY, width, height, itemTotal, visibleRows, game.repeatCount, 1);
            }
        }

        if (mode != 2) {
            TextUtil.drawOutlinedString(graphics, "返回", 240 - (GameTexts.cjkCharWidth * 2), 320 - GameTexts.fontHeight, 0xFFFFFF, 0x0, 0);
        }
    }

    /**
     * A prompt panel drawn over the ring. State 13 uses a longer two-line message.
     */
    private void renderConfirm(final Graphics graphics) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        renderRing(graphics);
        GameRenderer.drawPanelFrame(graphics, 0, GameCanvas.screenHeight - 70, GameCanvas.screenWidth, 80);
        if (GameCanvas.state == 13) {
            TextUtil.drawWrappedText(graphics, "游戏重新开始\n确定吗？", 240, (320 - GameTexts.fontHeight * 3) - 3, 0xFFFFFF, 0);
        } else {
            TextUtil.drawWrappedText(graphics, "确定吗？", 240, (320 - GameTexts.fontHeight * 3) - 3, 0xFFFFFF, 0);
        }
        TextUtil.drawOutlinedString(graphics, "是", 5, 320 - GameTexts.fontHeight, 0xFFFFFF, 0x0, 0);
        TextUtil.drawOutlinedString(graphics, "否", 235, 320 - GameTexts.fontHeight, 0xFFFFFF, 0x0, 24);
    }
}
