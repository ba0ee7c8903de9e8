/*
 * Media listener that sets the game canvas's mediaEnded flag when a player reaches end of media.
 * Constructing it resets the shared static volume level to 1.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer
        implements PlayerListener {

    private MyMidlet midlet;

    Player player;
    VolumeControl volumeControl;
    public static int volumeLevel;

    public SoundPlayer(MyMidlet midlet) {
        this.midlet = midlet;
        volumeLevel = 1;
    }

    public final void playerUpdate(Player player, String event, Object obj) {
        if (event.equals("endOfMedia")) {
            midlet.Gcanvas.mediaEnded = true;
        }

    }
}
