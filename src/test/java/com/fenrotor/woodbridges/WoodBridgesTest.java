/*
 * Drives the menu through real touch events: each test saves stage 2 and sound on, builds a fresh
 * game, clicks fixed world points, then checks menu fields and saved preferences. click flips each
 * point into screen coordinates and renders a frame after the release. Calling open again mid-test
 * restarts the game, which then reads what earlier clicks saved.
 */
package com.fenrotor.woodbridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import org.junit.Before;
import org.junit.Test;

/** The menu as a player meets it: the start, NEXT/PREV, ABOUT/BACK, SOUND, PLAY and EXIT. */
public class WoodBridgesTest extends GdxTest {
	WoodBridges mGame;
	Preferences mPrefs;

	@Before
	public void start() {
		// Clearing first keeps a toggled SOUND or a changed stage from an earlier test out of this
		// one.
		mPrefs = Gdx.app.getPreferences("edba.woodbridges.common");
		mPrefs.clear();
		mPrefs.putInteger("STARTUP_STAGE", 2).putBoolean("SOUND", true).flush();
		open();
	}

	void open() {
		mGame = new WoodBridges(true);
		mGame.create();
		// the first frame sets the camera up, the second draws with it
		mGame.render();
		mGame.render();
	}

	// presses and releases the menu at a point of its 800x480 world, bottom-left origin
	void click(float x, float y) {
		// Screen y grows downward from the top, so PLAY at (627, 312) is pressed at (627, 168).
		mGame.touchDown((int) x, (int) (480 - y), 0, 0);
		mGame.touchUp((int) x, (int) (480 - y), 0, 0);
		mGame.render();
	}

	void play() { click(627, 312); }
	void sound() { click(619, 240); }
	void about() { click(619, 173); }
	void next() { click(434, 91); }
	void prev() { click(70, 91); }

	@Test
	public void startsOnTheSavedStageAndStepsThroughAllStagesWrapping() {
		assertTrue(mGame.mInMenu);
		assertEquals(2, mGame.mMenu.mCurrentStageNr);
		prev();
		prev();
		// From stage 2, PREV gives 1 and then wraps to the last stage.
		assertEquals(mGame.mStage.mMaxStageNr, mGame.mMenu.mCurrentStageNr);
		next();
		assertEquals(1, mGame.mMenu.mCurrentStageNr);
		assertEquals(1, mPrefs.getInteger("STARTUP_STAGE"));
		// Twenty-four NEXT presses from stage 1 reach 25 and stop there without wrapping.
		for (int i = 1; i < mGame.mStage.mMaxStageNr; i++) next();
		assertEquals(mGame.mStage.mMaxStageNr, mGame.mMenu.mCurrentStageNr);
		assertEquals(25, mGame.mStage.mMaxStageNr);
	}

	@Test
	public void aboutThenBackReturnsToTheStages() {
		about();
		assertFalse(mGame.mMenu.mButtons.get(0).mVisible);
		next();
		assertEquals(2, mGame.mMenu.mCurrentStageNr);
		play(); // BACK lies where PLAY does
		assertTrue(mGame.mMenu.mButtons.get(0).mVisible);
		next();
		assertEquals(3, mGame.mMenu.mCurrentStageNr);
	}

	@Test
	public void soundTogglesAndIsRemembered() {
		// SOUND starts true, so this press turns it off; after reopening, the next press turns it
		// back on.
		sound();
		assertFalse(mPrefs.getBoolean("SOUND"));
		open();
		sound();
		assertTrue(mPrefs.getBoolean("SOUND"));
	}

	@Test
	public void playOpensAFreeStageAndRefusesTheOthers() {
		play();
		assertFalse(mGame.mInMenu);
		open();
		// Seven NEXT presses from 2 reach stage 9, where PLAY leaves the menu open.
		for (int i = 2; i < 9; i++) next();
		assertEquals(9, mGame.mMenu.mCurrentStageNr);
		play();
		assertTrue(mGame.mInMenu);
		next(); // hidden behind the full-version message
		assertEquals(9, mGame.mMenu.mCurrentStageNr);
	}

	@Test
	public void exitEndsTheApplication() {
		Application app = Gdx.app;
		// The spy passes calls to the real application and records them for verify; finally
		// restores Gdx.app even if verify fails.
		Gdx.app = spy(app);
		try {
			click(650, 100);
			verify(Gdx.app).exit();
		} finally {
			Gdx.app = app;
		}
	}
}
