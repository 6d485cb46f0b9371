package com.fenrotor.woodbridges;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.badlogic.gdx.utils.Array;

/**
 * A vehicle: its own part (part 0) with driven wheels, the trailers or wagons hitched behind it,
 * and loose loads set on the parts' racks.
 */
public class Vehicle {
	public enum VehicleType {
		NORMAL_CAR, TRAIN, RACE_CAR, POLICE_CAR, RACE_CAR_RL, POLICE_CAR_RL,
	}

	/**
	 * Collision filter of every vehicle fixture (parts, wheels, loads): category 0x0004, colliding
	 * with the ground (StaticBody, 0x0001), with roadway, railway and the static way (Conn, 0x0002)
	 * and with vehicles (0x0004). Conn gives the other beams and ropes mask 0: they touch nothing.
	 */
	private static final short CATEGORY = 0x0004;
	private static final short MASK = 0x0001 | 0x0002 | 0x0004;

	private static final float WHEEL_FRICTION = 1.0f;
	// rack rails on top of each part, at both ends
	private static final float RAIL_WIDTH = 0.1f;
	private static final float RAIL_HEIGHT = 0.2f;
	// wheel axles hang this far below a part, room for the suspension to give
	private static final float AXLE_DROP = 0.3f;
	// hitches sit this high above the way, and this far out of a part's end
	private static final float HITCH_HEIGHT = 0.9f;
	private static final float HITCH_GAP = 0.25f;
	// a joint breaks at this many times the weight of the whole vehicle
	private static final float JOINT_FORCE_FACTOR = 20.0f;
	private static final float SMOKE_INTERVAL = 0.15f;
	private static final float SMOKE_LIFE = 1.5f;
	private static final float SMOKE_SIZE = 0.4f;

	public boolean mAnti;
	public Music mMusic;

	private World mWorld;
	private VehicleType mType;
	private Vector2 mStart, mFinish;
	private float mSpeed;
	private float mSuspensionHz, mSuspensionDamping, mMaxMotorTorque;
	// 1 left to right, -1 right to left
	private float mDir;
	private Array<VehiclePart> mParts = new Array<VehiclePart>();
	// wheels are kept as parts: a body with its start, size and texture
	private Array<VehiclePart> mWheels = new Array<VehiclePart>();
	private Array<Joint> mJoints = new Array<Joint>();
	private float mMaxJointForce;
	private Array<VehicleSmoke> mSmokes = new Array<VehicleSmoke>();
	private float mSmokeTime;
	private Vector2 mExhaust;
	private TextureRegion mTexWheel, mTexSmoke;
	private Array<Texture> mTextures = new Array<Texture>();

	public Vehicle(World world, VehicleType type, float density, float friction, Vector2 start, Vector2 speed,
			float suspensionHz, float suspensionDamping, float maxMotorTorque, Vector2 finish, boolean anti,
			boolean leftToRight, boolean sound) {
		mWorld = world;
		mType = type;
		mStart = new Vector2(start);
		mSpeed = speed.x;
		mSuspensionHz = suspensionHz;
		mSuspensionDamping = suspensionDamping;
		mMaxMotorTorque = maxMotorTorque;
		mFinish = new Vector2(finish);
		mAnti = anti;
		mDir = leftToRight ? 1.0f : -1.0f;
		mTexWheel = loadTexture("wheel");
		mTexSmoke = loadTexture("smoke");
		VehiclePart part;
		switch (type) {
			case TRAIN: part = addPart("train", 4.4f, 1.6f, 0.4f, 1.5f, density, friction); break;
			case RACE_CAR:
			case RACE_CAR_RL: part = addPart("race_car", 3.8f, 0.7f, 0.45f, 1.3f, density, friction); break;
			case POLICE_CAR:
			case POLICE_CAR_RL: part = addPart("police_car", 4.0f, 1.1f, 0.5f, 1.35f, density, friction); break;
			default: part = addPart("normal_car", 4.0f, 1.1f, 0.5f, 1.35f, density, friction); break;
		}
		// smoke leaves a train's chimney and a car's exhaust pipe
		if (type == VehicleType.TRAIN)
			mExhaust = new Vector2(mDir * part.mWidth * 0.3f, part.mHeight / 2.0f);
		else
			mExhaust = new Vector2(-mDir * part.mWidth / 2.0f, -part.mHeight / 4.0f);
		if (sound) {
			mMusic = Gdx.audio.newMusic(Gdx.files.internal("data/vehicles/engine.ogg"));
			mMusic.setLooping(true);
		}
	}

	/**
	 * Hitches a trailer (type 1 behind a car), a wagon (type 1 behind a train, 2) or a heavy wagon
	 * (3) behind the last part.
	 */
	public void addPartVehicle(int partType, float density, float friction) {
		if (partType == 1 && mType != VehicleType.TRAIN)
			addPart("trailer", 2.8f, 0.8f, 0.4f, 0.85f, density, friction);
		else if (partType == 3)
			addPart("wagon_heavy", 4.0f, 1.4f, 0.4f, 1.4f, density, friction);
		else
			addPart("wagon", 4.0f, 1.2f, 0.4f, 1.4f, density, friction);
	}

	/**
	 * Sets a loose load on the rack of a part (0 is the vehicle itself); a part number the vehicle
	 * lacks means its last part. Loads of one part stand in a row from its rear rail.
	 */
	public void addPartLoad(int part, int loadId, float density, float friction) {
		VehiclePart p = mParts.get(Math.min(part, mParts.size - 1));
		VehicleLoad load = new VehicleLoad();
		load.mID = loadId;
		load.mTex = loadTexture("load_" + loadId);
		switch (loadId) {
			case 1: load.mWidth = 0.8f; load.mHeight = 0.5f; break;
			case 2: load.mWidth = 0.9f; load.mHeight = 0.7f; break;
			case 3: load.mWidth = 1.1f; load.mHeight = 0.6f; break;
			default: load.mWidth = 1.4f; load.mHeight = 1.0f; break;
		}
		float x = p.mWidth / 2.0f - RAIL_WIDTH - load.mWidth / 2.0f;
		for (int i = 0; i < p.mLoads.size; i++)
			x -= p.mLoads.get(i).mWidth;
		load.mStartPos = new Vector2(p.mStartPos.x - mDir * x, p.mStartPos.y + (p.mHeight + load.mHeight) / 2.0f);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(load.mWidth / 2.0f, load.mHeight / 2.0f);
		load.mBody = createBody(shape, load.mStartPos, density, friction);
		shape.dispose();
		load.mLoaded = true;
		p.mLoads.add(load);
	}

	/**
	 * The motors of the vehicle's own wheels turn toward the target speed, with at most the
	 * vehicle's torque.
	 */
	public void checkSpeed(float deltaTime) {
		for (int i = 0; i < mJoints.size; i++) {
			Joint j = mJoints.get(i);
			if (j instanceof WheelJoint && ((WheelJoint) j).isMotorEnabled())
				((WheelJoint) j).setMotorSpeed(-mSpeed / (mWheels.first().mWidth / 2.0f));
		}
	}

	/**
	 * Destroys the wheel and hitch joints whose reaction force is over the limit.
	 */
	public void checkJoints(float invDeltaTime) {
		for (int i = 0; i < mJoints.size;) {
			if (mJoints.get(i).getReactionForce(invDeltaTime).len() > mMaxJointForce) {
				mWorld.destroyJoint(mJoints.get(i));
				mJoints.removeIndex(i);
			}
			else {
				i++;
			}
		}
	}

	/**
	 * Lets out a puff every SMOKE_INTERVAL; puffs rise, grow, turn and fade out over SMOKE_LIFE.
	 */
	public void updateSmokes(float deltaTime) {
		mSmokeTime += deltaTime;
		if (mSmokeTime >= SMOKE_INTERVAL) {
			mSmokeTime = 0.0f;
			VehicleSmoke smoke = new VehicleSmoke();
			smoke.mPos.set(mParts.first().mBody.getWorldPoint(mExhaust));
			mSmokes.add(smoke);
		}
		for (int i = mSmokes.size - 1; i >= 0; i--) {
			VehicleSmoke smoke = mSmokes.get(i);
			smoke.mPos.y += 0.5f * deltaTime;
			smoke.mScale += deltaTime;
			smoke.mRotation += 90.0f * deltaTime;
			smoke.mFade += deltaTime / SMOKE_LIFE;
			if (smoke.mFade >= 1.0f)
				mSmokes.removeIndex(i);
		}
	}

	/**
	 * True once the last part has passed the finish in the vehicle's direction with every load
	 * aboard. A load whose centre leaves the space above its part is lost for the run.
	 */
	public boolean checkWinState() {
		boolean loaded = true;
		for (int i = 0; i < mParts.size; i++) {
			VehiclePart p = mParts.get(i);
			for (int k = 0; k < p.mLoads.size; k++) {
				VehicleLoad load = p.mLoads.get(k);
				Vector2 local = p.mBody.getLocalPoint(load.mBody.getPosition());
				if (Math.abs(local.x) > p.mWidth / 2.0f || local.y < 0.0f)
					load.mLoaded = false;
				loaded = loaded && load.mLoaded;
			}
		}
		return loaded && (mParts.peek().mBody.getPosition().x - mFinish.x) * mDir > 0.0f;
	}

	public void stopSound() {
		if (mMusic != null)
			mMusic.stop();
	}

	/**
	 * Puts every body back at its start, at rest, with all loads aboard; starts the engine sound
	 * for a run, stops it otherwise.
	 */
	public void resetToStart(boolean start) {
		for (int i = 0; i < mParts.size; i++) {
			VehiclePart p = mParts.get(i);
			reset(p.mBody, p.mStartPos);
			for (int k = 0; k < p.mLoads.size; k++) {
				reset(p.mLoads.get(k).mBody, p.mLoads.get(k).mStartPos);
				p.mLoads.get(k).mLoaded = true;
			}
		}
		for (int i = 0; i < mWheels.size; i++)
			reset(mWheels.get(i).mBody, mWheels.get(i).mStartPos);
		mSmokes.clear();
		if (mMusic != null) {
			if (start)
				mMusic.play();
			else
				mMusic.stop();
		}
	}

	public void render(SpriteBatch sb) {
		for (int i = 0; i < mSmokes.size; i++) {
			VehicleSmoke smoke = mSmokes.get(i);
			float size = SMOKE_SIZE * smoke.mScale;
			sb.setColor(1.0f, 1.0f, 1.0f, 1.0f - smoke.mFade);
			sb.draw(mTexSmoke, smoke.mPos.x - size / 2.0f, smoke.mPos.y - size / 2.0f, size / 2.0f, size / 2.0f,
					size, size, 1.0f, 1.0f, smoke.mRotation);
		}
		sb.setColor(Color.WHITE);
		for (int i = 0; i < mParts.size; i++) {
			VehiclePart p = mParts.get(i);
			// the texture reaches up over the rack rails
			draw(sb, p.mTex, p.mBody, p.mWidth, p.mHeight, RAIL_HEIGHT);
			for (int k = 0; k < p.mLoads.size; k++) {
				VehicleLoad load = p.mLoads.get(k);
				draw(sb, load.mTex, load.mBody, load.mWidth, load.mHeight, 0.0f);
			}
		}
		for (int i = 0; i < mWheels.size; i++)
			draw(sb, mTexWheel, mWheels.get(i).mBody, mWheels.get(i).mWidth, mWheels.get(i).mHeight, 0.0f);
	}

	/**
	 * Frees textures and sound; the bodies go with the world.
	 */
	public void dispose() {
		for (int i = 0; i < mTextures.size; i++)
			mTextures.get(i).dispose();
		mTextures.clear();
		if (mMusic != null) {
			mMusic.dispose();
			mMusic = null;
		}
	}

	/**
	 * Adds a part body of width by height with a rack rail at each end of its top, standing on two
	 * wheels (radius wheelRadius, wheelX from its middle) at the start's height. The first part is
	 * the vehicle itself, centred on the start, with motors on its wheels; each later one is
	 * hitched behind the last.
	 */
	private VehiclePart addPart(String texture, float width, float height, float wheelRadius, float wheelX,
			float density, float friction) {
		VehiclePart part = new VehiclePart();
		part.mTex = loadTexture(texture);
		part.mWidth = width;
		part.mHeight = height;
		part.mLoads = new Array<VehicleLoad>();
		float y = mStart.y + wheelRadius + AXLE_DROP + height / 2.0f;
		part.mAnchorFront = new Vector2(mDir * (width / 2.0f + HITCH_GAP), mStart.y + HITCH_HEIGHT - y);
		part.mAnchorRear = new Vector2(-part.mAnchorFront.x, part.mAnchorFront.y);
		VehiclePart last = mParts.size > 0 ? mParts.peek() : null;
		if (last == null)
			part.mStartPos = new Vector2(mStart.x, y);
		else
			part.mStartPos = new Vector2(last.mStartPos.x + last.mAnchorRear.x - part.mAnchorFront.x, y);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(width / 2.0f, height / 2.0f);
		part.mBody = createBody(shape, part.mStartPos, density, friction);
		for (int i = -1; i <= 1; i += 2) {
			shape.setAsBox(RAIL_WIDTH / 2.0f, RAIL_HEIGHT / 2.0f,
					new Vector2(i * (width - RAIL_WIDTH) / 2.0f, (height + RAIL_HEIGHT) / 2.0f), 0.0f);
			addFixture(part.mBody, shape, density, friction);
		}
		shape.dispose();
		CircleShape circle = new CircleShape();
		circle.setRadius(wheelRadius);
		for (int i = -1; i <= 1; i += 2) {
			VehiclePart wheel = new VehiclePart();
			wheel.mWidth = wheel.mHeight = 2.0f * wheelRadius;
			wheel.mStartPos = new Vector2(part.mStartPos.x + i * wheelX, part.mStartPos.y - height / 2.0f - AXLE_DROP);
			wheel.mBody = createBody(circle, wheel.mStartPos, density, WHEEL_FRICTION);
			mWheels.add(wheel);
			WheelJointDef jd = new WheelJointDef();
			jd.initialize(part.mBody, wheel.mBody, wheel.mStartPos, new Vector2(0.0f, 1.0f));
			// Box2D tunes the spring to the reduced mass of part and wheel, about the wheel's; this
			// scale makes half the part bounce at mSuspensionHz with mSuspensionDamping instead
			float scale = (float) Math.sqrt(part.mBody.getMass() / 2.0f
					* (1.0f / part.mBody.getMass() + 1.0f / wheel.mBody.getMass()));
			jd.frequencyHz = mSuspensionHz * scale;
			jd.dampingRatio = mSuspensionDamping * scale;
			jd.enableMotor = last == null;
			jd.maxMotorTorque = mMaxMotorTorque;
			mJoints.add(mWorld.createJoint(jd));
			mMaxJointForce += JOINT_FORCE_FACTOR * wheel.mBody.getMass() * mWorld.getGravity().len();
		}
		circle.dispose();
		if (last != null) {
			RevoluteJointDef rd = new RevoluteJointDef();
			rd.initialize(last.mBody, part.mBody, new Vector2(last.mStartPos).add(last.mAnchorRear));
			mJoints.add(mWorld.createJoint(rd));
		}
		mMaxJointForce += JOINT_FORCE_FACTOR * part.mBody.getMass() * mWorld.getGravity().len();
		mParts.add(part);
		return part;
	}

	private Body createBody(Shape shape, Vector2 position, float density, float friction) {
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.DynamicBody;
		bd.position.set(position);
		Body body = mWorld.createBody(bd);
		addFixture(body, shape, density, friction);
		return body;
	}

	private void addFixture(Body body, Shape shape, float density, float friction) {
		FixtureDef fd = new FixtureDef();
		fd.shape = shape;
		fd.density = density;
		fd.friction = friction;
		fd.filter.categoryBits = CATEGORY;
		fd.filter.maskBits = MASK;
		body.createFixture(fd);
	}

	private void reset(Body body, Vector2 position) {
		body.setTransform(position, 0.0f);
		body.setLinearVelocity(0.0f, 0.0f);
		body.setAngularVelocity(0.0f);
		body.setAwake(true);
	}

	private TextureRegion loadTexture(String name) {
		Texture texture = new Texture("data/vehicles/" + name + ".png");
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mTextures.add(texture);
		return new TextureRegion(texture);
	}

	/**
	 * Draws a texture over a body's box of width by height (and top above it), turned with the
	 * body and mirrored for right to left.
	 */
	private void draw(SpriteBatch sb, TextureRegion tex, Body body, float width, float height, float top) {
		Vector2 pos = body.getPosition();
		sb.draw(tex, pos.x - width / 2.0f, pos.y - height / 2.0f, width / 2.0f, height / 2.0f,
				width, height + top, mDir, 1.0f, body.getAngle() * MathUtils.radiansToDegrees);
	}
}
