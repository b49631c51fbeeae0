package unnamed;

import com.lemonquest.circulate.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    public GameMIDlet midlet;
    public GameRenderer screens;
    public Sound sound;

    private static boolean running;
    private static long startTime;
    public static long frameTime;
    public static long stateTimer = 0L;

    public static int lastKeyCode;
    public static long lastKeyTime = 0;

    public static String moreGamesUrl = null;
    public static boolean moreGamesEnabled = false;

    public static boolean soundOn = false;
    public static boolean vibrateOn = false;
    public static boolean oneKeyControl = true;

    public static int loadProgress = 0;
    public static int loadTotal = 1;

    public static int cheatIndex = 0;
    public static boolean cheatUnlocked = false;

    public static boolean showDebug = false;
    public static boolean editorMode = false;
    public static int frameCounter = 0;
    public static int idleFrames = 0;
    public static int previousState = 0;
    public static int state = 0;
    public static int subState = 0;
    public static KeyInput keyInput = null;
    public static Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int currentImage = 0;
    public static int targetImage = 0;
    public static int transitionFromImage = 0;
    public static int transitionToImage = 0;
    public static int transitionType = 0;
    public static boolean transitionActive = false;
    public static int transitionStep = 0;
    public static int scrollDir = 0;

    private static boolean upHeld = false;
    private static boolean downHeld = false;
    public int topLine = 0;
    public static boolean spinningForward = false;
    public static boolean spinningBackward = false;
    private static long spinStartTime = 0;
    public static long nextRepeatTime = 0;
    public static int selectedOption = 0;
    public static int[] posX = new int[9];
    public static int[] targetPosX = new int[9];
    public static int[] posY = new int[9];
    public static int[] targetPosY = new int[9];
    public static int[] sizeW = new int[9];
    public static int[] sizeH = new int[9];
    public static int[] targetSizeW = new int[9];
    public static int[] targetSizeH = new int[9];
    public static boolean[] onScreen = new boolean[9];
    public static boolean animating = true;
    public static ItemWheel menu;
    public static Menu board;
    public static MenuScreen selector;
    public static GameWorld level;
    public static Transition transition;
    public static long idleTimeout = 600000L;
    public static String[] levelTexts = null;
    public static String[] titles = new String[50];
    public static String[] subtitles = new String[50];
    public static int[] levelIcons = new int[50];
    public static int[] levelImages = new int[50];
    public static int currentLevel = 0;
    public static String levelTimeText = null;
    public static long levelTime = 0;
    public static int levelScore = 0;
    public long levelStartTime = 0;
    public static int levelStars = 0;
    public static int[] levelGoals = new int[50];
    public static long[] bestTimes = new long[50];
    public static int[] bestScores = new int[50];
    public static int[] bestStars = new int[50];
    public static int totalStars = 0;
    public static int totalScore = 0;
    public static int playedLevels = 0;
    public static int perfectLevels = 0;
    public static String[] trophyTitles = new String[25];
    public static String[] trophyDescriptions = new String[25];
    public static boolean[] trophyEnabled = new boolean[25];
    public static boolean[] trophyUnlocked = new boolean[25];
    public static int[] trophyPoints = new int[25];
    public static int[] trophyThresholds = new int[25];
    public static int[] trophyProgress = new int[25];
    public static boolean[] trophyPending = new boolean[25];
    public static int pendingTrophy = 0;
    public static int unlockedTrophies = 0;
    public static int trophyScore = 0;
    public int parseOffset;

    public GameCanvas(GameMIDlet midlet) {
        setFullScreenMode(true);
        GameTexts.wrapHelpText();
        this.midlet = midlet;
        this.screens = new GameRenderer(this);
        keyInput = new KeyInput();
        transition = new Transition();
        this.sound = new Sound();
        vibrateOn = true;
        try {
            moreGamesUrl = this.midlet.getAppProperty("URL_ECAP_GMG");
            if (moreGamesUrl != null && moreGamesUrl.length() > 5) {
                moreGamesEnabled = true;
                System.out.println(new StringBuffer().append("MoreGames Enabled -> '").append(moreGamesUrl).append("'").toString());
            }
        } catch (Exception e) {
            moreGamesUrl = null;
            moreGamesEnabled = false;
        }
        loadConfig();
        screens.initGameData();
        GameRenderer.loadResource(0, 2);
        GameRenderer.loadResource(7, 1);
        GameRenderer.loadResource(6, 1);
        GameRenderer.loadResource(16, 1);
        GameRenderer.loadResource(17, 1);
        // The turn-the-phone screen draws images 5 and 8, and the phone may turn during the
        // splashes.
        GameRenderer.loadResource(5, 1);
        GameRenderer.loadResource(8, 1);
        stateTimer = System.currentTimeMillis();
        state = 1;
        if (GameCanvas.editorMode) {
            state = 4;
            subState = 24;
            currentLevel = 0;
            titles[0] = "EDITOR";
            subtitles[0] = "Circulate Mobile";
            System.out.println("***********************");
            System.out.println("*     EDITOR MODE     *");
            System.out.println("***********************");
        }
    }

    private void updateFrame() {
        if (CheckTable.values[1] != GameCanvas.integrityGate1) {
            return;
        }
        if (getWidth() == 320 && state != 26) {
            if (state == 16) {
                state = 20;
                menu.mode = 2;
                menu.setItemPosition(2, 0, 80);
                menu.selected = 2;
                menu.setRotation(0);
                transition.stop();
            }
            previousState = state;
            state = 26;
        }
        switch (state) {
            case 1:
                if (System.currentTimeMillis() > stateTimer + 3000) {
                    state = 27;
                    stateTimer = System.currentTimeMillis();
                } else {
                    idleFrames = 0;
                }
                keyInput.clear();
                break;
            case 2:
                if (System.currentTimeMillis() > stateTimer + 3000) {
                    state = 4;
                    subState = 0;
                } else {
                    idleFrames = 0;
                }
                keyInput.clear();
                break;
            case 3:
                handleSoundToggle();
                keyInput.clear();
                break;
            case 4:
                loadResources();
                keyInput.clear();
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 13:
            case 14:
                handleMenuSelect();
                break;
            case 9:
            case 15:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
            case 25:
                handleGameInput();
                break;
            case 11:
            case 12:
                if (frameTime >= nextRepeatTime) {
                    if (upHeld) {
                        menu.scrollPos = Math.max(0, menu.scrollPos - 1);
                    } else if (downHeld) {
                        menu.scrollPos = Math.max(0, menu.scrollPos + 1);
                    }
                    nextRepeatTime = frameTime + 200;
                }
                handleScrollInput();
                break;
            case 16:
            case 24:
                handlePlayInput();
                if (state != 16 && state != 24) {
                    break;
                }
                level.update();
                break;
            case 21:
                if (frameTime >= nextRepeatTime) {
                    if (upHeld) {
                        selectedOption = Math.max(0, selectedOption - 1);
                    } else if (downHeld) {
                        selectedOption = Math.max(0, selectedOption + 1);
                    }
                    nextRepeatTime = frameTime + 200;
                }
                handleScrollInput();
                break;
            case 26:
                if (getWidth() == 240) {
                    state = previousState;
                    keyInput.clear();
                }
                break;
            case 27:
                if (System.currentTimeMillis() > stateTimer + 3000) {
                    state = 2;
                    stateTimer = System.currentTimeMillis();
                } else {
                    idleFrames = 0;
                }
                keyInput.clear();
                break;
        }
        Effects.update();
    }

    private void loadResources() {
        if (CheckTable.values[7] != GameCanvas.integrityGate7) {
            return;
        }
        switch (subState) {
            case 24:
                System.out.println("*** processLoading(): loading necessary resources ***");
                loadTotal = 10;
                loadProgress = 0;
                GameCanvas.screenWidth = getWidth();
                GameCanvas.screenHeight = getHeight();
                level = new GameWorld(this);
                level.loadLevel("/editor.lev");
                GameCanvas.currentImage = GameCanvas.targetImage;
                GameRenderer.loadResource(GameCanvas.currentImage, 1);
                GameRenderer.loadResource(3, 0);
                GameRenderer.loadResource(3, 2);
                GameRenderer.loadResource(1, 2);
                GameRenderer.loadResource(2, 2);
                GameRenderer.loadResource(10, 1);
                GameRenderer.loadResource(4, 0);
                GameRenderer.loadResource(6, 0);
                GameRenderer.loadResource(7, 0);
                GameRenderer.loadResource(8, 0);
                GameRenderer.loadResource(5, 0);
                GameRenderer.loadResource(9, 0);
                GameRenderer.loadResource(10, 0);
                GameRenderer.loadResource(14, 1);
                GameRenderer.loadResource(13, 1);
                GameRenderer.loadResource(11, 0);
                GameRenderer.loadResource(12, 0);
                GameRenderer.loadResource(13, 0);
                initSprites();
                state = 24;
                transition.rewind();
                transition.start();
                GameWorld.frameCounter = 1L;
                FixedMath.sqrtCallCount = 0L;
                return;
            default:
                System.out.println("*** processLoading(): loading all resources ***");
                loadTotal = 10;
                loadProgress = 0;
                GameCanvas.screenWidth = getWidth();
                GameCanvas.screenHeight = getHeight();
                currentImage = 5;
                targetImage = 5;
                transitionFromImage = 5;
                transitionToImage = 5;
                GameRenderer.unloadResource(7, 1);
                GameRenderer.unloadResource(6, 1);
                GameRenderer.unloadResource(16, 1);
                GameRenderer.unloadResource(17, 1);
                GameRenderer.loadResource(3, 2);
                GameRenderer.loadResource(1, 2);
                GameRenderer.loadResource(2, 2);
                GameRenderer.loadResource(8, 1);
                GameRenderer.loadResource(5, 1);
                loadProgress++;
                repaint();
                serviceRepaints();
                GameRenderer.loadResource(0, 1);
                GameRenderer.loadResource(1, 1);
                loadProgress++;
                repaint();
                serviceRepaints();
                GameRenderer.loadResource(2, 1);
                GameRenderer.loadResource(3, 1);
                GameRenderer.loadResource(4, 1);
                loadProgress++;
                repaint();
                serviceRepaints();
                GameRenderer.loadResource(1, 0);
                GameRenderer.loadResource(3, 0);
                GameRenderer.loadResource(9, 1);
                loadProgress++;
                repaint();
                serviceRepaints();
                GameRenderer.loadResource(11, 1);
                GameRenderer.loadResource(12, 1);
                GameRenderer.loadResource(2, 0);
                loadProgress++;
                repaint();
                serviceRepaints();
                GameRenderer.loadResource(10, 1);
                GameRenderer.loadResource(4, 0);
                GameRenderer.loadResource(6, 0);
                loadProgress++;
                repaint();
                serviceRepaints();
                GameRenderer.loadResource(7, 0);
                GameRenderer.loadResource(8, 0);
                GameRenderer.loadResource(5, 0);
                loadProgress++;
                repaint();
                serviceRepaints();
                GameRenderer.loadResource(9, 0);
                GameRenderer.loadResource(10, 0);
                GameRenderer.loadResource(14, 1);
                GameRenderer.loadResource(13, 1);
                GameRenderer.loadResource(11, 0);
                GameRenderer.loadResource(12, 0);
                GameRenderer.loadResource(13, 0);
                GameRenderer.loadResource(15, 1);
                loadProgress++;
                repaint();
                serviceRepaints();
                menu = new ItemWheel(this, 3);
                if (moreGamesEnabled) {
                    menu.setItems(0, new String[]{GameRenderer.texts[11], GameRenderer.texts[13], GameRenderer.texts[14], GameRenderer.texts[15], GameRenderer.texts[16], GameRenderer.texts[12], GameRenderer.texts[17]});
                    menu.setSubItems(0, new String[]{"开始游戏", "称号列表", "游戏选项", "游戏帮助", "游戏关于", "更多游戏", "退出游戏"});
                } else {
                    menu.setItems(0, new String[]{GameRenderer.texts[11], GameRenderer.texts[13], GameRenderer.texts[14], GameRenderer.texts[15], GameRenderer.texts[16], GameRenderer.texts[17]});
                    menu.setSubItems(0, new String[]{"开始游戏", "称号列表", "游戏选项", "游戏帮助", "游戏关于", "退出游戏"});
                }
                menu.setItems(1, new String[]{
                    new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(soundOn ? GameRenderer.texts[25] : GameRenderer.texts[26]).toString(),
                    new StringBuffer().append(GameRenderer.texts[22]).append(" ").append(vibrateOn ? GameRenderer.texts[25] : GameRenderer.texts[26]).toString(),
                    oneKeyControl ? GameRenderer.texts[23] : GameRenderer.texts[24],
                    GameRenderer.texts[6],
                    GameRenderer.texts[19]
                });
                menu.setSubItems(1, new String[]{soundOn ? "声音开启" : "声音关闭",
                    vibrateOn ? "震动开启" : "震动关闭",
                    oneKeyControl ? "控制：一" : "控制：二",
                    "到主菜单",
                    "重新开始"
                });
                menu.setItems(2, new String[]{GameRenderer.texts[8], GameRenderer.texts[9], GameRenderer.texts[15],
                    new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(soundOn ? GameRenderer.texts[25] : GameRenderer.texts[26]).toString(),
                    new StringBuffer().append(GameRenderer.texts[22]).append(" ").append(vibrateOn ? GameRenderer.texts[25] : GameRenderer.texts[26]).toString(),
                    GameRenderer.texts[17]
                });
                menu.setSubItems(2, new String[]{"继续游戏", "重新开始", "游戏帮助",
                    soundOn ? "声音开启" : "声音关闭",
                    vibrateOn ? "震动开启" : "震动关闭",
                    "退出关卡"
                });
                menu.mode = 2;
                menu.setItemPosition(0, 0, 80);
                board = new Menu(this);
                selector = new MenuScreen(this);
                System.out.println("   Board & Levels");
                level = new GameWorld(this);
                if (editorMode) {
                    level.loadLevel("/editor.lev");
                } else {
                    levelTexts = level.loadLevelList();
                    GameWorld.loadLevelTable();
                }
                loadProgress++;
                repaint();
                serviceRepaints();
                loadScores();
                loadTrophies();
                initSprites();
                ItemWheel.initDefaults();
                loadProgress = loadTotal;
                repaint();
                serviceRepaints();
                if (editorMode) {
                    state = 24;
                    transition.rewind();
                    transition.start();
                    return;
                }
                state = 3;
                subState = 0;
                return;
        }
    }

    private void handleScrollInput() {
        if (CheckTable.values[2] != GameCanvas.integrityGate2) {
            return;
        }
        while (keyInput.available) {
            char key = keyInput.nextKey();
            if (keyInput.released != 0) {
                upHeld = false;
                downHeld = false;
                keyInput.clear();
            } else {
                switch (key) {
                    case '\u0001':
                    case '\u0002':
                    case '5':
                        topLine = 0;
                        if (state == 21) {
                            state = 20;
                            menu.mode = 2;
                            menu.setItemPosition(2, 0, 80);
                            menu.selected = 2;
                        } else {
                            menu.mode = 2;
                            menu.selected = 0;
                            if (state == 11) {
                                topLine = 0;
                                menu.setRotation(menu.indexOfLabel(GameRenderer.texts[15]));
                            } else if (state != 12) {
                                break;
                            } else {
                                topLine = 0;
                                menu.setRotation(menu.indexOfLabel(GameRenderer.texts[16]));
                            }
                            state = 5;
                        }
                        break;
                    case '\u0005':
                    case '2':
                        downHeld = false;
                        upHeld = true;
                        nextRepeatTime = frameTime + 200;
                        menu.scrollPos = Math.max(0, menu.scrollPos - 1);
                        if (topLine > 0) {
                            topLine -= 1;
                        }
                        break;
                    case '\u0006':
                    case '8':
                        downHeld = true;
                        upHeld = false;
                        nextRepeatTime = frameTime + 200;
                        menu.scrollPos += 1;
                        if (topLine + ItemWheel.visibleRows < ItemWheel.itemTotal) {
                            topLine += 1;
                        }
                        break;
                }
            }
        }
    }

    private void handleSoundToggle() {
        if (CheckTable.values[2] != GameCanvas.integrityGate2) {
            return;
        }
        while (keyInput.available) {
            char key = keyInput.nextKey();
            if (keyInput.released != 0) {
                continue;
            }
            switch (key) {
                case '\u0000':
                case '\u0002':
                case '5':
                    soundOn = true;
                    menu.setLabel(2, 3, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[25]).toString());
                    menu.setLabel(1, 0, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[25]).toString());
                    menu.setSubLabel(2, 3, "声音开启");
                    menu.setSubLabel(1, 0, "声音开启");
                    state = 5;
                    subState = 0;
                    try {
                        sound.play(0, -1);
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                    break;
                case '\u0001':
                    soundOn = false;
                    menu.setLabel(2, 3, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[26]).toString());
                    menu.setLabel(1, 0, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[26]).toString());
                    menu.setSubLabel(2, 3, "声音关闭");
                    menu.setSubLabel(1, 0, "声音关闭");
                    state = 5;
                    subState = 0;
                    break;
            }
        }
    }

    private void handleMenuSelect() {
        if (CheckTable.values[6] != GameCanvas.integrityGate6) {
            return;
        }
        while (keyInput.available) {
            char key = keyInput.nextKey();
            if (keyInput.released != 0) {
                continue;
            }
            checkCheatCode(key);

            if (state == 5) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        if (menu.getSelectedLabel().equals(GameRenderer.texts[11])) {
                            state = 6;
                            menu.mode = 2;
                            menu.drawItems(0, Effects.stepTime / 6);
                            board.resetLayout();
                            lastKeyTime = 0;
                            targetImage = levelImages[currentLevel];
                            transitionStep = 0;
                            break;
                        }
                        if (menu.getSelectedLabel().equals(GameRenderer.texts[13])) {
                            state = 7;
                            break;
                        }
                        if (menu.getSelectedLabel().equals(GameRenderer.texts[14])) {
                            state = 10;
                            menu.mode = 2;
                            menu.drawItems(0, Effects.stepTime / 6);
                            menu.setItemPosition(1, 0, 80);
                            menu.selected = 1;
                            menu.setRotation(0);
                            break;
                        }
                        if (menu.getSelectedLabel().equals(GameRenderer.texts[15])) {
                            state = 11;
                            menu.mode = 3;
                            menu.setLayout(GameRenderer.texts[15], GameRenderer.texts[33], 10, (screenHeight - screenHeight / 2) / 2 + 16, 220, 2 * screenHeight / 3 - 20);
                            trophyEnabled[17] = true;
                            trophyUnlocked[17] = true;
                            unlockedTrophies = ArrayStats.countTrue(trophyUnlocked);
                            trophyScore = sumTrophyPoints();
                            saveTrophies();
                            break;
                        }
                        if (menu.getSelectedLabel().equals(GameRenderer.texts[16])) {
                            state = 12;
                            menu.mode = 3;
                            menu.setLayout(GameRenderer.texts[16], GameRenderer.texts[34], 10, (screenHeight - screenHeight / 2) / 2 + 16, 220, 2 * screenHeight / 3 - 20);
                            trophyEnabled[18] = true;
                            trophyUnlocked[18] = true;
                            unlockedTrophies = ArrayStats.countTrue(trophyUnlocked);
                            trophyScore = sumTrophyPoints();
                            saveTrophies();
                            break;
                        }
                        if (menu.getSelectedLabel().equals(GameRenderer.texts[17])) {
                            state = 14;
                            menu.mode = 4;
                            break;
                        }
                        if (menu.getSelectedLabel().equals(GameRenderer.texts[12])) {
                            try {
                                soundOn = false;
                                menu.setLabel(2, 3, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[26]).toString());
                                menu.setLabel(1, 0, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[26]).toString());
                                menu.setSubLabel(2, 3, "声音关闭");
                                menu.setSubLabel(1, 0, "声音关闭");
                                Sound.stop(Sound.musicId);
                                midlet.platformRequest(moreGamesUrl);
                            } catch (Exception e) {
                            }
                            break;
                        }
                        break;
                    case '\u0003':
                    case '4':
                        menu.rotateBackward();
                        break;
                    case '\u0004':
                    case '6':
                        menu.rotateForward();
                        break;
                    case '*':
                        if (cheatUnlocked) {
                            showDebug = !showDebug;
                            break;
                        }
                        break;
                }
            } else if (state == 7) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        if (trophyEnabled[MenuScreen.selectedIndex]) {
                            state = 8;
                            break;
                        }
                        break;
                    case '\u0001':
                        state = 5;
                        break;
                    case '\u0005':
                    case '2':
                        MenuScreen.selectPrevious();
                        break;
                    case '\u0006':
                    case '8':
                        MenuScreen.selectNext();
                        break;
                }
            } else if (state == 8) {
                switch (key) {
                    case '\u0001':
                    case '\u0002':
                    case '5':
                        state = 7;
                        break;
                }
            } else if (state == 6) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        if (totalStars >= levelGoals[currentLevel]) {
                            state = 15;
                            GameWorld.layoutLevelIntro();
                            level.parseLevel(levelTexts[currentLevel]);
                            if (soundOn) {
                                Sound.stop(Sound.musicId);
                            }
                            levelStartTime = System.currentTimeMillis();
                            break;
                        }
                        break;
                    case '\u0001':
                        board.startExit(1);
                        ItemWheel.initDefaults();
                        lastKeyTime = 0;
                        targetImage = 5;
                        scrollDir = 0;
                        break;
                    case '\u0003':
                    case '4':
                        board.previousLevel();
                        scrollDir = 1;
                        break;
                    case '\u0004':
                    case '6':
                        board.nextLevel();
                        scrollDir = -1;
                        break;
                }
            } else if (state == 10) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        if (menu.getSelectedLabel().equals(GameRenderer.texts[6])) {
                            state = 5;
                            menu.mode = 2;
                            menu.drawItems(1, Effects.stepTime / 6);
                            menu.setItemPosition(0, 0, 80);
                            menu.selected = 0;
                            menu.setRotation(menu.indexOfLabel(GameRenderer.texts[14]));
                            break;
                        }
                        if (menu.getSelectedLabel().startsWith(GameRenderer.texts[21])) {
                            soundOn = !soundOn;
                            if (soundOn) {
                                menu.setLabel(2, 3, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[25]).toString());
                                menu.setLabel(1, 0, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[25]).toString());
                                menu.setSubLabel(2, 3, "声音开启");
                                menu.setSubLabel(1, 0, "声音开启");
                                sound.play(0, -1);
                            } else {
                                menu.setLabel(2, 3, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[26]).toString());
                                menu.setLabel(1, 0, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[26]).toString());
                                menu.setSubLabel(2, 3, "声音关闭");
                                menu.setSubLabel(1, 0, "声音关闭");
                                Sound.stop(Sound.musicId);
                            }
                            break;
                        }
                        if (menu.getSelectedLabel().startsWith(GameRenderer.texts[22])) {
                            vibrateOn = !vibrateOn;
                            if (vibrateOn) {
                                Display.getDisplay(midlet).vibrate(200);
                                menu.setLabel(1, 1, new StringBuffer().append(GameRenderer.texts[22]).append(" ").append(GameRenderer.texts[25]).toString());
                                menu.setLabel(2, 4, new StringBuffer().append(GameRenderer.texts[22]).append(" ").append(GameRenderer.texts[25]).toString());
                                menu.setSubLabel(1, 1, "震动开启");
                                menu.setSubLabel(2, 4, "震动开启");
                            } else {
                                menu.setLabel(1, 1, new StringBuffer().append(GameRenderer.texts[22]).append(" ").append(GameRenderer.texts[26]).toString());
                                menu.setLabel(2, 4, new StringBuffer().append(GameRenderer.texts[22]).append(" ").append(GameRenderer.texts[26]).toString());
                                menu.setSubLabel(1, 1, "震动关闭");
                                menu.setSubLabel(2, 4, "震动关闭");
                            }
                            break;
                        }
                        if (menu.getSelectedLabel().startsWith(GameRenderer.texts[23].substring(0, 4))) {
                            oneKeyControl = !oneKeyControl;
                            if (oneKeyControl) {
                                int idx = menu.indexOfLabel(GameRenderer.texts[24]);
                                menu.setLabel(1, idx, GameRenderer.texts[23]);
                                menu.setSubLabel(1, idx, "控制：一");
                                break;
                            } else {
                                int idx = menu.indexOfLabel(GameRenderer.texts[23]);
                                menu.setLabel(1, idx, GameRenderer.texts[24]);
                                menu.setSubLabel(1, idx, "控制：二");
                                break;
                            }
                        }
                        if (menu.getSelectedLabel().equals(GameRenderer.texts[19])) {
                            state = 13;
                            menu.mode = 4;
                            break;
                        }
                        break;
                    case '\u0001':
                        state = 5;
                        menu.mode = 2;
                        menu.drawItems(1, Effects.stepTime / 6);
                        menu.setItemPosition(0, 0, 80);
                        menu.selected = 0;
                        menu.setRotation(menu.indexOfLabel(GameRenderer.texts[14]));
                        break;
                    case '\u0003':
                    case '4':
                        menu.rotateBackward();
                        break;
                    case '\u0004':
                    case '6':
                        menu.rotateForward();
                        break;
                }
            } else if (state != 13) {
                if (state == 14) {
                    switch (key) {
                        case '\u0000':
                            saveConfig();
                            midlet.running = false;
                            running = false;
                            break;
                        case '\u0001':
                            state = 5;
                            menu.mode = 2;
                            break;
                    }
                }
            } else {
                switch (key) {
                    case '\u0000':
                        currentLevel = 0;
                        for (int i = 0; i < 50; i++) {
                            bestTimes[i] = 0;
                            bestScores[i] = 0;
                            bestStars[i] = 0;
                        }
                        totalScore = ArrayStats.sum(bestScores);
                        totalStars = ArrayStats.sum(bestStars);
                        for (int i = 0; i < 25; i++) {
                            trophyProgress[i] = 0;
                            trophyUnlocked[i] = false;
                            trophyEnabled[i] = true;
                            trophyPending[i] = false;
                        }
                        unlockedTrophies = ArrayStats.countTrue(trophyUnlocked);
                        trophyScore = sumTrophyPoints();
                        trophyEnabled[17] = false;
                        trophyEnabled[18] = false;
                        trophyEnabled[19] = false;
                        trophyEnabled[20] = false;
                        trophyEnabled[21] = false;
                        trophyEnabled[22] = false;
                        trophyEnabled[23] = false;
                        trophyEnabled[24] = false;
                        saveScores();
                        saveTrophies();
                    case '\u0001':
                        state = 10;
                        menu.mode = 2;
                        break;
                }
            }
        }
    }

    private void handleGameInput() {
        if (CheckTable.values[4] != GameCanvas.integrityGate4) {
            return;
        }
        while (keyInput.available) {
            char key = keyInput.nextKey();
            if (keyInput.released != 0) {
                continue;
            }
            checkCheatCode(key);

            if (state == 15) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        GameWorld.frameCounter = 1L;
                        FixedMath.sqrtCallCount = 0L;
                        if (System.currentTimeMillis() - levelStartTime > 3000) {
                            state = 16;
                            level.startLevel();
                            transition.rewind();
                            transition.start();
                            levelStartTime = 0L;
                        }
                        break;
                    case '\u0001':
                        state = 6;
                        if (soundOn) {
                            sound.play(0, -1);
                        }
                        level.resetSmallBodies();
                        board.resetAltLayout();
                        break;
                }
            } else if (state == 22) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        state = 16;
                        level.startLevel();
                        transition.start();
                        break;
                }
            } else if (state == 20) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        if (menu.getSelectedLabel().equals(GameRenderer.texts[15])) {
                            state = 21;
                            break;
                        }
                        if (menu.getSelectedLabel().startsWith(GameRenderer.texts[21])) {
                            soundOn = !soundOn;
                            if (soundOn) {
                                menu.setLabel(2, 3, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[25]).toString());
                                menu.setLabel(1, 0, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[25]).toString());
                                menu.setSubLabel(2, 3, "声音开启");
                                menu.setSubLabel(1, 0, "声音开启");
                            } else {
                                menu.setLabel(2, 3, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[26]).toString());
                                menu.setLabel(1, 0, new StringBuffer().append(GameRenderer.texts[21]).append(" ").append(GameRenderer.texts[26]).toString());
                                menu.setSubLabel(2, 3, "声音关闭");
                                menu.setSubLabel(1, 0, "声音关闭");
                                Sound.stop(Sound.musicId);
                            }
                            break;
                        }
                        if (menu.getSelectedLabel().startsWith(GameRenderer.texts[22])) {
                            vibrateOn = !vibrateOn;
                            if (vibrateOn) {
                                Display.getDisplay(midlet).vibrate(200);
                            }
                            menu.setLabel(1, 1, new StringBuffer().append(GameRenderer.texts[22]).append(" ").append(vibrateOn ? GameRenderer.texts[25] : GameRenderer.texts[26]).toString());
                            menu.setLabel(2, 4, new StringBuffer().append(GameRenderer.texts[22]).append(" ").append(vibrateOn ? GameRenderer.texts[25] : GameRenderer.texts[26]).toString());
                            menu.setSubLabel(1, 1, vibrateOn ? "震动开启" : "震动关闭");
                            menu.setSubLabel(2, 4, vibrateOn ? "震动开启" : "震动关闭");
                            break;
                        }
                        if (menu.getSelectedLabel().equals(GameRenderer.texts[8])) {
                            state = 16;
                            transition.start();
                        } else {
                            if (menu.getSelectedLabel().equals(GameRenderer.texts[9])) {
                                state = 16;
                                level.parseLevel(levelTexts[currentLevel]);
                                transition.rewind();
                                transition.start();
                                GameWorld.frameCounter = 1L;
                                FixedMath.sqrtCallCount = 0L;
                                break;
                            }
                            if (menu.getSelectedLabel().equals(GameRenderer.texts[17])) {
                                state = 6;
                                board.resetLayout();
                                if (soundOn) {
                                    sound.play(0, -1);
                                }
                                break;
                            }
                        }
                        break;
                    case '\u0001':
                        state = 16;
                        transition.start();
                        break;
                    case '\u0003':
                    case '4':
                        menu.rotateBackward();
                        break;
                    case '\u0004':
                    case '6':
                        menu.rotateForward();
                        break;
                }
            } else if (state == 17) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        if (editorMode) {
                            state = 24;
                            level.loadLevel("/editor.lev");
                            transition.rewind();
                            transition.start();
                            GameWorld.frameCounter = 1L;
                            FixedMath.sqrtCallCount = 0L;
                        } else {
                            pendingTrophy = -1;
                            for (int i = 0; i < 25; i++) {
                                if (trophyPending[i]) {
                                    state = 9;
                                    pendingTrophy = i;
                                    trophyPending[i] = false;
                                    break;
                                }
                            }
                            if (pendingTrophy == -1) {
                                state = 6;
                                if (currentLevel < 49) {
                                    board.nextLevel();
                                }
                                board.resetAltLayout();
                                if (soundOn) {
                                    sound.play(0, -1);
                                }
                            }
                        }
                        break;
                }
            } else if (state == 18 || state == 19) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        if (editorMode) {
                            state = 24;
                            level.loadLevel("/editor.lev");
                            transition.rewind();
                            transition.start();
                            GameWorld.frameCounter = 1L;
                            FixedMath.sqrtCallCount = 0L;
                        } else {
                            state = 15;
                            level.parseLevel(levelTexts[currentLevel]);
                        }
                        break;
                    case '\u0001':
                        state = 6;
                        board.resetAltLayout();
                        if (soundOn) {
                            sound.play(0, -1);
                        }
                        break;
                }
            } else if (state == 9) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        pendingTrophy = -1;
                        for (int i = 0; i < 25; i++) {
                            if (trophyPending[i]) {
                                pendingTrophy = i;
                                trophyPending[i] = false;
                                break;
                            }
                        }
                        if (pendingTrophy == -1) {
                            state = 6;
                            if (currentLevel < 49) {
                                board.nextLevel();
                            }
                            board.resetAltLayout();
                            if (soundOn) {
                                sound.play(0, -1);
                            }
                        }
                        break;
                }
            }
        }
    }

    private void handlePlayInput() {
        if (CheckTable.values[2] != GameCanvas.integrityGate2) {
            return;
        }
        while (keyInput.available) {
            char key = keyInput.nextKey();
            if (keyInput.released != 0) {
                spinningBackward = false;
                spinningForward = false;
                continue;
            }
            switch (key) {
                case '\u0000':
                    spinningBackward = false;
                    spinningForward = false;
                    state = 22;
                    transition.stop();
                    GameWorld.layoutStartPositions();
                    GameWorld.needsRedraw = true;
                    targetPosY[7] = (320 - sizeH[7] - sizeH[8]) / 2;
                    posY[7] = targetPosY[7];
                    targetPosY[8] = targetPosY[7] + sizeH[7];
                    posY[8] = targetPosY[8];
                    if (soundOn) {
                        Sound.stop(Sound.musicId);
                    }
                    if (soundOn) {
                        Sound.playEffect(7, 1);
                    }
                    break;
                case '\u0001':
                    spinningBackward = false;
                    spinningForward = false;
                    state = 20;
                    menu.mode = 2;
                    menu.setItemPosition(2, 0, 80);
                    menu.selected = 2;
                    menu.setRotation(0);
                    transition.stop();
                    GameWorld.layoutStartPositions();
                    if (soundOn) {
                        Sound.stop(Sound.musicId);
                    }
                    if (soundOn) {
                        Sound.playEffect(7, 1);
                    }
                    break;
                case '\u0003':
                case '4':
                    spinStartTime = System.currentTimeMillis();
                    if (oneKeyControl) {
                        spinningBackward = false;
                        spinningForward = true;
                        GameWorld.spinSpeed = GameWorld.spinStartSpeed;
                        break;
                    } else {
                        spinningBackward = true;
                        spinningForward = false;
                        GameWorld.spinSpeed = -GameWorld.spinStartSpeed;
                        break;
                    }
                case '\u0004':
                case '6':
                    spinStartTime = System.currentTimeMillis();
                    if (oneKeyControl) {
                        spinningBackward = true;
                        spinningForward = false;
                        GameWorld.spinSpeed = -GameWorld.spinStartSpeed;
                        break;
                    } else {
                        spinningBackward = false;
                        spinningForward = true;
                        GameWorld.spinSpeed = GameWorld.spinStartSpeed;
                        break;
                    }
                case '#':
                    if (state == 24) {
                        level.loadLevel("/editor.lev");
                        transition.rewind();
                        transition.start();
                        GameWorld.frameCounter = 1L;
                        FixedMath.sqrtCallCount = 0L;
                        break;
                    }
                    if (cheatUnlocked) {
                        state = 17;
                        level.finishLevel();
                    }
                    break;
                case '*':
                    if (state == 24) {
                        showDebug = !showDebug;
                        break;
                    } else if (cheatUnlocked) {
                        showDebug = !showDebug;
                        break;
                    }
                    break;
                default:
                    if (state == 16) {
                        for (int bi = 0; bi < GameWorld.bodyCount; bi++) {
                            if (GameWorld.bodies[bi].symbol == key && (GameWorld.bodies[bi].type == 7 || GameWorld.bodies[bi].type == 9)) {
                                GameWorld.bodies[bi].activate();
                            }
                        }
                        for (int di = 0; di < GameWorld.doorCount; di++) {
                            if (GameWorld.doors[di].key == key) {
                                GameWorld.doors[di].activate();
                            }
                        }
                        break;
                    }
                    break;
            }
        }
        // A key that left play (hint, pause) stops the turn here: level.update() does not run this
        // frame to turn the balls with the walls.
        if (state != 16 && state != 24) {
            return;
        }
        // Without a held direction the spin decays towards zero; otherwise it accelerates up to the limit.
        if (!spinningBackward && !spinningForward) {
            if (GameWorld.spinSpeed > 0) {
                GameWorld.spinSpeed = Math.max(0, GameWorld.spinSpeed - 1);
            } else if (GameWorld.spinSpeed < 0) {
                GameWorld.spinSpeed = Math.min(0, GameWorld.spinSpeed + 1);
            }
        } else if (spinningBackward) {
            if (frameTime - spinStartTime > GameWorld.spinStepTime) {
                spinStartTime = System.currentTimeMillis();
                GameWorld.spinSpeed = Math.max(GameWorld.spinSpeed - GameWorld.spinAcceleration, -GameWorld.maxSpeed);
            }
        } else if (spinningForward && frameTime - spinStartTime > GameWorld.spinStepTime) {
            spinStartTime = System.currentTimeMillis();
            GameWorld.spinSpeed = Math.min(GameWorld.spinSpeed + GameWorld.spinAcceleration, GameWorld.maxSpeed);
        }
        GameWorld.angle += GameWorld.spinSpeed;
        if (GameWorld.angle > 0) {
            GameWorld.angle = GameWorld.angle % 360;
        } else if (GameWorld.angle < 0) {
            GameWorld.angle += 360;
        }
        if (!trophyUnlocked[21]) {
            trophyProgress[19] += Math.abs(GameWorld.spinSpeed);
            trophyProgress[20] += Math.abs(GameWorld.spinSpeed);
            trophyProgress[21] += Math.abs(GameWorld.spinSpeed);
        }
    }

    public final void paint(Graphics g) {
        if (CheckTable.values[7] != GameCanvas.integrityGate7) {
            return;
        }
        switch (state) {
            case 1:
                GameRenderer.drawSplash17(g);
                break;
            case 2:
                GameRenderer.drawSplash6(g);
                break;
            case 3:
                GameRenderer.drawSoundPrompt(g);
                break;
            case 4:
                screens.drawLoadingBar(g);
                break;
            case 5:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                screens.drawFrame(g);
                break;
            case 6:
                board.paint(g);
                break;
            case 7:
            case 8:
                screens.drawTrophyFrame(g);
                break;
            case 9:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                screens.drawLevel(g);
                break;
            case 26:
                screens.drawRotatePrompt(g);
                break;
            case 27:
                GameRenderer.drawSplash16(g);
                break;
        }
        frameCounter++;
        idleFrames++;
        if (showDebug) {
            Overlay.draw(g);
        }
    }

    public static void collectGarbage() {
        if (CheckTable.values[1] != GameCanvas.integrityGate1) {
            return;
        }
        System.gc();
    }
    static final String cheatCode = "19771106";
    // Each entry point returns early unless its gate value matches the shared key table.
    public static int integrityGate3 = 30997;

    private static void checkCheatCode(char input) {
        if (CheckTable.values[3] != GameCanvas.integrityGate3) {
            return;
        }
        cheatIndex = input == cheatCode.charAt(cheatIndex) ? cheatIndex + 1 : 0;
        if (cheatIndex == cheatCode.length()) {
            cheatUnlocked = true;
            cheatIndex = 0;
        }
        if (cheatUnlocked) {
            totalStars = 250;
            idleTimeout = 61000L;
        }
    }
    public static int integrityGate2 = 53724;
    public static int integrityGate1 = 65180;
    public static int integrityGate0 = 7244;

    public static boolean checkTrophy(int id) {
        if (CheckTable.values[3] != GameCanvas.integrityGate3) {
            return false;
        }
        if (cheatUnlocked) {
            return true;
        }
        switch (id) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (playedLevels >= trophyThresholds[id]) {
                    return true;
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                if (totalStars >= trophyThresholds[id]) {
                    return true;
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                if (perfectLevels >= trophyThresholds[id]) {
                    return true;
                }
                break;
            case 17:
            case 18:
                break;
            default:
                if (trophyProgress[id] >= trophyThresholds[id]) {
                    return true;
                }
                break;
        }
        return false;
    }

    public static int countPlayedLevels() {
        if (CheckTable.values[7] != GameCanvas.integrityGate7) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < 50; i++) {
            if (bestStars[i] > 0) {
                count++;
            }
        }
        return count;
    }
    public static int integrityGate4 = 25583;

    public static int countPerfectLevels() {
        if (CheckTable.values[1] != GameCanvas.integrityGate1) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < 50; i++) {
            if (bestStars[i] == 5) {
                count++;
            }
        }
        return count;
    }

    public static int sumTrophyPoints() {
        if (CheckTable.values[7] != GameCanvas.integrityGate7) {
            return 0;
        }
        int points = 0;
        for (int i = 0; i < 25; i++) {
            if (trophyUnlocked[i]) {
                points += trophyPoints[i];
            }
        }
        return points;
    }

    private static void initSprites() {
        if (CheckTable.values[5] != GameCanvas.integrityGate5) {
            return;
        }
        posX[0] = 120;
        posY[0] = 5;
        sizeW[0] = GameRenderer.imageWidths[8];
        sizeH[0] = GameRenderer.imageHeights[8];
        posX[1] = 120;
        posY[1] = GameRenderer.ssfResources[0].height;
        sizeW[1] = 0;
        sizeH[1] = 0;
        posX[2] = 120;
        posY[2] = -2 * GameRenderer.ssfResources[0].height;
        sizeW[2] = 240;
        sizeH[2] = 40;
        posX[3] = 0;
        posY[3] = 320;
        sizeW[3] = 240;
        sizeH[3] = 100;
        posX[4] = -GameRenderer.imageWidths[11];
        posY[4] = 150;
        sizeW[4] = GameRenderer.imageWidths[11];
        sizeH[4] = GameRenderer.imageHeights[11];
        posX[5] = 120;
        posY[5] = -60;
        sizeW[5] = 60;
        sizeH[5] = 56;
        posX[6] = 240 + GameRenderer.imageWidths[12];
        posY[6] = 150;
        sizeW[6] = GameRenderer.imageWidths[12];
        sizeH[6] = GameRenderer.imageHeights[12];
        posX[7] = 0;
        posY[7] = -60;
        sizeW[7] = 240;
        sizeH[7] = 60;
        targetSizeH[7] = 60;
        posX[8] = 0;
        posY[8] = 380;
        sizeW[8] = 240;
        sizeH[8] = 60;
        targetSizeH[8] = 60;
    }
    public static int integrityGate5 = 18947;

    public static void animateSprites(int minSpeed, int speedDiv) {
        if (CheckTable.values[0] != GameCanvas.integrityGate0) {
            return;
        }
        animating = false;
        int i = 0;
        while (i < 9) {
            int diff;
            int delta;
            if ((diff = targetPosX[i] - posX[i]) != 0) {
                delta = Math.max(minSpeed, Math.abs(diff / speedDiv));
                if (Math.abs(diff) < delta) {
                    posX[i] = targetPosX[i];
                } else if (diff > 0) {
                    posX[i] += delta;
                } else if (diff < 0) {
                    posX[i] -= delta;
                }
            }
            if ((diff = targetPosY[i] - posY[i]) != 0) {
                delta = (state == 15 || state == 17 || state == 18) && (i == 7 || i == 8) ? 20 : Math.max(minSpeed, Math.abs(diff / speedDiv));
                if (Math.abs(diff) < delta) {
                    posY[i] = targetPosY[i];
                } else if (diff > 0) {
                    posY[i] += delta;
                } else if (diff < 0) {
                    posY[i] -= delta;
                }
            }
            if ((diff = targetSizeW[i] - sizeW[i]) != 0) {
                delta = Math.max(minSpeed, (8 - speedDiv) * minSpeed);
                if (Math.abs(diff) < delta) {
                    sizeW[i] = targetSizeW[i];
                } else if (diff > 0) {
                    sizeW[i] += delta;
                } else if (diff < 0) {
                    sizeW[i] -= delta;
                }
            }
            if ((diff = targetSizeH[i] - sizeH[i]) != 0) {
                delta = Math.max(minSpeed, (8 - speedDiv) * minSpeed);
                if (Math.abs(diff) < delta) {
                    sizeH[i] = targetSizeH[i];
                } else if (diff > 0) {
                    sizeH[i] += delta;
                } else if (diff < 0) {
                    sizeH[i] -= delta;
                }
            }
            onScreen[i] = false;
            if ((sizeW[i] != 0 || sizeH[i] != 0)
                    && (0 <= posX[i] && posX[i] < 240 || 0 <= posX[i] + sizeW[i] && posX[i] + sizeW[i] < 240)
                    && (0 <= posY[i] && posY[i] < 320 || 0 <= posY[i] + sizeH[i] && posY[i] + sizeH[i] < 320)) {
                onScreen[i] = true;
                animating = true;
            }
            i++;
        }
    }
    public static int integrityGate6 = 49081;

    public static void saveScores() {
        if (CheckTable.values[7] != GameCanvas.integrityGate7) {
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            StringBuffer data = new StringBuffer();
            System.out.println("*** saveScores() ***");
            for (int i = 0; i < 50; i++) {
                data.append(bestTimes[i]);
                data.append("#");
                data.append(bestScores[i]);
                data.append("#");
                data.append(bestStars[i]);
                data.append("#");
            }
            dos.writeUTF(data.toString());
            ResourceUtil.saveRecord("Scores", baos);
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static int integrityGate7 = 25417;

    public static void saveTrophies() {
        if (CheckTable.values[2] != GameCanvas.integrityGate2) {
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            StringBuffer data = new StringBuffer();
            System.out.println("*** saveTrophies() ***");
            for (int i = 0; i < 25; i++) {
                data.append(trophyProgress[i]);
                data.append("#");
                data.append(trophyUnlocked[i] ? 1 : 0);
                data.append("#");
                data.append(trophyEnabled[i] ? 1 : 0);
                data.append("#");
                data.append(trophyPending[i] ? 1 : 0);
                data.append("#");
            }
            dos.writeUTF(data.toString());
            ResourceUtil.saveRecord("Trophies", baos);
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveConfig() {
        if (CheckTable.values[1] != GameCanvas.integrityGate1) {
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            StringBuffer data = new StringBuffer();
            System.out.println("*** saveConfig() ***");
            data.append(currentLevel);
            data.append("#");
            data.append(oneKeyControl ? 1 : 0);
            data.append("#");
            data.append(vibrateOn ? 1 : 0);
            data.append("#");
            dos.writeUTF(data.toString());
            ResourceUtil.saveRecord("Config", baos);
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String nextToken(String data) {
        if (CheckTable.values[3] != GameCanvas.integrityGate3) {
            return null;
        }
        if (data == null) {
            return "0";
        }
        String result = "";
        while (data.charAt(parseOffset) != '#') {
            result = new StringBuffer().append(result).append(data.charAt(parseOffset)).toString();
            parseOffset++;
        }
        parseOffset++;
        return result;
    }

    private void loadScores() {
        if (CheckTable.values[3] != GameCanvas.integrityGate3) {
            return;
        }
        try {
            DataInputStream dis;
            if ((dis = ResourceUtil.loadRecord("Scores")) == null) {
                saveScores();
                return;
            }
            String data = dis.readUTF();
            dis.close();
            parseOffset = 0;
            System.out.println("*** loadScores() ***");
            for (int i = 0; i < 50; i++) {
                bestTimes[i] = Long.parseLong(nextToken(data));
                bestScores[i] = Integer.parseInt(nextToken(data));
                bestStars[i] = Integer.parseInt(nextToken(data));
            }
            totalScore = ArrayStats.sum(bestScores);
            totalStars = ArrayStats.sum(bestStars);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTrophies() {
        if (CheckTable.values[6] != GameCanvas.integrityGate6) {
            return;
        }
        try {
            DataInputStream dis;
            if ((dis = ResourceUtil.loadRecord("Trophies")) == null) {
                saveTrophies();
                return;
            }
            String data = dis.readUTF();
            dis.close();
            parseOffset = 0;
            System.out.println("*** loadTrophies() ***");
            for (int i = 0; i < 25; i++) {
                trophyProgress[i] = Integer.parseInt(nextToken(data));
                trophyUnlocked[i] = Integer.parseInt(nextToken(data)) == 1;
                trophyEnabled[i] = Integer.parseInt(nextToken(data)) == 1;
                trophyPending[i] = Integer.parseInt(nextToken(data)) == 1;
            }
            unlockedTrophies = ArrayStats.countTrue(trophyUnlocked);
            trophyScore = sumTrophyPoints();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadConfig() {
        if (CheckTable.values[6] != GameCanvas.integrityGate6) {
            return;
        }
        try {
            DataInputStream dis;
            if ((dis = ResourceUtil.loadRecord("Config")) == null) {
                saveConfig();
                return;
            }
            String data = dis.readUTF();
            dis.close();
            parseOffset = 0;
            System.out.println("*** loadConfig() ***");
            currentLevel = Integer.parseInt(nextToken(data));
            oneKeyControl = Integer.parseInt(nextToken(data)) == 1;
            vibrateOn = Integer.parseInt(nextToken(data)) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showNotify() {
        if (CheckTable.values[1] != GameCanvas.integrityGate1) {
            return;
        }
        midlet.startApp();
    }

    public final void hideNotify() {
        if (CheckTable.values[0] != GameCanvas.integrityGate0) {
            return;
        }
        midlet.pauseApp();
    }

    public final void keyPressed(int keyCode) {
        if (CheckTable.values[6] != GameCanvas.integrityGate6) {
            return;
        }
        lastKeyCode = keyCode;
        lastKeyTime = System.currentTimeMillis();
        keyInput.press(keyCode);
    }

    public final void keyReleased(int keyCode) {
        if (CheckTable.values[7] != GameCanvas.integrityGate7) {
            return;
        }
        keyInput.release(keyCode);
    }

    public final void runGameLoop() {
        if (CheckTable.values[0] != GameCanvas.integrityGate0) {
            return;
        }
        running = true;
        while (running) {
            GameCanvas.frameTime = System.currentTimeMillis() - startTime;
            updateFrame();
            repaint();
            serviceRepaints();
            long now = System.currentTimeMillis() - startTime;
            if (now - frameTime < 66L) {
                sleepFrame(66 - (int) (now - frameTime));
            } else {
                sleepFrame(5);
            }
        }
    }

    private static void sleepFrame(int sleepTime) {
        if (CheckTable.values[3] != GameCanvas.integrityGate3) {
            return;
        }
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException ex) {
        }
    }
}
