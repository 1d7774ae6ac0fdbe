/*
 * Turns pointer events into the runner's steering and digging, and advances the world each frame.
 * Steering fingers are tracked per pointer in held: touchDown and touchDragged fill it, touchUp
 * empties it, and update reapplies every held direction before moving the runner and the NPCs.
 * After movement, update removes eaten gold, unlocks the win ladder once the gold is gone, and
 * replaces dead NPCs. The static flags are set by the game screen and read here.
 */
package ru.torrodor.lode.runner.controller;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

import ru.torrodor.lode.runner.model.Brick;
import ru.torrodor.lode.runner.model.BrickBase;
import ru.torrodor.lode.runner.model.NpcBase;
import ru.torrodor.lode.runner.model.Runner;
import ru.torrodor.lode.runner.model.World;
import ru.torrodor.lode.runner.view.WorldRenderer;

/**
 * Turns touches on the controls into the runner's directions and digging, and moves the world on
 * each frame. Touch coordinates are in the game screen's units, from the lower-left corner.
 */
public class WorldController {

    public static boolean paused;
    /**
     * True: the circle control, false: the arrows.
     */
    public static boolean joy;
    public static boolean soundOn;

    World world;
    WorldRenderer renderer;
    /**
     * Guards generateWinLadder so it runs once per controller; the game screen builds a new
     * controller with each new world.
     */
    boolean ladderUnlocked = false;
    /**
     * The direction each steering finger holds, by pointer.
     */
    Map<Integer, Runner.Direction> held = new HashMap<Integer, Runner.Direction>();

    public WorldController(World world, WorldRenderer renderer) {
        this.world = world;
        this.renderer = renderer;
    }

    public void touchDown(float x, float y, int pointer) {
        Vector2 a = joy ? world.getWalkingControl().aPosition : world.getWalkingControlArrows().aPosition;
        Vector2 b = joy ? world.getWalkingControl().bPosition : world.getWalkingControlArrows().bPosition;
        float size = joy ? WalkingControl.BSIZE * WalkingControl.Coefficient : WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient;
        // A and B are checked first, so a tap on a button never also steers. The buttons act once
        // per touch, not while held.
        if (inside(x, y, a, size)) {
            dig(-1);
        } else if (inside(x, y, b, size)) {
            dig(1);
        } else {
            Runner.Direction direction = directionAt(x, y, false);
            if (direction != null)
                held.put(pointer, direction);
        }
    }

    public void touchDragged(float x, float y, int pointer) {
        if (held.containsKey(pointer)) {
            // Releasing the old direction first clears its velocity and the knob, so switching
            // from right to up does not keep sliding. A finger that slides off every arrow gets
            // null and drops out of held. It stays out even if it returns onto an arrow.
            touchUp(pointer);
            Runner.Direction direction = directionAt(x, y, true);
            if (direction != null)
                held.put(pointer, direction);
        }
    }

    public void touchUp(int pointer) {
        Runner.Direction direction = held.remove(pointer);
        if (direction != null) {
            Runner runner = world.getRunner();
            runner.setDirection(direction, false);
            // Only sideways movement has its velocity cleared; the knob is zeroed whichever
            // control is in use.
            if (direction == Runner.Direction.LEFT || direction == Runner.Direction.RIGHT)
                runner.getVelocity().x = 0f;
            world.getWalkingControl().getOffsetPosition().setZero();
        }
    }

    private static boolean inside(float x, float y, Vector2 corner, float size) {
        return x >= corner.x && x <= corner.x + size && y >= corner.y && y <= corner.y + size;
    }

    /**
     * On the circle the larger axis of the finger's offset from the centre wins; a finger that
     * started on the circle keeps steering when it slides off. On the arrows it is the arrow
     * under the finger. Null when the finger is on no control.
     */
    private Runner.Direction directionAt(float x, float y, boolean dragged) {
        if (joy) {
            WalkingControl c = world.getWalkingControl();
            Vector2 d = new Vector2(x, y).sub(c.getCenter());
            // The radius is SIZE * Coefficient / 2, 2 units by default. With the centre at (2.5,
            // 2.5), a press at (3.5, 2.5) gives d = (1, 0) and so RIGHT. Equal axes choose the
            // vertical, and a d.y of zero gives UP.
            if (!dragged && d.len() > WalkingControl.SIZE * WalkingControl.Coefficient / 2)
                return null;
            c.setOffsetPosition(x, y);
            if (Math.abs(d.x) > Math.abs(d.y))
                return d.x < 0 ? Runner.Direction.LEFT : Runner.Direction.RIGHT;
            return d.y < 0 ? Runner.Direction.DOWN : Runner.Direction.UP;
        }
        WalkingControlArrows c = world.getWalkingControlArrows();
        float size = WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient;
        // Checked in this order, so where arrows overlap the earlier one wins.
        if (inside(x, y, c.positionLeft, size))
            return Runner.Direction.LEFT;
        if (inside(x, y, c.positionRight, size))
            return Runner.Direction.RIGHT;
        if (inside(x, y, c.positionUp, size))
            return Runner.Direction.UP;
        if (inside(x, y, c.positionDown, size))
            return Runner.Direction.DOWN;
        return null;
    }

    /**
     * Digs the brick one row down and one column to the side (-1 left, 1 right) of the runner.
     */
    private void dig(int side) {
        Runner runner = world.getRunner();
        // Rounding picks the nearest cell, so a runner at x 19.6 digs from column 20.
        int x = Math.round(runner.getPosition().x);
        int y = Math.round(runner.getPosition().y);
        Runner.State state = runner.getState();
        if (state == Runner.State.FALLING || runner.isDead() || state == Runner.State.MAKEHOLELEFT || state == Runner.State.MAKEHOLERIGHT)
            return;
        // The runner must stand on a cell holding 1 or 3, and the cell beside it in its own row
        // must be 0 with checkPoint false. The tests show that an enemy in that cell blocks the
        // dig.
        if (world.map[y - 1][x] != 1 && world.map[y - 1][x] != 3)
            return;
        if (world.map[y][x + side] != 0 || world.checkPoint(x + side, y))
            return;
        // Only a Brick in state NONE at the target cell is opened; anything else leaves the call
        // without effect, as the hard-brick test shows. The first match is marked, logged in
        // blockDestroying, and ends the search.
        for (BrickBase block : world.getBlocks()) {
            if (block instanceof Brick && block.getState() == BrickBase.State.NONE
                    && block.getPosition().x == x + side && block.getPosition().y == y - 1) {
                block.setState(BrickBase.State.DESTROYING);
                world.blockDestroying.add(new Vector2(x + side, y - 1));
                runner.setState(side < 0 ? Runner.State.MAKEHOLELEFT : Runner.State.MAKEHOLERIGHT);
                renderer.playMakingHoleSound();
                return;
            }
        }
    }

    public void update(float delta) {
        Runner runner = world.getRunner();
        // Runs every frame, so a held control keeps reapplying direction and speed. With two
        // steering fingers, the one the map yields last sets the velocity.
        for (Runner.Direction direction : held.values()) {
            runner.setDirection(direction, true);
            if (direction == Runner.Direction.LEFT)
                runner.getVelocity().x = -runner.getSpeed();
            if (direction == Runner.Direction.RIGHT)
                runner.getVelocity().x = runner.getSpeed();
            if (runner.getState() == Runner.State.IDLE || runner.getState() == Runner.State.CREEPING)
                runner.setState(Runner.State.WALKING);
        }
        runner.update(delta);
        for (int i = 0; i < world.getNpcs().size; i++)
            world.getNpcs().get(i).update(delta);

        // Walks backwards so removeIndex never shifts an element not yet checked.
        for (int i = world.getGold().size - 1; i >= 0; i--) {
            if (world.getGold().get(i).isNomnomnom()) {
                world.getGold().removeIndex(i);
                renderer.playTakeGoldSound();
            }
        }
        if (world.getGold().size == 0) {
            if (!ladderUnlocked) {
                ladderUnlocked = true;
                world.generateWinLadder();
                renderer.playLadderUnlockedSound();
            }
            // Checked every frame once the gold is gone: reaching row 14 or above wins.
            if (runner.getPosition().y >= 14)
                runner.setState(Runner.State.WON);
        }

        for (int i = world.getNpcs().size - 1; i >= 0; i--) {
            if (world.getNpcs().get(i).getState() == NpcBase.State.DEAD) {
                world.getNpcs().removeIndex(i);
                // Each dead NPC is replaced by one new one, so the count stays the same.
                world.generateNpc(1);
            }
        }
    }
}
