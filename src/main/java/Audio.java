import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds: one player per track, read from "/name.mid". Only one track sounds at a
 * time, and nothing plays while the sound setting is off. A track whose player cannot be made,
 * as on a phone without sound, is skipped.
 */
public final class Audio {
    public static final String[] trackNames = { "theme", "win", "lose", "hearts", "effect" };

    private static Player[] players;
    private static Player current;

    public static final void load() {
        if (players == null) {
            players = new Player[trackNames.length];
            for (int i = 0; i < trackNames.length; i++) {
                try {
                    players[i] = Manager.createPlayer(Audio.class.getResourceAsStream("/" + trackNames[i] + ".mid"), "audio/midi");
                    players[i].realize();
                } catch (Exception e) {
                    players[i] = null;
                }
            }
        }
    }

    public static final void play(String name, boolean loop) {
        if (!SprungMIDP.soundEnabled || players == null) {
            return;
        }
        stop();
        for (int i = 0; i < trackNames.length; i++) {
            if (trackNames[i].equals(name) && players[i] != null) {
                try {
                    players[i].setLoopCount(loop ? -1 : 1);
                    players[i].setMediaTime(0);
                    players[i].start();
                    current = players[i];
                } catch (Exception ignored) {}
            }
        }
    }

    public static final void stop() {
        pause();
        current = null;
    }

    public static final void pause() {
        if (current != null) {
            try {
                current.stop();
            } catch (Exception ignored) {}
        }
    }

    public static final void resume() {
        if (current != null && SprungMIDP.soundEnabled) {
            try {
                current.start();
            } catch (Exception ignored) {}
        }
    }
}
