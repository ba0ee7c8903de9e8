/*
 * Each test starts a new game from the main menu and drives it by keys and touches. The helpers
 * play, choose and catchDrop carry a test from the menu into play and through one hit. The states
 * checked are 7 for the operator menu, 3 for play, 4 for pause, 5 after five losses and 6 for a
 * finished level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's screens, driven through their key and pointer handlers in the running MIDlet, with
 * no ad server (so no ads). GameTickTask is run by hand in play, so that each tick is known.
 */
public class GameTest {

    /**
     * Raw key codes fed straight to the handlers; MenuCanvas reads them through getGameAction, so
     * the phone must map -1 to -5 to up, down, left, right and fire.
     */
    private static final int KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4, KEY_FIRE = -5;
    private static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static MyMidlet midlet;
    /**
     * The menu first reached after the splash at start, kept for splashThenMainMenu.
     */
    private static Object firstMenu;
    private MenuCanvas menu;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start(new String[0]);
        // The splash is checked here: the tests' own trips to the menu would cut it short.
        Phone.await(midlet, SplashCanvas.class, 2000);
        firstMenu = Phone.await(midlet, MenuCanvas.class, 5000);
    }

    @Before
    public void mainMenu() throws Exception {
        // Each test gets a new GameCanvas in place of the one an earlier test left mid-play.
        midlet.Gcanvas = new GameCanvas(midlet);
        midlet.callMainCanvas();
        menu = (MenuCanvas) Phone.await(midlet, MenuCanvas.class, 2000);
    }

    @Test
    public void splashThenMainMenu() {
        assertTrue(firstMenu == midlet.menucanvas);
        // With no ad server the ads setting stays empty.
        assertEquals("", MyMidlet.isRFWP);
    }

    @Test
    public void playShowsTheOperatorMenu() throws Exception {
        menu.keyPressed(KEY_FIRE);
        GameCanvas game = (GameCanvas) Phone.await(midlet, GameCanvas.class, 2000);
        // Play leads to the operator menu; the right soft key there goes back to the same main
        // menu.
        assertEquals(7, game.state);
        game.keyPressed(SOFT_RIGHT);
        assertTrue(Phone.await(midlet, MenuCanvas.class, 2000) == menu);
    }

    @Test
    public void soundRowSwitchesTheVolumeAndPlayGoesOnWithout() throws Exception {
        menu.keyPressed(KEY_DOWN);
        menu.keyPressed(KEY_FIRE);
        // The Sound row flips the level, so it started at 1 and is now 0.
        assertEquals(0, SoundPlayer.volumeLevel);
        play(0);
        midlet.callMainCanvas();
        Phone.await(midlet, MenuCanvas.class, 2000);
        // On a 320-pixel-high screen this y is row 0's centre plus one spacing, the centre of the
        // Sound row.
        menu.pointerPressed(120, Paddle.percentOf(320, 37.5) + Paddle.percent(320, 11));
        assertEquals(1, SoundPlayer.volumeLevel);
    }

    @Test
    public void moreAppsOpensTheStore() throws Exception {
        menu.pointerPressed(120, Paddle.percentOf(320, 37.5) + 2 * Paddle.percent(320, 11));
        assertTrue(Phone.has(Phone.opened, "http://store.ovi.com/", 5000));
    }

    @Test
    public void chosenOperatorPlaysAQuestionWithItsAnswerOnce() throws Exception {
        GameCanvas game = play(3);
        MathQuestion board = (MathQuestion) Phone.field(game, "board");
        int[] operands = (int[]) Phone.field(board, "operands");
        assertEquals(3, board.operator);
        // Operator 3, the fourth operator row, gives a division; the loop checks that the answer
        // appears only at answerIndex.
        assertEquals(operands[0] / operands[1], board.options[board.answerIndex]);
        for (int i = 0; i < 5; i++) {
            assertTrue(i == board.answerIndex || board.options[i] != board.options[board.answerIndex]);
        }
    }

    @Test
    public void paddleMovesUnderTheKeysToTheEdge() throws Exception {
        GameCanvas game = play(0);
        int start = game.player.x;
        game.keyPressed(KEY_LEFT);
        // A press moves the paddle 10 at once, and a tick while the key is still held moves it
        // another 10.
        assertEquals(start - 10, game.player.x);
        new GameTickTask(game).run();
        assertEquals(start - 20, game.player.x);
        game.keyReleased(KEY_LEFT);
        for (int i = 0; i < 20; i++) {
            game.keyPressed(KEY_RIGHT);
        }
        // Twenty presses could move it 200 pixels; it stops where x + 59 is 240.
        assertEquals(240, game.player.x + 59);
    }

    @Test
    public void rightDropCountsAWinAndWrongOneALoss() throws Exception {
        GameCanvas game = play(0);
        MathQuestion board = (MathQuestion) Phone.field(game, "board");
        // (answerIndex + 1) % 5 is always another of the five options, a wrong drop.
        catchDrop(game, (board.answerIndex + 1) % 5);
        assertEquals(1, Phone.field(game, "losses"));
        assertEquals(5, game.drops.spawnCount);
        catchDrop(game, board.answerIndex);
        assertEquals(1, Phone.field(game, "losses"));
        // A loss leaves spawnCount at 5, while a right drop takes it to 4.
        assertEquals(4, game.drops.spawnCount);
    }

    @Test
    public void fiveWinsCompleteTheLevel() throws Exception {
        GameCanvas game = play(0);
        // level is static, so its value before play is kept for the comparison.
        int level = GameCanvas.level;
        for (int i = 0; i < 5; i++) {
            MathQuestion board = (MathQuestion) Phone.field(game, "board");
            catchDrop(game, board.answerIndex);
        }
        new GameTickTask(game).run();
        assertEquals(6, game.state);
        // Redraws every 10 ms, at most 200 times, until the game leaves state 6.
        for (int i = 0; i < 200 && game.state == 6; i++) {
            game.requestRedraw();
            Thread.sleep(10);
        }
        assertEquals(level + 1, GameCanvas.level);
        assertEquals(5, game.drops.spawnCount);
    }

    @Test
    public void fiveLossesAskToPlayAgain() throws Exception {
        GameCanvas game = play(1);
        loseFiveTimes(game);
        game.keyPressed(SOFT_LEFT);
        // After five losses the left soft key plays again, back in the operator menu of the same
        // canvas.
        assertEquals(7, game.state);
        assertTrue(Phone.current(midlet) == game);

        choose(game, 1);
        loseFiveTimes(game);
        // This time the right soft key goes back to the main menu instead.
        game.keyPressed(SOFT_RIGHT);
        assertTrue(Phone.await(midlet, MenuCanvas.class, 2000) == menu);
    }

    private static void loseFiveTimes(GameCanvas game) throws Exception {
        for (int i = 0; i < 5; i++) {
            assertEquals(3, game.state);
            MathQuestion board = (MathQuestion) Phone.field(game, "board");
            catchDrop(game, (board.answerIndex + 1) % 5);
        }
        new GameTickTask(game).run();
        assertEquals(5, game.state);
    }

    @Test
    public void softKeysPauseResumeAndGoBack() throws Exception {
        GameCanvas game = play(2);
        game.keyPressed(SOFT_LEFT);
        // Either soft key pauses play; left resumes, and right leaves for the main menu with the
        // game at state 7.
        assertEquals(4, game.state);
        game.keyPressed(SOFT_LEFT);
        assertEquals(3, game.state);
        game.keyPressed(SOFT_RIGHT);
        assertEquals(4, game.state);
        game.keyPressed(SOFT_RIGHT);
        assertTrue(Phone.await(midlet, MenuCanvas.class, 2000) == menu);
        assertEquals(7, game.state);
    }

    /** From the main menu: Play, then the operator's row. */
    private GameCanvas play(int operator) throws Exception {
        Phone.await(midlet, MenuCanvas.class, 2000);
        menu.pointerPressed(120, Paddle.percentOf(320, 37.5));
        GameCanvas game = (GameCanvas) Phone.await(midlet, GameCanvas.class, 2000);
        choose(game, operator);
        return game;
    }

    /**
     * In the operator menu: the operator's row, then taps through the intro screens into play.
     * started is set first, so the tick timer stays off and the test ticks by hand.
     */
    private static void choose(GameCanvas game, int operator) throws InterruptedException {
        for (int i = 0; i < operator; i++) {
            game.keyPressed(KEY_DOWN);
        }
        game.keyPressed(KEY_FIRE);
        game.started = true;
        // Taps every 20 ms, at most 50 times, until the intros give way to play.
        for (int i = 0; i < 50 && game.state != 3; i++) {
            game.pointerPressed(120, 200);
            Thread.sleep(20);
        }
        assertEquals(3, game.state);
    }

    /**
     * Puts drop i just above the paddle and the others far above it, then ticks until the hit's
     * message is over and the hit counted. The phone paints after each tick, on its own thread.
     */
    private static void catchDrop(GameCanvas game, int i) throws Exception {
        Object losses = Phone.field(game, "losses");
        int spawnCount = game.drops.spawnCount;
        for (int j = 0; j < 5; j++) {
            game.drops.spriteY[j] = -1000;
        }
        game.drops.spriteY[i] = game.player.y - 37;
        game.player.x = game.drops.spriteX[i];
        // Stops at the first tick on which either count changes; after 50 ticks it gives up and
        // leaves the caller's assertions to fail.
        for (int tick = 0; tick < 50 && losses.equals(Phone.field(game, "losses")) && spawnCount == game.drops.spawnCount; tick++) {
            new GameTickTask(game).run();
            Thread.sleep(20);
        }
    }
}
