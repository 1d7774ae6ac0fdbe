package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Класс объекта, например это может быть невзорванный кирпич
 * взорванный кирпич, кирпич с деньгами, или рюкзак с деньгами, который можно подобрать
 * в общем случае это может быть любой другой объект, который никак не корректируется
 * игроком или нпс
 */
public class ObjectBase {
    /**
     * Shared and mutable; only objects built after a change get the new size.
     */
    public static float SIZE = 1;
    private Vector2 position = new Vector2();
    protected Rectangle bounds = new Rectangle();
    protected String name;

    /**
     * Все объекты через конструктор принимают вектор своей позиции.
     *
     * @param aPosition
     */
    public ObjectBase(Vector2 aPosition) {
        // The given vector is kept, not copied. Bounds get a 1x1 size but x and y stay at 0.
        this.position = aPosition;
        this.bounds.width = SIZE;
        this.bounds.height = SIZE;
        this.name = "ObjectBase";
    }

    /**
     * Возвращает текущую позицию объекта
     *
     * @return position
     */
    public Vector2 getPosition() {
        return this.position;
    }

    /**
     * Get name
     *
     * @return String
     */
    public String getName() {
        return this.name;
    }

    /**
     * Возвращает обрамляющий прямоугольник - границы объекта.
     *
     * @return bounds
     */
    public Rectangle getBounds() {
        return this.bounds;
    }
}
