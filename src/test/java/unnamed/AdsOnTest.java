package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import obsatra.AdCanvas;
import obsatra.AdManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ad server stand-in answers Yes: the full-screen ad before the game and the banner in play,
 * both from the descriptor's STATS URL, the ad server's own address.
 */
public class AdsOnTest {

    private static MyMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAdServer("Yes");
        midlet = Phone.start(new String[0]);
    }

    @Test
    public void serverYesTurnsAdsOnAndIsKept() throws Exception {
        // The same Yes is held both in MyMidlet.isRFWP and in the stored CheckADD value.
        assertTrue(Phone.has(Phone.serverLog, "POST /vAppAdsController appId=1001", 5000));
        assertEquals("Yes", MyMidlet.isRFWP);
        assertEquals("Yes", Storage.getValue("CheckADD"));
    }

    @Test
    public void adAtStartHasSkipAndClickAndSkipGoesOnToTheGame() throws Exception {
        AdCanvas ad = (AdCanvas) Phone.await(midlet, AdCanvas.class, 5000);
        // Only checks that Skip is offered; Click is used first and Skip after it.
        Phone.command(ad, "Skip", 5000);
        ad.commandAction(Phone.command(ad, "Click", 5000), ad);
        assertTrue(Phone.has(Phone.opened, "http://www.adserver.example/click/", 5000));
        ad.commandAction(Phone.command(ad, "Skip", 5000), ad);
        Phone.await(midlet, SplashCanvas.class, 2000);
        assertTrue(Phone.await(midlet, MenuCanvas.class, 5000) == midlet.menucanvas);
    }

    @Test
    public void bannerIsDrawnAboveTheGameAndATouchOpensIt() throws Exception {
        GameCanvas game = midlet.Gcanvas;
        // 48 is HEIGHT_PERCENT 15 of a 320-pixel-high screen: 320 * 15 / 100.
        assertEquals(48, ((AdManager) Phone.field(game, "adManager")).getAdHeight());
        int[] pixel = new int[1];
        // The pixel read lies at x 120, five rows below the 48-pixel banner band.
        Phone.playUntilBanner(game).getRGB(pixel, 0, 1, 120, 48 + 5, 1, 1);
        assertEquals(0x2e7d32, pixel[0] & 0xffffff);
        Phone.opened.removeAllElements();
        // y 10 falls inside the banner at the top, so AdManager.onPointer opens its ad.
        game.pointerPressed(120, 10);
        assertTrue(Phone.has(Phone.opened, "http://www.adserver.example/click/", 5000));
    }

    @Test
    public void bannerTakesFireOnlyWithTheFocusAndWhileDrawn() throws Exception {
        GameCanvas game = midlet.Gcanvas;
        if (game.state != 3) {
            Phone.playUntilBanner(game);
        }
        Phone.opened.removeAllElements();
        // Up gives focus and down takes it, so this FIRE finds no focus; the second up gives it
        // back, then the left soft key pauses play, and while paused neither FIRE nor a touch may
        // open anything.
        game.keyPressed(-1);
        game.keyPressed(-2);
        game.keyPressed(-5);
        game.keyPressed(-1);
        game.keyPressed(-6);
        Phone.paint(game);
        game.keyPressed(-5);
        game.pointerPressed(120, 10);
        assertTrue(!Phone.has(Phone.opened, "http", 1000));
        // Resuming and painting draw the banner again, and the focus set before the pause still
        // holds, so FIRE opens the ad.
        game.keyPressed(-6);
        Phone.paint(game);
        game.keyPressed(-5);
        assertTrue(Phone.has(Phone.opened, "http://www.adserver.example/click/", 5000));
    }
}
