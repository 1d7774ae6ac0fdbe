/*
 * Shows a "stage N" title card for the level chosen in the menu, then hands over to game.game.
 * show resets the timer, flags and glyph map and shows the ad banner; render advances timeLeft
 * while not paused and switches screens at 8 seconds, and touchDown switches early once 2 seconds
 * have passed. The start sound plays once after 0.6 seconds, gated by startedPlaying, and pause
 * and resume stop and replay it. Every exit hides the banner and disposes this screen before
 * calling setScreen.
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
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

import ru.torrodor.lode.runner.LodeRunner;
import ru.torrodor.lode.runner.model.Brick;
import ru.torrodor.lode.runner.model.HardBrick;
import ru.torrodor.lode.runner.model.LadderHorizontal;
import ru.torrodor.lode.runner.model.LadderVertical;

public class StageScreen implements Screen, InputProcessor {
    public Map<String, TextureRegion> textureRegions;
    public OrthographicCamera cam;
    public float ppuX, ppuY;
    /**
     * show replaces this with 10 units scaled by the aspect ratio; the height stays 10.
     */
    float CAMERA_WIDTH = 10;
    float CAMERA_HEIGHT = 10;
    LodeRunner game;
    private SpriteBatch spriteBatch;
    Texture texture;
    private int width, height;
    /**
     * Seconds on this screen, frozen while paused; drives the sound delay, the 2-second touch skip
     * and the 8-second switch.
     */
    float timeLeft;
    Sound sound;
    /**
     * Read from the "sound-on" preference in show, where only 1 counts as on.
     */
    public boolean soundOn;
    /**
     * Set by pause and cleared by resume; while set, timeLeft stops advancing.
     */
    boolean paused;
    /**
     * Keeps the start sound from replaying every frame; cleared in show and in resume.
     */
    boolean startedPlaying;

    public StageScreen(final LodeRunner game) {
        this.game = game;
    }

    @Override
    public void show() {
        paused = false;
        timeLeft = 0;
        startedPlaying = false;
        soundOn = game.getPrefs().getInteger("sound-on") == 1;
        textureRegions = new HashMap<String, TextureRegion>();
        CAMERA_WIDTH = CAMERA_HEIGHT * (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        // Uses the size stored by the last resize; resize recomputes both scales.
        ppuX = width / CAMERA_WIDTH;
        ppuY = height / CAMERA_HEIGHT;
        spriteBatch = new SpriteBatch();

        cam = new OrthographicCamera(CAMERA_WIDTH, CAMERA_HEIGHT);
        // The batch never uses this camera; every position below is world units times ppuX or
        // ppuY.
        cam.position.set(CAMERA_WIDTH / 2, CAMERA_HEIGHT / 2, 0);
        loadSounds();
        loadTextures();
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
        // The banner shown here is hidden again on each exit path.
        game.showAdMob(true);
    }

    /**
     * Cuts the atlas the same way as the level menu but loads no thumbnails, so dispose only has
     * to free the atlas, the batch and the sound.
     */
    private void loadTextures() {
//our big texture with many blocks
        texture = new Texture(Gdx.files.internal("images/atlas.png"));

        TextureRegion[][] tmpLeftRight = TextureRegion.split(texture, texture.getWidth() / 2, texture.getHeight() / 2);
        TextureRegion[][] left2 = tmpLeftRight[0][0].split(tmpLeftRight[0][0].getRegionWidth() / 2, tmpLeftRight[0][0].getRegionHeight());
//get blocks part of the texture
        TextureRegion[][] left = left2[0][0].split(left2[0][0].getRegionWidth() / 8, left2[0][0].getRegionHeight() / 16);
        textureRegions.put(Brick.Name, left[6][2]);
        textureRegions.put(HardBrick.Name, left[7][0]);
        textureRegions.put(LadderVertical.Name, left[6][0]);
        textureRegions.put(LadderHorizontal.Name, left[6][1]);
//get font part of the texture
        TextureRegion[][] leftbot = tmpLeftRight[1][0].split(tmpLeftRight[1][0].getRegionWidth() / 2, tmpLeftRight[1][0].getRegionHeight());
        TextureRegion[][] font = leftbot[0][0].split(leftbot[0][0].getRegionWidth() / 8, leftbot[0][0].getRegionHeight() / 16);
        // Keys "1" to "8" come from font row 4 and "9" and "0" from row 5, so any stage number can
        // be drawn.
        for (int i = 0; i < 8; i++) {
            textureRegions.put(Integer.toString(i + 1), font[4][i]);
        }
        textureRegions.put("9", font[5][0]);
        textureRegions.put("0", font[5][1]);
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

    /**
     * Draws "stage" and then the number at half height, starting 40% across, each glyph half a
     * unit wide and 0.7 units after the last. The number starts at 3.8 rather than 3.5 to leave a
     * wider gap; for stage 12 the digits sit 3.8 and 4.5 units past the start.
     */
    public void showStage() {
        spriteBatch.draw(textureRegions.get("s"), (CAMERA_WIDTH * 0.4f) * ppuX, CAMERA_HEIGHT / 2 * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("t"), (0.7f + CAMERA_WIDTH * 0.4f) * ppuX, CAMERA_HEIGHT / 2 * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("a"), (1.4f + CAMERA_WIDTH * 0.4f) * ppuX, CAMERA_HEIGHT / 2 * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("g"), (2.1f + CAMERA_WIDTH * 0.4f) * ppuX, CAMERA_HEIGHT / 2 * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("e"), (2.8f + CAMERA_WIDTH * 0.4f) * ppuX, CAMERA_HEIGHT / 2 * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        String st;
        st = Integer.toString(game.getStage());
        int length = st.length();
        for (int i = 0; i < length; i++) {
            spriteBatch.draw(textureRegions.get(st.substring(i, i + 1)), (3.8f + CAMERA_WIDTH * 0.4f + i * 0.7f) * ppuX, CAMERA_HEIGHT / 2 * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        }
    }

    private void loadSounds() {
        sound = Gdx.audio.newSound(Gdx.files.internal("audio/game-start.ogg"));
    }

    @Override
    public boolean keyUp(int keycode) {
        // BACK hides the banner and disposes before returning to the intro screen; every key is
        // reported as handled.
        if (keycode == Input.Keys.BACK) {
            game.showAdMob(false);
            dispose();
            game.setScreen(game.intro);
        }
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

        // Pixels per world unit, e.g. 48 on both axes for 800 x 480 pixels over 16.67 by 10 units.
        this.ppuX = width / CAMERA_WIDTH;
        this.ppuY = height / CAMERA_HEIGHT;
    }

    public void resize(int width, int height) {
        setSize(width, height);
        this.width = width;
        this.height = height;
    }

    private void playMusic() {
        // Plays at volume 0.3 only when sound is on and it hasn't started since the last show or
        // resume.
        if (startedPlaying == false && soundOn) {
            sound.play(0.3f);
            startedPlaying = true;
        }
    }

    @Override
    public void render(float delta) {
        // While paused the timer stands still, so the 8-second limit counts only time on screen.
        if (paused == false) timeLeft += delta;
        // At 8 seconds the screen switches instead of drawing; dispose frees the batch, so nothing
        // may be drawn after it in this frame.
        if (timeLeft>=8) {
            game.showAdMob(false);
            dispose();
            game.setScreen(game.game);
        } else {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            spriteBatch.begin();
            showStage();
            spriteBatch.end();
            // From 0.6 seconds on this runs every frame, but playMusic's flag lets the sound start
            // only once.
            if (timeLeft >= 0.6 && soundOn) playMusic();
        }
    }

    @Override
    public void pause() {
        // Stopping the sound and freezing the timer keep the card from running on while the app is
        // in the background.
        sound.stop();
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
        // Clearing the flag makes resume replay the sound at once, even before 0.6 seconds or
        // after it has already played.
        startedPlaying = false;
        playMusic();
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public void dispose() {
        // Releases input first, then frees sound, batch and atlas; any exception while freeing is
        // swallowed so the following setScreen still runs.
        Gdx.input.setInputProcessor(null);
        Gdx.input.setCatchBackKey(false);
        try
        {
            sound.stop();
            sound.dispose();
            spriteBatch.dispose();
            textureRegions.clear();
            texture.dispose();
        } catch (Exception e) { }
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
        // Presses in the first 2 seconds are consumed but ignored; after that any press skips
        // straight to the game.
        if (timeLeft>=2) {
            game.showAdMob(false);
            dispose();
            game.setScreen(game.game);
        }
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        boolean res = false;
        // Releases count as handled only on Android.
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            res = true;
        }
        return res;
    }
}
