/*
 * Shows the sound and control-type settings and toggles each by a tap on its row, writing straight
 * to the shared preferences. Each time the screen opens, show builds a new batch and the glyph
 * regions from the atlas; dispose releases them when back leads to the title. Text is drawn one
 * glyph at a time, half a unit per letter. render reads the preferences every frame, so a toggle
 * shows on the next frame.
 */
package ru.torrodor.lode.runner.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

import ru.torrodor.lode.runner.LodeRunner;

/**
 * Settings: a tap on the row at y 5 toggles the sound, one on the row at y 4 the control type.
 */
public class SettingsScreen implements Screen, InputProcessor {
    public Map<String, TextureRegion> textureRegions;
    public float ppuX, ppuY;
    float CAMERA_WIDTH = 16;
    float CAMERA_HEIGHT = 10;
    LodeRunner game;
    private SpriteBatch spriteBatch;
    Texture texture;
    private int width, height;

    public SettingsScreen(final LodeRunner game) {
        this.game = game;
    }

    @Override
    public void show() {
        // The view is 10 units high and as wide as the screen's shape, 16.67 on 800 x 480. ppuX
        // and ppuY use the size from the last setSize, and Game.setScreen calls resize right after
        // show, which sets them again.
        CAMERA_WIDTH = CAMERA_HEIGHT * (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        ppuX = width / CAMERA_WIDTH;
        ppuY = height / CAMERA_HEIGHT;
        textureRegions = new HashMap<String, TextureRegion>();
        spriteBatch = new SpriteBatch();
        loadTextures();
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    }

    private void loadTextures() {
        texture = new Texture(Gdx.files.internal("images/atlas.png"));
        // The atlas splits into quarters, the lower-left quarter into halves, and the left half
        // into a glyph grid 8 across and 16 down.
        TextureRegion[][] tmpLeftRight = TextureRegion.split(texture, texture.getWidth() / 2, texture.getHeight() / 2);
        TextureRegion[][] leftbot = tmpLeftRight[1][0].split(tmpLeftRight[1][0].getRegionWidth() / 2, tmpLeftRight[1][0].getRegionHeight());
        // With a at index 0, s (index 18) sits at row 18 / 8 = 2, column 18 % 8 = 2. Only the
        // letters this screen's words use are loaded.
        TextureRegion[][] font = leftbot[0][0].split(leftbot[0][0].getRegionWidth() / 8, leftbot[0][0].getRegionHeight() / 16);
        // The glyph grid holds a..z in order, eight to a row.
        for (char c : "abcdefghilmnoprstuvwy".toCharArray())
            textureRegions.put(String.valueOf(c), font[(c - 'a') / 8][(c - 'a') % 8]);
    }

    private void drawText(String text, float x, float y) {
        for (int i = 0; i < text.length(); i++) {
            // A space leaves a half-unit gap; any other character must be one of the loaded
            // letters.
            if (text.charAt(i) != ' ')
                spriteBatch.draw(textureRegions.get(text.substring(i, i + 1)), (x + i * 0.5f) * ppuX, y * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        spriteBatch.begin();
        drawText("settings", (CAMERA_WIDTH - 4) / 2, CAMERA_HEIGHT - 1);
        drawText(game.getPrefs().getInteger("sound-on") == 1 ? "sound on" : "sound off", 4, 5);
        drawText(game.getPrefs().getInteger("joy") == 1 ? "circle" : "arrows", 4, 4);
        spriteBatch.end();
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Rows count up from the bottom in units. On 800 x 480 at 48 px a unit, a tap at y 216
        // gives 5.5, the sound row.
        float row = (height - y) / ppuY;
        Preferences prefs = game.getPrefs();
        if (row >= 5 && row < 6)
            prefs.putInteger("sound-on", prefs.getInteger("sound-on") == 1 ? 0 : 1);
        if (row >= 4 && row < 5)
            prefs.putInteger("joy", prefs.getInteger("joy") == 1 ? 0 : 1);
        // Flushed after every tap, even one outside both rows.
        prefs.flush();
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.BACK) {
            // Disposing before leaving releases the batch and texture, which show rebuilds next
            // time.
            dispose();
            game.setScreen(game.intro);
        }
        return true;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
        this.ppuX = width / CAMERA_WIDTH;
        this.ppuY = height / CAMERA_HEIGHT;
    }

    @Override
    public void resize(int width, int height) {
        setSize(width, height);
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
        Gdx.input.setCatchBackKey(false);
        Gdx.input.setInputProcessor(null);
        try {
            spriteBatch.dispose();
            textureRegions.clear();
            texture.dispose();
        } catch (Exception e) { }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean keyDown(int keycode) {
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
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
