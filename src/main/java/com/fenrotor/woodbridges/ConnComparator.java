package com.fenrotor.woodbridges;

import com.fenrotor.woodbridges.Conn.ConnType;

import java.util.Comparator;

/**
 * Orders conns as the static way first, then the beams, then the ropes. Conns of the same rank
 * compare equal, so a stable sort keeps them in the order they were placed.
 */
public class ConnComparator implements Comparator<Conn> {
	public int compare(Conn c1, Conn c2) {
		return rank(c1) - rank(c2);
	}
	
	private int rank(Conn c) {
		if (c.isStatic())
			return 0;
		return c.mType == ConnType.ROPE ? 2 : 1;
	}
}
