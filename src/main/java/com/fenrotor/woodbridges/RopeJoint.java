package com.fenrotor.woodbridges;

import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

/**
 * This class represents a rope joint.
 */
class RopeJoint
{
	/**
	 * Pairs a revolute joint with a force limit. Nothing in this class applies the limit.
	 */
	public RevoluteJoint mJoint;

	/**
	 * The maximum force that can be exerted on the joint
	 */
	public float mMaxForce;

	/**
	 * Creates a new RopeJoint
	 *
	 * @param joint The <code>RevoluteJoint</code> that represents the joint.
	 * @param maxForce The maximum force of the rope
	 */
	public RopeJoint(RevoluteJoint joint, float maxForce)
	{
		mJoint = joint;
		
		mMaxForce = maxForce;

	}

}
