/*
 * Runs the game as one libGDX application listener that is also its only input processor,
 * switching between the menu and the stage by the mInMenu flag. create builds the camera, sprite
 * batch, renderer and scores, hands them to both screens, then opens the menu, which starts score
 * syncing. Each frame and each touch goes to whichever screen mInMenu selects; the menu's play
 * button activates the chosen stage, and a true result from the stage's touchUp returns to the
 * menu.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;

/**
 * The application: shows the menu or the stage and hands the input to the one on screen.
 */
public class WoodBridges implements ApplicationListener, InputProcessor {
	public enum TextAlign {
		TEXT_ALIGN_LEFT, TEXT_ALIGN_CENTER, TEXT_ALIGN_RIGHT,
		TEXT_ALIGN_TOP, TEXT_ALIGN_MIDDLE, TEXT_ALIGN_BOTTOM,
	}

	private final float MENU_WIDTH = 800.0f;
	private final int SCORES_TIMEOUT = 10000;

	private boolean mFree;
	/**
	 * True while the menu gets drawing and input, false while the stage does.
	 */
	boolean mInMenu;

	private OrthographicCamera mCam;
	private SpriteBatch mSpriteBatch;
	private ImmediateModeRenderer20 mRenderer;
	Scores mScores;
	Stage mStage;
	Menu mMenu;

	public WoodBridges(boolean free) {
		mFree = free;
	}

	@Override
	public void create() {
		// Read once at start; resize does nothing, so later window changes never reach the menu or
		// stage.
		float aspectRatio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
		mCam = new OrthographicCamera();
		mSpriteBatch = new SpriteBatch();
		mRenderer = new ImmediateModeRenderer20(false, true, 0);
		mScores = new Scores(SCORES_TIMEOUT, "edba.woodbridges.local", "edba.woodbridges.global");
		mStage = new Stage(true, mCam, aspectRatio, mScores);
		try {
			mMenu = new Menu(mCam, aspectRatio, MENU_WIDTH, mStage, mScores, mFree);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Gdx.input.setInputProcessor(this);
		showMenu();
	}

	private void showMenu() {
		mInMenu = true;
		mScores.startSync();
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// the menu and the stage set the camera up; its matrices follow here
		mCam.update();
		if (mInMenu)
			mMenu.render(Gdx.graphics.getDeltaTime(), mSpriteBatch, mRenderer);
		else
			mStage.render(Gdx.graphics.getDeltaTime(), mSpriteBatch, mRenderer);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (mInMenu)
			mMenu.touchDown(x, y, pointer, button);
		else
			mStage.touchDown(x, y, pointer, button);
		// Every touch counts as handled, in menu and stage alike.
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (mInMenu)
			mMenu.touchDragged(x, y, pointer);
		else
			mStage.touchDragged(x, y, pointer);
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (mInMenu) {
			// Button codes other than play and exit leave the menu showing.
			switch (mMenu.touchUp(x, y, pointer, button)) {
				case Menu.BUTTON_PLAY:
					try {
						mStage.setAsActive(mMenu.mCurrentStageNr);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					// Switched only after the stage is activated, so the next frame draws a ready
					// stage.
					mInMenu = false;
					break;
				case Menu.BUTTON_EXIT:
					Gdx.app.exit();
					break;
			}
		} else if (mStage.touchUp(x, y, pointer, button)) {
			showMenu();
		}
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		if (!mInMenu)
			mStage.keyTyped(character);
		return true;
	}

	@Override
	public void dispose() {
		// Syncing stops first, before the stage and drawing objects are freed.
		mScores.stopSync();
		mStage.dispose();
		mRenderer.dispose();
		mSpriteBatch.dispose();
	}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public boolean keyDown(int keycode) { return false; }

	@Override
	public boolean keyUp(int keycode) { return false; }

	@Override
	public boolean mouseMoved(int x, int y) { return false; }

	@Override
	public boolean scrolled(float amountX, float amountY) { return false; }
}
