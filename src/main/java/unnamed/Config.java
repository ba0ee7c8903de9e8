/*
 * Static launch settings, filled from application properties by MyMidlet.
 */
package unnamed;

public class Config {

    public static String smidId;
    public static String statsUrl;
    public static int appId;
    public static String iof;
}
