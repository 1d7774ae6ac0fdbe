/*
 * Draws the game world into screen pixels with libGDX and also plays the level's sounds. The
 * constructor loads one texture atlas and the sound effects. setSize sets the pixels-per-unit
 * scale, and init binds a World and creates the camera; render needs both, because it reads world
 * and cam. Each render call moves the camera horizontally to follow the runner. It then draws
 * tiles with blending off and items, NPCs, the runner, the on-screen controls and the optional
 * pause panel with blending on. Last come the optional debug outlines and an update of the looping
 * movement sounds, which is tracked in currentSound.
 */
package ru.torrodor.lode.runner.view;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

import java.util.HashMap;
import java.util.Map;

import ru.torrodor.lode.runner.controller.WalkingControl;
import ru.torrodor.lode.runner.controller.WalkingControlArrows;
import ru.torrodor.lode.runner.controller.WorldController;
import ru.torrodor.lode.runner.model.Brick;
import ru.torrodor.lode.runner.model.BrickBase;
import ru.torrodor.lode.runner.model.Enemy;
import ru.torrodor.lode.runner.model.Gold;
import ru.torrodor.lode.runner.model.HardBrick;
import ru.torrodor.lode.runner.model.LadderBase;
import ru.torrodor.lode.runner.model.LadderHorizontal;
import ru.torrodor.lode.runner.model.LadderVertical;
import ru.torrodor.lode.runner.model.NpcBase;
import ru.torrodor.lode.runner.model.Runner;
import ru.torrodor.lode.runner.model.World;

public class WorldRenderer {

    /**
     * Static and mutable, so every renderer shares it and each init overwrites it. setSize reads
     * whatever value is current when it runs, so a later init with another size leaves ppuX and
     * ppuY on the old size.
     */
    public static float CAMERA_WIDTH = 10;
    public static float CAMERA_HEIGHT = 15;
    public double angle;
    Sprite arrowDown, arrowUp, arrowRight, arrowLeft;
    /**
     * Set on the first frame the runner is DYING so life-lost plays only once; init clears it.
     */
    boolean dying;
    int timeLeft;
    // states of current sound;
    enum CurrentSound{walking, creepingvertical, creepinghorizontal, none, falling}
    Texture texture;
    ShapeRenderer debugRenderer = new ShapeRenderer();
    ShapeRenderer bgRenderer = new ShapeRenderer();
    CurrentSound currentSound = CurrentSound.none;
    public OrthographicCamera cam;
    /**
     * Keyed by Gold.Name, Enemy.Name, Brick.Name and "runner". drawNpcs looks animations up by
     * npc.getName(), so each NPC name must match one of these keys.
     */
    public Map<String, Animation<TextureRegion>> animations = new HashMap<String, Animation<TextureRegion>>();
    /**
     * Keyed by the single letters "a" and "b", the ladder and hard-brick names, and the control
     * and pause-panel names set in loadTextures.
     */
    public Map<String, TextureRegion> textureRegions = new HashMap<String, TextureRegion>();
    public Map<String, Sound> sounds = new HashMap<String, Sound>();
    private World world;
    private SpriteBatch spriteBatch;
    private boolean debug = false;
    /**
     * Runner x the camera last followed. render treats 0 as not yet set and seeds it from the
     * runner.
     */
    float oldX = 0;

    public int width, height;
    /**
     * Screen pixels per world unit. For example, an 800-pixel width with CAMERA_WIDTH 10 gives 80.
     */
    public float ppuX = 0;
    public float ppuY = 0;

    /**
     * Until this runs, ppuX and ppuY stay 0 and every draw collapses to zero size.
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
        ppuX = width / CAMERA_WIDTH;
        ppuY = height / CAMERA_HEIGHT;
    }

    public WorldRenderer() {
        // The batch keeps its default screen-pixel projection, which is why every draw multiplies
        // world units by ppuX and ppuY; the debug shapes use cam.combined instead.
        spriteBatch = new SpriteBatch();
        loadTextures();
        loadSounds();
    }

    /**
     * cam must exist, so call this only after init. With ppuX 80 and x 3.33: 266.4 truncates to
     * 266, and 266/80 gives 3.325. With ppuX 0, x is used as is, which avoids dividing by zero.
     */
    public void SetCamera(float x, float y){
        // snap the x coordinate to whole pixels
        cam.position.set(ppuX != 0 ? (int)(ppuX * x) * 1f/ppuX : x, y, 0);
        cam.update();
    }

    /**
     * Overwrites the static camera size shared by all renderers, then centres on the runner if the
     * runner is away from the world edges, else on the edge nearer the runner, as drawRunner does.
     * oldX is not reset here, so it carries over between init calls.
     */
    public void init(World world, float camera_width, float camera_height, boolean debugMode){
        CAMERA_WIDTH = camera_width;
        CAMERA_HEIGHT = camera_height;
        this.world = world;
        this.cam = new OrthographicCamera(CAMERA_WIDTH, CAMERA_HEIGHT);
        // Starts at the clamped edge. With world.width 30 and CAMERA_WIDTH 10, a runner at x 4
        // puts the camera centre at 5, and a runner at x 20 puts it at 25.
        SetCamera(world.getRunner().getPosition().x < world.width / 2 ? CAMERA_WIDTH / 2 : world.width - CAMERA_WIDTH / 2, CAMERA_HEIGHT / 2);
        Runner runner = world.getRunner();
        // Then centres on the runner itself if it lies within the followable range.
        if(oldX != runner.getPosition().x && insideCameraBorder()) {
            oldX = runner.getPosition().x;
            SetCamera(runner.getPosition().x, CAMERA_HEIGHT / 2);
        }
        debug = debugMode;
        dying = false;
    }

    private void loadSounds(){
        sounds.put("life-lost", Gdx.audio.newSound(Gdx.files.internal("audio/life-lost.mp3")));
        sounds.put("level-theme", Gdx.audio.newSound(Gdx.files.internal("audio/level-theme.ogg")));
        sounds.put("make-hole", Gdx.audio.newSound(Gdx.files.internal("audio/make-hole.ogg")));
        sounds.put("walking", Gdx.audio.newSound(Gdx.files.internal("audio/walking.ogg")));
        sounds.put("creeping-horizontal", Gdx.audio.newSound(Gdx.files.internal("audio/creeping-horizontal.ogg")));
        sounds.put("creeping-vertical", Gdx.audio.newSound(Gdx.files.internal("audio/creeping-vertical.ogg")));
        sounds.put("take-gold", Gdx.audio.newSound(Gdx.files.internal("audio/take-gold.ogg")));
        sounds.put("falling", Gdx.audio.newSound(Gdx.files.internal("audio/falling.ogg")));
        sounds.put("ladder-unlocked", Gdx.audio.newSound(Gdx.files.internal("audio/ladder-unlocked.ogg")));
    }

    private void loadRegions(){
    }

    /**
     * Every region and animation below is cut from this one texture; dispose releases it.
     */
    private void loadTextures(){
        texture = new Texture(Gdx.files.internal("images/atlas.png"));
        // Splits the atlas into 2x2 quadrants. TextureRegion.split returns rows from the top, so
        // [0][0] is the top-left quadrant.
        TextureRegion[][] tmpLeftRight = TextureRegion.split(texture, texture.getWidth() / 2, texture.getHeight() / 2);
        TextureRegion[][] left2 = tmpLeftRight[0][0].split(tmpLeftRight[0][0].getRegionWidth() / 2, tmpLeftRight[0][0].getRegionHeight());
        // Cuts the left half of the top-left quadrant into an 8-column, 16-row grid, indexed
        // [row][column]. A 1024x1024 atlas would give 32x32-pixel cells.
        TextureRegion[][] left = left2[0][0].split(left2[0][0].getRegionWidth() / 8, left2[0][0].getRegionHeight() / 16);

        TextureRegion[][] leftbot = tmpLeftRight[1][0].split(tmpLeftRight[1][0].getRegionWidth() / 2, tmpLeftRight[1][0].getRegionHeight());

        // The same 8x16 grid, from the left half of the bottom-left quadrant; only the first two
        // cells are kept, as the "a" and "b" labels.
        TextureRegion[][] font = leftbot[0][0].split(leftbot[0][0].getRegionWidth() / 8, leftbot[0][0].getRegionHeight() / 16);
        textureRegions.put("a", font[0][0]);
        textureRegions.put("b", font[0][1]);

        // These loaders read fixed cells of the grid, so they depend on the atlas layout staying
        // as it is.
        loadRunnerAnimation(left);
        loadBrickAnimation(left);
        loadEnemyAnimation(left);
        loadGoldAnimation(left);

        TextureRegion hb = left[7][0];
        textureRegions.put(HardBrick.Name, hb);
        TextureRegion ladvert = left[6][0];
        textureRegions.put(LadderVertical.Name, ladvert);
        TextureRegion laghor = left[6][1];
        textureRegions.put(LadderHorizontal.Name, laghor);

        textureRegions.put("navigation-arrows", tmpLeftRight[0][1]);
        // Cuts the bottom-right quadrant 2x2: [0][1] is the knob, [0][0] holds the arrow image and
        // [1][0] holds the pause sheet.
        TextureRegion[][] rightbot = tmpLeftRight[1][1].split(tmpLeftRight[1][1].getRegionWidth() / 2, tmpLeftRight[1][1].getRegionHeight() / 2);
        textureRegions.put("khob", rightbot[0][1]);

        // All four arrows come from one image, turned clockwise by 270 degrees for left, 90 for
        // right, 180 for down and 0 for up.
        TextureRegion dwt = rightbot[0][0].split(rightbot[0][0].getRegionWidth() / 2, rightbot[0][0].getRegionHeight() / 2)[0][0];
        arrowLeft = new Sprite(dwt);
        // Alpha is 1/(11 - Opacity). Opacity 10 gives 1 and Opacity 1 gives 0.1.
        arrowLeft.setColor(1, 1, 1, 1f / (11 - WalkingControlArrows.Opacity));
        arrowLeft.rotate90(true);
        arrowLeft.rotate90(true);
        arrowLeft.rotate90(true);
        arrowRight = new Sprite(rightbot[0][0].split(rightbot[0][0].getRegionWidth() / 2, rightbot[0][0].getRegionHeight() / 2)[0][0]);
        arrowRight.setColor(1, 1, 1, 1f / (11 - WalkingControlArrows.Opacity));
        arrowRight.rotate90(true);
        arrowDown = new Sprite(rightbot[0][0].split(rightbot[0][0].getRegionWidth() / 2, rightbot[0][0].getRegionHeight() / 2)[0][0]);
        arrowDown.setColor(1, 1, 1, 1f / (11 - WalkingControlArrows.Opacity));
        arrowDown.rotate90(true);
        arrowDown.rotate90(true);
        arrowUp = new Sprite(rightbot[0][0].split(rightbot[0][0].getRegionWidth() / 2, rightbot[0][0].getRegionHeight() / 2)[0][0]);
        arrowUp.setColor(1, 1, 1, 1f / (11 - WalkingControlArrows.Opacity));

        // Splits the pause sheet into a top and a bottom row. The top row's two halves become home
        // and resume, and the bottom row becomes the panel background.
        TextureRegion[][] pause = rightbot[1][0].split(rightbot[1][0].getRegionWidth(), rightbot[1][0].getRegionHeight() / 2);
        TextureRegion hometmp = pause[0][0].split(pause[0][0].getRegionWidth() / 2, pause[0][0].getRegionHeight())[0][0];
        textureRegions.put("home", hometmp);
        TextureRegion restmp = pause[0][0].split(pause[0][0].getRegionWidth() / 2, pause[0][0].getRegionHeight())[0][1];
        textureRegions.put("resume", restmp);
        TextureRegion fontmp = pause[1][0];
        textureRegions.put("fon", fontmp);
    }

    /**
     * Three frames from row 7, columns 2 to 4, played as a loop by drawGold.
     */
    private void loadGoldAnimation(TextureRegion[][] tmp) {
        TextureRegion[] frames = new TextureRegion[3];
        int index = 0;
        frames[index++] = tmp[7][2];
        frames[index++] = tmp[7][3];
        frames[index++] = tmp[7][4];
        Animation anim = new Animation(Gold.ANIMATIONSPEED, frames);
        animations.put(Gold.Name, anim);
    }

    /**
     * Frames are taken row 8 then row 9, each across all eight columns, then row 10, columns 0 to
     * 5.
     */
    private void loadEnemyAnimation(TextureRegion[][] tmp) {
        TextureRegion[] frames = new TextureRegion[26];
        int index = 0;
        for (int i = 8; i <= 9; i++) {
            for (int j = 0; j <= 7; j++)
                frames[index++] = tmp[i][j];
        }
        frames[index++] = tmp[10][0];
        frames[index++] = tmp[10][1];
        frames[index++] = tmp[10][2];
        frames[index++] = tmp[10][3];
        frames[index++] = tmp[10][4];
        frames[index++] = tmp[10][5];

        Animation anim = new Animation(Enemy.ANIMATIONSPEED, frames);
        animations.put(Enemy.Name, anim);
    }

    /**
     * Seven frames: row 6, columns 2 to 7, then row 7, column 1.
     */
    private void loadBrickAnimation(TextureRegion[][] tmp) {
        TextureRegion[] frames = new TextureRegion[7];
        int index = 0;
        for (int j = 2; j <= 7; j++){
            frames[index++] = tmp[6][j];
        }
        frames[index++] = tmp[7][1];
        Animation anim = new Animation(Brick.SPEED, frames);
        animations.put(Brick.Name, anim);
    }

    /**
     * Thirty-three frames: rows 0 to 3 across all eight columns give 32, and row 4, column 0 gives
     * the last one.
     */
    private void loadRunnerAnimation(TextureRegion[][] tmp) {
        TextureRegion[] frames = new TextureRegion[33];
        int index = 0;
        for (int i = 0; i <= 3; i++) {
            for (int j = 0; j <= 7; j++)
                frames[index++] = tmp[i][j];
        }
        frames[index++] = tmp[4][0];
        Animation anim = new Animation(Runner.ANIMATIONSPEED, frames);
        animations.put("runner", anim);
    }

    /**
     * Needs init to have set world. disposeSounds stops every sound before releasing it, and the
     * renderer cannot draw afterwards.
     */
    public void dispose(){
        disposeSounds();
        spriteBatch.dispose();
        debugRenderer.dispose();
        bgRenderer.dispose();
        animations.clear();
        textureRegions.clear();
        texture.dispose();
        world.dispose();
    }

    /**
     * True when the runner x lies in [CAMERA_WIDTH/2, world.width - CAMERA_WIDTH/2]; with width 30
     * and camera 10 that is [5, 25]. If the world is narrower than the camera, the range is empty
     * and this is always false.
     */
    private boolean insideCameraBorder() {
        return CAMERA_WIDTH / 2 <= world.getRunner().getPosition().x && (world.width - CAMERA_WIDTH/2) >= world.getRunner().getPosition().x;
    }

    /**
     * Needs setSize and init first. A runner standing at x 0 keeps oldX at 0, so the seeding
     * repeats each frame.
     */
    public void render() {
        Runner runner = world.getRunner();

        if(oldX == 0)
            oldX = runner.getPosition().x;
        // The camera only moves when the runner x has changed and lies within the border. Outside
        // it, the camera stays where it was last set.
        if(oldX != runner.getPosition().x && insideCameraBorder()) {
            SetCamera(runner.getPosition().x, CAMERA_HEIGHT / 2);
            oldX = runner.getPosition().x;
        }
        spriteBatch.begin();
        // opaque tiles
        spriteBatch.disableBlending();
        drawBricks();
        drawLadders();
        // sprites with transparency
        spriteBatch.enableBlending();
        drawGold();
        drawNpcs();

        drawRunner();

        // The static WorldController.joy chooses between the joystick and the arrow controls.
        if(WorldController.joy)
            drawWalkingControlCircle();
        else
            drawWalkingControlArrows();
        if(WorldController.paused)
            drawPauseControlls();
        spriteBatch.end();
        // Called after end because drawDebug opens its own ShapeRenderer pass and then its own
        // batch pass.
        if (debug)
            drawDebug();

        // Runs every frame after drawing, so sound changes follow the runner state with one frame
        // of delay at most.
        playMusic();
    }

    /**
     * Draws each cell of the NPC's mas grid that is not -1 as a number, using i as the row (y) and
     * j as the column (x). It loops over world.map's size, so mas must be at least that large.
     */
    private void drawLee(int indexOfNpc){

        BitmapFont font = new BitmapFont();

        for(int i = 0; i < world.map.length; i++){
            for(int j = 0; j < world.map[0].length; j++){
                if(world.getNpcs().get(indexOfNpc).mas[i][j] != -1){
                    CharSequence way = Integer.toString(world.getNpcs().get(indexOfNpc).mas[i][j]);
                    font.setColor(1,1,1,1);
                    font.getData().setScale(2f, 2f);
                    // BitmapFont draws downward from y, so (i + 1) puts the top of the text at the
                    // top of cell row i.
                    font.draw(spriteBatch, way,(j - cam.position.x + CAMERA_WIDTH/2)*(ppuX), (i + 1) *(ppuY));
                }
            }
        }

        Log.e("pos", "["+Float.toString(world.getNpcs().get(indexOfNpc).getPosition().x)+";"+Float.toString(world.getNpcs().get(indexOfNpc).getPosition().y));
    }

    /**
     * The region is looked up by ladder.getName(), so only names stored in loadTextures draw a
     * texture.
     */
    public void drawLadders(){
        for (LadderBase ladder : world.getLadders()) {
            // Screen x = (x - cam.x + CAMERA_WIDTH/2) * ppuX. A ladder at 12 with the camera at 15
            // and width 10 gives (12 - 15 + 5) = 2 units. y is not scrolled.
            spriteBatch.draw( textureRegions.get(ladder.getName()), (ladder.getPosition().x - cam.position.x + CAMERA_WIDTH/2) * ppuX, ladder.getPosition().y * ppuY, LadderBase.SIZE * ppuX, LadderBase.SIZE * ppuY);
        }
    }

    /**
     * Fixed to the screen, with no camera offset. It draws an 8x4-unit panel centred on the view,
     * resume two units wide just left of centre and home just right of centre.
     */
    public void drawPauseControlls(){
        spriteBatch.setColor(0.9f, 0.9f, 0.9f, 0.7f);
        spriteBatch.draw( textureRegions.get("fon"), (CAMERA_WIDTH / 2 - 4) * ppuX, (CAMERA_HEIGHT / 2 - 2) * ppuY, 8 * ppuX, 4 * ppuY);
        // Back to untinted white so the next draws are not dimmed.
        spriteBatch.setColor(1, 1, 1, 1);
        spriteBatch.draw(textureRegions.get("home"), (CAMERA_WIDTH/2 + 1)*ppuX,  (CAMERA_HEIGHT/2 - 1)*ppuY, 2*ppuX, 2*ppuY);
        spriteBatch.draw( textureRegions.get("resume"), (CAMERA_WIDTH/2 - 3)*ppuX,  (CAMERA_HEIGHT/2 - 1)*ppuY, 2*ppuX, 2*ppuY);
    }

    /**
     * Control positions are in view units, with no camera offset. Each button is BSIZE*Coefficient
     * units square.
     */
    private void drawWalkingControlArrows(){
        WalkingControlArrows c = world.getWalkingControlArrows();
        arrowLeft.setPosition(c.positionLeft.x*ppuX, c.positionLeft.y*ppuY);
        arrowRight.setPosition(c.positionRight.x*ppuX, c.positionRight.y*ppuY);
        arrowUp.setPosition(c.positionUp.x*ppuX, c.positionUp.y*ppuY);
        arrowDown.setPosition(c.positionDown.x*ppuX, c.positionDown.y*ppuY);

        arrowLeft.setSize(WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient * ppuX, WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient * ppuY);
        arrowDown.setSize(WalkingControlArrows.BSIZE *WalkingControlArrows.Coefficient * ppuX, WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient * ppuY);
        arrowRight.setSize(WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient * ppuX, WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient * ppuY);
        arrowUp.setSize(WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient * ppuX, WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient * ppuY);

        // The Sprites carry their own colour, so this batch colour affects only the knob and label
        // draws below.
        spriteBatch.setColor(1, 1, 1, 1f / (11 - WalkingControlArrows.Opacity));

        arrowLeft.draw(spriteBatch);
        arrowRight.draw(spriteBatch);
        arrowUp.draw(spriteBatch);
        arrowDown.draw(spriteBatch);

        spriteBatch.draw(textureRegions.get("khob"), c.aPosition.x*ppuX, c.aPosition.y*ppuY,   WalkingControlArrows.BSIZE *WalkingControlArrows.Coefficient*ppuX, WalkingControlArrows.BSIZE *WalkingControlArrows.Coefficient*ppuY);
        spriteBatch.draw(textureRegions.get("khob"), c.bPosition.x*ppuX, c.bPosition.y*ppuY,   WalkingControlArrows.BSIZE *WalkingControlArrows.Coefficient*ppuX, WalkingControlArrows.BSIZE *WalkingControlArrows.Coefficient*ppuY);

        // Centres a quarter-size label on the button: offset = half the button minus half the
        // label. With BSIZE 2 and Coefficient 1, the button is 2, the label 0.5 and the offset 1 -
        // 0.25 = 0.75.
        spriteBatch.draw(textureRegions.get("a"), (c.aPosition.x + WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient/2-WalkingControlArrows.BSIZE/8*WalkingControlArrows.Coefficient)*ppuX, (c.aPosition.y + WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient/2-WalkingControlArrows.BSIZE/8*WalkingControlArrows.Coefficient)*ppuY, WalkingControlArrows.BSIZE /4*WalkingControlArrows.Coefficient*ppuX, WalkingControlArrows.BSIZE /4*WalkingControlArrows.Coefficient*ppuY);
        spriteBatch.draw(textureRegions.get("b"), (c.bPosition.x + WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient/2-WalkingControlArrows.BSIZE/8*WalkingControlArrows.Coefficient)*ppuX, (c.bPosition.y + WalkingControlArrows.BSIZE * WalkingControlArrows.Coefficient/2-WalkingControlArrows.BSIZE/8*WalkingControlArrows.Coefficient)*ppuY, WalkingControlArrows.BSIZE /4*WalkingControlArrows.Coefficient*ppuX, WalkingControlArrows.BSIZE /4*WalkingControlArrows.Coefficient*ppuY);
        spriteBatch.setColor(1, 1, 1, 1);
    }

    /**
     * Draws the pad, a knob centred in it and shifted by the drag offset, and the two action
     * buttons with the "a" and "b" labels.
     */
    private void drawWalkingControlCircle(){
        WalkingControl c = world.getWalkingControl();
        spriteBatch.setColor(1, 1, 1, 1f / (11 - WalkingControl.Opacity));
        spriteBatch.draw(textureRegions.get("navigation-arrows"), c.getPosition().x*ppuX, c.getPosition().y*ppuY, WalkingControl.SIZE*WalkingControl.Coefficient*ppuX, WalkingControl.SIZE*WalkingControl.Coefficient*ppuY);
        // The knob sits at the pad centre minus half its own size, plus the drag offset. With SIZE
        // 4, CSIZE 1, Coefficient 1 and offset x 0.5, the knob x is pos + 2 - 0.5 + 0.5.
        spriteBatch.draw(textureRegions.get("khob"), (c.getPosition().x +  WalkingControl.SIZE *WalkingControl.Coefficient/2 - WalkingControl.CSIZE*WalkingControl.Coefficient/2 +c.getOffsetPosition().x)*ppuX, (c.getPosition().y +  WalkingControl.SIZE*WalkingControl.Coefficient/2 - WalkingControl.CSIZE*WalkingControl.Coefficient/2 + c.getOffsetPosition().y)*ppuY, WalkingControl.CSIZE*WalkingControl.Coefficient*ppuX, WalkingControl.CSIZE*WalkingControl.Coefficient*ppuY);

        spriteBatch.draw(textureRegions.get("khob"), c.aPosition.x*ppuX, c.aPosition.y*ppuY,   WalkingControl.BSIZE *WalkingControl.Coefficient*ppuX, WalkingControl.BSIZE *WalkingControl.Coefficient*ppuY);
        spriteBatch.draw(textureRegions.get("khob"), c.bPosition.x*ppuX, c.bPosition.y*ppuY,   WalkingControl.BSIZE *WalkingControl.Coefficient*ppuX, WalkingControl.BSIZE *WalkingControl.Coefficient*ppuY);

        spriteBatch.draw(textureRegions.get("a"), (c.aPosition.x + WalkingControl.BSIZE *WalkingControl.Coefficient/2- WalkingControl.BSIZE/8*WalkingControl.Coefficient)*ppuX, (c.aPosition.y +  WalkingControl.BSIZE *WalkingControl.Coefficient/2- WalkingControl.BSIZE/8*WalkingControl.Coefficient)*ppuY, WalkingControl.BSIZE /4*WalkingControl.Coefficient*ppuX, WalkingControl.BSIZE /4*WalkingControl.Coefficient*ppuY);
        spriteBatch.draw(textureRegions.get("b"), (c.bPosition.x + WalkingControl.BSIZE *WalkingControl.Coefficient/2- WalkingControl.BSIZE/8*WalkingControl.Coefficient)*ppuX, (c.bPosition.y + WalkingControl.BSIZE *WalkingControl.Coefficient/2- WalkingControl.BSIZE/8*WalkingControl.Coefficient)*ppuY, WalkingControl.BSIZE /4*WalkingControl.Coefficient*ppuX, WalkingControl.BSIZE /4*WalkingControl.Coefficient*ppuY);
        spriteBatch.setColor(1, 1, 1, 1);
    }

    /**
     * Every key used here is loaded in loadSounds, so none of the lookups returns null.
     */
    public void disposeSounds(){
        stopMusic();
        sounds.get("life-lost").dispose();
        sounds.get("level-theme").dispose();
        sounds.get("make-hole").dispose();
        sounds.get("walking").dispose();
        sounds.get("creeping-horizontal").dispose();
        sounds.get("creeping-vertical").dispose();
        sounds.get("take-gold").dispose();
        sounds.get("falling").dispose();
        sounds.get("ladder-unlocked").dispose();
    }

    /**
     * Plays the sound only when WorldController.soundOn is set; the other play methods follow the
     * same rule.
     */
    public void playLadderUnlockedSound(){
        if(WorldController.soundOn)
            sounds.get("ladder-unlocked").play(0.6f);
    }

    /**
     * Stops all nine loaded sounds, the level theme included.
     */
    public void stopMusic(){
        stopMainTheme();
        sounds.get("ladder-unlocked").stop();
        sounds.get("creeping-horizontal").stop();
        sounds.get("creeping-vertical").stop();
        sounds.get("make-hole").stop();
        sounds.get("life-lost").stop();
        sounds.get("walking").stop();
        sounds.get("take-gold").stop();
        sounds.get("falling").stop();
    }

    public void stopMainTheme(){
        sounds.get("level-theme").stop();
    }

    public void playMainTheme(){
        if(WorldController.soundOn)
            sounds.get("level-theme").loop(1f);
    }

    /**
     * Stops the looping movement sounds except the one named by currentSound; the theme and the
     * one-shot sounds are left alone.
     */
    private void stopOtherSounds(){
        if(currentSound != CurrentSound.walking)
            sounds.get("walking").stop();
        if(currentSound != CurrentSound.creepinghorizontal)
            sounds.get("creeping-horizontal").stop();
        if(currentSound != CurrentSound.creepingvertical)
            sounds.get("creeping-vertical").stop();
        if(currentSound != CurrentSound.falling)
            sounds.get("falling").stop();
    }

    /**
     * Does nothing while sound is off, so currentSound stays as it was until sound is turned back
     * on. Each movement sound starts only on entering its state and is stopped and reset to none
     * on leaving it.
     */
    private void playMusic() {
        Runner runner = world.getRunner();
        if(WorldController.soundOn) {
            // The dying flag stops life-lost from restarting on every frame the runner stays
            // DYING.
            if (world.runner.getState() == Runner.State.DYING && !dying) {
                dying = true;
                stopMusic();
                sounds.get("life-lost").play(0.6f);
            }
            // Stops only the theme, so any effect already playing can finish.
            if (world.runner.getState() == Runner.State.DEAD || world.runner.getState() == Runner.State.WON) {
                stopMainTheme();
            }
            if (runner.getState() == Runner.State.WALKING){
                //make sound of walking
                if (!(currentSound == CurrentSound.walking)) {
                    // Walking plays only for a horizontal-only direction off a vertical ladder.
                    // currentSound is set before stopOtherSounds so the new loop is not stopped at
                    // once.
                    if ((runner.getDirection(Runner.Direction.LEFT) || runner.getDirection(Runner.Direction.RIGHT)) && !(runner.getDirection(Runner.Direction.UP) || runner.getDirection(Runner.Direction.DOWN)) && !runner.insideVerticalLadder()) {
                        sounds.get("walking").loop(0.5f);
                        currentSound = CurrentSound.walking;
                        stopOtherSounds();
                    }
                }

                if (!(currentSound == CurrentSound.creepingvertical)) {
                    // Any vertical direction, or a horizontal one while inside a vertical ladder,
                    // counts as vertical creeping.
                    if(((runner.getDirection(Runner.Direction.UP) || runner.getDirection(Runner.Direction.DOWN)) || ((runner.getDirection(Runner.Direction.LEFT) || runner.getDirection(Runner.Direction.RIGHT)) && runner.insideVerticalLadder() )))
                    {
                        currentSound = CurrentSound.creepingvertical;
                        stopOtherSounds();
                        sounds.get("creeping-vertical").loop(0.5f);
                    }
                }
            } else {
                // Leaving WALKING silences both sounds that the WALKING branch can start.
                if (currentSound == CurrentSound.walking || currentSound == CurrentSound.creepingvertical) {
                    currentSound = CurrentSound.none;
                    sounds.get("walking").stop();
                    sounds.get("creeping-vertical").stop();
                }
            }

            // Horizontal creeping needs the CREEPING state and a left or right direction; CREEPING
            // with no horizontal direction resets it.
            if (runner.getState() == Runner.State.CREEPING && (runner.getDirection(Runner.Direction.LEFT) || runner.getDirection(Runner.Direction.RIGHT))) {
                if(!(currentSound == CurrentSound.creepinghorizontal)) {
                    currentSound = CurrentSound.creepinghorizontal;
                    stopOtherSounds();
                    sounds.get("creeping-horizontal").loop(0.5f);
                }
            } else {
                if (currentSound == CurrentSound.creepinghorizontal) {
                    currentSound = CurrentSound.none;
                    sounds.get("creeping-horizontal").stop();
                }
            }

            if (runner.getState() == Runner.State.FALLING) {
                if (!(currentSound == CurrentSound.falling)) {
                    currentSound = CurrentSound.falling;
                    stopOtherSounds();
                    // Played once rather than looped, unlike the other movement sounds.
                    sounds.get("falling").play(0.5f);
                }
            } else {
                if (currentSound == CurrentSound.falling) {
                    currentSound = CurrentSound.none;
                    sounds.get("falling").stop();
                }
            }

        }
    }

    public void playTakeGoldSound(){
        if(WorldController.soundOn)
            sounds.get("take-gold").play(0.6f);
    }

    public void playMakingHoleSound(){
        if(WorldController.soundOn)
            sounds.get("make-hole").play(0.6f);
    }

    /**
     * Gold that has been taken is skipped. The key frame comes from the gold's own state time and
     * loops.
     */
    private void drawGold() {
        for (Gold gold : world.getGold()) {
            if(!gold.taken)
                 spriteBatch.draw(animations.get(Gold.Name).getKeyFrame(gold.getAnimationState(), true), (gold.getPosition().x - cam.position.x + CAMERA_WIDTH/2) * ppuX, gold.getPosition().y * ppuY, Gold.SIZE * ppuX, Gold.SIZE * ppuY);
        }
    }

    /**
     * Every NPC is drawn at NpcBase.SIZE, whatever its bounds.
     */
    private void drawNpcs() {
        for (NpcBase npc : world.getNpcs()) {
            spriteBatch.draw(animations.get(npc.getName()).getKeyFrame(npc.getAnimationState(), true), (npc.getPosition().x - cam.position.x + CAMERA_WIDTH/2) * ppuX, npc.getPosition().y * ppuY, NpcBase.SIZE * ppuX, NpcBase.SIZE * ppuY);
        }
    }

    /**
     * A hard brick is a still region and a normal brick an animated frame, each sized from the
     * block's bounds.
     */
    private void drawBricks() {
        for (BrickBase block : world.getBlocks()) {
            if(block.getName() == HardBrick.Name)
                spriteBatch.draw(textureRegions.get("HardBrick"), (block.getPosition().x - cam.position.x + CAMERA_WIDTH/2) * ppuX, block.getPosition().y * ppuY, block.getBounds().width * ppuX, block.getBounds().height * ppuY);
            if(block.getName() == Brick.Name)
                spriteBatch.draw(animations.get(Brick.Name).getKeyFrame(block.getAnimationState(), true), (block.getPosition().x - cam.position.x + CAMERA_WIDTH/2) * ppuX, block.getPosition().y * ppuY, block.getBounds().width * ppuX, block.getBounds().height * ppuY);

        }
    }

    /**
     * Inside the border, the runner is drawn at the view centre. Outside it, the runner is placed
     * against the clamped camera edge that init uses.
     */
    private void drawRunner(){
        Runner runner = world.getRunner();
        if(!insideCameraBorder()) {
            float fromX = 0f;
            // On the right half, fromX = world.width - CAMERA_WIDTH. With width 30 and camera 10,
            // that is 20, so a runner at 27 is drawn at 7 units.
            if(!(runner.getPosition().x < world.width/2)){
                fromX = (world.width - CAMERA_WIDTH);
            }
            spriteBatch.draw(animations.get("runner").getKeyFrame(runner.getAnimationState(), true), (runner.getPosition().x - fromX) * ppuX, runner.getPosition().y * ppuY, 1f * ppuX, 1f * ppuY);
        }else {
            // The expression reduces to CAMERA_WIDTH/2, so with a camera width of 10 the runner is
            // always drawn at 5 units.
            spriteBatch.draw(animations.get("runner").getKeyFrame(runner.getAnimationState(), true), (runner.getPosition().x - (runner.getPosition().x - CAMERA_WIDTH / 2)) * ppuX, runner.getPosition().y * ppuY, 1f * ppuX, 1f * ppuY);
        }
        spriteBatch.setColor(1, 1, 1, 1);
    }

    /**
     * Outlines, drawn in world units through the camera, show bricks (hard ones red, others
     * green), the runner in green, NPCs in red and ladders (horizontal ones bright yellow, others
     * darker), and the runner's coordinates are printed as text.
     */
    private void drawDebug() {
        debugRenderer.setProjectionMatrix(cam.combined);
        debugRenderer.begin(ShapeRenderer.ShapeType.Line);
        for (BrickBase block : world.getBlocks()) {
            Rectangle rect = block.getBounds();
            // Brick outlines add the bounds offset to the position; the runner, NPC and ladder
            // outlines use the position alone.
            float x1 = block.getPosition().x + rect.x;
            float y1 = block.getPosition().y + rect.y;
            if(block.getName() == HardBrick.Name)
                debugRenderer.setColor(new Color(1, 0, 0, 1));
            else
                debugRenderer.setColor(new Color(0.137254902f, 0.596078431f, 0.062745098f,1));
            debugRenderer.rect(x1, y1, rect.width, rect.height);
        }
        float fromX = 0f;
        Runner runner = world.getRunner();
        Rectangle rect = runner.getBounds();
        float x1 = runner.getPosition().x ;
        float y1 = runner.getPosition().y;
        debugRenderer.setColor(new Color(0, 1, 0, 1));
        debugRenderer.rect(x1+fromX, y1, rect.width, rect.height);
        for (NpcBase npc : world.getNpcs()) {
            rect = npc.getBounds();
            float x1npc = npc.getPosition().x;
            float y1npc = npc.getPosition().y;
            debugRenderer.setColor(new Color(1, 0, 0, 1));
            debugRenderer.rect(x1npc, y1npc, rect.width, rect.height);
        }
        for (LadderBase ladder : world.getLadders()) {
            rect = ladder.getBounds();
            float x1npc = ladder.getPosition().x;
            float y1npc = ladder.getPosition().y;
            if(ladder.getName() == LadderHorizontal.Name)
                debugRenderer.setColor(new Color(0.8046875f, 0.8046875f, 0.078125f,1));
            else
                debugRenderer.setColor(new Color(0.4296875f, 0.4296875f, 0.07421875f,1));
            debugRenderer.rect(x1npc, y1npc, rect.width, rect.height);
        }

        String x = "x = ";
        String y = "y = ";

        x += Float.toString(world.runner.getPosition().x);
        y += Float.toString(world.runner.getPosition().y);

        debugRenderer.end();
        spriteBatch.begin();
        // A fresh font is made for each debug frame and disposed right after its text is drawn.
        BitmapFont font2 = new BitmapFont();
        font2.setColor(1,1,1,1);
        font2.getData().setScale(2f, 2f);
        font2.draw(spriteBatch, x, 2 * ppuX, 8 * ppuY);
        font2.draw(spriteBatch, y, 2 * ppuX, 7 * ppuY);
        spriteBatch.end();
        font2.dispose();
    }
}
