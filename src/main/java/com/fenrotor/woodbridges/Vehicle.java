package com.fenrotor.woodbridges;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

// SKELETON: to be written
public class Vehicle {
	public enum VehicleType {
		NORMAL_CAR, TRAIN, RACE_CAR, POLICE_CAR, RACE_CAR_RL, POLICE_CAR_RL,
	}
	public boolean mAnti;
	public Music mMusic;

	public Vehicle(World world, VehicleType type, float density, float friction, Vector2 start, Vector2 speed,
			float suspensionHz, float suspensionDamping, float maxMotorTorque, Vector2 finish, boolean anti,
			boolean leftToRight, boolean sound) { }
	public void addPartVehicle(int partType, float density, float friction) { throw new UnsupportedOperationException(); }
	public void addPartLoad(int part, int loadId, float density, float friction) { throw new UnsupportedOperationException(); }
	public void checkSpeed(float deltaTime) { throw new UnsupportedOperationException(); }
	public void checkJoints(float invDeltaTime) { throw new UnsupportedOperationException(); }
	public void updateSmokes(float deltaTime) { throw new UnsupportedOperationException(); }
	public boolean checkWinState() { throw new UnsupportedOperationException(); }
	public void stopSound() { throw new UnsupportedOperationException(); }
	public void resetToStart(boolean start) { throw new UnsupportedOperationException(); }
	public void render(SpriteBatch sb) { throw new UnsupportedOperationException(); }
	public void dispose() { throw new UnsupportedOperationException(); }
}
