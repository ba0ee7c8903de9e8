package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One decoded GIF frame and how long it stays, in milliseconds.
 */
final class GifFrame {
    Image image;
    int delay;

    GifFrame(Image image, int delay) {
        this.image = image;
        this.delay = delay;
    }
}
