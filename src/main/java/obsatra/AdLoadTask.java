/*
 * Fetches one ad and stores its image (element 0) and link (element 1) on the manager. Any failure
 * is ignored, and the canvas is repainted either way.
 */
package obsatra;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.AdFetcher;

final class AdLoadTask implements Runnable {
	private final AdManager manager;

	AdLoadTask(AdManager manager) {
		this.manager = manager;
	}

	public final void run() {
		try {
			Vector ads;
			if ((ads = AdFetcher.fetchAd(AdManager.getAdSource(manager))) != null) {
				AdManager.setSingleAdImage(manager, (Image) ads.elementAt(0));
				AdManager.setSingleAdUrl(manager, (String) ads.elementAt(1));
			}
		} catch (Exception exception) {
		}

		AdManager.getCanvas(manager).repaint();
	}
}
