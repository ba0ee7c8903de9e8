/*
 * Timer task that calls refresh on its SplashCanvas each time the timer fires.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask
    extends TimerTask
{

    private SplashCanvas splash;

    public RefreshTask(final SplashCanvas splash)
    {
        this.splash = splash;
    }

    public final void run()
    {
        splash.refresh();
    }
}
