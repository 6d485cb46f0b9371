/*
 * Places a static circular physics body at a fixed point and draws a small tinted sprite where
 * that body sits. addToWorld must run before render or removeFromWorld, because both read mBody,
 * and removeFromWorld sets it back to null.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

public class Anchor
{
	// Members
	Body mBody;
	Vector2 mP;
	float mAnchorSize;
	
	// Interface
	public Anchor(Vector2 p, float anchorSize)
	{
		mP = new Vector2(p);
		mAnchorSize = anchorSize;
	}
	
	public void addToWorld(World world)
	{
    	// Anchor shape
        CircleShape anchorShape = new CircleShape();
        // The radius is half of mAnchorSize, so mAnchorSize acts as the diameter.
        anchorShape.setRadius(mAnchorSize / 2.0f);
        
        // Anchor body
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;
        bd.position.set(mP);
        mBody = world.createBody(bd);
        
        // Don't collide with other entities
        Filter filter = new Filter();
        // A mask of zero matches no category, so this fixture never collides with anything.
        filter.maskBits = 0;
    	
        // Attach anchor shape to the body
        Fixture fixture = mBody.createFixture(anchorShape, 10.0f);
        fixture.setFilterData(filter);
        // Box2D copies the shape into the fixture, so the shape can be freed right away.
        anchorShape.dispose();
	}
	
	public void removeFromWorld(World world)
	{
		world.destroyBody(mBody);
		mBody = null;
	}
	
	
	public void render(SpriteBatch sb, TextureRegion texAnchor, float screenRelaxFactor)
    {
		// Red and green follow the factor and blue stays zero, so 1 gives yellow and 0 gives
		// black.
		sb.setColor(screenRelaxFactor, screenRelaxFactor, 0.0f, 1.0f);
		
        Vector2 position = mBody.getPosition();
        // The 0.4 by 0.4 region is shifted by half its size so that it is centred on the body.
        sb.draw(texAnchor, position.x - 0.2f, position.y - 0.2f, 1.0f, 1.0f, 0.4f, 0.4f, 1.0f, 1.0f, 0.0f);
        
        sb.setColor(Color.WHITE);
    }
	
	
}
