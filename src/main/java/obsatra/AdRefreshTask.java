package obsatra;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.AdFetcher;
import unnamed.Paddle;

final class AdRefreshTask implements Runnable {
	private final AdManager manager;

	AdRefreshTask(AdManager manager) {
		this.manager = manager;
	}

	/**
	 * Two ads are fetched: the first becomes current, scaled down to the maximum height if taller,
	 * and the second becomes next.
	 */
	public final void run() {
		try {
			Vector ads;
			Vector nextAds;
			if ((ads = AdFetcher.fetchAd(AdManager.getAdSource(manager))) != null) {
				AdManager.setCurrentImage(manager, (Image) ads.elementAt(0));
				if (AdManager.getAdImage(manager).getHeight() > AdManager.getMaxHeight(manager)) {
					AdManager.setCurrentImage(manager, Paddle.scaleImage(AdManager.getAdImage(manager), AdManager.getAdImage(
							manager).getWidth(), AdManager.getMaxHeight(manager)));
					// Kept in ads too, so the current ad set again below stays scaled.
					ads.setElementAt(AdManager.getAdImage(manager), 0);
				}
				AdManager.setCurrentUrl(manager, (String) ads.elementAt(1));
			}
			if ((nextAds = AdFetcher.fetchAd(AdManager.getAdSource(manager))) != null) {
				// While the ad count is under the maximum, the current ad is set again from the
				// first fetch, as scaled above; if the first fetch returned null this throws and the
				// catch skips the next ad.
				if (AdManager.getAdCount(manager) < AdManager.getMaxAdCount(manager)) {
					AdManager.setCurrentImage(manager, (Image) ads.elementAt(0));
					AdManager.setCurrentUrl(manager, (String) ads.elementAt(1));
				}
				AdManager.setNextImage(manager, (Image) nextAds.elementAt(0));
				AdManager.setNextUrl(manager, (String) nextAds.elementAt(1));
			}
		} catch (Exception exception) {
		}

		// Repaint runs even after a swallowed failure, so the canvas keeps its previous ads.
		AdManager.getCanvas(manager).repaint();
	}
}
