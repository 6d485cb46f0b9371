package com.fenrotor.woodbridges;

// SKELETON: to be written
public class VPoint {
	public float x, y;
	public void setPos(float x, float y) { throw new UnsupportedOperationException(); }
	public void update() { throw new UnsupportedOperationException(); }
}
