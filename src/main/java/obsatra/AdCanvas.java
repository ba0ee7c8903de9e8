/*
 * Shows a full-screen advert on a canvas, then hands control to the launcher. A show call starts a
 * LoadingTimer thread and puts the canvas on screen, and while no image is held, paint draws an
 * animated "Processing" line. The AdView built in the constructor is given this canvas as its
 * listener. onAdsReceived and onAdTimeout then either install the ad and its commands or tell the
 * launcher to start or leave the main app, depending on the atStart flag.
 */
package obsatra;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import unnamed.AdListener;
import unnamed.AdView;

public final class AdCanvas extends Canvas implements AdListener,
		CommandListener {
	/**
	 * Static, so it is shared by every instance; commandAction uses it to open the ad link.
	 */
	private static MIDlet midlet;
	private String appTitle;
	private Font font;
	private Display display;
	private boolean loading = true;
	private int attempts = 0;
	private int timeoutMs = 300;
	private Image adImage = null;
	private Command skipCommand = new Command("Skip", Command.BACK, 2);
	private Command clickCommand = new Command("Click", Command.OK, 1);
	private Command exitCommand = new Command("Exit", Command.EXIT, 2);
	/**
	 * Number of dots drawn after "Processing"; paint cycles it through 1 to 4.
	 */
	private int dotCount = 1;
	public AdView adView = null;
	private int width;
	private int height;
	/**
	 * Chooses the outcome: true leads on to the main app with Skip, false leads to exit with Exit.
	 */
	private boolean atStart = true;
	/**
	 * Link opened by Click; it is set from element 1 of a received ad.
	 */
	private String adUrl = "";
	private MainAppLauncher launcher;

	public AdCanvas(MIDlet midlet, int appId, String url,
			MainAppLauncher mainAppLauncher) {
		// Any failure here is only printed, so later fields such as display or adView may stay
		// null.
		try {
			AdCanvas.midlet = midlet;
			launcher = mainAppLauncher;
			appTitle = midlet.getAppProperty("MIDlet-Name");
			// paint measures dot spacing with it.
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			// Size is captured once; paint fills and centres by these values, not by the live
			// size.
			width = getWidth();
			height = getHeight();
			display = Display.getDisplay(midlet);
			adView = new AdView(midlet, appId, getWidth(), getHeight(), url, this);
			setTicker(new Ticker(
					"We develop application and game for Symbian Android Blackberry Iphone and J2ME."));
			setTitle(appTitle);
		} catch (Exception exception) {
			System.out.println((new StringBuffer())
					.append("Exception in GetFullScreenAdd ").append(exception)
					.toString());
		}
	}

	public final void showAtStart() {
		try {
			atStart = true;
			// New instances each time, and commandAction matches by identity, so only these
			// instances are recognised once they are added.
			clickCommand = new Command("Click", Command.OK, 1);
			skipCommand = new Command("Skip", Command.BACK, 2);
			startLoadTask();
			display.setCurrent(this);
		} catch (Exception exception) {
			System.out.println((new StringBuffer())
					.append("Exception in showAtStart ").append(exception)
					.toString());
		}
	}

	public final void restartAd() {
		// Resets state so paint shows the loading animation again and the next ad gets Click and
		// Exit.
		atStart = false;
		// remove the previously added command before it is replaced
		removeCommand(clickCommand);
		clickCommand = new Command("Click", Command.OK, 1);
		exitCommand = new Command("Exit", Command.EXIT, 2);
		attempts = 0;
		removeCommand(skipCommand);
		loading = true;
		adImage = null;
		startLoadTask();
		display.setCurrent(this);
	}

	private void startLoadTask() {
		(new Thread(new LoadingTimer(this))).start();
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);

		if (adImage != null) {
			g.drawImage(adImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			g.drawString("Processing", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
			// Dots start half the width of "Processing" plus two spaces right of centre, spaced
			// one dot width apart.
			int x = width / 2 + font.stringWidth("Processing  ") / 2;
			for (int i = 1; i <= dotCount; i++) {
				g.drawString(".", x, height / 2, Graphics.TOP | Graphics.HCENTER);
				x += font.stringWidth(".");
			}
			// Each paint advances the count through 1, 2, 3 and 4 dots, then back to 1, so
			// repeated repaints animate.
			dotCount++;
			if (dotCount == 5)
				dotCount = 1;
		}
	}

	public final void onAdsReceived(Vector ads) {
		try {
			System.out.println((new StringBuffer()).append("vector size ")
					.append(ads).toString());
			loading = false;
			// Fewer than three elements counts as no ad; for example, a size of 2 goes straight to
			// the launcher without showing anything.
			if (ads == null || ads.size() <= 2) {
				if (atStart) {
					launcher.startMainApp();
				} else {
					launcher.ExisMainApp();
				}
				return;
			}
			adImage = (Image) ads.elementAt(0);
			adUrl = (String) ads.elementAt(1);
			System.out.println((new StringBuffer()).append("URL").append(adUrl)
					.toString());
			repaint();
			// All three are removed first so repeated deliveries do not stack commands; then the
			// pair matching atStart is added.
			removeCommand(clickCommand);
			removeCommand(skipCommand);
			removeCommand(exitCommand);
			if (atStart) {
				addCommand(skipCommand);
				addCommand(clickCommand);
			} else {
				addCommand(clickCommand);
				addCommand(exitCommand);
			}
			setCommandListener(this);
		} catch (Exception exception) {
			System.out
					.println((new StringBuffer())
							.append("Exception in adsReceived ")
							.append(exception).toString());
		}
	}

	/**
	 * The attempts argument is unused; a timeout leaves the same way as an empty result.
	 */
	public final void onAdTimeout(int attempts) {
		loading = false;
		if (atStart) {
			launcher.startMainApp();
		} else {
			launcher.ExisMainApp();
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			launcher.ExisMainApp();
		} else if (command == clickCommand) {
			try {
				// If the platform has no handler, the error is only printed and the canvas stays
				// on screen.
				midlet.platformRequest(adUrl);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		} else if (command == skipCommand) {
			launcher.startMainApp();
		}
	}

	/**
	 * These static accessors take the canvas so other classes in the package can read and advance
	 * its loading state.
	 */
	static boolean isLoading(AdCanvas canvas) {
		return canvas.loading;
	}

	static int nextAttempt(AdCanvas canvas) {
		// Post-increment: it returns the count before this call, for example 0 while the field
		// becomes 1.
		return canvas.attempts++;
	}

	static int getAttempts(AdCanvas canvas) {
		return canvas.attempts;
	}

	static int getTimeoutMs(AdCanvas canvas) {
		return canvas.timeoutMs;
	}
}
