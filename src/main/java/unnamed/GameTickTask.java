/*
 * Each timer tick requests a redraw; only while state is 3 and started is true does it also step
 * the paddle, check collisions, call showPlayAgain and let the drops fall.
 */
package unnamed;

import java.util.TimerTask;

public final class GameTickTask extends TimerTask
{
    private GameCanvas game;
    
    public GameTickTask(final GameCanvas game) {
        this.game = game;
    }
    
    public final void run() {
        this.game.requestRedraw();
        final int state = this.game.state;
        if (state == 3 && this.game.started) {
            final Paddle player = this.game.player;
            // Direction 1 steps left and 2 steps right; any other value leaves the paddle still.
            if (player.direction == 1) {
                player.moveLeft();
            }
            else if (player.direction == 2) {
                player.moveRight();
            }
            this.game.checkCollisions();
            this.game.showPlayAgain();
            this.game.drops.dropSprites();
        }
    }
}
