/*
 * A brick whose name HardBrick.Name makes Enemy.fallInHole refuse to treat it as a hole.
 */
package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.math.Vector2;

public class HardBrick extends BrickBase {
    //неразрушаемый кирпич

    static public String textureName = "images/HardBrick.png";
    static public String Name = "HardBrick";

    public HardBrick(Vector2 pos) {
        super(pos);
        this.name = Name;
    }

}
