/*
 * ItemWheel draws one set of items as a ring of animated sprites around the screen centre, with a
 * text panel that slides in from the bottom. paint picks the renderer from mode. setItems spreads
 * a set's items evenly from angle 270, and setRotation puts one of them there. rotateForward and
 * rotateBackward shift the target angles by one step and switch to mode 2; renderAnimating then
 * eases the angles and radii each frame and returns to mode 1 once everything has settled. Almost
 * every method first compares a static token with a CheckTable entry and does nothing, or returns
 * a default, when they differ.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A ring of items per set (labels[n]) with a sliding text panel. selected picks the set, and
 * rotation picks the item placed at angle 270. radii holds each item's current radius and is eased
 * toward targetRadii.
 */
public final class ItemWheel {
    /**
     * Static, so each constructor call replaces it and the last wheel built wins. renderList reads
     * game.topLine through it as the first text line to show.
     */
    private static GameCanvas game;

    /**
     * 1 draws the resting ring, 2 eases the ring and panel, 3 draws the text panel over the ring,
     * and 4 draws the confirm dialog over the ring. Any other value draws nothing.
     */
    public int mode = 1;
    private int frameCounter = 0;
    public int selected = 0;
    /**
     * Index of the highlighted item, the one kept at angle 270. getSelectedLabel and the sub-label
     * under the ring both read it, so it must stay below the selected set's size.
     */
    private int rotation = 0;
    private String[][] labels = null;
    private int[][] radii = null;
    private int[][] targetRadii = null;
    /**
     * Degrees. rotateForward and rotateBackward add or subtract a step without wrapping, so values
     * can leave 0 to 359 until renderAnimating re-lays them.
     */
    private int[][] angles = null;
    private int[][] targetAngles = null;
    private String title = "";
    /**
     * originX, originY, width and height are the panel's current rectangle. renderList eases each
     * one toward its target field.
     */
    private int originX = 0;
    private int targetX = 0;
    private int originY = 0;
    private int targetY = 0;
    private int width = 0;
    private int targetWidth = 0;
    private int height = 0;
    private int targetHeight = 0;
    public int scrollPos = 0;
    /**
     * Set by renderList to the line count of whichever text source it shows.
     */
    public static int itemTotal;
    public String[][] subLabels = null;
    /**
     * Recomputed on each renderList call as the rows that fit below the first line, then capped to
     * the lines left from game.topLine.
     */
    public static int visibleRows;

    // Compared against CheckTable entries before each operation
    public static int tokenA = 0xd7d1;
    public static int tokenB = 0x8d2;

    static {
        itemTotal = 0;
        visibleRows = 0;
    }

    public ItemWheel(final GameCanvas game, final int setCount) {
        ItemWheel.game = game;
        // The panel starts at the bottom edge, which renderAnimating treats as off screen, so no
        // slide-out runs at first.
        originY = GameCanvas.screenHeight;
        targetY = GameCanvas.screenHeight;
        labels = new String[setCount][];
        radii = new int[setCount][];
        targetRadii = new int[setCount][];
        angles = new int[setCount][];
        targetAngles = new int[setCount][];
        subLabels = new String[setCount][];
        initDefaults();
    }

    /**
     * Returns false when the check fails or set is outside 0 to labels.length-1.
     */
    public final boolean setItems(final int set, final String[] items) {
        if (ItemWheel.tokenB != CheckTable.values[19]) return false;
        if (set < 0) return false;
        if (set >= labels.length) return false;

        labels[set] = items;
        // Fresh arrays on each call discard any animation state the set had.
        radii[set] = new int[items.length];
        targetRadii[set] = new int[items.length];
        angles[set] = new int[items.length];
        targetAngles[set] = new int[items.length];

        for (int i = 0; i < items.length; ++i) {
            radii[set][i] = 80;
            targetRadii[set][i] = 80;
            // Integer division sets the spacing. For 5 items the step is 72, giving 270, 342, 54,
            // 126 and 198. For 7 items the step is 51, so the last item sits at 216 and the gap
            // back to 270 is 57 degrees.
            angles[set][i] = (270 + i * (360 / items.length)) % 360;
            targetAngles[set][i] = (270 + i * (360 / items.length)) % 360;
        }
        return true;
    }

    public final boolean setSubItems(final int set, final String[] items) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return false;
        if (set < 0) return false;
        if (set >= subLabels.length) return false;

        subLabels[set] = items;
        return true;
    }

    /**
     * Puts item index at angle 270 and the rest after it, with no animation because angles and
     * targets match. index must be 0 or more, and below the set's size for getSelectedLabel and the sub-label
     * lookup.
     */
    public final void setRotation(final int index) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        rotation = index;

        for (int i = 0; i < labels[selected].length; ++i) {
            // Position i goes to item (i + rotation) % n. With n = 5 and rotation 2, item 2 gets
            // 270, item 3 gets 342, item 4 gets 54, item 0 gets 126 and item 1 gets 198. Only the
            // selected set changes, so set selected first.
            angles[selected][(i + rotation) % labels[selected].length] = (270 + i * (360 / labels[selected].length)) % 360;
            targetAngles[selected][(i + rotation) % labels[selected].length] = (270 + i * (360 / labels[selected].length)) % 360;
        }
    }

    /**
     * radius becomes the current radius and targetRadius the target; renderAnimating eases one
     * toward the other.
     */
    public final void setItemPosition(final int set, final int radius, final int targetRadius) {
        if (ItemWheel.tokenB != CheckTable.values[19]) return;

        // Every item in the set shares one radius. For example, radius 0 with target 80 makes the
        // ring grow from the centre while mode is 2. renderAnimating only eases the selected set.
        for (int i = 0; i < labels[set].length; ++i) {
            radii[set][i] = radius;
            targetRadii[set][i] = targetRadius;
        }
    }

    public final void setLayout(final String label, final String title, final int originX, final int originY, final int width, final int height) {
        if (ItemWheel.tokenB != CheckTable.values[19]) return;
        scrollPos = 0;

        this.title = title;
        // Current and target values match, so the panel appears at once in mode 3. Later
        // renderAnimating moves targetY to the bottom edge to slide it away.
        targetX = (this.originX = originX);
        targetY = (this.originY = originY);
        targetWidth = (this.width = width);
        targetHeight = (this.height = height);
    }

    public final void setLabel(final int set, final int index, final String label) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        labels[set][index] = label;
    }

    public final void setSubLabel(final int set, final int index, final String label) {
        if (ItemWheel.tokenB != CheckTable.values[19]) return;
        subLabels[set][index] = label;
    }

    public final String getSelectedLabel() {
        if (ItemWheel.tokenA != CheckTable.values[18]) return null;
        return labels[selected][rotation];
    }

    public final int indexOfLabel(final String label) {
        // Returns 0 when the check fails, which is also a valid index. Returns -1 when no label in
        // the selected set matches.
        if (ItemWheel.tokenB != CheckTable.values[19]) return 0;

        for (int i = 0; i < labels[selected].length; ++i) {
            if (labels[selected][i].equals(label))
                return i;
        }

        return -1;
    }

    public static void initDefaults() {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        // Sprite slot 0 starts at x 120, one image-8 height above the top edge, with target y 5.
        // renderRing draws image 8 at this slot's position.
        GameCanvas.targetPosX[0] = GameCanvas.posX[0] = 120;
        GameCanvas.posY[0] = -GameRenderer.imageHeights[8];
        GameCanvas.targetPosY[0] = 5;
    }

    public final void drawItems(final int set, final int number) {
        if (ItemWheel.tokenB != CheckTable.values[19]) return;

        for (int i = 0; i < labels[set].length; ++i) {
            // The products stay in FixedMath units until toInt. Screen y is subtracted because it
            // grows downward, so angle 270 lands below the centre.
            final long x = FixedMath.cos(angles[set][i]) * radii[set][i];
            final long y = FixedMath.sin(angles[set][i]) * radii[set][i];
            // One effect is spawned per item at its ring position, whatever mode is.
            Effects.spawn(GameCanvas.screenWidth / 2 + FixedMath.toInt(x), GameCanvas.screenHeight / 2 - (FixedMath.toInt(y)), 30, 150, 5, 10, 6, 1, 1850, number, 3, true);
        }
    }

    public final void rotateBackward() {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        mode = 2;

        // oneKeyControl reverses the direction, so this branch matches rotateForward's two-key
        // branch. With 5 items and rotation 0, rotation becomes 4, and every target gains 72,
        // which moves item 4 from 198 to 270.
        if (GameCanvas.oneKeyControl) {
            rotation = (rotation + labels[selected].length - 1) % labels[selected].length;

            for (int i = 0; i < labels[selected].length; ++i)
                targetAngles[selected][i] += 360 / labels[selected].length;
        } else {
            // Item rotation+1 sits one step past 270. Subtracting a step from every target brings
            // it to 270. For example, item 1 moves from 342 to 270.
            rotation = (rotation + 1) % labels[selected].length;

            for (int j = 0; j < labels[selected].length; ++j)
                targetAngles[selected][j] -= 360 / labels[selected].length;
        }
    }

    public final void rotateForward() {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        mode = 2;

        if (GameCanvas.oneKeyControl) {
            rotation = (rotation + 1) % labels[selected].length;

            for (int i = 0; i < labels[selected].length; ++i)
                targetAngles[selected][i] -= 360 / labels[selected].length;
        } else {
            rotation = (rotation + labels[selected].length - 1) % labels[selected].length;

            for (int j = 0; j < labels[selected].length; ++j)
                targetAngles[selected][j] += 360 / labels[selected].length;
        }
    }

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

        for (int i = 0; i < labels[selected].length; ++i) {
            long x = FixedMath.cos(angles[selected][i]) * radii[selected][i];
            long y = FixedMath.sin(angles[selected][i]) * radii[selected][i];
            // Raises every item by a fixed amount in FixedMath units before conversion, so the
            // ring sits above the screen centre.
            y += 5120L;

            // The state groups pick which sequence of lqaResources[1] each item shows. In this
            // group item i uses sequence i+1, and sequence 0 is the highlight drawn over the item
            // at rotation.
            if (GameCanvas.state == 5 || GameCanvas.state == 11 || GameCanvas.state == 12 || GameCanvas.state == 14 || GameCanvas.state == 7 || GameCanvas.state == 8) {
                GameRenderer.lqaResources[1].draw(graphics, i + 1, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);

                if (i == rotation && GameCanvas.state == 5) {
                    GameRenderer.lqaResources[1].draw(graphics, 0, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);
                }
            } else if (GameCanvas.state == 10 || GameCanvas.state == 13) {
                int sequence;
                // In states 10 and 13, items 0 and 1 use sequences 8 and 9, items 2 to 4 use 1, 10
                // and 6, and any later item i uses i+8.
                switch (i) {
                    case 2: {
                        sequence = 1;
                        break;
                    }
                    case 3: {
                        sequence = 10;
                        break;
                    }
                    case 4: {
                        sequence = 6;
                        break;
                    }
                    default: {
                        sequence = i + 8;
                        break;
                    }
                }

                GameRenderer.lqaResources[1].draw(graphics, sequence, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);

                if (i == rotation && GameCanvas.state == 10) {
                    GameRenderer.lqaResources[1].draw(graphics, 0, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);
                }
            } else if (GameCanvas.state == 20) {
                int sequence;
                // Items past index 5 fall back to sequence 0, the same one used for the highlight.
                switch (i) {
                    case 0: {
                        sequence = 1;
                        break;
                    }
                    case 1: {
                        sequence = 10;
                        break;
                    }
                    case 2: {
                        sequence = 4;
                        break;
                    }
                    case 3: {
                        sequence = 8;
                        break;
                    }
                    case 4: {
                        sequence = 9;
                        break;
                    }
                    case 5: {
                        sequence = 6;
                        break;
                    }
                    default: {
                        sequence = 0;
                        break;
                    }
                }

                GameRenderer.lqaResources[1].draw(graphics, sequence, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);

                if (i == rotation && GameCanvas.state == 20) {
                    GameRenderer.lqaResources[1].draw(graphics, 0, System.currentTimeMillis(), (GameCanvas.screenWidth / 2) + FixedMath.toInt(x), (GameCanvas.screenHeight / 2) - (FixedMath.toInt(y)), true);
                }
            }
        }

        // subLabels[selected] must be set and hold the rotation index. The text starts two CJK
        // widths left of centre and one font height above it.
        TextUtil.drawOutlinedString(graphics, subLabels[selected][rotation], (GameCanvas.screenWidth / 2) - (GameTexts.cjkCharWidth * 2), (GameCanvas.screenHeight / 2) - (GameTexts.fontHeight), 0xFFFFFF, 0x0, 0);

        // The left softkey label is hidden in these states, and the right one shows only in state
        // 10. Both use a fixed 240 by 320 layout rather than the screen size.
        if (!(GameCanvas.state == 20 || GameCanvas.state == 11 || GameCanvas.state == 12 || GameCanvas.state == 7 || GameCanvas.state == 8)) {
            TextUtil.drawOutlinedString(graphics, "选定", 0, 320 - GameTexts.fontHeight, 0xFFFFFF, 0x0, 0);

            if (GameCanvas.state == 10) {
                TextUtil.drawOutlinedString(graphics, "返回", 240 - (GameTexts.cjkCharWidth * 2), 320 - GameTexts.fontHeight, 0xFFFFFF, 0x0, 0);
            }
        }

        Effects.paint(graphics, GameRenderer.lqaResources[3]);

        if (mode != 20) {
            GameRenderer.drawImageAnchored(graphics, 8, GameCanvas.posX[0], GameCanvas.posY[0], Graphics.TOP | Graphics.HCENTER);
        }

        graphics.setColor(0xffffff);
    }

    /**
     * settled stays 1 only when every angle and radius has reached its target and the panel is off
     * screen. Only then does mode return to 1.
     */
    private void renderAnimating(final Graphics graphics) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        int settled = 1;
        int step = 0;
        int diff = 0;
        GameCanvas.animateSprites(2, 4);

        for (int i = 0; i < labels[selected].length; ++i) {
            if ((diff = targetAngles[selected][i] - angles[selected][i]) != 0) {
                settled = 0;
                // The step is a quarter of the gap, but never below 2. A 72-degree gap shrinks 72,
                // 54, 41, 31, 24, 18, 14, 11, 9, 7, 5, 3, 1, 0, which takes 13 frames.
                step = Math.max(2, Math.abs(diff / 4));

                // Since the step is at least 2, a snap happens only when the gap is 1. A gap of 2
                // or 3 closes by stepping instead.
                if (Math.abs(diff) < step) {
                    angles[selected][i] = targetAngles[selected][i];
                } else if (diff > 0) {
                    angles[selected][i] += step;
                } else if (diff < 0) {
                    angles[selected][i] -= step;
                }
            }

            if ((diff = targetRadii[selected][i] - radii[selected][i]) != 0) {
                settled = 0;
                step = Math.max(2, Math.abs(diff / 4));

                if (Math.abs(diff) < step) {
                    radii[selected][i] = targetRadii[selected][i];
                } else if (diff > 0) {
                    radii[selected][i] += step;
                } else if (diff < 0) {
                    radii[selected][i] -= step;
                }
            }
        }

        // The ring is drawn with this frame's eased values.
        renderRing(graphics);

        // While the panel is still visible, its target is forced to the bottom edge and renderList
        // keeps moving it. The wheel stays in mode 2 until originY reaches the edge.
        if (originY < GameCanvas.screenHeight) {
            settled = 0;
            targetY = GameCanvas.screenHeight;
            renderList(graphics);
        }

        if (settled != 0) {
            mode = 1;

            // Re-laying the canonical angles, as setRotation does, brings the angles that the
            // steps pushed outside 0 to 359 back into range. It also keeps small integer-division
            // differences from building up over rotations.
            for (int j = 0; j < labels[selected].length; ++j) {
                angles[selected][(j + rotation) % labels[selected].length] = (270 + j * (360 / labels[selected].length)) % 360;
                targetAngles[selected][(j + rotation) % labels[selected].length] = (270 + j * (360 / labels[selected].length)) % 360;
            }
        }
    }

    /**
     * Eases size by at least 2 and position by at least 4 per frame. Only size changes clear
     * settled, so text can show while the panel is still moving.
     */
    private void renderList(final Graphics graphics) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        int settled = 1;
        int step = 0;
        int diff = 0;

        if ((diff = targetWidth - width) != 0) {
            settled = 0;
            step = Math.max(2, Math.abs(diff / 4));

            if (Math.abs(diff) < step) {
                width = targetWidth;
            } else if (diff > 0) {
                width += step;
            } else if (diff < 0) {
                width -= step;
            }
        }

        if ((diff = targetHeight - height) != 0) {
            settled = 0;
            step = Math.max(2, Math.abs(diff / 4));

            if (Math.abs(diff) < step) {
                height = targetHeight;
            } else if (diff > 0) {
                height += step;
            } else if (diff < 0) {
                height -= step;
            }
        }

        if ((diff = targetX - originX) != 0) {
            // Position uses a minimum step of 4, so a gap of 1 to 3 snaps at once.
            step = Math.max(4, Math.abs(diff / 4));

            if (Math.abs(diff) < step) {
                originX = targetX;
            } else if (diff > 0) {
                originX += step;
            } else if (diff < 0) {
                originX -= step;
            }
        }

        if ((diff = targetY - originY) != 0) {
            step = Math.max(4, Math.abs(diff / 4));

            if (Math.abs(diff) < step) {
                originY = targetY;
            } else if (diff > 0) {
                originY += step;
            } else if (diff < 0) {
                originY -= step;
            }
        }

        // In mode 2, renderAnimating has already drawn the ring, so only mode 3 draws it behind
        // the panel here.
        if (mode == 3) {
            renderRing(graphics);
        }

        GameRenderer.drawPanelFrame(graphics, originX, originY, width, height);
        // For example, a height of 100 with font height 20 gives 4 rows. The first row is drawn
        // one font height below the panel's top.
        visibleRows = (height - GameTexts.fontHeight) / GameTexts.fontHeight;
        int lineY = originY + GameTexts.fontHeight;

        // Contents are drawn only once the panel has finished resizing
        if (settled != 0) {
            graphics.setClip(originX, originY, width, height);

            // The title picks the source: wrapped text when it equals texts[33], credit lines
            // otherwise. game.topLine is the first line shown.
            if (title.equals(GameRenderer.texts[33])) {
                itemTotal = GameTexts.wrappedLines.size();

                if (itemTotal - game.topLine <= visibleRows) {
                    visibleRows = itemTotal - game.topLine;
                }

                for (int i = 0; i < visibleRows; ++i) {
                    TextUtil.drawOutlinedString(graphics, GameTexts.wrappedLines.elementAt(i + game.topLine).toString(), originX + 6, lineY, 0xFFFFFF, -1, 0);
                    lineY += GameTexts.fontHeight;
                }

                TextUtil.drawScrollBar(graphics, originX, originY, width, height, itemTotal, visibleRows, game.topLine, 0);
            } else {
                itemTotal = GameTexts.creditLines.length;

                if (itemTotal - game.topLine <= visibleRows) {
                    visibleRows = itemTotal - game.topLine;
                }

                for (int j = 0; j < visibleRows; ++j) {
                    TextUtil.drawCenteredLine(graphics, GameTexts.creditLines[j + game.topLine], 240, lineY, 0xFFFFFF, -1);
                    lineY += GameTexts.fontHeight;
                }

                TextUtil.drawScrollBar(graphics, originX, originY, width, height, itemTotal, visibleRows, game.topLine, 1);
            }
        }

        // The right softkey label is left off while the panel slides away in mode 2.
        if (mode != 2) {
            TextUtil.drawOutlinedString(graphics, "返回", 240 - (GameTexts.cjkCharWidth * 2), 320 - GameTexts.fontHeight, 0xFFFFFF, 0x0, 0);
        }
    }

    private void renderConfirm(final Graphics graphics) {
        if (ItemWheel.tokenA != CheckTable.values[18]) return;
        renderRing(graphics);
        // The frame is 80 tall but starts 70 above the bottom, so its lower 10 pixels fall off
        // screen.
        GameRenderer.drawPanelFrame(graphics, 0, GameCanvas.screenHeight - 70, GameCanvas.screenWidth, 80);
        // State 13 gets the two-line prompt. Every other state gets the one-line prompt.
        if (GameCanvas.state == 13) {
            TextUtil.drawWrappedText(graphics, "游戏重新开始\n确定吗？", 240, (320 - GameTexts.fontHeight * 3) - 3, 0xFFFFFF, 0);
        } else {
            TextUtil.drawWrappedText(graphics, "确定吗？", 240, (320 - GameTexts.fontHeight * 3) - 3, 0xFFFFFF, 0);
        }
        TextUtil.drawOutlinedString(graphics, "是", 5, 320 - GameTexts.fontHeight, 0xFFFFFF, 0x0, 0);
        // The right label is anchored by its right edge at x 235, mirroring the left label at x 5.
        TextUtil.drawOutlinedString(graphics, "否", 235, 320 - GameTexts.fontHeight, 0xFFFFFF, 0x0, Graphics.TOP | Graphics.RIGHT);
    }
}
