/*
 * Plays a short scene after a level is won, then moves on to the next stage. The scene is two
 * ladder tiles and a row of bricks, and the runner climbs the ladder at half speed. When the
 * runner reaches height 2 it stops in the NOMNOMNOM state. show builds the camera, loads the atlas
 * regions, the runner animation and the completion sound, and takes over input. Each render frame
 * advances the runner, draws the scene and starts the sound once after 0.6 s. After 13 s the
 * screen disposes itself and calls nextStage. The back key returns to the intro screen, and on
 * Android a tap after 5 s skips ahead; each exit disposes resources before switching screens.
 */
package ru.torrodor.lode.runner.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

import ru.torrodor.lode.runner.LodeRunner;
import ru.torrodor.lode.runner.model.Brick;
import ru.torrodor.lode.runner.model.HardBrick;
import ru.torrodor.lode.runner.model.LadderBase;
import ru.torrodor.lode.runner.model.LadderHorizontal;
import ru.torrodor.lode.runner.model.LadderVertical;
import ru.torrodor.lode.runner.model.Runner;

public class WonLevelSrceen implements Screen, InputProcessor{
    private int width, height;
    /**
     * Pixels per world unit, found by dividing the pixel size by the camera size in units.
     */
    public float ppuX;	// PIXELS PER UNIT
    public float ppuY;
    /**
     * Replaced in show by a width that matches the display aspect ratio; only the height stays at
     * 10 units.
     */
    float CAMERA_WIDTH = 10f;
    float CAMERA_HEIGHT = 10f;
    public OrthographicCamera cam;
    private SpriteBatch spriteBatch;

    Texture texture;

    public Map<String, TextureRegion> textureRegions;
    public Map<String, Animation<TextureRegion>> animations;

    LodeRunner game;

    Runner runner;
    Sound sound;

    public boolean soundOn;
    boolean startedPlaying;
    /**
     * Seconds since show; it controls when the sound starts, when a tap may skip and when the
     * screen exits.
     */
    float timeLeft;

    public WonLevelSrceen(LodeRunner game){
        this.game = game;
    }

    @Override
    public void show() {
        timeLeft = 0f;
        startedPlaying = false;
        // Sound is on only when the stored preference equals exactly 1.
        soundOn = game.getPrefs().getInteger("sound-on") == 1;

        textureRegions = new HashMap<String, TextureRegion>();
        animations = new HashMap<String, Animation<TextureRegion>>();

        // On a 1920x1080 display this gives 10 * 1920 / 1080, about 17.78 units, so a world unit
        // is a square of pixels.
        CAMERA_WIDTH = CAMERA_HEIGHT * Gdx.graphics.getWidth() / Gdx.graphics.getHeight();

        // width and height come from setSize, and they stay 0 until resize runs; setSize
        // recomputes both scales then.
        ppuX = width / CAMERA_WIDTH;
        ppuY = height / CAMERA_HEIGHT;
        spriteBatch = new SpriteBatch();

        cam = new OrthographicCamera(CAMERA_WIDTH, CAMERA_HEIGHT);
        cam.position.set(CAMERA_WIDTH / 2f, CAMERA_HEIGHT / 2f, 0);
        loadSounds();
        loadTextures();

        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);

        // Starts the runner at y -1.01, just below the bottom edge, so it climbs into view in the
        // ladder column at x 4.
        runner = new Runner(null, new Vector2(4.01f,-1.01f));

        // Must come after the runner is created, since it changes that runner's speed and
        // direction.
        set1stDirection();

        game.showAdMob(true);
    }

    private void set1stDirection() {
        // Halves whatever speed the runner has, so the climb looks slow.
        runner.setSpeed(runner.getSpeed()/2);

        runner.setDirection(Runner.Direction.UP, true);
        runner.getVelocity().y = runner.getSpeed();
        runner.setState(Runner.State.WALKING);
    }

    private void loadTextures() {
        texture = new Texture(Gdx.files.internal("images/atlas.png"));

        // split returns rows first, so [0][0] is the top-left quadrant of the atlas and [1][0] is
        // the bottom-left one.
        TextureRegion[][] tmpLeftRight = TextureRegion.split(texture, texture.getWidth() / 2, texture.getHeight() / 2);

        TextureRegion[][] left2 = tmpLeftRight[0][0].split(tmpLeftRight[0][0].getRegionWidth() / 2, tmpLeftRight[0][0].getRegionHeight());

        // The left half of the quadrant is cut into a grid of 16 rows by 8 columns of tiles; the
        // runner frames and level tiles come from this grid.
        TextureRegion[][] left = left2[0][0].split(left2[0][0].getRegionWidth() / 8, left2[0][0].getRegionHeight() / 16);

        loadRunnerAnimation(left);

        textureRegions.put(Brick.Name, left[6][2]);
        textureRegions.put(HardBrick.Name, left[7][0]);
        textureRegions.put(LadderVertical.Name, left[6][0]);
        textureRegions.put(LadderHorizontal.Name, left[6][1]);

        // The bottom-left quadrant is cut the same way into a 16 by 8 grid, here holding glyphs.
        TextureRegion[][] leftbot = tmpLeftRight[1][0].split(tmpLeftRight[1][0].getRegionWidth() / 2, tmpLeftRight[1][0].getRegionHeight());

        TextureRegion[][] font = leftbot[0][0].split(leftbot[0][0].getRegionWidth() / 8, leftbot[0][0].getRegionHeight() / 16);

        // Digits 1 to 8 fill row 4, columns 0 to 7, and 9 and 0 start row 5.
        for(int i = 0; i < 8; i++){
            textureRegions.put(Integer.toString(i+1), font[4][i]);
        }
        textureRegions.put("9", font[5][0]);
        textureRegions.put("0", font[5][1]);

        // Only the letters listed here are stored, so looking up any other letter returns null.
        textureRegions.put("a", font[0][0]);
        textureRegions.put("b", font[0][1]);
        textureRegions.put("c", font[0][2]);
        textureRegions.put("d", font[0][3]);
        textureRegions.put("e", font[0][4]);
        textureRegions.put("f", font[0][5]);
        textureRegions.put("g", font[0][6]);
        textureRegions.put("h", font[0][7]);

        textureRegions.put("i", font[1][0]);
        textureRegions.put("l", font[1][3]);
        textureRegions.put("m", font[1][4]);
        textureRegions.put("n", font[1][5]);
        textureRegions.put("o", font[1][6]);
        textureRegions.put("p", font[1][7]);

        textureRegions.put("r", font[2][1]);
        textureRegions.put("s", font[2][2]);
        textureRegions.put("t", font[2][3]);
        textureRegions.put("u", font[2][4]);
        textureRegions.put("v", font[2][5]);
        textureRegions.put("w", font[2][6]);

        textureRegions.put("y", font[3][0]);
    }

    private void loadRunnerAnimation(TextureRegion[][] tmp) {
        // 37 slots take exactly rows 0 to 3 (32 frames) plus the first five frames of row 4.
        TextureRegion[] textureFrames = new TextureRegion[37];
        int index = 0;
        for (int i = 0; i <= 3; i++) {
            for (int j = 0; j <= 7; j++) {
                textureFrames[index++] = tmp[i][j];
            }
        }

        textureFrames[index++] = tmp[4][0];
        textureFrames[index++] = tmp[4][1];
        textureFrames[index++] = tmp[4][2];
        textureFrames[index++] = tmp[4][3];
        textureFrames[index++] = tmp[4][4];

        // The frame shown is chosen from the runner's animation state time at
        // Runner.ANIMATIONSPEED seconds per frame.
        animations.put("runner", new Animation(Runner.ANIMATIONSPEED, textureFrames));
    }

    private void loadSounds() {
        sound = Gdx.audio.newSound(Gdx.files.internal("audio/level-complete.ogg"));
    }

    @Override
    public boolean keyUp(int keycode) {
        // BACK is the Android back key, which reaches here only because show catches it.
        if(keycode == Input.Keys.BACK) {
            game.showAdMob(false);
            // dispose runs before setScreen, so this instance holds no batch, texture or sound
            // until show builds them again.
            dispose();
            game.setScreen(game.intro);
        }
        // Consumes every key release, not just BACK.
        return true;
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public boolean keyDown(int keycode) {
        return true;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;

        // Both scales use the camera size set in show, so a resize keeps one unit square.
        ppuX = width / CAMERA_WIDTH;
        ppuY = height / CAMERA_HEIGHT;
    }

    @Override
    public void resize(int width, int height) {
        setSize(width, height);
        this.width = width;
        this.height = height;
    }

    private void playMusic() {
        // startedPlaying makes the sound play at most once, until resume clears the flag.
        if(!startedPlaying && soundOn) {
            sound.play(0.5f);
            startedPlaying = true;
        }

    }

    private void checkDirection() {
        // Ladder tiles fill y 0 and 1, so at y 2 the runner has reached the brick row; from then
        // on the reset repeats every frame.
        if(runner.getPosition().y >= 2){
            runner.resetDirection();
            runner.resetVelocity();
            runner.setState(Runner.State.NOMNOMNOM);
        }
    }

    @Override
    public void render(float delta) {
        // Updating first lets the height check see this frame's movement.
        runner.update(delta);

        checkDirection();

        timeLeft += delta;
        // On this branch nothing is drawn, because dispose has already freed the sprite batch.
        if(timeLeft >= 13f) {
            game.showAdMob(false);
            dispose();
            game.nextStage();
        }else{
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            spriteBatch.begin();
            drawObjects();
            drawRunner();
            spriteBatch.end();
            // With delta near 1/60 s, the sound starts about 36 frames after show.
            if(timeLeft >= 0.6 && soundOn)
                playMusic();
        }
    }

    private void drawRunner() {
        // Loops the animation and draws one world unit square at the runner's position, scaled to
        // pixels.
        spriteBatch.draw(animations.get("runner").getKeyFrame(runner.getAnimationState(), true),
                runner.getPosition().x * ppuX,
                runner.getPosition().y * ppuY,
                1* ppuX,
                1* ppuY);
    }

    private void drawObjects() {
        // Two ladder tiles are stacked at x 4.
        spriteBatch.draw(textureRegions.get(LadderVertical.Name), 4 * ppuX, 0 * ppuY, LadderBase.SIZE * ppuX, LadderBase.SIZE * ppuY);
        spriteBatch.draw(textureRegions.get(LadderVertical.Name), 4 * ppuX, 1 * ppuY, LadderBase.SIZE * ppuX, LadderBase.SIZE * ppuY);

        // Bricks at y 1 cover x 2 to 7 and leave x 4 open for the ladder.
        spriteBatch.draw(textureRegions.get(Brick.Name), 2 * ppuX, 1 * ppuY, Brick.SIZE * ppuX, Brick.SIZE * ppuY);
        spriteBatch.draw(textureRegions.get(Brick.Name), 3 * ppuX, 1 * ppuY, Brick.SIZE * ppuX, Brick.SIZE * ppuY);
        spriteBatch.draw(textureRegions.get(Brick.Name), 5 * ppuX, 1 * ppuY, Brick.SIZE * ppuX, Brick.SIZE * ppuY);
        spriteBatch.draw(textureRegions.get(Brick.Name), 6 * ppuX, 1 * ppuY, Brick.SIZE * ppuX, Brick.SIZE * ppuY);
        spriteBatch.draw(textureRegions.get(Brick.Name), 7 * ppuX, 1 * ppuY, Brick.SIZE * ppuX, Brick.SIZE * ppuY);
    }

    @Override
    public void pause() {
        // Stops the sound so it does not keep playing while the app is paused.
        sound.stop();
    }

    @Override
    public void resume() {
        // Clearing the flag restarts the sound on resume, even before the 0.6 s mark.
        startedPlaying = false;
        playMusic();
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public void dispose() {
        Gdx.input.setInputProcessor(null);
        Gdx.input.setCatchBackKey(false);
        try {
            sound.stop();
            sound.dispose();
            spriteBatch.dispose();
            textureRegions.clear();
            texture.dispose();
        } catch (Exception e){

        }
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    public boolean touchMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Consumes presses, so only touchUp decides whether to skip.
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Only Android taps skip the scene, and a tap before 5 s is consumed but ignored; on other
        // platforms the event is not handled.
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            if(timeLeft >= 5f) {
                game.showAdMob(false);
                dispose();
                game.nextStage();
            }
            return true;
        }
        return false;
    }
}
