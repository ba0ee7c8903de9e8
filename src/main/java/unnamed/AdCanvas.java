/*
 * Shows a full-screen ad from AdEngine on one shared canvas and lets the user open its URL or
 * dismiss it. showAd builds a fresh engine and parks the calling thread on the shared lock until
 * wakeUp notifies it. It then returns the results vector only for engine states 0 or 3. paint
 * fetches the engine's current image on every call, scales images taller than 100 pixels to the
 * screen, and stores the offset and size that pointerPressed hit-tests. run either repaints every
 * 50 ms or, once started is set, plays the engine's frames while running stays true; openUrl and
 * dismiss clear running.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AdCanvas
    extends Canvas
    implements Runnable, CommandListener
{

    /**
     * Built when the class loads, so the static screen size comes from this first instance;
     * getInstance makes a new one only if this is null.
     */
    private static AdCanvas instance = new AdCanvas();
    private static int screenWidth;
    private static int screenHeight;
    protected static MIDlet midlet;
    private AdEngine adEngine;
    /**
     * Monitor shared by showAd, which waits on it, and wakeUp, which notifies it.
     */
    private static Object lock = new Object();
    private int pointerX;
    private int pointerY;
    private Image adImage;
    protected Vector results;
    private int imageWidth;
    private int imageHeight;
    private int offsetX;
    private int offsetY;
    private static boolean waiting = false;
    /**
     * started picks run's mode: false gives the endless repaint loop, true the frame player.
     */
    static boolean started = false;
    static boolean running = false;
    private int keyState;

    private AdCanvas()
    {
        AdCanvas.screenWidth = getWidth();
        AdCanvas.screenHeight = getHeight();
    }

    public static Vector showAd(MIDlet midlet)
    {
        try
        {
            AdCanvas.midlet = midlet;
            // A fresh two-slot vector for each call; on success the caller gets this same object
            // back.
            getInstance().results = new Vector(2);
            started = false;
            getInstance().adEngine = new AdEngine(midlet, screenWidth, screenHeight);
            getInstance().adEngine.setActive(false);

            // blocks until wakeUp() is called
            synchronized (lock)
            {
                try
                {
                    // An exception here, including an interrupt, is only printed, and the engine
                    // state is checked anyway.
                    lock.wait();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Any other state, or any exception above, gives null.
            if ((getInstance().adEngine.getState() == 0) || (getInstance().adEngine.getState() == 3))
            {
                return getInstance().results;
            } else
            {
                return null;
            }
        } catch (Exception e)
        {
           
            return null;
        }
    }

    static AdCanvas getInstance()
    {
        if (instance != null)
        {
            return instance;
        } else
        {
            instance = new AdCanvas();
            return instance;
        }
    }

    /**
     * OK opens the ad URL, EXIT dismisses it, and any other command type does nothing.
     */
    public final void commandAction(Command c, Displayable d)
    {
        if (c.getCommandType() == Command.OK)
        {
            openUrl();
        } else
        {
            if (c.getCommandType() == Command.EXIT)
            {
                dismiss();
            }

            return;
        }
    }

    /**
     * Under MIDP a true result from platformRequest means the MIDlet must exit before the request
     * is served, so it is destroyed; in both cases the display is then cleared. If no handler
     * exists for the URL, the exception is printed and the canvas stays shown.
     */
    private void openUrl()
    {
        running = false;
        final String url = adEngine.getUrl();

        try
        {
            if (midlet.platformRequest(url))
            {
                midlet.notifyDestroyed();
            }
           
            closeDisplay();
        }
        catch (ConnectionNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passing null to setCurrent asks MIDP to send the app to the background.
     */
    private static void dismiss()
    {
        running = false;
        Display.getDisplay(midlet).setCurrent(null);
    }

    /**
     * Releases one thread waiting in showAd; AdLoaderThread calls this when loading fails.
     */
    protected static void wakeUp()
    {
        synchronized (lock)
        {
            try
            {
                lock.notify();
                waiting = false;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void pointerDragged(final int x, final int y)
    {
        pointerX = x;
        pointerY = y;
        repaint();
    }

    public final void paint(final Graphics g)
    {
        // Saved so it can be restored after the full-screen fill widens the clip.
        final int[] clip = new int[]{
            g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
        };

        g.setColor(0xf5f5f5);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());

        if (null != getInstance().adEngine)
        {
            // Re-read on every paint so that the frames run() switches through become visible.
            getInstance().adImage = getInstance().adEngine.getAdImage();

            if (null != getInstance().adImage)
            {
                imageWidth = getInstance().adImage.getWidth();
                imageHeight = getInstance().adImage.getHeight();

                Image actImage = getInstance().adImage;

                // tall images are stretched to fill the screen, one column and then one row at a time
                if (imageHeight > 100)
                {
                    final int srcWidth = actImage.getWidth();
                    final int srcHeight = actImage.getHeight();

                    Image img1 = Image.createImage(screenWidth, srcHeight);
                    Graphics g1 = img1.getGraphics();

                    // 16.16 fixed-point step between source columns, starting at half a step.
                    // Example: a 120-pixel source on a 240-pixel screen gives accStep 32768.
                    // Columns 0 and 1 both take source column 0 (acc 16384, 49152), and column 2
                    // takes source column 1 (acc 81920).
                    final int accStep = ((srcWidth << 16) / screenWidth);
                    int acc = accStep / 2;
                    for (int i = 0; i < screenWidth; ++i)
                    {
                        g1.setClip(i, 0, 1, srcHeight);
                        g1.drawImage(actImage, i - (acc >> 16), 0, Graphics.TOP | Graphics.LEFT);
                        acc += accStep;
                    }

                    actImage = img1;
                    Image img2 = Image.createImage(screenWidth, screenHeight);
                    Graphics g2 = img2.getGraphics();

                    // The same stepping for rows is applied to the width-stretched image, so the
                    // result is exactly screenWidth by screenHeight.
                    final int accStep2 = ((srcHeight << 16) / screenHeight);
                    int acc2 = accStep2 / 2;
                    for (int j = 0; j < screenHeight; ++j)
                    {
                        g2.setClip(0, j, screenWidth, 1);
                        g2.drawImage(actImage, 0, j - (acc2 >> 16), Graphics.TOP | Graphics.LEFT);
                        acc2 += accStep2;
                    }

                    actImage = img2;

                    imageWidth = actImage.getWidth();
                    imageHeight = actImage.getHeight();
                }

                // Top-left of the centred image, used for hit-testing. Example: a 200-pixel image
                // on a 240-pixel screen gives offsetX 20; an image wider than the screen gives a
                // negative offset.
                offsetX = (screenWidth - imageWidth) / 2;
                offsetY = (screenHeight - imageHeight) / 2;

                g.drawImage(actImage, getWidth() >> 1, getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
            } else
            {
                // With an engine but no image, the canvas takes itself off the display.
                closeDisplay();
            }
        }

        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * A press inside the rectangle stored by the last paint, edges included, opens the URL.
     */
    protected final void pointerPressed(final int x, final int y)
    {
        pointerX = x;
        pointerY = y;

        if (pointerX >= offsetX && pointerX <= offsetX + imageWidth && pointerY >= offsetY && pointerY <= offsetY + imageHeight)
        {
            openUrl();
        }

        repaint();
    }

    protected final void pointerReleased(final int x, final int y)
    {
        pointerX = x;
        pointerY = y;

        repaint();
    }

    protected final void keyReleased(final int keyCode)
    {
    }

    protected final void keyPressed(final int keyCode)
    {
        // keyState 1 (after RIGHT) makes FIRE open the ad, anything else dismisses it
        switch (getGameAction(keyCode))
        {
            case Canvas.LEFT:
                keyState = 2;
                break;
            case Canvas.RIGHT:
                keyState = 1;
                break;
            case Canvas.FIRE:
                if (keyState == 1)
                {
                    openUrl();
                } else
                {
                    dismiss();
                }
                break;
        }

        repaint();
    }

    /**
     * Same as dismiss, but running is left unchanged.
     */
    private static void closeDisplay()
    {
        Display.getDisplay(midlet).setCurrent(null);
    }

    public final void run()
    {
        if (!started)
        {
            // This branch never returns: an exception is printed and the repaint loop starts
            // again.
            while (true)
            {
                try
                {

                    while (true)
                    {

                        repaint();

                        synchronized (this)
                        {
                            this.wait(50);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            if (adEngine != null)
            {
                if (null != getInstance().adEngine.getAdImage())
                {
                    // running is checked only between full passes, so a pass already under way
                    // finishes even after openUrl or dismiss.
                    while (running)
                    {
                        final int size = adEngine.frames.getFrameCount();

                        for (int i = 0; i < size; ++i)
                        {
                            adEngine.showFrame(adEngine.frames.getFrame(i));
                            final int delay = adEngine.frames.getDelay(i);

                            repaint();
                            // Forces the paint to finish before sleeping, so each frame stays on
                            // screen for its own delay.
                            serviceRepaints();
                            try
                            {
                                Thread.sleep(delay);
                            } catch (Exception ignored)
                            {
                            }
                        }
                    }
                }
            }
        }
    }
}
