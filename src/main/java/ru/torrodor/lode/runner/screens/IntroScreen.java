/*
 * Title screen: draws a banner, a brick frame and three text lines (play, select level, settings)
 * from atlas glyphs, loops the title music when sound is enabled in preferences, and turns taps on
 * those lines into screen changes. show() builds the camera, batch, textures and music and takes
 * input; resize() then sets the pixels-per-unit scale that both drawing and hit tests use. A tap
 * that hits a line first calls dispose(), releasing those resources, before asking the game to
 * switch screens.
 */
package ru.torrodor.lode.runner.screens;

import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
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

public class IntroScreen implements Screen, InputProcessor {

    public OrthographicCamera cam;
    LodeRunner game;
    private int width;
    private int height;
    /**
     * World units across; replaced in show() by 10 times the screen aspect ratio.
     */
    float CAMERA_WIDTH = 16;
    float CAMERA_HEIGHT = 10;
    /**
     * Screen pixels per world unit on each axis, used by drawing and by touchDown().
     */
    public float ppuX;
    public float ppuY;
    private SpriteBatch spriteBatch;
    public Map<String, TextureRegion> textureRegions;
    Texture texture;
    Music sound;
    private Texture bgTexture;
    public boolean soundOn;
    float timeLeft;

    public IntroScreen(LodeRunner game) {
        this.game = game;
    }

    @Override
    public void show() {
        soundOn = game.getPrefs().getInteger("sound-on") == 1;
        // Keeps 10 units vertically and widens to the aspect: a 1920x1080 screen gives 10 * 1920 /
        // 1080 ≈ 17.78 units.
        CAMERA_WIDTH = CAMERA_HEIGHT * Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        // width and height are still 0 here unless setSize() ran earlier, so the scale can be 0
        // until resize() supplies the real size.
        ppuX = width / CAMERA_WIDTH;
        ppuY = height / CAMERA_HEIGHT;
        textureRegions = new HashMap<String, TextureRegion>();
        spriteBatch = new SpriteBatch();
        cam = new OrthographicCamera(CAMERA_WIDTH, CAMERA_HEIGHT);
        // Centres the camera so world (0, 0) is the bottom-left corner.
        cam.position.set(CAMERA_WIDTH / 2f, CAMERA_HEIGHT / 2f, 0);
        loadSounds();
        loadTextures();
        Gdx.input.setInputProcessor(this);
    }

    private void loadTextures() {
        texture = new Texture(Gdx.files.internal("images/atlas.png"));
        // The atlas is cut into 2x2 quadrants; the top-left one is halved and its left half is cut
        // into 8 columns by 16 rows, indexed [row][column].
        TextureRegion[][] tmpLeftRight = TextureRegion.split(texture, texture.getWidth() / 2, texture.getHeight() / 2);
        TextureRegion[][] left2 = tmpLeftRight[0][0].split(tmpLeftRight[0][0].getRegionWidth() / 2, tmpLeftRight[0][0].getRegionHeight());
        TextureRegion[][] left = left2[0][0].split(left2[0][0].getRegionWidth() / 8, left2[0][0].getRegionHeight() / 16);
        bgTexture = new Texture(Gdx.files.internal("images/intro.png"));
        textureRegions.put(Brick.Name, left[6][2]);
        textureRegions.put(HardBrick.Name, left[7][0]);
        textureRegions.put(LadderVertical.Name, left[6][0]);
        textureRegions.put(LadderHorizontal.Name, left[6][1]);
        textureRegions.put("redcircle", left[7][5]);
        // The bottom-left quadrant is cut the same way to give the font grid.
        TextureRegion[][] leftbot = tmpLeftRight[1][0].split(tmpLeftRight[1][0].getRegionWidth() / 2, tmpLeftRight[1][0].getRegionHeight());
        TextureRegion[][] font = leftbot[0][0].split(leftbot[0][0].getRegionWidth() / 8, leftbot[0][0].getRegionHeight() / 16);
        // Keys "1" to "8" come from row 4 of the tile grid, while "9" and "0" come from the font
        // grid.
        for (int i = 0; i < 8; i++) {
            textureRegions.put(Integer.toString(i + 1), left[4][i]);
        }
        textureRegions.put("9", font[5][0]);
        textureRegions.put("0", font[5][1]);

        // Only the letters showBG() draws are mapped; any other letter gets null from the map.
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

    public void showMenu() {
    }

    public void showBG() {
        // Centres the 14-unit-wide layout: at 17.78 units wide the offset is (17.78 - 14) / 2 ≈
        // 1.89.
        float offset = (CAMERA_WIDTH - 14) / 2;

        // The banner fills y 8 to 10, the top 2 units of the 10-unit view.
        spriteBatch.draw(bgTexture, ppuX*offset, ppuY * 8, ppuX * 14, ppuY * 2);
        // Brick rows at y 1 and 6 across x 2..11, plus columns at x 2 and 11 for y 2..5, close a
        // frame around the menu text.
        for (int j = 2; j <= 11; j++) {
            spriteBatch.draw(textureRegions.get(Brick.Name), ppuX * (j + offset), ppuY * 1, ppuX * 1, ppuY * 1);
            spriteBatch.draw(textureRegions.get(Brick.Name), ppuX * (j + offset), ppuY * 6, ppuX * 1, ppuY * 1);
        }
        for (int i = 2; i <= 5; i++) {
            spriteBatch.draw(textureRegions.get(Brick.Name), ppuX * (2 + offset), ppuY * i, ppuX * 1, ppuY * 1);
            spriteBatch.draw(textureRegions.get(Brick.Name), ppuX * (11 + offset), ppuY * i, ppuX * 1, ppuY * 1);
        }
        // Red marker beside the first line; each glyph is half a unit, so letters step by 0.5.
        spriteBatch.draw(textureRegions.get("redcircle"), ppuX * (3.35f + offset), ppuY * 5, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("p"), ppuX * (4f + offset), ppuY * 5, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("l"), ppuX * (4.5f + offset), ppuY * 5, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("a"), ppuX * (5f + offset), ppuY * 5, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("y"), ppuX * (5.5f + offset), ppuY * 5, ppuX * 0.5f, ppuY * 0.5f);

        // Second line at y 4, with a one-glyph gap before the second word at 7.5.
        spriteBatch.draw(textureRegions.get("s"), ppuX * (4f + offset), ppuY * 4, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("e"), ppuX * (4.5f + offset), ppuY * 4, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("l"), ppuX * (5f + offset), ppuY * 4, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("e"), ppuX * (5.5f + offset), ppuY * 4, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("c"), ppuX * (6f + offset), ppuY * 4, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("t"), ppuX * (6.5f + offset), ppuY * 4, ppuX * 0.5f, ppuY * 0.5f);

        spriteBatch.draw(textureRegions.get("l"), ppuX * (7.5f + offset), ppuY * 4, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("e"), ppuX * (8f + offset), ppuY * 4, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("v"), ppuX * (8.5f + offset), ppuY * 4, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("e"), ppuX * (9f + offset), ppuY * 4, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("l"), ppuX * (9.5f + offset), ppuY * 4, ppuX * 0.5f, ppuY * 0.5f);

        // Third line at y 3.
        spriteBatch.draw(textureRegions.get("s"), ppuX * (4f + offset), ppuY * 3, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("e"), ppuX * (4.5f + offset), ppuY * 3, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("t"), ppuX * (5f + offset), ppuY * 3, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("t"), ppuX * (5.5f + offset), ppuY * 3, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("i"), ppuX * (6f + offset), ppuY * 3, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("n"), ppuX * (6.5f + offset), ppuY * 3, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("g"), ppuX * (7f + offset), ppuY * 3, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("s"), ppuX * (7.5f + offset), ppuY * 3, ppuX * 0.5f, ppuY * 0.5f);

    }

    private void loadSounds() {
        sound = Gdx.audio.newMusic(Gdx.files.internal("audio/title-theme.ogg"));
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Recomputes the scale from the new size; CAMERA_WIDTH must already hold its show() value for
     * ppuX to match the drawing.
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
        ppuX = (float) width / CAMERA_WIDTH;
        ppuY = (float) height / CAMERA_HEIGHT;
    }

    @Override
    public void resize(int width, int height) {
        setSize(width, height);
        this.width = width;
        this.height = height;
    }

    private void playMusic() {
        // The isPlaying() check keeps the per-frame calls from restarting the track; volume and
        // looping are set each time it starts.
        if (!sound.isPlaying() && soundOn) {
            sound.setVolume(0.2f);
            sound.setLooping(true);
            sound.play();
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(66f / 255f, 64f / 255f, 1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        spriteBatch.begin();
        showBG();
        spriteBatch.end();
        // An exception from starting the music is logged and the frame carries on.
        try {
            if (soundOn) {
                playMusic();
            }
        } catch (Exception e) {
            Log.e("sound err", "err");
        }
    }

    @Override
    public void pause() {
        // stop() rather than pause() makes the next play() start the track from the beginning.
        sound.stop();
    }

    @Override
    public void resume() {
        // Starts only if sound is on and the track is not already playing.
        playMusic();
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public void dispose() {
        // Releases in order; an exception at any step skips the remaining releases and is
        // swallowed.
        Gdx.input.setInputProcessor(null);
        try {
            sound.stop();
            sound.dispose();
            spriteBatch.dispose();
            textureRegions.clear();
            texture.dispose();
            bgTexture.dispose();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Screen y grows downward, so (height - y) / ppuY turns a tap into world units from the
        // bottom. Bands: 5 to 6.2 starts the stage, above 4 and below 5 opens level select, 2.8 to
        // below 4 opens settings; x must be 4 to 12 units from the left edge. Example: height 1080
        // and ppuY 108 turn a tap at y 540 into 5.0, the first band; exactly 4 hits no band.
        if ((height - y) / ppuY >= 5 && (height - y) / ppuY <= 6.2f && x / ppuX >= 4 && x / ppuX <= 12) {
            // Resources are released before the switch; the bands do not overlap, so at most one
            // branch runs per tap.
            dispose();
            game.stageScreen();
        }
        if ((height - y) / ppuY >= 2.8f && (height - y) / ppuY < 4 && x / ppuX >= 4 && x / ppuX <= 12) {
            dispose();
            game.setScreen(game.settings);
        }
        if ((height - y) / ppuY > 4 && (height - y) / ppuY < 5 && x / ppuX >= 4 && x / ppuX <= 12) {
            dispose();
            game.setScreen(game.selectLevel);
        }

        return true;

    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Reports the release as handled only on Android.
        return Gdx.app.getType().equals(Application.ApplicationType.Android);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Every key press and release is consumed.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return true;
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

}
