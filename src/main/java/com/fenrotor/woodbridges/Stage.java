/*
 * Runs one bridge-building stage of a libGDX game with Box2D physics. It loads the stage from an
 * SVG drawing, lets the player draw beams and ropes between whole-unit points, then simulates
 * vehicles crossing and scores the material left unused. setAsActive must be called first: it
 * rebuilds the Box2D world, parses the drawing, creates vehicles and buttons and restores the
 * saved layout. The touch callbacks switch between a building state (with pan, zoom, insert and
 * delete sub-modes) and a simulating state, while render steps the world and draws each frame.
 * Conns, anchors and statics own bodies in mWorld; stage joints between them exist only from
 * startSimulation until stopSimulation.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.fenrotor.woodbridges.Conn.ConnType;
import com.fenrotor.woodbridges.StaticBody.StaticBodyType;

import java.util.Timer;
import java.util.TimerTask;

public class Stage {
	
	/**
	 * Joint strength categories read by getMaxForce. The four beam kinds and ROPE come from a
	 * conn's type, ANCHOR stands for a fixed anchor, and WAY stands for any static conn.
	 */
	public enum ObjectType {
		BEAM_WOOD,
		BEAM_STEEL,
		BEAM_ROADWAY,
		BEAM_RAILWAY,
		ROPE,
		ANCHOR,
		WAY
	};
	
	/**
	 * Kind of the stage's prebuilt way, chosen per stage by setWayType; parseSVG turns "way"
	 * polylines into static roadway or railway conns according to it.
	 */
	public enum WayType {
		ROADWAY,
		RAILWAY
	};
	
	/**
	 * Indexes into mTexConns. The constructor adds the textures in exactly this order, so a new
	 * constant needs its texture added at the matching position.
	 */
	public static final int TEX_WOOD = 0;
	public static final int TEX_STEEL = 1;
	public static final int TEX_ROADWAY = 2;
	public static final int TEX_RAILWAY = 3;
	public static final int TEX_ROPE = 4;
	public static final int TEX_ROADWAYSTATIC = 5;
	public static final int TEX_RAILWAYSTATIC = 6;
	public static final int TEX_JOINT = 7;
	
	/**
	 * When true, the constructor creates a Box2D debug renderer, and render draws only physics
	 * shapes instead of sprites.
	 */
	private boolean mDebug = false;
	/**
	 * When false, pan clamps the camera so the view stays within the stage area.
	 */
	private boolean mAllowPanToOutside = false;
	private boolean mShowFPS = false;
	
	/**
	 * Number of the active stage, starting at 1. It selects the data folder, the saved layout, the
	 * messages and every per-stage table.
	 */
	private int mStageNr;
	private Timer mTimerMsg;
	
	private World mWorld = null;
	/**
	 * Physics advances a fixed 1/60 s per rendered frame. mInvDeltaTime must stay the inverse of
	 * mDeltaTime, because joint reaction forces are read with it.
	 */
	private float mInvDeltaTime = 60.0f;
	private float mDeltaTime = 1.0f/mInvDeltaTime;
	private float mG = 9.81f;
	/**
	 * Base joint breaking force. getMaxForce scales it by the average of the two joined materials'
	 * factors below, with 1.0 used for anchors and ways.
	 */
	private float mMaxForce = 8600.0f;
	private float mConnSteelForceFactor = 0.9f;
	private float mBeamWoodForceFactor = 0.5f;
	private float mBeamRoadwayForceFactor = 0.6f;
	private float mBeamRailWayForceFactor = 0.7f;
	private float mRopeForceFactor = 0.4f;
	/**
	 * Grid spacing in world units. It is also the drag length below which deleting picks the
	 * nearest single beam instead of using a rectangle.
	 */
	private float mGridSize = 1.0f;
	/**
	 * Largest allowed horizontal and vertical extent of a beam, with each axis checked separately;
	 * mRopeMatrixSize is the same limit for ropes.
	 */
	private float mBeamMatrixSize = 3.0f;
	private float mRopeMatrixSize = 10.0f;
	
	/**
	 * Per-stage multiplier applied to every joint strength by getMaxForce; it is set by
	 * setMaxForceFactor.
	 */
	private float mMaxForceFactor;
	/**
	 * Largest joint reaction force seen during the current simulation; startSimulation resets it.
	 */
	private float mMaxForceSim;
	
	private float mRopeMaxForce = 6000.0f;
	
	/**
	 * Score cost of each material. Every piece costs its value, and each world unit of its length
	 * costs a further fiftieth of that value (see getScore and getCurrentScore).
	 */
	private long mValueBeamsRoadway = 1000;
	private long mValueBeamsRailway = 1000;
	private long mValueBeamsSteel = 700;
	private long mValueRopes = 500;
	private long mValueBeamsWood = 250;
	
	/**
	 * Per-stage quotas, filled by setMaterialsQuantities from the getStage* tables.
	 */
	private int mMaxBeamsWood;
	private int mMaxBeamsSteel;
	private int mMaxBeamsRoadway;
	private int mMaxBeamsRailway;
	private int mMaxRopes;

	/**
	 * Pieces currently placed, recounted from mConns by updateButtonsQuantities.
	 */
	private int mCurrentBeamsWood;
	private int mCurrentBeamsSteel;
	private int mCurrentBeamsRoadway;
	private int mCurrentBeamsRailway;
	private int mCurrentRopes;

	private float mAnchorSize = 0.4f;
	
	/**
	 * Button ids.
	 */
	private final int BUTTON_PLAY = 0;
	private final int BUTTON_ZOOMIN = 1;
	private final int BUTTON_ZOOMOUT = 2;
	private final int BUTTON_DELETE = 3;
	private final int BUTTON_UNDO = 4;
	private final int BUTTON_MENU = 5;
	private final int BUTTON_BEAMSTEEL = 6;
	private final int BUTTON_BEAMWOOD = 7;
	private final int BUTTON_RAILWAY = 8;
	private final int BUTTON_ROADWAY = 9;
	private final int BUTTON_ROPE = 10;
	private final int BUTTON_CANCEL = 11;
	private final int BUTTON_SCORE = 12;
	private final int BUTTON_MSG = 13;
	
	/**
	 * Type given to the next drawn conn. The material buttons set it, and setAsActive defaults it
	 * to roadway or railway.
	 */
	private ConnType mCurrentObjectType;
	/**
	 * Touch points in world coordinates. The down point anchors pans and pinches, and the points
	 * ending in 1 hold the second finger of a pinch.
	 */
	private Vector3 mTouchDownPoint = new Vector3();
	private Vector3 mTouchDownPoint1 = new Vector3();
	private Vector3 mTouchUpPoint = new Vector3();
	private Vector3 mDraggPoint = new Vector3();
	private Vector3 mDraggPoint1 = new Vector3();
	
	/**
	 * Top-level state held in mState. The STATE_BUILDING_* values are a separate sub-mode in
	 * mStateBuilding that only matters while building.
	 */
	private final int STATE_SIMULATING = 0;
	private final int STATE_BUILDING = 1;
	private final int STATE_WIN = 2;
	
	private final int STATE_BUILDING_PAN = 0;
	private final int STATE_BUILDING_ZOOM = 1;
	private final int STATE_BUILDING_INSERT = 2;
	private final int STATE_BUILDING_DELETE = 3;
	
	private int mState;
	private int mStateBuilding;
	/**
	 * Id of the button under the first touch, or -1. A button acts only when the touch is released
	 * over the same id.
	 */
	private int mButtonDown;
	
	/**
	 * Set by updateDraggingPoint: true when the drawn end point is outside every invalid area and
	 * the beam is not a duplicate. render colours the preview red when it is false.
	 */
	public boolean mIsAllowedPoint;

	// earth statics
	private Array<StaticBody> mStatics = new Array<StaticBody>();
	
	// anchor points
	private Array<Anchor> mAnchors = new Array<Anchor>();
	
	// connections (ropes, beams)
	private Array<Conn> mConns = new Array<Conn>();
	/**
	 * Orders mConns in resetWorld before their bodies are created.
	 */
	private ConnComparator mConnComparator = new ConnComparator();
	
	// invalid areas to construct beams
	private Array<Polygon> mInvalids = new Array<Polygon>();
	
	// grid parameters
	private boolean mShowGrid;
	/**
	 * Vertical range of grid points to draw. It comes from the "grid_on" and "grid_off" circles,
	 * or else runs from 0 to the drawing height.
	 */
	private float mGridOn;
	private float mGridOff;
	
	// stage joints
	private Array<StageJoint> mJoints = new Array<StageJoint>();
	/**
	 * Distinct anchor and conn end points, rebuilt by updateJointsDrawing after every change to
	 * the layout.
	 */
	private Array<Vector2> mJointsDrawing;
	/**
	 * Start and end of the beam being drawn, or the corners of the delete rectangle.
	 */
	private Vector2 mDrawingStart;
	private Vector2 mDrawingEnd;
	
	// vehicles
	private Array<Vehicle> mVehicles;
	/**
	 * Vehicle start and finish points, indexed by the number after "start_" and "finish_" in the
	 * SVG labels.
	 */
	private Array<Vector2> mStarts;
	private Array<Vector2> mFinishes;
	
	// physics debug renderer
	private Box2DDebugRenderer mRenderer;
	
	// foregrounds
	private Array<StageForeground> mForegrounds;
	
	/**
	 * Pulse value cycling from 0.5 up toward 1.0, passed to conn and anchor rendering while
	 * building.
	 */
	private float mDrawingJointsHighlightFactor;
	
	private Scores mScores;
	private String mScoresDefaultName;
	private WayType mWayType;
	
	public int mMaxStageNr;
	/**
	 * Shared by render's loops: force holds the latest joint reaction force, and index and
	 * jointIndex are loop counters.
	 */
	float force;
	int index;
	int jointIndex;
	/**
	 * Set by updateDraggingPoint when the drawn end point lands on an anchor or on the end of a
	 * player's conn; render then tints the preview green.
	 */
	public boolean mIsAnchorEndPoint;
	
	private boolean mSound;
	
	private float mMusicVolume;
	
	// Renderer
	private float mWidth, mHeight;
	private TextureRegion mTexBackground;
	private TextureRegion mTexCursor;
	private TextureRegion mTexBeamDraw;
	private TextureRegion mTexGrid;
	/**
	 * Cursor and grid-point sizes, derived from the viewport height in setAsActive.
	 */
	private float mCursorSize;
	private float mGridPointSize;
	private OrthographicCamera mCam;
	private float mAspectRatio;
	private BitmapFont mFont32;
	private Array<TextureRegion> mTexConns;
	private Array<Button> mButtons;
	
	
	/**
	 * Creates empty object lists, reads the default player name and music volume from the common
	 * preferences, and loads the shared font and textures. Stage content is loaded later by
	 * setAsActive.
	 */
	public Stage(boolean showGrid, OrthographicCamera cam, float aspectRatio, Scores scores) {
		mStatics = new Array<StaticBody>();
		mAnchors = new Array<Anchor>();
		mConns = new Array<Conn>();
		// Ordered, so removeIndex shifts later conns down and keeps their relative order.
		mConns.ordered = true;
		mConnComparator = new ConnComparator();
		mInvalids = new Array<Polygon>();
		mShowGrid = showGrid;
		mJoints = new Array<StageJoint>();
		mJointsDrawing = new Array<Vector2>();
		mDrawingStart = new Vector2();
		mDrawingEnd = new Vector2();
		mVehicles = new Array<Vehicle>();
		mStarts = new Array<Vector2>();
		mFinishes = new Array<Vector2>();
		// create a Box2D debug renderer
		if (mDebug) {
			mRenderer = new Box2DDebugRenderer();
		}
		mForegrounds = new Array<StageForeground>();
		mDrawingJointsHighlightFactor = 0.0f;
		// max stage number
		setMaxStageNr();
		// setMaxStageNr must run before this, because the score table is initialized with
		// mMaxStageNr stages.
		mScores = scores;
		// global prefs
		mScores.initialize(6, mMaxStageNr);
		mScoresDefaultName = Gdx.app.getPreferences("edba.woodbridges.common").
				getString("SCORES_DEFAULT_NAME", "anon");
		mMusicVolume = Gdx.app.getPreferences("edba.woodbridges.common").
				getFloat("VEHICLES_MUSIC_VOLUME", 0.8f);
		// graphics
		mCam = cam;
		mAspectRatio = aspectRatio;
		mFont32 = new BitmapFont(
				Gdx.files.internal("data/common/URWPalladioL32.fnt"),
				Gdx.files.internal("data/common/URWPalladioL32.png"),
				false);
		mFont32.getRegion().getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		// the stage draws in world units, a few pixels each: glyphs must not snap to whole ones
		mFont32.setUseIntegerPositions(false);
		
		mTexCursor = new TextureRegion(new Texture("data/common/cursor.png"));
		mTexCursor.getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		
		mTexBeamDraw = new TextureRegion(new Texture("data/common/beam_draw.png"));
		mTexBeamDraw.getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		
		mTexGrid = new TextureRegion(new Texture("data/common/grid.png"));
		mTexGrid.getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		
		// Textures are added in TEX_* order so that get(TEX_...) finds the right one.
		mTexConns = new Array<TextureRegion>();
		mTexConns.add(new TextureRegion(new Texture("data/common/beam_wood.png")));
		mTexConns.get(TEX_WOOD).getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		mTexConns.add(new TextureRegion(new Texture("data/common/beam_steel.png")));
		mTexConns.get(TEX_STEEL).getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		mTexConns.add(new TextureRegion(new Texture("data/common/beam_roadway.png")));
		mTexConns.get(TEX_ROADWAY).getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		mTexConns.add(new TextureRegion(new Texture("data/common/beam_railway.png")));
		mTexConns.get(TEX_RAILWAY).getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		mTexConns.add(new TextureRegion(new Texture("data/common/rope.png")));
		mTexConns.get(TEX_ROPE).getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		mTexConns.add(new TextureRegion(new Texture("data/common/beam_roadwaystatic.png")));
		mTexConns.get(TEX_ROADWAYSTATIC).getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		mTexConns.add(new TextureRegion(new Texture("data/common/beam_railwaystatic.png")));
		mTexConns.get(TEX_RAILWAYSTATIC).getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		mTexConns.add(new TextureRegion(new Texture("data/common/joint.png")));
		mTexConns.get(TEX_JOINT).getTexture().setFilter(
				TextureFilter.Linear,
				TextureFilter.Linear);
		
		mButtons = new Array<Button>();
	}
	
	/**
	 * Releases the debug renderer, the world and the vehicles, then sets mStatics, mAnchors and
	 * mConns to null, so no other method may be called afterwards.
	 */
	public void dispose() {
		// world
		if (mRenderer != null) {
			mRenderer.dispose();
			mRenderer = null;
		}
		if (mWorld != null) {
			mWorld.dispose();
			mWorld = null;
		}
		// objects
		mStatics.clear();
		mStatics = null;
		mAnchors.clear();
		mAnchors = null;
		for (int i = 0; i < mVehicles.size; i++) {
			mVehicles.get(i).dispose();
		}
		mVehicles.clear();
		mStarts.clear();
		mFinishes.clear();
		mConns.clear();
		mConns = null;
	}
	
	/**
	 * Recreates mWorld from the kept object lists. Joints and bodies are removed from the old
	 * world and vehicles are disposed before it is disposed. Then every conn, static and anchor
	 * adds new bodies to a fresh world with gravity mG pointing down. Vehicles are not recreated
	 * here, so callers follow with addVehicles.
	 */
	private void resetWorld() {
		int i;
		// destroy everything
		if (mWorld != null) {
			// Stage joints are destroyed while their bodies still exist. In Box2D, destroying a
			// body also destroys its joints, which would leave stale entries in mJoints.
			clearJoints();
			for (i = 0; i < mConns.size; i++) {
				mConns.get(i).removeFromWorld(mWorld);
			}
			for (i = 0; i < mStatics.size; i++) {
				mStatics.get(i).removeFromWorld(mWorld);
			}
			for (i = 0; i < mAnchors.size; i++) {
				mAnchors.get(i).removeFromWorld(mWorld);
			}
			for (i = 0; i < mVehicles.size; i++) {
				mVehicles.get(i).dispose();
			}
			mVehicles.clear();
			mWorld.dispose();
		}
		mWorld = null;
		// prepare world
		mWorld = new World(new Vector2(0, -mG), true);
		// Conns get their bodies in the order mConnComparator defines, not in drawing order.
		mConns.sort(mConnComparator);
		for (i = 0; i < mConns.size; i++) {
			mConns.get(i).addToWorld(mWorld, mRopeMaxForce);
		}
		for (i = 0; i < mStatics.size; i++) {
			mStatics.get(i).addToWorld(mWorld);
		}
		for (i = 0; i < mAnchors.size; i++) {
			mAnchors.get(i).addToWorld(mWorld);
		}
	}
	
	/**
	 * Empties every stage list and disposes the vehicles and foreground textures, so the next
	 * setAsActive starts from an empty stage. Conns and statics are dropped without removing their
	 * bodies, which go with the world in the next resetWorld.
	 */
	private void clearObjects() {
		// objects
		mJoints.clear();
		mConns.clear();
		mStatics.clear();
		mAnchors.clear();
		mInvalids.clear();
		for (int i = 0; i < mVehicles.size; i++) {
			mVehicles.get(i).dispose();
		}
		mVehicles.clear();
		mStarts.clear();
		mFinishes.clear();
		for (int i = 0; i < mForegrounds.size; i++)
			if (mForegrounds.get(i).mTex != null)
				mForegrounds.get(i).mTex.getTexture().dispose();
		mForegrounds.clear();
	}
	
	/**
	 * Stages 3, 9 and 16 get a railway; these are also the only stages with railway quotas and
	 * train vehicles. A stage number not listed keeps the previous value.
	 */
	private void setWayType() {
		switch (mStageNr) {
			case 1: mWayType = WayType.ROADWAY; break;
			case 2: mWayType = WayType.ROADWAY; break;
			case 3: mWayType = WayType.RAILWAY; break;
			case 4: mWayType = WayType.ROADWAY; break;
			case 5: mWayType = WayType.ROADWAY; break;
			case 6: mWayType = WayType.ROADWAY; break;
			case 7: mWayType = WayType.ROADWAY; break;
			case 8: mWayType = WayType.ROADWAY; break;
			case 9: mWayType = WayType.RAILWAY; break;
			case 10: mWayType = WayType.ROADWAY; break;
			case 11: mWayType = WayType.ROADWAY; break;
			case 12: mWayType = WayType.ROADWAY; break;
			case 13: mWayType = WayType.ROADWAY; break;
			case 14: mWayType = WayType.ROADWAY; break;
			case 15: mWayType = WayType.ROADWAY; break;
			case 16: mWayType = WayType.RAILWAY; break;
			case 17: mWayType = WayType.ROADWAY; break;
			case 18: mWayType = WayType.ROADWAY; break;
			case 19: mWayType = WayType.ROADWAY; break;
			case 20: mWayType = WayType.ROADWAY; break;
			case 21: mWayType = WayType.ROADWAY; break;
			case 22: mWayType = WayType.ROADWAY; break;
			case 23: mWayType = WayType.ROADWAY; break;
			case 24: mWayType = WayType.ROADWAY; break;
			case 25: mWayType = WayType.ROADWAY; break;
		}
	}
	
	/**
	 * Creates the active stage's vehicles in mWorld, reading start and finish points by index. The
	 * SVG must therefore supply start_ and finish_ points up to the highest index a case uses: 1
	 * for stages 8, 11, 14, 19 and 20, and 2 for stages 21 and 23. If a point is missing,
	 * Array.get throws. The exception is printed, vehicles added before it stay, and the music
	 * volume is not applied.
	 */
	private void addVehicles() {
		try {
			switch (mStageNr) {
				case 1: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 25.0f, 0.1f,
							mStarts.get(0), new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(0),
							false, true, mSound);
					mVehicles.add(v);
				}; break;
				case 2: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 20.0f, 0.1f,
							mStarts.get(0), new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					v.addPartVehicle(1, 20.0f, 0.1f);
					v.addPartLoad(0, 1, 10.0f, 0.1f);
					v.addPartLoad(1, 1, 10.0f, 0.1f);
					mVehicles.add(v);
				}; break;
				case 3: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.TRAIN, 28.0f, 0.1f,
							mStarts.get(0), new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 7000.0f, mFinishes.get(0), false, true, mSound);
					v.addPartVehicle(1, 20.0f, 0.1f);
					mVehicles.add(v);
				}; break;
				case 4: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.RACE_CAR, 5.0f, 0.1f,
							mStarts.get(0), new Vector2(18.0f, 0.0f), 1.0f, 1.0f, 500.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
				}; break;
				case 5: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(6.0f, 0.0f), 1.0f, 0.5f, 900.0f, mFinishes.get(0), false, true, mSound);
					v.addPartVehicle(1, 10.0f, 0.1f);
					v.addPartLoad(0, 2, 10.0f, 0.3f);
					v.addPartLoad(1, 3, 10.0f, 0.5f);
					mVehicles.add(v);
				}; break;
				case 6: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(7.0f, 0.0f), 2.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
				}; break;
				case 7: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
				}; break;
				case 8: {
					Vehicle vCop = new Vehicle(mWorld, Vehicle.VehicleType.RACE_CAR, 10.0f, 0.1f,
								mStarts.get(0), new Vector2(10.0f, 0.0f), 1.0f, 1.0f, 500.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(vCop);
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.POLICE_CAR, 14.0f, 0.1f,
								mStarts.get(1), new Vector2(12.0f, 0.0f), 1.0f, 1.0f, 100.0f, mFinishes.get(1), true, true, mSound);
					mVehicles.add(v);
				}; break;
				case 9: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.TRAIN, 24.0f, 0.1f,
									mStarts.get(0), new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 12000.0f, mFinishes.get(0), false, true, mSound);
					v.addPartVehicle(1, 15.0f, 0.1f);
					v.addPartVehicle(2, 6.0f, 0.1f);
					v.addPartVehicle(2, 6.0f, 0.1f);
					v.addPartVehicle(2, 6.0f, 0.1f);
					mVehicles.add(v);
				}; break;
				case 10: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(6.0f, 0.0f), 2.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
				}; break;
				case 11: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.RACE_CAR, 10.0f, 0.1f,
								mStarts.get(0), new Vector2(20.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
					Vehicle vCop = new Vehicle(mWorld, Vehicle.VehicleType.RACE_CAR_RL, 10.0f, 0.1f,
								mStarts.get(1), new Vector2(-20.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(1), false, false, mSound);
					mVehicles.add(vCop);
				}; break;
				case 12: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(6.0f, 0.0f), 0.8f, 0.6f, 1100.0f, mFinishes.get(0), false, true, mSound);
					v.addPartVehicle(1, 10.0f, 0.1f);
					v.addPartLoad(0, 2, 10.0f, 0.3f);
					v.addPartLoad(1, 3, 10.0f, 0.5f);
					mVehicles.add(v);
				}; break;
				case 13: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 25.0f, 0.1f,
							mStarts.get(0), new Vector2(6.0f, 0.0f), 2.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
				}; break;
				case 14: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 25.0f, 0.1f,
							mStarts.get(0), new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
					Vehicle v1 = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 25.0f, 0.1f,
							mStarts.get(1), new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(1), false, true, mSound);
					mVehicles.add(v1);
				}; break;
				case 15: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.RACE_CAR, 5.0f, 0.1f,
							mStarts.get(0), new Vector2(4.0f, 0.0f), 1.5f, 1.0f, 900.0f, mFinishes.get(0), false, true, mSound);
					v.addPartVehicle(1, 15.0f, 0.1f);
					v.addPartLoad(0, 1, 10.0f, 0.3f);
					v.addPartLoad(1, 2, 10.0f, 0.3f);
					v.addPartLoad(2, 1, 10.0f, 0.3f);
					mVehicles.add(v);
				}; break;
				case 16: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.TRAIN, 24.0f, 0.1f,
									mStarts.get(0), new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 12000.0f, mFinishes.get(0), false, true, mSound);
					v.addPartVehicle(1, 15.0f, 0.1f);
					v.addPartVehicle(3, 26.0f, 0.1f);
					v.addPartVehicle(3, 26.0f, 0.1f);
					v.addPartVehicle(3, 26.0f, 0.1f);
					v.addPartVehicle(3, 26.0f, 0.1f);
					v.addPartVehicle(3, 26.0f, 0.1f);
					mVehicles.add(v);
				}; break;
				case 17: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
				}; break;
				case 18: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(6.5f, 0.0f), 2.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
				}; break;
				case 19: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.RACE_CAR, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(22.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
					Vehicle vCop = new Vehicle(mWorld, Vehicle.VehicleType.RACE_CAR_RL, 10.0f, 0.1f,
								mStarts.get(1), new Vector2(-22.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(1), false, false, mSound);
					mVehicles.add(vCop);
				}; break;
				case 20: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.RACE_CAR_RL, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(-16.0f, 0.0f), 1.0f, 1.0f, 500.0f, mFinishes.get(0), false, false, mSound);
					mVehicles.add(v);
					Vehicle vCop = new Vehicle(mWorld, Vehicle.VehicleType.POLICE_CAR_RL, 14.0f, 0.1f,
								mStarts.get(1), new Vector2(-12.0f, 0.0f), 1.0f, 1.0f, 100.0f, mFinishes.get(1), true, false, mSound);
					mVehicles.add(vCop);
				}; break;
				case 21: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.RACE_CAR, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(20.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
					Vehicle vCop = new Vehicle(mWorld, Vehicle.VehicleType.RACE_CAR_RL, 10.0f, 0.1f,
								mStarts.get(1), new Vector2(-20.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(1), false, false, mSound);
					mVehicles.add(vCop);
					Vehicle v1 = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 10.0f, 0.1f,
							mStarts.get(2), new Vector2(6.5f, 0.0f), 2.1f, 0.8f, 800.0f, mFinishes.get(2), false, true, mSound);
					mVehicles.add(v1);
				}; break;
				case 22: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(4.0f, 0.0f), 0.6f, 0.4f, 2100.0f, mFinishes.get(0), false, true, mSound);
					v.addPartVehicle(1, 10.0f, 0.1f);
					v.addPartLoad(0, 2, 10.0f, 0.3f);
					v.addPartLoad(1, 3, 10.0f, 0.5f);
					mVehicles.add(v);
				}; break;
				case 23: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 25.0f, 0.1f,
							mStarts.get(0), new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(0), false, true, mSound);
					mVehicles.add(v);
					Vehicle vCop = new Vehicle(mWorld, Vehicle.VehicleType.POLICE_CAR_RL, 14.0f, 0.1f,
								mStarts.get(1), new Vector2(-6.0f, 0.0f), 1.0f, 1.0f, 100.0f, mFinishes.get(1), false, false, mSound);
					mVehicles.add(vCop);
					Vehicle v1 = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 25.0f, 0.1f,
							mStarts.get(2), new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 800.0f, mFinishes.get(2), false, true, mSound);
					mVehicles.add(v1);
				}; break;
				case 24: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.RACE_CAR, 5.0f, 0.1f,
							mStarts.get(0), new Vector2(10.0f, 0.0f), 1.5f, 1.0f, 1600.0f, mFinishes.get(0), false, true, mSound);
					v.addPartVehicle(1, 15.0f, 0.1f);
					v.addPartLoad(0, 1, 10.0f, 0.3f);
					mVehicles.add(v);
				}; break;
				case 25: {
					Vehicle v = new Vehicle(mWorld, Vehicle.VehicleType.NORMAL_CAR, 10.0f, 0.1f,
							mStarts.get(0), new Vector2(4.0f, 0.0f), 0.8f, 0.6f, 2100.0f, mFinishes.get(0), false, true, mSound);
					v.addPartVehicle(1, 10.0f, 0.1f);
					v.addPartLoad(0, 4, 10.0f, 0.1f);
					mVehicles.add(v);
				}; break;
			}
			// Applied after all vehicles exist, because it walks mVehicles.
			setVehiclesMusicVolume();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads stage stageNr and starts it in building state; throws when the SVG cannot be loaded.
	 * The steps must run in order. The world is rebuilt before parseSVG adds bodies to it, and
	 * setWayType runs before parseSVG picks the way conn types. Vehicles need the parsed start and
	 * finish points, and the camera needs mWidth from the drawing. Quotas must be known before the
	 * material buttons are created. restore runs last, because addObject checks quotas and writes
	 * button texts.
	 */
	public void setAsActive(int stageNr) throws Exception {
		mStageNr = stageNr;
		mCurrentBeamsWood = 0;
		mCurrentBeamsSteel = 0;
		mCurrentBeamsRailway = 0;
		mCurrentBeamsRoadway = 0;
		mCurrentRopes = 0;
		// The sound setting is re-read on every activation, so the vehicles built below use the
		// current choice.
		mSound = Gdx.app.getPreferences("edba.woodbridges.common").getBoolean("SOUND", true);
		mStarts.clear();
		mFinishes.clear();
		// The lists are expected to be empty here, because clearObjects runs on the menu button,
		// so this mostly yields a fresh world for parseSVG to fill.
		resetWorld();
		setWayType();
		// parse svg drawing
		if (!parseSVG(Gdx.files.internal("data/stages/" + mStageNr + "/drawing.svg"), 0.1f)) {
			throw new Exception("Stage : SVG error!");
		}
		addVehicles();
		// prepare camera view
		mCam.viewportWidth = mWidth;
		// The viewport spans the drawing's width, and its height follows the screen aspect ratio,
		// not the drawing height. Example: width 40 with aspect 1.6 gives a 40 x 25 view centred
		// at (20, 12.5).
		mCam.viewportHeight = mWidth / mAspectRatio;
		mCam.position.set(mWidth / 2, mCam.viewportHeight / 2, 0);
		// Button positions and sizes are multiples of this sixth of the view height.
		float buttonHeight = mCam.viewportHeight / 6.0f;
		// factor
		setMaxForceFactor(mStageNr);
		// generate quantities
		setMaterialsQuantities(mStageNr);
					
		// create buttons
		for (int i = 0; i < mButtons.size; i++)
			mButtons.get(i).dispose();
		mButtons.clear();
		// Play and cancel share the top-left slot. Cancel starts hidden and is shown only while
		// simulating.
		mButtons.add(new Button(
				"data/common/button_play.png", 
				BUTTON_PLAY, 
				new Vector2(
						0.0f, 
						mWidth / mAspectRatio - 1.5f * buttonHeight), 
				new Vector2(
						1.5f * buttonHeight, 
						1.5f * buttonHeight),
				false,
				"",
				new Vector2(0.5f, 0.3f),
				WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
				WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
				0.25f * buttonHeight,
				true,
				new Vector2(0.0f, 0.0f),
				new Vector2(0.75f, 0.25f),
				new Vector2(1.0f, 1.0f),
				new Vector2(0.0f, 1.0f),
				false));
		mButtons.add(new Button(
				"data/common/button_cancel.png", 
				BUTTON_CANCEL, 
				new Vector2(
						0.0f, 
						mWidth / mAspectRatio - 1.5f * buttonHeight), 
				new Vector2(
						1.5f * buttonHeight, 
						1.5f * buttonHeight),
				false,
				"",
				new Vector2(0.5f, 0.3f),
				WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
				WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
				0.25f * buttonHeight,
				false,
				new Vector2(0.0f, 0.0f),
				new Vector2(0.75f, 0.25f),
				new Vector2(1.0f, 1.0f),
				new Vector2(0.0f, 1.0f),
				false));
		mButtons.add(new Button(
				"data/common/button_zoomin.png", 
				BUTTON_ZOOMIN, 
				new Vector2(
						0.0f, 
						0.0f), 
				new Vector2(
						1.6f * buttonHeight, 
						1.6f * buttonHeight),
				false,
				"",
				new Vector2(0.5f, 0.3f),
				WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
				WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
				0.25f * buttonHeight,
				true,
				new Vector2(0.0f, 0.0f),
				new Vector2(0.75f, 0.75f),
				new Vector2(0.4f, 0.95f),
				new Vector2(0.0f, 1.0f),
				false));
		mButtons.add(new Button(
				"data/common/button_zoomout.png", 
				BUTTON_ZOOMOUT, 
				new Vector2(
						0.0f, 
						0.0f), 
				new Vector2(
						1.6f * buttonHeight, 
						1.6f * buttonHeight),
				false,
				"",
				new Vector2(0.5f, 0.3f),
				WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
				WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
				0.25f * buttonHeight,
				true,
				new Vector2(0.0f, 0.0f),
				new Vector2(1.0f, 0.0f),
				new Vector2(0.95f, 0.4f),
				new Vector2(0.75f, 0.75f),
				false));
		mButtons.add(new Button(
				"data/common/button_delete.png", 
				BUTTON_DELETE, 
				new Vector2(
						1.6f * buttonHeight, 
						0.0f), 
				new Vector2(
						buttonHeight, 
						buttonHeight),
				false,
				"",
				new Vector2(0.5f, 0.3f),
				WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
				WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
				0.25f * buttonHeight,
				true,
				new Vector2(0.0f, 0.0f),
				new Vector2(1.0f, 0.0f),
				new Vector2(0.725f, 0.64f),
				new Vector2(0.275f, 0.64f),
				false));
		mButtons.add(new Button(
				"data/common/button_undo.png", 
				BUTTON_UNDO, 
				new Vector2(
						2.6f * buttonHeight, 
						0.0f), 
				new Vector2(
						buttonHeight, 
						buttonHeight),
				false,
				"",
				new Vector2(0.5f, 0.3f),
				WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
				WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
				0.25f * buttonHeight,
				true,
				new Vector2(0.0f, 0.0f),
				new Vector2(1.0f, 0.0f),
				new Vector2(0.725f, 0.64f),
				new Vector2(0.275f, 0.64f),
				false));
		mButtons.add(new Button(
				"data/common/button_menu.png", 
				BUTTON_MENU, 
				new Vector2(
						mWidth - 1.5f * buttonHeight, 
						mWidth / mAspectRatio - 1.5f * buttonHeight), 
				new Vector2(
						1.5f * buttonHeight, 
						1.5f * buttonHeight),
				false,
				"",
				new Vector2(0.5f, 0.3f),
				WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
				WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
				0.25f * buttonHeight,
				true,
				new Vector2(1.0f, 0.0f),
				new Vector2(1.0f, 1.0f),
				new Vector2(0.0f, 1.0f),
				new Vector2(0.25f, 0.25f),
				false));
		mButtons.add(new Button(
				"data/common/button_score.png", 
				BUTTON_SCORE, 
				new Vector2(
						mWidth - 3.5f * buttonHeight, 
						mWidth / mAspectRatio - 0.8f * buttonHeight), 
				new Vector2(
						2.0f * buttonHeight, 
						0.8f * buttonHeight),
				true,
				"0",
				new Vector2(0.5f, 0.94f),
				WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
				WoodBridges.TextAlign.TEXT_ALIGN_TOP,
				0.25f * buttonHeight,
				true,
				new Vector2(1.0f, 0.0f),
				new Vector2(1.0f, 1.0f),
				new Vector2(0.0f, 1.0f),
				new Vector2(0.25f, 0.25f),
				false));
		// Material buttons are laid out right to left along the bottom edge, each one
		// button-height wide. One is created only for a material whose quota is above zero, and
		// its label shows the remaining count.
		float buttonX = mWidth - buttonHeight;
		
		// Roadway and railway exclude each other here, and the first one available becomes the
		// default drawing type. If a stage has neither, mCurrentObjectType keeps its previous
		// value.
		if (mMaxBeamsRoadway > 0) {
			mButtons.add(new Button(
					"data/common/button_roadway.png", 
					BUTTON_ROADWAY, 
					new Vector2(
							buttonX, 
							0.0f), 
					new Vector2(
							buttonHeight, 
							buttonHeight),
					true,
					"" + mMaxBeamsRoadway,
					new Vector2(0.5f, 0.34f),
					WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
					WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
					0.25f * buttonHeight,
					true,
					new Vector2(0.0f, 0.0f),
					new Vector2(1.0f, 0.0f),
					new Vector2(0.725f, 0.64f),
					new Vector2(0.275f, 0.64f),
					false));
			buttonX -= buttonHeight;
			mCurrentObjectType = ConnType.ROADWAY;	
		}
		else if (mMaxBeamsRailway > 0) {
			mButtons.add(new Button(
					"data/common/button_railway.png", 
					BUTTON_RAILWAY, 
					new Vector2(
							buttonX, 
							0.0f), 
					new Vector2(
							buttonHeight, 
							buttonHeight),
					true,
					"" + mMaxBeamsRailway,
					new Vector2(0.5f, 0.34f),
					WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
					WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
					0.25f * buttonHeight,
					true,
					new Vector2(0.0f, 0.0f),
					new Vector2(1.0f, 0.0f),
					new Vector2(0.725f, 0.64f),
					new Vector2(0.275f, 0.64f),
					false));
			buttonX -= buttonHeight;
			mCurrentObjectType = ConnType.RAILWAY;
		}
		
		if (mMaxRopes > 0) {
			mButtons.add(new Button(
					"data/common/button_rope.png", 
					BUTTON_ROPE, 
					new Vector2(
							buttonX, 
							0.0f), 
					new Vector2(
							buttonHeight, 
							buttonHeight),
					true,
					"" + mMaxRopes,
					new Vector2(0.5f, 0.34f),
					WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
					WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
					0.25f * buttonHeight,
					true,
					new Vector2(0.0f, 0.0f),
					new Vector2(1.0f, 0.0f),
					new Vector2(0.725f, 0.64f),
					new Vector2(0.275f, 0.64f),
					false));
			buttonX -= buttonHeight;
		}
		if (mMaxBeamsSteel > 0) {
			mButtons.add(new Button(
					"data/common/button_beamsteel.png", 
					BUTTON_BEAMSTEEL, 
					new Vector2(
							buttonX, 
							0.0f), 
					new Vector2(
							buttonHeight, 
							buttonHeight),
					true,
					"" + mMaxBeamsSteel,
					new Vector2(0.5f, 0.34f),
					WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
					WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
					0.25f * buttonHeight,
					true,
					new Vector2(0.0f, 0.0f),
					new Vector2(1.0f, 0.0f),
					new Vector2(0.725f, 0.64f),
					new Vector2(0.275f, 0.64f),
					false));
			buttonX -= buttonHeight;
		}
		if (mMaxBeamsWood > 0) {
			mButtons.add(new Button(
					"data/common/button_beamwood.png", 
					BUTTON_BEAMWOOD, 
					new Vector2(
							buttonX, 
							0.0f), 
					new Vector2(
							buttonHeight, 
							buttonHeight),
					true,
					"" + mMaxBeamsWood,
					new Vector2(0.5f, 0.34f),
					WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
					WoodBridges.TextAlign.TEXT_ALIGN_BOTTOM,
					0.25f * buttonHeight,
					true,
					new Vector2(0.0f, 0.0f),
					new Vector2(1.0f, 0.0f),
					new Vector2(0.725f, 0.64f),
					new Vector2(0.275f, 0.64f),
					false));
			buttonX -= buttonHeight;
		}
		// Full-width banner across the middle of the view. Its text is replaced per stage below,
		// and later by the win messages.
		mButtons.add(new Button(
				"data/common/button_msg.png", 
				BUTTON_MSG, 
				new Vector2(
						0.0f * mWidth, 
						0.375f * mWidth / mAspectRatio), 
				new Vector2(
						mWidth, 
						0.25f * mWidth / mAspectRatio),
				true,
				"START",
				new Vector2(0.5f, 0.5f),
				WoodBridges.TextAlign.TEXT_ALIGN_CENTER,
				WoodBridges.TextAlign.TEXT_ALIGN_MIDDLE,
				0.05f * mWidth / mAspectRatio,
				true,
				new Vector2(0.0f, 0.0f),
				new Vector2(1.0f, 0.0f),
				new Vector2(1.0f, 1.0f),
				new Vector2(0.0f, 1.0f),
				false));
		// stage messages
		switch (mStageNr) {
			case 1: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "My first bridge!"; break;
			case 2: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Use as less material as you can."; break;
			case 3: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "The train is really heavy!"; break;
			case 4: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "The car will have to jump..."; break;
			case 5: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Don't lose the luggage!"; break;
			case 6: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "The island!"; break;
			case 7: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Build a structure on top of the metal tower."; break;
			case 8: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Don't let the police catch you!"; break;
			case 9: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Steel beams are stronger than wood beams."; break;
			case 10: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "A big challenge!"; break;
			case 11: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "A matter of timing."; break;
			case 12: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Don't lose the luggage!"; break;
			case 13: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "The importance of the steel."; break;
			case 14: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Double bridge."; break;
			case 15: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Avoid the sand."; break;
			case 16: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "5 heavy wagons"; break;
			case 17: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "The real balance"; break;
			case 18: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "No anchor points available!"; break;
			case 19: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Dual jump"; break;
			case 20: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Don't let the police catch you!"; break;
			case 21: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "A matter of timing."; break;
			case 22: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Don't lose the luggage!"; break;
			case 23: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Triple bridge."; break;
			case 24: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Half of the bridge."; break;
			case 25: mButtons.get(getButtonByID(BUTTON_MSG)).mText = "The grass is green."; break;
		}	
		// background texture
		if (mTexBackground != null)
			mTexBackground.getTexture().dispose();
		// A JPEG background is preferred; otherwise a PNG with the same name must exist.
		if (Gdx.files.internal("data/stages/" + stageNr + "/background.jpg").exists()) {
			mTexBackground = new TextureRegion(new Texture("data/stages/" + stageNr + "/background.jpg"));
		}
		else {
			mTexBackground = new TextureRegion(new Texture("data/stages/" + stageNr + "/background.png"));
		}
		// hide the stage message after a while
		if (mTimerMsg != null)
			mTimerMsg.cancel();
		mTimerMsg = new Timer();
		// The message is hidden after 2.5 s: a java.util.Timer thread hands it to the render
		// thread. The previous activation's Timer is cancelled first.
		mTimerMsg.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						mButtons.get(getButtonByID(BUTTON_MSG)).mVisible = false;
					}
				});
			}
		}, 2500);
		// The cursor is a sixth of the view height, and a grid point is 1/128 of it, since 12 * (h
		// / 12) / 128 = h / 128.
		mCursorSize = mCam.viewportHeight / 6.0f;
		mGridPointSize = 12.0f * (mCam.viewportHeight / 12.0f) / 128.0f;
		// start design state
		mState = STATE_BUILDING;
		// Every activation starts in building state and pan sub-mode, whatever state the previous
		// stage ended in.
		mStateBuilding = STATE_BUILDING_PAN;
		// restore
		restore();
		// restore already calls this for each conn it adds; this call also covers stages with no
		// saved conns, so the anchors alone are listed.
		updateJointsDrawing();
	}
	
	/**
	 * Counts stage folders that contain drawing.svg, starting at 1 and stopping at the first
	 * missing one or at 1000. Example: folders 1 to 25 present and 26 absent give 25, while a
	 * missing folder 3 gives 2 even if later folders exist.
	 */
	public void setMaxStageNr() {
		boolean found = true;
		mMaxStageNr = 0;
		while (found && mMaxStageNr < 1000) {
			if (Gdx.files.internal("data/stages/" + (mMaxStageNr + 1) + "/drawing.svg").exists() == true) {
				mMaxStageNr++;
			}
			else {
				found = false;
			}
		}
	}
	
	/**
	 * Returns the name shown in the stage list. Numbers outside 1..mMaxStageNr give the
	 * placeholder, even when a name is listed for them.
	 */
	public String getStageName(int stageNr) {
		String result = "------";
		if (stageNr > 0 && stageNr <= mMaxStageNr) {
			switch (stageNr) {
				case 1: result = "My first bridge"; break;
				case 2: result = "Over the river"; break;
				case 3: result = "The heavy train"; break;
				case 4: result = "Jump"; break;
				case 5: result = "Over the trees"; break;
				case 6: result = "Small island"; break;
				case 7: result = "Balance"; break;
				case 8: result = "The pursuit"; break;
				case 9: result = "InterRail"; break;
				case 10: result = "Tunnel"; break;
				case 11: result = "Crash"; break;
				case 12: result = "Mountain"; break;
				case 13: result = "Two trees"; break;
				case 14: result = "Double"; break;
				case 15: result = "Beach"; break;
				case 16: result = "Heavy load"; break;
				case 17: result = "Balance 2"; break;
				case 18: result = "Canyon"; break;
				case 19: result = "Double jump"; break;
				case 20: result = "The pursuit 2"; break;
				case 21: result = "Jump and cross"; break;
				case 22: result = "Mountain 2"; break;
				case 23: result = "Triple"; break;
				case 24: result = "Big fall"; break;
				case 25: result = "The wall"; break;
			}
		}
		return result;
	}
	
	/**
	 * Material quota tables: each getStage* method returns the number of pieces allowed in a
	 * stage, and 0 outside 1..mMaxStageNr. They set both the building limits and the full score
	 * that getScore starts from.
	 */
	public int getStageWoodBeams(int stageNr) {
		int result = 0;
		if (stageNr > 0 && stageNr <= mMaxStageNr) {
			switch (stageNr) {
				case 1: result = 8; break;
				case 2: result = 11; break;
				case 3: result = 48; break;
				case 4: result = 13; break;
				case 5: result = 33; break;
				case 6: result = 42; break;
				case 7: result = 14; break;
				case 8: result = 12; break;
				case 9: result = 34; break;
				case 10: result = 9; break;
				case 11: result = 5; break;
				case 12: result = 28; break;
				case 13: result = 1; break;
				case 14: result = 14; break;
				case 15: result = 24; break;
				case 16: result = 91; break;
				case 17: result = 25; break;
				case 18: result = 31; break;
				case 19: result = 8; break;
				case 20: result = 18; break;
				case 21: result = 23; break;
				case 22: result = 15; break;
				case 23: result = 18; break;
				case 24: result = 13; break;
				case 25: result = 11; break;
			}
		}
		return result;
	}
	
	/**
	 * Steel beam quota; only stages 9, 13, 21 and 25 have any.
	 */
	public int getStageSteelBeams(int stageNr) {
		int result = 0;
		if (stageNr > 0 && stageNr <= mMaxStageNr) {
			switch (stageNr) {
				case 1: result = 0; break;
				case 2: result = 0; break;
				case 3: result = 0; break;
				case 4: result = 0; break;
				case 5: result = 0; break;
				case 6: result = 0; break;
				case 7: result = 0; break;
				case 8: result = 0; break;
				case 9: result = 4; break;
				case 10: result = 0; break;
				case 11: result = 0; break;
				case 12: result = 0; break;
				case 13: result = 1; break;
				case 14: result = 0; break;
				case 15: result = 0; break;
				case 16: result = 0; break;
				case 17: result = 0; break;
				case 18: result = 0; break;
				case 19: result = 0; break;
				case 20: result = 0; break;
				case 21: result = 4; break;
				case 22: result = 0; break;
				case 23: result = 0; break;
				case 24: result = 0; break;
				case 25: result = 3; break;
			}
		}
		return result;
	}
	
	/**
	 * Rope quota; only stages 10, 13 and 22 have any.
	 */
	public int getStageRopes(int stageNr) {
		int result = 0;
		if (stageNr > 0 && stageNr <= mMaxStageNr) {
			switch (stageNr) {
				case 1: result = 0; break;
				case 2: result = 0; break;
				case 3: result = 0; break;
				case 4: result = 0; break;
				case 5: result = 0; break;
				case 6: result = 0; break;
				case 7: result = 0; break;
				case 8: result = 0; break;
				case 9: result = 0; break;
				case 10: result = 2; break;
				case 11: result = 0; break;
				case 12: result = 0; break;
				case 13: result = 2; break;
				case 14: result = 0; break;
				case 15: result = 0; break;
				case 16: result = 0; break;
				case 17: result = 0; break;
				case 18: result = 0; break;
				case 19: result = 0; break;
				case 20: result = 0; break;
				case 21: result = 0; break;
				case 22: result = 1; break;
				case 23: result = 0; break;
				case 24: result = 0; break;
				case 25: result = 0; break;
			}
		}
		return result;
	}
	
	/**
	 * Roadway beam quota; every listed stage has some except the railway stages 3, 9 and 16.
	 */
	public int getStageRoadwayBeams(int stageNr) {
		int result = 0;
		if (stageNr > 0 && stageNr <= mMaxStageNr) {
			switch (stageNr) {
				case 1: result = 2; break;
				case 2: result = 4; break;
				case 3: result = 0; break;
				case 4: result = 2; break;
				case 5: result = 7; break;
				case 6: result = 14; break;
				case 7: result = 3; break;
				case 8: result = 4; break;
				case 9: result = 0; break;
				case 10: result = 4; break;
				case 11: result = 2; break;
				case 12: result = 6; break;
				case 13: result = 3; break;
				case 14: result = 12; break;
				case 15: result = 9; break;
				case 16: result = 0; break;
				case 17: result = 1; break;
				case 18: result = 5; break;
				case 19: result = 2; break;
				case 20: result = 3; break;
				case 21: result = 4; break;
				case 22: result = 10; break;
				case 23: result = 18; break;
				case 24: result = 6; break;
				case 25: result = 4; break;
			}
		}
		return result;
	}
	
	/**
	 * Railway beam quota; only stages 3, 9 and 16 have any.
	 */
	public int getStageRailwayBeams(int stageNr) {
		int result = 0;
		if (stageNr > 0 && stageNr <= mMaxStageNr) {
			switch (stageNr) {
				case 1: result = 0; break;
				case 2: result = 0; break;
				case 3: result = 6; break;
				case 4: result = 0; break;
				case 5: result = 0; break;
				case 6: result = 0; break;
				case 7: result = 0; break;
				case 8: result = 0; break;
				case 9: result = 9; break;
				case 10: result = 0; break;
				case 11: result = 0; break;
				case 12: result = 0; break;
				case 13: result = 0; break;
				case 14: result = 0; break;
				case 15: result = 0; break;
				case 16: result = 16; break;
				case 17: result = 0; break;
				case 18: result = 0; break;
				case 19: result = 0; break;
				case 20: result = 0; break;
				case 21: result = 0; break;
				case 22: result = 0; break;
				case 23: result = 0; break;
				case 24: result = 0; break;
				case 25: result = 0; break;
			}
		}
		return result;
	}
	
	/**
	 * Sets mMaxForceFactor for the stage. Every listed stage uses 1.0, and an out-of-range number
	 * leaves the previous value. The returned value is 0.
	 */
	public int setMaxForceFactor(int stageNr) {
		int result = 0;
		if (stageNr > 0 && stageNr <= mMaxStageNr) {
			switch (stageNr) {
				case 1: mMaxForceFactor = 1.0f; break;
				case 2: mMaxForceFactor = 1.0f; break;
				case 3: mMaxForceFactor = 1.0f; break;
				case 4: mMaxForceFactor = 1.0f; break;
				case 5: mMaxForceFactor = 1.0f; break;
				case 6: mMaxForceFactor = 1.0f; break;
				case 7: mMaxForceFactor = 1.0f; break;
				case 8: mMaxForceFactor = 1.0f; break;
				case 9: mMaxForceFactor = 1.0f; break;
				case 10: mMaxForceFactor = 1.0f; break;
				case 11: mMaxForceFactor = 1.0f; break;
				case 12: mMaxForceFactor = 1.0f; break;
				case 13: mMaxForceFactor = 1.0f; break;
				case 14: mMaxForceFactor = 1.0f; break;
				case 15: mMaxForceFactor = 1.0f; break;
				case 16: mMaxForceFactor = 1.0f; break;
				case 17: mMaxForceFactor = 1.0f; break;
				case 18: mMaxForceFactor = 1.0f; break;
				case 19: mMaxForceFactor = 1.0f; break;
				case 20: mMaxForceFactor = 1.0f; break;
				case 21: mMaxForceFactor = 1.0f; break;
				case 22: mMaxForceFactor = 1.0f; break;
				case 23: mMaxForceFactor = 1.0f; break;
				case 24: mMaxForceFactor = 1.0f; break;
				case 25: mMaxForceFactor = 1.0f; break;
			}
		}
		return result;
	}
	
	/**
	 * Builds the stage from labelled SVG shapes. Circles become anchors, vehicle starts and
	 * finishes, or grid limits; rectangles become foregrounds; polylines become ground edges, ways
	 * or no-build areas. restitution applies to ground edges only. Returns false when the file
	 * could not be read whole; a label such as "start_x" throws NumberFormatException instead.
	 */
	private boolean parseSVG(FileHandle file, float restitution) {
		// A failed load returns false, which setAsActive turns into an exception.
		SVG svg = new SVG(file);
		if (!svg.mLoaded)
			return false;
		// The drawing's size becomes the stage size used by the camera, the grid, the pan limits
		// and new conns.
		mWidth = svg.mWidth;
		mHeight = svg.mHeight;
		mGridOn = 0.0f;
		mGridOff = svg.mHeight;
		// circles: anchors, starts, finishes and grid limits
		for (int i = 0; i < svg.mCircles.size; i++) {
			if (svg.mCircles.get(i).mLabel.compareToIgnoreCase("anchor") == 0) {
				// Anchors get their bodies in mWorld right away, so resetWorld must already have
				// created it.
				Anchor anchor = new Anchor(svg.mCircles.get(i).mCenter, mAnchorSize);
				anchor.addToWorld(mWorld);
				mAnchors.add(anchor);
			}
			else if (svg.mCircles.get(i).mLabel.startsWith("start_")) {
				int ipos = Integer.parseInt(svg.mCircles.get(i).mLabel.replace("start_", ""));
				// The lists grow with zero vectors up to the parsed index, so labels may come in
				// any order. Example: if "start_1" is seen first, the list gets two entries, and
				// the first stays at (0,0) until "start_0" sets it.
				while (ipos + 1 > mStarts.size)
					mStarts.add(new Vector2());
				mStarts.get(ipos).set(svg.mCircles.get(i).mCenter);
			}
			else if (svg.mCircles.get(i).mLabel.startsWith("finish_")) {
				int ipos = Integer.parseInt(svg.mCircles.get(i).mLabel.replace("finish_", ""));
				while (ipos + 1 > mFinishes.size)
					mFinishes.add(new Vector2());
				mFinishes.get(ipos).set(svg.mCircles.get(i).mCenter);
			}
			else if (svg.mCircles.get(i).mLabel.compareToIgnoreCase("grid_on") == 0) {
				mGridOn = svg.mCircles.get(i).mCenter.y;
			}
			else if (svg.mCircles.get(i).mLabel.compareToIgnoreCase("grid_off") == 0) {
				mGridOff = svg.mCircles.get(i).mCenter.y;
			}
		}
		// rectangles: foregrounds
		for (int i = 0; i < svg.mRects.size; i++) {
			if (svg.mRects.get(i).mLabel.startsWith("foreground_")) {
				StageForeground sf = new StageForeground();
				String sfid = svg.mRects.get(i).mLabel;
				sfid = sfid.replace("foreground_", "");
				// A missing foreground image is only logged; the foreground is still added, with
				// no texture.
				if (Gdx.files.internal("data/stages/" + mStageNr + "/foreground_" + sfid + ".png").exists()) {
					sf.mTex = new TextureRegion(
							new Texture("data/stages/" + mStageNr + "/foreground_" + sfid + ".png"));
				}
				else 
					Gdx.app.log("STAGE", "foreground ERROR: " +
							"data/stages/" + mStageNr + "/foreground_" + sfid + ".png" + " NOT found");
				// The rectangle's mP is its centre and mD its size, so the corner is the centre
				// minus half the size. Example: centre (10, 5) with size (4, 2) gives corner (8,
				// 4).
				sf.x = svg.mRects.get(i).mP.x - svg.mRects.get(i).mD.x / 2.0f;
				sf.y = svg.mRects.get(i).mP.y - svg.mRects.get(i).mD.y / 2.0f;
				sf.mWidth = svg.mRects.get(i).mD.x;
				sf.mHeight = svg.mRects.get(i).mD.y;
				mForegrounds.add(sf);
			}
		}
		// polylines: ground, way and invalid areas
		for (int i = 0; i < svg.mPolys.size; i++) {
			if (svg.mPolys.get(i).mLabel.compareToIgnoreCase("ground") == 0) {
				// Each consecutive pair of vertices becomes one edge, and the line is left open: 4
				// vertices make 3 edges.
				for (int j = 0; j < svg.mPolys.get(i).mVertices.size - 1; j++) {
					StaticBody staticBody = new StaticBody(StaticBodyType.EDGE,
										svg.mPolys.get(i).mVertices.get(j), 
										svg.mPolys.get(i).mVertices.get(j + 1), 
										0.0f, restitution);
					staticBody.addToWorld(mWorld);
					mStatics.add(staticBody);
				}
			}
			else if (svg.mPolys.get(i).mLabel.compareToIgnoreCase("way") == 0) {
				for (int j = 0; j < svg.mPolys.get(i).mVertices.size - 1; j++) {
					// Way segments become static conns of the stage's way type. They sit in mConns
					// beside the player's pieces, but saving, scoring and deleting skip them
					// through isStatic.
					Conn c = new Conn(
								mWayType == WayType.ROADWAY ? ConnType.STATIC_ROADWAY : ConnType.STATIC_RAILWAY, 
								svg.mPolys.get(i).mVertices.get(j), 
								svg.mPolys.get(i).mVertices.get(j + 1),
								mWidth);
					c.addToWorld(mWorld, mRopeMaxForce);
					mConns.add(c);
				}
			}
			else if (svg.mPolys.get(i).mLabel.compareToIgnoreCase("invalid") == 0) {
				Polygon poly = new Polygon();
				for (int j = 0; j < svg.mPolys.get(i).mVertices.size; j++)
					poly.mPoints.add(new Vector2(svg.mPolys.get(i).mVertices.get(j)));
				// The first vertex is appended again so the point list closes on itself, the same
				// form deleteObjects builds for its rectangle.
				poly.mPoints.add(new Vector2(svg.mPolys.get(i).mVertices.get(0)));
				mInvalids.add(poly);
			}
		}
		return true;
	}
	
	/**
	 * Copies the stage's quotas. It must run before the material buttons are created and before
	 * restore adds the saved conns.
	 */
	private void setMaterialsQuantities(int stageNr) {
		mMaxBeamsWood = getStageWoodBeams(stageNr);
		mMaxBeamsSteel = getStageSteelBeams(stageNr);
		mMaxBeamsRailway = getStageRailwayBeams(stageNr);
		mMaxBeamsRoadway = getStageRoadwayBeams(stageNr);
		mMaxRopes = getStageRopes(stageNr);
	}
	
	/**
	 * Sums the lengths of the player's conns of one type; static way conns are skipped.
	 */
	private float getConnsSize(ConnType type) {
		float result = 0.0f;
		for (int i = 0; i < mConns.size; i++) {
			if (mConns.get(i).isStatic() == false && mConns.get(i).mType == type) {
				result += mConns.get(i).mP1.dst(mConns.get(i).mP2);
			}
		}
		return result;
	}
	
	/**
	 * Returns the stage's maximum score: every allowed piece at its value, plus a length charge as
	 * if each piece had its longest possible size, the diagonal of the size limit. Example for
	 * stage 1, with a beam diagonal of sqrt(18) ≈ 4.243: 2 roadway beams give 2000 + (long)169.7 =
	 * 2169, 8 wood beams give 2000 + 169 = 2169, for a total of 4338.
	 */
	public long getScore(int stageNr) {
		float beamMaxSize = (float) Math.sqrt(mBeamMatrixSize * mBeamMatrixSize + mBeamMatrixSize * mBeamMatrixSize);
		float ropeMaxSize = (float) Math.sqrt(mRopeMatrixSize * mRopeMatrixSize + mRopeMatrixSize * mRopeMatrixSize);
		return
			getStageRoadwayBeams(stageNr) * mValueBeamsRoadway + 
			(long)(getStageRoadwayBeams(stageNr) * beamMaxSize * mValueBeamsRoadway / 50.0f) +
			getStageRailwayBeams(stageNr) * mValueBeamsRailway + 
			(long)(getStageRailwayBeams(stageNr) * beamMaxSize * mValueBeamsRailway / 50.0f) + 
			getStageSteelBeams(stageNr) * mValueBeamsSteel + 
			(long)(getStageSteelBeams(stageNr) * beamMaxSize * mValueBeamsSteel / 50.0f) +
			getStageRopes(stageNr) * mValueRopes +
			(long)(getStageRopes(stageNr) * ropeMaxSize * mValueRopes / 50.0f) + 
			getStageWoodBeams(stageNr) * mValueBeamsWood +
			(long)(getStageWoodBeams(stageNr) * beamMaxSize * mValueBeamsWood / 50.0f);
	}
	
	/**
	 * Subtracts what the placed pieces cost: each piece's value, plus its actual length times
	 * value / 50, truncated per type. Unused or shorter material therefore raises the score.
	 * Example in stage 1: one wood beam of length 3 costs 250 + 15, leaving 4338 - 265 = 4073.
	 */
	private long getCurrentScore() {
		return getScore(mStageNr) -
			(mCurrentBeamsRoadway * mValueBeamsRoadway + 
			(long)(getConnsSize(ConnType.ROADWAY) * mValueBeamsRoadway / 50.0f) +
			mCurrentBeamsRailway * mValueBeamsRailway + 
			(long)(getConnsSize(ConnType.RAILWAY) * mValueBeamsRailway / 50.0f) + 
			mCurrentBeamsSteel * mValueBeamsSteel + 
			(long)(getConnsSize(ConnType.STEEL) * mValueBeamsSteel / 50.0f) +
			mCurrentRopes * mValueRopes +
			(long)(getConnsSize(ConnType.ROPE) * mValueRopes / 50.0f) + 
			mCurrentBeamsWood * mValueBeamsWood +
			(long)(getConnsSize(ConnType.WOOD) * mValueBeamsWood / 50.0f));
	}
	
	/**
	 * Returns false when the point lies inside any of the SVG's invalid areas; with no such areas,
	 * every point is allowed.
	 */
	public boolean isAllowedPoint(Vector2 point) {
		for (int i = 0; i < mInvalids.size; i++) {
			if (mInvalids.get(i).checkPointInside(point)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves the camera by (dx, dy) world units. When clamped, each axis is limited so the visible
	 * half-extent, viewportWidth / 2 * zoom, stays inside 0..viewportWidth (and likewise for
	 * height). Example: viewport width 40 at zoom 0.5 keeps x within 10..30. Only the direction of
	 * motion is clamped, so a zero delta leaves that axis untouched.
	 */
	public boolean pan(float dx, float dy) {
		if (mAllowPanToOutside == false) {
			if (dx < 0.0) {
				if (mCam.position.x + dx < mCam.viewportWidth / 2.0f * mCam.zoom) {
					mCam.position.x = mCam.viewportWidth / 2.0f * mCam.zoom; 
				} else
					mCam.position.x += dx;
			} else if (dx > 0.0) {
				if (mCam.position.x + dx > mCam.viewportWidth - 
						mCam.viewportWidth / 2.0f * mCam.zoom) {
					mCam.position.x = mCam.viewportWidth - 
							mCam.viewportWidth / 2.0f * mCam.zoom; 
				} else
					mCam.position.x += dx;
			}
			// y
			if (dy < 0.0) {
				if (mCam.position.y + dy < mCam.viewportHeight / 2.0f * mCam.zoom) {
					mCam.position.y = mCam.viewportHeight / 2.0f * mCam.zoom; 
				} else
					mCam.position.y += dy;
			} else if (dy > 0.0) {
				if (mCam.position.y + dy > mCam.viewportHeight - 
					   mCam.viewportHeight / 2.0f * mCam.zoom) {
					mCam.position.y = mCam.viewportHeight - 
							mCam.viewportHeight / 2.0f * mCam.zoom; 
				} else
					mCam.position.y += dy;
			}
		} else {
			// pan inside, outside allowed
			mCam.position.x += dx;
			mCam.position.y += dy;
		}
		mCam.update();
		return true;
	}
	
	/**
	 * Changes the zoom by factor; a positive factor zooms out. The result is clamped so at least
	 * 10 world units stay visible across (zoom * mWidth ≥ 10) and at most the whole width (zoom ≤
	 * 1). Example: mWidth 50 allows zoom between 0.2 and 1. x and y are not used.
	 */
	public boolean zoom(float x, float y, float factor) {
		mCam.zoom += factor;
		if (mCam.zoom * mWidth  < 10.0f) 
			mCam.zoom = 10.0f / mWidth;
		if (mCam.zoom > 1.0f) 
			mCam.zoom = 1.0f;
		// Tiny pans in both directions on each axis re-apply pan's clamps, pulling the camera back
		// inside the stage after the visible area changed.
		pan(0.0000001f, 0.0f);
		pan(- 0.0000001f, 0.0f);
		pan(0.0f, 0.0000001f);
		pan(0.0f, - 0.0000001f);
		return true;
	}
	
	/**
	 * Draws one frame. While simulating, it first advances the physics: it steps the world, breaks
	 * overloaded joints, updates ropes and vehicles and checks for a win. The building and
	 * simulation scenes draw in different orders, and the debug flag replaces all sprite drawing
	 * with Box2D debug shapes.
	 */
	public void render(float deltaTime, SpriteBatch spriteBatch,
			ImmediateModeRenderer immediateRenderer) {
		spriteBatch.setProjectionMatrix(mCam.combined);

		if (mState == STATE_SIMULATING) {
			// if was simulating (not stopped!)
			// simulate world physics
			if (mState == STATE_SIMULATING) {
				// A fixed step regardless of deltaTime, with 6 velocity and 6 position iterations.
				mWorld.step(mDeltaTime, 6, 6);
			}
			// reset conn stress values
			for (int i = 0; i < mConns.size; i++) {
				mConns.get(i).mStress = 0.0f;
			}
			// for all joints
			for (jointIndex = 0; jointIndex < mJoints.size;) {
				// A joint breaks when its reaction force, computed with the step's inverse time,
				// exceeds the strength getMaxForce gave it. After a removal the scan restarts at
				// 0, because removeIndex shifts the remaining joints. Example: a wood-to-wood
				// joint has a limit of 4300, so a reaction of 4500 removes it.
				force = mJoints.get(jointIndex).mJoint.getReactionForce(mInvDeltaTime).len();
				// verify breaking
				if (force > mJoints.get(jointIndex).mMaxForce) {
					// remove from rope joints
					for (int i = 0; i < mConns.size; i++) {
						// Ropes keep references to their end joints; these are cleared before the
						// joint is destroyed, so no rope keeps a reference to a destroyed joint.
						Conn c = mConns.get(i);
						if (c.mType == ConnType.ROPE) {
							if (mJoints.get(jointIndex).mJoint == c.mRopeJoint1)
								c.mRopeJoint1 = null;
							if (mJoints.get(jointIndex).mJoint == c.mRopeJoint2)
								c.mRopeJoint2 = null;
						}
					}
					// delete joint
					mWorld.destroyJoint(mJoints.get(jointIndex).mJoint);
					mJoints.removeIndex(jointIndex);
					jointIndex = 0;
				}
				else {
					jointIndex++;
				}
				// The peak force also counts joints that have just broken.
				if (force > mMaxForceSim) {
					mMaxForceSim = force;
				}
			}
			// check if rope joints are too long
			for (int i = 0; i < mConns.size; i++) {
				if (mConns.get(i).mType == ConnType.ROPE)
					mConns.get(i).checkRopeJoints(mWorld, mInvDeltaTime);
			}
			// check vehicles winstate
			int winCount = 0;
			// A vehicle counts toward the win when it has reached its goal, or, for a vehicle with
			// mAnti set, when it has not. All vehicles must count, and a stage without vehicles
			// never wins.
			for (int i = 0; i < mVehicles.size; i++) {
				Vehicle vehicle = mVehicles.get(i);
				vehicle.checkJoints(mInvDeltaTime);
				vehicle.checkSpeed(mDeltaTime);
				vehicle.updateSmokes(mDeltaTime);
				boolean winstate = vehicle.checkWinState();
				if ((winstate && vehicle.mAnti == false) ||
					(winstate == false && vehicle.mAnti == true))
					winCount ++;
			}
			if (winCount == mVehicles.size && mVehicles.size > 0) {
				mState = STATE_WIN;
				mButtons.get(getButtonByID(BUTTON_MSG)).mVisible = true;
				mButtons.get(getButtonByID(BUTTON_MSG)).mText = "Great job!";
				
				// verify score
				
				if (mScores.getMinHighScore(true, mStageNr) < getCurrentScore() ) {
					Gdx.input.getTextInput(new Input.TextInputListener() {
						
						@Override
						public void input(String text) {
							mScoresDefaultName = text;
							Preferences prefs = Gdx.app.getPreferences("edba.woodbridges.common");
							prefs.putString("SCORES_DEFAULT_NAME", mScoresDefaultName);
							prefs.flush();
							mScores.saveHiScore(
									mScoresDefaultName, 
									getCurrentScore(),
									mStageNr);
						}
						
						@Override
						public void canceled() {}
					}, "New High Score! Your name?", mScoresDefaultName, "");
					mButtons.get(getButtonByID(BUTTON_MSG)).mText = "You are one of the best builders!";
				}
				
				
				// Only the menu and message buttons are made visible on a win; the other buttons
				// stay hidden from the start of the simulation.
				mButtons.get(getButtonByID(BUTTON_MENU)).mVisible = true;
				
				// stop music
				for (int i = 0; i < mVehicles.size; i++) {
					mVehicles.get(i).stopSound();
				}
			}
		}
		
		if (mDebug) {
			// render physics debug
			mRenderer.render(mWorld, mCam.combined);
		} else {
			// render graphics
			spriteBatch.begin();
			
			// render background
			spriteBatch.draw(mTexBackground, 
					0.0f, 0.0f, 0.0f, 0.0f, mWidth, mHeight, 1.0f, 1.0f, 0.0f);
			
			// While building, foregrounds lie under the grid and the conns; during simulation they
			// are drawn over everything except the buttons.
			if (mState == STATE_BUILDING) {
				// render foregrounds
				for (int i = 0; i < mForegrounds.size; i++) {
					spriteBatch.draw(mForegrounds.get(i).mTex, 
							mForegrounds.get(i).x, mForegrounds.get(i).y, 
							0.0f, 0.0f, 
							mForegrounds.get(i).mWidth, mForegrounds.get(i).mHeight, 
							1.0f, 1.0f, 0.0f);
				}
				
				if (mShowGrid) {
					// Grid points run from x = 1 to just below mWidth, over the grid_on..grid_off
					// band, one every mGridSize. Their width and height are divided by zoom and
					// then scaled by zoom, so each point is mGridPointSize across in world units.
					for (float i = 1.0f; i < mWidth; i += mGridSize) {
						for (float j = mGridOn; j <= mGridOff; j += mGridSize) {
							spriteBatch.draw(mTexGrid, i - mGridPointSize / 2.0f, j - mGridPointSize / 2.0f, 
									0.0f, 0.0f, 
									mGridPointSize / mCam.zoom, mGridPointSize / mCam.zoom, 
									mCam.zoom, mCam.zoom, 0.0f);
						}
					}
				}
				
				// Adds half the frame time and wraps within 0.5..1.0, so the value climbs from 0.5
				// to 1.0 about once per second and then drops back. Example: 0.996 + 0.0083 =
				// 1.0043, and 1.0043 % 0.5 = 0.0043, giving 0.5043.
				mDrawingJointsHighlightFactor = 0.5f + ((mDrawingJointsHighlightFactor + 0.5f * deltaTime) % 0.5f);
				// designing state, show beams
				for (index = 0; index < mConns.size; index++) {
					// Ropes are drawn in a second pass so they appear over beams.
					if (mConns.get(index).mType != ConnType.ROPE)
						mConns.get(index).render(spriteBatch, mTexConns, true, mDrawingJointsHighlightFactor, 
								false);
				}
				for (index = 0; index < mConns.size; index++) {
					if (mConns.get(index).mType == ConnType.ROPE)
						mConns.get(index).render(spriteBatch, mTexConns, true, mDrawingJointsHighlightFactor, 
								false);
				}
				
				// render anchors
				for (index = 0; index < mAnchors.size; index++) {
					mAnchors.get(index).render(spriteBatch, mTexConns.get(TEX_JOINT), mDrawingJointsHighlightFactor);
				}
				
				// render drawing
				if (mStateBuilding == STATE_BUILDING_INSERT) {
					// Red marks a point that cannot be built on, and green marks an end on an
					// existing anchor or conn end; otherwise the batch colour stays as it is.
					if (mIsAllowedPoint == false)
						spriteBatch.setColor(Color.RED);
					else if (mIsAnchorEndPoint) {
						spriteBatch.setColor(Color.GREEN);
					}
					// The preview is a strip 0.2 units thick starting at the start point. It is as
					// long as the drawn beam and rotated, by the angle from atan2, about the
					// middle of its start edge.
					spriteBatch.draw(mTexBeamDraw, 
							mDrawingStart.x, mDrawingStart.y - 0.1f, 0.0f, 0.1f, 
							mDrawingStart.dst(mDrawingEnd), 0.2f, 
							1.0f, 1.0f, 
							MathUtils.radiansToDegrees * 
							MathUtils.atan2(
									mDrawingEnd.y - mDrawingStart.y, 
									mDrawingEnd.x - mDrawingStart.x));
					// The cursor's world size scales with zoom, so it keeps the same size on
					// screen, and it is centred on the end point.
					spriteBatch.draw(mTexCursor, 
							mDrawingEnd.x - mCursorSize * mCam.zoom / 2.0f, 
							mDrawingEnd.y - mCursorSize * mCam.zoom / 2.0f, 0.0f, 0.0f, 
							mCursorSize, mCursorSize, 
							mCam.zoom, mCam.zoom, 0.0f);
					spriteBatch.setColor(Color.WHITE);
				}
				else if (mStateBuilding == STATE_BUILDING_DELETE && 
						mDrawingStart.dst(mDrawingEnd) > mGridSize) {
					// The rectangle is shown only for drags longer than mGridSize, because shorter
					// ones select a single beam in deleteObjects. The sprite batch is ended while
					// the immediate renderer draws, so its queued sprites are flushed first, and
					// it is begun again afterwards.
					spriteBatch.end();
					// delete rectangle
					Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
					Gdx.gl.glEnable(GL20.GL_BLEND);
					// A four-vertex triangle fan fills the rectangle in translucent red, and then
					// a line loop outlines it in opaque red.
					immediateRenderer.begin(mCam.combined, GL20.GL_TRIANGLE_FAN);
					immediateRenderer.color(1.0f, 0.0f, 0.0f, 0.4f);
					immediateRenderer.vertex(mDrawingStart.x, mDrawingStart.y, 0.0f);
					immediateRenderer.color(1.0f, 0.0f, 0.0f, 0.4f);
					immediateRenderer.vertex(mDrawingEnd.x, mDrawingStart.y, 0.0f);
					immediateRenderer.color(1.0f, 0.0f, 0.0f, 0.4f);
					immediateRenderer.vertex(mDrawingEnd.x, mDrawingEnd.y, 0.0f);
					immediateRenderer.color(1.0f, 0.0f, 0.0f, 0.4f);
					immediateRenderer.vertex(mDrawingStart.x, mDrawingEnd.y, 0.0f);
					immediateRenderer.end();
					immediateRenderer.begin(mCam.combined, GL20.GL_LINE_LOOP);
					immediateRenderer.color(1.0f, 0.0f, 0.0f, 1.0f);
					immediateRenderer.vertex(mDrawingStart.x, mDrawingStart.y, 0.0f);
					immediateRenderer.color(1.0f, 0.0f, 0.0f, 1.0f);
					immediateRenderer.vertex(mDrawingEnd.x, mDrawingStart.y, 0.0f);
					immediateRenderer.color(1.0f, 0.0f, 0.0f, 1.0f);
					immediateRenderer.vertex(mDrawingEnd.x, mDrawingEnd.y, 0.0f);
					immediateRenderer.color(1.0f, 0.0f, 0.0f, 1.0f);
					immediateRenderer.vertex(mDrawingStart.x, mDrawingEnd.y, 0.0f);
					immediateRenderer.color(1.0f, 1.0f, 1.0f, 1.0f);
					immediateRenderer.end();
					spriteBatch.begin();
				}
				// render buttons
				for (index = 0; index < mButtons.size; index++) {
					// show current score value
					if (mButtons.get(index).mId == BUTTON_SCORE)
						mButtons.get(index).mText = "" + getCurrentScore();
					mButtons.get(index).render(spriteBatch, mCam, mFont32);
				}
				
			} else { // STATE_SIMULATING || STATE_WIN
				// render vehicles and conns
				for (index = 0; index < mVehicles.size; index++) {
					// Simulation draw order: vehicles first, then road and rail conns, then the
					// other conns including the static way, then ropes, then anchors at a fixed
					// highlight of 0.5, with foregrounds on top.
					mVehicles.get(index).render(spriteBatch);
				}
				// render road/railway
				for (index = 0; index < mConns.size; index++) {
					if (mConns.get(index).mType == ConnType.ROADWAY ||
						mConns.get(index).mType == ConnType.RAILWAY) {
						mConns.get(index).render(spriteBatch, mTexConns, 
								false, 0.0f, true);
					}
				}
				// render other beams
				for (index = 0; index < mConns.size; index++) {
					if (mConns.get(index).mType != ConnType.ROADWAY &&
						mConns.get(index).mType != ConnType.RAILWAY &&
						mConns.get(index).mType != ConnType.ROPE) {
						mConns.get(index).render(spriteBatch, mTexConns, 
								false, 0.0f, true);
					}
				}
				// render ropes
				for (index = 0; index < mConns.size; index++) {
					if (mConns.get(index).mType == ConnType.ROPE)
						mConns.get(index).render(spriteBatch, mTexConns, 
								false, 0.0f, true);
				}
				// render anchors
				for (index = 0; index < mAnchors.size; index++)
					mAnchors.get(index).render(spriteBatch, mTexConns.get(TEX_JOINT), 0.5f);
				for (index = 0; index < mForegrounds.size; index++) {
					spriteBatch.draw(mForegrounds.get(index).mTex, 
							mForegrounds.get(index).x, mForegrounds.get(index).y, 
							0.0f, 0.0f, 
							mForegrounds.get(index).mWidth, mForegrounds.get(index).mHeight, 
							1.0f, 1.0f, 0.0f);
				}
				// render buttons
				for (index = 0; index < mButtons.size; index++)
					mButtons.get(index).render(spriteBatch, mCam, mFont32);
			}

			// Places the counter at the top-left corner of the zoomed view: the x term reduces to
			// position.x - viewportWidth * zoom / 2, and the y term to position.y + viewportHeight
			// * zoom / 2.
			if (mShowFPS) {
				Utils.renderText(
						spriteBatch, 
						mFont32, "" + Gdx.graphics.getFramesPerSecond(), 
						0.5f * mCam.zoom, 
						mCam.position.x - mCam.viewportWidth / 2.0f + (mCam.zoom * 0.0f) + 
							(mCam.viewportWidth - mCam.viewportWidth * mCam.zoom) / 2.0f, 
						mCam.position.y - mCam.viewportHeight / 2.0f + (mCam.zoom * mCam.viewportHeight) + 
							(mCam.viewportHeight - mCam.viewportHeight * mCam.zoom) / 2.0f, 
						WoodBridges.TextAlign.TEXT_ALIGN_LEFT,
						WoodBridges.TextAlign.TEXT_ALIGN_TOP);
			}
			spriteBatch.end();
		}
	}
	
	/**
	 * Rebuilds the world from the current layout so every run starts from unstressed bodies. It
	 * then recreates the vehicles, places them at their starts, and joins touching conns and
	 * anchors with breakable joints.
	 */
	public void startSimulation() {
		// reset world, vehicles, joints ...
		resetWorld();
		addVehicles();
		// Accumulated forces are cleared here and again after the joints are made, so the first
		// step starts with none.
		mWorld.clearForces();
		for (int i = 0; i < mVehicles.size; i++)
			mVehicles.get(i).resetToStart(true);
		// add stage joints
		updateJoints();
		// reset max force
		mMaxForceSim = 0.0f;
		// clear forces
		mWorld.clearForces();
		Utils.logMEM();
	}
	
	/**
	 * Returns vehicles and conns to their start poses and destroys the stage joints, but keeps the
	 * world; the next startSimulation rebuilds it anyway.
	 */
	public void stopSimulation() {
		// reset world, vehicles, joints ...
		mWorld.clearForces();
		for (int i = 0; i < mVehicles.size; i++)
			mVehicles.get(i).resetToStart(false);
		// destroy stage joints
		clearJoints();
		// reset conns drawing
		for (int i = 0; i < mConns.size; i++)
			mConns.get(i).resetToStart(false);
	}
	
	/**
	 * Joins two bodies with a free revolute joint at pos (no motor, no limit) and records it, with
	 * its breaking force, in mJoints. When the bodies already share any joint, it creates nothing
	 * and returns null; this stops updateJoints from joining a pair twice when it meets the pair
	 * from both sides. connectingToRope is not read here.
	 */
	private RevoluteJoint addJoint(Body body1, Body body2, 
			Vector2 pos, 
			float maxForce,
			boolean connectingToRope) {
		// verify if bodies are already connected
		Array<JointEdge> joints1 = body1.getJointList();
		Array<JointEdge> joints2 = body2.getJointList();
		for (int i = 0; i < joints1.size; i++) {
			if (joints1.get(i).joint.getBodyA().equals(body2) ||
					joints1.get(i).joint.getBodyB().equals(body2))
				return null;
		}
		for (int i = 0; i < joints2.size; i++) {
			if (joints2.get(i).joint.getBodyA().equals(body1) ||
					joints2.get(i).joint.getBodyB().equals(body1))
				return null;
		}
		// all right, create joint
		RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
		revoluteJointDef.initialize(body1, body2, pos);
		RevoluteJoint j = (RevoluteJoint) mWorld.createJoint(revoluteJointDef);
		j.setMotorSpeed(0.0f);
		j.setMaxMotorTorque(0.0f);
		j.enableLimit(false);
		j.enableMotor(false);
		mJoints.add(new StageJoint(j, maxForce));
		// return
		return j;
	}
	
	/**
	 * Static conns map to WAY whatever their type. The static types have no case, so they start as
	 * null and are then overridden.
	 */
	private ObjectType ConTypetoObjectType(Conn con) {
		ObjectType result = null;
		switch (con.mType) {
			case WOOD: result = ObjectType.BEAM_WOOD; break;
			case STEEL: result = ObjectType.BEAM_STEEL; break;
			case RAILWAY: result = ObjectType.BEAM_RAILWAY; break;
			case ROADWAY: result = ObjectType.BEAM_ROADWAY; break;
			case ROPE: result = ObjectType.ROPE; break;
		}
		if (con.isStatic())
			result = ObjectType.WAY;
		return result;
	}
	
	/**
	 * Strength of a joint between two materials: mMaxForce times the mean of their factors, with
	 * anchors and ways counted as 1.0, times the stage factor. Examples: wood-wood gives 8600 *
	 * 0.5 = 4300, wood-steel gives 8600 * 0.7 = 6020, and anchor-wood gives 8600 * 0.75 = 6450.
	 * Pairs not listed, such as anchor-anchor or any pair starting with WAY, give 0.
	 */
	private float getMaxForce(ObjectType type1, ObjectType type2) {
		float result = 0.0f;
		switch (type1) {
			case BEAM_WOOD: {
					switch (type2) {
						case BEAM_WOOD: result = mMaxForce * mBeamWoodForceFactor; break;
						case BEAM_STEEL: result = mMaxForce * (mConnSteelForceFactor + mBeamWoodForceFactor) / 2.0f; break;
						case BEAM_ROADWAY: result = mMaxForce * (mBeamWoodForceFactor + mBeamRoadwayForceFactor) / 2.0f; break;
						case BEAM_RAILWAY: result = mMaxForce * (mBeamWoodForceFactor + mBeamRailWayForceFactor) / 2.0f; break;
						case ROPE: result = mMaxForce * (mBeamWoodForceFactor + mRopeForceFactor) / 2.0f; break;
						case ANCHOR: result = mMaxForce * (mBeamWoodForceFactor + 1.0f) / 2.0f; break;
						case WAY: result = mMaxForce * (mBeamWoodForceFactor + 1.0f) / 2.0f; break;
					}
				}; break;
			case BEAM_STEEL: {
					switch (type2) {
						case BEAM_WOOD: result = mMaxForce * (mConnSteelForceFactor + mBeamWoodForceFactor) / 2.0f; break;
						case BEAM_STEEL: result = mMaxForce * mConnSteelForceFactor; break;
						case BEAM_ROADWAY: result = mMaxForce * (mConnSteelForceFactor + mBeamRoadwayForceFactor) / 2.0f; break;
						case BEAM_RAILWAY: result = mMaxForce * (mConnSteelForceFactor + mBeamRailWayForceFactor) / 2.0f; break;
						case ROPE: result = mMaxForce * (mConnSteelForceFactor + mRopeForceFactor) / 2.0f; break;
						case ANCHOR: result = mMaxForce * (mConnSteelForceFactor + 1.0f) / 2.0f; break;
						case WAY: result = mMaxForce * (mConnSteelForceFactor + 1.0f) / 2.0f; break;
					}
				}; break;
			case BEAM_ROADWAY: {
					switch (type2) {
						case BEAM_WOOD: result = mMaxForce * (mBeamRoadwayForceFactor + mBeamWoodForceFactor) / 2.0f; break;
						case BEAM_STEEL: result = mMaxForce * (mConnSteelForceFactor + mBeamRoadwayForceFactor) / 2.0f; break;
						case BEAM_ROADWAY: result = mMaxForce * mBeamRoadwayForceFactor; break;
						case BEAM_RAILWAY: result = mMaxForce * (mBeamRoadwayForceFactor + mBeamRailWayForceFactor) / 2.0f; break;
						case ROPE: result = mMaxForce * (mBeamRoadwayForceFactor + mRopeForceFactor) / 2.0f; break;
						case ANCHOR: result = mMaxForce * (mBeamRoadwayForceFactor + 1.0f) / 2.0f; break;
						case WAY: result = mMaxForce * (mBeamRoadwayForceFactor + 1.0f) / 2.0f; break;
					}
				}; break;
			case BEAM_RAILWAY: {
					switch (type2) {
						case BEAM_WOOD: result = mMaxForce * (mBeamRailWayForceFactor + mBeamWoodForceFactor) / 2.0f; break;
						case BEAM_STEEL: result = mMaxForce * (mConnSteelForceFactor + mBeamRailWayForceFactor) / 2.0f; break;
						case BEAM_ROADWAY: result = mMaxForce * (mBeamRailWayForceFactor + mBeamRoadwayForceFactor) / 2.0f; break;
						case BEAM_RAILWAY: result = mMaxForce * mBeamRailWayForceFactor; break;
						case ROPE: result = mMaxForce * (mBeamRailWayForceFactor + mRopeForceFactor) / 2.0f; break;
						case ANCHOR: result = mMaxForce * (mBeamRailWayForceFactor + 1.0f) / 2.0f; break;
						case WAY: result = mMaxForce * (mBeamRailWayForceFactor + 1.0f) / 2.0f; break;
					}
				}; break;
			case ROPE: {
					switch (type2) {
						case BEAM_WOOD: result = mMaxForce * (mRopeForceFactor + mBeamWoodForceFactor) / 2.0f; break;
						case BEAM_STEEL: result = mMaxForce * (mConnSteelForceFactor + mRopeForceFactor) / 2.0f; break;
						case BEAM_ROADWAY: result = mMaxForce * (mRopeForceFactor + mBeamRoadwayForceFactor) / 2.0f; break;
						case BEAM_RAILWAY: result = mMaxForce * (mRopeForceFactor + mBeamRailWayForceFactor) / 2.0f; break;
						case ROPE: result = mMaxForce * mRopeForceFactor; break;
						case ANCHOR: result = mMaxForce * (mRopeForceFactor + 1.0f) / 2.0f; break;
						case WAY: result = mMaxForce * (mRopeForceFactor + 1.0f) / 2.0f; break;
					}
				}; break;
			case ANCHOR: {
					switch (type2) {
						case BEAM_WOOD: result = mMaxForce * (mBeamWoodForceFactor + 1.0f) / 2.0f; break;
						case BEAM_STEEL: result = mMaxForce * (mConnSteelForceFactor + 1.0f) / 2.0f; break;
						case BEAM_ROADWAY: result = mMaxForce * (mBeamRoadwayForceFactor + 1.0f) / 2.0f; break;
						case BEAM_RAILWAY: result = mMaxForce * (mBeamRailWayForceFactor + 1.0f) / 2.0f; break;
						case ROPE: result = mMaxForce * (mRopeForceFactor + 1.0f) / 2.0f; break;
					}
				}; break;
		}
		return mMaxForceFactor * result;
	}
	
	/**
	 * Collects the distinct points where joints can be drawn: every anchor first, then each conn
	 * end not already in the list, compared exactly. Example: two beams meeting at (3,2) add that
	 * point once.
	 */
	private void updateJointsDrawing() {
		mJointsDrawing.clear();
		for (int i = 0; i < mAnchors.size; i++)
			mJointsDrawing.add(new Vector2(mAnchors.get(i).mP));
		for (int i = 0; i < mConns.size; i++) {
			boolean found = false;
			for (int j = 0; j < mJointsDrawing.size; j++) {
				if (mJointsDrawing.get(j).x == mConns.get(i).mP1.x &&
					mJointsDrawing.get(j).y == mConns.get(i).mP1.y) {
					found = true;
				}
			}
			if (found == false)
				mJointsDrawing.add(new Vector2(mConns.get(i).mP1));
			found = false;
			for (int j = 0; j < mJointsDrawing.size; j++) {
				if (mJointsDrawing.get(j).x == mConns.get(i).mP2.x &&
					mJointsDrawing.get(j).y == mConns.get(i).mP2.y) {
					found = true;
				}
			}
			if (found == false)
				mJointsDrawing.add(new Vector2(mConns.get(i).mP2));
		}
	}
	
	/**
	 * Destroys every recorded stage joint in mWorld and empties the list; only joints made by
	 * addJoint are touched.
	 */
	private void clearJoints() {
		// destroy stage joints
		for (int i = 0; i < mJoints.size; i++) {
			Joint joint = mJoints.get(i).mJoint;
			mWorld.destroyJoint(joint);
		}
		mJoints.clear();
	}
	
	/**
	 * Builds the stage joints for a simulation run from exact point matches. First each anchor is
	 * joined with every non-static conn that has an end at its position. Then each non-static conn
	 * is joined with every other conn whose ends coincide with its own. A beam joins through its
	 * single body. A rope joins through its first segment at its start and its last segment at its
	 * end, and those joints are stored as mRopeJoint1 and mRopeJoint2. Exact equality works
	 * because endpoints are copied from existing points or rounded to whole units while drawing.
	 */
	private void updateJoints() {
		clearJoints();
		// search anchors in beams
		for (int i = 0; i < mAnchors.size; i++) {
			Body body = mAnchors.get(i).mBody;
			Vector2 pos = body.getPosition();
			for (int j = 0; j < mConns.size; j++) {
				if (mConns.get(j).mType != ConnType.ROPE) {
					if (mConns.get(j).isStatic() == false) {
						Vector2 p1 = mConns.get(j).mP1;
						Vector2 p2 = mConns.get(j).mP2;
						if ((pos.x == p1.x && pos.y == p1.y) || 
							(pos.x == p2.x && pos.y == p2.y)) 
						{
							addJoint(body, 
									mConns.get(j).mBody, pos, 
									getMaxForce(ObjectType.ANCHOR, ConTypetoObjectType(mConns.get(j))),
									false);
						}
					}
				} else {
					// For a rope, only its first and last segments can meet an anchor; the last
					// one is checked only when there is more than one segment.
					Vector2 p1 = mConns.get(j).mRopeSegments.get(0).mP1;
					Vector2 p2 = mConns.get(j).mRopeSegments.get(0).mP2;
					if ((pos.x == p1.x && pos.y == p1.y) || 
						(pos.x == p2.x && pos.y == p2.y)) 
					{
						RevoluteJoint rj = addJoint(body, 
								mConns.get(j).mRopeSegments.get(0).mBody, 
								pos, 
								getMaxForce(ObjectType.ANCHOR, ConTypetoObjectType(mConns.get(j))),
								true);
						if (rj != null) {
							mConns.get(j).mRopeJoint1 = rj;
						}
					}
					if (mConns.get(j).mRopeSegments.size > 1) {
						p1 = mConns.get(j).mRopeSegments.get(mConns.get(j).mRopeSegments.size - 1).mP1;
						p2 = mConns.get(j).mRopeSegments.get(mConns.get(j).mRopeSegments.size - 1).mP2;
						if ((pos.x == p1.x && pos.y == p1.y) || 
							(pos.x == p2.x && pos.y == p2.y)) 
						{
							RevoluteJoint rj = addJoint(body, 
									mConns.get(j).mRopeSegments.get(mConns.get(j).mRopeSegments.size - 1).mBody, 
									pos, 
									getMaxForce(ObjectType.ANCHOR, ConTypetoObjectType(mConns.get(j))),
									true);
							if (rj != null) {
								mConns.get(j).mRopeJoint2 = rj;
							}
						}
					}
				}
			}
		}
		// search other beams
		for (int i = 0; i < mConns.size; i++) {
			// Only non-static conns start a search here, and non-rope partners must be non-static
			// too.
			if (!mConns.get(i).isStatic()) {
				Body body;
				Body body1, body2;
				Vector2 pos1, pos2;
				if (mConns.get(i).mType != ConnType.ROPE) {
					body = mConns.get(i).mBody;
					body1 = null;
					body2 = null;
					pos1 = mConns.get(i).mP1;
					pos2 = mConns.get(i).mP2;
				} else {
					body = null;
					body1 = mConns.get(i).mRopeSegments.get(0).mBody;
					body2 = mConns.get(i).mRopeSegments.get(mConns.get(i).mRopeSegments.size - 1).mBody;
					pos1 = mConns.get(i).mRopeSegments.get(0).mP1;
					pos2 = mConns.get(i).mRopeSegments.get(mConns.get(i).mRopeSegments.size - 1).mP2;
				}
				for (int j = 0; j < mConns.size; j++) {
					if (j != i) {
						if (mConns.get(j).mType != ConnType.ROPE) {
							if (!mConns.get(j).isStatic()) {
								Vector2 p1 = mConns.get(j).mP1;
								Vector2 p2 = mConns.get(j).mP2;
								if ((pos1.x == p1.x && pos1.y == p1.y) || 
									(pos1.x == p2.x && pos1.y == p2.y)) 
								{
									// The strength comes from the two materials in the order
									// (partner, this conn); getMaxForce gives the same value in
									// either order for the material pairs it lists.
									RevoluteJoint rj = addJoint(
											mConns.get(i).mType != ConnType.ROPE ? body : body1, 
											mConns.get(j).mBody, 
											pos1, 
											getMaxForce(ConTypetoObjectType(mConns.get(j)), 
													ConTypetoObjectType(mConns.get(i))),
											mConns.get(i).mType == ConnType.ROPE);
									if (rj != null && mConns.get(i).mType == ConnType.ROPE) {
										mConns.get(i).mRopeJoint1 = rj;
									}
								}
								if ((pos2.x == p1.x && pos2.y == p1.y) || 
									(pos2.x == p2.x && pos2.y == p2.y)) 
								{
									RevoluteJoint rj = addJoint(
											mConns.get(i).mType != ConnType.ROPE ? body : body2, 
											mConns.get(j).mBody, 
											pos2, 
											getMaxForce(ConTypetoObjectType(mConns.get(j)), 
													ConTypetoObjectType(mConns.get(i))),
											mConns.get(i).mType == ConnType.ROPE);
									if (rj != null && mConns.get(i).mType == ConnType.ROPE) {
										mConns.get(i).mRopeJoint2 = rj;
									}
								}
							}
						} else { // ROPE
							// A rope partner is matched only at its outer ends: the start of its
							// first segment and the end of its last.
							Vector2 p1 = mConns.get(j).mRopeSegments.get(0).mP1;
							Vector2 p2 = mConns.get(j).mRopeSegments.get(mConns.get(j).mRopeSegments.size - 1).mP2;
							if (pos1.x == p1.x && pos1.y == p1.y) {
								RevoluteJoint rj = addJoint(
										mConns.get(i).mType != ConnType.ROPE ? body : body1, 
										mConns.get(j).mRopeSegments.get(0).mBody, 
										pos1, 
										getMaxForce(ConTypetoObjectType(mConns.get(j)), 
												ConTypetoObjectType(mConns.get(i))),
										true);
								if (rj != null && mConns.get(i).mType == ConnType.ROPE) 
									mConns.get(i).mRopeJoint1 = rj;
							}
							if (pos1.x == p2.x && pos1.y == p2.y) {
								RevoluteJoint rj = addJoint(
										mConns.get(i).mType != ConnType.ROPE ? body : body1, 
										mConns.get(j).mRopeSegments.get(mConns.get(j).mRopeSegments.size - 1).mBody, 
										pos1, 
										getMaxForce(ConTypetoObjectType(mConns.get(j)), 
												ConTypetoObjectType(mConns.get(i))),
										true);
								if (rj != null && mConns.get(i).mType == ConnType.ROPE) 
									mConns.get(i).mRopeJoint1 = rj;
							}
							if (pos2.x == p1.x && pos2.y == p1.y) {
								RevoluteJoint rj = addJoint(
										mConns.get(i).mType != ConnType.ROPE ? body : body2, 
										mConns.get(j).mRopeSegments.get(0).mBody, 
										pos2, 
										getMaxForce(ConTypetoObjectType(mConns.get(j)), 
												ConTypetoObjectType(mConns.get(i))),
										true);
								if (rj != null && mConns.get(i).mType == ConnType.ROPE) 
									mConns.get(i).mRopeJoint2 = rj;
							}
							if (pos2.x == p2.x && pos2.y == p2.y) {
								RevoluteJoint rj = addJoint(
										mConns.get(i).mType != ConnType.ROPE ? body : body2, 
										mConns.get(j).mRopeSegments.get(mConns.get(j).mRopeSegments.size - 1).mBody, 
										pos2, 
										getMaxForce(ConTypetoObjectType(mConns.get(j)), 
												ConTypetoObjectType(mConns.get(i))),
										true);
								if (rj != null && mConns.get(i).mType == ConnType.ROPE) 
									mConns.get(i).mRopeJoint2 = rj;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when pos exactly equals an anchor or an end of a player's conn; the ends of way
	 * conns do not count.
	 */
	public boolean isAnchorBeamEndPoint(Vector2 pos) {
		// verify anchors
		for (int i = 0; i < mAnchors.size; i++) {
			Vector2 anchorPos = mAnchors.get(i).mP;
			if (anchorPos.x == pos.x && anchorPos.y == pos.y) {
				return true;
			}
		}
		// verify beams
		for (int i = 0; i < mConns.size; i++) {
			if (!mConns.get(i).isStatic()) {
				Vector2 anchorPos = mConns.get(i).mP1;
				if (anchorPos.x == pos.x && anchorPos.y == pos.y) {
					return true;
				}
				anchorPos = mConns.get(i).mP2;
				if (anchorPos.x == pos.x && anchorPos.y == pos.y) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Matches pos exactly against anchor positions only.
	 */
	public boolean isAnchorPoint(Vector2 pos) {
		for (int i = 0; i < mAnchors.size; i++) {
			Vector2 anchorPos = mAnchors.get(i).mP;
			if (anchorPos.x == pos.x && anchorPos.y == pos.y) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Snaps a touch to the nearest whole-unit point, then looks for the closest anchor or conn
	 * end, way conns included, strictly within max(3 * zoom, 1) units. On a hit it sets both the
	 * drawing start and end to that point and returns true. Example: zoom 0.5 gives a radius of
	 * 1.5, and zoom 0.2 gives 1.
	 */
	public boolean checkAnchorConnHit(Vector3 testPos) {
		float maxDist = mBeamMatrixSize * mCam.zoom > 1.0f ? 
								mBeamMatrixSize * mCam.zoom :
								1.0f;
		float dist = maxDist;
		Vector2 pos = new Vector2(Math.round(testPos.x), Math.round(testPos.y));
		for (int i = 0; i < mAnchors.size; i++) {
			Vector2 anchorPos = mAnchors.get(i).mP;
			if (anchorPos.dst(pos) < dist) {
				dist = anchorPos.dst(pos);
				mDrawingStart.set(anchorPos);
				mDrawingEnd.set(anchorPos);
			}
		}
		for (int i = 0; i < mConns.size; i++) {
			Vector2 anchorPos = mConns.get(i).mP1;
			if (anchorPos.dst(pos) < dist) {
				dist = anchorPos.dst(pos);
				mDrawingStart.set(anchorPos);
				mDrawingEnd.set(anchorPos);
			}
			anchorPos = mConns.get(i).mP2;
			if (anchorPos.dst(pos) < dist) {
				dist = anchorPos.dst(pos);
				mDrawingStart.set(anchorPos);
				mDrawingEnd.set(anchorPos);
			}
		}
		return dist < maxDist;
	}
	
	/**
	 * Returns true when any conn, way conns included, already joins the same two points in either
	 * direction, compared exactly.
	 */
	private boolean checkDuplicateObject(Vector2 p1, Vector2 p2) {
		for (int i = 0; i < mConns.size; i++) {
			Vector2 op1 = mConns.get(i).mP1;
			Vector2 op2 = mConns.get(i).mP2;
			if (op1.x == p1.x && op1.y == p1.y && op2.x == p2.x && op2.y == p2.y)
				return true;
			else if (op1.x == p2.x && op1.y == p2.y && op2.x == p1.x && op2.y == p1.y)
				return true;
		}
		return false;
	}
	
	/**
	 * Moves the drawing end toward pos while keeping the beam's direction, shortening it so
	 * neither axis exceeds the size limit (3 for beams, 10 for ropes). It then rounds the end to
	 * whole units and updates the allowed and end-point flags. Example: start (0,0) and pos (5,2)
	 * give slope 0.4; x is cut to 3 and y to 1.2, which rounds to (3,1).
	 */
	public void updateDraggingPoint(Vector3 pos) {
		float slope;
		float intercept;
		float maxSize = mBeamMatrixSize;
		if (mCurrentObjectType == ConnType.ROPE)
			maxSize = mRopeMatrixSize;
		Vector2 p = new Vector2(pos.x, pos.y);
		
		// max size on axis. Correct if reach max size
		// calculate line
		slope = Math.signum(p.y - mDrawingStart.y);
		// For a vertical drag the slope falls back to the sign of the vertical offset, so no
		// division by a zero dx happens here, and the y limit below keeps x.
		if (p.x - mDrawingStart.x != 0)
			slope = (p.y - mDrawingStart.y) / (p.x - mDrawingStart.x);
		intercept = p.y - p.x * slope;
		// modify point by max size
		if (Math.abs(p.x - mDrawingStart.x) > maxSize) {
			p.x = mDrawingStart.x + Math.signum(p.x - mDrawingStart.x) * maxSize;
			p.y = p.x * slope + intercept; 
		}
		// The y limit is applied after the x one, so a steep line already cut in x can be cut
		// again in y. Example: start (0,0) and pos (4,8) give slope 2. x is cut to 3 (y becomes
		// 6), then y is cut to 3 and x becomes 1.5, which rounds to (2,3).
		if (Math.abs(p.y - mDrawingStart.y) > maxSize) {
			p.y = mDrawingStart.y + Math.signum((p.y - mDrawingStart.y)) * maxSize;
			if (p.x - mDrawingStart.x != 0)
				p.x = (p.y - intercept) / slope;
		}
		// every point is approximated to the nearest integer
		p.set(Math.round(p.x), Math.round(p.y));		
		// update drawing points
		mDrawingEnd.set(p);
		
		// A zero-length drag counts as allowed, so the preview is not shown red before the finger
		// moves; addObject still rejects it.
		if (mDrawingStart.x == mDrawingEnd.x && mDrawingStart.y == mDrawingEnd.y) {
			mIsAllowedPoint = true;
			mIsAnchorEndPoint = false;
		} else {
			// verify if the new point is allowed
			mIsAllowedPoint = isAllowedPoint(p); 
			// a duplicated beam is not allowed either
			if (mIsAllowedPoint) {
				mIsAllowedPoint = !checkDuplicateObject(mDrawingStart, mDrawingEnd);
			}
			// verify if point is end drawing point
			mIsAnchorEndPoint = isAnchorBeamEndPoint(p);
		}
	}
	
	/**
	 * Stable numbers used in saved layouts, which must stay the inverse of IntToConType. Types
	 * without a case, the static ones, map to 0.
	 */
	private int ConTypeToInt(ConnType type) {
		int result = 0;
		switch (type) {
			case WOOD: result = 0; break;
			case STEEL: result = 1; break;
			case ROADWAY: result = 2; break;
			case RAILWAY: result = 3; break;
			case ROPE: result = 4; break;
		}
		return result;
	}
	
	/**
	 * Unknown numbers fall back to WOOD.
	 */
	private ConnType IntToConType(int v) {
		ConnType result = ConnType.WOOD;
		switch (v) {
			case 0: result = ConnType.WOOD; break;
			case 1: result = ConnType.STEEL; break;
			case 2: result = ConnType.ROADWAY; break;
			case 3: result = ConnType.RAILWAY; break;
			case 4: result = ConnType.ROPE; break;
		}
		return result;
	}
	
	/**
	 * Rewrites the stage's own preferences with one entry per player conn, under keys CONN_0,
	 * CONN_1 and so on without gaps, each holding "type,x1,y1,x2,y2". Example: a wood beam from
	 * (2,3) to (5,3) is stored as "0,2.0,3.0,5.0,3.0". Way conns are left out, since parseSVG
	 * recreates them.
	 */
	public void save() {
		Preferences prefs = Gdx.app.getPreferences("edba.woodbridges.stage." + mStageNr);
		int connCount = 0;
		// Clearing first removes entries left over from an earlier layout that had more conns.
		prefs.clear();
		for (int i = 0; i < mConns.size; i++) {
			Conn c = mConns.get(i);
			if (c.isStatic() == false) {
				prefs.putString("CONN_" + connCount, 
						ConTypeToInt(c.mType) + "," + 
						c.mP1.x + "," + 
						c.mP1.y + "," + 
						c.mP2.x + "," + 
						c.mP2.y);
				connCount++;
				prefs.flush();
			}
			
		}
		prefs.flush();
	}
	
	/**
	 * Reads CONN_0, CONN_1 and so on in order and re-adds each through addObject. It stops at the
	 * first entry that is missing, two characters or shorter, or not made of five fields. Restored
	 * conns get mN 0, so undo never removes them. Each must pass the current quota and placement
	 * checks, or it is logged and skipped.
	 */
	private void restore() {
		Preferences prefs = Gdx.app.getPreferences("edba.woodbridges.stage." + mStageNr);
		String value;
		for (int i = 0; i >= 0;) {
			value = prefs.getString("CONN_" + i);
			if (value.length() > 2) {
				String[] parts = value.split(",");
				if (parts.length == 5) {
					addObject(
							IntToConType(Integer.parseInt(parts[0])), 
							new Vector2(Float.parseFloat(parts[1]), Float.parseFloat(parts[2])),
							new Vector2(Float.parseFloat(parts[3]), Float.parseFloat(parts[4])), false);
					i++;
				} else {
					i = -1;
				} 
			} else {
				i = -1;
			}
		}
	}
	
	/**
	 * Returns true when one more piece of the type fits the quota, and false for any other type.
	 * Example: stage 13 allows 1 steel beam, so this is true with none placed and false with one.
	 */
	public boolean checkAvailableObjectMaterial(ConnType type) {
		switch (type) {
			case WOOD: return mCurrentBeamsWood + 1 <= mMaxBeamsWood;
			case STEEL: return mCurrentBeamsSteel + 1 <= mMaxBeamsSteel;
			case RAILWAY: return mCurrentBeamsRailway + 1 <= mMaxBeamsRailway;
			case ROADWAY: return mCurrentBeamsRoadway + 1 <= mMaxBeamsRoadway;
			case ROPE: return mCurrentRopes + 1 <= mMaxRopes;
		}
		return false;
	}
	
	/**
	 * Recounts the placed pieces per type from mConns and writes the remaining quota into each
	 * material button's label. Way conns have no case, so they are not counted.
	 */
	private void updateButtonsQuantities() {
		mCurrentBeamsWood = 0;
		mCurrentBeamsSteel = 0;
		mCurrentRopes = 0;
		mCurrentBeamsRoadway = 0;
		mCurrentBeamsRailway = 0;
		for (int i = 0; i < mConns.size; i++) {
			switch (mConns.get(i).mType) {
				case WOOD: mCurrentBeamsWood++; break;
				case STEEL: mCurrentBeamsSteel++; break;
				case RAILWAY: mCurrentBeamsRailway++; break;
				case ROADWAY: mCurrentBeamsRoadway++; break;
				case ROPE: mCurrentRopes++; break;
			}
		}
		for (int i = 0; i < mButtons.size; i++) {
			Button b = mButtons.get(i);
			switch (b.mId) {
				case BUTTON_BEAMSTEEL: 
					b.mText = "" + (mMaxBeamsSteel - mCurrentBeamsSteel);
					break;
				case BUTTON_BEAMWOOD: 
					b.mText = "" + (mMaxBeamsWood - mCurrentBeamsWood);
					break;
				case BUTTON_RAILWAY:
					b.mText = "" + (mMaxBeamsRailway - mCurrentBeamsRailway); 
					break;
				case BUTTON_ROADWAY: 
					b.mText = "" + (mMaxBeamsRoadway - mCurrentBeamsRoadway);
					break;
				case BUTTON_ROPE: 
					b.mText = "" + (mMaxRopes - mCurrentRopes);
					break;
			}
		}
	}
	
	/**
	 * Adds a conn only when it has non-zero length, material is left, both ends are outside
	 * invalid areas, no conn joins the same points, and each axis stays within the size limit;
	 * otherwise it only logs. An undoable conn gets a number one above the highest present, so
	 * undo removes conns newest first; a restored conn gets 0.
	 */
	private void addObject(ConnType type, Vector2 p1, Vector2 p2, boolean undoable) {
		if ((p1.dst(p2) > 0.0f &&
			checkAvailableObjectMaterial(type) &&
			isAllowedPoint(p1) &&
			isAllowedPoint(p2) && 
			checkDuplicateObject(p1, p2) == false) &&
			((type == ConnType.ROPE && 
					Math.abs(p1.x - p2.x) <= mRopeMatrixSize && 
					Math.abs(p1.y - p2.y) <= mRopeMatrixSize) ||
			(type != ConnType.ROPE &&
					Math.abs(p1.x - p2.x) <= mBeamMatrixSize && 
					Math.abs(p1.y - p2.y) <= mBeamMatrixSize))) {
			Conn c = new Conn(type, p1, p2, mWidth);
			c.addToWorld(mWorld, mRopeMaxForce);
			if (undoable) {
				// check max id;
				int maxConn = 0;
				for (int i = 0; i < mConns.size; i++) {
					if (mConns.get(i).mN > maxConn)
						maxConn = mConns.get(i).mN;
				}
				c.mN = maxConn + 1;
			} else {
				c.mN = 0;
			}
			mConns.add(c);
			// Both refreshes follow every change to mConns, here and in the delete paths.
			updateJointsDrawing();
			updateButtonsQuantities();
		}
		else 
			Gdx.app.log("ADD OBJECT ERROR : ", type.toString());
	}
	
	/**
	 * Removes the conn at index i together with its body; out-of-range indexes and way conns are
	 * ignored.
	 */
	private void deleteDrawingObject(int i) {
		if (i >= 0 && i < mConns.size && !mConns.get(i).isStatic()) {
			// destroy 
			mConns.get(i).removeFromWorld(mWorld);
			mConns.get(i).dispose();
			mConns.removeIndex(i);
			// update
			updateJointsDrawing();
			updateButtonsQuantities();
		}
	}
	
	/**
	 * A drag shorter than mGridSize is a tap, which removes the single closest player conn within
	 * mGridSize. A longer drag removes every player conn that has an end inside the rectangle or
	 * crosses its border.
	 */
	private void deleteObjects(Vector2 pStart, Vector2 pEnd) {
		if (pStart.dst(pEnd) < mGridSize) {
			// find the beam with smallest distance and delete it
			Vector2 p1, p2;
			float xDelta;
			float yDelta;
			float u;
			float dist = Float.MAX_VALUE;
			Vector2 pivot = pStart;
			Vector2 closestPoint = new Vector2();
			int iBeam = -1;
			for (int i = 0; i < mConns.size; i++) {
				if (!mConns.get(i).isStatic()) {
					p1 = mConns.get(i).mP1;
					p2 = mConns.get(i).mP2;
					xDelta = p2.x - p1.x;
					yDelta = p2.y - p1.y;
					if ((xDelta == 0) && (yDelta == 0)) {
						closestPoint.set(p1);
					}
					else {
						// u is where the tap projects onto the segment, as a fraction of its
						// length, clamped to the end points. Example: for segment (0,0)-(4,0) and
						// tap (1,0.5), u = 4 / 16 = 0.25, so the closest point is (1,0) at
						// distance 0.5, close enough to delete.
						u = ((pivot.x - p1.x) * xDelta + (pivot.y - p1.y) * yDelta) / 
								(xDelta * xDelta + yDelta * yDelta);
						if(u < 0) {
							closestPoint.set(p1.x, p1.y);
						}
						else if(u > 1) {
							closestPoint.set(p2.x, p2.y);
						} else {
							closestPoint.set(p1.x + u * xDelta, p1.y + u * yDelta);
						}
					}
					if (closestPoint.dst(pivot) < dist) {
						dist = closestPoint.dst(pivot);
						iBeam = i;
					}
				}
			}
			// if is close enough, destroy it
			if (iBeam >= 0 && dist < mGridSize) {
				// destroy 
				mConns.get(iBeam).removeFromWorld(mWorld);
				mConns.get(iBeam).dispose();
				mConns.removeIndex(iBeam);
			}
			// update
			updateJointsDrawing();
			updateButtonsQuantities();
			return;
		}
		// delete rectangle
		Polygon poly = new Polygon();
		// The corner list repeats its first point to close the rectangle.
		poly.mPoints.add(new Vector2(pStart.x, pStart.y));
		poly.mPoints.add(new Vector2(pEnd.x, pStart.y));
		poly.mPoints.add(new Vector2(pEnd.x, pEnd.y));
		poly.mPoints.add(new Vector2(pStart.x, pEnd.y));
		poly.mPoints.add(new Vector2(pStart.x, pStart.y));
		for (int i = 0; i < mConns.size; i++) {
			if (!mConns.get(i).isStatic()) {
				Vector2 p1 = mConns.get(i).mP1;
				Vector2 p2 = mConns.get(i).mP2;
				if (poly.checkPointInside(p1) || 
					poly.checkPointInside(p2) ||
					poly.checkSegmentBorderIntersection(p1, p2)) {
					// destroy 
					mConns.get(i).removeFromWorld(mWorld);
					mConns.get(i).dispose();
					mConns.removeIndex(i);
					// Removing shifts later conns down, so the scan restarts from the beginning
					// after each removal.
					i = -1;
				}
			}
		}
		// update
		updateJointsDrawing();
		updateButtonsQuantities();
	}
	
	/**
	 * Removes the conn with the highest mN above 0, which is the most recent undoable one.
	 * Example: with numbers 0, 0, 3 and 5, successive calls remove 5, then 3, then nothing.
	 */
	private void undo() {
		// check max id;
		int maxConn = 0;
		int connIndex = -1;
		for (int i = 0; i < mConns.size; i++) {
			if (mConns.get(i).mN > maxConn) {
				maxConn = mConns.get(i).mN;
				connIndex = i;
			}
		}
		if (connIndex >= 0)
			deleteDrawingObject(connIndex);
	}
	
	/**
	 * Returns the id of the first button that checkPressed accepts at point, or -1. setPressed
	 * lets the touch-down call mark the button pressed, while the drag and up calls only test.
	 */
	private int checkButton(Vector2 point, boolean setPressed) {
		for (int i = 0; i < mButtons.size; i++) {
			if (mButtons.get(i).checkPressed(point, mCam, setPressed))
				return mButtons.get(i).mId;
		}
		return -1;
	}
	
	private void unPressButtons() {
		for (int i = 0; i < mButtons.size; i++) {
			mButtons.get(i).mPressed = false;
		}
	}
	
	/**
	 * Returns the index of the button with the given id in mButtons, or -1.
	 */
	private int getButtonByID(int id) {
		for (int i = 0; i < mButtons.size; i++)
			if (mButtons.get(i).mId == id)
				return i;
		return -1;
	}
	
	/**
	 * With a second finger down, both finger positions are stored and pinch zoom begins. Otherwise
	 * the touch is unprojected to world units and tested against the buttons. While building, a
	 * touch away from the buttons starts the delete rectangle, starts a new conn from a nearby
	 * anchor or conn end, or starts panning.
	 */
	public void touchDown(int x, int y, int pointer, int button) {
		if (Gdx.input.isTouched(1)) {
			mCam.unproject(mTouchDownPoint.set(Gdx.input.getX(0), Gdx.input.getY(0), 0));
			mCam.unproject(mTouchDownPoint1.set(Gdx.input.getX(1), Gdx.input.getY(1), 0));
			mStateBuilding = STATE_BUILDING_ZOOM;
		}
		else {
			mCam.unproject(mTouchDownPoint.set(x, y, 0));
			mButtonDown = checkButton(new Vector2(mTouchDownPoint.x, mTouchDownPoint.y), true);
			switch (mState) {
				case STATE_BUILDING: {
					// A touch on a button does nothing more here; its action waits for touchUp.
					if (mButtonDown == -1) {
						switch (mStateBuilding) {
							case STATE_BUILDING_DELETE: {
								// start selection point
								mDrawingStart.set(mTouchDownPoint.x, mTouchDownPoint.y);
								mDrawingEnd.set(mTouchDownPoint.x, mTouchDownPoint.y);
							}; break;
							default: {
								mIsAnchorEndPoint = false;
								if (checkAnchorConnHit(mTouchDownPoint)) {
									updateDraggingPoint(mTouchDownPoint);
									// change to insert state
									mStateBuilding = STATE_BUILDING_INSERT;
								}
								else {
									mStateBuilding = STATE_BUILDING_PAN;
								}
							}; break;
						}
					}
				}; break;
				case STATE_SIMULATING: {
					// The drag point starts at the touch point, so a tap without movement pans by
					// zero in touchUp.
					mDraggPoint.set(mTouchDownPoint);
				}; break;
				case STATE_WIN: {
					// do nothing 
				}; break;
			}
		}
	}

	/**
	 * With two fingers, zooms by the change in finger distance since touch-down; spreading them
	 * gives a negative factor, which zooms in. Otherwise the drag cancels a button press once the
	 * finger leaves that button, then pans, extends the drawn conn or stretches the delete
	 * rectangle.
	 */
	public void touchDragged(int x, int y, int pointer) {
		// check state
		if (Gdx.input.isTouched(1)) {
			mCam.unproject(mDraggPoint.set(Gdx.input.getX(0), Gdx.input.getY(0), 0));
			mCam.unproject(mDraggPoint1.set(Gdx.input.getX(1), Gdx.input.getY(1), 0));
			mStateBuilding = STATE_BUILDING_ZOOM;
			// Example: fingers 20 units apart at touch-down and 24 now, with a viewport of 40 at
			// zoom 1, give a factor of (20 - 24) * 0.1 / 40 = -0.01.
			zoom(0.0f, 0.0f, (mTouchDownPoint.dst(mTouchDownPoint1) - mDraggPoint.dst(mDraggPoint1)) * 0.1f /
					(mCam.viewportWidth * mCam.zoom));
		}
		else {
			mCam.unproject(mDraggPoint.set(x, y, 0));
			// check button is down
			if (mButtonDown != checkButton(new Vector2(mDraggPoint.x, mDraggPoint.y), false)) {
				// reset button down
				mButtonDown = -1;
				unPressButtons();
			}
			switch (mState) {
				// The touch-down point is in world units, while the drag point is unprojected
				// through the camera as already moved. Their difference is therefore only the
				// offset still left, which keeps the world point first touched under the finger.
				case STATE_SIMULATING: {
					// panning
					pan(mTouchDownPoint.x - mDraggPoint.x, mTouchDownPoint.y - mDraggPoint.y);
				}; break;
				case STATE_BUILDING: {
					if (mButtonDown == -1) {
						switch (mStateBuilding) {
							case STATE_BUILDING_PAN: {
								pan(mTouchDownPoint.x - mDraggPoint.x, mTouchDownPoint.y - mDraggPoint.y);
							}; break;
							case STATE_BUILDING_INSERT: {
								updateDraggingPoint(mDraggPoint);
							}; break;
							case STATE_BUILDING_DELETE: {
								mDrawingEnd.set(mDraggPoint.x, mDraggPoint.y);
							}; break;
						}
					}
				}; break;
				case STATE_WIN: {
					// do nothing
				}; break;
			}
		}
	}

	/**
	 * If the touch ended on the button it began on, runs that button's action; otherwise finishes
	 * the current gesture with a final pan, by adding the drawn conn, or by deleting. Returns true
	 * only for the menu button, after saving and clearing the stage.
	 */
	public boolean touchUp(int x, int y, int pointer, int button) {
		boolean result = false;
		mCam.unproject(mTouchUpPoint.set(x, y, 0));
		int buttonUp = checkButton(new Vector2(mTouchUpPoint.x, mTouchUpPoint.y), false);
		unPressButtons();
		// mButtonDown is -1 when no button was hit or the drag left the button, so the else branch
		// handles every other release.
		if (mButtonDown >= 0 && mButtonDown == buttonUp) {
			switch (mButtonDown) {
				// Starting hides every button except cancel, which is the way back to building.
				case BUTTON_PLAY: {
					// start simulation
					startSimulation();
					// hide all buttons
					for (int i = 0; i < mButtons.size; i++) {
						mButtons.get(i).mVisible = false;
					}
					// show cancel button
					mButtons.get(getButtonByID(BUTTON_CANCEL)).mVisible = true;
					// set simulating state
					mState = STATE_SIMULATING;
				}; break;
				// The zoom buttons change the zoom by 0.1 per press; zooming in lowers the value.
				case BUTTON_ZOOMIN: {
					zoom(0.0f, 0.0f, -0.1f);
					mStateBuilding = STATE_BUILDING_PAN;
				}; break;
				case BUTTON_ZOOMOUT: {
					zoom(0.0f, 0.0f, 0.1f);
					mStateBuilding = STATE_BUILDING_PAN;
				}; break;
				case BUTTON_DELETE: {
					// Setting start equal to end means no rectangle is shown until the next drag;
					// delete mode stays on until another button changes the mode.
					mDrawingStart.set(mDrawingEnd);
					mStateBuilding = STATE_BUILDING_DELETE;
				}; break;
				case BUTTON_UNDO: {
					// delete last added beam
					undo();
					mStateBuilding = STATE_BUILDING_PAN;
				}; break;
				// The layout is saved before the lists are cleared, because save reads mConns.
				case BUTTON_MENU: {
					save();
					clearObjects();
					result = true;
				}; break;
				// Choosing a material also leaves insert or delete mode.
				case BUTTON_BEAMSTEEL: {
					mStateBuilding = STATE_BUILDING_PAN;
					mCurrentObjectType = ConnType.STEEL;
				}; break;
				case BUTTON_BEAMWOOD: {
					mStateBuilding = STATE_BUILDING_PAN;
					mCurrentObjectType = ConnType.WOOD;
				}; break;
				case BUTTON_RAILWAY: {
					mStateBuilding = STATE_BUILDING_PAN;
					mCurrentObjectType = ConnType.RAILWAY;
				}; break;
				case BUTTON_ROADWAY: {
					mStateBuilding = STATE_BUILDING_PAN;
					mCurrentObjectType = ConnType.ROADWAY;
				}; break;
				case BUTTON_ROPE: {
					mStateBuilding = STATE_BUILDING_PAN;
					mCurrentObjectType = ConnType.ROPE;
				}; break;
				case BUTTON_CANCEL: {
					// reset simulation
					stopSimulation();
					// repopulate buttons
					for (int i = 0; i < mButtons.size; i++) {
						mButtons.get(i).mVisible = true;
					}
					// hide cancel and message buttons
					mButtons.get(getButtonByID(BUTTON_CANCEL)).mVisible = false;
					mButtons.get(getButtonByID(BUTTON_MSG)).mVisible = false;
					// set building state
					mState = STATE_BUILDING;
				}; break;
				case BUTTON_MSG: {
					// In win state, tapping the message returns to building just like the cancel
					// button; otherwise a tap only hides it.
					if (mState == STATE_WIN) {
						// reset simulation
						stopSimulation();
						// repopulate buttons
						for (int i = 0; i < mButtons.size; i++) {
							mButtons.get(i).mVisible = true;
						}
						// hide cancel button
						mButtons.get(getButtonByID(BUTTON_CANCEL)).mVisible = false;
						// set building state
						mState = STATE_BUILDING;
					}
					mButtons.get(getButtonByID(BUTTON_MSG)).mVisible = false;
				}; break;
			}
		} else { 
			// up on button different than down or no press before
			switch (mState) {
				case STATE_SIMULATING: {
					// panning
					pan(mTouchDownPoint.x - mDraggPoint.x, mTouchDownPoint.y - mDraggPoint.y);
				}; break;
				case STATE_BUILDING: {
					switch (mStateBuilding) {
						case STATE_BUILDING_PAN: {
							// panning
							pan(mTouchDownPoint.x - mDraggPoint.x, mTouchDownPoint.y - mDraggPoint.y);
						}; break;
						case STATE_BUILDING_INSERT: {
							// add beam
							updateDraggingPoint(mTouchUpPoint);
							// The end is recomputed at the release point, so the conn added
							// matches the final snapped and limited position.
							addObject(mCurrentObjectType, mDrawingStart, mDrawingEnd, true);
							mStateBuilding = STATE_BUILDING_PAN;
						}; break;
						case STATE_BUILDING_DELETE: {
							// delete beam
							deleteObjects(mDrawingStart, mDrawingEnd);
							// Resetting the start keeps delete mode ready for the next gesture
							// without a leftover rectangle.
							mDrawingStart.set(mDrawingEnd);
						}; break;
					}
				}; break;
				case STATE_WIN: {
					// do nothing
				}; break;
			}
		}
		return result;
	}
	
	/**
	 * Applies the stored volume to each vehicle's music, only when sound is on and the vehicle has
	 * music.
	 */
	private void setVehiclesMusicVolume() {
		if (mSound) {
			for (int i = 0; i < mVehicles.size; i++) {
				Vehicle v = mVehicles.get(i);
				if (v.mMusic != null)
					v.mMusic.setVolume(mMusicVolume);
			}
		}
		
	}
	
	/**
	 * '+' and '-' change the music volume by 0.1 within 0.1..1.0, save it and apply it at once.
	 * Example: starting from 0.8, three presses of '+' stop at 1.0.
	 */
	public void keyTyped(char character) {
		if (character == '+') {
			mMusicVolume += 0.1f;
		}
		if (character == '-') {
			mMusicVolume -= 0.1f;
		}
		if (mMusicVolume > 1.0f)
			mMusicVolume = 1.0f;
		else if (mMusicVolume < 0.1f)
			mMusicVolume = 0.1f;
		Gdx.app.getPreferences("edba.woodbridges.common").
			putFloat("VEHICLES_MUSIC_VOLUME", mMusicVolume).flush();
		// set music volume
		setVehiclesMusicVolume();
	}
}
