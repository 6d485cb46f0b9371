package com.fenrotor.woodbridges;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;

/**
 * A part of the bridge from mP1 to mP2, or a stretch of the stage's way. A beam is one thin box
 * body; a rope is a chain of short segment bodies.
 */
public class Conn {
	public enum ConnType {
		WOOD, STEEL, ROADWAY, RAILWAY, ROPE, STATIC_ROADWAY, STATIC_RAILWAY,
	}
	
	private static final float BEAM_WIDTH = 0.2f;
	private static final float ROPE_WIDTH = 0.1f;
	private static final float ROPE_SEGMENT_LENGTH = 0.5f;
	private static final float JOINT_SIZE = 0.3f;
	private static final float DENSITY = 30.0f;
	private static final float FRICTION = 0.8f;
	/**
	 * Stage steps the world at a fixed 1/60 s; joint reactions are read with this inverse step.
	 */
	private static final float INV_DELTA_TIME = 60.0f;

	public ConnType mType;
	public Vector2 mP1, mP2;
	public Body mBody;
	public int mN;
	public float mStress;
	public Array<RopeSegment> mRopeSegments = new Array<RopeSegment>();
	public RevoluteJoint mRopeJoint1, mRopeJoint2;
	private Array<RopeJoint> mRopeJoints = new Array<RopeJoint>();
	/**
	 * The force that snaps a rope link. Stage's joint limits are not known here, so it is also
	 * the load shown as full red on a beam: they lie around it, from 3440 to 8170.
	 */
	private float mMaxForce;

	/**
	 * width is the stage's width, which a conn's size does not depend on. A rope's segments are
	 * laid out here, each at most ROPE_SEGMENT_LENGTH long.
	 */
	public Conn(ConnType type, Vector2 p1, Vector2 p2, float width) {
		mType = type;
		mP1 = new Vector2(p1);
		mP2 = new Vector2(p2);
		if (mType == ConnType.ROPE) {
			int n = Math.max(1, MathUtils.ceil(mP1.dst(mP2) / ROPE_SEGMENT_LENGTH));
			Vector2 a = mP1;
			for (int i = 1; i <= n; i++) {
				// The last segment ends exactly on mP2, where Stage looks for the rope's end.
				Vector2 b = i == n ? mP2 : new Vector2(mP1).lerp(mP2, (float) i / n);
				mRopeSegments.add(new RopeSegment(a, b, ROPE_WIDTH));
				a = b;
			}
		}
	}

	public boolean isStatic() {
		return mType == ConnType.STATIC_ROADWAY || mType == ConnType.STATIC_RAILWAY;
	}
	
	public void addToWorld(World world, float ropeMaxForce) {
		mMaxForce = ropeMaxForce;
		if (mType != ConnType.ROPE) {
			mBody = createBox(world, mP1, mP2, BEAM_WIDTH);
			return;
		}
		for (int i = 0; i < mRopeSegments.size; i++) {
			RopeSegment s = mRopeSegments.get(i);
			s.mBody = createBox(world, s.mP1, s.mP2, s.mWidth);
			if (i > 0) {
				RevoluteJointDef jd = new RevoluteJointDef();
				jd.initialize(mRopeSegments.get(i - 1).mBody, s.mBody, s.mP1);
				mRopeJoints.add(new RopeJoint((RevoluteJoint) world.createJoint(jd), ropeMaxForce));
			}
		}
	}
	
	private Body createBox(World world, Vector2 p1, Vector2 p2, float width) {
		BodyDef bd = new BodyDef();
		bd.type = isStatic() ? BodyDef.BodyType.StaticBody : BodyDef.BodyType.DynamicBody;
		bd.position.set(p1).add(p2).scl(0.5f);
		bd.angle = MathUtils.atan2(p2.y - p1.y, p2.x - p1.x);
		Body body = world.createBody(bd);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(p1.dst(p2) / 2.0f, width / 2.0f);
		FixtureDef fd = new FixtureDef();
		fd.shape = shape;
		fd.density = DENSITY;
		fd.friction = FRICTION;
		// Collision filter. StaticBody's ground is category 0x0001 (mask 0x000F, group 1). The
		// roadway, the railway and the way are category 0x0002 and collide only with category
		// 0x0004, which is for the vehicles' fixtures (bodies, wheels and loads): vehicles drive
		// on them, while they touch neither the ground nor each other. Vehicles therefore need
		// 0x0002 and 0x0001 in their mask. Other beams and ropes are category 0x0008 and collide
		// with nothing.
		if (mType == ConnType.ROADWAY || mType == ConnType.RAILWAY || isStatic()) {
			fd.filter.categoryBits = 0x0002;
			fd.filter.maskBits = 0x0004;
		}
		else {
			fd.filter.categoryBits = 0x0008;
			fd.filter.maskBits = 0;
		}
		body.createFixture(fd);
		shape.dispose();
		return body;
	}
	
	/**
	 * Destroying the bodies also destroys every joint on them.
	 */
	public void removeFromWorld(World world) {
		if (mType != ConnType.ROPE) {
			world.destroyBody(mBody);
			mBody = null;
			return;
		}
		for (int i = 0; i < mRopeSegments.size; i++) {
			world.destroyBody(mRopeSegments.get(i).mBody);
			mRopeSegments.get(i).mBody = null;
		}
		mRopeJoints.clear();
	}
	
	public void dispose() {
		mRopeSegments.clear();
	}
	
	/**
	 * Puts the bodies back where they were built, without motion; they sleep unless start.
	 */
	public void resetToStart(boolean start) {
		if (mType != ConnType.ROPE)
			resetBody(mBody, mP1, mP2, start);
		for (int i = 0; i < mRopeSegments.size; i++)
			resetBody(mRopeSegments.get(i).mBody, mRopeSegments.get(i).mP1, mRopeSegments.get(i).mP2, start);
	}
	
	private void resetBody(Body body, Vector2 p1, Vector2 p2, boolean start) {
		body.setTransform((p1.x + p2.x) / 2.0f, (p1.y + p2.y) / 2.0f, MathUtils.atan2(p2.y - p1.y, p2.x - p1.x));
		body.setLinearVelocity(0.0f, 0.0f);
		body.setAngularVelocity(0.0f);
		body.setAwake(start);
	}
	
	/**
	 * Destroys each link of the rope whose reaction force passes its limit, and keeps the
	 * highest load relative to the limit in mStress.
	 */
	public void checkRopeJoints(World world, float invDeltaTime) {
		for (int i = 0; i < mRopeJoints.size;) {
			RopeJoint rj = mRopeJoints.get(i);
			float force = rj.mJoint.getReactionForce(invDeltaTime).len();
			mStress = Math.max(mStress, force / rj.mMaxForce);
			if (force > rj.mMaxForce) {
				world.destroyJoint(rj.mJoint);
				mRopeJoints.removeIndex(i);
			}
			else
				i++;
		}
	}
	
	/**
	 * While building the conn is drawn from mP1 to mP2, its ends pulsing with highlight; while
	 * simulating it is tinted from white toward red as mStress goes from 0 to 1. With fromBodies
	 * it is drawn where its bodies are.
	 */
	public void render(SpriteBatch sb, Array<TextureRegion> textures, boolean building, float highlight, boolean fromBodies) {
		TextureRegion tex = null;
		switch (mType) {
			case WOOD: tex = textures.get(Stage.TEX_WOOD); break;
			case STEEL: tex = textures.get(Stage.TEX_STEEL); break;
			case ROADWAY: tex = textures.get(Stage.TEX_ROADWAY); break;
			case RAILWAY: tex = textures.get(Stage.TEX_RAILWAY); break;
			case ROPE: tex = textures.get(Stage.TEX_ROPE); break;
			case STATIC_ROADWAY: tex = textures.get(Stage.TEX_ROADWAYSTATIC); break;
			case STATIC_RAILWAY: tex = textures.get(Stage.TEX_RAILWAYSTATIC); break;
		}
		if (!building) {
			// A beam's load is read from its joints here; a rope's comes from checkRopeJoints.
			if (mBody != null) {
				Array<JointEdge> joints = mBody.getJointList();
				for (int i = 0; i < joints.size; i++)
					mStress = Math.max(mStress, joints.get(i).joint.getReactionForce(INV_DELTA_TIME).len() / mMaxForce);
			}
			float s = Math.min(mStress, 1.0f);
			sb.setColor(1.0f, 1.0f - s, 1.0f - s, 1.0f);
		}
		Vector2 a = new Vector2(mP1);
		Vector2 b = new Vector2(mP2);
		if (!fromBodies) {
			drawStrip(sb, tex, a, b, mType == ConnType.ROPE ? ROPE_WIDTH : BEAM_WIDTH);
		}
		else if (mType != ConnType.ROPE) {
			getBodyEnds(mBody, mP1.dst(mP2), a, b);
			drawStrip(sb, tex, a, b, BEAM_WIDTH);
		}
		else {
			Vector2 p = new Vector2();
			for (int i = 0; i < mRopeSegments.size; i++) {
				RopeSegment s = mRopeSegments.get(i);
				getBodyEnds(s.mBody, s.mP1.dst(s.mP2), p, b);
				if (i == 0)
					a.set(p);
				drawStrip(sb, tex, p, b, s.mWidth);
			}
		}
		if (building)
			sb.setColor(highlight, highlight, highlight, 1.0f);
		TextureRegion joint = textures.get(Stage.TEX_JOINT);
		sb.draw(joint, a.x - JOINT_SIZE / 2.0f, a.y - JOINT_SIZE / 2.0f, JOINT_SIZE, JOINT_SIZE);
		sb.draw(joint, b.x - JOINT_SIZE / 2.0f, b.y - JOINT_SIZE / 2.0f, JOINT_SIZE, JOINT_SIZE);
		sb.setColor(Color.WHITE);
	}
	
	/**
	 * The ends of a box body of the given length, as placed now in the world.
	 */
	private void getBodyEnds(Body body, float length, Vector2 start, Vector2 end) {
		end.set(length / 2.0f, 0.0f).rotateRad(body.getAngle());
		start.set(body.getPosition()).sub(end);
		end.add(body.getPosition());
	}
	
	/**
	 * Draws tex as a strip of the given width from a to b, rotated about a.
	 */
	private void drawStrip(SpriteBatch sb, TextureRegion tex, Vector2 a, Vector2 b, float width) {
		sb.draw(tex, a.x, a.y - width / 2.0f, 0.0f, width / 2.0f, a.dst(b), width, 1.0f, 1.0f,
				MathUtils.radiansToDegrees * MathUtils.atan2(b.y - a.y, b.x - a.x));
	}
}
