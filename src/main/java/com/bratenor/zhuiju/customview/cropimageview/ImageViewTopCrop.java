/*
 * An ImageView that scales its picture evenly through its own matrix whenever its frame is set,
 * without any shift, so the image's top-left corner stays at the view's.
 */
package com.bratenor.zhuiju.customview.cropimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the image to fill the view's width and keeps its top, cropping the bottom.
 */
public class ImageViewTopCrop extends ImageView {

	public ImageViewTopCrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		Drawable d = getDrawable();
		// Skipped when there is no image, or the image has no intrinsic size, as with a colour
		// drawable that reports -1.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// The larger ratio makes the image cover the whole view. A 100×50 image in a 300×300
			// view scales by max(3, 6) = 6, so it is 600 wide and the right side is cut off.
			float scale = Math.max((float) (r - l) / d.getIntrinsicWidth(), (float) (b - t) / d.getIntrinsicHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			setImageMatrix(matrix);
		}
		return super.setFrame(l, t, r, b);
	}
}
