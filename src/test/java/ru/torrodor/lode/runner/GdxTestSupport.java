/*
 * Boots a headless libGDX backend with mocked GL and graphics once per JVM, then before every test
 * resets shared statics, empties the preferences and builds a fresh LodeRunner at 800 x 480. Tests
 * then advance it by frame count or by wall-clock time and send touches and keys to whichever
 * screen is current.
 */
package ru.torrodor.lode.runner;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

import org.junit.Before;
import org.mockito.stubbing.Answer;

import java.nio.IntBuffer;

import ru.torrodor.lode.runner.controller.WorldController;
import ru.torrodor.lode.runner.desktop.DesktopAdsController;

/**
 * Starts the game on the headless backend with an 800 x 480 screen, a GL20 mock that lets
 * SpriteBatch and Texture work (every texture gets handle 1, and 0 once disposed), and a fixed frame time of 1/60 s; the preferences start empty.
 */
public abstract class GdxTestSupport {
    protected static final float FRAME = 1 / 60f;
    /**
     * Static, so only the first startGame builds the backend and the mocks, and later tests reuse
     * them.
     */
    private static HeadlessApplication app;
    protected LodeRunner game;

    @Before
    public void startGame() {
        if (app == null) {
            app = new HeadlessApplication(new ApplicationAdapter() {
            });
            GL20 gl = mock(GL20.class);
            when(gl.glCreateShader(anyInt())).thenReturn(1);
            when(gl.glCreateProgram()).thenReturn(1);
            when(gl.glGenTexture()).thenReturn(1);
            // Argument 1 is the queried name and argument 2 the result buffer; compile and link
            // status get 1 written at index 0 so shaders build, and any other query leaves the
            // buffer as it is.
            Answer<Void> compiled = invocation -> {
                int name = invocation.getArgument(1);
                if (name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS)
                    ((IntBuffer) invocation.getArgument(2)).put(0, 1);
                return null;
            };
            doAnswer(compiled).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
            doAnswer(compiled).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
            Gdx.gl = Gdx.gl20 = gl;
            Graphics graphics = mock(Graphics.class);
            when(graphics.getWidth()).thenReturn(800);
            when(graphics.getHeight()).thenReturn(480);
            when(graphics.getDeltaTime()).thenReturn(FRAME);
            Gdx.graphics = graphics;
        }
        // Set on every run because a test may swap Gdx.app for a spy, as the level-select test
        // does.
        Gdx.app = app;
        // A static, so a pause left by one test would otherwise carry into the next.
        WorldController.paused = false;
        // Emptied before the game is built so that create sees a first start.
        Gdx.app.getPreferences("ru.torrodor.lode.runner").clear();
        game = new LodeRunner(new DesktopAdsController());
        game.create();
        game.resize(800, 480);
    }

    protected void frames(int count) {
        // Each render advances the model by FRAME, so 60 frames are one second of game time.
        for (int i = 0; i < count; i++)
            game.render();
    }

    /**
     * Renders frames at the pace of the clock, for the model's timers, until the condition holds.
     */
    protected boolean framesUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        // Loops with 16 ms sleeps until the condition holds or the deadline passes, then returns
        // one last check of the condition.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            game.render();
            Thread.sleep(16);
        }
        return condition.getAsBoolean();
    }

    protected InputProcessor input() {
        return (InputProcessor) game.getScreen();
    }

    protected void tap(int x, int y) {
        input().touchDown(x, y, 0, 0);
        input().touchUp(x, y, 0, 0);
    }
}
