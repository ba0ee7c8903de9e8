/*
 * Builds and draws one arithmetic question with five answer choices. generate picks operands from
 * 1 to 10 times GameCanvas.level and calls fillOptions, which puts the answer in a random slot and
 * fills the other four with distinct nearby values; generate must run before the paint methods can
 * show a real question. paintOperands draws the operands with the sign selected by operator (0 to
 * 3 for +, -, *, /). paintOptions labels each falling sprite of game.drops with an option.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class MathQuestion {
    /**
     * -1 marks a slot that fillOptions has not filled yet.
     */
    int[] options = { -1, -1, -1, -1, -1 };
    int operator;
    int answerIndex;
    private int[] operands;
    private int operandCount;
    private int randomValue;
    private int candidate;
    private GameCanvas game;
    private SpriteFont font;
    private int startX;
    private int rowY;
    private Random random;

    /**
     * With c = Paddle.percentOf(game.width, 12.5), the row is 3c + 10 wide, made of two operand
     * cells and one gap, and startX centres it.
     */
    public MathQuestion(final GameCanvas game, final int rowOffset) {
        this.operands = new int[3];
        this.operandCount = 2;
        this.game = game;
        this.font = new SpriteFont(1);
        this.rowY = Paddle.percent(game.height, 5) + rowOffset;
        final int totalWidth = this.operandCount * Paddle.percentOf(game.width, 12.5) + (this.operandCount - 1) * Paddle.percentOf(game.width, 12.5) + 10;
        this.startX = game.width / 2 - totalWidth / 2;
        this.random = new Random();
    }

    public final void paintOperands(final Graphics graphics) {
        int x = this.startX;
        for (int i = 0; i < this.operandCount; ++i) {
            // After each operand x moves 30 to the sign, or to "=" after the last operand followed
            // by another 30; then it moves c further.
            this.font.drawText(graphics, new StringBuffer().append("").append(this.operands[i]).toString(), x, this.rowY, 5, 6);
            x += 30;
            if (i + 1 < this.operandCount) {
                if (this.operator == 0) {
                    this.font.drawText(graphics, "+", x, this.rowY, 5, 6);
                }
                else if (this.operator == 1) {
                    this.font.drawText(graphics, "-", x, this.rowY, 5, 6);
                }
                else if (this.operator == 2) {
                    this.font.drawText(graphics, "*", x, this.rowY, 5, 6);
                }
                else if (this.operator == 3) {
                    this.font.drawText(graphics, "/", x, this.rowY, 5, 6);
                }
            }
            else {
                this.font.drawText(graphics, "=", x, this.rowY, 5, 6);
                x += 30;
            }
            x += Paddle.percentOf(this.game.width, 12.5);
        }
    }

    public final void paintOptions(final Graphics graphics) {
        // Sprite i shows options[i % 5], drawn 15 px right of and 5 px below its position.
        for (int i = 0; i < this.game.drops.spriteCount; ++i) {
            this.font.drawText(graphics, new StringBuffer().append("").append(this.options[i % 5]).toString(), this.game.drops.spriteX[i] + 15, this.game.drops.spriteY[i] + 5, 5, 2);
        }
    }

    public final void generate() {
        for (int i = 0; i < this.operandCount; ++i) {
            this.operands[i] = this.nextRandom(10 * GameCanvas.level);
            System.out.println(new StringBuffer().append("QuestionVAlue[").append(i).append("] = ").append(this.operands[i]).toString());
        }
        // The larger operand goes first, so a subtraction never goes below 0.
        if (this.operands[0] < this.operands[1]) {
            final int swap = this.operands[0];
            this.operands[0] = this.operands[1];
            this.operands[1] = swap;
        }
        if (this.operator == 3) {
            // For division the dividend becomes k times the divisor, so the quotient is exactly k:
            // divisor 4 and k 3 give 12 / 4 = 3.
            this.operands[0] = this.nextRandom(10 * GameCanvas.level) * this.operands[1];
        }
        this.fillOptions();
    }

    private void fillOptions() {
        for (int i = 0; i < 5; ++i) {
            this.options[i] = -1;
        }
        // A slot from 0 to 4, from nextRandom's 1 to 5.
        this.answerIndex = this.nextRandom(5) - 1;
        System.out.println(new StringBuffer().append("answerpointer = ").append(this.answerIndex).toString());
        this.options[this.answerIndex] = 0;
        for (int j = 0; j < this.operandCount; ++j) {
            if (this.operator == 0) {
                this.options[this.answerIndex] = this.operands[0] + this.operands[1];
            }
            if (this.operator == 1) {
                this.options[this.answerIndex] = this.operands[0] - this.operands[1];
            }
            if (this.operator == 2) {
                this.options[this.answerIndex] = this.operands[0] * this.operands[1];
            }
            if (this.operator == 3) {
                this.options[this.answerIndex] = this.operands[0] / this.operands[1];
            }
            System.out.println(new StringBuffer().append("optionArr[answerpointer] = ").append(this.options[this.answerIndex]).toString());
        }
        int i = 0;
        while (i < 5) {
            if (this.options[i] == -1) {
                // Candidates come from low + r % 10, which is answer - 5 to answer + 4; an answer
                // of 12 gives 7 to 16.
                final int low = this.options[this.answerIndex] - 5;
                final int high = this.options[this.answerIndex] + 5;
                this.randomValue = Math.abs(new Random().nextInt());
                this.candidate = low + this.randomValue % (high - low);
                final int candidate = this.candidate;
                int unique = 1;
                // A candidate equal to the answer or to any slot up to i is retried. Slot i itself
                // still holds -1, so -1 is never chosen as a wrong option. Nine values besides the
                // answer remain for at most four slots, so an acceptable candidate always exists.
                for (int j = 0; j <= i; ++j) {
                    if (candidate == this.options[j] || candidate == this.options[this.answerIndex]) {
                        unique = 0;
                        break;
                    }
                }
                if (unique == 1) {
                    this.options[i] = candidate;
                    System.out.println(new StringBuffer().append("optionArr[").append(i).append("] = ").append(this.options[i]).toString());
                    ++i;
                }
            }
            else {
                ++i;
            }
        }
    }

    /**
     * Returns a value from 1 to maxValue: the absolute random value modulo maxValue, plus one.
     */
    private int nextRandom(final int maxValue) {
        this.randomValue = Math.abs(this.random.nextInt());
        return this.randomValue = this.randomValue % maxValue + 1;
    }
}
