package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Base of every brick: a cell-sized block with a state that the game and the renderer read.
 */
public class BrickBase {

    static public float SIZE = 1;
    public Vector2 position = new Vector2();
    protected Rectangle bounds = new Rectangle();
    protected String name;
    protected volatile State state = State.NONE;
    protected float animationState = 0;

    public enum State {
        NONE, DESTROYING, DESTROYED, RESTORATION
    }

    public BrickBase(Vector2 pos) {
        // Keeps the caller's vector itself, as LadderBase does.
        position = pos;
        bounds.width = SIZE;
        bounds.height = SIZE;
        this.name = "BrickBase";
    }

    public Vector2 getPosition() {
        return position;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public float getAnimationState() {
        return animationState;
    }
}
