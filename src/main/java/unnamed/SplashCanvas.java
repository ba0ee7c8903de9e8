package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the MIDlet's name while the game loads; once ready is set it waits a moment and then
 * hands on to the main menu.
 */
final class SplashCanvas extends Canvas {

    // RefreshTask ticks every TICK_MS; the menu follows READY_TICKS ticks after ready.
    private static final int TICK_MS = 100;
    private static final int READY_TICKS = 10;

    boolean ready;
    private MyMidlet midlet;
    private Timer timer;
    private int readyTicks = 0;

    public SplashCanvas(MyMidlet midlet, boolean ready) {
        this.midlet = midlet;
        this.ready = ready;
        setFullScreenMode(true);
        timer = new Timer();
        timer.schedule(new RefreshTask(this), TICK_MS, TICK_MS);
    }

    final void refresh() {
        if (ready && ++readyTicks == READY_TICKS) {
            timer.cancel();
            midlet.callMainCanvas();
        } else {
            repaint();
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0xffcc00);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString(midlet.getAppProperty("MIDlet-Name"), getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("Loading...", getWidth() / 2, getHeight() / 2 + 5, Graphics.TOP | Graphics.HCENTER);
    }
}
