package example;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.AdCanvas;

/**
 * The README's example: asks for one full-screen ad with AdCanvas.showAd, which blocks, from a
 * thread of its own, and prints what it returned. STATS and SMID come from the descriptor.
 */
public class ShowAdExample extends MIDlet implements Runnable {

    protected void startApp() {
        new Thread(this).start();
    }

    public void run() {
        Vector ad = AdCanvas.showAd(this);
        System.out.println(ad == null ? "showAd: no ad" : "showAd: image " + ad.elementAt(0) + ", URL " + ad.elementAt(1));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
