package obsatra;

import javax.microedition.midlet.MIDlet;

/**
 * The app's way in to the full-screen ads: one before the app starts, one when it exits.
 */
public final class ObsatraClient {
	private final AdCanvas adCanvas;

	public ObsatraClient(MIDlet midlet, int appId, String url,
			MainAppLauncher launcher) {
		adCanvas = new AdCanvas(midlet, appId, url, launcher);
	}

	public final void showAtStart() {
		adCanvas.showAtStart();
	}

	public final void restartAd() {
		adCanvas.restartAd();
	}
}
