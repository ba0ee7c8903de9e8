/*
 * Draws a four-row menu on a yellow full-screen canvas and turns keys and touches into a selected
 * row, which select hands to the MIDlet or uses to flip the sound level. paint and pointerPressed
 * use the same menuY and rowSpacing, so a row's highlight and its touch area match.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu: Play, Sound on/off, More apps and Exit, one row each, laid out like the operator
 * menu of GameCanvas. Up and down move the selection, FIRE or a touch on a row confirms it.
 */
final class MenuCanvas extends Canvas {

    /**
     * Index 1 is a placeholder: paint replaces it with the current sound state.
     */
    private static final String[] rows = { "Play", "Sound", "More apps", "Exit" };

    private MyMidlet midlet;
    private int selectedIndex = 0;
    private int width, height;
    private int menuY;
    private int rowSpacing;

    public MenuCanvas(MyMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // menuY is the centre line of row 0 and rowSpacing the distance between row centres; both
        // are fixed here and are not updated if the canvas changes size.
        menuY = Paddle.percentOf(height, 37.5);
        rowSpacing = Paddle.percent(height, 11);
    }

    protected final void paint(Graphics g) {
        g.setColor(0xffcc00);
        g.fillRect(0, 0, width, height);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        for (int i = 0; i < rows.length; i++) {
            String text = rows[i];
            if (i == 1) {
                // Shows On only when the level is exactly 1; any other value reads as Off.
                text = SoundPlayer.volumeLevel == 1 ? "Sound: On" : "Sound: Off";
            }
            if (i == selectedIndex) {
                g.setColor(255, 255, 255);
                g.fillRect(0, menuY + rowSpacing * i - rowSpacing / 2, width, rowSpacing);
            }
            g.setColor(0, 0, 0);
            g.drawString(text, width / 2, menuY + rowSpacing * i - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                // Adding rows.length first keeps the left side non-negative, so Up from Play wraps
                // to Exit: (0 + 4 - 1) % 4 = 3.
                selectedIndex = (selectedIndex + rows.length - 1) % rows.length;
                break;
            case DOWN:
                selectedIndex = (selectedIndex + 1) % rows.length;
                break;
            case FIRE:
                select();
                break;
            default:
                break;
        }
        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        // Each row's touch area is the strip that paint highlights for it.
        int row = (y - menuY + rowSpacing / 2) / rowSpacing;
        if (y >= menuY - rowSpacing / 2 && row < rows.length) {
            selectedIndex = row;
            select();
        }
        repaint();
    }

    private void select() {
        if (selectedIndex == 0) {
            midlet.callGameCanvas();
        } else if (selectedIndex == 1) {
            // 1 - level swaps 0 and 1.
            SoundPlayer.volumeLevel = 1 - SoundPlayer.volumeLevel;
        } else if (selectedIndex == 2) {
            midlet.iOpenUrl("");
        } else {
            midlet.midpStop();
        }
    }
}
