/*
 * Pairs a Box2D revolute joint with a maximum force value kept beside it.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

class StageJoint {
	public RevoluteJoint mJoint;
	public float mMaxForce;
	
	public StageJoint(RevoluteJoint joint, float maxForce) {
		mJoint = joint;
		mMaxForce = maxForce;
	}
}
