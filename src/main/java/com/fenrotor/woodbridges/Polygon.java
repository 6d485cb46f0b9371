package com.fenrotor.woodbridges;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

// SKELETON: to be written
public class Polygon {
	public Array<Vector2> mPoints = new Array<Vector2>();
	public boolean checkPointInside(Vector2 p) { throw new UnsupportedOperationException(); }
	public boolean checkSegmentBorderIntersection(Vector2 p1, Vector2 p2) { throw new UnsupportedOperationException(); }
}
