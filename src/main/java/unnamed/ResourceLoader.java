package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's pictures from /Game/ in the jar into the shared tables that the canvases draw
 * from. An index whose name is null is not used by the game and gets no file.
 */
public final class ResourceLoader {

    private static final String[] names = {
        "background", "drop", "paddle", "intro1", "intro2", "intro3", "win", null, "loss", null, null,
        "digits", "plus", "minus", "times", "divide", "levelComplete", "pause"
    };
    public static Image[] images = new Image[names.length];
    public static Image[] fontImages = new Image[3];

    public ResourceLoader() {
        try {
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null) {
                    images[i] = Image.createImage("/Game/" + names[i] + ".png");
                }
            }
            fontImages[2] = Image.createImage("/Game/font.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
