/*
 * A brick that starts and stays open: its state begins as DESTROYED, its frame is always 0 and it
 * never kills. It shares the name "Brick", so callers tell it apart with instanceof.
 */
package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.math.Vector2;

public class BrickHole extends BrickBase {

    public static final int FRAME_COLS = 4;
    public static final int FRAME_ROWS = 2;
    public static final float SPEED = 0.14285715f;
    static public String Name = "Brick";

    public BrickHole(Vector2 pos) {
        super(pos);
        this.state = State.DESTROYED;
        this.name = Name;
        this.animationState = 0;
    }

    public float getAnimationState() {
        return 0;
    }

    public boolean canKill(){
        return false;
    }

}
