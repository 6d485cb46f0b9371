package com.fenrotor.woodbridges;

// SKELETON: to be written
public class VStick {
	public VStick(VPoint a, VPoint b) { }
	public void contract() { throw new UnsupportedOperationException(); }
	public VPoint getPointA() { throw new UnsupportedOperationException(); }
}
