/*
 * Plays stage 1 through Stage with a mocked Input and a mocked SpriteBatch. open writes CONN_
 * strings into stage 1's preferences before setAsActive, playOrCancel taps the shared corner, and
 * run renders frames that advance the drive. A win shows up as a call to Input.getTextInput, whose
 * captured listener is then fed a name. The last two tests drive Vehicle directly on a static
 * roadway in a Box2D world. Gdx.input and Gdx.audio are replaced per test and restored in @After.
 */
package com.fenrotor.woodbridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/** PLAY on a stage, as the player runs it: the vehicles drive, win or fall, and sound. */
public class SimulationTest extends GdxTest {
	// stage 1's bridge from its allowance: the roadway over the gap on two wood struts
	static final String[] BRIDGE = { "2,17.0,12.0,20.0,12.0", "2,20.0,12.0,23.0,12.0",
			"0,17.0,10.0,20.0,12.0", "0,23.0,10.0,20.0,12.0" };

	Input mOldInput = Gdx.input;
	Audio mOldAudio = Gdx.audio;
	Input mInput = mock(Input.class);
	Preferences mCommon = Gdx.app.getPreferences("edba.woodbridges.common");
	Preferences mBuild = Gdx.app.getPreferences("edba.woodbridges.stage.1");
	Scores mScores = new Scores(10000, "edba.woodbridges.local", "edba.woodbridges.global");
	OrthographicCamera mCam = new OrthographicCamera();
	Stage mStage;

	@Before
	public void start() {
		Gdx.input = mInput;
		mCommon.clear();
		// Sound stays off unless a test turns it on.
		mCommon.putBoolean("SOUND", false).flush();
		mBuild.clear();
		mBuild.flush();
		// Stage 1's local scores start empty, so the first entry read after a win is the one just
		// entered.
		Gdx.app.getPreferences("edba.woodbridges.local.1").clear();
		Gdx.app.getPreferences("edba.woodbridges.local.1").flush();
		mStage = new Stage(true, mCam, 800.0f / 480.0f, mScores);
	}

	@After
	public void end() {
		Gdx.input = mOldInput;
		Gdx.audio = mOldAudio;
	}

	void open(String... conns) throws Exception {
		// Each string is stored as CONN_i in stage 1's preferences before setAsActive(1) opens the
		// stage; mCam.update then applies the stage's camera.
		for (int i = 0; i < conns.length; i++)
			mBuild.putString("CONN_" + i, conns[i]);
		mBuild.flush();
		mStage.setAsActive(1);
		mCam.update();
	}

	// PLAY and CANCEL share the top-left corner
	void playOrCancel() {
		mStage.touchDown(36, 36, 0, 0);
		mStage.touchUp(36, 36, 0, 0);
	}

	void run(float seconds) {
		SpriteBatch batch = mock(SpriteBatch.class);
		// seconds × 60 renders of 1/60 s each, so run(10) is 600 frames; the drive advances
		// through render.
		for (int i = 0; i < seconds * 60; i++)
			mStage.render(1.0f / 60.0f, batch, null);
	}

	@Test
	public void withoutABridgeTheCarFallsAndNothingIsWon() throws Exception {
		open();
		playOrCancel();
		run(10);
		// No name is ever asked for, so no win was reached.
		verify(mInput, never()).getTextInput(any(), anyString(), anyString(), anyString());
	}

	@Test
	public void overTheBridgeTheCarArrivesTheScoreIsEnteredAndCancelKeepsTheBuild() throws Exception {
		open(BRIDGE);
		playOrCancel();
		run(10);
		ArgumentCaptor<Input.TextInputListener> asked = ArgumentCaptor.forClass(Input.TextInputListener.class);
		// The win asks for a name once; feeding it to the captured listener stores it, with the
		// score, in stage 1's first local entry.
		verify(mInput).getTextInput(asked.capture(), anyString(), anyString(), anyString());
		asked.getValue().input("Tester");
		assertEquals("Tester", mScores.mStages.get(0).mItems.get(0).mNameLocal);
		assertEquals(1682, mScores.mStages.get(0).mItems.get(0).mValueLocal);
		// back to building, the bridge as it was; it carries the car again
		playOrCancel();
		// Cancel brings back the build, and save writes it as exactly the strings seeded in open.
		mStage.save();
		for (int i = 0; i < BRIDGE.length; i++)
			assertEquals(BRIDGE[i], mBuild.getString("CONN_" + i));
		playOrCancel();
		run(10);
		verify(mInput, times(2)).getTextInput(any(), anyString(), anyString(), anyString());
	}

	@Test
	public void withSoundOnTheEnginePlaysWhileDrivingAndItsVolumeIsKept() throws Exception {
		Gdx.audio = mock(Audio.class);
		Music music = mock(Music.class);
		when(Gdx.audio.newMusic(any())).thenReturn(music);
		mCommon.putBoolean("SOUND", true).flush();
		open();
		// Opening with sound on makes a looping engine Music, and PLAY starts it.
		verify(music).setLooping(true);
		playOrCancel();
		verify(music).play();
		// One '+' makes the volume 0.9, which is stored as VEHICLES_MUSIC_VOLUME in the common
		// preferences and set on the music.
		mStage.keyTyped('+');
		float volume = mCommon.getFloat("VEHICLES_MUSIC_VOLUME", 0.0f);
		assertEquals(0.9f, volume, 0.001f);
		verify(music).setVolume(volume);
		playOrCancel();
		verify(music).stop();
		// a new stage keeps the volume; with sound off no engine sound is made
		mStage = new Stage(true, mCam, 800.0f / 480.0f, mScores);
		open();
		verify(music, times(2)).setVolume(volume);
		mCommon.putBoolean("SOUND", false).flush();
		open();
		playOrCancel();
		verify(Gdx.audio, times(3)).newMusic(any());
	}

	// a road and the game's simulation loop, for one vehicle
	World road() {
		World world = new World(new Vector2(0.0f, -9.81f), true);
		// A static roadway Conn as the road, the kind of part that BuildingTest's light box rests
		// on.
		new Conn(Conn.ConnType.STATIC_ROADWAY, new Vector2(-30.0f, 0.0f), new Vector2(60.0f, 0.0f), 40.0f)
				.addToWorld(world, 6000.0f);
		return world;
	}

	void run(World world, Vehicle vehicle, float seconds) {
		for (int i = 0; i < seconds * 60; i++) {
			// The world steps before the vehicle's checks, so checkJoints, checkSpeed and
			// updateSmokes see the state after each 1/60 s step.
			world.step(1.0f / 60.0f, 6, 6);
			vehicle.checkJoints(60.0f);
			vehicle.checkSpeed(1.0f / 60.0f);
			vehicle.updateSmokes(1.0f / 60.0f);
		}
	}

	@Test
	public void aVehicleArrivesPastItsFinishInItsDirectionOnlyWithItsLoads() {
		// the chasing police car of stage 20: right to left, and must not arrive
		World lane = road();
		// Starting at x 40 with (-6, 0), it has not arrived before any step and has arrived after
		// 4 s.
		Vehicle police = new Vehicle(lane, Vehicle.VehicleType.POLICE_CAR_RL, 14.0f, 0.1f, new Vector2(40.0f, 0.1f),
				new Vector2(-6.0f, 0.0f), 1.0f, 1.0f, 100.0f, new Vector2(30.0f, 0.1f), true, false, false);
		assertFalse(police.checkWinState());
		run(lane, police, 4.0f);
		assertTrue(police.checkWinState());
		World world = road();
		Vehicle car = new Vehicle(world, Vehicle.VehicleType.NORMAL_CAR, 20.0f, 0.1f, new Vector2(0.0f, 0.1f),
				new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 800.0f, new Vector2(10.0f, 0.1f), false, true, false);
		car.addPartVehicle(1, 20.0f, 0.1f);
		car.addPartLoad(0, 1, 10.0f, 0.1f);
		car.resetToStart(true);
		run(world, car, 1.0f);
		// After 1 s the car has not arrived; after 3 more, 4 s in all, it has.
		assertFalse(car.checkWinState());
		run(world, car, 3.0f);
		assertTrue(car.checkWinState());
		// the load, the highest body, falls behind: lost, even when put back, until a new run
		Array<Body> bodies = new Array<Body>();
		world.getBodies(bodies);
		Body load = bodies.first();
		for (Body b : bodies)
			if (b.getPosition().y > load.getPosition().y)
				load = b;
		Vector2 aboard = new Vector2(load.getPosition());
		load.setTransform(aboard.x - 8.0f, 1.0f, 0.0f);
		assertFalse(car.checkWinState());
		load.setTransform(aboard, 0.0f);
		assertFalse(car.checkWinState());
		// resetToStart(false) begins a new run, and after 4 s the car arrives again with its load.
		car.resetToStart(false);
		run(world, car, 4.0f);
		assertTrue(car.checkWinState());
		world.dispose();
		lane.dispose();
		car.dispose();
		police.dispose();
	}

	@Test
	public void aVehicleKeepsItsJointsWhileDrivingAndLosesThoseOverloaded() {
		World world = road();
		Vehicle train = new Vehicle(world, Vehicle.VehicleType.TRAIN, 28.0f, 0.1f, new Vector2(0.0f, 0.1f),
				new Vector2(6.0f, 0.0f), 1.0f, 1.0f, 7000.0f, new Vector2(40.0f, 0.1f), false, true, false);
		train.addPartVehicle(1, 20.0f, 0.1f);
		run(world, train, 3.0f);
		// After 3 s of driving the world still holds 5 joints.
		assertEquals(5, world.getJointCount());
		// a knock backward on the wagon (the rear body of three fixtures), far over the hitch's strength
		Array<Body> bodies = new Array<Body>();
		world.getBodies(bodies);
		Body wagon = null;
		for (Body b : bodies)
			if (b.getFixtureList().size == 3 && (wagon == null || b.getPosition().x < wagon.getPosition().x))
				wagon = b;
		// An impulse of -100 × mass changes the wagon's velocity by -100 units a second at once.
		wagon.applyLinearImpulse(-100.0f * wagon.getMass(), 0.0f, wagon.getPosition().x, wagon.getPosition().y, true);
		run(world, train, 0.1f);
		// 0.1 s is 6 frames; by then at least one joint is gone.
		assertTrue(world.getJointCount() < 5);
		world.dispose();
		train.dispose();
	}
}
