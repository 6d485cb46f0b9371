package com.fenrotor.woodbridges;

import java.util.Comparator;

// SKELETON: to be written
public class ConnComparator implements Comparator<Conn> {
	public int compare(Conn a, Conn b) { throw new UnsupportedOperationException(); }
}
