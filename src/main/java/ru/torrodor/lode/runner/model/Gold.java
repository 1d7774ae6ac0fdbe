/*
 * A gold piece whose frame cycles from 0 to 1 with frame time, wrapping to 0 after passing 1.
 * taken marks gold carried by an enemy; nomnomnom is a flag that can be set but not cleared here.
 */
package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public class Gold extends ObjectBase {


    static public final float ANIMATIONSPEED = 1.0f / 4;
    public float animationState = 0;
    public boolean taken;
    public boolean nomnomnom;

    static public String Name = "Gold";

    public Gold(Vector2 pos) {
        super(pos);
        this.animationState = 0;
        this.taken = false;
        this.nomnomnom = false;
        this.name = Name;
    }

    public void setNomnomnom() {
        nomnomnom = true;
    }

    public boolean isNomnomnom() {
        return nomnomnom;
    }

    public float getAnimationState() {
        animationState += Gdx.graphics.getDeltaTime();
        if(animationState> 1.0f)
            animationState = 0;
        return animationState;
    }
}
