package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs the game in the phone with no window (one MIDlet a JVM, so one start a test class), with
 * the HTTP proxy pointed at this machine: at the ad server stand-in when one is started, else at
 * a closed port.
 */
public final class Phone {

    /** The URLs the MIDlet asked the phone to open, in order. */
    public static final Vector opened = new Vector();
    public static final Vector serverLog = new Vector();
    private static Process server;

    private Phone() {
    }

    /**
     * Starts stubs/AdServer.java answering adsEnabled; requests for the ad server then reach it.
     * Returns its port.
     */
    public static int startAdServer(String adsEnabled) throws Exception {
        int port = freePort();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java", "" + port, adsEnabled)
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = out.readLine();
        if (first == null || !first.startsWith("ad server stand-in")) {
            throw new IllegalStateException("stand-in did not start: " + first);
        }
        Thread reader = new Thread() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null;) {
                        serverLog.addElement(line);
                    }
                } catch (Exception e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.destroy();
            }
        });
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        return port;
    }

    /** Waits up to ms for a line that starts with prefix in lines (opened or serverLog). */
    public static boolean has(Vector lines, String prefix, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (int i = 0; i < lines.size(); i++) {
                if (((String) lines.elementAt(i)).startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A field of the program that the test reads or sets, whatever its access. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits up to ms for a command with that label on the screen, and returns it. */
    public static Command command(Displayable screen, String label, long ms) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Vector commands = (Vector) getCommands.invoke(screen);
            for (int i = 0; i < commands.size(); i++) {
                if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                    return (Command) commands.elementAt(i);
                }
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Starts the MIDlet with the built JAD, its lines overridden by "Name: value" lines. */
    public static MyMidlet start(String[] jadOverrides) throws Exception {
        if (System.getProperty("http.proxyHost") == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(freePort()));
        }
        List lines = Files.readAllLines(Paths.get(System.getProperty("phone.jad", "target/MathDrops.jad")));
        File jad = File.createTempFile("phone", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            for (int j = 0; j < jadOverrides.length; j++) {
                if (line.startsWith(jadOverrides[j].substring(0, jadOverrides[j].indexOf(':') + 1))) {
                    line = jadOverrides[j];
                }
            }
            writer.write(line + "\n");
        }
        writer.close();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                if (text != null && text.indexOf("handle the following URL:") >= 0) {
                    opened.addElement(text.substring(text.indexOf(':') + 1).trim());
                }
            }
        });
        final String[] args = { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
                "unnamed.MyMidlet", "--propertiesjad", jad.getPath() };
        Thread phone = new Thread() {
            public void run() {
                Headless.main(args);
            }
        };
        phone.setDaemon(true);
        phone.start();
        for (int i = 0; i < 200; i++) {
            if (MIDletBridge.getCurrentMIDlet() instanceof MyMidlet && ((MyMidlet) MIDletBridge.getCurrentMIDlet()).sound != null) {
                return (MyMidlet) MIDletBridge.getCurrentMIDlet();
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("the MIDlet did not start");
    }

    public static Displayable current(MyMidlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits up to ms for the display to show a c, and returns it. */
    public static Displayable await(MyMidlet midlet, Class c, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (c.isInstance(current(midlet))) {
                return current(midlet);
            }
        }
        throw new AssertionError("not shown: " + c.getName() + ", shown: " + current(midlet));
    }

    /** A paint of the canvas, as the phone would do it. */
    public static Image paint(GameCanvas canvas) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        return screen;
    }

    /**
     * Takes the game from its operator menu into play (the tick timer left off) and paints it
     * until a banner covers the top; returns that paint.
     */
    public static Image playUntilBanner(GameCanvas game) throws InterruptedException {
        game.keyPressed(-5);
        game.started = true;
        int[] pixel = { 0xffcc00 };
        Image screen = null;
        for (int i = 0; i < 100 && (pixel[0] & 0xffffff) == 0xffcc00; i++) {
            Thread.sleep(100);
            screen = paint(game);
            screen.getRGB(pixel, 0, 1, 120, 10, 1, 1);
        }
        if ((pixel[0] & 0xffffff) == 0xffcc00 || game.state != 3) {
            throw new AssertionError("no banner in play");
        }
        return screen;
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
