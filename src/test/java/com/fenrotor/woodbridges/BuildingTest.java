/*
 * Drives Stage through touches on the 800x480 screen that GdxTest mocks and reads its private
 * state by reflection. It covers placement and snapping, zoom and pan, material limits, undo and
 * delete, save and restore through the menu, and SVG loading. The later tests build Box2D worlds
 * with the static helpers to check parts under load. press maps units to pixels at the unzoomed 20
 * a unit, while down, move and up project through the camera and so follow zoom and pan.
 */
package com.fenrotor.woodbridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.floatThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;
import com.fenrotor.woodbridges.Conn.ConnType;
import com.fenrotor.woodbridges.StaticBody.StaticBodyType;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * Building a bridge on stages 1 and 10 through the stage's touch input on an 800x480 screen, and
 * the parts' bodies in a world of their own.
 */
public class BuildingTest extends GdxTest {
	// Stage's button ids
	static final int WOOD = 7, ROADWAY = 9, ROPE = 10, SCORE = 12;

	OrthographicCamera mCam;
	Stage mStage;

	@Before
	public void start() {
		// Stages 1 and 10 keep their saved builds under these names; clearing and flushing them
		// lets every test open an empty stage.
		Gdx.app.getPreferences("edba.woodbridges.stage.1").clear();
		Gdx.app.getPreferences("edba.woodbridges.stage.1").flush();
		Gdx.app.getPreferences("edba.woodbridges.stage.10").clear();
		Gdx.app.getPreferences("edba.woodbridges.stage.10").flush();
		mCam = new OrthographicCamera();
		mStage = new Stage(true, mCam, 800.0f / 480.0f, new Scores(10000, "edba.woodbridges.local", "edba.woodbridges.global"));
	}

	// opens a stage, 40x24 units on the screen at 20 pixels a unit, and taps its message away
	void open(int stageNr) throws Exception {
		mStage.setAsActive(stageNr);
		// update must follow setAsActive so that project in down, move and up sees the camera the
		// stage has just placed.
		mCam.update();
		press(20, 12);
	}

	// a button, at its place on the screen in the units of an unzoomed stage
	void press(float x, float y) {
		// A unit is 20 pixels and touch y runs down from the top, so press(34, 1) touches pixel
		// 680, 460.
		mStage.touchDown((int) (x * 20), (int) (480 - y * 20), 0, 0);
		assertFalse(mStage.touchUp((int) (x * 20), (int) (480 - y * 20), 0, 0));
	}

	void down(float x, float y) {
		// project returns y counted up from the bottom, so it is flipped to 480 - y and rounded to
		// whole pixels.
		Vector3 s = mCam.project(new Vector3(x, y, 0));
		mStage.touchDown(Math.round(s.x), Math.round(480 - s.y), 0, 0);
	}

	void move(float x, float y) {
		Vector3 s = mCam.project(new Vector3(x, y, 0));
		mStage.touchDragged(Math.round(s.x), Math.round(480 - s.y), 0);
	}

	void up(float x, float y) {
		Vector3 s = mCam.project(new Vector3(x, y, 0));
		mStage.touchUp(Math.round(s.x), Math.round(480 - s.y), 0, 0);
	}

	void drag(float x1, float y1, float x2, float y2) {
		down(x1, y1);
		move(x2, y2);
		up(x2, y2);
	}

	@SuppressWarnings("unchecked")
	<T> T field(String name) throws Exception {
		// Reads a private field of Stage by name; the cast is unchecked, so a wrong T fails only
		// where the value is used.
		Field f = Stage.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(mStage);
	}

	// the player's parts, as "TYPE x1,y1 x2,y2" joined by "; "
	String built() throws Exception {
		String result = "";
		for (Conn c : this.<Array<Conn>>field("mConns"))
			if (!c.isStatic())
				result += (result.isEmpty() ? "" : "; ") + c.mType + " " + (int) c.mP1.x + "," + (int) c.mP1.y
						+ " " + (int) c.mP2.x + "," + (int) c.mP2.y;
		return result;
	}

	// a button's label as drawn
	String text(int id) throws Exception {
		// render runs first, with a mocked batch and renderer, so the labels read are those of the
		// current state.
		mStage.render(0.0f, mock(SpriteBatch.class), mock(ImmediateModeRenderer20.class));
		for (Button b : this.<Array<Button>>field("mButtons"))
			if (b.mId == id)
				return b.mText;
		return null;
	}

	@Test
	public void draggingFromAnAnchorOrAnEndPlacesTheChosenMaterial() throws Exception {
		open(1);
		assertEquals("4338", text(SCORE));
		// a tap on an anchor places nothing; a drag is snapped and held to 3 units
		drag(17.3f, 12.2f, 17.3f, 12.2f);
		// Starting at 17.3, 12.2, snapped to 17, 12, and dragged 8.1 units right, the part ends 3
		// units along at 20, 12, with the point still allowed.
		down(17.3f, 12.2f);
		move(25.4f, 12.3f);
		assertTrue(mStage.mIsAllowedPoint);
		assertFalse(mStage.mIsAnchorEndPoint);
		up(25.4f, 12.3f);
		assertEquals("ROADWAY 17,12 20,12", built());
		// Stage 1 allows two roadways: one placed leaves 1, and the undo test shows 2 again once
		// both are removed.
		assertEquals("1", text(ROADWAY));
		// 4338 - 1000 - 60 = 3278 after this one roadway.
		assertEquals("" + (4338 - 1000 - 60), text(SCORE));
		// wood, from the roadway's end: green over an anchor, red on an existing part
		press(34, 1);
		down(20, 12);
		// Moving from the roadway's end to near the anchor at 17, 10 reports an anchor end point,
		// and the part ends exactly there.
		move(17.2f, 9.9f);
		assertTrue(mStage.mIsAnchorEndPoint);
		up(17.2f, 9.9f);
		// Along the existing roadway the point is not allowed, and the next check shows that no
		// part is added.
		drag(17, 12, 20, 12);
		assertFalse(mStage.mIsAllowedPoint);
		assertEquals("ROADWAY 17,12 20,12; WOOD 20,12 17,10", built());
		assertEquals("7", text(WOOD));
		// 4338 - 1060 - 250 - 18 = 3010 after the roadway and the wood.
		assertEquals("" + (4338 - 1060 - 250 - 18), text(SCORE));
		// ZOOM + zooms in, dragging empty space pans, ZOOM - zooms out again
		press(1, 4);
		assertEquals(0.9f, mCam.zoom, 0.001f);
		// ZOOM + at 1, 4 gave zoom 0.9; dragging empty space 2 units right then moves the camera 2
		// units left, from 20 to 18.
		drag(20, 20, 22, 20);
		assertEquals(18.0f, mCam.position.x, 0.001f);
		// panning up stops half a zoomed view below the top: 24 - 12 * 0.9
		drag(20, 16, 20, 6);
		assertEquals(13.2f, mCam.position.y, 0.001f);
		// Under zoom and pan the drag still lands on world points 23, 12 and 23, 10, since down,
		// move and up project through the camera; the new wood is the third part.
		drag(23, 12, 23, 10);
		assertEquals("WOOD 23,12 23,10", built().split("; ")[2]);
		press(4, 1);
		assertEquals(1.0f, mCam.zoom, 0.001f);
		assertEquals(20.0f, mCam.position.x, 0.001f);
		assertEquals(12.0f, mCam.position.y, 0.001f);
	}

	@Test
	public void partsKeepToTheirSizeTheBuildAreaAndTheMaterialLeft() throws Exception {
		open(10);
		// a rope reaches 10 units, its chain of segments from one end to the other
		press(34, 1);
		// Dragged 16 units down, the rope stops 10 units from its start, and its end lies exactly
		// on 21, 9, as the segment check below shows.
		drag(21, 19, 21.2f, 3);
		Conn rope = this.<Array<Conn>>field("mConns").peek();
		assertEquals("ROPE 21,19 21,9", built());
		assertEquals(new Vector2(21, 19), rope.mRopeSegments.first().mP1);
		assertEquals(new Vector2(21, 9), rope.mRopeSegments.peek().mP2);
		// red into the no-build area, and not placed
		press(30, 1);
		down(21, 19);
		move(21.1f, 21.2f);
		assertFalse(mStage.mIsAllowedPoint);
		up(21.1f, 21.2f);
		// the second and last rope, then none
		press(34, 1);
		drag(21, 19, 16, 9);
		// Stage 10 allows two ropes, so this third drag adds nothing and the count reads 0.
		drag(21, 19, 26, 9);
		assertEquals("ROPE 21,19 21,9; ROPE 21,19 16,9", built());
		assertEquals("0", text(ROPE));
	}

	@Test
	public void undoRemovesTheNewestAndDeleteATappedPartOrThoseInARectangle() throws Exception {
		open(1);
		drag(17, 12, 20, 12);
		drag(20, 12, 23, 12);
		press(34, 1);
		drag(17, 10, 20, 12);
		drag(20, 12, 23, 10);
		// The button at 12.4, 1 removes the newest part, the wood from 20, 12 to 23, 10.
		press(12.4f, 1);
		assertEquals("ROADWAY 17,12 20,12; ROADWAY 20,12 23,12; WOOD 17,10 20,12", built());
		// The button at 8.4, 1 switches to deleting; a tap at 18.5, 12.2 lies on the first roadway
		// and removes it.
		press(8.4f, 1);
		drag(18.5f, 12.2f, 18.5f, 12.2f);
		assertEquals("ROADWAY 20,12 23,12; WOOD 17,10 20,12", built());
		// the rectangle holds no end of the roadway, which crosses its border
		drag(21, 11, 22, 13);
		// The rectangle from 21, 11 to 22, 13 removes the second roadway and leaves the wood from
		// 17, 10 to 20, 12, which lies outside it.
		assertEquals("WOOD 17,10 20,12", built());
		assertEquals("2", text(ROADWAY));
	}

	@Test
	public void menuSavesTheBuildAndOpeningTheStageAgainRestoresIt() throws Exception {
		open(1);
		drag(17, 12, 20, 12);
		press(34, 1);
		drag(17, 10, 20, 12);
		String score = text(SCORE);
		// The textures are held so their handles can be read after the stage gives them up;
		// GdxTest's GL hands out handle 1, and dispose sets it to 0.
		Texture background = this.<TextureRegion>field("mTexBackground").getTexture();
		Texture button = this.<Array<Button>>field("mButtons").first().mTex.getTexture();
		// Pixel 760, 40 is the menu button, whose touchUp returns true; leaving this way saves the
		// build to the preferences cleared in start.
		mStage.touchDown(760, 40, 0, 0);
		assertTrue(mStage.touchUp(760, 40, 0, 0));
		open(1);
		// the first opening's textures are given back
		assertEquals(0, background.getTextureObjectHandle());
		assertEquals(0, button.getTextureObjectHandle());
		assertEquals("ROADWAY 17,12 20,12; WOOD 17,10 20,12", built());
		assertEquals("1", text(ROADWAY));
		assertEquals(score, text(SCORE));
	}

	@Test
	public void eachLayerOfADrawingIsReadOnceWithItsTransformAndAnUnreadableOneIsReported() throws Exception {
		FileHandle file = new FileHandle(File.createTempFile("drawing", ".svg"));
		file.writeString("<svg width=\"40\" height=\"24\">"
				+ "<g transform=\"translate(1,0)\"><rect x=\"0\" y=\"0\" width=\"2\" height=\"2\"/></g>"
				+ "<g transform=\"translate(10,0)\"><path d=\"M 0,4 2,4\"/></g></svg>", false);
		SVG svg = new SVG(file);
		assertTrue(svg.mLoaded);
		assertEquals(1, svg.mRects.size);
		// This matches the rect's centre in y-up units: 1 + 2/2 = 2 across and 24 - 2/2 = 23 up.
		assertEquals(new Vector2(2, 23), svg.mRects.first().mP);
		assertEquals(1, svg.mPolys.size);
		// The path's first point 0, 4 becomes 0 + 10 = 10 across and 24 - 4 = 20 up.
		assertEquals(new Vector2(10, 20), svg.mPolys.first().mVertices.first());
		// a width with a unit
		file.writeString("<svg width=\"40px\" height=\"24\"><g/></svg>", false);
		assertFalse(new SVG(file).mLoaded);
	}

	/**
	 * A dynamic box of half extents 0.5 by 0.25, so 0.5 square units; its mass is half its
	 * density, for example 400 for density 800.
	 */
	static Body box(World world, float x, float y, float density) {
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.DynamicBody;
		bd.position.set(x, y);
		Body body = world.createBody(bd);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(0.5f, 0.25f);
		FixtureDef fd = new FixtureDef();
		fd.shape = shape;
		fd.density = density;
		// a vehicle's fixture, filtered as Vehicle's are
		fd.filter.categoryBits = 0x0004;
		fd.filter.maskBits = 0x0007;
		body.createFixture(fd);
		shape.dispose();
		return body;
	}

	// joins body to a new anchor at (x, y), or to other if given
	static void pin(World world, Body body, Body other, float x, float y) {
		if (other == null) {
			Anchor anchor = new Anchor(new Vector2(x, y), 0.4f);
			anchor.addToWorld(world);
			other = anchor.mBody;
		}
		RevoluteJointDef jd = new RevoluteJointDef();
		jd.initialize(other, body, new Vector2(x, y));
		world.createJoint(jd);
	}

	static Conn beam(World world, ConnType type, float x1, float y1, float x2, float y2, boolean pinned) {
		Conn c = new Conn(type, new Vector2(x1, y1), new Vector2(x2, y2), 40);
		c.addToWorld(world, 6000);
		if (pinned) {
			pin(world, c.mBody, null, x1, y1);
			pin(world, c.mBody, null, x2, y2);
		}
		return c;
	}

	static void run(World world, float seconds, Conn... ropes) {
		// seconds × 60 steps of 1/60 s, each with 6 velocity and 6 position iterations; after
		// every step each given rope checks its joints.
		for (int i = 0; i < seconds * 60; i++) {
			world.step(1 / 60.0f, 6, 6);
			for (Conn c : ropes)
				c.checkRopeJoints(world, 60);
		}
	}

	@Test
	public void vehiclesDriveOnRoadwayAndWayOnlyAndALoadedBeamShowsRed() {
		World world = new World(new Vector2(0, -9.81f), true);
		new StaticBody(StaticBodyType.EDGE, new Vector2(-20, 0), new Vector2(40, 0), 0, 0).addToWorld(world);
		// Unpinned, this beam drops from y 2 to below -1 in a second; free fall alone would bring
		// it to about 2 - 4.9 = -2.9.
		Conn loose = beam(world, ConnType.ROADWAY, 0, 2, 3, 2, false);
		Conn roadway = beam(world, ConnType.ROADWAY, 5, 4, 8, 4, true);
		Conn wood = beam(world, ConnType.WOOD, 10, 4, 13, 4, true);
		beam(world, ConnType.STATIC_ROADWAY, 15, 2, 18, 2, false);
		// This 400 kg box stays on the pinned roadway near y 4.35. The light box on the wood ends
		// near 0.25, its half height above y 0. The one on the static roadway ends near 2.35.
		Body onRoadway = box(world, 6.5f, 4.5f, 800);
		Body onWood = box(world, 11.5f, 4.5f, 1);
		Body onWay = box(world, 16.5f, 2.5f, 1);
		StaticBody rock = new StaticBody(StaticBodyType.CIRCLE, new Vector2(25, 1), null, 1, 0);
		rock.addToWorld(world);
		assertTrue(rock.mBody.getFixtureList().first().testPoint(25, 1.5f));
		run(world, 1);
		assertTrue(loose.mBody.getPosition().y < -1);
		assertEquals(4.35f, onRoadway.getPosition().y, 0.1f);
		assertEquals(0.25f, onWood.getPosition().y, 0.1f);
		assertEquals(2.35f, onWay.getPosition().y, 0.1f);
		Array<TextureRegion> textures = new Array<TextureRegion>();
		for (int i = 0; i <= Stage.TEX_JOINT; i++)
			textures.add(mock(TextureRegion.class));
		SpriteBatch sb = mock(SpriteBatch.class);
		roadway.render(sb, textures, false, 0, true);
		// The loaded roadway is drawn with green and blue under 0.8, towards red; the unloaded
		// wood keeps them above 0.95, near white.
		verify(sb).setColor(eq(1.0f), floatThat(g -> g < 0.8f), floatThat(b -> b < 0.8f), eq(1.0f));
		sb = mock(SpriteBatch.class);
		wood.render(sb, textures, false, 0, true);
		verify(sb).setColor(eq(1.0f), floatThat(g -> g > 0.95f), floatThat(b -> b > 0.95f), eq(1.0f));
	}

	// a rope from (x, 10) to (x + 4, 10) hanging from an anchor, with a 100 kg weight at its end
	static Body hang(World world, Conn rope, float maxForce) {
		// The first segment is pinned to a new anchor at P1, and a box of density 200, so 0.5 ×
		// 200 = 100 kg, hangs from the last segment at P2.
		rope.addToWorld(world, maxForce);
		pin(world, rope.mRopeSegments.first().mBody, null, rope.mP1.x, rope.mP1.y);
		Body weight = box(world, rope.mP2.x, rope.mP2.y, 200);
		pin(world, rope.mRopeSegments.peek().mBody, weight, rope.mP2.x, rope.mP2.y);
		return weight;
	}

	@Test
	public void anOverloadedRopeSnaps() {
		World world = new World(new Vector2(0, -9.81f), true);
		Conn strong = new Conn(ConnType.ROPE, new Vector2(0, 10), new Vector2(4, 10), 40);
		Conn weak = new Conn(ConnType.ROPE, new Vector2(20, 10), new Vector2(24, 10), 40);
		Body held = hang(world, strong, 6000);
		Body lost = hang(world, weak, 1000);
		// The two ropes differ only in the value given to addToWorld: with 6000 the weight stays
		// within 4.5 of the anchor at 0, 10, while with 1000 it drops below y 0 within 2 s.
		run(world, 2, strong, weak);
		assertTrue(held.getPosition().dst(0, 10) < 4.5f);
		assertTrue(lost.getPosition().y < 0);
	}
}
