/*
 * Base for ladders: a position, a SIZE square bounds and a name. The constructor keeps the given
 * vector itself, not a copy, and sets only the bounds size, leaving x and y at zero.
 */
package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class LadderBase {

    static public float SIZE = 1f;
    public Vector2 position = new Vector2();
    protected Rectangle bounds = new Rectangle();
    public float animationState = 0;

    protected String name;

    // Constructor
    public LadderBase(Vector2 pos) {
        position = pos;
        bounds.width = SIZE;
        bounds.height = SIZE;
        this.name = "LadderBase";
    }

    public Vector2 getPosition() {
        return position;
    }

    public float getAnimationState() {
        return animationState;
    }

    public String getName() {
        return name;
    }

    public Rectangle getBounds() {
        return bounds;
    }

}
