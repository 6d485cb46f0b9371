/*
 * Describes one fixed piece of level geometry, an edge between two points or a circle around mP1,
 * and creates or destroys its Box2D body.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

public class StaticBody {
	public enum StaticBodyType {
		EDGE, CIRCLE,
	}

	StaticBodyType mType;
	Vector2 mP1, mP2;
	float mRadius, mRestitution;
	Body mBody;

	/**
	 * The points are copied, so later changes to the caller's vectors do not move the body; mP2 is
	 * set only for EDGE and mRadius only for CIRCLE.
	 */
	public StaticBody(StaticBodyType type, Vector2 p1, Vector2 p2, float radius, float restitution) {
		mType = type;
		mP1 = new Vector2(p1);
		mRestitution = restitution;
		switch (mType) {
			case EDGE: mP2 = new Vector2(p2); break;
			case CIRCLE: mRadius = radius; break;
			default: break;
		}
	}
	
	/**
	 * Creates a static body with one frictionless fixture of density 10 and the given restitution.
	 */
	public void addToWorld(World world) {
		Shape shape = null;
		switch (mType) {
			case EDGE: shape = new EdgeShape(); ((EdgeShape) shape).set(mP1, mP2); break;
			case CIRCLE: shape = new CircleShape(); shape.setRadius(mRadius); ((CircleShape) shape).setPosition(mP1); break;
			default: break;
		}

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;
		mBody = world.createBody(bodyDef);
		Fixture fixture = mBody.createFixture(shape, 10.0f);
		fixture.setRestitution(mRestitution);
		fixture.setFriction(0.0f);
		Filter fd = fixture.getFilterData();
		// Category bit 1 and mask bits 1 to 4 decide contacts with other fixtures; by Box2D rules
		// fixtures sharing the positive group index 1 always collide regardless of the mask.
		fd.categoryBits = 0x0001;
		fd.maskBits = 0x000F;
		fd.groupIndex = 0x0001;
		fixture.setFilterData(fd);
		// The fixture keeps its own copy of the shape, so the shape can be disposed here.
		shape.dispose();
	}
	
	/**
	 * Needs a prior addToWorld, since it destroys the body made there.
	 */
	public void removeFromWorld(World world) {
		world.destroyBody(mBody);
		mBody = null;
	}
}
