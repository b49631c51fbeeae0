package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and sound effects through MMAPI, from /music<id>.mid and /effect<id>.mid in the JAR. A
 * sound that cannot be played is skipped.
 */
public final class Sound {
    public static int musicId = -1;
    private static Player music;
    private static Player effect;
    private static int effectId = -1;

    public void play(int id, int loops) {
        stop(musicId);
        musicId = id;
        music = start("/music" + id + ".mid", loops);
    }

    public static void stop(int id) {
        if (id == musicId) {
            close(music);
            music = null;
        }
    }

    /** Leaves the effect playing when it is the one asked for again; another one replaces it. */
    public static void playEffect(int id, int loops) {
        if (id == effectId && effect != null && effect.getState() == Player.STARTED) {
            return;
        }
        close(effect);
        effectId = id;
        effect = start("/effect" + id + ".mid", loops);
    }

    private static Player start(String file, int loops) {
        try {
            Player player = Manager.createPlayer(ResourceUtil.openResourceStream(file), "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loops);
            player.start();
            return player;
        } catch (Exception e) {
            System.out.println("Can't play " + file + ": " + e);
            return null;
        }
    }

    private static void close(Player player) {
        if (player != null) {
            player.close();
        }
    }
}
