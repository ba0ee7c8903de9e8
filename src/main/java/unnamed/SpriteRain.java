/*
 * Moves a row of falling sprites. dropSprites lowers each sprite by 5 px per call, then
 * resetSprites puts any sprite that passed 109% of the screen height back above the top in its own
 * column. respawnAll scatters all of them to random heights above the screen. paint copies the
 * stored positions into the sprites before drawing; MathQuestion reads the same arrays to place
 * its labels.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Five falling sprites in fixed columns.
 */
public final class SpriteRain {
    /**
     * Static, and cleared by the constructor, so the first reset places every sprite regardless of
     * its y.
     */
    static int initialized = 0;
    int spriteCount;
    public Sprite[] sprites;
    private Random random;
    int[] spriteX;
    int[] spriteY;
    private int screenHeight;
    private int screenWidth;
    private int scrollOffset;
    private int randomValue;
    private int spawnDelay;
    int spawnCount;
    
    public SpriteRain(final GameCanvas canvas) {
        this.spriteCount = 5;
        this.sprites = new Sprite[this.spriteCount];
        // Ten slots, of which spriteCount (5) are used.
        this.spriteX = new int[10];
        this.spriteY = new int[10];
        this.scrollOffset = 0;
        this.spawnCount = 5;
        this.screenHeight = canvas.height;
        this.screenWidth = canvas.width;
        this.createSprites();
        this.random = new Random();
        SpriteRain.initialized = 0;
        this.resetSprites();
    }
    
    private void resetSprites() {
        for (int i = 0; i < this.spriteCount; ++i) {
            if (this.spriteY[i] > Paddle.percent(this.screenHeight, 109) || SpriteRain.initialized == 0) {
                // Sprite i starts i times 32% of the screen height above the top, so the sprites
                // enter one after another; columns are 17% of the width apart, after a 2% margin.
                this.spriteY[i] = i * -1 * Paddle.percent(this.screenHeight, 32);
                this.spriteX[i] = Paddle.percent(this.screenWidth, 17) * i + Paddle.percent(this.screenWidth, 2);
                this.sprites[i].setRefPixelPosition(this.spriteX[i], this.spriteY[i]);
            }
        }
        SpriteRain.initialized = 1;
    }
    
    final void respawnAll() {
        for (int i = 0; i < this.spriteCount; ++i) {
            final int range = Paddle.percentOf(this.screenHeight, 93.75);
            this.randomValue = Math.abs(this.random.nextInt());
            // The start height is a random value from 20 up to range - 1 pixels above the top.
            this.spawnDelay = 20 + this.randomValue % (range - 20);
            this.spriteY[i] = -1 * this.spawnDelay;
            this.spriteX[i] = Paddle.percent(this.screenWidth, 17) * i + Paddle.percent(this.screenWidth, 2);
        }
    }
    
    private void createSprites() {
        for (int i = 0; i < this.spriteCount; ++i) {
            this.sprites[i] = new Sprite(ResourceLoader.images[1], 32, 37);
        }
    }
    
    public final void paint(final Graphics graphics) {
        for (int i = 0; i < this.spriteCount; ++i) {
            this.sprites[i].setRefPixelPosition(this.spriteX[i], this.spriteY[i]);
            this.sprites[i].setFrame(0);
            this.sprites[i].paint(graphics);
        }
    }
    
    final void dropSprites() {
        for (int i = 0; i < this.spriteCount; ++i) {
            this.spriteY[i] += 5;
        }
        this.resetSprites();
    }
}
