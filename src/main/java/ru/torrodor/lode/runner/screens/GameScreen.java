/*
 * Runs one attempt at the current stage. show builds a fresh world, renderer and controller, so
 * each entry restarts the stage. Each frame, render advances the controller unless paused and
 * draws. It then disposes and leaves for the stage screen on death, or for the win screen on a
 * win. Touches are flipped from the top-left pixel origin into units from the lower-left; while
 * the static paused flag is set, taps go to the pause panel instead.
 */
package ru.torrodor.lode.runner.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

import ru.torrodor.lode.runner.LodeRunner;
import ru.torrodor.lode.runner.controller.WorldController;
import ru.torrodor.lode.runner.model.Runner;
import ru.torrodor.lode.runner.model.World;
import ru.torrodor.lode.runner.view.WorldRenderer;

/**
 * The stage being played. Touches go to the controller in the renderer's units; while paused
 * only the panel's resume (left) and home (right) buttons answer.
 */
public class GameScreen implements Screen, InputProcessor {
    LodeRunner game;
    World world;
    WorldRenderer renderer;
    WorldController controller;

    public GameScreen(final LodeRunner game) {
        this.game = game;
    }

    @Override
    public void show() {
        WorldController.soundOn = game.getPrefs().getInteger("sound-on") == 1;
        WorldController.joy = game.getPrefs().getInteger("joy") == 1;
        WorldController.paused = false;
        world = new World(game.getPrefs());
        renderer = new WorldRenderer();
        // The view is 15 units high and as wide as the screen's shape allows, 25 on 800 x 480.
        // These are the same units the control defaults were written in.
        renderer.init(world, 15f * Gdx.graphics.getWidth() / Gdx.graphics.getHeight(), 15f, false);
        controller = new WorldController(world, renderer);
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
        renderer.playMainTheme();
    }

    @Override
    public void resize(int width, int height) {
        renderer.setSize(width, height);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // While paused the frame still draws, so the frozen world stays on screen.
        if (!WorldController.paused)
            controller.update(delta);
        renderer.render();
        if (world.getRunner().getState() == Runner.State.DEAD) {
            dispose();
            game.stageScreen();
        } else if (world.getRunner().getState() == Runner.State.WON) {
            dispose();
            game.setScreen(game.wonLevel);
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.BACK)
            WorldController.paused = true;
        return true;
    }

    @Override
    public void pause() {
        // Leaving the app pauses the game. resume does not unpause, so play waits for the panel.
        WorldController.paused = true;
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        float unitX = x / renderer.ppuX;
        // Pixel y grows downward. On 800 x 480 at 32 px a unit, y 400 becomes (480 - 400) / 32 =
        // 2.5.
        float unitY = (renderer.height - y) / renderer.ppuY;
        if (!WorldController.paused) {
            controller.touchDown(unitX, unitY, pointer);
        } else if (Math.abs(unitY - WorldRenderer.CAMERA_HEIGHT / 2) <= 1) {
            if (unitX >= WorldRenderer.CAMERA_WIDTH / 2 - 3 && unitX <= WorldRenderer.CAMERA_WIDTH / 2 - 1) {
                WorldController.paused = false;
            } else if (unitX >= WorldRenderer.CAMERA_WIDTH / 2 + 1 && unitX <= WorldRenderer.CAMERA_WIDTH / 2 + 3) {
                dispose();
                game.setScreen(game.intro);
            }
        }
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // Drags and lifts are not gated by pause, so a finger lifted while paused still clears its
        // direction.
        controller.touchDragged(x / renderer.ppuX, (renderer.height - y) / renderer.ppuY, pointer);
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        controller.touchUp(pointer);
        return true;
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
        Gdx.input.setInputProcessor(null);
        Gdx.input.setCatchBackKey(false);
        // The renderer disposes the world and the sounds too.
        try {
            renderer.dispose();
        } catch (Exception e) { }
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
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
