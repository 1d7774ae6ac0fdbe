package ru.torrodor.lode.runner.controller;

import com.badlogic.gdx.math.Vector2;

/**
 * The arrow control: four arrows and the A and B buttons, each BSIZE * Coefficient square, at
 * their lower-left corners in the game screen's units.
 */
public class WalkingControlArrows {

    public static float BSIZE = 2f;
    public static float Coefficient = 1f;
    /**
     * 1 to 10; the renderer draws alpha 1 / (11 - Opacity).
     */
    public static float Opacity = 9;

    public Vector2 positionLeft;
    public Vector2 positionRight;
    public Vector2 positionUp;
    public Vector2 positionDown;
    public Vector2 aPosition;
    public Vector2 bPosition;

    public WalkingControlArrows(Vector2 left, Vector2 right, Vector2 up, Vector2 down, Vector2 a, Vector2 b) {
        positionLeft = left;
        positionRight = right;
        positionUp = up;
        positionDown = down;
        aPosition = a;
        bPosition = b;
    }
}
