/*
 * Draws text as frames of a glyph sprite sheet: the constructor picks cell size, sheet image and
 * character order by fontType, and drawText sets one frame per character at fixed cell spacing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteFont {
    private int cellHeight;
    private int cellWidth;
    private Sprite glyphSprite;
    private String charset;
    private int originX;
    private int originY;

    public SpriteFont(final int fontType) {
        this.cellHeight = 8;
        this.cellWidth = 6;
        // Every branch below replaces these defaults.
        this.charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!#$%^&*()~_+-\\|{}[]:;\"\"<>,./?=@ 0123456789";
        if (fontType == 1) {
            this.cellWidth = 12;
            this.cellHeight = 10;
            // Fonts 0 and 1 hold only the digits and + - * / = ?; the frame for a character is its
            // position in charset.
            this.charset = "0123456789+-*/=?";
            this.glyphSprite = new Sprite(ResourceLoader.images[11], this.cellWidth, this.cellHeight);
        } else if (fontType == 0) {
            this.cellWidth = 15;
            this.cellHeight = 12;
            this.charset = "0123456789+-*/=?";
            this.glyphSprite = new Sprite(ResourceLoader.images[10], this.cellWidth, this.cellHeight);
        } else {
            this.cellWidth = 12;
            this.cellHeight = 12;
            this.charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz~!#$%^&*()~_+-\\|{}[]:;\"\"<>,./?=@ 0123456789";
            this.glyphSprite = new Sprite(ResourceLoader.fontImages[2], this.cellWidth, this.cellHeight);
        }
    }

    public final void drawText(final Graphics graphics, final String s, final int x, final int y, int horizontalAlign, final int verticalAlign) {
        final int length = s.length();
        // The horizontalAlign argument is overwritten, so text is always centred on x: "12" with
        // 12-px cells at x 100 starts at 88.
        horizontalAlign = 5;
        // A verticalAlign other than 1, 2 or 6 keeps originY from the previous call.
        if (verticalAlign == 1) { originY = y; }
        else if (verticalAlign == 2) { originY = y + cellHeight; }
        else if (verticalAlign == 6) { originY = y + cellHeight/ 2; }
        if (horizontalAlign == 3) { originX = x; }
        else if (horizontalAlign == 4) { originX = x - length * cellWidth; }
        else if (horizontalAlign == 5) { originX = x - length * cellWidth / 2; }
        for (int i = 0; i < s.length(); ++i) {
            glyphSprite.setRefPixelPosition(originX + i * cellWidth, originY);
            // A character missing from charset gives frame -1, which Sprite.setFrame rejects with
            // an IndexOutOfBoundsException.
            glyphSprite.setFrame(this.charset.indexOf(s.charAt(i)));
            // A string equal to "Back", ignoring case, is not painted when the MyMidlet device
            // check returns true.
            if (!MyMidlet.isNokiaAsha501() || !s.equalsIgnoreCase("Back")) { glyphSprite.paint(graphics); }
        }
    }
}
