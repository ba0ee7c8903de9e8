package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Loads one ad for the app id from url and hands the result, null when there is none, to the
 * listener. Run it on a thread of its own.
 */
public final class AdView implements Runnable {

    private final String url;
    private final AdListener listener;

    public AdView(MIDlet midlet, int appId, int width, int height, String url, AdListener listener) {
        this.url = AdFetcher.adUrl(url, appId);
        this.listener = listener;
    }

    public final void run() {
        listener.onAdsReceived(AdFetcher.fetchAd(url));
    }
}
