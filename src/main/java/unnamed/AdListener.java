package unnamed;

import java.util.Vector;

/**
 * Told the outcome of an ad load: the ad (image, click URL, image bytes) or null, or a time-out
 * after the given number of attempts.
 */
public interface AdListener {

    void onAdsReceived(Vector ads);

    void onAdTimeout(int attempts);
}
