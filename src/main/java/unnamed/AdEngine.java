package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Loads the full-screen ad of AdCanvas on an AdLoaderThread and puts it on screen. States: 1
 * loading, 2 retrying, 0 an animated ad shown, 3 a still ad shown.
 */
final class AdEngine {

    // Shared, so that a second ad adds no second pair to the one AdCanvas.
    private static final Command openCommand = new Command("Open", Command.OK, 1);
    private static final Command closeCommand = new Command("Close", Command.EXIT, 2);

    GifDecoder frames;
    private final MIDlet midlet;
    private int state;
    private boolean active;
    private Image adImage;
    private String url;

    AdEngine(MIDlet midlet, int width, int height) {
        this.midlet = midlet;
        new AdLoaderThread(this, false).start();
    }

    final void setActive(boolean active) {
        this.active = active;
    }

    final int getState() {
        return state;
    }

    final String getUrl() {
        return url;
    }

    final Image getAdImage() {
        return adImage;
    }

    final void showFrame(Image frame) {
        adImage = frame;
    }

    static void setState(AdEngine engine, int state) {
        engine.state = state;
    }

    /**
     * Fetches the ad from the descriptor's STATS URL. With none, a first try starts one retry and a
     * retry throws. With one, shows it on AdCanvas and wakes showAd.
     */
    static void load(AdEngine engine, boolean retry) throws IOException {
        Vector ad = AdFetcher.fetchAd(AdFetcher.adUrl(engine.midlet.getAppProperty("STATS"),
                Integer.parseInt(engine.midlet.getAppProperty("SMID"))));
        if (ad == null) {
            if (retry) {
                throw new IOException("no ad");
            }
            new AdLoaderThread(engine, true).start();
            return;
        }
        engine.frames = new GifDecoder();
        engine.frames.read(new DataInputStream(new ByteArrayInputStream((byte[]) ad.elementAt(2))));
        // A still image (not a GIF, or a GIF of one frame) is shown as it is.
        boolean animated = engine.frames.getFrameCount() > 1;
        engine.adImage = animated ? engine.frames.getFirstImage() : (Image) ad.elementAt(0);
        engine.url = (String) ad.elementAt(1);

        AdCanvas canvas = AdCanvas.getInstance();
        canvas.results.addElement(ad.elementAt(0));
        canvas.results.addElement(engine.url);
        canvas.addCommand(openCommand);
        canvas.addCommand(closeCommand);
        canvas.setCommandListener(canvas);
        Display.getDisplay(engine.midlet).setCurrent(canvas);
        engine.active = true;
        if (animated) {
            AdCanvas.started = true;
            AdCanvas.running = true;
            new Thread(canvas).start();
        }
        engine.state = animated ? 0 : 3;
        AdCanvas.wakeUp();
    }

    static void reset(AdEngine engine) {
        engine.active = false;
        engine.adImage = null;
        engine.url = null;
        engine.frames = null;
    }
}
