/*
 * Draws and runs the game's start menu: a stage picker showing the chosen stage's materials, best
 * score and local and global score tables, an about page, and a message page for stages that are
 * locked in restricted mode. The constructor reads the starting stage and the sound flag from
 * shared preferences, builds the button list and loads textures and fonts. render draws the
 * current page in a camera whose world spans mWidth by mHeight. Input comes as touchDown, then
 * optional touchDragged, then touchUp, and only touchUp acts, only when the release lands on the
 * button that was pressed. touchUp switches pages, toggles sound, steps and saves the stage
 * number, or returns BUTTON_PLAY or BUTTON_EXIT to the caller.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.fenrotor.woodbridges.WoodBridges.TextAlign;

public class Menu
{	
	/**
	 * Apart from BUTTON_NONE, these are the only IDs touchUp ever returns; every other button is
	 * handled inside this class.
	 */
	public static final int BUTTON_PLAY = 0;
	public static final int BUTTON_EXIT = 3;
	
	/**
	 * ID of the button under the first touch, or BUTTON_NONE; touchUp acts only if the release
	 * hits the same ID.
	 */
	private int mButtonDown;
	
	// ultimate stage plus 1 is restricted
	private int mMaxStageNrFree = 8;
	
	/**
	 * World-space points of the latest touch events; unproject writes into them in place.
	 */
	private Vector3 mTouchDownPoint = new Vector3();
	private Vector3 mTouchUpPoint = new Vector3();
	private Vector3 mDraggPoint = new Vector3();
	
	// state
	private final int STATE_STAGES = 1;
	/**
	 * Selects what render draws and which buttons are visible; only touchUp changes it.
	 */
	private final int STATE_ABOUT = 2;
	private final int STATE_FREEMSG = 3;
	
	// buttons
	public final int BUTTON_NONE = -1;
	/**
	 * Private IDs are handled entirely inside touchUp and never returned from it.
	 */
	private final int BUTTON_ABOUT = 1;
	private final int BUTTON_SOUND = 2;
	private final int BUTTON_NEXT = 4;
	private final int BUTTON_PREV = 5; 
	private final int BUTTON_BACK = 6; 
	private final int BUTTON_NOSOUND = 7; 
	
	// state
	private int mState = STATE_STAGES;

	// screen 
	private float mWidth;
	/**
	 * mHeight is mWidth / aspectRatio, so width 800 and aspect 1.6 give 500; every layout
	 * coordinate below is a fraction of one of these two.
	 */
	private float mHeight;
	private OrthographicCamera mCam;
	private float mAspectRatio;
	
	private Stage mStage;
	/**
	 * When true, stages above mMaxStageNrFree are drawn on a tinted board, and Play opens the
	 * message page instead of returning BUTTON_PLAY.
	 */
	private boolean mFree;
	
	/**
	 * 1-based stage number; score lists are indexed with mCurrentStageNr - 1, and setStageNr keeps
	 * it within 1..mMaxStageNr.
	 */
	public int mCurrentStageNr;
	
	private boolean mSound;
	
	/**
	 * Highest stage number, copied from the stage once; setStageNr wraps around it.
	 */
	private int mMaxStageNr;
	
	private Scores mScores;
	
	/**
	 * Order matters: checkButton returns the first hit in list order, and getButtonByID returns
	 * indexes into this list.
	 */
	Array<Button> mButtons;
		
	TextureRegion mTexBackground;
	TextureRegion mTexBoard;
	TextureRegion mTexMaterials;
	TextureRegion mTexPillar;
	TextureRegion mTexWoodBridges;
	TextureRegion mTexEdba;
	TextureRegion mTexPlay;
	TextureRegion mTexGrass;
	TextureRegion mTexScreenShot;

	private BitmapFont mFont64;
	private BitmapFont mFont32;
	
	public Menu(OrthographicCamera camera, float aspectRatio, float width, Stage stage, Scores scores, boolean free) throws Exception
	{
		mWidth = width;
		mHeight = mWidth/aspectRatio;
		mCam = camera;
		mAspectRatio = aspectRatio;
		mStage = stage;
		mFree = free;
		
		// The same preference store is used by updateSoundSetting and setStageNr; STARTUP_STAGE
		// defaults to 1 and SOUND to true when not yet saved.
		Preferences prefs = Gdx.app.getPreferences("edba.woodbridges.common");
		mCurrentStageNr = prefs.getInteger("STARTUP_STAGE", 1);
		mSound = prefs.getBoolean("SOUND", true);
		mMaxStageNr = mStage.mMaxStageNr;
		
		mScores = scores;
		
		// The check comes before any button, texture or font is created, so a throw here loads
		// nothing.
		if (mMaxStageNr < 1)
		{
			throw new Exception("Menu : no stages found!");			
		}
		
		// Buttons
		mButtons = new Array<Button>();
				
		// Positions and sizes are screen fractions; at 800x500 the play button sits at (544, 265)
		// with size 208x100.
		mButtons.add(new Button("data/menu/play.png", BUTTON_PLAY, new Vector2(0.68f*mWidth, 0.53f*mHeight),
			new Vector2(0.26f*mWidth, 0.20f*mHeight), false, "", new Vector2(0.0f, 0.0f), TextAlign.TEXT_ALIGN_CENTER,
			TextAlign.TEXT_ALIGN_BOTTOM, 1.0f, true, new Vector2(0.0f, 0.0f), new Vector2(0.75f, 0.25f),
			new Vector2(1.0f, 1.0f), new Vector2(0.0f, 1.0f), true));
		mButtons.add(new Button("data/menu/sound.png", BUTTON_SOUND, new Vector2(0.67f*mWidth, 0.38f*mHeight),
				new Vector2(0.26f*mWidth, 0.20f*mHeight), false, "", new Vector2(0.0f, 0.0f), TextAlign.TEXT_ALIGN_CENTER,
				TextAlign.TEXT_ALIGN_BOTTOM, 1.0f, true, new Vector2(0.0f, 0.0f), new Vector2(0.75f, 0.25f),
				new Vector2(1.0f, 1.0f), new Vector2(0.0f, 1.0f), true));
		// NOSOUND takes the same rectangle as SOUND; touchUp never shows it, and the sound toggle
		// instead swaps SOUND's texture.
		mButtons.add(new Button("data/menu/nosound.png", BUTTON_NOSOUND, new Vector2(0.67f*mWidth, 0.38f*mHeight),
				new Vector2(0.26f*mWidth, 0.20f*mHeight), false, "", new Vector2(0.0f, 0.0f), TextAlign.TEXT_ALIGN_CENTER,
				TextAlign.TEXT_ALIGN_BOTTOM, 1.0f, false, new Vector2(0.0f, 0.0f), new Vector2(0.75f, 0.25f),
				new Vector2(1.0f, 1.0f), new Vector2(0.0f, 1.0f), true));
		mButtons.add(new Button("data/menu/about.png", BUTTON_ABOUT, new Vector2(0.67f*mWidth, 0.24f*mHeight),
				new Vector2(0.26f*mWidth, 0.20f*mHeight), false, "", new Vector2(0.0f, 0.0f), TextAlign.TEXT_ALIGN_CENTER,
				TextAlign.TEXT_ALIGN_BOTTOM, 1.0f, true, new Vector2(0.0f, 0.0f), new Vector2(0.75f, 0.25f),
				new Vector2(1.0f, 1.0f), new Vector2(0.0f, 1.0f), true));
		mButtons.add(new Button("data/menu/exit.png", BUTTON_EXIT, new Vector2(0.69f*mWidth, 0.1f*mHeight),
				new Vector2(0.26f*mWidth, 0.20f*mHeight), false, "", new Vector2(0.0f, 0.0f), TextAlign.TEXT_ALIGN_CENTER,
				TextAlign.TEXT_ALIGN_BOTTOM, 1.0f, true, new Vector2(0.0f, 0.0f), new Vector2(0.75f, 0.25f),
				new Vector2(1.0f, 1.0f), new Vector2(0.0f, 1.0f), true));
		// Next and Prev take both size components from mWidth, so they keep a 2:1 shape at any
		// aspect ratio, for example 144x72 at width 800.
		mButtons.add(new Button("data/menu/next.png", BUTTON_NEXT, new Vector2(0.47f*mWidth, 0.1f*mHeight),
				new Vector2(0.18f*mWidth, 0.09f*mWidth), false, "", new Vector2(0.0f, 0.0f), TextAlign.TEXT_ALIGN_CENTER,
				TextAlign.TEXT_ALIGN_BOTTOM, 1.0f, true, new Vector2(0.0f, 0.0f), new Vector2(0.75f, 0.25f),
				new Vector2(1.0f, 1.0f), new Vector2(0.0f, 1.0f), true));
		mButtons.add(new Button("data/menu/prev.png", BUTTON_PREV, new Vector2(0.016f*mWidth, 0.1f*mHeight),
				new Vector2(0.18f*mWidth, 0.09f*mWidth), false, "", new Vector2(0.0f, 0.0f), TextAlign.TEXT_ALIGN_CENTER,
				TextAlign.TEXT_ALIGN_BOTTOM, 1.0f, true, new Vector2(0.0f, 0.0f), new Vector2(0.75f, 0.25f),
				new Vector2(1.0f, 1.0f), new Vector2(0.0f, 1.0f), true));
		// BACK takes PLAY's rectangle; touchUp shows it only on the about and message pages, where
		// PLAY is hidden.
		mButtons.add(new Button("data/menu/back.png", BUTTON_BACK, new Vector2(0.68f*mWidth, 0.53f*mHeight),
				new Vector2(0.26f*mWidth, 0.20f*mHeight), false, "", new Vector2(0.0f, 0.0f), TextAlign.TEXT_ALIGN_CENTER,
				TextAlign.TEXT_ALIGN_BOTTOM, 1.0f, false, new Vector2(0.0f, 0.0f), new Vector2(0.75f, 0.25f),
				new Vector2(1.0f, 1.0f), new Vector2(0.0f, 1.0f), true));
		
		// Must run after the buttons are added, since it looks up the SOUND button by ID; it also
		// writes the loaded flag back to preferences and picks the matching sound or nosound
		// texture.
		updateSoundSetting(mSound);
		
		// Background
        mTexBackground = new TextureRegion(new Texture(Gdx.files.internal("data/menu/background.png")));
		mTexBoard = new TextureRegion(new Texture(Gdx.files.internal("data/menu/board.png")));
		// Linear filtering smooths these textures when they are stretched to screen fractions; the
		// background and grass keep the default filter.
		mTexBoard.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mTexMaterials = new TextureRegion(new Texture(Gdx.files.internal("data/menu/materials.png")));
		mTexMaterials.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mTexPillar = new TextureRegion(new Texture(Gdx.files.internal("data/menu/pillar.png")));
		mTexPillar.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mTexWoodBridges = new TextureRegion(new Texture(Gdx.files.internal("data/menu/woodbridges.png")));
		mTexWoodBridges.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mTexEdba = new TextureRegion(new Texture(Gdx.files.internal("data/menu/edba.png")));
		mTexEdba.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mTexPlay = new TextureRegion(new Texture(Gdx.files.internal("data/common/button_play.png")));
		mTexPlay.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mTexGrass = new TextureRegion(new Texture(Gdx.files.internal("data/menu/grass.png")));
		
		// Fonts
		mFont64 = new BitmapFont(Gdx.files.internal("data/menu/URWPalladioL64.fnt"), Gdx.files.internal("data/menu/URWPalladioL64.png"), false);
		// The font textures get the same linear filtering as the menu art.
		mFont64.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mFont32 = new BitmapFont(Gdx.files.internal("data/menu/URWPalladioL32.fnt"), Gdx.files.internal("data/menu/URWPalladioL32.png"), false);
		mFont32.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		Utils.logMEM();
	}

	/**
	 * Sets the camera's zoom, viewport and position on every call rather than once, so the menu
	 * draws correctly however the passed-in camera was last left; the grass strip is drawn last so
	 * it lies over the bottom of every page.
	 */
	public void render(float deltaTime, SpriteBatch spriteBatch, ImmediateModeRenderer renderer)
	{
		// Matrix
		mCam.zoom = 1.0f;
		mCam.viewportWidth = mWidth;
		mCam.viewportHeight = mWidth/mAspectRatio;
		// Centring at half the width and height puts world (0, 0) at the bottom-left and (mWidth,
		// mHeight) at the top-right, for example position (400, 250) for 800x500.
		mCam.position.set(mWidth/2, mCam.viewportHeight/2, 0);
		
		// Draw
		spriteBatch.setProjectionMatrix(mCam.combined);
		spriteBatch.begin();
		{
			// Background
			spriteBatch.draw(mTexBackground, 0, 0, 0, 0, mWidth, mHeight, 1.0f, 1.0f, 0.0f);

			// A stage locked in restricted mode gets its board tinted to 80% grey; the colour is
			// reset to white right after, so later draws are not tinted.
			if ((mState == STATE_STAGES) && mFree && (mCurrentStageNr > mMaxStageNrFree))
			{
				spriteBatch.setColor(0.8f, 0.8f, 0.8f, 1.0f);
			}
			
			spriteBatch.draw(mTexBoard, mWidth*0.02f, 0, mWidth*0.66f, mHeight*0.96f);
			spriteBatch.setColor(Color.WHITE);
			
			spriteBatch.draw(mTexPillar, mWidth*0.770f, 0, mWidth*0.100f, mHeight*0.800f);
			spriteBatch.draw(mTexWoodBridges, mWidth*0.655f, mHeight*0.710f, mWidth*0.300f, mHeight*0.240f);
			
			// Buttons
			for (int i = 0; i < mButtons.size; i++)
			{
				// Each button draws itself through the menu camera.
				mButtons.get(i).render(spriteBatch, mCam, null);
			}
			
			// State
			switch (mState)
			{
				case STATE_STAGES:
					// Draws the stage number, its name in quotes, the materials icon strip with
					// each material's count below it, and the stage's best score.
					Utils.renderText(spriteBatch, mFont64, mCurrentStageNr + "", mHeight*0.100f, mWidth*0.060f, mHeight*0.900f, TextAlign.TEXT_ALIGN_LEFT, TextAlign.TEXT_ALIGN_TOP);
					Utils.renderText(spriteBatch, mFont64, "\"" + mStage.getStageName(mCurrentStageNr) + "\"", mHeight*0.058f, mWidth*0.380f, mHeight*0.880f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);	
					spriteBatch.draw(mTexMaterials, mWidth*0.240f, mHeight*0.700f, mWidth*0.340f, mHeight*0.060f);
					Utils.renderText(spriteBatch, mFont32, "Max score", mHeight*0.037f, mWidth*0.064f, mHeight*0.716f, TextAlign.TEXT_ALIGN_LEFT, TextAlign.TEXT_ALIGN_BOTTOM);
					Utils.renderText(spriteBatch, mFont32, mStage.getScore(mCurrentStageNr) + "", mHeight*0.044f, mWidth*0.130f, mHeight*0.660f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_BOTTOM);
					Utils.renderText(spriteBatch, mFont32, mStage.getStageWoodBeams(mCurrentStageNr) + "", mHeight*0.044f, mWidth*0.276f, mHeight*0.660f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_BOTTOM);
					Utils.renderText(spriteBatch, mFont32, mStage.getStageSteelBeams(mCurrentStageNr) + "", mHeight*0.044f, mWidth*0.342f, mHeight*0.660f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_BOTTOM);
					Utils.renderText(spriteBatch, mFont32, mStage.getStageRopes(mCurrentStageNr) + "", mHeight*0.044f, mWidth*0.412f, mHeight*0.660f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_BOTTOM);
					Utils.renderText(spriteBatch, mFont32, mStage.getStageRoadwayBeams(mCurrentStageNr) + "", mHeight*0.044f, mWidth*0.478f, mHeight*0.660f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_BOTTOM);
					Utils.renderText(spriteBatch, mFont32, mStage.getStageRailwayBeams(mCurrentStageNr) + "", mHeight*0.044f, mWidth*0.542f, mHeight*0.660f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_BOTTOM);

					Utils.renderText(spriteBatch, mFont32, "Local Scores", mHeight*0.037f, mWidth*0.064f, mHeight*0.570f, TextAlign.TEXT_ALIGN_LEFT, TextAlign.TEXT_ALIGN_BOTTOM);
					// An asterisk is appended when mScores.isAlive() returns true.
					Utils.renderText(spriteBatch, mFont32, "Global Scores" + (mScores.isAlive() ? " *" : ""), mHeight*0.037f, mWidth*0.348f, mHeight*0.570f, TextAlign.TEXT_ALIGN_LEFT, TextAlign.TEXT_ALIGN_BOTTOM);
					
					// Six rows of local and global scores for the current stage, each 0.048 of the
					// height below the previous one: row 0 at 0.500, row 5 at 0.260. Each stage's
					// score list therefore needs at least six items.
					for (int i = 0; i < 6; i++)
					{
						Utils.renderText(spriteBatch, mFont32, mScores.mStages.get(mCurrentStageNr - 1).mItems.get(i).mNameLocal, mHeight*0.037f, mWidth*0.064f, mHeight*(0.500f-0.048f*i), TextAlign.TEXT_ALIGN_LEFT, TextAlign.TEXT_ALIGN_BOTTOM);
						Utils.renderText(spriteBatch, mFont32, mScores.mStages.get(mCurrentStageNr - 1).mItems.get(i).mValueLocal + "", mHeight*0.037f, mWidth*0.310f, mHeight*(0.500f-0.048f*i), TextAlign.TEXT_ALIGN_RIGHT, TextAlign.TEXT_ALIGN_BOTTOM);
						Utils.renderText(spriteBatch, mFont32, mScores.mStages.get(mCurrentStageNr - 1).mItems.get(i).mNameGlobal, mHeight*0.037f, mWidth*0.358f, mHeight*(0.500f-0.048f*i), TextAlign.TEXT_ALIGN_LEFT, TextAlign.TEXT_ALIGN_BOTTOM);
						Utils.renderText(spriteBatch, mFont32, mScores.mStages.get(mCurrentStageNr - 1).mItems.get(i).mValueGlobal + "", mHeight*0.037f, mWidth*0.604f, mHeight*(0.500f-0.048f*i), TextAlign.TEXT_ALIGN_RIGHT, TextAlign.TEXT_ALIGN_BOTTOM);
					}
					break;
				// Static help text with two slices of the materials texture as icons, followed by
				// the logo.
				case STATE_ABOUT:
					Utils.renderText(spriteBatch, mFont32, "Build a strong wood bridge with your", mHeight*0.032f, mWidth*0.32f, mHeight*0.900f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					Utils.renderText(spriteBatch, mFont32, "fingers and press the green arrow", mHeight*0.032f, mWidth*0.32f, mHeight*0.850f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					Utils.renderText(spriteBatch, mFont32, "to drive the vehicle(s) over the bridge", mHeight*0.032f, mWidth*0.32f, mHeight*0.800f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					Utils.renderText(spriteBatch, mFont32, "To build the roadway/railway use:", mHeight*0.032f, mWidth*0.32f, mHeight*0.750f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					// Draws the 101 x 32 texel strip starting at x = 154 of the materials texture.
					// The call below draws the 154-wide strip before it, from x = 0.
					spriteBatch.draw(mTexMaterials.getTexture(), mWidth*0.250f, mHeight*0.650f, 0, 0, mWidth*0.128f, mWidth*0.032f, 1, 1, 0, 154, 0, 101, 32, false, false);	
					Utils.renderText(spriteBatch, mFont32, "Build the bridge structure", mHeight*0.032f, mWidth*0.32f, mHeight*0.650f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					Utils.renderText(spriteBatch, mFont32, "with wood and steel beams and ropes:", mHeight*0.032f, mWidth*0.32f, mHeight*0.600f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					spriteBatch.draw(mTexMaterials.getTexture(), mWidth*0.210f, mHeight*0.500f, 0, 0, mWidth*0.192f, mWidth*0.032f, 1, 1, 0, 0, 0, 154, 32, false, false);
					Utils.renderText(spriteBatch, mFont32, "Steel beams are stronger than wood beams.", mHeight*0.032f, mWidth*0.32f, mHeight*0.500f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					Utils.renderText(spriteBatch, mFont32, "Use as less material as you can", mHeight*0.032f, mWidth*0.32f, mHeight*0.450f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					Utils.renderText(spriteBatch, mFont32, "to get the highest score.", mHeight*0.032f, mWidth*0.32f, mHeight*0.400f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					spriteBatch.draw(mTexEdba, mWidth*0.230f, mHeight*0.170f, mWidth*0.180f, mWidth*0.180f);
					Utils.renderText(spriteBatch, mFont32, ":: Sample Studio - 2011 ::", mHeight*0.032f, mWidth*0.32f, mHeight*0.130f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_BOTTOM);
					break;
				// Reached by pressing Play on a locked stage; BACK is the only visible button and
				// leads back to the stage list.
				case STATE_FREEMSG:
					Utils.renderText(spriteBatch, mFont32, "To build this kind of bridge", mHeight*0.048f, mWidth*0.320f, mHeight*0.800f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					Utils.renderText(spriteBatch, mFont32, "get the full version", mHeight*0.048f, mWidth*0.320f, mHeight*0.700f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					Utils.renderText(spriteBatch, mFont32, "of WOOD BRIDGES", mHeight*0.048f, mWidth*0.320f, mHeight*0.600f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					Utils.renderText(spriteBatch, mFont32, "at the Android Market.", mHeight*0.048f, mWidth*0.320f, mHeight*0.500f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					Utils.renderText(spriteBatch, mFont32, "*** THANKS ***", mHeight*0.048f, mWidth*0.320f, mHeight*0.350f, TextAlign.TEXT_ALIGN_CENTER, TextAlign.TEXT_ALIGN_TOP);
					break;
			}

			// Grass
			spriteBatch.draw(mTexGrass, 0, 0, mWidth, mHeight*0.164f);
		}
		spriteBatch.end();
	}

	/**
	 * Asks each button, in list order, whether aPosition hits it and returns the first hit's ID,
	 * or BUTTON_NONE if none does. aCheckPressed is passed through unchanged: true from touchDown,
	 * false from drag and release.
	 */
	private int checkButton(Vector2 aPosition, boolean aCheckPressed)
	{
		for (int i = 0; i < mButtons.size; i++)
		{
			if (mButtons.get(i).checkPressed(aPosition, mCam, aCheckPressed))
			{
				return mButtons.get(i).mId;
			}
		}
		
		return BUTTON_NONE;
	}
	
	/**
	 * Stores the flag, saves it right away, and shows it by swapping the SOUND button's texture
	 * between sound.png and nosound.png; the ID stays BUTTON_SOUND, so the next tap toggles it
	 * back.
	 */
	private void updateSoundSetting(boolean aSound)
	{
		mSound = aSound;
		
		// write the new appearence of the button and write the preferences
		Preferences prefs = Gdx.app.getPreferences("edba.woodbridges.common");
		prefs.putBoolean("SOUND", mSound);
		prefs.flush();

		mButtons.get(getButtonByID(BUTTON_SOUND)).setTexture("data/menu/" + (mSound ? "" : "no") + "sound.png");
	}
	
	/**
	 * Clears mPressed on every button, so no button keeps its pressed flag after any release,
	 * whichever button was hit.
	 */
	private void unPressButtons()
	{
		for (int i = 0; i < mButtons.size; i++)
		{
			mButtons.get(i).mPressed = false;
		}
	}
	
	/**
	 * Wraps out-of-range values: with 20 stages, any value above 20 (such as 21 or 100) becomes 1
	 * and any value below 1 (such as 0 or -5) becomes 20. The result is saved as STARTUP_STAGE,
	 * which the constructor reads the next time the menu is built.
	 */
	private void setStageNr(int aNr)
	{
		mCurrentStageNr = aNr;
		if (mCurrentStageNr > mMaxStageNr)
		{
			mCurrentStageNr = 1;
		}
		
		if (mCurrentStageNr < 1)
		{
			mCurrentStageNr = mMaxStageNr;
		}
		
		Preferences prefs = Gdx.app.getPreferences("edba.woodbridges.common");
		prefs.putInteger("STARTUP_STAGE", mCurrentStageNr);
		prefs.flush();
	}
	
	/**
	 * Returns the list index for an ID, or BUTTON_NONE (-1) if it is absent; every ID looked up in
	 * this class is added in the constructor.
	 */
	private int getButtonByID(int aId)
	{
		for (int i = 0; i < mButtons.size; i++)
		{
			if (mButtons.get(i).mId == aId)
			{
				return i;
			}
		}
		
		return BUTTON_NONE;
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	// external event handler
	public void touchDown(int x, int y, int pointer, int button) 
	{
		// unproject turns window coordinates (origin top-left, y down) into the menu camera's
		// world coordinates in place.
		mCam.unproject(mTouchDownPoint.set(x, y, 0));
		mDraggPoint.set(mTouchDownPoint);
		mButtonDown = checkButton(new Vector2(mTouchDownPoint.x, mTouchDownPoint.y), true);
	}
	
	public void touchDragged(int x, int y, int pointer) 
	{
		Vector3 point = new Vector3();
		mCam.unproject(point.set(x, y, 0));
		mDraggPoint.set(point);
		// The returned ID is not needed during a drag; checkButton is still called with the new
		// point.
		checkButton(new Vector2(mDraggPoint.x, mDraggPoint.y), false);
	}
	
	// returns a button down identifier, if the right button pressed
	public int touchUp(int x, int y, int pointer, int button) 
	{
		mCam.unproject(mTouchUpPoint.set(x, y, 0));
		// ID of the button under the release point, compared below with the one under the press.
		int buttonUp = checkButton(new Vector2(mTouchUpPoint.x, mTouchUpPoint.y), false);
		int result = BUTTON_NONE;

		unPressButtons();
		
		// A press that began off any button, or a release over a different button, does nothing
		// beyond clearing the pressed flags above.
		if ((mButtonDown >= 0) && (mButtonDown == buttonUp))
		{
			switch (mButtonDown)
			{
				case BUTTON_PLAY:
					// On a locked stage, Play switches to the message page and hides every button
					// except BACK instead of returning a result.
					if (mFree && (mCurrentStageNr > mMaxStageNrFree))
					{
						mState = STATE_FREEMSG;
						mButtons.get(getButtonByID(BUTTON_PLAY)).mVisible = false;
						mButtons.get(getButtonByID(BUTTON_SOUND)).mVisible = false;
						mButtons.get(getButtonByID(BUTTON_NOSOUND)).mVisible = false;
						mButtons.get(getButtonByID(BUTTON_ABOUT)).mVisible = false;
						mButtons.get(getButtonByID(BUTTON_EXIT)).mVisible = false;
						mButtons.get(getButtonByID(BUTTON_NEXT)).mVisible = false;
						mButtons.get(getButtonByID(BUTTON_PREV)).mVisible = false;
						mButtons.get(getButtonByID(BUTTON_BACK)).mVisible = true;
					}
					else
					{					
						// Play and Exit are the only cases that give the caller a result other
						// than BUTTON_NONE.
						result = BUTTON_PLAY;
					}
					break;
				case BUTTON_ABOUT:
					mState = STATE_ABOUT;
					mButtons.get(getButtonByID(BUTTON_PLAY)).mVisible = false;
					mButtons.get(getButtonByID(BUTTON_SOUND)).mVisible = false;
					mButtons.get(getButtonByID(BUTTON_NOSOUND)).mVisible = false;
					mButtons.get(getButtonByID(BUTTON_ABOUT)).mVisible = false;
					mButtons.get(getButtonByID(BUTTON_EXIT)).mVisible = false;
					mButtons.get(getButtonByID(BUTTON_NEXT)).mVisible = false;
					mButtons.get(getButtonByID(BUTTON_PREV)).mVisible = false;
					mButtons.get(getButtonByID(BUTTON_BACK)).mVisible = true;
					break;
				case BUTTON_SOUND:
					updateSoundSetting(!mSound);
					break;
				case BUTTON_EXIT:
					result = BUTTON_EXIT;
					break;
				case BUTTON_NEXT:
					// setStageNr wraps from the last stage back to 1 and saves the choice; Prev
					// below wraps from 1 to the last stage.
					setStageNr(mCurrentStageNr + 1);
					break;
				case BUTTON_PREV:
					setStageNr(mCurrentStageNr - 1);
					break;
				case BUTTON_BACK:
					// Restores the stage list: the navigation buttons are shown again, and NOSOUND
					// and BACK are hidden.
					mState = STATE_STAGES;
					mButtons.get(getButtonByID(BUTTON_PLAY)).mVisible = true;
					mButtons.get(getButtonByID(BUTTON_SOUND)).mVisible = true;
					mButtons.get(getButtonByID(BUTTON_NOSOUND)).mVisible = false;
					mButtons.get(getButtonByID(BUTTON_ABOUT)).mVisible = true;
					mButtons.get(getButtonByID(BUTTON_EXIT)).mVisible = true;
					mButtons.get(getButtonByID(BUTTON_NEXT)).mVisible = true;
					mButtons.get(getButtonByID(BUTTON_PREV)).mVisible = true;
					mButtons.get(getButtonByID(BUTTON_BACK)).mVisible = false;
			}
		}
		

		return result;
	}
}
