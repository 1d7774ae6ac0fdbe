/*
 * Holds the shared state of a non-player character and finds a grid path from its cell to the
 * runner's cell with a wave search. leeAlgorithm picks the start and target cells and clears the
 * distance grid mas. checkPoints then labels reachable cells front by front through
 * checkPointValue, and findWay with nextPoint walks the labels back from the target to the start.
 * Which neighbours a cell can reach depends on the world map code of that cell and of the cell
 * below it. Concrete subclasses must supply changeDirection and may override the empty update.
 */
package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Абстрактный класс, от которого наследуются все нпс.
 */
abstract public class NpcBase {

    /**
     * Static and not final, so a change affects only characters built afterwards; the constructor
     * copies it into the bounds width and height.
     */
    public static float SIZE = 0.9f;
    protected World world;
    public Vector2 position = new Vector2();
    protected int points = 0;
    protected Rectangle bounds = new Rectangle();
    Vector2 acceleration = new Vector2();
    Vector2 velocity = new Vector2();
    public float animationState = 0f;
    protected volatile State state;
    public Array<Point> way;
    public Direction direction;
    protected String name = "NpcBase";
    /**
     * Distance grid of the last search, indexed [row][column] like world.map: 0 means not reached,
     * the start cell also stays 0, a positive value counts steps from the start, and findWay turns
     * every unreached cell into -1.
     */
    public int[][] mas;
    /**
     * Set when the target cell gets its first label; leeAlgorithm reads it to tell a reached
     * target from an unreached one.
     */
    boolean coolPoint;

    /**
     * Set when a front being expanded contains the target, which stops all further expansion.
     */
    boolean bEnd;

    /**
     * Start and target of the current search; in every Point, j is the column (x) and i is the row
     * (y).
     */
    Point begP;
    Point endP;

    /**
     * The given vector itself becomes position, so the caller's reference moves along with this
     * character.
     */
    public NpcBase(Vector2 aPosition) {
        this.position = aPosition;
        this.bounds.width = SIZE;
        this.bounds.height = SIZE;
    }

    public float getAnimationState() {
        return this.animationState;
    }

    public Vector2 getPosition() {
        return this.position;
    }

    /**
     * Get points for NPC
     *
     * @return int
     */
    public int getPoints() {
        return this.points;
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
     * Возвращает обрамляющий прямоугольник - границы нпс.
     *
     * @return Rectangle
     */
    public Rectangle getBounds() {
        return this.bounds;
    }

    /**
     * Метод вызываемый для изменения координат нпс.
     *
     * @param delta (прииращение времени)
     */
    public void update(float delta) {
    }

    /**
     * Возвращает ускорение объекта.
     *
     * @return acceleration (вектор ускорения)
     */
    public Vector2 getAcceleration() {
        return this.acceleration;
    }

    /**
     * Вернуть значение приращения координат.
     *
     * @return deltaPosition (вектор перемещения)
     */
    public Vector2 getVelocity() {
        return this.velocity;
    }

    /**
     * Возвращает текущее состояние юнита.
     * Возможные состояния задаются в соответствующем enum State.
     *
     * @return state (состояние юнита)
     */
    public State getState() {
        return this.state;
    }

    /**
     * Изменить текущее состояние.
     *
     * @param state (новое состояние)
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * Сброс скорости.
     */
    protected void resetVelocity() {
        this.getVelocity().x = 0f;
        this.getVelocity().y = 0f;
    }

    /**
     * Класс определяющий позицию на карте
     */
    public class Point {
        /**
         * Takes the column first and the row second, the reverse of the [i][j] order used for mas
         * and world.map.
         */
        public Point(int aj, int ai) {
            this.j = aj;
            this.i = ai;
        }

        public int j;
        public int i;
    }

    /**
     * Направление движения нпс.
     */
    public enum Direction {
        LEFT, RIGHT, UP, DOWN, NONE
    }


    /**
     * Состояния нпс.
     * - State.NONE Состояние не задано.
     * - State.DYING нпс умирает.
     * - State.DEAD нпс мертв.
     */
    public enum State {
        NONE, DYING, DEAD, FALLING, CREEPING, WALKING, INTHEHOLE, FALLINGINTHEHOLE, FROMTHEHOLL
    }

    public abstract void changeDirection(float delta);


    //Проверка на выход за границы карты
    private boolean checkPointLimit(int i, int j) {
        // Accepts a row from 0 up to two below the row count, a column strictly between
        // world.offset and the column count minus world.offset, and a mas value that is not
        // negative, which after findWay rules out the cells marked -1.
        return i >= 0 && (j > this.world.offset) && i < (mas.length - 1) && j < (mas[0].length - this.world.offset) && (mas[i][j] >= 0);
    }

    public boolean inTheHole() {
        return this.state == State.FALLINGINTHEHOLE || this.state == State.FROMTHEHOLL || this.state == State.INTHEHOLE;
    }

    //Занимаем значение
    private void checkPointValue(int newi, int newj, int point, Array<Point> newP) {
        // Skips the start cell, whose label 0 would otherwise look unreached, and any code-1 cell.
        // An unlabelled cell joins the next front, and if it is the target, coolPoint is set. The
        // label is written only over 0 or a larger value, so each cell keeps the smallest distance
        // offered.
        if ((this.begP.i != newi || this.begP.j != newj) && this.world.map[newi][newj] != 1) {

            if (this.mas[newi][newj] == 0) {
                newP.add(new Point(newj, newi));

                if (this.endP.i == newi && this.endP.j == newj)
                    this.coolPoint = true;
            }

            if ((this.mas[newi][newj] == 0) || (this.mas[newi][newj] > point)) {
                this.mas[newi][newj] = point;
            }
        }
    }

    //Проверяем текущие точки пути
    private void checkPoints(Array<Point> P) {
        // Expands one front and recurses on the next, so recursion depth grows with the distance
        // covered. Example: a start at row 2, column 5 with code 1 below labels its left and right
        // neighbours 1, and their unreached neighbours get 2 in the next call.
        int nP = P.size;
        Array<Point> newP = new Array<Point>();

        if (nP == 0 || this.bEnd)
            return;

        for (int i = 0; i < nP; i++) {
            // The target ends the search as soon as it appears in a front, before its neighbours
            // are expanded.
            if (P.get(i).i == this.endP.i && P.get(i).j == this.endP.j) {
                this.bEnd = true;
                return;
            }

            if (this.checkPointLimit(P.get(i).i, P.get(i).j)) {
                // Rows grow upward (Runner treats row y - 1 as the ground under it), so a code-3
                // cell opens the cell above and both sides.
                if (this.world.map[P.get(i).i][P.get(i).j] == 3) {
                    this.checkPointValue(P.get(i).i + 1, P.get(i).j, this.mas[P.get(i).i][P.get(i).j] + 1, newP);
                    this.checkPointValue(P.get(i).i, P.get(i).j + 1, this.mas[P.get(i).i][P.get(i).j] + 1, newP);
                    this.checkPointValue(P.get(i).i, P.get(i).j - 1, this.mas[P.get(i).i][P.get(i).j] + 1, newP);
                }

                // An empty cell below allows only a step down; sideways steps come only from the
                // checks for code 1 or 3 below or code 2 at the cell.
                if (this.world.map[P.get(i).i - 1][P.get(i).j] == 0) {
                    this.checkPointValue(P.get(i).i - 1, P.get(i).j, this.mas[P.get(i).i][P.get(i).j] + 1, newP);
                }

                // A code 1 or 3 below supports the cell, so left and right are open.
                if (this.world.map[P.get(i).i - 1][P.get(i).j] == 1 || this.world.map[P.get(i).i - 1][P.get(i).j] == 3) {
                    this.checkPointValue(P.get(i).i, P.get(i).j - 1, this.mas[P.get(i).i][P.get(i).j] + 1, newP);
                    this.checkPointValue(P.get(i).i, P.get(i).j + 1, this.mas[P.get(i).i][P.get(i).j] + 1, newP);
                }

                // A code 2 below, like a code 3 below further on, allows stepping down onto it.
                if (this.world.map[P.get(i).i - 1][P.get(i).j] == 2) {
                    this.checkPointValue(P.get(i).i - 1, P.get(i).j, this.mas[P.get(i).i][P.get(i).j] + 1, newP);
                }

                // Code 2 at the cell itself allows sideways moves even with nothing under it.
                if (this.world.map[P.get(i).i][P.get(i).j] == 2) {
                    this.checkPointValue(P.get(i).i, P.get(i).j - 1, this.mas[P.get(i).i][P.get(i).j] + 1, newP);
                    this.checkPointValue(P.get(i).i, P.get(i).j + 1, this.mas[P.get(i).i][P.get(i).j] + 1, newP);
                }

                if (this.world.map[P.get(i).i - 1][P.get(i).j] == 3) {
                    this.checkPointValue(P.get(i).i - 1, P.get(i).j, this.mas[P.get(i).i][P.get(i).j] + 1, newP);
                }
            }
        }

        this.checkPoints(newP);
    }

    /**
     * Estimates where a falling runner lands. Starting at the runner's truncated row in its
     * rounded column, it scans down to row 1 and takes the first code-2 or code-3 cell, or the
     * cell above a code-1 cell holding a block in state NONE. If none matches, the runner's own
     * cell is returned. Example: a runner at (4.6, 6.3) scans column 5 from row 6, and an intact
     * block at row 3 gives column 5, row 4.
     */
    private Point findPointAfterFalling() {
        int pointTmpX = Math.round(this.world.runner.position.x);
        int pointTmpY = (int) this.world.runner.position.y;

        Point result = new Point(pointTmpX, pointTmpY);

        boolean isFind = false;

        for (int i = pointTmpY; i >= 1; i--) {
            if (this.world.map[i][pointTmpX] == 1) {
                for (BrickBase block : this.world.getBlocks()) {
                    if ((int) block.position.x == pointTmpX && (int) block.position.y == i && block.state == BrickBase.State.NONE) {
                        result = new Point(pointTmpX, i + 1);
                        isFind = true;
                    }
                }
            }

            if (this.world.map[i][pointTmpX] == 2 || this.world.map[i][pointTmpX] == 3) {
                result = new Point(pointTmpX, i);
                isFind = true;
            }

            if (isFind)
                break;
        }

        return result;
    }


    /**
     * Returns the path ordered from the target back to the start, ending with the start cell, or
     * null when the target was not reached; a character already in the target cell gets a one-cell
     * list. Each call replaces mas, begP, endP and both flags.
     */
    protected Array<Point> leeAlgorithm() {
        this.bEnd = false;
        this.coolPoint = false;

        // Truncation picks the cell, so a character at (3.7, 2.2) starts in column 3, row 2.
        this.begP = new Point((int) this.position.x, (int) this.position.y);
        if (this.world.runner.state == Runner.State.FALLING) {
            this.endP = this.findPointAfterFalling();
        } else {
            // A runner inside a code-1 cell is targeted one row above it.
            if (this.world.map[(int) this.world.runner.position.y][(int) this.world.runner.position.x] == 1) {
                this.endP = new Point((int) this.world.runner.position.x, (int) this.world.runner.position.y + 1);
            } else {
                this.endP = new Point((int) this.world.runner.position.x, (int) this.world.runner.position.y);
            }
        }

        Array<Point> way;
        Array<Point> P = new Array<Point>();

        P.add(new Point(this.begP.j, this.begP.i));

        this.mas = new int[this.world.map.length][this.world.map[0].length];
        for (int i = 0; i < this.world.map.length; i++) {
            for (int j = 0; j < this.world.map[0].length; j++) {
                this.mas[i][j] = 0;
            }
        }

        this.mas[this.begP.i][this.begP.j] = 0;

        this.checkPoints(P);

        way = this.findWay();

        // coolPoint is set only when the target received a label, so an unreached target gives
        // null, while a target equal to the start keeps its one-cell path.
        if (!this.coolPoint && (this.endP.i != this.begP.i || this.endP.j != this.begP.j))
            way = null;
        return way;
    }

    //Идем от конечной точки к началу
    private void nextPoint(int i, int j, Array<Point> way) {

        // Walks back one step per call to a neighbour labelled exactly one less and appends it,
        // until the start cell is reached.
        if (this.begP.i == i && this.begP.j == j) {
            return;
        } else {

            int newi = -1;
            int newj = -1;

            // The checks run up, down, right, left and each match overwrites the previous one, so
            // the left neighbour wins ties, then right, then down. Example: from a cell labelled 3
            // whose lower and left neighbours are both labelled 2, the left one is taken.
            if (this.checkPointLimit(i + 1, j))
                if (this.mas[i + 1][j] == this.mas[i][j] - 1) {
                    newi = i + 1;
                    newj = j;
                }

            if (this.checkPointLimit(i - 1, j))
                if (this.mas[i - 1][j] == this.mas[i][j] - 1) {
                    newi = i - 1;
                    newj = j;
                }

            if (this.checkPointLimit(i, j + 1))
                if (this.mas[i][j + 1] == this.mas[i][j] - 1) {
                    newi = i;
                    newj = j + 1;
                }

            if (this.checkPointLimit(i, j - 1))
                if (this.mas[i][j - 1] == this.mas[i][j] - 1) {
                    newi = i;
                    newj = j - 1;
                }

            // With no neighbour one step closer, the walk jumps straight to the start.
            if (newj == -1 & newi == -1) {
                newi = this.begP.i;
                newj = this.begP.j;
            } else {
                // When the chosen predecessor is an empty map cell, a qualifying neighbour with a
                // non-zero code is taken instead, in the same order; if the choice is still empty,
                // the cell above is taken when its label fits.
                if (this.world.map[newi][newj] == 0) {
                    if (this.checkPointLimit(i + 1, j))
                        if (this.mas[i + 1][j] == this.mas[i][j] - 1 && this.world.map[i + 1][j] != 0) {
                            newi = i + 1;
                            newj = j;
                        }

                    if (this.checkPointLimit(i - 1, j))
                        if (this.mas[i - 1][j] == this.mas[i][j] - 1 && this.world.map[i - 1][j] != 0) {
                            newi = i - 1;
                            newj = j;
                        }

                    if (this.checkPointLimit(i, j + 1))
                        if (this.mas[i][j + 1] == this.mas[i][j] - 1 && this.world.map[i][j + 1] != 0) {
                            newi = i;
                            newj = j + 1;
                        }

                    if (this.checkPointLimit(i, j - 1))
                        if (this.mas[i][j - 1] == this.mas[i][j] - 1 && this.world.map[i][j - 1] != 0) {
                            newi = i;
                            newj = j - 1;
                        }

                    if (this.world.map[newi][newj] == 0) {
                        if (this.mas[i + 1][j] == this.mas[i][j] - 1) {
                            newi = i + 1;
                            newj = j;
                        }
                    }
                }
            }

            way.add(new Point(newj, newi));
            this.nextPoint(newi, newj, way);
        }
    }

    //Получаем путь
    private Array<Point> findWay() {

        // Marking unreached cells -1 makes checkPointLimit refuse them, so a cell labelled 1
        // cannot step back onto some 0 other than the start.
        for (int i = 0; i < this.world.map.length; i++) {
            for (int j = 0; j < this.world.map[0].length; j++) {
                if ((this.mas[i][j] == 0) && !(i == this.begP.i && j == this.begP.j)) {
                    this.mas[i][j] = -1;
                }
            }
        }

        Array<Point> way = new Array<Point>();
        // The target is the first element, and nextPoint appends toward the start.
        way.add(new Point(this.endP.j, this.endP.i));

        this.nextPoint(this.endP.i, this.endP.j, way);
        return way;
    }
}
