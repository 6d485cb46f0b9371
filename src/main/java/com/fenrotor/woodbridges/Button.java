/*
 * An on-screen button with a texture, optional text and a four-corner hit polygon, laid out in
 * unzoomed screen units and drawn relative to the camera. checkPressed converts a touch position
 * into those units and tests it against the polygon. On a hit it can set mPressed and a timestamp,
 * which render reads to tint the button yellow and, when folding is on, narrow it. The button owns
 * its texture, which is freed by dispose or replaced by setTexture.
 */
package com.fenrotor.woodbridges;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

class Button
{
    /**
     * How long, in milliseconds, the pressed tint lasts after a press event.
     */
    private static final long mPressedTimeout = 250;

    public Vector2 mPos;            
    private Vector2 mSize;          
    public Vector2 mTextPos;        
    private WoodBridges.TextAlign mHalign;
    private WoodBridges.TextAlign mValign;
    private float mTextHeight;
    public TextureRegion mTex;
    private boolean mFold;
    public int mId;
    public boolean mPressed;
    public boolean mVisible;
    private Polygon mPolyScan;
    public boolean mHasText;
    public String mText;
    public boolean mHighlight;
    /**
     * Zero means no press flash is active.
     */
    private long mPressedTime;
    
    public Button(String tex, int id, Vector2 pos, Vector2 size, boolean hasText, String text, Vector2 textPos, WoodBridges.TextAlign halign, WoodBridges.TextAlign valign, float textHeight, boolean visible, Vector2 vp0, Vector2 vp1, Vector2 vp2, Vector2 vp3, boolean fold)
    {
        mPos = new Vector2(pos);
        mSize = new Vector2(size);
        mTextPos = new Vector2(textPos);
        mHalign = halign;
        mValign = valign;
        mTextHeight = textHeight;
        mFold = fold;
        
        mHighlight = false;
        
        mPressed = false;
        
        mVisible = visible;
        
        // The texture is created here and owned by this button, so dispose must be called to free
        // it.
        mTex = new TextureRegion(new Texture(Gdx.files.internal(tex)));
        mTex.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        
        mId = id;

        mHasText = hasText;
        mText = text;
        
        mPolyScan = new Polygon();
        // Corners are fractions of the size: with pos (10,20), size (100,40) and vp1 (1,0), the
        // point is (110,20).
        mPolyScan.mPoints.add(new Vector2(mPos.x + (mSize.x * vp0.x), mPos.y + (mSize.y * vp0.y)));
        mPolyScan.mPoints.add(new Vector2(mPos.x + (mSize.x * vp1.x), mPos.y + (mSize.y * vp1.y)));
        mPolyScan.mPoints.add(new Vector2(mPos.x + (mSize.x * vp2.x), mPos.y + (mSize.y * vp2.y)));
        mPolyScan.mPoints.add(new Vector2(mPos.x + (mSize.x * vp3.x), mPos.y + (mSize.y * vp3.y)));
        // Repeating the first corner closes the outline.
        mPolyScan.mPoints.add(new Vector2(mPos.x + (mSize.x * vp0.x), mPos.y + (mSize.y * vp0.y)));

        mPressedTime = 0;
    }

    public void dispose()
    {
        mTex.getTexture().dispose();
    }
    
    public boolean checkPressed(Vector2 pos, OrthographicCamera camera, boolean generatePressedEvent)
    {
        // The timestamp is cleared on every call, including misses and calls that don't generate
        // an event, so any pending flash stops.
        mPressedTime = 0;
        
        if(!mVisible)
        {
            return false;
        }

        // This reverses the transform in render. With an 800-wide viewport, camera x 400 and zoom
        // 0.5, the offset is 200, so a touch at x 300 maps to (300-200)/0.5 = 200, and render
        // draws 200 back at 300.
        Vector2 point = new Vector2(
        		(pos.x - (camera.position.x - camera.viewportWidth / 2 + (camera.viewportWidth - camera.zoom * camera.viewportWidth) / 2)) / camera.zoom,
        		(pos.y - (camera.position.y - camera.viewportHeight / 2 + (camera.viewportHeight - camera.zoom * camera.viewportHeight) / 2)) / camera.zoom);
        
        boolean checkPressed = mPolyScan.checkPointInside(point);
        if(!checkPressed)
        {
            return false;
        }
        
        if(generatePressedEvent)
        {
            mPressedTime = System.currentTimeMillis();
         
            // Nothing in this class resets mPressed to false.
            mPressed = true;
        }
        
        return true;
    }
    

	public void setTexture(String tex)
	{
		// The old texture is freed before it is replaced.
		if (mTex != null)
		{
			mTex.getTexture().dispose();
		}
		
        mTex = new TextureRegion(new Texture(Gdx.files.internal(tex)));
        mTex.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}
	
    public void render(SpriteBatch sb, OrthographicCamera camera, BitmapFont fontHUD)
    {
        if(!mVisible)
        {
            return;
        }
        
       if (mPressedTime != 0)
        {
            // The flash ends once more than 250 ms have passed since the press.
            if (mPressedTime + mPressedTimeout < System.currentTimeMillis())
            {
                mPressedTime = 0;
            }
        }
        
        if(mPressed || mPressedTime != 0)
        {
            sb.setColor(1.0f, 1.0f, 0.0f, 1.0f);
        }
        else
        {
            // The highlight uses the same yellow tint, but only when the button isn't pressed.
            if (mHighlight)
            {
                sb.setColor(1.0f, 1.0f, 0.0f, 1.0f);
            }
        }
        
        
        float shift = 0.0f;

        if ((mPressed || mPressedTime != 0) && mFold)
        {
            // Fold narrows the button on both sides: a width of 120 gives a shift of 10, so it is
            // drawn 10 units further right and 100 wide.
            shift = mSize.x / 12.0f;
        }
        
        sb.draw(mTex,
    		camera.zoom * (mPos.x + shift) + (camera.position.x - camera.viewportWidth / 2) + (camera.viewportWidth - camera.zoom * camera.viewportWidth) / 2,
    		camera.zoom * mPos.y + (camera.position.y - camera.viewportHeight / 2) + (camera.viewportHeight - camera.zoom * camera.viewportHeight) / 2,
            0.0f, 0.0f, // origin
            camera.zoom * (mSize.x - 2 * shift), camera.zoom * mSize.y, //size
            1.0f, 1.0f, // scale
            0.0f); // rotation
        
        if(mHasText)
        {
        	// The text moves by the same fold shift so it stays aligned with the narrowed image.
        	Utils.renderText(sb, fontHUD, mText, camera.zoom * mTextHeight,
        			camera.zoom * (mPos.x + shift + (mSize.x * mTextPos.x)) + (camera.position.x - camera.viewportWidth / 2) + (camera.viewportWidth - camera.zoom * camera.viewportWidth) / 2,
        			camera.zoom * (mPos.y + (mSize.y * mTextPos.y)) + (camera.position.y - camera.viewportHeight / 2) + (camera.viewportHeight - camera.zoom * camera.viewportHeight) / 2, mHalign, mValign);
        }

        // The colour is reset so later draws in the batch aren't tinted.
        sb.setColor(Color.WHITE);
    }
    

}
