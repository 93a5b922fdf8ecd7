/*
 * Draws the central square of a loaded image into a new square bitmap as an anti-aliased circle
 * and hands that to the image view.
 */
package com.talmevan.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 把图片画成圆形显示(取中间的正方形部分)
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// The side is the shorter edge, so a 200x100 image gives a 100x100 output.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// 移到中间
		Matrix matrix = new Matrix();
		// Shifts the shader by half the excess on each axis; for 200x100 that is -50 and 0, so the
		// middle square is sampled.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		// Centre and radius are both half the side, so the circle touches all four edges.
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		imageAware.setImageBitmap(output);
	}
}
