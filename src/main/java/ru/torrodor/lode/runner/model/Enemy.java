/*
 * An enemy that chases the runner, carries gold and can be trapped in broken bricks. Each update
 * calls changeDirection, which chooses one mode: stop when the runner has won, kill the runner on
 * close contact, sink into a hole, climb out of one, or step along the path from leeAlgorithm
 * through goToXY. goToXY sets velocity and state and calls fallInHole, which can switch to
 * FALLINGINTHEHOLE; reaching the hole starts a timer that turns INTHEHOLE into FROMTHEHOLL. update
 * then picks up gold, moves by velocity times delta and drags any carried gold along.
 */
package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import ru.torrodor.lode.runner.controller.WorldController;

public class Enemy extends NpcBase {

    static public final float ANIMATIONSPEED = 0.04761905f;
    static public String Name = "Enemy";
    public static final float SPEED = 2f;
    /**
     * Set by goToXY on horizontal moves; picks the left or right falling frames.
     */
    boolean left;

    Random generator = new Random();
    int toX;
    int toY;
    /**
     * Last brick this enemy fell into; it is kept after climbing out, so fallInHole will not drop
     * the enemy into the same brick again.
     */
    Brick hole;
    TimerTask task;
    Timer timer;
    /**
     * Gold currently carried, or null when nothing is carried.
     */
    Gold goldTaken;

    /**
     * Seconds summed from delta on every changeDirection call; at 5 or more the path branch drops
     * carried gold and resets it to zero.
     */
    float timeLeftAfterBroke;
    /**
     * Ticks counted by the hole timer thread while the game is not paused.
     */
    int timeLeft;

    public Enemy(World world, Vector2 pos) {
        super(pos);
        this.world = world;
        hole = null;
        state = State.NONE;
        task = null;
        timer = null;
        goldTaken = null;
        this.name = Name;
        this.animationState = 0;
        this.timeLeftAfterBroke = 0f;
    }

    public boolean insideVerticalLadder() {
        int tmpX = (int) getPosition().x;
        int tmpY = (int) getPosition().y;
        // Reads the map by truncated row y and column x; cell value 3 is what this check looks
        // for.
        return (world.map[tmpY][tmpX] == 3);
    }

   /**
    * Frames are 1/21 each (ANIMATIONSPEED), and each state pins animationState to its own window.
    * For example, 6 * ANIMATIONSPEED is 6/21, frame 6.
    */
   public float getAnimationState() {

        switch (state) {

            case FALLINGINTHEHOLE:
            case FALLING:
                // Falling frames advance at a quarter of real time, and the side comes from the
                // left flag rather than direction.
                animationState += Gdx.graphics.getDeltaTime() / 4;
                if (left && (animationState < 6 * ANIMATIONSPEED || animationState > 8 * ANIMATIONSPEED))
                    animationState = 6 * ANIMATIONSPEED;
                if (!left && (animationState < 8 * ANIMATIONSPEED || animationState > 10 * ANIMATIONSPEED))
                    animationState = 8 * ANIMATIONSPEED;
                break;
            case CREEPING:
                animationState += Gdx.graphics.getDeltaTime() / 2;
                if (direction == Direction.LEFT && (animationState < 15 * ANIMATIONSPEED || animationState > 17 * ANIMATIONSPEED))
                    animationState = 15 * ANIMATIONSPEED;
                if (direction == Direction.RIGHT && (animationState < 18 * ANIMATIONSPEED || animationState > 20 * ANIMATIONSPEED))
                    animationState = 18 * ANIMATIONSPEED;
                break;
            case WALKING:
                animationState += Gdx.graphics.getDeltaTime() / 2;
                if (direction == Direction.LEFT && !insideVerticalLadder()) {
                    if (animationState > 3 * ANIMATIONSPEED)
                        animationState = 0;
                } else if (direction == Direction.RIGHT && !insideVerticalLadder()) {
                    if (animationState < 3 * ANIMATIONSPEED || animationState > 6 * ANIMATIONSPEED)
                        animationState = 3 * ANIMATIONSPEED;
                } else if ((direction == Direction.UP || direction == Direction.DOWN || insideVerticalLadder() && (direction == Direction.LEFT || direction == Direction.RIGHT)) && (animationState < 11 * ANIMATIONSPEED || animationState > 14 * ANIMATIONSPEED))
                    animationState = 11 * ANIMATIONSPEED;
                break;
                // The frame is held in the 11 to 14 window but not advanced while climbing out.
                case FROMTHEHOLL:
                if(animationState < 11 * ANIMATIONSPEED || animationState > 14 * ANIMATIONSPEED)
                    animationState = 11 * ANIMATIONSPEED;
        }

        // Anything past frame 20 wraps back to 0.
        if(animationState > 20 * ANIMATIONSPEED)
            animationState = 0;
        return animationState;
    }


    private void goTo(int X, int Y) {
        int currX = (int) position.x;
        int currY = (int) position.y;
        if (X < currX)
            getVelocity().x = -SPEED;
        else if (X > currX)
            getVelocity().x = +SPEED;
        else if (Y < currY) {
            direction = Direction.DOWN;
            getVelocity().y = -SPEED;
        } else if (Y > currY) {
            direction = Direction.UP;
            getVelocity().y = +SPEED;
        }
    }

    private boolean insideHorizontalLadder() {
        return (world.map[(int) position.y][(int) position.x] == 2);
    }

    private boolean falling() {
        return (world.map[(int) position.y][(int) position.x] == 0 && direction == Direction.DOWN);
    }

    private void goToXY(int X, int Y, float delta) {
        // The snap tolerance is four frames of travel at SPEED 2; at delta 1/60 eps is about
        // 0.133.
        float eps = delta * 4 * 2;
        // If another NPC already stands in the target cell (by truncated position), it returns
        // before touching state or velocity, so the previous motion carries on.
        for (int i = 0; i < world.getNpcs().size; i++)
            if (!this.equals(world.getNpcs().get(i)))
                if ((int) (world.getNpcs().get(i)).position.x == X && (int) (world.getNpcs().get(i)).position.y == Y)
                    return;
        direction = Direction.NONE;
        state = State.WALKING;
        // Velocity is rebuilt from zero on each call, so only the axes set below move.
        resetVelocity();
        if (X < position.x) {
            left = true;
            direction = Direction.LEFT;
            // Within eps the enemy is snapped onto X instead, so the X > position.x check below
            // cannot also fire in the same call.
            if (position.x - X > eps)
                getVelocity().x = -SPEED;
            else
                position.x = X;
        }
        if (X > position.x) {
            left = false;
            direction = Direction.RIGHT;
            if (X - position.x > eps)
                getVelocity().x = +SPEED;
            else
                position.x = X;
        }
        if (Y < position.y) {
            direction = Direction.DOWN;
            Vector2 velocity = new Vector2();
            velocity.y = SPEED;
            // The downward snap margin is 4 * SPEED * frame time, read from Gdx rather than from
            // the delta argument.
            velocity = velocity.cpy().scl(Gdx.graphics.getDeltaTime());
            if (position.y - Y > 4 * velocity.y)
                getVelocity().y = -SPEED;
            else
                position.y = Y;
        }
        if (Y > position.y) {
            direction = Direction.UP;
            // Upward moves snap within a fixed 0.1.
            if (Y - position.y > 0.1)
                getVelocity().y = +SPEED;
            else
                position.y = Y;
        }
        // These checks run after the move is set, so they override WALKING; falling also needs
        // direction DOWN.
        if (insideHorizontalLadder())
            state = State.CREEPING;
        if (falling())
            state = State.FALLING;
        fallInHole();
    }

    protected void fallInHole() {
        int X = (int) position.x;
        int Y = (int) position.y;

        // Only considered when the cell below holds 1 and the current cell holds neither 2 nor 3.
        if (world.map[Y - 1][X] == 1 && world.map[Y][X] != 2 && world.map[Y][X] != 3)
            for (BrickBase block : world.getBlocks()) {
                // Matches a block in the same column (within 0.1) exactly one row below the enemy.
                if (Math.abs(block.position.x - position.x) <= 0.1 && (int) block.position.y + 1 == Y) {
                    // Only a breakable Brick that is not in state NONE becomes a hole; the first
                    // other block matched there ends the search.
                    if (block.getName() != HardBrick.Name && !(block instanceof BrickHole) && block.getState() != BrickBase.State.NONE) {
                        // A brick whose cell already holds an NPC in the hole is not fallen into.
                        for (NpcBase npc : world.getNpcs())
                            if (npc.inTheHole() && (int) npc.position.x == (int) block.position.x && (int) npc.position.y == (int) block.position.y)
                                return;
                        if (hole != null && block.equals(hole))
                            return;
                        hole = (Brick) block;
                        // The enemy drops straight down at SPEED and lets go of any carried gold
                        // at its current cell.
                        state = State.FALLINGINTHEHOLE;
                        resetVelocity();
                        getVelocity().y = -SPEED;
                        brokeGold();
                    } else
                        return;
                }
            }
    }

    private void createTimer() {
        // The enemy enters INTHEHOLE through setState before the task exists.
        setState(State.INTHEHOLE);
        timeLeft = 0;
        task = new TimerTask() {
            @Override
            public void run() {
                if (!WorldController.paused)
                    timeLeft = timeLeft + 1;
                if (timeLeft >= 3) {
                    Enemy.this.state = State.FROMTHEHOLL;
                    clearTimer();
                }

            }
        };
        timer = new Timer();
        // The first tick after 1 ms sets timeLeft to 1 at once, so the third tick, and
        // FROMTHEHOLL, comes about two seconds later if the game is not paused.
        timer.schedule(task, 1, 1000);
    }

    /**
     * The task also calls this itself; it does nothing without a running task.
     */
    public void clearTimer() {
        if (task != null) {
            timer.cancel();
            timer.purge();
            task.cancel();
            task = null;
            timer = null;
        }
    }

    protected boolean canKillRunner() {
        // Needs overlapping bounds, an enemy not in INTHEHOLE, and a straight-line distance
        // between positions under half of SIZE.
        return (bounds.overlaps(world.runner.getBounds()) && state != State.INTHEHOLE && Math.sqrt(((world.runner.getPosition().x - getPosition().x) * (world.runner.getPosition().x - getPosition().x) + (world.runner.getPosition().y - getPosition().y) * (world.runner.getPosition().y - getPosition().y))) < SIZE / 2);
    }

    private void brokeGold() {
        if (goldTaken != null) {
            goldTaken.taken = false;
            // Gold lands on the truncated cell, e.g. an enemy at (4.7, 2.3) leaves it at (4, 2).
            goldTaken.getPosition().x = (int) position.x;
            goldTaken.getPosition().y = (int) position.y;
            goldTaken = null;
        }
    }

    private void checkGold() {
        // No pickup while falling into, sitting in or climbing out of a hole.
        if (state != State.FALLINGINTHEHOLE && state != State.INTHEHOLE && state != State.FROMTHEHOLL) {
            // Position is rounded here, so at x 4.6 the enemy counts as being in cell 5; only the
            // first untaken gold there is taken, and only when nothing is carried.
            int X = Math.round(position.x);
            int Y = Math.round(position.y);
            for (int i = 0; i < world.getGold().size; i++)
                if (!world.getGold().get(i).taken && X == (int) (world.getGold().get(i)).getPosition().x && Y == (int) (world.getGold().get(i)).getPosition().y && goldTaken == null) {
                    goldTaken = world.getGold().get(i);
                    goldTaken.taken = true;
                    return;
                }
        }
    }

    private boolean fallingToTheHole() {
        return (hole != null && state == State.FALLINGINTHEHOLE);
    }

    public void changeDirection(float delta) {
        timeLeftAfterBroke += delta;
        // Tolerance for counting the position as being on a whole cell when no path exists.
        float eps = delta * 2;
        // Trapped or dead enemies only accumulate timeLeftAfterBroke.
        if(state!=State.INTHEHOLE && state!=State.DEAD) {
            if (world.runner.state == Runner.State.WON) {
                direction = Direction.NONE;
                state = State.NONE;
                resetVelocity();
            } else if (canKillRunner()) {
                direction = Direction.NONE;
                state = State.NONE;
                resetVelocity();
                world.runner.setState(Runner.State.DYING);
            } else if (fallingToTheHole()) {
                // Once within 0.1 of the brick's height, the enemy stops and the hole timer
                // starts.
                if (Math.abs(hole.position.y - position.y) < 0.1f) {
                    resetVelocity();
                    createTimer();
                }
            } else if (state == State.FROMTHEHOLL) {
                getVelocity().y = +SPEED;
                // The enemy dies if the brick has closed below three frames while it climbs,
                // dropping any gold.
                if (hole.canKill()) {
                    state = State.DEAD;
                    brokeGold();
                }
                // The enemy leaves the hole once it is more than 0.3 above the cell over the
                // brick; with the brick at y 3 that means y above 4.3.
                if (position.y - hole.position.y - 1 > 0.3f) {
                    state = State.NONE;
                    resetVelocity();
                }
            } else {
                way = leeAlgorithm();
                int X;
                int Y;
                if (way == null) {
                    // Without a path the enemy stops only when it is nearly on a whole cell, so it
                    // finishes entering a cell first.
                    if (position.x - (int) position.x <= eps && position.y - (int) position.y <= eps) {
                        resetVelocity();
                        setState(State.NONE);
                    }
                } else {
                    // Path entries hold row i and column j. Near a grid point the target is the
                    // second-last entry; if that is already the current cell and the path has two
                    // entries, the last one is used.
                    if (Math.abs((int) position.x - position.x) <= 0.1 && way.size > 1 && Math.abs((int) position.y - position.y) <= 0.1) {
                        X = way.get(way.size - 2).j;
                        Y = way.get(way.size - 2).i;
                        if ((int) position.y == way.get(way.size - 2).i && (int) position.x == way.get(way.size - 2).j && way.size == 2) {
                            X = way.get(way.size - 1).j;
                            Y = way.get(way.size - 1).i;
                        }
                    } else {
                        X = way.get(way.size - 1).j;
                        Y = way.get(way.size - 1).i;

                        //можно было конечно это в цикл закинуть, но наглядность с элеганстностью наше все(нет)
                        if (Y < position.y && way.size > 1 && way.get(way.size - 2).i > Y) {
                            X = way.get(way.size - 2).j;
                            Y = way.get(way.size - 2).i;
                        }
                        if (X < position.x && way.size > 1 && way.get(way.size - 2).j > X) {
                            X = way.get(way.size - 2).j;
                            Y = way.get(way.size - 2).i;
                        }
                    }
                    // A one-entry path means aiming at the runner's rounded cell.
                    if(way.size == 1)
                    {
                        X = Math.round(world.runner.getPosition().x);
                        Y = Math.round(world.runner.getPosition().y);
                    }
                    goToXY(X, Y, delta);
                    // The path is recomputed on every call.
                    way.clear();
                    if (timeLeftAfterBroke >= 5) {
                        timeLeftAfterBroke = 0;
                        brokeGold();
                    }
                }
            }
        }
    }

    @Override
    public void update(float delta) {
        // Mode and velocity are settled before the enemy moves.
        changeDirection(delta);
        if (state == State.WALKING || state == State.FALLING || state == State.CREEPING)
            checkGold();
        // cpy() scales a copy, leaving velocity itself unchanged.
        position.add(velocity.cpy().scl(delta));
        bounds.setX(position.x);
        bounds.setY(position.y);
        if (goldTaken != null) {
            // Carried gold follows the exact, unrounded position.
            goldTaken.getPosition().x = position.x;
            goldTaken.getPosition().y = position.y;
        }
    }
}
