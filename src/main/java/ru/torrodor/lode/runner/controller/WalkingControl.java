package ru.torrodor.lode.runner.controller;

import com.badlogic.gdx.math.Vector2;

/**
 * The circle control: a base SIZE wide whose knob follows the steering finger, and the A and B
 * buttons. Positions are in the game screen's units.
 */
public class WalkingControl {

    public static float SIZE = 4f;
    public static float CSIZE = 1.6f;
    public static float BSIZE = 2f;
    public static float Coefficient = 1f;
    /**
     * 1 to 10; the renderer draws alpha 1 / (11 - Opacity).
     */
    public static float Opacity = 9;

    Vector2 position;
    Vector2 offsetPosition = new Vector2();
    public Vector2 aPosition;
    public Vector2 bPosition;

    public WalkingControl(Vector2 position, Vector2 aPosition, Vector2 bPosition) {
        this.position = position;
        this.aPosition = aPosition;
        this.bPosition = bPosition;
    }

    /**
     * The circle's lower-left corner.
     */
    public Vector2 getPosition() {
        return position;
    }

    /**
     * The knob's offset from the circle's centre, zero while no finger holds it.
     */
    public Vector2 getOffsetPosition() {
        return offsetPosition;
    }

    public Vector2 getCenter() {
        return new Vector2(position.x + SIZE * Coefficient / 2, position.y + SIZE * Coefficient / 2);
    }

    /**
     * Moves the knob towards the finger, keeping it inside the circle.
     */
    public void setOffsetPosition(float x, float y) {
        offsetPosition.set(x, y).sub(getCenter()).limit((SIZE - CSIZE) * Coefficient / 2);
    }
}
