/*
 * Shows a scrollable list of levels, one row for each level from 1 to the "stagemax" preference,
 * each row a number drawn from font glyphs beside a thumbnail, and starts the level the player
 * taps. show sets up the camera, the pixel scale and the glyph map, and render draws the rows
 * every frame. touchDown, touchDragged and touchUp share oldY, oldCamY and the camera's y to
 * scroll the list and to turn a tap into a level. The SpriteBatch draws in pixels; the camera is
 * never set on it and serves only as the scroll offset.
 */
package ru.torrodor.lode.runner.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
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

public class SelectLevelScreen implements Screen, InputProcessor {
    public Map<String, TextureRegion> textureRegions;
    public OrthographicCamera cam;
    public float ppuX, ppuY;
    float CAMERA_WIDTH = 16;
    float CAMERA_HEIGHT = 10;
    /**
     * Height of one list row in world units (10 - 6 = 4); row placement, the scroll limits and the
     * tap-to-level conversion all multiply or divide by it.
     */
    float levelBlockSize = CAMERA_HEIGHT - 6;
    LodeRunner game;
    private SpriteBatch spriteBatch;
    Texture texture;
    private int width, height;
    /**
     * Seconds since show; touchUp uses it to ignore taps in the first second.
     */
    float timeLeft;

    public SelectLevelScreen(final LodeRunner game) {
        this.game = game;
    }

    @Override
    public void show() {
        timeLeft = 0;
        // Keeps the height at 10 units and widens the view to the screen's aspect ratio, e.g. 10 *
        // 800 / 480 ≈ 16.67 units across.
        CAMERA_WIDTH = CAMERA_HEIGHT * (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        // Uses the width and height stored by the last resize; resize recomputes both scales once
        // the real size arrives.
        ppuX = width / CAMERA_WIDTH;
        ppuY = height / CAMERA_HEIGHT;
        textureRegions = new HashMap<String, TextureRegion>();
        spriteBatch = new SpriteBatch();
        cam = new OrthographicCamera(CAMERA_WIDTH, CAMERA_HEIGHT);
        // Starting at y = -CAMERA_HEIGHT / 2 puts row 1 at the top; rows run downward, and
        // scrolling makes this y more negative, down to -levelBlockSize * stagemax.
        cam.position.set(CAMERA_WIDTH / 2, -CAMERA_HEIGHT / 2, 0);
        loadTextures();
        Gdx.input.setInputProcessor(this);
        // Catching BACK lets keyUp send it to the intro screen; dispose turns the catch off again.
        Gdx.input.setCatchBackKey(true);
    }

    private void loadTextures() {
//our big texture with many blocks
        texture = new Texture(Gdx.files.internal("images/atlas.png"));

        // Cuts the atlas into four quadrants indexed [row][column]: block tiles come from [0][0],
        // the top-left, and font glyphs from [1][0], the bottom-left.
        TextureRegion[][] tmpLeftRight = TextureRegion.split(texture, texture.getWidth() / 2, texture.getHeight() / 2);
        TextureRegion[][] left2 = tmpLeftRight[0][0].split(tmpLeftRight[0][0].getRegionWidth() / 2, tmpLeftRight[0][0].getRegionHeight());
//get blocks part of the texture
        TextureRegion[][] left = left2[0][0].split(left2[0][0].getRegionWidth() / 8, left2[0][0].getRegionHeight() / 16);
        textureRegions.put(Brick.Name, left[6][2]);
        textureRegions.put(HardBrick.Name, left[7][0]);
        textureRegions.put(LadderVertical.Name, left[6][0]);
        textureRegions.put(LadderHorizontal.Name, left[6][1]);
        textureRegions.put("redcircle", left[7][5]);
//get font part of the texture
        TextureRegion[][] leftbot = tmpLeftRight[1][0].split(tmpLeftRight[1][0].getRegionWidth() / 2, tmpLeftRight[1][0].getRegionHeight());
        TextureRegion[][] font = leftbot[0][0].split(leftbot[0][0].getRegionWidth() / 8, leftbot[0][0].getRegionHeight() / 16);
        // Keys "1" to "8" come from font row 4, columns 0 to 7, and "9" and "0" from row 5, so any
        // level number can be spelled.
        for (int i = 0; i < 8; i++) {
            textureRegions.put(Integer.toString(i + 1), font[4][i]);
        }
        textureRegions.put("9", font[5][0]);
        textureRegions.put("0", font[5][1]);
        // Only these letters get keys; get returns null for any other character.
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
        // Each thumbnail is its own Texture under "stage1", "stage2" and so on; dispose frees them
        // by walking these keys from 1 until one is missing.
        for (int i = 1; i <= game.getPrefs().getInteger("stagemax"); i++) {
            Texture lvl = new Texture(Gdx.files.internal("images/stages/" + Integer.toString(i) + ".gif"));
            textureRegions.put("stage" + Integer.toString(i), TextureRegion.split(lvl, lvl.getWidth(), lvl.getHeight())[0][0]);
        }
    }

    /**
     * Row i's number sits at y = 5 - cam.y - 4i units and its thumbnail 3 units lower, 3.6 tall
     * and 7.2 wide at x = 3. With cam.y = -5 and i = 1, the number is at 6 and the thumbnail spans
     * 3 to 6.6; each unit the camera moves down lifts every row by one unit.
     */
    public void showMenu() {
        String st;
        int lvlMax = game.getPrefs().getInteger("stagemax");
        for (int i = 1; i <= lvlMax; i++) {
            st = Integer.toString(i);
            int length = st.length();
            // Each digit is a half-unit glyph looked up by its own character, spaced 0.7 units
            // apart from x = 1.
            for (int j = 0; j < length; j++) {
                spriteBatch.draw(textureRegions.get(st.substring(j, j + 1)), (1 + j * 0.7f) * ppuX, (-cam.position.y + CAMERA_HEIGHT / 2 - i * levelBlockSize) * ppuY,
                        ppuX * 0.5f, ppuY * 0.5f);
            }
            spriteBatch.draw(textureRegions.get("stage" + Integer.toString(i)), 3 * ppuX, (-cam.position.y + CAMERA_HEIGHT/2 - i * levelBlockSize - levelBlockSize +1)*ppuY, levelBlockSize * 0.9f * 2 * ppuX, levelBlockSize * 0.9f * ppuY);
        }
    }

    /**
     * Draws the eleven half-unit title glyphs along the top unit row. The text spans 6 units, so
     * starting at (CAMERA_WIDTH - 6) / 2 centres it; the empty 3.0 slot is the word gap.
     */
    public void showBG() {
        float offset = (CAMERA_WIDTH - 6) / 2;
        spriteBatch.draw(textureRegions.get("s"), offset * ppuX, (CAMERA_HEIGHT - 1) * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("e"), (offset + 0.5f) * ppuX, (CAMERA_HEIGHT - 1) * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("l"), (offset + 1.0f) * ppuX, (CAMERA_HEIGHT - 1) * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("e"), (offset + 1.5f) * ppuX, (CAMERA_HEIGHT - 1) * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("c"), (offset + 2.0f) * ppuX, (CAMERA_HEIGHT - 1) * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("t"), (offset + 2.5f) * ppuX, (CAMERA_HEIGHT - 1) * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("l"), (offset + 3.5f) * ppuX, (CAMERA_HEIGHT - 1) * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("e"), (offset + 4.0f) * ppuX, (CAMERA_HEIGHT - 1) * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("v"), (offset + 4.5f) * ppuX, (CAMERA_HEIGHT - 1) * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("e"), (offset + 5.0f) * ppuX, (CAMERA_HEIGHT - 1) * ppuY, ppuX * 0.5f, ppuY * 0.5f);
        spriteBatch.draw(textureRegions.get("l"), (offset + 5.5f) * ppuX, (CAMERA_HEIGHT - 1) * ppuY, ppuX * 0.5f, ppuY * 0.5f);
    }

    @Override
    public boolean keyUp(int keycode) {
        // BACK disposes first so input and textures are released before the intro screen takes
        // over; every key is reported as handled.
        if (keycode == Input.Keys.BACK) {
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

    /**
     * Pixels per world unit on each axis: 800 x 480 pixels over 16.67 by 10 units gives 48 on
     * both. Every draw and the tap conversion multiply or divide by these.
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;

        this.ppuX = width / CAMERA_WIDTH;
        this.ppuY = height / CAMERA_HEIGHT;
    }

    /**
     * Called with the new size in pixels; setSize does the work.
     */
    public void resize(int width, int height) {
        setSize(width, height);
        this.width = width;
        this.height = height;
    }

    @Override
    public void render(float delta) {
        timeLeft += delta;
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        spriteBatch.begin();
        showMenu();
        spriteBatch.end();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public void dispose() {
        // Releases input first so no further events reach this screen, then frees the batch, every
        // thumbnail texture and the atlas; any exception while freeing is swallowed, so the screen
        // switch that follows in keyUp or touchUp still runs.
        Gdx.input.setCatchBackKey(false);
        Gdx.input.setInputProcessor(null);
        try
        {
            spriteBatch.dispose();
            for (int i = 1; textureRegions.containsKey("stage" + i); i++)
                textureRegions.get("stage" + i).getTexture().dispose();
            textureRegions.clear();
            texture.dispose();
        } catch (Exception e) { }
    }

    /**
     * While ppuX is 0, before any size is known, x is stored without snapping.
     */
    public void SetCamera(float x, float y) {
        // snap x to a whole number of pixels
        if (ppuX != 0)
            cam.position.set((int) (ppuX * x) * 1f / ppuX, y, 0);
        else
            cam.position.set(x, y, 0);
        // Only position.y is read elsewhere in this class.
        cam.update();
    }

    /**
     * Screen y of the press that anchored the current drag, or 0 when none; touchDown sets it only
     * when it is 0, and touchUp resets it.
     */
    int oldY = 0;
    /**
     * Camera y at the moment the drag was anchored.
     */
    float oldCamY;

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // oldY and oldCamY stay at the touch-down point, so the camera moves by a fifth of the whole
        // distance from there. The integer /5 damps the move and ignores distances under 5 pixels.
        // Moving the finger up makes the value more negative, which lifts the rows.
        float newY = (oldCamY * ppuY + (y - oldY) /5) / ppuY;
        // Top limit: the camera can't rise above -CAMERA_HEIGHT / 2, where row 1 is at the top.
        if (newY > -CAMERA_HEIGHT / 2f)
            newY = -CAMERA_HEIGHT / 2f;
        // Bottom limit: with stagemax 10 and 4-unit rows, y stops at -40, so scrolling stays
        // within -40 to -5.
        if (Math.abs(newY) > (levelBlockSize) * game.getPrefs().getInteger("stagemax"))
            newY = -game.getPrefs().getInteger("stagemax") * levelBlockSize;
        // x is passed as CAMERA_WIDTH; only y affects drawing.
        SetCamera(CAMERA_WIDTH, newY);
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
        // Only the first press anchors; presses before the next touchUp keep the anchor, so the
        // drag is measured from where it began.
        if (oldY == 0) {
            oldY = y;
            oldCamY = cam.position.y;
        }
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        boolean res = false;
        // Touches are handled only on Android; elsewhere nothing is reset and false is returned.
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            // A tap is a release at the anchor's exact y more than a second after show; any
            // vertical movement fails this test and only scrolls.
            if (oldY == y && timeLeft > 1) {
                // Turn the tap into a list position in units; the 1 takes in a row's number, drawn
                // above its thumbnail. For example, with cam.y = -5, height 480, ppuY 48 and y 240:
                // 5 + 5 + 1 - 5 = 6, and 6/4 gives level 1.
                float lvl = Math.abs(cam.position.y) + CAMERA_HEIGHT / 2 + 1 - (height - y) / ppuY;
                int level = ((int) (lvl/levelBlockSize));
                // Values outside 1 to stagemax, such as 0 for the area above row 1, are ignored.
                if (level > 0 && level <= game.getPrefs().getInteger("stagemax")) {
                    // Set before dispose so the stage screen can show this level through getStage.
                    game.setStage(level);
                    dispose();
                    game.stageScreen();
                }
            }
            // Clears the anchor so the next touchDown starts a new drag.
            oldY = 0;
            res = true;
        }
        return res;
    }
}
