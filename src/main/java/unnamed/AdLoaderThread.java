/*
 * A background thread marks the engine as loading (state 1, or 2 for a retry) and then loads the
 * ad. Any exception resets the engine and releases the thread blocked in AdCanvas.showAd.
 */
package unnamed;

final class AdLoaderThread
    extends Thread
{

    private final boolean retry;
    private final AdEngine engine;

    AdLoaderThread(final AdEngine engine, final boolean retry)
    {
        this.engine = engine;
        this.retry = retry;
    }

    public final void run()
    {
        try
        {
            if (!retry)
            {
                AdEngine.setState(engine, 1);
            } else
            {
                AdEngine.setState(engine, 2);
            }

            AdEngine.load(engine, retry);
        } catch (Exception e)
        {
            e.printStackTrace();
            AdEngine.reset(engine);
            AdCanvas.wakeUp();
        }
    }
}
