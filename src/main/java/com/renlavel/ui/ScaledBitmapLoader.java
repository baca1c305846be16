/*
 * Loads an image file as a bitmap scaled to a target width. The constructor reads the file twice:
 * the first pass reads only the bounds, which computeScaleInfo turns into a power-of-two sample
 * size. The second pass decodes with that sample size, after which scaleBitmap resizes the result
 * to exactly the target width, with height in proportion. Each pass opens its own stream and
 * closes it in a finally block, and getBitmap returns the result.
 */
package com.renlavel.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScaledBitmapLoader {
	 private static class ScaleInfo {
		float scale;
		int sampleSize;
	 }
	
	private Bitmap bitmap;
	public ScaledBitmapLoader(File imageFile, int targetSize) throws IOException {
		InputStream stream = null;
		try {
			ScaleInfo si = null;
			try {
				stream = new FileInputStream(imageFile);
				si = readBounds(stream, targetSize);
			} finally {
				if(stream != null)
					stream.close();
				stream = null;
			}
			try {
				stream = new FileInputStream(imageFile);
				decodeScaled(stream, si);
				scaleBitmap(targetSize);
			} finally {
				if(stream != null)
					stream.close();
				stream = null;
			}
		} finally {
			if(stream != null)
				stream.close();
		}
	}
	
	/**
	 * The sample size doubles while halving both dimensions still leaves them at or above the
	 * target. For a 4000x3000 image with target 1000, scale is 4 and target height is 750; the
	 * loop passes at 2000x1500 and at 1000x750, then stops at 500, giving sample size 4 and a
	 * 1000x750 decode.
	 */
	private ScaleInfo computeScaleInfo(int origWidth, int origHeight, int targetWidth) {
		ScaleInfo scaleInfo = new ScaleInfo();
		scaleInfo.scale = origWidth / targetWidth;
		scaleInfo.sampleSize = 1;
		int targetHeight  = (int) ((float)origHeight / scaleInfo.scale);
		while(true) {
			origWidth /= 2;
          	if(origWidth < targetWidth) 
          		return scaleInfo;
			origHeight /= 2;
          	if(origHeight < targetHeight) 
          		return scaleInfo;
			scaleInfo.sampleSize *= 2;
		}
	}
	
	private ScaleInfo readBounds(InputStream input, int targetWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		
		BitmapFactory.decodeStream(input, null, opts);
		return computeScaleInfo(opts.outWidth, opts.outHeight, targetWidth);
	}
	
	private void decodeScaled(InputStream scaledInputStream,  ScaleInfo scaleInfo) {
		Matrix m = new Matrix();
		m.postScale(scaleInfo.scale, scaleInfo.scale);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scaleInfo.sampleSize;
		bitmap = BitmapFactory.decodeStream(scaledInputStream, null, options);
	}
	
	/**
	 * Width is scaled to exactly targetWidth, and the height factor is rounded to a whole-pixel
	 * height; a 1200x900 decode with target 1000 gives factors 1000/1200 and 750/900, producing
	 * 1000x750.
	 */
	private void scaleBitmap(int targetWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		float scaleHeight = width / (float) targetWidth;
		

		float scaleWidth = ((float) targetWidth) / width;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, (int)(height / scaleHeight) / (float) height);
		
		 bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,  matrix, true);

	}
	public Bitmap getBitmap() {
		return bitmap;
	}
}
