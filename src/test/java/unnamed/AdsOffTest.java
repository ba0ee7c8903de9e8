package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import obsatra.AdManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ad server stand-in answers No: no ads around the game. AdCanvas.showAd, the ad code's own
 * full-screen ad, still loads one when asked.
 */
public class AdsOffTest {

    private static MyMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAdServer("No");
        midlet = Phone.start(new String[0]);
    }

    @Test
    public void serverNoKeepsAdsOff() throws Exception {
        assertTrue(Phone.has(Phone.serverLog, "POST /vAppAdsController appId=1001", 5000));
        assertTrue(Phone.await(midlet, MenuCanvas.class, 5000) == midlet.menucanvas);
        assertEquals("", MyMidlet.isRFWP);
        assertEquals("", Storage.getValue("CheckADD"));
        // A banner built with ads off gets a height of zero.
        assertEquals(0, ((AdManager) Phone.field(midlet.Gcanvas, "adManager")).getAdHeight());
    }

    @Test
    public void showAdReturnsTheImageAndUrlOfAnAnimatedAd() throws Exception {
        Vector ad = AdCanvas.showAd(midlet);
        assertTrue(ad.elementAt(0) instanceof Image);
        assertEquals("http://www.adserver.example/click/1", ad.elementAt(1));
        Phone.await(midlet, AdCanvas.class, 2000);
        AdEngine engine = (AdEngine) Phone.field(AdCanvas.getInstance(), "adEngine");
        // State 0 is the animated case of AdEngine.load, chosen because the decoded GIF has more
        // than one frame.
        assertEquals(0, engine.getState());
        assertEquals(3, engine.frames.getFrameCount());
        AdCanvas.getInstance().commandAction(Phone.command(AdCanvas.getInstance(), "Close", 100), null);
        assertTrue(!AdCanvas.running);
        // Open still sends the click URL after Close has stopped the animation.
        AdCanvas.getInstance().commandAction(Phone.command(AdCanvas.getInstance(), "Open", 100), null);
        assertTrue(Phone.has(Phone.opened, "http://www.adserver.example/click/1", 5000));
    }
}
