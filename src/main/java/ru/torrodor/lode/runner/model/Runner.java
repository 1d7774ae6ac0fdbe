/*
 * Models the player character. Each update accumulates the digging timer; for a living,
 * non-digging runner it resolves collisions with the map and bricks, collects gold under it and
 * moves position by velocity times delta. collisionDetectionBlocksSave reads the direction flags
 * that callers set with setDirection and rewrites velocity, state and those flags for walls,
 * falling and the cells that insideVerticalLadder and insideHorizontalLadder test (codes 3 and 2).
 * setState filters transitions, and getAnimationState turns the current state into an advancing
 * animation value.
 */
package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Класс игрока, в нашем случае персонаж, который бегает по уровню.
 */
public class Runner {

    /**
     * Size of bounds; update moves bounds to position each frame but keeps these dimensions.
     */
    public static final float HEIGHT = 0.9f;
    public static final float WIDTH = 0.9f;
    public static final float SIZE = 1f;

    World world;
    /**
     * Collision code sets velocity components to plus or minus this value and uses delta times
     * speed as the per-frame tolerance.
     */
    private float speed = 4f;
    Vector2 position = new Vector2();
    Vector2 velocity = new Vector2();
    Rectangle bounds = new Rectangle();
    Circle boundss = new Circle(1, 1, 1);
    /**
     * Volatile because the dying TimerTask writes DEAD from the timer's own thread.
     */
    volatile State state = State.IDLE;
    /**
     * Only LEFT, RIGHT, UP and DOWN are put, all starting false; the collision code also clears
     * and sets entries, so input has to keep setting them.
     */
    Map<Direction, Boolean> direction = new HashMap<Direction, Boolean>();
    /**
     * Each animated state keeps this within its own range of multiples of ANIMATIONSPEED (0.04).
     */
    public float curState = 0f;
    public static final float ANIMATIONSPEED = 0.04f;
    public boolean isInsideBomb = false;

    public enum State {
        NOMNOMNOM, IDLE, WALKING, JUMPING, DYING, DEAD, WON, FALLING, CREEPING, MAKEHOLERIGHT, MAKEHOLELEFT
    }

    public enum Direction {
        LEFT, RIGHT, UP, DOWN, NONE
    }

    /**
     * Facing taken from LEFT or RIGHT when the runner starts falling or moves on a code-2 cell; it
     * chooses the FALLING and CREEPING ranges.
     */
    boolean left = false;
    boolean doubleDirection;
    /**
     * -1 means no hole is being dug; setState sets 0 when digging starts and update adds delta
     * until it ends the dig.
     */
    float timeLeft = -1;
    /**
     * Created on first entry into DYING and nulled by its own task after firing.
     */
    Timer timer;
    TimerTask task;

    /**
     * The given vector itself becomes position, so the caller's reference moves with the runner.
     */
    public Runner(World world, Vector2 position) {
        this.world = world;
        this.resetDirection();
        this.curState = 0f;
        this.position = position;
        this.bounds.height = HEIGHT;
        this.bounds.width = WIDTH;
    }

    public void setSpeed(float aSpeed) {
        this.speed = aSpeed;
    }

    public float getSpeed() {
        return this.speed;
    }

    /**
     * Advances curState by the graphics frame time and restarts it when it leaves the range of the
     * current state, so every call moves the animation on. Walking left uses 0 to 0.16, right 0.2
     * to 0.32, ladder motion 0.44 to 0.64. Example: walking left with frame time 0.1 adds 0.05 per
     * call, so the fourth call reaches 0.2, above 0.16, and resets to 0.
     */
    public float getAnimationState() {
        // The digging states hold a fixed value: 0.32 for left, 0.36 for right.
        if (this.state == State.MAKEHOLELEFT) {
            this.curState = 8 / 25f;
        }

        if (this.state == State.MAKEHOLERIGHT) {
            this.curState = 9 * ANIMATIONSPEED;
        }
        // Eating moves at a quarter of frame time, kept between 1.32 and 1.48, and restarts at
        // 1.32.
        if (this.state == State.NOMNOMNOM) {
            this.curState += Gdx.graphics.getDeltaTime() / 4f;
            if (this.curState < 33 * ANIMATIONSPEED)
                this.curState = 33 * ANIMATIONSPEED;
            if (this.curState > 37 / 25f)
                this.curState = 33 * ANIMATIONSPEED;
        }
        if (this.state == State.WALKING) {
            this.curState += Gdx.graphics.getDeltaTime() / 2f;

            if (this.direction.get(Direction.LEFT) && !this.insideVerticalLadder()) {
                if (this.curState > 4 / 25f) {
                    this.curState = 0;
                }
            } else if (this.direction.get(Direction.RIGHT) && !this.insideVerticalLadder()) {
                if (this.curState < 5 * ANIMATIONSPEED || this.curState > 8 / 25f) {
                    this.curState = 5 * ANIMATIONSPEED;
                }
            } else if (this.direction.get(Direction.UP) || this.direction.get(Direction.DOWN) || this.insideVerticalLadder() && (this.direction.get(Direction.LEFT) || this.direction.get(Direction.RIGHT))) {
                if (this.curState < 11 / 25f || this.curState > 16 / 25f) {
                    this.curState = 11 / 25f;
                }
            }
        }
        // Falling uses 0.72 to 0.8 facing right and 0.64 to 0.72 facing left.
        if (this.state == State.FALLING) {
            this.curState += Gdx.graphics.getDeltaTime() / 2f;

            if (!this.left) {

                if (this.curState < 18 * ANIMATIONSPEED || this.curState > 20 * ANIMATIONSPEED) {
                    this.curState = 18 * ANIMATIONSPEED;
                }
            } else {
                if (this.curState < 16 / 25f || this.curState > 18 * ANIMATIONSPEED) {
                    this.curState = 16 / 25f;
                }
            }
        }
        // Creeping uses 0.96 to 1.04 facing right and 0.8 to 0.92 facing left.
        if (this.state == State.CREEPING) {
            this.curState += Gdx.graphics.getDeltaTime() / 2f;
            if (!this.left) {
                if (this.curState < 24 / 25f || this.curState > 26 / 25f) {
                    this.curState = 24 / 25f;
                }
            } else {
                if (this.curState < 20 * ANIMATIONSPEED || this.curState > 23 * ANIMATIONSPEED) {
                    this.curState = 20 * ANIMATIONSPEED;
                }
            }
        }
        // Dying moves at an eighth of frame time from 1.08 and stops at 1.28 instead of
        // restarting.
        if (this.state == State.DYING) {
            this.curState += Gdx.graphics.getDeltaTime() / 8f;
            if (this.curState < 27 * ANIMATIONSPEED)
                this.curState = 27 * ANIMATIONSPEED;
            if (this.curState > 32 / 25f) {
                this.curState = 32 / 25f;
            }
        }
        // IDLE, JUMPING, DEAD and WON leave the value unchanged.
        return this.curState;
    }

    public Vector2 getPosition() {
        return this.position;
    }

    public Vector2 getVelocity() {
        return this.velocity;
    }

    /**
     * Возвращает обрамляющий прямоугольник - границы объекта.
     *
     * @return Rectangle
     */
    public Rectangle getBounds() {
        return this.bounds;
    }

    public State getState() {
        return this.state;
    }

    /**
     * Digging is accepted only when no dig is running and sets timeLeft to 0; with timeLeft no
     * longer -1, the second branch then ignores everything but DYING until update ends the dig.
     * WON blocks the second branch, and once DYING or DEAD only DEAD is accepted.
     */
    public void setState(State aState) {
        if (this.timeLeft == -1 && (aState == State.MAKEHOLELEFT || aState == State.MAKEHOLERIGHT)) {
            this.state = aState;
            this.timeLeft = 0f;
        }

        if ((this.timeLeft == -1 || aState == State.DYING) && this.state != State.WON) {
            if (aState == State.DEAD || (this.state != State.DYING && this.state != State.DEAD)) {
                // Only the first entry into DYING starts a one-shot timer that sets DEAD after
                // 3000 ms and then cancels and drops itself; repeated DYING requests fail the
                // outer check and do not restart it.
                if (aState == State.DYING && this.state != State.DYING && this.state != State.DEAD) {
                    this.timer = new Timer();
                    this.task = new TimerTask() {
                        @Override
                        public void run() {
                            // Writes the field directly, outside setState's filters.
                            Runner.this.state = State.DEAD;
                            Runner.this.timer.cancel();
                            Runner.this.timer.purge();
                            Runner.this.timer = null;
                        }
                    };
                    this.timer.schedule(this.task, 3000);
                }
                this.state = aState;

            }
        }
    }

    public void resetDirection() {
        this.direction.put(Direction.LEFT, false);
        this.direction.put(Direction.RIGHT, false);
        this.direction.put(Direction.UP, false);
        this.direction.put(Direction.DOWN, false);
    }

    public void setDirection(Direction aDirection, boolean bDirection) {
        this.direction.put(aDirection, bDirection);
    }

    public boolean getDirection(Direction aDirection) {
        return this.direction.get(aDirection);
    }

    /**
     * Uses the rounded position, so a runner at (6.4, 2.6) collects untaken gold whose truncated
     * position is (6, 3).
     */
    private void checkGold() {
        int pointTmpX = Math.round(this.position.x);
        int pointTmpY = Math.round(this.position.y);

        for (Gold g : this.world.getGold()) {
            if (pointTmpX == (int) g.getPosition().x && pointTmpY == (int) g.getPosition().y && !g.taken) {
                g.setNomnomnom();
            }
        }
    }

    public void update(float delta) {
        if (this.timeLeft != -1) {
            this.timeLeft += delta;
        }

        // After 0.7 of accumulated delta the hole state ends in IDLE, unless the runner was killed
        // meanwhile. This happens before the death check below.
        if (this.timeLeft >= .7) {
            if (!this.isDead())
                this.state = State.IDLE;
            this.timeLeft = -1;
        }

        // A dying or dead runner has flags and velocity cleared and does not move; its bounds stay
        // where they were.
        if (this.isDead()) {
            this.resetDirection();
            this.resetVelocity();
        } else {
            // Digging holds the runner still.
            if (this.state == State.MAKEHOLELEFT || this.state == State.MAKEHOLERIGHT) {
                this.resetDirection();
                this.resetVelocity();
            } else {
                // Without a world the runner still moves by velocity but skips collisions and
                // gold.
                if (this.world != null) {
                    this.collisionDetectionBlocks(delta);
                    this.checkGold();
                }
            }

            // cpy() scales a copy, so velocity itself stays unscaled. With speed 4 and
            // delta 0.02 the step is 0.08.
            this.position.add(this.velocity.cpy().scl(delta));
            this.bounds.setX(this.position.x);
            this.bounds.setY(this.position.y);
        }
    }

    public void resetVelocity() {
        this.getVelocity().x = 0f;
        this.getVelocity().y = 0f;
    }

    public boolean isDead() {
        return this.state == State.DYING || this.state == State.DEAD;
    }

    /**
     * Decides each frame from the cells around the runner whether it stands, falls, climbs or
     * hangs. Rows grow upward, so row y - 1 is under the runner. offset, the distance moved this
     * frame (delta 0.025 at speed 4 gives 0.1), is the tolerance for being on a row's floor. Later
     * checks override the velocity, state and flags set by earlier ones, so their order decides
     * the outcome.
     */
    private void collisionDetectionBlocksSave(float delta) {

        boolean fall = true;

        int pointTmpX = Math.round(this.getPosition().x);
        int pointTmpY = Math.round(this.getPosition().y);

        boolean consist = false;

        float offset = delta * this.speed;

        // An NPC in the cell below lets the runner stand on a code-1 cell there even while it is
        // being destroyed.
        for (NpcBase npc : this.world.getNpcs()) {

            // Adding 0.5 before truncating rounds a non-negative x to the nearest column.
            if ((int) (this.getPosition().x + 0.5f) == (int) npc.getPosition().x && pointTmpY - 1 == (int) npc.getPosition().y) {
                consist = true;
                break;
            }
        }


        // Standing needs a code-1 cell below that is intact or holds an NPC, and the runner no
        // more than offset above its row's floor; at y 3.05 with offset 0.1 the fraction 0.05
        // qualifies.
        if ((!this.world.isDestroyingBlock((int) (this.getPosition().x + 0.5f), (pointTmpY - 1)) || consist)
                && this.world.map[pointTmpY - 1][(int) (this.getPosition().x + 0.5f)] == 1
                && this.getPosition().y - (int) this.getPosition().y <= offset) {
            fall = false;
            if (this.state == State.IDLE && this.position.y - pointTmpY < 0) {
                this.position.y = pointTmpY;
            }

            if (this.state == State.FALLING && this.position.y < (int) this.getPosition().y - 1 + BrickBase.SIZE * 0.8f) {
                fall = true;
            }
        }

        // Near the left edge of its cell (x fraction under 0.09), horizontal motion stops at an
        // intact brick to the left, or, when more than 0.09 above its row floor, at an intact
        // brick in the upper-left cell it overlaps.
        if (this.direction.get(Direction.LEFT) && this.getPosition().x - (int) this.getPosition().x < 0.09f) {

            if (this.world.map[(int) this.getPosition().y][(int) this.getPosition().x - 1] == 1
                    && !this.world.isDestroyingBlock((int) this.getPosition().x - 1, (int) this.getPosition().y)
                    || (this.getPosition().y - (int) this.getPosition().y) > 0.09f
                    && this.world.map[(int) this.getPosition().y + 1][(int) this.getPosition().x - 1] == 1
                    && !this.world.isDestroyingBlock((int) this.getPosition().x - 1, (int) this.getPosition().y + 1)) {
                this.getVelocity().x = 0f;
            }
        }

        if (this.direction.get(Direction.RIGHT)) {

            // The right side mirrors this but applies once the x fraction exceeds 0.09, since the
            // cell to the right starts at truncated x plus one.
            if (this.getPosition().x - (int) this.getPosition().x > 0.09f && ((this.world.map[(int) this.getPosition().y][(int) this.getPosition().x + 1] == 1
                    && !this.world.isDestroyingBlock((int) this.getPosition().x + 1, (int) this.getPosition().y))
                    || ((this.getPosition().y - (int) this.getPosition().y) > 0.09f
                    && this.world.map[(int) this.getPosition().y + 1][(int) this.getPosition().x + 1] == 1
                    && !this.world.isDestroyingBlock((int) this.getPosition().x + 1, (int) this.getPosition().y + 1)))) {
                this.getVelocity().x = 0f;
            }
        }

        // Landing on a brick while pressing DOWN stops vertical motion; DOWN stays set if that
        // brick is being destroyed, so the runner keeps going down into the opening hole.
        if (this.direction.get(Direction.DOWN) && this.world.map[(int) this.getPosition().y - 1][pointTmpX] == 1
                && (this.getPosition().y - (int) this.getPosition().y) < offset) {
            this.getVelocity().y = 0f;
            if (!this.world.isDestroyingBlock(pointTmpX, (int) this.getPosition().y - 1))
                this.setDirection(Direction.DOWN, false);
            this.setIDLE();
        }

        // Climbing stops under a brick once the runner is more than offset into its row.
        if (this.direction.get(Direction.UP) && this.world.map[(int) this.getPosition().y + 1][pointTmpX] == 1
                && (this.getPosition().y - (int) this.getPosition().y) > offset) {
            this.getVelocity().y = 0f;
        }

        // Falling is cancelled over a code-3 cell below within offset, inside a code-3 cell, or on
        // a code-2 row that rounding and truncation agree on while DOWN is not pressed.
        if (fall && ((this.world.map[(int) this.position.y - 1][pointTmpX] == 3)
                && (this.getPosition().y - (int) this.getPosition().y) < offset
                || this.world.map[(int) this.position.y][pointTmpX] == 3
                || !this.direction.get(Direction.DOWN)
                && this.world.map[Math.round(this.position.y)][pointTmpX] == 2
                && this.world.map[(int) this.position.y][pointTmpX] == 2)) {
            fall = false;
        }

        // When falling, or with empty cells here and below, the runner falls unless the rounded
        // cell is code 3: x snaps to the column, velocity points straight down at speed, facing is
        // stored and DOWN is set for the checks that follow.
        if (!fall && (this.world.map[(int) this.position.y][pointTmpX] != 0 || this.world.map[(int) this.position.y - 1][pointTmpX] != 0)) {
            this.setIDLE();
            this.getVelocity().y = 0f;
        } else if (this.world.map[pointTmpY][pointTmpX] != 3) {
            this.getPosition().x = pointTmpX;
            this.getVelocity().y = -this.speed;
            this.setState(State.FALLING);
            if (this.direction.get(Direction.RIGHT)) {
                this.left = false;
            }
            if (this.direction.get(Direction.LEFT)) {
                this.left = true;
            }
            this.getVelocity().x = 0f;
            this.setDirection(Direction.DOWN, true);

        } else {
            fall = false;
        }
        // UP is cleared in any frame where climbing fails, so input must set it again; a climb
        // snaps x to the column to keep the runner on the ladder.
        if (this.canUp(delta) && !fall && this.direction.get(Direction.UP) == true) {
            this.getVelocity().y = this.speed;
            this.getPosition().x = pointTmpX;
        } else {
            this.setDirection(Direction.UP, false);
            this.setIDLE();
        }

        // canDown receives offset, the per-frame distance, as its floor tolerance.
        if (this.canDown(offset) && !fall) {

            if (this.direction.get(Direction.DOWN) == true) {
                this.getPosition().x = pointTmpX;
                this.getVelocity().y = -this.speed;
            }
        }

        // On a rounded code-2 cell, DOWN drops the runner as FALLING; otherwise y snaps to the row
        // and CREEPING is requested, subject to setState's filters.
        if (this.insideHorizontalLadder() && !fall) {
            if (this.direction.get(Direction.DOWN)) {
                this.setState(State.FALLING);
                this.getVelocity().y = -this.speed;
            } else {
                this.getPosition().y = pointTmpY;
            }

            if (this.direction.get(Direction.RIGHT)) {
                this.left = false;
            }
            if (this.direction.get(Direction.LEFT)) {
                this.left = true;
            }
            if (this.state != State.FALLING)
                this.setState(State.CREEPING);
        }

        // Stepping sideways out of a code-3 cell is allowed into an empty or code-2 neighbour: y
        // snaps to the row and x velocity becomes plus or minus speed.
        if (this.insideVerticalLadder()) {


            if (this.direction.get(Direction.RIGHT) && (
                    this.world.map[pointTmpY][pointTmpX + 1] == 2 || this.world.map[pointTmpY][pointTmpX + 1] == 0)) {
                this.getPosition().y = pointTmpY;
                this.getVelocity().x = this.speed;
            }

            if (this.direction.get(Direction.LEFT) && (
                    this.world.map[pointTmpY][pointTmpX - 1] == 2 || this.world.map[pointTmpY][pointTmpX - 1] == 0)) {

                this.getPosition().y = pointTmpY;
                this.getVelocity().x = -this.speed;
            }
        }
    }

    /**
     * Requests IDLE only when none of the four flags is set, so held input keeps the current
     * state.
     */
    private void setIDLE() {
        if (
                this.direction.get(Direction.UP) == false && this.direction.get(Direction.LEFT) == false &&
                        this.direction.get(Direction.RIGHT) == false && this.direction.get(Direction.DOWN) == false) {
            this.setState(State.IDLE);
        }
    }

    /**
     * Truncates both coordinates while insideHorizontalLadder rounds them, so at (3.6, 2.0) this
     * checks column 3 and the other column 4.
     */
    public boolean insideVerticalLadder() {
        int pointTmpX = (int) this.getPosition().x;
        int pointTmpY = (int) this.getPosition().y;

        return (this.world.map[pointTmpY][pointTmpX] == 3);
    }


    private boolean insideHorizontalLadder() {
        int pointTmpX = Math.round(this.getPosition().x);
        int pointTmpY = Math.round(this.getPosition().y);

        return (this.world.map[pointTmpY][pointTmpX] == 2);
    }

    /**
     * True only inside a code-3 cell (rounded column, truncated row) whose cell above is not code
     * 1 or is being destroyed.
     */
    private boolean canUp(float delta) {
        boolean result;
        int pointTmpX = Math.round(this.getPosition().x);
        int pointTmpY = (int) this.getPosition().y;

        if (this.world.map[pointTmpY][pointTmpX] == 3) {
            result = this.world.map[pointTmpY + 1][pointTmpX] != 1 || this.world.isDestroyingBlock(pointTmpX, pointTmpY + 1);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * True when nothing blocks the way down (no code 1 below, the runner more than offset above
     * its floor, or that brick being destroyed) and there is something to descend: code 2 or 3
     * here or below, or a brick being destroyed below. Example: an empty cell above a code-3 cell
     * qualifies.
     */
    private boolean canDown(float offset) {

        int pointTmpX = Math.round(this.getPosition().x);
        int pointTmpY = (int) this.getPosition().y;

        return ((this.world.map[pointTmpY - 1][pointTmpX] != 1)
                || !((this.position.y - (int) this.position.y) < offset)
                || (this.world.isDestroyingBlock(pointTmpX, pointTmpY - 1)))
                && ((this.world.map[pointTmpY][pointTmpX] == 2)
                || (this.world.map[pointTmpY - 1][pointTmpX] == 2)
                || (this.world.map[pointTmpY][pointTmpX] == 3)
                || (this.world.map[pointTmpY - 1][pointTmpX] == 3)
                || this.world.isDestroyingBlock(pointTmpX, pointTmpY - 1));
    }

    private void collisionDetectionBlocks(float delta) {
        try {
            // An exception ends the pass midway; velocity, state and flag changes made before it
            // remain, and update still collects gold and moves the runner.
            this.collisionDetectionBlocksSave(delta);
        } catch (Exception e) {
            // ошибки (например, выход за границы карты) игнорируются
        }

    }

}
