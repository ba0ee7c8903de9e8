package obsatra;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AdFetcher;
import unnamed.Config;

/**
 * The banner at the top of a host canvas. Ads come from the descriptor's STATS URL: from the ad
 * server's own address a current and a next ad (AdRefreshTask), from any other a single ad
 * (AdLoadTask). With ads off it has no height and fetches, draws and takes nothing.
 */
public final class AdManager {
	// The ad server's own address, the one that Settings asks.
	private static final String SERVER_URL = "http://www.adserver.example/vAppAdsController";
	private static final int HEIGHT_PERCENT = 15;
	private static final int FIRST_FETCH_DELAY_MS = 2000;
	private static final int SHOW_MS = 15000;
	private static final int MAX_AD_COUNT = 5;
	private static final int KEY_FIRE = -5;

	private final MIDlet midlet;
	private final Canvas canvas;
	private final AdListener listener;
	private final boolean enabled;
	private final int maxHeight;
	private String localUrl;
	private String adSource;
	private Image singleImage, currentImage, nextImage;
	private String singleUrl, currentUrl, nextUrl;
	private int adCount = 0;
	private long shownAt = 0;
	private boolean active = false;
	private boolean focused = false;
	private int drawnX, drawnY, drawnWidth, drawnHeight;

	private AdManager(MIDlet midlet, int height, Canvas canvas,
			AdListener listener, boolean enabled) {
		this.midlet = midlet;
		this.canvas = canvas;
		this.listener = listener;
		this.enabled = enabled;
		maxHeight = enabled ? height * HEIGHT_PERCENT / 100 : 0;
	}

	/**
	 * A banner only when adsEnabled is "Yes"; its first fetch starts after a short delay.
	 */
	public static AdManager create(MIDlet midlet, int width, int height,
			Canvas canvas, AdListener listener, String adsEnabled) {
		AdManager manager = new AdManager(midlet, height, canvas, listener,
				"Yes".equalsIgnoreCase(adsEnabled));
		if (manager.enabled) {
			manager.localUrl = midlet.getAppProperty("STATS");
			manager.adSource = AdFetcher.adUrl(manager.localUrl, Config.appId);
			new Thread(new AdFetchTask(manager, true, FIRST_FETCH_DELAY_MS)).start();
		}
		return manager;
	}

	public final int getAdHeight() {
		return maxHeight;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Draws the current ad, or the single one, at x, y. Once one has been shown for SHOW_MS the
	 * next takes its place and, below MAX_AD_COUNT ads, a new fetch starts.
	 */
	public final void drawAd(Graphics g, int x, int y) {
		Image image = currentImage != null ? currentImage : singleImage;
		if (!enabled || image == null) {
			listener.onIdle();
			return;
		}
		long now = System.currentTimeMillis();
		if (shownAt == 0) {
			shownAt = now;
		} else if (now - shownAt > SHOW_MS) {
			shownAt = now;
			if (nextImage != null) {
				currentImage = nextImage;
				currentUrl = nextUrl;
				nextImage = null;
				image = currentImage;
			}
			if (++adCount < MAX_AD_COUNT) {
				new Thread(new AdFetchTask(this, false, 0)).start();
			}
		}
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		drawnX = x;
		drawnY = y;
		drawnWidth = image.getWidth();
		drawnHeight = image.getHeight();
		if (focused) {
			g.setColor(0xffffff);
			g.drawRect(x, y, drawnWidth - 1, drawnHeight - 1);
		}
		active = true;
	}

	public final void onPointer(int x, int y) {
		if (active && x >= drawnX && x < drawnX + drawnWidth && y >= drawnY
				&& y < drawnY + drawnHeight) {
			openAd();
		}
	}

	/** Up gives the banner the focus, down takes it away. */
	public final void onKey(boolean up, boolean down) {
		if (!active) {
			return;
		}
		if (up) {
			focused = true;
		} else if (down) {
			focused = false;
		}
	}

	public final void onKeyCode(int keyCode) {
		if (active && focused && keyCode == KEY_FIRE) {
			openAd();
		}
	}

	private void openAd() {
		try {
			midlet.platformRequest(currentImage != null ? currentUrl : singleUrl);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** true fetches a current and a next ad, on a thread of its own. */
	final void refresh(boolean fetch) {
		if (fetch) {
			new Thread(new AdRefreshTask(this)).start();
		}
	}

	static String getServerUrl(AdManager m) {
		return SERVER_URL;
	}

	static String getLocalUrl(AdManager m) {
		return m.localUrl;
	}

	static void loadLocalAd(AdManager m) {
		new Thread(new AdLoadTask(m)).start();
	}

	static String getAdSource(AdManager m) {
		return m.adSource;
	}

	static Canvas getCanvas(AdManager m) {
		return m.canvas;
	}

	static void setSingleAdImage(AdManager m, Image image) {
		m.singleImage = image;
	}

	static void setSingleAdUrl(AdManager m, String url) {
		m.singleUrl = url;
	}

	static void setCurrentImage(AdManager m, Image image) {
		m.currentImage = image;
	}

	static void setCurrentUrl(AdManager m, String url) {
		m.currentUrl = url;
	}

	static void setNextImage(AdManager m, Image image) {
		m.nextImage = image;
	}

	static void setNextUrl(AdManager m, String url) {
		m.nextUrl = url;
	}

	static Image getAdImage(AdManager m) {
		return m.currentImage;
	}

	static int getMaxHeight(AdManager m) {
		return m.maxHeight;
	}

	static int getAdCount(AdManager m) {
		return m.adCount;
	}

	static int getMaxAdCount(AdManager m) {
		return MAX_AD_COUNT;
	}
}
