/*
 * Creates every screen once at start and moves between them. The player's progress and control
 * layout live in one preferences store, which the screens read through getPrefs. On first launch,
 * create seeds that store with defaults before any screen is built, so the screens can read every
 * key. Stage progress goes through setStage and nextStage, which flush at once so a stage reached
 * survives a restart.
 */
package ru.torrodor.lode.runner;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import ru.torrodor.lode.runner.screens.GameScreen;
import ru.torrodor.lode.runner.screens.IntroScreen;
import ru.torrodor.lode.runner.screens.SelectLevelScreen;
import ru.torrodor.lode.runner.screens.SettingsScreen;
import ru.torrodor.lode.runner.screens.StageScreen;
import ru.torrodor.lode.runner.screens.WonLevelSrceen;

/**
 * The game: holds each screen once and the preferences they share.
 */
public class LodeRunner extends Game {
    public IntroScreen intro;
    public SelectLevelScreen selectLevel;
    public SettingsScreen settings;
    public GameScreen game;
    public StageScreen stage;
    public WonLevelSrceen wonLevel;
    Preferences prefs;
    AdsController ads;

    public LodeRunner(AdsController ads) {
        this.ads = ads;
    }

    @Override
    public void create() {
        prefs = Gdx.app.getPreferences("ru.torrodor.lode.runner");
        // Only the first launch lacks stage, so the defaults never overwrite settings or progress
        // saved later.
        if (!prefs.contains("stage"))
            writeDefaults();
        intro = new IntroScreen(this);
        selectLevel = new SelectLevelScreen(this);
        settings = new SettingsScreen(this);
        game = new GameScreen(this);
        stage = new StageScreen(this);
        wonLevel = new WonLevelSrceen(this);
        setScreen(intro);
    }

    /**
     * Controls sit in the game screen's units (15 high): the arrows or the circle in the lower-left
     * corner, A and B in the lower-right one.
     */
    private void writeDefaults() {
        // The game screen's width in units for this screen's shape. On 800 x 480 it is 25, which
        // puts A at x 20.5 and B at 22.5, so B's right edge sits 0.5 from the screen's. It is
        // stored once and not recomputed when the size later changes.
        float width = 15f * Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        prefs.putInteger("stage", 1);
        prefs.putInteger("stagemax", 1);
        prefs.putInteger("sound-on", 1);
        prefs.putInteger("joy", 0);
        prefs.putFloat("x", 0.5f);
        prefs.putFloat("y", 0.5f);
        prefs.putFloat("xa", width - 4.5f);
        prefs.putFloat("ya", 0.5f);
        prefs.putFloat("xb", width - 2.5f);
        prefs.putFloat("yb", 0.5f);
        prefs.putFloat("xl", 0.5f);
        prefs.putFloat("yl", 1.5f);
        prefs.putFloat("xr", 4.5f);
        prefs.putFloat("yr", 1.5f);
        prefs.putFloat("xu", 2.5f);
        prefs.putFloat("yu", 2.5f);
        prefs.putFloat("xd", 2.5f);
        prefs.putFloat("yd", 0.5f);
        prefs.flush();
    }

    public Preferences getPrefs() {
        return prefs;
    }

    public int getStage() {
        return prefs.getInteger("stage");
    }

    public void setStage(int stage) {
        prefs.putInteger("stage", stage);
        prefs.flush();
    }

    public void stageScreen() {
        setScreen(stage);
    }

    /**
     * The next stage when its level file exists, raising stagemax to it; else the title.
     */
    public void nextStage() {
        // From stage 3, for example, it looks for levels/4.txt. stagemax only grows, so replaying
        // an early stage keeps the furthest one reached. Without the file the stage stays
        // unchanged.
        int next = getStage() + 1;
        if (Gdx.files.internal("levels/" + next + ".txt").exists()) {
            setStage(next);
            prefs.putInteger("stagemax", Math.max(next, prefs.getInteger("stagemax")));
            prefs.flush();
            stageScreen();
        } else {
            setScreen(intro);
        }
    }

    public void showAdMob(boolean show) {
        ads.showAdMob(show);
    }
}
