/*
 * Runs an answer-catching game on one canvas, where paint acts as a state machine over the field
 * state: it moves from an operator menu through intro screens into play, pause, level-complete and
 * play-again screens. Key and touch handlers change state and then force a synchronous repaint. A
 * Timer scheduling GameTickTask with this canvas ticks during play, and startTimer and stopTimer
 * keep at most one such timer. During play, checkCollisions compares the drop the paddle touches
 * with the MathQuestion answer and sets a win or loss flag, which paint shows for four frames.
 * Sounds are prepared by playSound and started by playCurrentSound through the midlet's shared
 * SoundPlayer.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import obsatra.AdListener;
import obsatra.AdManager;

final class GameCanvas extends Canvas implements CommandListener, AdListener {

    // Raw device key codes
    private static final int KEY_UP = -1;
    private static final int KEY_DOWN = -2;
    private static final int KEY_LEFT = -3;
    private static final int KEY_RIGHT = -4;
    /**
     * Also raised by menu taps in pointerPressed, which makes a tapped row act like a fire press.
     */
    private static final int KEY_FIRE = -5;
    /**
     * Left soft key: pause and resume, and Yes on the play-again screen.
     */
    private static final int KEY_SOFTKEY1 = -6;
    /**
     * Right soft key: back. Also raised by the BACK command and by taps in the bottom-right
     * corner.
     */
    private static final int KEY_SOFTKEY2 = -7;

    private Command backCommand;
    /**
     * Menu row under the cursor, kept within 0..3; it becomes board.operator when chosen.
     */
    private int selectedIndex = 0;
    /**
     * Y of the first menu row's centre; the constructor replaces this initial value.
     */
    private int menuY = 120;
    public int state = 7;
    // State Machine for the Game
    // 7 = operator menu
    // 0, 1, 2 = intro screens shown before play
    // 3 = in game screen
    // 4 = pause screen
    // 5 = play again screen
    // 6 = level complete screen

    static int level = 1;
    private MyMidlet midlet;
    /**
     * Counts finished loss messages in this game; only resetGame clears it.
     */
    private int losses = 0;
    /**
     * Vertical distance between menu rows; the constructor recomputes it from the screen height.
     */
    private int rowSpacing = 35;
    int width, height;
    /**
     * A field rather than a local so checkCollisions can use the index of the found drop after its
     * loop ends.
     */
    private int hitIndex = 0;
    /**
     * One frame count shared by the win message, the loss message and the level-complete screen;
     * each branch sets it back to 0 when it finishes.
     */
    private int frameCounter;
    private int blinkPhase;
    /**
     * The only timer; null while stopped.
     */
    private Timer timer;

    Paddle player;
    SpriteRain drops;
    private MathQuestion board;

    private boolean levelWon = false;
    private boolean levelLost = false;
    /**
     * Whether the 150 ms play timer has been started for the current round; clearing it makes
     * paint restart that timer.
     */
    boolean started = false;
    private Image rightKeyImage;
    private Image leftKeyImage;
    private AdManager adManager;
    /**
     * Together with SoundPlayer.volumeLevel, decides in playSound whether a sound is prepared.
     */
    boolean soundEnabled = true;
    boolean mediaEnded = false;

    public GameCanvas(MyMidlet midlet) {

        this.midlet = midlet;
        // Full-screen mode is set before the size is read, so width and height cover the whole
        // display.
        setFullScreenMode(true);
        this.width = getWidth();
        this.height = getHeight();
        menuY = Paddle.percentOf(height, 37.5);
        rowSpacing = Paddle.percent(height, 11);
        new SpriteFont(2);
        this.drops = new SpriteRain(this);
        this.player = new Paddle(this);


        // If either image fails to load, the error is printed and that field stays null.
        try {
            rightKeyImage = Image.createImage("/Game/rightKey.png");
            leftKeyImage = Image.createImage("/Game/left.png");

        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("exceptionnnnnn" + ex);
        }
        // The ad height from this manager offsets the background and is passed to each
        // MathQuestion.
        adManager = AdManager.create(midlet, getWidth(), getHeight(), this, this, MyMidlet.isRFWP);
        this.board = new MathQuestion(this, adManager.getAdHeight());
        // When MyMidlet.isNokiaAsha501() holds, a BACK command is added and commandAction routes
        // it to the right soft-key handler; drawSoftKeys leaves out the right label in that case.
        if (MyMidlet.isNokiaAsha501()) {
            backCommand = new Command("BACK", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);
        }
    }

    /**
     * Returns to the operator menu with a fresh paddle, drops and question, and stops the timer.
     * level is static and is not reset here, so the next game starts at the level already reached.
     */
    private void resetGame() {
        losses = 0;
        state = 7;
        levelWon = false;
        levelLost = false;
        started = false;
        player = null;
        drops = null;
        board = null;
        player = new Paddle(this);
        drops = new SpriteRain(this);
        board = new MathQuestion(this, adManager.getAdHeight());
        stopTimer();
    }

    /**
     * Paints one frame and can also change state: intro states 0..2 move forward while painting,
     * state 3 starts the play timer and counts message frames, and state 6 moves on to the next
     * level.
     */
    protected final void paint(Graphics g) {

        System.out.println("value of screee" + state);
        adManager.setActive(false);
        g.setColor(0xffcc00);
        g.fillRect(0, 0, width, height);
        //drawing the background
        drawBackground(g);

        if (state == 7) {
            // Menu rows use images 12..15, centred on menuY + rowSpacing*i. The cursor (image 1)
            // sits at x 30 on the selected row, and pointerPressed hit-tests these same boxes.
            g.drawImage(ResourceLoader.images[12], width / 2, menuY + 0, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(ResourceLoader.images[13], width / 2, menuY + rowSpacing, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(ResourceLoader.images[14], width / 2, menuY + rowSpacing * 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(ResourceLoader.images[15], width / 2, menuY + rowSpacing * 3, Graphics.HCENTER | Graphics.VCENTER);

            g.drawImage(ResourceLoader.images[1], 30, menuY + rowSpacing * selectedIndex, Graphics.HCENTER | Graphics.VCENTER);
            drawSoftKeys(g,"","Back",true);

        } else if (state == 0) {
            // A new question is generated here, and then playSound(2) moves the state to 1.
            g.drawImage(ResourceLoader.images[4], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            board.generate();
            playSound(2);
        } else if (state == 1) {
            g.drawImage(ResourceLoader.images[3], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            playSound(3);
        } else if (state == 2) {
            // State 2 shows its image and goes straight to play, with no sound.
            g.drawImage(ResourceLoader.images[5], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            state = 3;
        } else if (state == 3) {

            // Stopping first is needed because startTimer does nothing while a timer exists; this
            // replaces any 2000 ms timer with a 150 ms one.
            if (!started) {
                stopTimer();
                startTimer(150);
                started = true;
            }



            if (player != null) {
                this.player.draw(g);
            }
            if (drops != null) {
                this.drops.paint(g);
            }

            // Drawing order sets the layering: the background is drawn again over the paddle,
            // drops and options, and then the ad and the operands go on top.
            board.paintOptions(g);
            drawBackground(g);
            adManager.drawAd(g, 0, 0);
            board.paintOperands(g);
            if (levelWon) {
                g.drawImage(ResourceLoader.images[6], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                // After 4 win frames, one fewer round remains, the drops are rebuilt and a new
                // question is generated. For example, with spawnCount 5, the fifth correct catch
                // brings it to 0, and the next checkCollisions switches to state 6.
                frameCounter++;
                if (frameCounter == 4) {
                    drops.spawnCount--;
                    SpriteRain.initialized = 0;
                    board.generate();
                    frameCounter = 0;
                    levelWon = false;
                }

            } else if (levelLost) {
                g.drawImage(ResourceLoader.images[8], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                frameCounter++;
                // The loss message also stays for 4 frames; losses counts them, and showPlayAgain
                // acts when it reaches 5.
                if (frameCounter == 4) {
                    frameCounter = 0; //Reset the counter
                    SpriteRain.initialized = 0; //Let the raindrops be generated again
                    playSound(1);
                    losses++;
                    levelLost = false; //Let the levelLost message be generated again
                }

            }
            // The arrow images sit on the edges that pointerPressed treats as left and right touch
            // zones.
            g.drawImage(rightKeyImage, width, height / 2, Graphics.RIGHT | Graphics.TOP);
            g.drawImage(leftKeyImage, 0, height / 2, Graphics.LEFT | Graphics.TOP);

            drawSoftKeys(g,"Pause","Back",false);

        } else if (state == 4) {
            g.drawImage(ResourceLoader.images[17], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            drawSoftKeys(g,"Resume","Back",true);
        } else if (state == 6) {
            // Drops are respawned on every frame of this screen. After 25 frames the game returns
            // to intro state 0: level rises by one up to 4, a 2000 ms timer starts, started is
            // cleared so play restarts the 150 ms timer, and five rounds are set.
            drops.respawnAll();
            frameCounter++;
            // blinkPhase alternates between 1 and 0, so the ready text shows on every second
            // frame.
            blinkPhase = (blinkPhase + 1) % 2;
            g.drawImage(ResourceLoader.images[16], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (blinkPhase == 0) {

                g.drawString("Ready for next level", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
            }
            if (frameCounter == 25) {
                frameCounter = 0;

                state = 0;
                if (level < 4) {
                    level++;
                }
                stopTimer();
                startTimer(2000);
                started = false;
                drops.spawnCount = 5;



            }

        } else if (state == 5) {

            // Reached through showPlayAgain. Yes is the left soft key and No is the right one.
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0, 0, 0);
            g.drawString("do you want to", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString("play again ?", width / 2, height / 2 + 15, Graphics.TOP | Graphics.HCENTER);
            drawSoftKeys(g,"Yes","No",true);
        }
    }

    /**
     * Draws the soft-key labels in the bottom corners. With isFillRect, a 17-pixel white bar is
     * filled first and the text is black; otherwise white text goes straight over the scene.
     */
    private void drawSoftKeys(Graphics g, String leftText,String rightText,boolean isFillRect) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if(isFillRect){
            g.setColor(255, 255, 255);
            g.fillRect(0,height-17,width,17);
            g.setColor(0,0,0);
        } else{
            g.setColor(0xFFFFFF);
        }
        g.drawString(leftText, 0,height,Graphics.LEFT|Graphics.BOTTOM);
        if(!MyMidlet.isNokiaAsha501()){
            g.drawString(rightText, width,height,Graphics.RIGHT|Graphics.BOTTOM);
        }
    }

    /**
     * Prepares /Sound/<sound>.amr on the shared SoundPlayer without starting it, then advances
     * intro states 0, 1, 2 by one step. The step happens when volumeLevel is 0, or when
     * soundEnabled is true and volumeLevel is 1. With any other combination the state is left
     * unchanged.
     */
    private void playSound(int sound) {

        System.out.println("value of issound" + SoundPlayer.volumeLevel);
        if (soundEnabled && SoundPlayer.volumeLevel == 1) {

            SoundPlayer sp = midlet.sound;
            if (SoundPlayer.volumeLevel == 1) {
                try {

                    // For example, sound 4 loads /Sound/4.amr.
                    final String soundName = "/Sound/" + sound + ".amr";
                    final String TYPE_SOUND = "audio/amr";

                    // The previous player is released and closed before it is replaced, so only
                    // one stays open. The field is nulled before creation, so a failed create
                    // leaves null rather than the closed player.
                    if (sp.player != null) {
                        sp.player.deallocate();
                        sp.player.close();
                    }
                    sp.player = null;

                    sp.player = Manager.createPlayer(sp.getClass().getResourceAsStream(soundName), TYPE_SOUND);
                    // The new player plays once, is realized and prefetched, and reports its
                    // events to the SoundPlayer listener; starting it is left to playCurrentSound.
                    sp.player.setLoopCount(1);
                    sp.player.realize();
                    sp.player.addPlayerListener(sp);
                    sp.player.prefetch();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println("MediaException in my sound ==>" + ex);
                }
            }

            if (state == 0) {
                state = 1;
            } else if (state == 1) {
                state = 2;
            } else if (state == 2) {
                state = 3;
            }

        } else if (SoundPlayer.volumeLevel == 0) {
            if (state == 0) {
                state = 1;
            } else if (state == 1) {
                state = 2;
            } else if (state == 2) {
                state = 3;
            }
        }
    }

    /**
     * Restarts the current player from media time 0 at volume level 100, so the sound just
     * prepared by playSound plays from its beginning; any exception is printed and ignored.
     */
    private void playCurrentSound() {
        if (midlet.sound != null && SoundPlayer.volumeLevel == 1) {
            SoundPlayer sp = midlet.sound;
            Player p = sp.player;
            try {
                sp.volumeControl = (VolumeControl) p.getControl("VolumeControl");
                if (sp.volumeControl != null) {
                    sp.volumeControl.setLevel(100);
                }
                if (SoundPlayer.volumeLevel == 1) {
                    p.stop();
                    p.setMediaTime(0);
                    p.setLoopCount(1);
                    p.start();
                }
            } catch (Exception ex) {
                System.out.println("play ex ==> " + ex);
            }
        }
    }

    private void drawBackground(Graphics g) {
        // Image 0 is drawn just below the ad area, whose height comes from the ad manager.
        g.drawImage(ResourceLoader.images[0], 0, adManager.getAdHeight(), Graphics.LEFT | Graphics.TOP);
    }

    public final void requestRedraw() {
        // serviceRepaints blocks until the pending paint has run, so state changes made in paint
        // have taken effect when this returns.
        repaint();
        serviceRepaints();
    }

    protected final void keyReleased(int keyCode) {
        // Any key release stops the paddle, whatever the state.
        player.direction = 0;
    }

    final void showPlayAgain() {
        // The play-again screen appears only when losses is exactly 5.
        if (losses == 5) {
            state = 5;
            requestRedraw();
        }
    }

    public final void checkCollisions() {

        // While rounds remain, finds the first drop whose sprite overlaps the paddle at pixel
        // level and scores it. When spawnCount is 0, the game moves to state 6 instead.
        if (drops.spawnCount > 0) {

            boolean hit = false;

            for (hitIndex = 0; hitIndex < drops.spriteCount; hitIndex++) {
                if (drops.sprites[hitIndex].collidesWith(player.sprite, true)) {
                    hit = true;
                    break;
                }
            }

            if (hit) {


                drops.respawnAll();
                // hitIndex % 5 maps a drop to one of five option slots. For example, drop 7 is
                // slot 2, and that slot is pushed 100 pixels further down after the respawn.
                drops.spriteY[hitIndex % 5] = drops.spriteY[hitIndex % 5] + 100;

                // Values are compared, not indices, so any slot holding the same number as the
                // answer also counts as correct.
                if (board.options[board.answerIndex] == board.options[hitIndex % 5]) {
                    // playSound prepares the win or loss sound, playCurrentSound starts it, and
                    // paint shows the flag.
                    playSound(4);
                    levelWon = true;
                    playCurrentSound();
                } else {

                    playSound(5);
                    levelLost = true;
                    playCurrentSound();
                }

            }
        } else {
            state = 6;
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (state == 3) {
            player.direction = 0;
        }
    }

    protected final void pointerPressed(int x, int y) {

        if (state == 7) {
            for (int i = 0; i < 4; i++) {

                // A tap inside row i's image box selects that row and fires it. For example, a
                // 100-pixel-wide image on a 240-pixel screen accepts x strictly between 70 and
                // 170.
                if (x > width / 2 - ResourceLoader.images[i + 12].getWidth() / 2 && x < width / 2 + ResourceLoader.images[i + 12].getWidth() / 2) {
                    if (y > menuY + rowSpacing * i - ResourceLoader.images[i + 12].getHeight() / 2 && y < menuY + rowSpacing * i + ResourceLoader.images[i + 12].getHeight() / 2) {
                        selectedIndex = i;
                        keyPressed(KEY_FIRE);
                        break;
                    }
                }
            }
        } else if (state == 3) {
            // In play, edge strips measured with Paddle.percent(width, 25), above a bottom band of
            // Paddle.percent(height, 15), act as the left and right keys.
            if (x < Paddle.percent(width, 25) && y < height - Paddle.percent(height, 15)) {
                keyPressed(KEY_LEFT);
            } else if (x > width - Paddle.percent(width, 25) && y < height - Paddle.percent(height, 15)) {
                keyPressed(KEY_RIGHT);
            }
        }
        // The bottom corners act as soft keys in every state and return early, which skips the
        // intro repaint and the ad manager.
        if (x > width - Paddle.percent(width, 15) && y > height - Paddle.percent(height, 5)) {

            System.out.println(" Touch On Back Button ");
            keyPressed(KEY_SOFTKEY2);
            return;
        } else if (x < Paddle.percent(width, 15) && y > height - Paddle.percent(height, 5)) {
            System.out.println(" Touch On Back Button ");
            keyPressed(KEY_SOFTKEY1);
            return;
        }
        // Taps on the intro screens repaint, and painting advances them.
        if (state == 0 || state == 1 || state == 2) {
            requestRedraw();
        }
        adManager.onPointer(x, y);

    }

    // Some stuff for paddle movement

    protected final void keyPressed(int keyCode) {

        // Arrow keys go to the ad manager first: up and down with their own flag set, left and
        // right with both flags false.
        if ((keyCode == KEY_UP)) {
            adManager.onKey(true, false);
        } else if ((keyCode == KEY_DOWN)) {
            adManager.onKey(false, true);
        } else if (keyCode == KEY_LEFT) {
            adManager.onKey(false, false);
        } else if (keyCode == KEY_RIGHT) {
            adManager.onKey(false, false);
        }
        switch (keyCode) {
            // From the menu, play-again or pause screens this resets and hands control to the
            // midlet's main canvas; in play it pauses.
            case KEY_SOFTKEY2:
                if (state == 7) {
                    resetGame();
                    midlet.callMainCanvas();
                } else if (state == 3) {
                    state = 4;
                } else if (state == 5) {
                    resetGame();
                    stopTimer();
                    midlet.callMainCanvas();
                } else if (state == 4) {
                    resetGame();
                    stopTimer();
                    midlet.callMainCanvas();
                }
                break;
            case KEY_SOFTKEY1:

                // Toggles between play and pause. On the play-again screen it resets, which puts
                // the state back to the menu, and starts a 2000 ms timer.
                if (state == 3) {
                    state = 4;
                } else if (state == 4) {
                    state = 3;
                } else if (state == 5) {
                    resetGame();
                    stopTimer();
                    startTimer(2000);
                }
                break;

            case KEY_UP:
            // The keypad also moves the menu selection, wrapping within 0..3.
            case KEY_NUM2:
                if (state == 7) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 3;
                    }
                }
                break;
            case KEY_DOWN:
            case KEY_NUM8:
                if (state == 7) {
                    selectedIndex++;
                    if (selectedIndex > 3) {
                        selectedIndex = 0;
                    }
                }
                break;

            case KEY_FIRE:
            case KEY_RIGHT:
            case KEY_LEFT:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
                // In play, right or 6 sets direction 2 and left or 4 sets direction 1 until a key
                // release clears it; fire and 5 do nothing there. In the menu, any of these keys
                // picks the highlighted operator and enters intro state 0.
                if (state == 3) {
                    if (player != null) {
                        switch (keyCode) {
                            case KEY_RIGHT:
                            case KEY_NUM6:
                                player.direction = 2;
                                player.moveRight();
                                break;
                            case KEY_LEFT:
                            case KEY_NUM4:
                                player.direction = 1;
                                player.moveLeft();
                                break;
                            default:
                                break;
                        }
                    }
                } else if (state == 7) {
                    playSound(1);
                    state = 0;
                    board.operator = selectedIndex;
                    System.out.println("insdie herererererererererer" + state);
                }
                break;

        }

        if (state == 0 || state == 1 || state == 2) {
        } else {
            requestRedraw();
        }

        // This repaint runs in every state, so a menu choice is followed at once by painting state
        // 0, and the raw code then goes to the ad manager.
        requestRedraw();
        adManager.onKeyCode(keyCode);
    }

    private void startTimer(int timeout) {
        // Does nothing if a timer exists, so callers stop it first to change the period; the first
        // tick comes after one full period.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new GameTickTask(this), timeout, timeout);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is cleared for the next
            // startTimer.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Required by the ad listener interface; there is no idle work here.
     */
    public final void onIdle() {
    }

    public final void commandAction(Command c, Displayable s) {
        // Maps the BACK command onto the right soft-key handling.
        if (c == backCommand) {
            keyPressed(KEY_SOFTKEY2);
        }
    }
}
