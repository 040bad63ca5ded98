/*
 * Keeps one lazily loaded Player for each entry of musicFiles, in the same order, so a file's
 * index selects its player.
 */
import javax.microedition.media.Player;

public class MusicManager {
    public static Player[] musicPlayers;
    public static final String[] musicFiles = new String[] {
            "dao.amr",
            "dao1.amr",
            "dao2.amr",
            "shuo.amr",
            "dao2.amr",
            "bj.amr",
            "shuo2.amr",
            "map.mid",
            "7.mid",
            "battle.mid",
            "menu.mid"
    };

    public MusicManager() {
        loadMusic();
    }

    public static void loadMusic() {
        // The null check loads the players only once, however often the constructor or loadMusic
        // runs; entries 2 and 4 name the same file and each fill their own slot.
        if (musicPlayers == null) {
            musicPlayers = new Player[musicFiles.length];
            for (int i = 0; i < musicFiles.length; i++) {
                musicPlayers[i] = Geometry.loadPlayer(musicFiles[i]);
            }
        }
    }
}
