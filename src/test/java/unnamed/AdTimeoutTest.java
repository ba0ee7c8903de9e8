package unnamed;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import obsatra.AdCanvas;
import obsatra.ObsatraClient;

import org.junit.Test;

/**
 * Ads on from the descriptor (IOF: No), but the ad server never answers, or is not there: the
 * ad at start gives up and the game starts.
 */
public class AdTimeoutTest {

    @Test
    public void adAtStartTimesOutThenTheGameStarts() throws Exception {
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
        MyMidlet midlet = Phone.start(new String[] { "IOF: No" });
        Phone.await(midlet, AdCanvas.class, 2000);
        Thread.sleep(4000);
        assertTrue(Phone.current(midlet) instanceof AdCanvas);
        assertTrue(Phone.await(midlet, MenuCanvas.class, 10000) == midlet.menucanvas);

        silent.close();
        new ObsatraClient(midlet, Config.appId, Config.statsUrl, midlet).showAtStart();
        assertTrue(Phone.await(midlet, SplashCanvas.class, 5000) != null);
        assertTrue(Phone.await(midlet, MenuCanvas.class, 5000) == midlet.menucanvas);
    }
}
