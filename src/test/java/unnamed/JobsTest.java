/*
 * Boots the bare JAR once and drives it with keys, checking fields of GameCanvas, GameWorld, Sound
 * and others read through Phone. The tests run in name order and share that boot, so each leaves
 * the game where the next expects it: job05 leaves level index 2 selected, and job09 wipes
 * progress that job12 rebuilds. Screens are told apart by GameCanvas.state: 3 the sound prompt, 5
 * the main menu, 6 the level board, 16 a running level, 17 a finished one and 20 the pause menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs a player meets, played in one boot of the JAR. Each test starts and ends on the main
 * menu, with sound left off at the prompt.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    private static Phone phone;
    /**
     * Each state the boot passes, recorded once per change; bootTimes holds when each was first
     * seen.
     */
    private static final List<Integer> bootStates = new ArrayList<>();
    private static final List<Long> bootTimes = new ArrayList<>();

    @BeforeClass
    public static void boot() throws Exception {
        phone = Phone.boot("target/unnamed.jar");
        // The loop stops before recording state 3, so the lines after it add that state and its
        // time; on a 30 s timeout the last entry is whatever state was showing.
        long end = System.currentTimeMillis() + 30000;
        while (phone.state() != 3 && System.currentTimeMillis() < end) {
            int state = phone.state();
            if (bootStates.isEmpty() || bootStates.get(bootStates.size() - 1) != state) {
                bootStates.add(state);
                bootTimes.add(System.currentTimeMillis());
            }
            Thread.sleep(10);
        }
        bootStates.add(phone.state());
        bootTimes.add(System.currentTimeMillis());
    }

    @Test
    public void job01StartShowsThreeSplashesThenLoadsAndAsksForSound() {
        // The boot must pass states 1, 27 and 2 in that order and end on the prompt.
        assertEquals(Integer.valueOf(1), bootStates.get(0));
        assertEquals(Integer.valueOf(27), bootStates.get(1));
        assertEquals(Integer.valueOf(2), bootStates.get(2));
        assertEquals(Integer.valueOf(3), bootStates.get(bootStates.size() - 1));
        // The first splash was already up when polling began, so only entries 1 and 2 have a known
        // start; each lasts until the next entry, e.g. 27 at t and 2 at t+3050 gives 3050 ms,
        // inside 2900 to 3999.
        for (int i = 1; i < 3; i++) {
            long shown = bootTimes.get(i + 1) - bootTimes.get(i);
            assertTrue("splash " + i + " shown " + shown + " ms", shown >= 2900 && shown < 4000);
        }
        // Loading must reach its total, and there must be texts for all 50 levels.
        assertEquals(phone.num("GameCanvas", "loadTotal"), phone.num("GameCanvas", "loadProgress"));
        assertEquals(50, ((String[]) phone.get("GameCanvas", "levelTexts")).length);
    }

    @Test
    public void job02SoundPromptRightSoftKeyLeavesSoundOff() throws Exception {
        // The right soft key declines sound, and the main menu opens on label 11.
        phone.press(Phone.RIGHT_SOFT, 5);
        assertFalse(phone.flag("GameCanvas", "soundOn"));
        assertEquals(phone.text(11), phone.selectedLabel());
    }

    @Test
    public void job03MainMenuRingTurnsAndOpens() throws Exception {
        // The menu ring as label numbers: RIGHT after 17 wraps to 11, LEFT from 11 wraps to 17;
        // label 12 appears only in DescriptorJobsTest, whose descriptor sets URL_ECAP_GMG.
        int[] ring = {11, 13, 14, 15, 16, 17, 11};
        for (int i = 1; i < ring.length; i++) {
            phone.key(Phone.RIGHT);
            assertEquals(phone.text(ring[i]), phone.selectedLabel());
        }
        phone.key(Phone.LEFT);
        assertEquals(phone.text(17), phone.selectedLabel());
        // Opens the trophy list and backs out, then reselects label 11 for the next test.
        phone.select(phone.text(13));
        phone.press(Phone.LEFT_SOFT, 7);
        phone.press(Phone.RIGHT_SOFT, 5);
        phone.select(phone.text(11));
    }

    @Test
    public void job04LevelBoardTurnsThroughLevelsAndLocksTheUnreached() throws Exception {
        phone.press(Phone.FIRE, 6);
        phone.key(Phone.RIGHT);
        assertEquals(1, phone.num("GameCanvas", "currentLevel"));
        int[] backgrounds = (int[]) phone.get("GameCanvas", "levelImages");
        // The background changes by a wipe over several frames, so the image index is polled.
        Phone.await("the wipe to level 2's background",
                () -> phone.num("GameCanvas", "currentImage") == backgrounds[1]);
        // LEFT twice from index 1 goes to 0, then wraps to 49.
        phone.keys(Phone.LEFT, Phone.LEFT);
        assertEquals(49, phone.num("GameCanvas", "currentLevel"));
        // Level 50 lacks the stars it needs, so the left soft key leaves the board up.
        phone.key(Phone.LEFT_SOFT);
        assertEquals("level 50 wants more stars", 6, phone.state());
        phone.key(Phone.RIGHT);
        assertEquals(0, phone.num("GameCanvas", "currentLevel"));
        phone.press(Phone.RIGHT_SOFT, 5);
        assertEquals(phone.text(11), phone.selectedLabel());
        // Image 5 is the main menu's background, reached by the same wipe.
        Phone.await("the wipe to the menu's background", () -> phone.num("GameCanvas", "currentImage") == 5);
    }

    @Test
    public void job05PlayingALevelSpinsTheWorldAndKeepsTheBestResult() throws Exception {
        phone.press(Phone.FIRE, 6);
        phone.key(Phone.RIGHT);
        phone.play();
        // Holding LEFT turns the world; the angle must land strictly between 0 and 180.
        phone.hold(Phone.LEFT, 400);
        int angle = phone.num("GameWorld", "angle");
        assertTrue("control one turns left forward: " + angle, angle > 0 && angle < 180);
        phone.awaitState(17);
        phone.press(Phone.LEFT_SOFT, 6);
        // The left soft key on a finished level moves to the next one and sets the board's wipe
        // toward its image.
        assertEquals(2, phone.num("GameCanvas", "currentLevel"));
        assertEquals("the board wipes to the next level's image",
                ((int[]) phone.get("GameCanvas", "levelImages"))[2], phone.num("GameCanvas", "targetImage"));
        // No level was finished earlier in the run, so total stars equal level index 1's best,
        // from 1 to 5.
        int[] best = (int[]) phone.get("GameCanvas", "bestStars");
        assertTrue(best[1] >= 1 && best[1] <= 5);
        assertEquals(best[1], phone.num("GameCanvas", "totalStars"));
        // The Scores record is a '#'-separated string; field 3 must hold this level's best time
        // and field 5 its stars.
        DataInputStream saved = (DataInputStream) phone.call("ResourceUtil", null, "loadRecord", "Scores");
        String[] fields = saved.readUTF().split("#");
        assertEquals(((long[]) phone.get("GameCanvas", "bestTimes"))[1], Long.parseLong(fields[3]));
        assertEquals(best[1], Integer.parseInt(fields[5]));

        phone.play();
        // A 1 s idle timeout brings state 19 quickly; 600000 ms is put back at once so later tests
        // are not cut short.
        phone.set("GameCanvas", "idleTimeout", 1000L);
        phone.awaitState(19);
        phone.set("GameCanvas", "idleTimeout", 600000L);
        phone.press(Phone.LEFT_SOFT, 15);
        phone.press(Phone.RIGHT_SOFT, 6);
        phone.press(Phone.RIGHT_SOFT, 5);
    }

    @Test
    public void job06HintStopsTheClockUntilPlayContinues() throws Exception {
        phone.press(Phone.FIRE, 6);
        phone.play();
        // The left soft key in a level opens the hint, state 22; idleFrames is reset and must pass
        // 6 before the clock is read.
        phone.press(Phone.LEFT_SOFT, 22);
        phone.set("GameCanvas", "idleFrames", 0);
        Phone.await("the hint's frames to open it", () -> phone.num("GameCanvas", "idleFrames") > 6);
        // Two readings 300 ms apart must match while the hint is up.
        long stopped = phone.clock();
        Thread.sleep(300);
        assertEquals(stopped, phone.clock());
        // Back in play, state 16, the clock counts on from where it stopped.
        phone.press(Phone.LEFT_SOFT, 16);
        Thread.sleep(300);
        assertTrue(stopped < phone.clock());
        phone.press(Phone.RIGHT_SOFT, 20);
        exitLevelToMenu();
    }

    @Test
    public void job07PauseMenuResumesRestartsHelpsTogglesAndExits() throws Exception {
        phone.press(Phone.FIRE, 6);
        phone.play();
        phone.hold(Phone.LEFT, 1000);
        phone.press(Phone.RIGHT_SOFT, 20);
        // After a second of turning, pausing must leave the first wall at its origin rotated by
        // GameWorld.angle, as Collider.update computes it.
        Object wall = ((Object[]) phone.get("GameWorld", "walls"))[0];
        long[] origin = (long[]) phone.get("Collider", wall, "startOrigin");
        assertArrayEquals("the walls stay where the balls last turned with them",
                (long[]) phone.call("FixedMath", null, "rotate", origin[0], origin[1], phone.num("GameWorld", "angle")),
                (long[]) phone.get("Collider", wall, "start"));
        // The pause menu opens on label 8, and FIRE on it resumes, state 16.
        assertEquals(phone.text(8), phone.selectedLabel());
        phone.press(Phone.FIRE, 16);

        phone.press(Phone.RIGHT_SOFT, 20);
        // Help, label 15, is state 21; the right soft key returns to the pause menu.
        phone.select(phone.text(15));
        phone.press(Phone.FIRE, 21);
        phone.press(Phone.RIGHT_SOFT, 20);

        // The pause menu also holds the sound and vibration toggles; each is pressed twice so both
        // end as they began.
        phone.key(Phone.RIGHT);
        assertTrue(phone.selectedLabel().startsWith(phone.text(21)));
        phone.key(Phone.FIRE);
        assertTrue(phone.flag("GameCanvas", "soundOn"));
        phone.key(Phone.FIRE);
        assertFalse(phone.flag("GameCanvas", "soundOn"));
        phone.key(Phone.RIGHT);
        boolean vibrate = phone.flag("GameCanvas", "vibrateOn");
        phone.key(Phone.FIRE);
        assertEquals(!vibrate, phone.flag("GameCanvas", "vibrateOn"));
        phone.key(Phone.FIRE);

        // Restart, label 9, after 1.5 s of play must set the clock back below 1 s.
        phone.select(phone.text(9));
        Thread.sleep(1500);
        phone.press(Phone.FIRE, 16);
        assertTrue(phone.clock() < 1000);
        phone.press(Phone.RIGHT_SOFT, 20);
        exitLevelToMenu();
    }

    @Test
    public void job08TrophiesListShowsDetailAndAnnouncesNewOnes() throws Exception {
        // Label 13 opens the trophy list, state 7; FIRE on the second entry shows its detail,
        // state 8.
        phone.select(phone.text(13));
        phone.press(Phone.FIRE, 7);
        phone.key(Phone.DOWN);
        assertEquals(1, phone.num("MenuScreen", "selectedIndex"));
        phone.press(Phone.FIRE, 8);
        phone.press(Phone.RIGHT_SOFT, 7);
        phone.key(Phone.UP);
        phone.press(Phone.RIGHT_SOFT, 5);

        ((int[]) phone.get("GameCanvas", "trophyProgress"))[13] = 49;
        phone.select(phone.text(11));
        phone.press(Phone.FIRE, 6);
        // RIGHT until index 4; the board wraps, so the loop ends from any start.
        while (phone.num("GameCanvas", "currentLevel") != 4) {
            phone.key(Phone.RIGHT);
        }
        phone.play();
        phone.awaitState(17);
        // After the finish, the left soft key shows the announcement, state 9, with trophy 13
        // pending.
        phone.press(Phone.LEFT_SOFT, 9);
        assertEquals(13, phone.num("GameCanvas", "pendingTrophy"));
        assertTrue(((boolean[]) phone.get("GameCanvas", "trophyUnlocked"))[13]);
        phone.press(Phone.LEFT_SOFT, 6);
        phone.press(Phone.RIGHT_SOFT, 5);
    }

    @Test
    public void job09OptionsToggleSoundVibrationControlAndResetProgress() throws Exception {
        // Options, label 14, is state 10 and opens on the sound entry, label 21 followed by its
        // setting.
        phone.select(phone.text(14));
        phone.press(Phone.FIRE, 10);
        assertTrue(phone.selectedLabel().startsWith(phone.text(21)));
        phone.key(Phone.FIRE);
        assertTrue(phone.flag("GameCanvas", "soundOn"));
        // Turning sound on here starts the menu music, id 0.
        assertEquals(0, phone.num("Sound", "musicId"));
        phone.key(Phone.FIRE);
        assertFalse(phone.flag("GameCanvas", "soundOn"));
        phone.key(Phone.RIGHT);
        boolean vibrate = phone.flag("GameCanvas", "vibrateOn");
        phone.key(Phone.FIRE);
        assertEquals(!vibrate, phone.flag("GameCanvas", "vibrateOn"));
        phone.key(Phone.FIRE);
        phone.key(Phone.RIGHT);
        // FIRE on label 23 turns one-key control off and shows label 24; FIRE again turns it back
        // on.
        assertEquals(phone.text(23), phone.selectedLabel());
        phone.key(Phone.FIRE);
        assertFalse(phone.flag("GameCanvas", "oneKeyControl"));
        assertEquals(phone.text(24), phone.selectedLabel());
        phone.key(Phone.FIRE);
        assertTrue(phone.flag("GameCanvas", "oneKeyControl"));

        // Reset, label 19, asks first in state 13: the right soft key keeps the stars, the left
        // soft key clears all 50 levels' stars and the trophies, trophy 13 included.
        phone.select(phone.text(19));
        phone.press(Phone.FIRE, 13);
        phone.press(Phone.RIGHT_SOFT, 10);
        assertNotEquals(0, phone.num("GameCanvas", "totalStars"));
        phone.press(Phone.FIRE, 13);
        phone.press(Phone.LEFT_SOFT, 10);
        assertEquals(0, phone.num("GameCanvas", "totalStars"));
        assertArrayEquals(new int[50], (int[]) phone.get("GameCanvas", "bestStars"));
        assertFalse(((boolean[]) phone.get("GameCanvas", "trophyUnlocked"))[13]);

        // Label 6 leaves options for the main menu, which keeps Options selected.
        phone.select(phone.text(6));
        phone.press(Phone.FIRE, 5);
        assertEquals(phone.text(14), phone.selectedLabel());
    }

    @Test
    public void job10HelpAndAboutScrollAndUnlockTheirTrophies() throws Exception {
        boolean[] unlocked = (boolean[]) phone.get("GameCanvas", "trophyUnlocked");
        // Opening help, label 15, state 11, unlocks trophy 17.
        phone.select(phone.text(15));
        phone.press(Phone.FIRE, 11);
        assertTrue(unlocked[17]);
        phone.key(Phone.DOWN);
        assertEquals(1, phone.get("GameCanvas", phone.canvas, "topLine"));
        Object menu = phone.get("GameCanvas", "menu");
        int scrolled = (Integer) phone.get("ItemWheel", menu, "scrollPos");
        // Held for 1200 ms, DOWN must repeat about every 200 ms, around six steps; 2 to 8 allows
        // for timing, and a repeat each frame would overshoot.
        phone.hold(Phone.DOWN, 1200);
        scrolled = (Integer) phone.get("ItemWheel", menu, "scrollPos") - scrolled;
        assertTrue("a held key repeats every 200 ms, not every frame: " + scrolled, scrolled >= 2 && scrolled <= 8);
        phone.press(Phone.RIGHT_SOFT, 5);
        // About, label 16, state 12, unlocks trophy 18.
        phone.select(phone.text(16));
        phone.press(Phone.FIRE, 12);
        assertTrue(unlocked[18]);
        phone.press(Phone.RIGHT_SOFT, 5);
        assertEquals(phone.text(16), phone.selectedLabel());
        // Reloading trophies from the record store must keep both flags set.
        phone.call("GameCanvas", phone.canvas, "loadTrophies");
        assertTrue("kept in the record store", unlocked[17] && unlocked[18]);
    }

    @Test
    public void job11ExitAsksAndNoGoesBack() throws Exception {
        // Exit, label 17, asks in state 14; the right soft key answers no.
        phone.select(phone.text(17));
        phone.press(Phone.FIRE, 14);
        phone.press(Phone.RIGHT_SOFT, 5);
    }

    @Test
    public void job12ProgressIsReadBackFromTheRecordStore() throws Exception {
        phone.select(phone.text(11));
        phone.press(Phone.FIRE, 6);
        // job09 cleared every level, so index 0 is played to give the record store non-zero
        // values.
        while (phone.num("GameCanvas", "currentLevel") != 0) {
            phone.key(Phone.LEFT);
        }
        phone.play();
        phone.awaitState(17);
        while (phone.state() != 6) {
            phone.key(Phone.LEFT_SOFT);
        }
        // Copies are taken before the fields are blanked, so the comparison uses the values the
        // game held.
        int[] best = ((int[]) phone.get("GameCanvas", "bestStars")).clone();
        long[] times = ((long[]) phone.get("GameCanvas", "bestTimes")).clone();
        boolean[] unlocked = ((boolean[]) phone.get("GameCanvas", "trophyUnlocked")).clone();
        assertTrue(best[0] > 0);
        // Empty arrays for 50 levels and 25 trophies; only the reads from the record store can
        // restore the values.
        phone.set("GameCanvas", "bestStars", new int[50]);
        phone.set("GameCanvas", "bestTimes", new long[50]);
        phone.set("GameCanvas", "trophyUnlocked", new boolean[25]);
        phone.call("GameCanvas", phone.canvas, "loadScores");
        phone.call("GameCanvas", phone.canvas, "loadTrophies");
        assertArrayEquals(best, (int[]) phone.get("GameCanvas", "bestStars"));
        assertArrayEquals(times, (long[]) phone.get("GameCanvas", "bestTimes"));
        assertArrayEquals(unlocked, (boolean[]) phone.get("GameCanvas", "trophyUnlocked"));
        phone.press(Phone.RIGHT_SOFT, 5);
    }

    @Test
    public void job15LandscapeScreenWaitsForThePhoneToTurnBack() throws Exception {
        // Turned sideways on the menu the game shows state 26, and turned back it returns to the
        // menu, state 5.
        phone.turn(320, 240);
        phone.awaitState(26);
        phone.turn(240, 320);
        phone.awaitState(5);

        phone.select(phone.text(11));
        phone.press(Phone.FIRE, 6);
        phone.play();
        // Turned sideways in a level, it comes back to the pause menu, state 20, not the running
        // level.
        phone.turn(320, 240);
        phone.awaitState(26);
        phone.turn(240, 320);
        phone.awaitState(20);
        exitLevelToMenu();
    }

    @Test
    public void job16PlatformPauseGoesToThePauseMenuAndResumesWithOneLoop() throws Exception {
        phone.select(phone.text(11));
        phone.press(Phone.FIRE, 6);
        phone.play();
        // hideNotify pauses the level into state 20; showNotify calls GameMIDlet.startApp again,
        // which must not start a second loop.
        phone.call("GameCanvas", phone.canvas, "hideNotify");
        phone.awaitState(20);
        phone.call("GameCanvas", phone.canvas, "showNotify");
        // Frames still advance after showNotify, so a loop is running.
        int frames = phone.num("GameCanvas", "frameCounter");
        Thread.sleep(300);
        assertTrue(phone.num("GameCanvas", "frameCounter") > frames);
        // Counts runGameLoop frames across every thread's stack; exactly one means startApp's
        // running flag kept a second thread from starting.
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                loops += frame.getMethodName().equals("runGameLoop") ? 1 : 0;
            }
        }
        assertEquals(1, loops);
        assertEquals(20, phone.state());
        exitLevelToMenu();
    }

    /** From the pause menu, leaves the level for the board and the board for the main menu. */
    private static void exitLevelToMenu() throws Exception {
        // Exit in the pause menu goes to the board, state 6, and the right soft key goes on to the
        // main menu.
        phone.select(phone.text(17));
        phone.press(Phone.FIRE, 6);
        phone.press(Phone.RIGHT_SOFT, 5);
    }
}
