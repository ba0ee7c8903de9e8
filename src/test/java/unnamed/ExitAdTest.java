package unnamed;

import static org.junit.Assert.assertTrue;

import obsatra.AdCanvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/**
 * Ads on from the descriptor (IOF: No), with STATS pointing straight at the stand-in: the banner
 * takes its single ad from there, and Exit shows the exit ad. Exit ends the MIDlet, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitAdTest {

    private static MyMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        int port = Phone.startAdServer("Yes");
        midlet = Phone.start(new String[] { "IOF: No", "STATS: http://localhost:" + port + "/ads" });
    }

    @Test
    public void bannerFromAnotherUrlShowsItsSingleAd() throws Exception {
        GameCanvas game = midlet.Gcanvas;
        Phone.playUntilBanner(game);
        assertTrue(Phone.has(Phone.serverLog, "GET /ads appId=1001", 100));
        game.pointerPressed(120, 10);
        assertTrue(Phone.has(Phone.opened, "http://www.adserver.example/click/", 5000));
    }

    @Test
    public void exitShowsTheExitAdAndItsExitEndsTheGame() throws Exception {
        Object before = Phone.current(midlet);
        midlet.midpStop();
        for (int i = 0; i < 100 && Phone.current(midlet) == before; i++) {
            Thread.sleep(50);
        }
        AdCanvas ad = (AdCanvas) Phone.current(midlet);
        Phone.command(ad, "Click", 5000);
        ad.commandAction(Phone.command(ad, "Exit", 5000), ad);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
