package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called directly. MicroEmulator is booted first only to give the
 * game's classes a device for their fonts and a record store.
 */
public class RulesTest {
    private GameWorld world;

    @BeforeClass
    public static void device() throws Exception {
        Phone.boot("target/unnamed.jar");
        GameRenderer.texts = new String[210];
    }

    @Before
    public void level() {
        world = new GameWorld(null);
        GameCanvas.transition = new Transition();
        GameCanvas.state = 16;
        GameCanvas.idleTimeout = 600000L;
        GameCanvas.currentLevel = 0;
    }

    private static final String HEADER = "1,2,4,10,20,30,";

    private void parse(int mode, String... lines) {
        assertTrue(world.parseLevel(HEADER + mode + ",0,0\n" + String.join("\n", lines) + "\nEND"));
    }

    private static void setClock(long millis) throws Exception {
        Field counted = Transition.class.getDeclaredField("counted");
        counted.setAccessible(true);
        counted.set(GameCanvas.transition, millis);
    }

    @Test
    public void keyCodesBecomeKeyCharsAndReleasesAreMarked() {
        KeyInput keys = new KeyInput();
        int[] codes = {-6, -7, -5, -3, -4, -1, -2, '0', '9', '*', '#'};
        char[] chars = {'\u0000', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '0', '9', '*', '#'};
        for (int code : codes) {
            keys.press(code);
        }
        keys.press(-20);
        keys.release(-5);
        for (char expected : chars) {
            assertTrue(keys.available);
            assertEquals(expected, keys.nextKey());
            assertEquals(0, keys.released);
        }
        assertEquals('\u0002', keys.nextKey());
        assertTrue(keys.released != 0);
        assertFalse(keys.available);
        keys.press('5');
        keys.clear();
        assertFalse(keys.available);
    }

    @Test
    public void stopwatchPausesResumesAndRewinds() throws Exception {
        Transition clock = new Transition();
        clock.start();
        Thread.sleep(200);
        clock.stop();
        long counted = clock.elapsed();
        assertTrue(counted >= 200);
        Thread.sleep(200);
        assertEquals(counted, clock.elapsed());
        clock.start();
        Thread.sleep(200);
        assertTrue(clock.elapsed() >= counted + 200);
        clock.rewind();
        assertTrue(clock.elapsed() < 100);
        assertEquals("01:15", clock.formatTime(4, 75999));
    }

    @Test
    public void levelsParseWithAndWithoutEnd() {
        GameCanvas.spinningBackward = true;
        parse(1, "BA,0,0,0,40,-,0,0", "BA,7,1,20,40,8,1,0", "WA,-10,0,10,0", "CW,0,20,8",
                "CO,0,-80,30,30,90,0,1", "DO,-20,0,20,0,7,1", "HO,50,0,10", "TH,0,60,0,1000,1,3");
        assertEquals(2, GameWorld.bodyCount);
        assertEquals(2, GameWorld.bodies[1].state);
        assertEquals("a wall, three box sides and a door leaf", 5, GameWorld.wallCount);
        assertEquals(1, GameWorld.postCount);
        assertEquals(1, GameWorld.gateCount);
        assertEquals(1, GameWorld.doorCount);
        assertEquals(1, GameWorld.pocketCount);
        assertEquals(1, GameWorld.trapCount);
        assertFalse("the door starts open", GameWorld.walls[4].active);
        assertEquals(4 << 10, GameWorld.fallSpeed);
        assertEquals(0x0A141E, GameWorld.levelColor);
        assertEquals(1, GameWorld.mode);
        assertEquals(2, GameCanvas.targetImage);
        assertEquals(1, GameWorld.expectedCounts[0]);
        assertFalse("a level starts still, whatever key was held when the last one ended", GameCanvas.spinningBackward);

        assertFalse(world.parseLevel(HEADER + "0,0,0\nBA,1,0,0,40,-,0,0\nBA,1,0,0,70,-,0,0"));
        assertEquals(2, GameWorld.bodyCount);
        assertEquals(0, GameWorld.wallCount);
        assertEquals(0, GameWorld.expectedCounts[1]);
    }

    @Test
    public void colourLevelIsWonWhenEveryGroupIsGoneAndLostWhenAPartGoes() {
        parse(0, "BA,0,0,-50,0,-,0,0", "BA,0,0,50,0,-,0,0", "BA,6,0,0,50,-,0,0");
        GameWorld.bodies[0].state = -2;
        world.update();
        assertEquals(18, GameCanvas.state);

        level();
        parse(0, "BA,0,0,-50,0,-,0,0", "BA,0,0,50,0,-,0,0", "BA,6,0,0,50,-,0,0");
        GameWorld.bodies[0].state = -2;
        GameWorld.bodies[1].state = -2;
        world.update();
        assertEquals("metal balls stay when colours were asked for", 17, GameCanvas.state);

        level();
        parse(0, "BA,0,0,-50,0,-,0,0", "BA,4,0,50,0,-,0,0");
        GameWorld.bodies[0].state = -2;
        world.update();
        assertEquals("a fire ball is left", 16, GameCanvas.state);

        level();
        parse(0, "BA,6,0,0,50,-,0,0");
        world.update();
        assertEquals("a metal ball is left", 16, GameCanvas.state);
        GameWorld.bodies[0].state = -2;
        world.update();
        assertEquals(17, GameCanvas.state);
    }

    @Test
    public void boxLevelIsWonWhenEveryBoxHoldsItsBallsAndLostWhenTooFewAreLeft() {
        parse(1, "BA,0,0,0,40,-,0,0", "CO,0,-80,30,30,90,0,1");
        world.update();
        assertEquals(16, GameCanvas.state);
        GameWorld.bodies[0].setPosition(0, -80 << 10);
        world.update();
        assertEquals(17, GameCanvas.state);

        level();
        parse(1, "BA,0,0,0,40,-,0,0", "CO,0,-80,30,30,90,0,2");
        world.update();
        assertEquals(18, GameCanvas.state);

        level();
        parse(1, "BA,0,0,0,40,-,0,0", "CO,0,-80,30,30,90,0,2", "TH,0,60,0,1000,0,1");
        world.update();
        assertEquals("a spawner may still bring the ball", 16, GameCanvas.state);
    }

    @Test
    public void timeRunsOutAfterTheIdleLimit() throws Exception {
        parse(0, "BA,6,0,0,50,-,0,0");
        GameCanvas.idleTimeout = 1000L;
        setClock(1001);
        world.update();
        assertEquals(19, GameCanvas.state);
    }

    /** Lets the world run until body index reaches state, for at most three seconds of frames. */
    private boolean runUntil(int index, int state) {
        for (int frame = 0; frame < 45 && GameWorld.bodies[index].state != state; frame++) {
            world.update();
        }
        return GameWorld.bodies[index].state == state;
    }

    @Test
    public void touchingGroupsWarnOnlyWhenWholeAndFireAndIceDestroyEachOther() {
        parse(0, "BA,0,0,-7,-102,-,0,0", "BA,0,0,8,-102,-,0,0");
        assertTrue(runUntil(0, 1));
        assertEquals(1, GameWorld.bodies[1].state);

        parse(0, "BA,0,0,-7,-102,-,0,0", "BA,0,0,8,-102,-,0,0", "BA,0,0,80,0,-,0,0");
        assertFalse("a third red ball is apart", runUntil(0, 1));

        parse(0, "BA,4,0,-7,-102,-,0,0", "BA,5,0,8,-102,-,0,0");
        assertTrue(runUntil(0, -1));
        assertEquals(-1, GameWorld.bodies[1].state);

        parse(0, "BA,4,1,0,-98,-,0,0", "BA,5,0,19,-100,-,0,0");
        assertTrue(runUntil(1, -1));
        assertEquals("the bigger fire ball stays", 0, GameWorld.bodies[0].state);
    }

    @Test
    public void aBombDestroysTheBallsNearItAndLeavesFinishedOnesGone() {
        parse(0, "BA,9,0,0,0,1,0,0", "BA,6,0,20,0,-,0,0", "BA,6,0,-20,0,-,0,0", "BA,6,0,90,0,-,0,0");
        GameWorld.bodies[2].state = -2;
        Unit bomb = GameWorld.bodies[0];
        bomb.activate();
        bomb.activate();
        assertEquals(3, bomb.state);
        assertEquals(-1, GameWorld.bodies[1].state);
        assertEquals("its dying animation starts at the blast", bomb.blastTime, GameWorld.bodies[1].deathTime);
        assertEquals(-2, GameWorld.bodies[2].state);
        assertEquals("out of reach", 0, GameWorld.bodies[3].state);
    }

    @Test
    public void blackHoleSwallowsABallWhoseCentreIsInside() {
        parse(0, "BA,6,0,5,0,-,0,0", "BA,6,0,40,0,-,0,0", "HO,0,0,12");
        int swallowed = GameCanvas.trophyProgress[22];
        Pocket hole = GameWorld.pockets[0];
        assertTrue(hole.capture(0));
        assertEquals(-1, GameWorld.bodies[0].state);
        assertFalse("only once", hole.capture(0));
        assertFalse(hole.capture(1));
        assertEquals(0, GameWorld.bodies[1].state);
        assertEquals(swallowed + 1, GameCanvas.trophyProgress[22]);
    }

    @Test
    public void doorKeyOpensAndClosesTheLeaf() {
        parse(1, "BA,6,0,0,12,-,0,0", "DO,-30,0,30,0,7,0");
        for (int i = 0; i < 10; i++) {
            world.update();
        }
        assertTrue("a closed door holds the ball", GameWorld.bodies[0].position[1] >= 7 << 10);
        Door door = GameWorld.doors[0];
        assertEquals('7', door.key);
        door.activate();
        assertFalse(GameWorld.walls[0].active);
        assertTrue(GameWorld.walls[0].flashing);
        for (int i = 0; i < 10; i++) {
            world.update();
        }
        assertTrue(GameWorld.bodies[0].position[1] < 0);
        door.activate();
        assertTrue(GameWorld.walls[0].active);
        assertFalse(GameWorld.walls[0].flashing);
    }

    @Test
    public void spawnerAddsItsBallsAtItsPaceUntilAllHaveCome() throws Exception {
        parse(1, "TH,0,60,0,400,01,2", "CO,0,-80,30,30,90,5,1");
        GameCanvas.transition.start();
        world.update();
        assertEquals(0, GameWorld.bodyCount);
        Thread.sleep(500);
        world.update();
        world.update();
        assertEquals(1, GameWorld.bodyCount);
        assertEquals(1, GameWorld.bodies[0].type);
        Thread.sleep(400);
        world.update();
        assertEquals(2, GameWorld.bodyCount);
        assertEquals(0, GameWorld.bodies[1].type);
        Thread.sleep(800);
        world.update();
        assertEquals(2, GameWorld.bodyCount);
    }

    @Test
    public void finishingRatesByTimeAndKeepsTheBest() throws Exception {
        long[] times = {45999, 46000, 55999, 56000, 66000, 90999, 91000};
        int[] stars = {5, 4, 4, 3, 2, 2, 1};
        for (int i = 0; i < times.length; i++) {
            GameCanvas.bestScores[0] = 0;
            setClock(times[i]);
            world.finishLevel();
            assertEquals(times[i] + " ms", stars[i], GameCanvas.levelStars);
            assertEquals(Math.max(0, 91000 - (int) times[i]) / 100, GameCanvas.levelScore);
        }
        setClock(40000);
        world.finishLevel();
        setClock(60000);
        world.finishLevel();
        assertEquals(510, GameCanvas.bestScores[0]);
        assertEquals(5, GameCanvas.bestStars[0]);
        assertEquals(40000, GameCanvas.bestTimes[0]);
        setClock(39950);
        world.finishLevel();
        assertEquals("a tie replaces the best", 39950, GameCanvas.bestTimes[0]);

        GameCanvas.bestScores[0] = GameCanvas.bestStars[0] = 0;
        setClock(90950);
        world.finishLevel();
        setClock(120000);
        world.finishLevel();
        assertEquals("a slower finish at the same step keeps the best", 90950, GameCanvas.bestTimes[0]);
        assertEquals(2, GameCanvas.bestStars[0]);
    }

    @Test
    public void finishingUnlocksReachedTrophiesOnce() {
        for (int i = 0; i < 9; i++) {
            GameCanvas.bestStars[i] = 1;
        }
        GameCanvas.currentLevel = 9;
        GameCanvas.trophyThresholds[0] = 10;
        GameCanvas.trophyThresholds[1] = 20;
        GameCanvas.trophyUnlocked[0] = false;
        GameCanvas.trophyPending[0] = false;
        world.finishLevel();
        assertTrue(GameCanvas.trophyUnlocked[0]);
        assertTrue(GameCanvas.trophyPending[0]);
        assertFalse("not the next one", GameCanvas.trophyUnlocked[1]);
        assertFalse("reading help is not a finish", GameCanvas.trophyUnlocked[17]);
        GameCanvas.trophyPending[0] = false;
        world.finishLevel();
        assertFalse("announced once", GameCanvas.trophyPending[0]);
    }

    @Test
    public void anEffectAskedForAgainPlaysOnAndAnotherReplacesIt() throws Exception {
        Field effect = Sound.class.getDeclaredField("effect");
        effect.setAccessible(true);
        Sound.playEffect(5, 1);
        Object playing = effect.get(null);
        assertNotNull(playing);
        Sound.playEffect(5, 1);
        assertSame(playing, effect.get(null));
        Sound.playEffect(4, 1);
        assertNotSame(playing, effect.get(null));
    }

    @Test
    public void aFontPaletteIsFoundPastAChunkOf32KiB() {
        int palette = 8 + 12 + 0x8000;
        byte[] png = new byte[palette + 15];
        png[10] = (byte) 0x80;
        png[palette + 3] = 3;
        System.arraycopy("PLTE".getBytes(), 0, png, palette + 4, 4);
        assertTrue(ResourceUtil.patchPng(png, new int[]{0x00FF0000}));
        assertEquals((byte) 0xFF, png[palette + 8]);
    }

    @Test
    public void anAnimationWithOneTimingSequencePerFrameDraws() throws Exception {
        byte[] tables = {1, 0, 0, 8, 8, 1, 1, 0, 0, 0, 0, 0, 1, 1, 0, 0, 100};
        byte[] sheet = RulesTest.class.getResourceAsStream("/res0.gnp").readAllBytes();
        byte[] stream = new byte[tables.length + sheet.length];
        System.arraycopy(tables, 0, stream, 0, tables.length);
        System.arraycopy(sheet, 0, stream, tables.length, sheet.length);
        SpriteAnimation animation = new SpriteAnimation(new DataInputStream(new ByteArrayInputStream(stream)));
        assertFalse(animation.draw(Image.createImage(8, 8).getGraphics(), 0, 50, 0, 0, false));
    }
}
