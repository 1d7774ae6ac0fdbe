/*
 * A breakable brick whose getAnimationState both returns the frame and advances its state.
 * DESTROYING runs six frames forward, then DESTROYED starts a timer thread that switches to
 * RESTORATION after six unpaused seconds. RESTORATION runs the frames back to zero, killing a
 * runner in the cell near the end of the closing, then returns to NONE and removes the cell from
 * blockDestroying.
 */
package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.util.Timer;
import java.util.TimerTask;

import ru.torrodor.lode.runner.controller.WorldController;

public class Brick extends BrickBase {
    //разрушен/воссоздан

    static public String Name = "Brick";

    public static final int FRAME_COLS = 4;
    public static final int FRAME_ROWS = 2;
    public static final float SPEED = 0.14285715f; // unit: seconds;
    /**
     * Seconds counted by the timer thread; ticks while WorldController.paused is set are not
     * counted.
     */
    int timeLeft;

    TimerTask task = null;
    Timer timer = null;

    public Brick(Vector2 pos) {
        super(pos);
        this.name = Name;
        this.animationState = 0;
    }

    private void createTimer() {
        timeLeft = 0;
        task = new TimerTask() {
            @Override
            public void run() {
                if (!WorldController.paused)
                    timeLeft = timeLeft + 1;
                if (timeLeft >= 6) {
                    Brick.this.state = State.RESTORATION;
                    clearTimer();
                }
            }
        };
        timer = new Timer();
        // First tick comes one second after the brick opens, then one each second, so with no
        // pause RESTORATION begins about six seconds later.
        timer.schedule(task, 1000, 1000);
    }

    /**
     * The task also calls this when it finishes; with no running task it does nothing.
     */
    public void clearTimer() {
        if (task != null) {
            timer.cancel();
            timer.purge();
            task.cancel();
            task = null;
            timer = null;
        }
    }

    public float getAnimationState() {
        switch (state) {
            case NONE:
                animationState = 0;
                break;
            case DESTROYING:
                animationState += Gdx.graphics.getDeltaTime();
                // 6 * SPEED is 6/7, so breaking takes six frames.
                if (animationState > 6 * SPEED) {
                    state = State.DESTROYED;
                    createTimer();
                }
                break;
            case DESTROYED:
                break;
            case RESTORATION:
                // Positions are truncated to whole cells, and the runner dies only once the frame
                // has dropped below three (3/7).
                if ((int) World.getWorld().runner.position.x == (int) position.x && (int) World.getWorld().runner.position.y == (int) position.y && animationState < 3 * SPEED)
                    World.getWorld().runner.setState(Runner.State.DYING);
                animationState -= Gdx.graphics.getDeltaTime();
                if (animationState <= 0) {
                    state = State.NONE;
                    animationState = 0;
                    // Only the first matching hole is removed, and the loop breaks at once after
                    // removeValue.
                    for (Vector2 hole : World.getWorld().blockDestroying)
                        if (hole.x == position.x && hole.y == position.y) {
                            World.getWorld().blockDestroying.removeValue(hole, true);
                            break;
                        }
                }
                break;
        }
        return animationState;
    }

    /**
     * True below frame three; in NONE the value is 0, so a closed brick also answers true.
     */
    public boolean canKill(){
        return (animationState < 3 * SPEED);
    }

}
