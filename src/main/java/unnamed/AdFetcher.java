package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Fetches one ad from the ad server over HTTP.
 */
public final class AdFetcher {

    // The response header that carries the ad's click URL.
    private static final String CLICK_URL_HEADER = "AdClickUrl";

    private AdFetcher() {
    }

    /** The address of the ads for an app: url with the app id as the query parameter appId. */
    public static String adUrl(String url, int appId) {
        return url + "?appId=" + appId;
    }

    /**
     * GETs the url. Returns the ad's Image, its click URL and the image's bytes, in that order, or
     * null when the server gives no ad or cannot be reached.
     */
    public static Vector fetchAd(String url) {
        HttpConnection con = null;
        InputStream is = null;
        try {
            con = (HttpConnection) Connector.open(url);
            if (con.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            is = con.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            byte[] data = bytes.toByteArray();
            Vector ad = new Vector(3);
            ad.addElement(Image.createImage(data, 0, data.length));
            ad.addElement(con.getHeaderField(CLICK_URL_HEADER));
            ad.addElement(data);
            return ad;
        } catch (IOException ex) {
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (IOException ex) {
            }
        }
    }
}
