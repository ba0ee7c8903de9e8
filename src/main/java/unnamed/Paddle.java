/*
 * Player paddle sprite placed from its parent canvas size and moved in 10-pixel steps within
 * horizontal limits. Also holds static helpers for integer percentages and nearest-neighbour image
 * scaling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Paddle {

    public Sprite sprite;
    int x;
    int y;
    private int screenHeight;
    private int screenWidth;
    int speed;
    int direction;

    public Paddle(GameCanvas parentCanvas) {

        screenWidth = parentCanvas.width;
        screenHeight = parentCanvas.height;
        sprite = new Sprite(ResourceLoader.images[2], 59, 27);
        // The default reference pixel is the frame's top-left, so x centres the 59-pixel frame. y
        // sits 8% of the height above the bottom; a height of 320 gives y 295.
        x = screenWidth / 2 - 29;
        y = screenHeight - percent(screenHeight, 8);

    }

    final void moveLeft() {
        // A step is taken only from x above 10, so a larger start never goes below 1.
        if (x > 10) {
            x -= 10;
        }
    }

    final void moveRight() {
        if (x < (screenWidth - 60))
        {
            x += 10;
        }
    }

    public Paddle() {
    }

    final void draw(Graphics g) {
        sprite.setRefPixelPosition(x, y);
        sprite.paint(g);
    }

    public static int percent(int d, int percent) {
        // Integer division truncates: percent(320, 8) is 25.
        return (d * percent) / 100;
    }

    public static int percentOf(int d, double percent) {
        return (int) ((d * percent) / 100.00);
    }

// nearest-neighbour scaling to dw x dh; returns src unchanged on failure
    public static Image scaleImage(Image src, int dw, int dh) {
        try {
            int sw = src.getWidth();
            int sh = src.getHeight();
            int[] rawInput = new int[sw * sh];

            src.getRGB(rawInput, 0, sw, 0, 0, sw, sh);
            int[] rawOutput = new int[dw * dh];

            for (int y = 0; y < dh; y++) {
                int dy = y * dw;
                // Row offset of the source pixel. Example: sh 100, dh 200, y 3 reads source row 1.
                int sy = y * sh / dh * sw;
                for (int x = 0; x < dw; x++) {
                    int sx = x * sw / dw;
                    rawOutput[dy + x] = rawInput[sy + sx];
                }
            }

            return Image.createRGBImage(rawOutput, dw, dh, true);
        } catch (Exception e) {
            return src;
        }catch (Error e) {
            return src;
        }

    }
}
