package com.fenrotor.woodbridges;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.utils.Array;

// SKELETON: to be written
public class Conn {
	public enum ConnType {
		WOOD, STEEL, ROADWAY, RAILWAY, ROPE, STATIC_ROADWAY, STATIC_RAILWAY,
	}

	public ConnType mType;
	public Vector2 mP1, mP2;
	public Body mBody;
	public int mN;
	public float mStress;
	public Array<RopeSegment> mRopeSegments = new Array<RopeSegment>();
	public RevoluteJoint mRopeJoint1, mRopeJoint2;

	public Conn(ConnType type, Vector2 p1, Vector2 p2, float width) {
		mType = type;
		mP1 = new Vector2(p1);
		mP2 = new Vector2(p2);
	}

	public boolean isStatic() { throw new UnsupportedOperationException(); }
	public void addToWorld(World world, float ropeMaxForce) { throw new UnsupportedOperationException(); }
	public void removeFromWorld(World world) { throw new UnsupportedOperationException(); }
	public void dispose() { throw new UnsupportedOperationException(); }
	public void resetToStart(boolean start) { throw new UnsupportedOperationException(); }
	public void checkRopeJoints(World world, float invDeltaTime) { throw new UnsupportedOperationException(); }
	public void render(SpriteBatch sb, Array<TextureRegion> textures, boolean building, float highlight, boolean fromBodies) { throw new UnsupportedOperationException(); }
}
