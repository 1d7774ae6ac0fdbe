/*
 * Plays stage 1 through the real game screen and checks level loading, walking, climbing, digging,
 * refilling holes, enemies, the win ladder, the camera, pausing and the circle control. Each test
 * enters the game screen with play, usually without enemies. It then sends pointer events at fixed
 * pixel spots and runs frames, using framesUntil to wait for states that take time. place sets a
 * position directly and runs one frame so the world reacts to the new cell.
 */
package ru.torrodor.lode.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

import ru.torrodor.lode.runner.controller.WorldController;
import ru.torrodor.lode.runner.model.Brick;
import ru.torrodor.lode.runner.model.BrickBase;
import ru.torrodor.lode.runner.model.BrickHole;
import ru.torrodor.lode.runner.model.Enemy;
import ru.torrodor.lode.runner.model.Gold;
import ru.torrodor.lode.runner.model.HardBrick;
import ru.torrodor.lode.runner.model.LadderBase;
import ru.torrodor.lode.runner.model.LadderHorizontal;
import ru.torrodor.lode.runner.model.NpcBase;
import ru.torrodor.lode.runner.model.Runner;
import ru.torrodor.lode.runner.model.World;
import ru.torrodor.lode.runner.view.WorldRenderer;

/**
 * Stage 1 on an 800 x 480 screen: 32 px a unit, the arrows and A/B at their default places.
 */
public class GameScreenTest extends GdxTestSupport {
    /**
     * Pixel spots with y counted from the top. RIGHT (176, 400) is (5.5, 2.5) units, inside the
     * right arrow's square from (4.5, 1.5) to (6.5, 3.5). A (688, 432) is (21.5, 1.5), inside A's
     * square from x 20.5.
     */
    static final int[] RIGHT = {176, 400}, UP = {112, 368}, A = {688, 432}, B = {752, 432};
    World world;

    private void play(boolean withEnemies) {
        game.setScreen(game.game);
        world = World.getWorld();
        // Emptying the NPC list keeps enemies from reaching the runner during a test.
        if (!withEnemies)
            world.getNpcs().clear();
    }

    private Runner runner() {
        return world.getRunner();
    }

    private void place(float x, float y) {
        runner().getPosition().set(x, y);
        frames(1);
    }

    private void press(int[] control) {
        input().touchDown(control[0], control[1], 0, 0);
    }

    private void lift(int[] control) {
        input().touchUp(control[0], control[1], 0, 0);
    }

    private BrickBase blockAt(int x, int y) {
        return blockAt(world, x, y);
    }

    private Enemy addEnemy(float x, float y) {
        Enemy enemy = new Enemy(world, new Vector2(x, y));
        world.getNpcs().add(enemy);
        return enemy;
    }

    @Test
    public void worldLoadsTheLevelFileIntoItsCells() {
        World level = new World(game.getPrefs());
        // Map cells are indexed [row y][column x]. The hole at (10, 3) counts among the destroying
        // blocks from the start.
        assertEquals(new Vector2(7, 1), level.getRunner().getPosition());
        assertEquals(2, level.getNpcs().size);
        assertEquals(new Vector2(16, 10), level.getNpcs().get(0).getPosition());
        assertEquals(4, level.getGold().size);
        assertEquals(new Vector2(10, 10), level.getGold().get(0).getPosition());
        assertTrue(blockAt(level, 10, 3) instanceof BrickHole);
        assertEquals(0, level.map[3][10]);
        assertTrue(level.isDestroyingBlock(10, 3));
        assertTrue(blockAt(level, 11, 3) instanceof Brick);
        assertTrue(blockAt(level, 20, 9) instanceof HardBrick);
        assertEquals(1, level.map[0][4]);
        assertEquals(3, level.map[1][14]);
        assertEquals(3, level.map[9][14]);
        assertEquals(2, level.map[7][15]);
        assertEquals("the hidden ladder waits for the gold", 0, level.map[13][26]);
    }

    private static BrickBase blockAt(World level, int x, int y) {
        for (BrickBase block : level.getBlocks())
            if (block.getPosition().x == x && block.getPosition().y == y)
                return block;
        return null;
    }

    @Test
    public void holdingTheRightArrowMovesTheRunnerAndLiftingStopsIt() {
        // Taps through the screens shown before the game, with frames between, then checks that
        // the game screen was reached.
        tap(250, 480 - 264);
        frames(121);
        tap(400, 240);
        assertSame(game.game, game.getScreen());
        play(false);
        press(RIGHT);
        frames(30);
        assertTrue(runner().getPosition().x > 8);
        assertEquals(Runner.State.WALKING, runner().getState());
        // After the lift one frame settles, then twenty more must not move the runner.
        lift(RIGHT);
        frames(1);
        float x = runner().getPosition().x;
        frames(20);
        assertEquals(x, runner().getPosition().x, 0.001f);
        assertEquals(Runner.State.IDLE, runner().getState());
    }

    @Test
    public void holdingUpOnALadderClimbs() {
        play(false);
        place(14, 1);
        press(UP);
        frames(30);
        assertTrue(runner().getPosition().y > 2.5f);
        assertEquals(14, runner().getPosition().x, 0.001f);
    }

    @Test
    public void aAndBDigBesideTheRunnerOnlyWhenAllowed() {
        play(false);
        // At (20, 4), A opens (19, 3) and B opens (21, 3); the 45 frames after each let that dig
        // finish before the next.
        place(20, 4);
        tap(A[0], A[1]);
        assertEquals(BrickBase.State.DESTROYING, blockAt(19, 3).getState());
        assertTrue(world.isDestroyingBlock(19, 3));
        assertEquals(Runner.State.MAKEHOLELEFT, runner().getState());
        frames(45);

        // An enemy in the cell beside the runner blocks B until it is removed.
        Enemy enemy = addEnemy(21, 4);
        tap(B[0], B[1]);
        assertEquals("an enemy stands above", BrickBase.State.NONE, blockAt(21, 3).getState());
        world.getNpcs().removeValue(enemy, true);
        tap(B[0], B[1]);
        assertEquals(BrickBase.State.DESTROYING, blockAt(21, 3).getState());
        assertEquals(Runner.State.MAKEHOLERIGHT, runner().getState());
        frames(45);

        int holes = world.blockDestroying.size;
        // Under (22, 10), B meets no brick it can open, so no hole is added and the runner stays
        // idle.
        place(22, 10);
        tap(B[0], B[1]);
        assertEquals("hard bricks stay", holes, world.blockDestroying.size);
        assertEquals(Runner.State.IDLE, runner().getState());

        // At y 4.4 the runner is between cells and falls, so digging is refused.
        place(17, 4.4f);
        assertEquals(Runner.State.FALLING, runner().getState());
        tap(A[0], A[1]);
        assertEquals(BrickBase.State.NONE, blockAt(16, 3).getState());
    }

    @Test
    public void theRunnerFallsIntoItsOwnHoleAndTheRefillingBrickKillsIt() throws InterruptedException {
        play(false);
        place(27, 2);
        tap(B[0], B[1]);
        frames(60);
        press(RIGHT);
        // The runner walks right into its own hole at (28, 1) and drops below 1.5. The brick then
        // refills over it, and the game moves on to the stage screen.
        assertTrue(framesUntil(() -> runner().getPosition().y < 1.5f, 3000));
        lift(RIGHT);
        assertEquals(28, (int) runner().getPosition().x);
        assertTrue(framesUntil(() -> runner().getState() == Runner.State.DYING, 9000));
        assertTrue(framesUntil(() -> game.getScreen() == game.stage, 5000));
    }

    @Test
    public void takingTheLastGoldUnlocksTheWinLadderOnceAndTheTopRowWins() throws InterruptedException {
        play(false);
        // Keeps only the gold at (18, 1), so stepping there takes the last piece.
        for (int i = world.getGold().size - 1; i >= 0; i--)
            if (!world.getGold().get(i).getPosition().equals(new Vector2(18, 1)))
                world.getGold().removeIndex(i);
        int ladders = world.getLadders().size;
        place(18, 1);
        assertEquals(0, world.getGold().size);
        // Five ladders appear, including cell [14][26], which the load test saw empty. The extra
        // frame shows they are not added twice.
        assertEquals(ladders + 5, world.getLadders().size);
        assertEquals(3, world.map[14][26]);
        frames(1);
        assertEquals(ladders + 5, world.getLadders().size);

        // From (26, 12), climbing reaches row 14, which wins.
        place(26, 12);
        press(UP);
        assertTrue(framesUntil(() -> game.getScreen() == game.wonLevel, 3000));
    }

    @Test
    public void anEnemyThatReachesTheDiggingRunnerKillsIt() throws InterruptedException {
        play(false);
        place(20, 4);
        tap(B[0], B[1]);
        addEnemy(19, 4);
        assertTrue(framesUntil(() -> runner().getState() == Runner.State.DYING, 4000));
        // Clearing the enemy and letting the dig end checks that finishing the dig does not revive
        // the runner.
        world.getNpcs().clear();
        frames(45);
        assertEquals("the end of the digging leaves it dying", Runner.State.DYING, runner().getState());
    }

    @Test
    public void theCameraStartsAtTheRightEdgeWhenTheRunnerStartsThere() {
        World level = new World(game.getPrefs());
        level.getRunner().getPosition().x = level.width - 2;
        WorldRenderer renderer = new WorldRenderer();
        renderer.init(level, 25, 15, false);
        // With a 25-unit view, a runner 2 units from the right end leaves the camera half a view,
        // 12.5 units, from that end.
        assertEquals(level.width - 12.5f, renderer.cam.position.x, 0.001f);
    }

    @Test
    public void anEnemyFallsIntoAHoleDropsItsGoldAndClimbsOut() throws InterruptedException {
        play(false);
        place(20, 4);
        tap(B[0], B[1]);
        frames(55);
        Enemy enemy = addEnemy(24, 4);
        // The enemy walking left from (24, 4) picks this gold up, then drops it at (21, 4), above
        // the hole it falls into.
        Gold gold = world.getGold().get(2);
        assertTrue(framesUntil(() -> gold.taken, 3000));
        assertTrue(framesUntil(() -> enemy.getState() == NpcBase.State.INTHEHOLE, 3000));
        assertFalse(gold.taken);
        assertEquals(new Vector2(21, 4), gold.getPosition());
        assertEquals(3, enemy.getPosition().y, 0.1f);
        assertTrue(framesUntil(() -> !enemy.inTheHole(), 5000));
        assertTrue(enemy.getPosition().y > 4);
    }

    @Test
    public void anEnemyKilledByARefillingBrickIsReplaced() throws InterruptedException {
        play(false);
        place(20, 4);
        tap(B[0], B[1]);
        BrickBase hole = blockAt(21, 3);
        assertTrue(framesUntil(() -> hole.getState() == BrickBase.State.DESTROYED, 3000));
        long opened = System.currentTimeMillis();
        // Waits a further four seconds of wall time after the hole opens before adding the enemy.
        framesUntil(() -> System.currentTimeMillis() - opened > 4000, 5000);
        Enemy enemy = addEnemy(22, 4);
        assertTrue(framesUntil(() -> !world.getNpcs().contains(enemy, true), 8000));
        // The killed enemy is removed and one new NPC replaces it, so the count stays 1.
        assertEquals(1, world.getNpcs().size);
        assertEquals(BrickBase.State.NONE, hole.getState());
    }

    @Test
    public void backPausesAndThePanelResumesOrGoesHome() {
        play(true);
        frames(1);
        Vector2 enemy = world.getNpcs().get(0).getPosition().cpy();
        input().keyUp(Input.Keys.BACK);
        frames(30);
        // Thirty paused frames leave the enemy where it was.
        assertEquals(enemy, world.getNpcs().get(0).getPosition());
        // (336, 240) is (10.5, 7.5) units, on the resume button. The later tap at (464, 240) is
        // (14.5, 7.5), on home.
        tap(336, 240);
        assertFalse(WorldController.paused);
        frames(30);
        assertFalse(enemy.equals(world.getNpcs().get(0).getPosition()));

        // Game.pause forwards to the current screen's pause, which sets the flag.
        game.pause();
        assertTrue(WorldController.paused);
        tap(464, 240);
        assertSame(game.intro, game.getScreen());
    }

    @Test
    public void theCircleKnobFollowsTheFingerInsideTheCircle() {
        game.getPrefs().putInteger("joy", 1);
        play(false);
        // The circle's centre is at (2.5, 2.5) units, 80 x 400 px.
        input().touchDown(112, 400, 0, 0);
        assertEquals(new Vector2(1, 0), world.getWalkingControl().getOffsetPosition());
        input().touchDragged(400, 400, 0);
        // Dragging to x 12.5 pulls the knob only as far as the limit (4 - 1.6) / 2 = 1.2 allows.
        // The finger keeps steering though it has left the circle.
        assertEquals(1.2f, world.getWalkingControl().getOffsetPosition().len(), 0.001f);
        frames(20);
        assertTrue(runner().getPosition().x > 8);
        input().touchUp(400, 400, 0, 0);
        assertTrue(world.getWalkingControl().getOffsetPosition().isZero());
    }
}
