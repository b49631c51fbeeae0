/*
 * Loads the game's text table and its image, animation and font resources into static caches, and
 * paints the screens drawn over them: splash and prompt screens, the loading bar, wipes between
 * full-screen images, per-state panels and the in-level timer with its star row. Each method first
 * compares one of four integrity values with CheckTable.values and returns without work on a
 * mismatch. loadResource fills the shared arrays and unloadResource empties them, and the draw
 * helpers read from them, so a resource must be loaded before any helper that indexes it runs.
 * Most layout uses a fixed 240x320 space, with panel positions and animation counters read from
 * GameCanvas fields.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Per-instance state is limited to the canvas reference, the timing start for state 15 and the
 * wrapping buffers; all resource caches are static and shared with the rest of the game.
 */
public final class GameRenderer {
    /**
     * Read only by drawRotatePrompt, which needs the canvas width and height to centre its
     * content.
     */
    private GameCanvas game;
    /**
     * Null until initGameData runs; afterwards holds the 210 strings read from texts.dat, indexed
     * by fixed positions such as 34, 58 and 60 to 109.
     */
    public static String[] texts = null;
    /**
     * Type 0 cache, filled from "/resN.lqa"; valid indexes are 0 to 13, and drawing code uses
     * slots 2, 3, 4, 11 and 12 directly.
     */
    public static SpriteAnimation[] lqaResources = new SpriteAnimation[14];
    /**
     * Type 1 cache with 18 slots, so image indexes run 0 to 17; a null slot means not loaded or
     * unloaded.
     */
    public static Image[] pngImages = new Image[18];
    /**
     * Recorded at load time and not cleared by unloadResource, so drawImageAnchored can still
     * compute a clip for an unloaded image and then skips the draw.
     */
    public static int[] imageWidths = new int[18];
    public static int[] imageHeights = new int[18];
    /**
     * Type 2 cache with 4 slots; slot 0 supplies the line height that drawStateScreen uses for
     * vertical spacing, so it must be loaded before that method runs.
     */
    public static BitmapFont[] ssfResources = new BitmapFont[4];
    /**
     * Restarted by drawStateScreen in state 15 on every frame that the panel is still moving, so
     * the 400 ms opening animation counts from the frame the panel arrives.
     */
    public long stateStartTime = 0;
    /**
     * Both buffers are reused by drawWrappedText on every call; the vector is emptied at the start
     * and the buffer after each line, so no text carries over between normal calls.
     */
    private StringBuffer lineBuffer = new StringBuffer();
    private Vector lines = new Vector();
    // Values compared against CheckTable.values before each method does any work
    public static int integrityValue14 = 63642;
    /**
     * Value 14 guards unloading, splashes, the loading bar, the timer, tiled backgrounds and star
     * bursts; 15 guards text setup, loading, prompts and the state screens; 16 guards frame, level
     * and wipe drawing; 17 guards only drawImageAnchored.
     */
    public static int integrityValue15 = 19920;
    public static int integrityValue16 = 63148;
    public static int integrityValue17 = 65180;

    public GameRenderer(GameCanvas game) {
        this.game = game;
    }

    /**
     * Rebuilds the text table and sets the 25 trophy entries to their starting titles,
     * descriptions, points, thresholds and enabled flags; every trophy is reset to locked, so
     * calling this again discards unlock progress held in GameCanvas.trophyUnlocked.
     */
    public final void initGameData() {
        if (integrityValue15 != CheckTable.values[15]) {
            return;
        }
        // Dropping the old table and collecting garbage before reading lets the earlier strings be
        // reclaimed before the new 210-entry array is allocated, lowering peak memory on a small
        // heap.
        texts = null;
        GameCanvas.collectGarbage();
        texts = ResourceUtil.readStrings(ResourceUtil.openResourceStream("/texts.dat"), 210);
        // Text 34 carries two placeholders, filled here with a fixed serial string and the
        // MIDlet-Version attribute from the application descriptor or manifest.
        texts[34] = ResourceUtil.replaceAll(texts[34], "%%SRL%%", "LQNS63002");
        texts[34] = ResourceUtil.replaceAll(texts[34], "%%VERSION%%",
                game.midlet.getAppProperty("MIDlet-Version"));

        // Texts from 60 onwards hold one title and one description per trophy in alternating
        // order: trophy i takes texts[60 + 2i] and texts[61 + 2i], so trophy 3 takes texts 66 and
        // 67 and trophy 24 takes texts 108 and 109.
        for (int i = 0; i < 25; ++i) {
            GameCanvas.trophyTitles[i] = texts[60 + 2 * i];
            GameCanvas.trophyDescriptions[i] = texts[60 + 2 * i + 1];
            GameCanvas.trophyUnlocked[i] = false;
            GameCanvas.trophyEnabled[i] = true;
        }

        // Points and thresholds are set in groups: 0 to 4, 5 to 8, 9 to 12 and 13 to 16 each rise
        // within their group; 17 and 18 get points but no threshold here; 19 to 24 get both.
        // Trophies 17 to 24 are all disabled below, so only 0 to 16 stay enabled.
        GameCanvas.trophyPoints[0] = 100;
        GameCanvas.trophyPoints[1] = 150;
        GameCanvas.trophyPoints[2] = 200;
        GameCanvas.trophyPoints[3] = 250;
        GameCanvas.trophyPoints[4] = 500;
        GameCanvas.trophyThresholds[0] = 10;
        GameCanvas.trophyThresholds[1] = 20;
        GameCanvas.trophyThresholds[2] = 30;
        GameCanvas.trophyThresholds[3] = 40;
        GameCanvas.trophyThresholds[4] = 50;
        GameCanvas.trophyPoints[5] = 100;
        GameCanvas.trophyPoints[6] = 200;
        GameCanvas.trophyPoints[7] = 300;
        GameCanvas.trophyPoints[8] = 400;
        GameCanvas.trophyThresholds[5] = 50;
        GameCanvas.trophyThresholds[6] = 100;
        GameCanvas.trophyThresholds[7] = 150;
        GameCanvas.trophyThresholds[8] = 200;
        GameCanvas.trophyPoints[9] = 100;
        GameCanvas.trophyPoints[10] = 150;
        GameCanvas.trophyPoints[11] = 250;
        GameCanvas.trophyPoints[12] = 500;
        GameCanvas.trophyThresholds[9] = 10;
        GameCanvas.trophyThresholds[10] = 20;
        GameCanvas.trophyThresholds[11] = 30;
        GameCanvas.trophyThresholds[12] = 40;
        GameCanvas.trophyPoints[13] = 50;
        GameCanvas.trophyPoints[14] = 100;
        GameCanvas.trophyPoints[15] = 150;
        GameCanvas.trophyPoints[16] = 200;
        GameCanvas.trophyThresholds[13] = 50;
        GameCanvas.trophyThresholds[14] = 100;
        GameCanvas.trophyThresholds[15] = 200;
        GameCanvas.trophyThresholds[16] = 500;
        GameCanvas.trophyPoints[17] = 50;
        GameCanvas.trophyPoints[18] = 50;
        // Trophies 17 and 18 keep whatever threshold the array already held, since no threshold is
        // assigned to them.
        GameCanvas.trophyEnabled[17] = false;
        GameCanvas.trophyEnabled[18] = false;
        GameCanvas.trophyPoints[19] = 100;
        GameCanvas.trophyPoints[20] = 200;
        GameCanvas.trophyPoints[21] = 300;
        GameCanvas.trophyThresholds[19] = 9000;
        GameCanvas.trophyThresholds[20] = 18000;
        GameCanvas.trophyThresholds[21] = 36000;
        GameCanvas.trophyEnabled[19] = false;
        GameCanvas.trophyEnabled[20] = false;
        GameCanvas.trophyEnabled[21] = false;
        GameCanvas.trophyPoints[22] = 100;
        GameCanvas.trophyPoints[23] = 200;
        GameCanvas.trophyPoints[24] = 300;
        GameCanvas.trophyThresholds[22] = 50;
        GameCanvas.trophyThresholds[23] = 100;
        GameCanvas.trophyThresholds[24] = 200;
        GameCanvas.trophyEnabled[22] = false;
        GameCanvas.trophyEnabled[23] = false;
        GameCanvas.trophyEnabled[24] = false;
    }

    /**
     * Picks the cache by type (0 animation, 1 image, 2 font) and builds the file name as "/res" +
     * index + extension, so index 7 with type 1 opens "/res7.gnp". An already filled slot is left
     * as is and only logged, and an unknown type does nothing. The index must fit the chosen array
     * (0 to 13, 0 to 17, 0 to 3), or indexing throws ArrayIndexOutOfBoundsException.
     */
    public static void loadResource(int index, int type) {
        if (integrityValue15 != CheckTable.values[15]) {
            return;
        } else {
            System.out.println("   Load resource res=" + index + " type=" + type);
            switch (type) {
                case 0:
                    if (lqaResources[index] == null) {
                        lqaResources[index] = new SpriteAnimation(
                                ResourceUtil.openResourceStream("/res" + index + ".lqa"));
                        return;
                    }

                    System.out.println("     RES_CACHE: LQA resource number " + index + " already loaded");
                    return;
                case 1:
                    if (pngImages[index] == null) {
                        try {
                            pngImages[index] = Image.createImage("/res" + index + ".gnp");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Storing the size next to the image lets drawImageAnchored compute its
                        // clip from plain ints on every frame.
                        imageWidths[index] = pngImages[index].getWidth();
                        imageHeights[index] = pngImages[index].getHeight();
                        return;
                    }

                    System.out.println("      RES_CACHE: PNG resource number " + index + " already loaded");
                    return;
                case 2:
                    if (ssfResources[index] == null) {
                        ssfResources[index] =
                                new BitmapFont(ResourceUtil.openResourceStream("/res" + index + ".ssf"), null);
                        return;
                    }

                    System.out.println("      RES_CACHE: SSF resource number " + index + " already loaded");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Clears only the cache reference, so memory is freed once nothing else holds the object and
     * the collector runs; a later loadResource with the same index and type reads the file again
     * because the slot is null. The recorded image width and height are kept.
     */
    public static void unloadResource(int index, int type) {
        if (integrityValue14 != CheckTable.values[14]) {
            return;
        }
        switch (type) {
            case 0:
                if (lqaResources[index] == null) {
                    System.out.println("      LQA resource number " + index + " is NOT in memory");
                    return;
                }

                lqaResources[index] = null;
                System.out.println("      LQA resource number " + index + " unloaded");
                return;
            case 1:
                if (pngImages[index] == null) {
                    System.out.println("      PNG resource number " + index + " is NOT in memory");
                    return;
                }

                pngImages[index] = null;
                System.out.println("      PNG resource number " + index + " unloaded");
                return;
            case 2:
                if (ssfResources[index] == null) {
                    System.out.println("      SSF resource number " + index + " is NOT in memory");
                    return;
                }

                ssfResources[index] = null;
                System.out.println("      SSF resource number " + index + " unloaded");
                return;
            default:
                return;
        }
    }

    /**
     * Each frame clears the full canvas to black, then draws the screen image or the running wipe,
     * then the menu on top; the order decides what covers what. The clip is reset first because
     * the helpers leave narrow clips in place.
     */
    public final void drawFrame(Graphics graphics) {
        if (integrityValue16 != CheckTable.values[16])
            return;
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.drawTransition(graphics);
        GameCanvas.menu.paint(graphics);
    }

    /**
     * MenuScreen is painted after the frame, so it sits above the menu.
     */
    public final void drawTrophyFrame(Graphics graphics) {
        if (integrityValue14 != CheckTable.values[14]) return;
        this.drawFrame(graphics);
        MenuScreen.paint(graphics);
    }

    /**
     * Level drawing is handed entirely to GameCanvas.level.
     */
    public final void drawLevel(Graphics graphics) {
        if (integrityValue16 != CheckTable.values[16]) return;
        GameCanvas.level.paint(graphics);
    }

    /**
     * Fills a 240x320 white area and centres image 17 at (120, 160); nothing is drawn if the image
     * is not loaded. No clip is set here, so the fill is limited by whatever clip is active.
     */
    public static void drawSplash17(Graphics graphics) {
        if (integrityValue14 != CheckTable.values[14]) return;

        if (pngImages[17] != null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 320);
            drawImageAnchored(graphics, 17, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Same layout as drawSplash17 but for image 16, again without resetting the clip first.
     */
    public static void drawSplash16(Graphics graphics) {
        if (integrityValue14 != CheckTable.values[14]) return;

        if (pngImages[16] != null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 320);
            drawImageAnchored(graphics, 16, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Same layout for image 6, except that the full 240x320 clip is set first so the white fill
     * always covers the whole area.
     */
    public static void drawSplash6(Graphics graphics) {
        if (integrityValue14 != CheckTable.values[14]) return;

        if (pngImages[6] != null) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 320);
            drawImageAnchored(graphics, 6, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws a black screen with one centred white line whose top sits one font height above the
     * vertical middle, then one label in each bottom corner: the left at x 0 with anchor 0, the
     * right anchored TOP|RIGHT at x 240.
     */
    public static void drawSoundPrompt(Graphics graphics) {
        if (integrityValue15 != CheckTable.values[15]) return;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        TextUtil.drawCenteredLine(graphics, "\u662f\u5426\u5f00\u542f\u58f0\u97f3",
                240, 160 - GameTexts.fontHeight, 16777215, 0);
        // The full clip is restored before the corner labels, whatever clip the centred line left
        // behind.
        graphics.setClip(0, 0, 240, 320);
        TextUtil.drawOutlinedString(graphics, "\u662f", 0, 320 - GameTexts.fontHeight,
                16777215, 0, 0);
        TextUtil.drawOutlinedString(graphics, "\u5426", 240, 320 - GameTexts.fontHeight,
                16777215, 0, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Draws image 7 on a black screen if it is loaded, then a 223x6 bar near the bottom with a
     * black fill and white outline. A red fill inside grows with loading progress.
     */
    public final void drawLoadingBar(Graphics graphics) {
        if (integrityValue14 != CheckTable.values[14]) return;

        if (pngImages[7] != null) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            drawImageAnchored(graphics, 7, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setColor(0);
        graphics.fillRect(8, 308, 223, 6);
        graphics.setColor(16777215);
        graphics.drawRect(8, 308, 223, 6);
        graphics.setColor(16711680);
        // Multiplying before dividing keeps the fraction: loadProgress 5 of loadTotal 20 gives 5 *
        // 220 / 20 = 55 px, while dividing first would give 0 until loading ends. loadTotal must
        // be nonzero or the division throws ArithmeticException.
        graphics.fillRect(10, 310, GameCanvas.loadProgress * 220 / GameCanvas.loadTotal, 3);
    }

    /**
     * Splits text into chunks of a fixed character count, width / cjkCharWidth, with no word
     * breaking, then draws each chunk at x, one font height below the last. width must be at least
     * cjkCharWidth, or charsPerLine is 0 and the division on the next lines throws before the try
     * block is reached.
     */
    private void drawWrappedText(Graphics graphics, String text, int x, int y, int width, int color) {
        if (integrityValue15 != CheckTable.values[15]) return;
        this.lines.removeAllElements();
        int charsPerLine = width / GameTexts.cjkCharWidth;
        char[] chars = text.toCharArray();
        // One more line than full lines are needed: with 15 per line, 32 chars give 3 lines and 30
        // chars also give 3, the last one empty.
        int lineCount = chars.length / charsPerLine + 1;
        int lineLength;
        if (chars.length < charsPerLine) {
            lineLength = chars.length;
        } else {
            lineLength = charsPerLine;
        }

        try {
            for (int line = 0; line < lineCount; ++line) {
                for (int c = 0; c < lineLength; ++c)
                    this.lineBuffer.append(chars[c + line * charsPerLine]);

                lineLength = chars.length - lineLength * (line + 1);
                if (lineLength > charsPerLine) {
                    lineLength = charsPerLine;
                }

                this.lines.addElement(this.lineBuffer.toString());
                this.lineBuffer.setLength(0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        // Sets the full-screen clip and the colour once for all lines; anchor 0 is treated by MIDP
        // as TOP|LEFT.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(color);

        for (int line = 0; line < lines.size(); ++line) {
            graphics.drawString(lines.elementAt(line).toString(), x, y, 0);
            y += GameTexts.fontHeight;
        }

    }

    /**
     * Paints the overlay for the current GameCanvas.state, and states not listed draw nothing.
     * Panels follow posY[7] and posY[8] as they move toward targetPosY; once they arrive,
     * GameCanvas.idleFrames drives a staged reveal in which rules widen and text appears after set
     * frame counts. States 9 and 22 leave through the shared line at the end, and every other case
     * returns directly.
     */
    public final void drawStateScreen(Graphics graphics) {
        if (integrityValue15 != CheckTable.values[15])
            return;
        // Endpoints of the final dotted line, assigned only by the two cases that break out of the
        // switch.
        int x1;
        int y1;
        int x2;
        int y2;
        switch (GameCanvas.state) {
            case 6:
                // State 6, level selection: a title line, the animated icon of the current level
                // timed from Menu.transitionTime, a name strip and a star and score panel.
                TextUtil.drawCenteredLine(graphics, "\u9009\u62e9\u5173\u5361", 240, 0, 16777215, 0);
                lqaResources[2].draw(graphics, GameCanvas.levelIcons[GameCanvas.currentLevel],
                        System.currentTimeMillis() - Menu.transitionTime,
                        GameCanvas.posX[4], GameCanvas.posY[4], true);
                drawTiledBackground(graphics, 0, GameCanvas.posY[2], 240, 40);
                // Shows the level number as currentLevel + 1 out of a fixed 50, so index 0 reads
                // "1/50".
                TextUtil.drawCenteredLine(graphics,
                        String.valueOf(GameCanvas.currentLevel + 1) + "/" + 50 + "  " + GameTexts.stageNames[GameCanvas.currentLevel],
                        240, GameCanvas.posY[2] + GameTexts.fontHeight / 2, 16763955, 0);
                drawTiledBackground(graphics, GameCanvas.posX[6], GameCanvas.posY[6], 240, 75);
                TextUtil.drawCenteredLine(graphics, "\u4f60\u6709" + Integer.toString(GameCanvas.totalStars) +
                                "\u9897\u661f    \u603b\u5206:" + GameCanvas.totalScore, 240,
                        GameCanvas.posY[6] + GameTexts.fontHeight / 3, 16777215, -1);
                // Three outcomes: too few total stars shows the requirement in red; enough stars
                // but bestStars 0 shows a green line; otherwise the best time and score with two
                // star bursts. The first two draw a 200 px dotted rule centred at posX[6] + 120
                // between the lines.
                if (GameCanvas.totalStars < GameCanvas.levelGoals[GameCanvas.currentLevel]) {
                    graphics.setColor(16777215);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.setStrokeStyle(Graphics.DOTTED);
                    graphics.drawLine(GameCanvas.posX[6] + 120 - 100,
                            GameCanvas.posY[6] + 2 * (ssfResources[0].height + 5) + 3,
                            GameCanvas.posX[6] + 120 + 100,
                            GameCanvas.posY[6] + 2 * (ssfResources[0].height + 5) + 3);
                    TextUtil.drawCenteredLine(graphics,
                            "\u4f60\u9700\u8981" + Integer.toString(GameCanvas.levelGoals[GameCanvas.currentLevel]) +
                                    "\u9897\u661f", 240,
                            GameCanvas.posY[6] + 3 * (ssfResources[0].height + 4), 16711680, 0);
                } else if (GameCanvas.bestStars[GameCanvas.currentLevel] == 0) {
                    graphics.setColor(16777215);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.setStrokeStyle(Graphics.DOTTED);
                    graphics.drawLine(GameCanvas.posX[6] + 120 - 100,
                            GameCanvas.posY[6] + 2 * (ssfResources[0].height + 5) + 3,
                            GameCanvas.posX[6] + 120 + 100,
                            GameCanvas.posY[6] + 2 * (ssfResources[0].height + 5) + 3);
                    TextUtil.drawCenteredLine(graphics, "\u53ef\u4ee5\u88ab\u6fc0\u6d3b", 240,
                            GameCanvas.posY[6] + 3 * (ssfResources[0].height + 4), 3407667, 0);
                } else {
                    TextUtil.drawCenteredLine(graphics, "\u6700\u4f73\u65f6\u95f4:" + GameCanvas.transition.formatTime(4,
                            GameCanvas.bestTimes[GameCanvas.currentLevel]) + " \u5f97\u5206:" + GameCanvas.bestScores[GameCanvas.currentLevel], 240,
                            GameCanvas.posY[6] + 3 * ssfResources[0].height, 16777215, -1);
                    // drawStarBurst centres each group on its x, so the two groups sit at posX[6]
                    // + 40 and posX[6] + 209, near the left and right ends of the panel.
                    drawStarBurst(graphics, GameCanvas.bestStars[GameCanvas.currentLevel],
                            GameCanvas.posX[6] + 40, GameCanvas.posY[6] + 4 + 4 * (ssfResources[0].height + 5));
                    drawStarBurst(graphics, GameCanvas.bestStars[GameCanvas.currentLevel],
                            GameCanvas.posX[6] + 240 - 31,
                            GameCanvas.posY[6] + 4 + 4 * (ssfResources[0].height + 5));
                }

                drawImageAnchored(graphics, 11, GameCanvas.posX[3], GameCanvas.posY[3], Graphics.HCENTER | Graphics.VCENTER);
                drawImageAnchored(graphics, 12, GameCanvas.posX[5], GameCanvas.posY[5], Graphics.HCENTER | Graphics.VCENTER);
                // Effects are painted before image 8, so image 8 lands on top of them.
                Effects.paint(graphics, lqaResources[3]);
                drawImageAnchored(graphics, 8, GameCanvas.posX[0], GameCanvas.posY[0], Graphics.TOP | Graphics.HCENTER);
                return;
            // State 9, award panel: pendingTrophy indexes the rank name, the description and the
            // points shown. The growing rule is drawn through the shared line at the end of the
            // method.
            case 9:
                drawTiledBackground(graphics, 0, GameCanvas.posY[7], 240, GameCanvas.sizeH[7]);
                drawTiledBackground(graphics, 0, GameCanvas.posY[8], 240, GameCanvas.sizeH[8]);
                TextUtil.drawCenteredLine(graphics, "\u83b7\u5f97\u79f0\u53f7:" + GameTexts.playerRanks[GameCanvas.pendingTrophy], 240,
                        GameCanvas.posY[7] + GameTexts.fontHeight / 2, 16711680, 0);
                TextUtil.drawCenteredLine(graphics, GameTexts.achievementTexts[GameCanvas.pendingTrophy], 240,
                        GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 22, 16777215, -1);
                lqaResources[12].draw(graphics, 1, System.currentTimeMillis(), 120,
                        GameCanvas.posY[7] + 5 + 4 * ssfResources[0].height + 37, true);
                TextUtil.drawCenteredLine(graphics,
                        String.valueOf(GameCanvas.trophyPoints[GameCanvas.pendingTrophy]) + "\u5206", 240,
                        GameCanvas.posY[7] + 5 + 4 * ssfResources[0].height + 50, 16777215, -1);
                graphics.setClip(0, GameCanvas.posY[7], GameCanvas.screenWidth, 120);
                graphics.setColor(16777215);
                graphics.setStrokeStyle(Graphics.DOTTED);
                // The rule's half-width grows by 10 px per frame after frame 5 and stops at 90:
                // idleFrames 8 gives 30, so x runs from 90 to 150; from frame 14 on it spans 30 to
                // 210.
                x1 = 120 - Math.min(10 * (GameCanvas.idleFrames - 5), 90);
                y1 = GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15;
                x2 = 120 + Math.min(10 * (GameCanvas.idleFrames - 5), 90);
                y2 = GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15;
                break;
            // State 15, level intro. While the panel is still moving, the else branch keeps
            // idleFrames at 0 and restarts stateStartTime, so the whole reveal starts only when
            // the panel reaches its target.
            case 15:
                drawTiledBackground(graphics, 0, GameCanvas.posY[7], 240, GameCanvas.sizeH[7]);
                drawTiledBackground(graphics, 0, GameCanvas.posY[8], 240, GameCanvas.sizeH[8]);
                if (GameCanvas.posY[7] == GameCanvas.targetPosY[7]) {
                    // The opening animation plays only during the first 400 ms after arrival,
                    // centred at (120, 160).
                    if (System.currentTimeMillis() - this.stateStartTime < 400L) {
                        lqaResources[11].draw(graphics, 0,
                                System.currentTimeMillis() - this.stateStartTime, 120, 160, false);
                    }

                    TextUtil.drawCenteredLine(graphics,
                            String.valueOf(GameCanvas.currentLevel + 1) + "  " + GameTexts.stageNames[GameCanvas.currentLevel],
                            240, GameCanvas.posY[7] + GameTexts.fontHeight / 2, 16763955, 0);
                    // The hint starts after frame 10 with a width of 2 * min(15 * (idleFrames -
                    // 5), 90); at frame 11 that is already 2 * 90 = 180 px, starting at x 30.
                    if (GameCanvas.idleFrames > 10) {
                        this.drawWrappedText(graphics, GameTexts.levelHints[GameCanvas.currentLevel],
                                120 - Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 20,
                                Math.min(15 * (GameCanvas.idleFrames - 5), 90) * 2, 16777215);
                    }

                    if (GameCanvas.idleFrames > 15) {
                        // idleFrames % 14 < 7 shows the prompt for 7 frames and hides it for 7,
                        // making it blink.
                        if (GameCanvas.idleFrames % 14 < 7) {
                            TextUtil.drawCenteredLine(graphics, "\u8bf7\u6309\u5f00\u59cb\u952e", 240,
                                    GameCanvas.posY[8] + GameTexts.fontHeight * 4, 16763955, 0);
                        }
                    }

                    // Two dotted rules frame the hint, the lower one three font lines below the
                    // hint's top; they widen at 15 px per frame per side.
                    if (GameCanvas.idleFrames > 5) {
                        graphics.setClip(0, GameCanvas.posY[7], GameCanvas.screenWidth, 120);
                        graphics.setColor(16777215);
                        graphics.setStrokeStyle(Graphics.DOTTED);
                        graphics.drawLine(
                                120 - Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15,
                                120 + Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15);
                        graphics.drawLine(
                                120 - Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 20 + GameTexts.fontHeight * 3,
                                120 + Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 20 + GameTexts.fontHeight * 3);
                    }
                } else {
                    GameCanvas.idleFrames = 0;
                    this.stateStartTime = System.currentTimeMillis();
                }

                drawImageAnchored(graphics, 11, GameCanvas.posX[4], GameCanvas.posY[4], Graphics.HCENTER | Graphics.VCENTER);
                drawImageAnchored(graphics, 12, GameCanvas.posX[6], GameCanvas.posY[6], Graphics.HCENTER | Graphics.VCENTER);
                return;
            // State 16 uses the intro layout in a static form: no arrival check, no hint or
            // prompt, and both rules are drawn at every frame count. The lower strip's height
            // comes from sizeH[7] plus six font lines.
            case 16:
                drawTiledBackground(graphics, 0, GameCanvas.posY[7], 240, GameCanvas.sizeH[7]);
                drawTiledBackground(graphics, 0, GameCanvas.posY[8], 240,
                        GameCanvas.sizeH[7] + GameTexts.fontHeight * 6);
                TextUtil.drawCenteredLine(graphics,
                        String.valueOf(GameCanvas.currentLevel + 1) + "  " + GameTexts.stageNames[GameCanvas.currentLevel],
                        240, GameCanvas.posY[7] + GameTexts.fontHeight / 2, 16763955, 0);
                graphics.setClip(0, GameCanvas.posY[7], GameCanvas.screenWidth, 120);
                graphics.setColor(16777215);
                graphics.setStrokeStyle(Graphics.DOTTED);
                graphics.drawLine(120 - Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                        GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15,
                        120 + Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                        GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15);
                graphics.drawLine(
                        120 - Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                        GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 20 + GameTexts.fontHeight * 3,
                        120 + Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                        GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 20 + GameTexts.fontHeight * 3);
                drawImageAnchored(graphics, 11, GameCanvas.posX[4], GameCanvas.posY[4], Graphics.HCENTER | Graphics.VCENTER);
                drawImageAnchored(graphics, 12, GameCanvas.posX[6], GameCanvas.posY[6], Graphics.HCENTER | Graphics.VCENTER);
                return;
            // State 17, level cleared. A white flash bar is centred on posY[8] with height 20 - 3
            // * idleFrames: 20 at frame 0, 2 at frame 6, and zero or less from frame 7, when
            // fillRect draws nothing.
            case 17:
                drawTiledBackground(graphics, 0, GameCanvas.posY[7], 240, GameCanvas.sizeH[7]);
                drawTiledBackground(graphics, 0, GameCanvas.posY[8], 240, GameCanvas.sizeH[8]);
                if (GameCanvas.posY[7] == GameCanvas.targetPosY[7]) {
                    if (GameCanvas.idleFrames < 10) {
                        graphics.setClip(0, GameCanvas.posY[8] -
                                        (20 - 3 * Math.min(GameCanvas.idleFrames, 10)) / 2,
                                GameCanvas.screenWidth,
                                20 - 3 * Math.min(GameCanvas.idleFrames, 10));
                        graphics.setColor(16777215);
                        graphics.setStrokeStyle(Graphics.SOLID);
                        graphics.fillRect(0,
                                GameCanvas.posY[8] - (20 - 3 * Math.min(GameCanvas.idleFrames, 10)) / 2,
                                GameCanvas.screenWidth,
                                20 - 3 * Math.min(GameCanvas.idleFrames, 10));
                    }

                    TextUtil.drawCenteredLine(graphics, "\u606d\u559c\u8fc7\u5173", 240,
                            GameCanvas.posY[7] + 5, 10092339, 0);
                    // Results appear one after another: time after frame 10, score after 15, star
                    // count after 20 and the star row after 25. The time is right-anchored at x
                    // 115 and the score left-anchored at x 125, leaving a 10 px gap at the centre.
                    if (GameCanvas.idleFrames > 10) {
                        TextUtil.drawOutlinedString(graphics,
                                "\u65f6\u95f4:" + GameCanvas.levelTimeText, 115,
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15,
                                16777215, -1, Graphics.TOP | Graphics.RIGHT);
                    }

                    if (GameCanvas.idleFrames > 15) {
                        TextUtil.drawOutlinedString(graphics,
                                "\u5f97\u5206:" + GameCanvas.levelScore, 125,
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15,
                                16777215, -1, 0);
                    }

                    if (GameCanvas.idleFrames > 20) {
                        TextUtil.drawCenteredLine(graphics, "\u4f60\u83b7\u5f97" + Integer.toString(GameCanvas.levelStars) +
                                        "\u9897\u661f", 240,
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15 + GameTexts.fontHeight,
                                16777215, -1);
                    }

                    if (GameCanvas.idleFrames > 25) {
                        // The number of animated stars equals levelStars, and the rest show image
                        // 15; levelStars 3 gives 3 animated and 2 empty. Above 5, emptyCount goes
                        // negative and all five are animated.
                        drawStarRow(graphics, 5, 5 - GameCanvas.levelStars, 125,
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 20 + GameTexts.fontHeight * 2);
                    }

                    // The upper rule widens at 10 px per frame per side; the lower rule sits at a
                    // fixed 103 px below the panel top.
                    if (GameCanvas.idleFrames > 5) {
                        graphics.setClip(0, GameCanvas.posY[7], GameCanvas.screenWidth, 120);
                        graphics.setColor(16777215);
                        graphics.setStrokeStyle(Graphics.DOTTED);
                        graphics.drawLine(
                                120 - Math.min(10 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 10,
                                120 + Math.min(10 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 10);
                        graphics.drawLine(
                                120 - Math.min(10 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 103,
                                120 + Math.min(10 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 103);
                    }
                } else {
                    GameCanvas.idleFrames = 0;
                }

                drawImageAnchored(graphics, 11, GameCanvas.posX[4], GameCanvas.posY[4], Graphics.HCENTER | Graphics.VCENTER);
                drawImageAnchored(graphics, 12, GameCanvas.posX[6], GameCanvas.posY[6], Graphics.HCENTER | Graphics.VCENTER);
                return;
            // States 18 and 19 share one layout, with the same arrival reset and flash bar as
            // state 17; only the red message text depends on which state is current.
            case 18:
            case 19:
                drawTiledBackground(graphics, 0, GameCanvas.posY[7], 240, GameCanvas.sizeH[7]);
                drawTiledBackground(graphics, 0, GameCanvas.posY[8], 240, GameCanvas.sizeH[8]);
                if (GameCanvas.posY[7] == GameCanvas.targetPosY[7]) {
                    if (GameCanvas.idleFrames < 10) {
                        graphics.setClip(0, GameCanvas.posY[8] -
                                        (20 - 3 * Math.min(GameCanvas.idleFrames, 10)) / 2,
                                GameCanvas.screenWidth,
                                20 - 3 * Math.min(GameCanvas.idleFrames, 10));
                        graphics.setColor(16777215);
                        graphics.setStrokeStyle(Graphics.SOLID);
                        graphics.fillRect(0,
                                GameCanvas.posY[8] - (20 - 3 * Math.min(GameCanvas.idleFrames, 10)) / 2,
                                GameCanvas.screenWidth,
                                20 - 3 * Math.min(GameCanvas.idleFrames, 10));
                    }

                    TextUtil.drawCenteredLine(graphics,
                            String.valueOf(GameCanvas.currentLevel + 1) + "  " + GameTexts.stageNames[GameCanvas.currentLevel],
                            240, GameCanvas.posY[7] + GameTexts.fontHeight / 2, 16763955, 0);
                    if (GameCanvas.idleFrames > 10) {
                        TextUtil.drawCenteredLine(graphics, GameCanvas.state == 18 ?
                                        "\u4f60\u5931\u8d25\u4e86!" : "\u65f6\u95f4\u5230\u4e86!", 240, 160, 16711680, 0);
                    }

                    if (GameCanvas.idleFrames > 5) {
                        graphics.setClip(0, GameCanvas.posY[7], GameCanvas.screenWidth, 120);
                        graphics.setColor(16777215);
                        graphics.setStrokeStyle(Graphics.DOTTED);
                        graphics.drawLine(
                                120 - Math.min(10 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15,
                                120 + Math.min(10 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15);
                        graphics.drawLine(
                                120 - Math.min(10 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 103,
                                120 + Math.min(10 * (GameCanvas.idleFrames - 5), 90),
                                GameCanvas.posY[7] + 103);
                    }
                } else {
                    GameCanvas.idleFrames = 0;
                }

                drawImageAnchored(graphics, 11, GameCanvas.posX[4], GameCanvas.posY[4], Graphics.HCENTER | Graphics.VCENTER);
                drawImageAnchored(graphics, 12, GameCanvas.posX[6], GameCanvas.posY[6], Graphics.HCENTER | Graphics.VCENTER);
                return;
            // State 22 redraws the intro panel with its hint and a blinking prompt. The upper rule
            // is drawn here and the lower one through the shared line at the end.
            case 22:
                drawTiledBackground(graphics, 0, GameCanvas.posY[7], 240, GameCanvas.sizeH[7]);
                drawTiledBackground(graphics, 0, GameCanvas.posY[8], 240, GameCanvas.sizeH[8]);
                TextUtil.drawCenteredLine(graphics,
                        String.valueOf(GameCanvas.currentLevel + 1) + "  " + GameTexts.stageNames[GameCanvas.currentLevel],
                        240, GameCanvas.posY[7] + GameTexts.fontHeight / 2, 16763955, 0);
                // Unlike state 15, this is not gated on panel arrival. Up to frame 5 the width
                // would be 0 or less, so the hint waits until the rules open.
                if (GameCanvas.idleFrames > 5) {
                    this.drawWrappedText(graphics, GameTexts.levelHints[GameCanvas.currentLevel],
                            120 - Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                            GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 20,
                            Math.min(15 * (GameCanvas.idleFrames - 5), 90) * 2, 16777215);
                }
                if (GameCanvas.idleFrames > 15) {
                    if (GameCanvas.idleFrames % 14 < 7) {
                        TextUtil.drawCenteredLine(graphics, "\u7ee7\u7eed", 240,
                                GameCanvas.posY[8] + GameTexts.fontHeight * 4, 16763955, 0);
                    }
                }

                graphics.setClip(0, GameCanvas.posY[7], GameCanvas.screenWidth, 120);
                graphics.setColor(16777215);
                graphics.setStrokeStyle(Graphics.DOTTED);
                graphics.drawLine(120 - Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                        GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15,
                        120 + Math.min(15 * (GameCanvas.idleFrames - 5), 90),
                        GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 15);
                x1 = 120 - Math.min(15 * (GameCanvas.idleFrames - 5), 90);
                y1 = GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 20 + GameTexts.fontHeight * 3;
                x2 = 120 + Math.min(15 * (GameCanvas.idleFrames - 5), 90);
                y2 = GameCanvas.posY[7] + 5 + 2 * ssfResources[0].height + 20 + GameTexts.fontHeight * 3;
                break;
            default:
                return;
        }

        // Draws with the clip, colour and dotted stroke that the breaking case left set.
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Shows the elapsed time at the top right and a row of five stars centred at x 215. The number
     * of animated stars drops with time: five below 46 s, four below 56 s, three below 66 s, two
     * below 91 s, and one after that, with the rest drawn as image 15.
     */
    public final void drawTimer(Graphics graphics) {
        if (integrityValue14 != CheckTable.values[14]) return;

        TextUtil.drawOutlinedString(graphics,
                "\u65f6\u95f4:" + GameCanvas.transition.format(4), 240, 0, 16777215, -1, Graphics.TOP | Graphics.RIGHT);
        if (GameCanvas.transition.elapsed() < 46000L) {
            // drawStarBurst with 5 gives the same five animated stars as drawStarRow with no empty
            // slots; stars land at x 190, 200, up to 230.
            drawStarBurst(graphics, 5, 215, 36);
        } else {

            if (GameCanvas.transition.elapsed() < 56000L) {
                drawStarRow(graphics, 5, 1, 215, 36);
            } else {

                if (GameCanvas.transition.elapsed() < 66000L) {
                    drawStarRow(graphics, 5, 2, 215, 36);
                } else {

                    if (GameCanvas.transition.elapsed() < 91000L) {
                        drawStarRow(graphics, 5, 3, 215, 36);
                    } else {
                        drawStarRow(graphics, 5, 4, 215, 36);
                    }
                }
            }
        }
    }

    /**
     * Called once per frame. It either advances a running wipe by one step, or draws the current
     * screen image and arms a wipe for the next call. A wipe is armed once the current image has
     * shown for over 200 ms and differs from GameCanvas.targetImage.
     */
    public final void drawTransition(Graphics graphics) {
        if (integrityValue16 != CheckTable.values[16]) return;

        // The old image is drawn whole first, then the new image is painted through narrow clip
        // strips over it, so only the revealed part changes.
        if (GameCanvas.transitionActive) {
            drawImageAnchored(graphics, GameCanvas.transitionFromImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            // Wipe the new image in through strips of shrinking width
            switch (GameCanvas.transitionType) {
                // Type -1 sweeps left to right: a solid area up to x = step * 4, then strips 16,
                // 12, 8 and 4 px wide ahead of it at (step + 7) * 4, (step + 13) * 4 and (step +
                // 19) * 4, so the edge breaks into bands. From step -20 everything is off screen;
                // at 4 per frame the step reaches 84, past 80, after 27 frames and ends the wipe.
                case -1:
                    graphics.setClip(0, 0, GameCanvas.transitionStep * 4, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(GameCanvas.transitionStep * 4, 0, 16, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip((GameCanvas.transitionStep + 7) * 4, 0, 12, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip((GameCanvas.transitionStep + 13) * 4, 0, 8, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip((GameCanvas.transitionStep + 19) * 4, 0, 4, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    if (GameCanvas.transitionStep > 80) {
                        GameCanvas.transitionActive = false;
                        GameCanvas.currentImage = GameCanvas.transitionToImage;
                        return;
                    }
                    GameCanvas.transitionStep += 4;
                    return;
                // Type 0 closes in from both sides, with a solid area from each edge and mirrored
                // strips, and advances 3 per frame. The two solid areas meet at x 120 when step is
                // 30; from -20 the step reaches 52, past 50, after 25 frames. Math.max keeps the
                // right area's start from going below 0.
                case 0:
                    graphics.setClip(0, 0, GameCanvas.transitionStep * 4, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(Math.max(0, 240 - GameCanvas.transitionStep * 4), 0, 240, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(GameCanvas.transitionStep * 4, 0, 16, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip((GameCanvas.transitionStep + 7) * 4, 0, 12, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip((GameCanvas.transitionStep + 13) * 4, 0, 8, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip((GameCanvas.transitionStep + 19) * 4, 0, 4, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(240 - (GameCanvas.transitionStep + 19) * 4, 0, 4, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(240 - (GameCanvas.transitionStep + 13) * 4, 0, 8, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(240 - (GameCanvas.transitionStep + 7) * 4, 0, 12, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(240 - GameCanvas.transitionStep * 4, 0, 16, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    if (GameCanvas.transitionStep > 50) {
                        GameCanvas.transitionActive = false;
                        GameCanvas.currentImage = GameCanvas.transitionToImage;
                        return;
                    }
                    GameCanvas.transitionStep += 3;
                    return;
                // Type 1 mirrors type -1 and sweeps right to left, with the same step size and end
                // point.
                case 1:
                    graphics.setClip(Math.max(0, 240 - GameCanvas.transitionStep * 4), 0, 240, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(240 - (GameCanvas.transitionStep + 19) * 4, 0, 4, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(240 - (GameCanvas.transitionStep + 13) * 4, 0, 8, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(240 - (GameCanvas.transitionStep + 7) * 4, 0, 12, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(240 - GameCanvas.transitionStep * 4, 0, 16, 320);
                    graphics.drawImage(pngImages[GameCanvas.transitionToImage], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    if (GameCanvas.transitionStep > 80) {
                        GameCanvas.transitionActive = false;
                        GameCanvas.currentImage = GameCanvas.transitionToImage;
                        return;
                    }
                    GameCanvas.transitionStep += 4;
                    return;
                // Any other type draws only the old image and changes no state, so the wipe stays
                // active without advancing.
                default:
                    return;
            }
        }

        // With no wipe running, the current image is drawn, and a new wipe is armed when it
        // differs from the target and more than 200 ms have passed since GameCanvas.lastKeyTime;
        // the wipe starts on the next call.
        drawImageAnchored(graphics, GameCanvas.currentImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        if (System.currentTimeMillis() - GameCanvas.lastKeyTime > 200L
                && GameCanvas.currentImage != GameCanvas.targetImage) {
            GameCanvas.transitionActive = true;
            // Starting at -20 puts every strip off screen at first (the leading 4 px strip sits at
            // x -4), so the new image enters from the edge.
            GameCanvas.transitionStep = -20;
            GameCanvas.transitionToImage = GameCanvas.targetImage;
            GameCanvas.transitionFromImage = GameCanvas.currentImage;
            // The type is copied at the start, so changing GameCanvas.scrollDir later leaves a
            // running wipe unchanged.
            GameCanvas.transitionType = GameCanvas.scrollDir;
        }
    }

    /**
     * Fills a rectangle with 20x20 tiles of image 10, clipping each cell to the area; the last row
     * and column are cut short. Height 75 gives rows 0 to 3, the last 15 px tall; width 240 gives
     * a thirteenth column of width 0, which draws nothing. The clip is left on the last cell.
     */
    public static void drawTiledBackground(Graphics gfx, int x, int y, int width, int height) {
        if (integrityValue14 != CheckTable.values[14]) return;

        for (int col = 0; col <= width / 20; ++col) {
            for (int row = 0; row <= height / 20; ++row) {
                gfx.setClip(x + col * 20, y + row * 20,
                        Math.min(width - col * 20, 20),
                        Math.min(height - row * 20, 20));
                gfx.drawImage(pngImages[10], x + col * 20, y + row * 20, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Builds a panel from parts of image 9: 8x8 corners, then edges and centre in 20 px steps with
     * the last tile clipped. Anchoring at the right or bottom aligns the image's right or bottom
     * edge with the panel's. The clip is left on the last centre cell.
     */
    public static void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
        if (integrityValue15 != CheckTable.values[15]) return;
        g.setClip(x, y, 8, 8);
        g.drawImage(pngImages[9], x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + w - 8, y, 8, 8);
        // Placing the image at x + w - 36 puts its columns 28 to 35 in the 8 px corner clip; the
        // lower corners use rows 28 to 35 the same way.
        g.drawImage(pngImages[9], x + w - 36, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y + h - 8, 8, 8);
        g.drawImage(pngImages[9], x, y + h - 36, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + w - 8, y + h - 8, 8, 8);
        g.drawImage(pngImages[9], x + w - 36, y + h - 36, Graphics.TOP | Graphics.LEFT);
        // Top and bottom edges use image columns 8 to 27 in 20 px steps. For w = 100 the loop runs
        // i from 0 to 84 / 20 = 4, and the last strip is min(84 - 80, 20) = 4 px wide. The bottom
        // edge is anchored at its bottom so the image's bottom rows are shown.
        for (int i = 0; i <= (w - 16) / 20; ++i) {
            g.setClip(x + 8 + i * 20, y, Math.min(w - 16 - i * 20, 20), 8);
            g.drawImage(pngImages[9], x + i * 20, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(x + 8 + i * 20, y + h - 8, Math.min(w - 16 - i * 20, 20), 8);
            g.drawImage(pngImages[9], x + i * 20, y + h, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Left and right edges step down in 20 px rows; the right edge is anchored by its right
        // side at x + w, showing the image's rightmost columns.
        for (int i = 0; i <= (h - 16) / 20; ++i) {
            g.setClip(x, y + 8 + i * 20, 8, Math.min(h - 16 - i * 20, 20));
            g.drawImage(pngImages[9], x, y + i * 20, Graphics.TOP | Graphics.LEFT);
            g.setClip(x + w - 8, y + 8 + i * 20, 8, Math.min(h - 16 - i * 20, 20));
            g.drawImage(pngImages[9], x + w, y + i * 20, Graphics.TOP | Graphics.RIGHT);
        }
        // The centre is filled with image rows and columns 8 to 27 in a grid of 20 px cells with
        // the same clipped last row and column as the edges.
        for (int i = 0; i <= (w - 16) / 20; ++i) {
            for (int j = 0; j <= (h - 16) / 20; ++j) {
                g.setClip(x + 8 + i * 20, y + 8 + j * 20, Math.min(w - 16 - i * 20, 20),
                        Math.min(h - 16 - j * 20, 20));
                g.drawImage(pngImages[9], x + i * 20, y + j * 20, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws count animated stars 10 px apart, centred on x: for count 5 at x 215 they land at 190
     * to 230. Each star's clock is 50 ms behind the one before, so their animations run out of
     * step.
     */
    private static void drawStarBurst(Graphics g, int count, int x, int y) {
        if (integrityValue14 != CheckTable.values[14]) return;
        for (int i = 0; i < count; ++i) {
            lqaResources[4].draw(g, 0,
                    System.currentTimeMillis() - 50 * i,
                    x - 5 * count + 10 * i, y, true);
        }
    }

    /**
     * The first totalStars - emptyCount positions are animated and the rest show image 15, using
     * the same spacing as drawStarBurst; emptyCount 2 of 5 gives three animated and two plain.
     */
    private static void drawStarRow(Graphics g, int totalStars, int emptyCount, int x, int y) {
        if (integrityValue15 != CheckTable.values[15]) return;
        for (int i = 0; i < totalStars; ++i) {
            if (i < totalStars - emptyCount) {
                lqaResources[4].draw(g, 0,
                        System.currentTimeMillis() - 50 * i,
                        x - 5 * totalStars + 10 * i, y, true);
            } else {
                drawImageAnchored(g, 15, x - 5 * totalStars + 10 * i, y, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Clips to the image's own box before drawing, replacing any earlier clip. An anchor other
     * than the nine below keeps the current clip.
     */
    public static void drawImageAnchored(Graphics gfx, int index, int x, int y, int anchor) {
        if (integrityValue17 != CheckTable.values[17]) return;

        switch (anchor) {
            // Halving with >> 1 centres the clip on x and y the same way the anchor centres the
            // image, so the clip covers the drawn image.
            case Graphics.HCENTER | Graphics.VCENTER:
                gfx.setClip(x - (imageWidths[index] >> 1), y - (imageHeights[index] >> 1),
                        imageWidths[index], imageHeights[index]);
                break;
            case Graphics.VCENTER | Graphics.LEFT:
                gfx.setClip(x, y - (imageHeights[index] >> 1), imageWidths[index], imageHeights[index]);
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                gfx.setClip(x - imageWidths[index], y - (imageHeights[index] >> 1),
                        imageWidths[index], imageHeights[index]);
                break;
            case Graphics.TOP | Graphics.HCENTER:
                gfx.setClip(x - (imageWidths[index] >> 1), y, imageWidths[index], imageHeights[index]);
                break;
            case Graphics.TOP | Graphics.LEFT:
                gfx.setClip(x, y, imageWidths[index], imageHeights[index]);
                break;
            case Graphics.TOP | Graphics.RIGHT:
                gfx.setClip(x - imageWidths[index], y, imageWidths[index], imageHeights[index]);
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                gfx.setClip(x - (imageWidths[index] >> 1), y - imageHeights[index], imageWidths[index], imageHeights[index]);
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                gfx.setClip(x, y - imageHeights[index], imageWidths[index], imageHeights[index]);
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                gfx.setClip(x - imageWidths[index], y - imageHeights[index], imageWidths[index], imageHeights[index]);
        }

        // An image never loaded has sizes 0, giving an empty clip; an unloaded one keeps its old
        // sizes. In both cases only a log line is printed, and the clip stays changed.
        if (pngImages[index] == null) {
            System.out.println("*** resImages[" + index + "] is NULL");
            return;
        } else {
            gfx.drawImage(pngImages[index], x, y, anchor);
        }
    }

    /**
     * Draws image 5 turned a quarter turn from the top-left corner, then image 8 centred on the
     * canvas and text 58 in font 0 below it. Needs texts loaded, font 0 and images 5 and 8 in the
     * caches.
     */
    public final void drawRotatePrompt(Graphics graphics) {
        if (integrityValue15 != CheckTable.values[15]) {
            return;
        } else {
            // The 240x320 region is drawn rotated a quarter turn.
            graphics.drawRegion(pngImages[5], 0, 0, 240, 320, Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawImageAnchored(graphics, 8, this.game.getWidth() >> 1, this.game.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
            // Addition binds before the shift, so the whole sum is halved: canvas height 320 and
            // image height 40 give (320 + 40 + 10) >> 1 = 185, 5 px below the image's bottom at
            // 180.
            ssfResources[0].drawString(graphics, texts[58].toCharArray(), this.game.getWidth() >> 1, this.game.getHeight() + pngImages[8].getHeight() + 10 >> 1, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
