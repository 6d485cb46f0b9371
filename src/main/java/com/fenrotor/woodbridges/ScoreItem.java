/*
 * Holds a local and a global score, each as a name and value pair.
 */
package com.fenrotor.woodbridges;

class ScoreItem {

	public String mNameLocal;
	public String mNameGlobal;
	public long mValueLocal;
	public long mValueGlobal;

}
