/*
 * An image view that, once enableCentering has been called, rescales its drawable on each frame
 * change so the image covers the frame. setFrame takes the larger of the width and height ratios
 * whenever the frame is bigger than the image in either dimension, and applies it as a uniform
 * scale anchored at the top-left corner; otherwise the scale stays at 1.
 */
package com.renlavel.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CenteringImageView extends ImageView {
	
	public CenteringImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public boolean centerEnabled = false;
	public void enableCentering() {
		// The matrix scale type is needed for the matrix set in setFrame to be used when drawing.
		setScaleType(ScaleType.MATRIX);
		centerEnabled = true;
	}
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
    	if(centerEnabled) {
    		float frameWidth = r - l;
    		float frameHeight = b - t;

    		float widthScale = 1;
    		float heightScale = 1;

    		float scale = 1;
    		if(getDrawable() != null) {
        		float orginalWidth = getDrawable().getIntrinsicWidth();
        		float originalHeight = getDrawable().getIntrinsicHeight();

    			if(frameWidth > orginalWidth || frameHeight > originalHeight) {
    				// we need to scale this image
    				widthScale = frameWidth / orginalWidth;
    				heightScale = frameHeight / originalHeight;
    				// Example: a 400x300 frame over a 200x200 image gives ratios 2 and 1.5, so a
    				// scale of 2 makes the image 400x400, covering the frame with 100 pixels
    				// extending past the bottom.
    				scale = Math.max(widthScale,  heightScale);
    			}
    			
    			Matrix m = getImageMatrix();
    			m.setScale(scale, scale, 0f, 0f);
    			setImageMatrix(m);
    		}
    		return super.setFrame(l, t, r, b);
    	}
        return super.setFrame(l, t, r, b);
    }
}
