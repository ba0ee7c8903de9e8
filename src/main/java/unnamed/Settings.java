/*
 * Offers a single, lazily created instance that asks a remote controller whether ads are enabled.
 * It sends an HTTP POST carrying the app id from Config and a request code, and reads the answer
 * from a response header; any failure is rethrown unchecked.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Settings {

    private static Settings instance = null;
    private String url = "http://www.adserver.example/vAppAdsController";

    public static Settings getInstance() {

        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /**
     * Reads the response body to its end and discards it, then returns the ads-enabled header
     * value, which is null when the header is absent.
     */
    public final String getAdsEnabled() {
        try {
            HttpConnection con = null;
            OutputStream os = null;
            InputStream is = null;
            try {
                con = (HttpConnection) Connector.open(url);
                con.setRequestMethod(HttpConnection.POST);
                con.setRequestProperty("smAppId", Config.smidId);
                con.setRequestProperty("RequestCode", "get");
                os = con.openOutputStream();
                StringBuffer s = new StringBuffer();
                is = con.openDataInputStream();
                int ch;
                while ((ch = is.read()) != -1) {
                    s.append((char) ch);
                }
                return con.getHeaderField("VservAppAdsEnabled");

            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (con != null) {
                    con.close();
                }
            }
        } catch (Throwable t) {
            // Checked I/O exceptions leave this method unchanged without being declared.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is, while
        // the caller sees an unchecked type.
        throw (T) thrown;
    }
}
