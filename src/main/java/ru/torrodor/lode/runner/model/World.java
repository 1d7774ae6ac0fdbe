/*
 * Builds and holds one level's state: the constructor reads control positions, the "left" value
 * and the stage number from preferences, parses that stage's text file into bricks, ladders, gold,
 * enemies and the runner, then flattens bricks and ladders into the integer grid map. The most
 * recently constructed instance sits in a static field for getWorld(). Exit ladder cells stay in
 * winLadder until generateWinLadder() turns them into vertical ladders and rebuilds the grid.
 * dispose() resets brick timers and empties the entity lists.
 */
package ru.torrodor.lode.runner.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

import ru.torrodor.lode.runner.controller.WalkingControl;
import ru.torrodor.lode.runner.controller.WalkingControlArrows;

public class World {
    public int[][] map;
    public int Left;
    public int width;
    public Runner runner;
    public int height;
    /**
     * Last World built; getWorld() returns null until a constructor has run.
     */
    private static World w;
    public boolean invincibility;
    /**
     * Padding columns on each side; the left border wall sits at x = offset.
     */
    public int offset;
    Array<Vector2> winLadder;
    Array<NpcBase> npcs;
    Array<BrickBase> blocks;
    Array<Gold> gold;
    Array<LadderBase> ladders;
    WalkingControl walkingControl;
    WalkingControlArrows controlArrows;
    private Preferences prefs;
    /**
     * Cells of bricks that start as holes ('6' in the level file), searched by
     * isDestroyingBlock().
     */
    public Array<Vector2> blockDestroying;
    String powerName;

    public World(Preferences prefs) {
        invincibility = false;
        offset = 4;
        w = this;
        // Four padding columns per side: 29 + 8 = 37 columns, so the right wall at width - offset
        // is x 33.
        width= 29+offset*2;

        walkingControl = new WalkingControl(new Vector2(prefs.getFloat("x"), prefs.getFloat("y")),
                new Vector2(prefs.getFloat("xa"), prefs.getFloat("ya")),
                new Vector2(prefs.getFloat("xb"), prefs.getFloat("yb")));

        controlArrows = new WalkingControlArrows(new Vector2(prefs.getFloat("xl"), prefs.getFloat("yl")),
                new Vector2(prefs.getFloat("xr"), prefs.getFloat("yr")),
                new Vector2(prefs.getFloat("xu"), prefs.getFloat("yu")),
                new Vector2(prefs.getFloat("xd"), prefs.getFloat("yd")),
                new Vector2(prefs.getFloat("xa"), prefs.getFloat("ya")),
                new Vector2(prefs.getFloat("xb"), prefs.getFloat("yb")));

        height = 16;
        map = new int[height][width];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                map[i][j] = 0;
            }
        }
        this.prefs = prefs;
        Left = prefs.getInteger("left");
        npcs = new Array<NpcBase>();
        ladders = new Array<LadderBase>();
        blocks = new Array<BrickBase>();
        gold = new Array<Gold>();
        blockDestroying = new Array<Vector2>();
        winLadder = new Array<Vector2>();
        // Runs last because parsing needs prefs, offset, width, height and every list already set.
        createLevel();

    }


    public WalkingControl getWalkingControl() {
        return walkingControl;
    }

    public WalkingControlArrows getWalkingControlArrows() {
        return controlArrows;
    }

    public Array<BrickBase> getBlocks() {
        return blocks;
    }

    public Array<Gold> getGold() {
        return gold;
    }

    public Array<NpcBase> getNpcs() {
        return npcs;
    }

    public Array<LadderBase> getLadders() {
        return ladders;
    }

    public Runner getRunner() {
        return runner;
    }

    public void generateNpc(int count) {
        Random generator = new Random();
        for (int i = 0; i < count; i++) {
            // Picks x in offset+1 .. width-offset-2: with 37 columns, 5 + nextInt(27) gives 5..31;
            // enemies start at y 14.1, above the top level row 13.
            int x = offset + 1 + generator.nextInt(width - (offset + 1) * 2);
            npcs.add(new Enemy(this, new Vector2(x, 14.1f)));
        }
    }

    /**
     * True if any NPC's position, truncated to int, equals the cell; an NPC at (6.9, 3.2) counts
     * for cell (6, 3).
     */
    public boolean checkPoint(int x, int y) {
        for (int i = 0; i < npcs.size; i++) {
            if ((int) npcs.get(i).position.x == x && (int) npcs.get(i).position.y == y)
                return true;
        }
        return false;
    }

    /**
     * Appends a vertical ladder per stored exit cell, then rebuilds map so those cells read 3; a
     * second call adds the ladders again.
     */
    public void generateWinLadder() {
        for (int i = 0; i < winLadder.size; i++)
            ladders.add(new LadderVertical(winLadder.get(i)));
        setMap();
    }

    /**
     * Writes only cells covered by a block or ladder and clears nothing; ladders are written after
     * blocks, so a ladder over a brick cell leaves 2 or 3.
     */
    private void setMap() {
        for (BrickBase block : blocks) {
            if (block instanceof BrickHole)
                map[(int) block.position.y][(int) block.position.x] = 0;
            else
                map[(int) block.position.y][(int) block.position.x] = 1;
        }
        for (LadderBase ladder : ladders) {
            if (ladder.getName() == LadderHorizontal.Name)
                map[(int) ladder.position.y][(int) ladder.position.x] = 2;
            else
                map[(int) ladder.position.y][(int) ladder.position.x] = 3;
        }
    }


    public void createLevel() {
        int st = prefs.getInteger("stage");
        createLevelFromFile(st);
        setMap();
    }

    /**
     * Compares the float coordinates exactly against the ints, so only whole-number positions
     * match.
     */
    public boolean isDestroyingBlock(int x, int y) {
        for (Vector2 vector : blockDestroying) {
            if (vector.x == x && vector.y == y)
                return true;
        }
        return false;
    }

    private void createLevelFromFile(int lvl) {
        //Борты
        for (int i = offset; i <= width - offset; i++)
            blocks.add(new HardBrick(new Vector2(i, 0)));
        // Side walls cover y 0 to 14 at x = offset and x = width - offset.
        for (int i = 0; i < height - 1; i++) {
            blocks.add(new HardBrick(new Vector2(offset, i)));
            blocks.add(new HardBrick(new Vector2(width - offset, i)));
        }
        FileHandle file = Gdx.files.internal("levels/"+Integer.toString(lvl)+".txt");
        String lines = file.readString();
        for (int i=0; i<=12; i++){
            // Takes text up to the next \n; a trailing \r stays in line but only the first 28
            // characters are read.
            String line = lines.substring(0,lines.indexOf("\n"));
            lines = lines.substring(lines.indexOf("\n")+1);
            for (int j=1; j<=28; j++){
                switch (line.charAt(j-1)){
                    case '0':
                        break;
                    case '9': runner = new Runner(this,new Vector2(offset+j,13-i));
                        break;
                    case '7': npcs.add(new Enemy(this, new Vector2(offset+j,13-i)));
                        break;
                    case '6': blocks.add(new BrickHole(new Vector2(offset + j, 13 - i)));
                        // Hole cells are also listed as destroying, so isDestroyingBlock() reports
                        // them from the start.
                        blockDestroying.add(new Vector2(offset+j, 13-i));
                        break;
                    case '5':   blocks.add(new HardBrick(new Vector2(offset+j,13-i)));
                        break;
                    case '4':   blocks.add(new Brick(new Vector2(offset+j,13-i)));
                        break;
                    case '3':   ladders.add(new LadderVertical(new Vector2(offset+j,13-i)));
                        break;
                    case '2':   ladders.add(new LadderHorizontal(new Vector2(offset+j,13-i)));
                        break;
                    // '1' marks a hidden exit cell; on the top line it also adds the cell above it
                    // at row 14.
                    case '1':   winLadder.add(new Vector2(offset+j,13-i));
                        if (i == 0)
                            winLadder.add(new Vector2(offset+j,14f));
                        break;
                    case '8': gold.add((new Gold(new Vector2(offset+j,13-i))));
                        break;
                }

            }
            // While no exit cell has been found, each '3' on this line adds an exit cell at row 14
            // in that column; once winLadder holds anything, later lines skip this.
            if (winLadder.size==0)
                for (int j=1; j<=28; j++){
                    switch (line.charAt(j-1)){
                        case '3':   winLadder.add(new Vector2(offset+j,14f));
                            break;

                    }

                }
        }

    }

    public static World getWorld() {
        return w;
    }

    /**
     * Stops each Brick's timer and resets its state before the lists are emptied.
     */
    public void dispose() {
        for (BrickBase block : blocks) {
            if (block instanceof Brick) {
                ((Brick) block).clearTimer();
                ((Brick) block).setState(BrickBase.State.NONE);
            }
        }
        blocks.clear();
        npcs.clear();
        gold.clear();
        ladders.clear();

    }
}
