package com.fenrotor.woodbridges;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * An outline given by mPoints, closed by its callers with the first point added again.
 */
public class Polygon {
	public Array<Vector2> mPoints = new Array<Vector2>();
	
	public boolean checkPointInside(Vector2 p) {
		return Intersector.isPointInPolygon(mPoints, p);
	}
	
	/**
	 * True when the segment p1-p2 crosses or touches any edge of the outline.
	 */
	public boolean checkSegmentBorderIntersection(Vector2 p1, Vector2 p2) {
		for (int i = 0; i < mPoints.size - 1; i++) {
			if (Intersector.intersectSegments(p1, p2, mPoints.get(i), mPoints.get(i + 1), null))
				return true;
		}
		return false;
	}
}
