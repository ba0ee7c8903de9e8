/*
 * Entry MIDlet that reads launch properties into Config and then decides from a stored flag
 * whether the app counts as registered. When registered, it builds the menu and game canvases and
 * starts an ObsatraClient with showAtStart. Otherwise it shows a splash and checks the Settings
 * ads-enabled value. That either registers the app and starts the client, or only builds the
 * canvases and marks the splash ready. Later, midpStop uses the same flag to choose between
 * exiting and restarting the ad.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import obsatra.MainAppLauncher;
import obsatra.ObsatraClient;

public class MyMidlet extends MIDlet implements MainAppLauncher {
    public static Display display;
    /**
     * Fallback for iOpenUrl when the given URL is empty or not http.
     */
    private String storeUrl = "http://store.ovi.com/publisher/Example%20Publisher";
    /**
     * The value every flag check compares against, ignoring case.
     */
    public static String pasString = "Yes";
    private String addCheckKey = "CheckADD";

    /**
     * Mirrors the stored flag; it stays empty until the constructor reads Storage.
     */
    public  static String isRFWP="";

    /**
     * Set only when the ads-enabled setting registers the app during this launch.
     */
    private boolean activated = false;
    private ObsatraClient obsatraClient;
    public GameCanvas Gcanvas;
    public MenuCanvas menucanvas;
    public  int fulladSkipAction;
    public long score = 0;
    public ResourceLoader Iloder;
    public int ActiveCanvas = 0;
    public SoundPlayer sound;
    public int count1 = 0;

    public MyMidlet() {
        try {
            String version = "Version " + getAppProperty("MIDlet-Version");
            String vendor = getAppProperty("MIDlet-Vendor");
            String name = getAppProperty("MIDlet-Name");
            Config.smidId = getAppProperty("SMID");
            Config.statsUrl = getAppProperty("STATS");
            Config.iof = getAppProperty("IOF");
            String zId = getAppProperty("ZID");
            String adLinkingCode = getAppProperty("IA-X-appID");
            String wwwd = getAppProperty("WWWD");


            // If SMID is missing or not a number, the parse fails, the exception is swallowed, and
            // appId keeps its default of 0.
            Config.appId = Integer.parseInt(Config.smidId);
        } catch (Exception ex) {
        }
        Iloder = new ResourceLoader();
        display = Display.getDisplay(this);

        String resultALS = "";
        try {
           // IOF=No marks the app as registered before the stored flag is read
           if(Config.iof.equalsIgnoreCase("No")){
            isRFWP=pasString;
            Storage.setValue(addCheckKey, pasString);
            } 

            // Read back even after being written above, so the stored value decides the branch.
            isRFWP = Storage.getValue(addCheckKey);

            if (isRFWP.equalsIgnoreCase(pasString)) {

                 menucanvas = new MenuCanvas(this);
                createGameCanvas();
                startObsatraClient();

            } else {

                SplashCanvas spl = new SplashCanvas(this, false);
                display.setCurrent(spl);


                try {
                    Settings set = Settings.getInstance();
                    resultALS = set.getAdsEnabled();

                } catch (Exception ex) {
                    resultALS = "";
                }
                // A null setting counts as empty, so the comparison below just fails.
                if (resultALS == null) {
                    resultALS = "";
                }

                if (resultALS.equalsIgnoreCase(pasString)) {
                    activated = true;
                    isRFWP = pasString;
                    // Persisting the flag sends later launches straight down the registered
                    // branch.
                    Storage.setValue(addCheckKey, pasString);

                    menucanvas = new MenuCanvas(this);
                    createGameCanvas();
                    startObsatraClient();
                } else {

                    menucanvas = new MenuCanvas(this);
                    createGameCanvas();
                    // No client is started on this path; only the splash is flagged ready.
                    spl.ready = true;

                }



            }
        } catch (Exception e) {
        }




    }

    public void startApp() {
        display = Display.getDisplay(this);
        // A resume keeps the sound setting and the canvases, with the game where it was; the
        // canvases are built here only if the constructor could not build them.
        if (sound == null) {
            sound = new SoundPlayer(this);
        }
        if (Gcanvas == null) {
            Gcanvas = new GameCanvas(this);
            menucanvas = new MenuCanvas(this);
        }
    }

    /**
     * Calls notifyDestroyed whatever the value of unconditional.
     */
    protected void destroyApp(boolean unconditional) {

        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    private void createGameCanvas() {

        Gcanvas = new GameCanvas(this);
    }

    /**
     * True when the microedition.platform property contains "501"; false when the property is
     * absent.
     */
    public static boolean isNokiaAsha501() {
        boolean result = false;
        String model = System.getProperty("microedition.platform");
        if (model != null && model.indexOf("501") != -1) {
            result = true;
        }
        return result;
    }

    /**
     * A null url1 throws before the try; exceptions from platformRequest are swallowed, and its
     * result is ignored.
     */
    public void iOpenUrl(String url1) {
        System.out.println("iOpenUrl " + url1);
        if ((url1.length() == 0) || (!url1.startsWith("http"))) {
            url1 = storeUrl;
        }
        try {
            System.out.println("iOpenUrl " + url1);
            platformRequest(url1);
        } catch (Exception exc) {
        }
    }

    public void callMainCanvas() {
        display.setCurrent(menucanvas);
    }

    public void callGameCanvas() {
        display.setCurrent(Gcanvas);
    }

    /**
     * An unregistered app exits; a registered one builds a new client and restarts the ad.
     */
    public void midpStop() {
        if (!isRFWP.equalsIgnoreCase(pasString)) {
            destroyApp(true);
            
        } else {
            obsatraClient = new ObsatraClient(this, Config.appId, Config.statsUrl, this);
            obsatraClient.restartAd();
        }
    }

    private void startObsatraClient() {
        obsatraClient = new ObsatraClient(this, Config.appId, Config.statsUrl, this);
        obsatraClient.showAtStart();
    }

    /**
     * Shows a new splash and replaces the resource loader.
     */
    public void startMainApp() {

        if (isRFWP.equalsIgnoreCase(pasString) && activated == false) {
            SplashCanvas spl = new SplashCanvas(this, true);
            display.setCurrent(spl);

            Iloder = new ResourceLoader();
        } else {

            SplashCanvas spl = new SplashCanvas(this, true);
            display.setCurrent(spl);
            Iloder = new ResourceLoader();
        }
    }

     public void ExisMainApp() {
        destroyApp(true);
    }
}
