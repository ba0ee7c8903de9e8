package obsatra;

/**
 * Starts the canvas's ad load and, while it runs, repaints the Processing dots; past LIMIT_MS of
 * attempts it gives up and tells the canvas.
 */
final class LoadingTimer implements Runnable {
	private static final int LIMIT_MS = 6000;
	private final AdCanvas canvas;

	LoadingTimer(AdCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		new Thread(canvas.adView).start();
		while (AdCanvas.isLoading(canvas)) {
			canvas.repaint();
			try {
				Thread.sleep(AdCanvas.getTimeoutMs(canvas));
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			if (AdCanvas.isLoading(canvas)
					&& AdCanvas.nextAttempt(canvas) * AdCanvas.getTimeoutMs(canvas) >= LIMIT_MS) {
				canvas.onAdTimeout(AdCanvas.getAttempts(canvas));
			}
		}
	}
}
