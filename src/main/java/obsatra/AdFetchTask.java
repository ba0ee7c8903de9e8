/*
 * Runs one ad fetch on its own thread, optionally after a delay. When the server and local URLs
 * match, ignoring case, it asks the manager to refresh; otherwise it loads the local ad.
 */
package obsatra;

final class AdFetchTask implements Runnable {
	private final AdManager manager;
	private final boolean delayFirst;
	private final int delayMs;

	AdFetchTask(AdManager manager, boolean delayFirst, int delayMs) {
		this.manager = manager;
		this.delayFirst = delayFirst;
		this.delayMs = delayMs;
	}

	public final void run() {
		if (delayFirst) {
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		if (AdManager.getServerUrl(manager).equalsIgnoreCase(AdManager.getLocalUrl(manager))) {
			System.out.println("Get Full Screen add from server");
			manager.refresh(true);
		} else
			AdManager.loadLocalAd(manager);
	}
}
