/*
 * A ladder that differs from LadderBase only by the name LadderHorizontal.
 */
package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.math.Vector2;

public class LadderHorizontal extends LadderBase {

    static public String Name = "LadderHorizontal";

    public LadderHorizontal(Vector2 pos) {
        super(pos);
        this.name = Name;
    }
}
