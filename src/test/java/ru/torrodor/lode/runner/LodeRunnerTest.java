/*
 * Walks the game's screen flow on the shared test backend: defaults written on a first start,
 * title taps, the timed stage and level-complete screens, the level list with its scrolling and
 * thumbnails, and settings that feed back into the title and WorldController. Times are counted in
 * frames of 1/60 s, and taps are screen pixels with y measured from the top.
 */
package ru.torrodor.lode.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;

import ru.torrodor.lode.runner.controller.WorldController;

public class LodeRunnerTest extends GdxTestSupport {

    @Test
    public void firstStartWritesDefaultsAndShowsTheTitle() {
        Preferences prefs = game.getPrefs();
        assertEquals(1, prefs.getInteger("stage"));
        assertEquals(1, prefs.getInteger("stagemax"));
        assertEquals(1, prefs.getInteger("sound-on"));
        assertEquals(0, prefs.getInteger("joy"));
        // The key is the assertion message, so a missing entry names itself.
        for (String key : new String[]{"x", "y", "xa", "ya", "xb", "yb", "xl", "yl", "xr", "yr", "xu", "yu", "xd", "yd"})
            assertTrue(key, prefs.contains(key));
        // A and B sit in the lower-right corner of the 25 x 15 game screen.
        assertTrue(prefs.getFloat("xb") + 2 <= 25 && prefs.getFloat("xb") > prefs.getFloat("xa"));
        assertSame(game.intro, game.getScreen());
        assertTrue(game.intro.soundOn);
    }

    /**
     * The three taps are 264, 216 and 168 px from the bottom, which at 48 px per unit is 5.5, 4.5
     * and 3.5 units, one inside each band.
     */
    @Test
    public void titleBandsOpenStageSelectLevelAndSettings() {
        // ppu is 48 on the 16.67 x 10 title: rows 5..6.2, 4..5 and 2.8..4 from the bottom.
        tap(250, 480 - 264);
        assertSame(game.stage, game.getScreen());
        // The previous tap left the title, so it is shown again before the next band is tried.
        game.setScreen(game.intro);
        tap(250, 480 - 216);
        assertSame(game.selectLevel, game.getScreen());
        game.setScreen(game.intro);
        tap(250, 480 - 168);
        assertSame(game.settings, game.getScreen());
    }

    @Test
    public void stageScreenOpensTheGameAfterATapAt2sOrBy8s() {
        game.stageScreen();
        // 60 frames make 1 s; the 61 more below reach 121 frames, just over 2 s.
        frames(60);
        tap(400, 240);
        assertSame("a tap before 2 s is ignored", game.stage, game.getScreen());
        frames(61);
        tap(400, 240);
        assertSame(game.game, game.getScreen());

        game.stageScreen();
        // 479 and 481 frames fall one frame either side of 8 s; the count starts over with the new
        // stageScreen call.
        frames(479);
        assertSame(game.stage, game.getScreen());
        frames(2);
        assertSame(game.game, game.getScreen());
    }

    @Test
    public void levelCompleteMovesOnToTheNextStageThenToTheTitle() {
        game.setScreen(game.wonLevel);
        // The switch lies between 779 and 781 frames, about 13 s at 1/60 s each.
        frames(779);
        assertSame(game.wonLevel, game.getScreen());
        frames(2);
        assertSame(game.stage, game.getScreen());
        assertEquals(2, game.getStage());
        assertEquals(2, game.getPrefs().getInteger("stagemax"));

        game.setStage(3);
        game.setScreen(game.wonLevel);
        frames(781);
        assertSame("stage 3 is the last", game.intro, game.getScreen());
        assertEquals(3, game.getStage());
    }

    @Test
    public void selectLevelListsStagesAndPlaysTheTappedOne() {
        // The spy reports an Android application type; startGame puts the real app back before the
        // next test.
        Gdx.app = spy(Gdx.app);
        doReturn(Application.ApplicationType.Android).when(Gdx.app).getType();
        // Set before setScreen, because the region lookups right after it show the list is built
        // when the screen is shown.
        game.getPrefs().putInteger("stagemax", 3);
        game.setScreen(game.selectLevel);
        assertNotNull(game.selectLevel.textureRegions.get("stage3"));
        assertNull(game.selectLevel.textureRegions.get("stage4"));
        Texture thumbnail = game.selectLevel.textureRegions.get("stage3").getTexture();
        // Seventy frames are about 1.17 s; the touch below at y 372 is 108 px from the bottom,
        // 2.25 units at 48 px per unit.
        frames(70);
        // Row 2's number is 2 to 2.5 units from the bottom at the start, y 372.
        input().touchDown(300, 372, 0, 0);
        input().touchUp(300, 372, 0, 0);
        assertSame(game.stage, game.getScreen());
        assertEquals(2, game.getStage());
        assertEquals("the thumbnails are released", 0, thumbnail.getTextureObjectHandle());

        game.setScreen(game.selectLevel);
        frames(70);
        // A 100 px drag in ten steps lifts the list by a fifth of it, 20 px.
        input().touchDown(300, 400, 0, 0);
        for (int y = 390; y >= 300; y -= 10)
            input().touchDragged(300, y, 0);
        input().touchUp(300, 300, 0, 0);
        // 20 px over 48 px per unit is about 0.417 units, so the camera ends that far below its
        // starting -5.
        assertEquals(-5 - 20 / 48f, game.selectLevel.cam.position.y, 0.001f);
        // Row 1's number is now 6.4 to 6.9 units from the bottom, y 160.
        input().touchDown(300, 160, 0, 0);
        // y 160 from the top is 320 px from the bottom, about 6.67 units.
        input().touchUp(300, 160, 0, 0);
        assertEquals(1, game.getStage());

        game.setScreen(game.selectLevel);
        input().keyUp(Input.Keys.BACK);
        assertSame(game.intro, game.getScreen());
    }

    @Test
    public void settingsToggleSoundAndControlsAndTheScreensFollow() {
        game.setScreen(game.settings);
        // These taps sit 250 and 202 px from the bottom, 5.2 and 4.2 units at 48 px per unit;
        // together they flip sound-on from 1 to 0 and joy from 0 to 1.
        tap(300, 480 - 5 * 48 - 10);
        tap(300, 480 - 4 * 48 - 10);
        assertEquals(0, game.getPrefs().getInteger("sound-on"));
        assertEquals(1, game.getPrefs().getInteger("joy"));
        frames(1);
        input().keyUp(Input.Keys.BACK);
        assertSame(game.intro, game.getScreen());
        assertFalse(game.intro.soundOn);
        // Showing the game screen is what carries the new settings into the WorldController
        // statics checked below.
        game.setScreen(game.game);
        assertTrue(WorldController.joy);
        assertFalse(WorldController.soundOn);
    }
}
