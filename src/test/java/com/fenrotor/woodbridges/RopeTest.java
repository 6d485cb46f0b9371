/*
 * Checks Rope between a static body at 0, 10 and a ball 4 units to its right, with no gravity. One
 * update at the rope's made length leaves the ball's velocity of 2 alone. After 2 s of world steps
 * and rope updates, the ball is pulled back to within 4 units.
 */
package com.fenrotor.woodbridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.World;

import org.junit.Test;

/** The verlet rope between two bodies. */
public class RopeTest extends GdxTest {
	@Test
	public void bodyBIsPulledBackOnlyOnceTheRopeIsStretched() {
		World world = new World(new Vector2(0.0f, 0.0f), true);
		BodyDef def = new BodyDef();
		def.position.set(0.0f, 10.0f);
		Body a = world.createBody(def);
		def.type = BodyDef.BodyType.DynamicBody;
		def.position.set(4.0f, 10.0f);
		Body b = world.createBody(def);
		CircleShape shape = new CircleShape();
		shape.setRadius(0.5f);
		b.createFixture(shape, 1.0f);
		shape.dispose();
		Rope rope = new Rope(a, b, null);
		// as long as made, then drifting away
		b.setLinearVelocity(2.0f, 0.0f);
		rope.update(1.0f / 60.0f);
		assertEquals(2.0f, b.getLinearVelocity().x, 0.0f);
		// 120 steps of 1/60 s make 2 s; left free, the ball would drift to x 4 + 2 × 2 = 8.
		for (int i = 0; i < 120; i++) {
			world.step(1.0f / 60.0f, 6, 6);
			rope.update(1.0f / 60.0f);
		}
		assertTrue(b.getLinearVelocity().x < 0.0f);
		assertTrue(a.getPosition().dst(b.getPosition()) < 4.0f);
		world.dispose();
	}
}
