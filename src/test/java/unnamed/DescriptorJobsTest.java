/*
 * Boots the game from a descriptor written here, which adds URL_ECAP_GMG, and records each
 * platformRequest the MIDlet makes while still letting it through. During the splashes the boot
 * turns the phone sideways and back, so the landscape screen is met before the sound prompt. The
 * tests share that one boot and run in name order, each starting where the previous one left the
 * game: job02 at the prompt, job13 and job14 on the main menu, and job99 last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The jobs played from a descriptor that sets URL_ECAP_GMG, with sound turned on at the prompt;
 * the last one ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DescriptorJobsTest {
    private static final String MORE_GAMES = "http://localhost/more-games";
    /**
     * Filled from the MIDlet's side and polled by job13, so a Vector, whose methods are
     * synchronized.
     */
    private static final List<String> requests = new Vector<>();
    private static Phone phone;

    @BeforeClass
    public static void boot() throws Exception {
        // The trailing empty string makes String.join end the file with a newline after the
        // URL_ECAP_GMG line.
        Files.write(Paths.get("target/more-games.jad"), String.join("\n",
                "MIDlet-1: unnamed, , com.lemonquest.circulate.GameMIDlet",
                "MIDlet-Jar-URL: unnamed.jar",
                "MIDlet-Name: unnamed",
                "MIDlet-Vendor: unnamed",
                "MIDlet-Version: 1.0.0",
                "MicroEdition-Configuration: CLDC-1.1",
                "MicroEdition-Profile: MIDP-2.0",
                "URL_ECAP_GMG: " + MORE_GAMES, "").getBytes("UTF-8"));
        phone = Phone.boot("target/more-games.jad");
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // Proxy needs MicroEmulator to be an interface; the handler notes each platformRequest
        // address and forwards every call to the real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[]{MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requests.add((String) args[0]);
                    }
                    return method.invoke(emulator, args);
                }));
        phone.turn(320, 240);
        phone.awaitState(26);
        // Waiting for more than two further frames makes sure state 26's screen has been painted,
        // not just chosen, before turning back.
        int frame = phone.num("GameCanvas", "frameCounter");
        Phone.await("job 15's turn-the-phone screen painted during the splashes",
                () -> phone.num("GameCanvas", "frameCounter") > frame + 2);
        phone.turn(240, 320);
        // State 3 is the sound prompt that job02 answers.
        phone.awaitState(3);
    }

    @Test
    public void job02SoundPromptLeftSoftKeyTurnsSoundOnWithMenuMusic() throws Exception {
        // The left soft key at the prompt turns sound on and starts the menu music, id 0.
        phone.press(Phone.LEFT_SOFT, 5);
        assertTrue(phone.flag("GameCanvas", "soundOn"));
        assertEquals(0, phone.num("Sound", "musicId"));
    }

    @Test
    public void job13MoreGamesTurnsSoundOffAndOpensTheAddress() throws Exception {
        // Label 12 leads to the descriptor's address; firing it must pass exactly that address,
        // switch sound off and leave the main menu, state 5, showing.
        phone.select(phone.text(12));
        phone.key(Phone.FIRE);
        // The request may arrive after the key returns, so the list is polled.
        Phone.await("the platform request", () -> !requests.isEmpty());
        assertEquals(MORE_GAMES, requests.get(0));
        assertFalse(phone.flag("GameCanvas", "soundOn"));
        assertEquals(5, phone.state());
    }

    @Test
    public void job14CheatCodeUnlocksAllAndFinishesLevels() throws Exception {
        // The cheat gives 250 stars, 5 for each of the 50 levels, and sets the idle timeout to
        // 61000 ms.
        phone.typeDigits("19771106");
        assertTrue(phone.flag("GameCanvas", "cheatUnlocked"));
        assertEquals(250, phone.num("GameCanvas", "totalStars"));
        assertEquals(61000, phone.num("GameCanvas", "idleTimeout"));
        // '*' toggles the debug overlay, so two presses leave it off.
        phone.key('*');
        assertTrue(phone.flag("GameCanvas", "showDebug"));
        phone.key('*');
        assertFalse(phone.flag("GameCanvas", "showDebug"));

        // On the board, LEFT from index 0 wraps to 49, the level JobsTest job04 finds locked.
        phone.select(phone.text(11));
        phone.press(Phone.FIRE, 6);
        phone.key(Phone.LEFT);
        assertEquals(49, phone.num("GameCanvas", "currentLevel"));
        phone.play();
        phone.press('#', 17);
        phone.press(Phone.LEFT_SOFT, 9);
        assertNotEquals(0, ((int[]) phone.get("GameCanvas", "bestStars"))[49]);
        // The left soft key is repeated as long as state 9 shows, then the board, state 6, is
        // awaited.
        while (phone.state() == 9) {
            phone.key(Phone.LEFT_SOFT);
        }
        phone.awaitState(6);
        phone.press(Phone.RIGHT_SOFT, 5);
    }

    @Test
    public void job99ExitYesSavesTheSettingsAndEndsTheMIDlet() throws Exception {
        phone.select(phone.text(14));
        phone.press(Phone.FIRE, 10);
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        assertFalse(phone.flag("GameCanvas", "vibrateOn"));
        phone.press(Phone.RIGHT_SOFT, 5);
        phone.select(phone.text(17));
        phone.press(Phone.FIRE, 14);
        // Yes ends the loop, and GameMIDlet.run then calls notifyDestroyed, so the emulator's
        // current MIDlet changes.
        phone.key(Phone.LEFT_SOFT);
        Phone.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
        // The Config record is read back after the MIDlet has ended and compared as one
        // '#'-separated string.
        DataInputStream saved = (DataInputStream) phone.call("ResourceUtil", null, "loadRecord", "Config");
        assertEquals("49#1#0#", saved.readUTF());
    }
}
