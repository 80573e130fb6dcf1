/*
 * Draws a progress bar built from a list of TRItem segments, each as wide as its share of the
 * total seconds and coloured by its color code. A separator bitmap, stretched to the view's
 * height, marks the current position w along the bar. setList copies the items and sums their
 * seconds into max, setListNoMax copies the items but keeps the old max, and setW moves the marker
 * and triggers a redraw. With no items, or w past max, only the background and border are drawn.
 */
package com.melvifen.timerunner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawViewItemMulti extends View {
	private Paint paint = new Paint();

	private int w = 0;
	private int max = 0;
	private int borderWidth = 2;
	private List<TRItem> items;
	private boolean hasInit = false;
	private Bitmap separatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.separator);

	public DrawViewItemMulti(Context context) {
		super(context);
	}

	public DrawViewItemMulti(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawViewItemMulti(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The height argument comes before the width; a 10 by 50 bitmap resized to height 120 and
	 * width 10 is scaled by 2.4 vertically and 1 horizontally.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!hasInit)
		{
			// Stretches the separator to the view's height while keeping its own width, because
			// getResizedBitmap takes height first.
			separatorBitmap = getResizedBitmap(separatorBitmap, getHeight(), separatorBitmap.getWidth());
		}
		// Without items or once w passes max, the segments and marker are skipped and only the
		// background and border are painted.
		if (w > max || items == null || items.size() == 0)
		{
			paint.setColor(Color.parseColor("#44ffffff"));
			canvas.drawRect(new Rect(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth), paint);

			paint.setColor(Color.parseColor("#bbbbbb"));
			// draw rectangle border
			canvas.drawRect(new Rect(0, 0, getWidth(), borderWidth), paint);
			canvas.drawRect(new Rect(0, 0, borderWidth, getHeight()), paint);
			canvas.drawRect(new Rect(0, getHeight() - borderWidth, getWidth(), getHeight()), paint);
			canvas.drawRect(new Rect(getWidth() - borderWidth, 0, getWidth(), getHeight()), paint);
		}
		else											
		{
			// BEGIN Paint empty space in white
			paint.setColor(Color.parseColor("#44ffffff"));
			canvas.drawRect(new Rect(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth), paint);
			// END Paint empty space in white
			
			// BEGIN Color increment
			int viewWidth = getWidth();
			int increment = 0;
			int begin = borderWidth;
			// Paint the rectangles
			if (items.size() == 0)
				return;
			// Walking from the last item to the first puts the list's last item at the left edge,
			// with each earlier item placed to its right.
			for (int iter = items.size()-1; iter >= 0; iter--) {
				if (items.get(iter).color == 0) {
					paint.setColor(Color.GRAY);
				}
				else if (items.get(iter).color == 1) {
					paint.setColor(Color.parseColor("#d50000"));
				}
				else if (items.get(iter).color == 2) {
					paint.setColor(Color.parseColor("#0078b0"));
				}
				else if (items.get(iter).color == 3) {
					paint.setColor(Color.parseColor("#00d22c"));
				}
				else if (items.get(iter).color == 4) {
					paint.setColor(Color.parseColor("#6644CC"));
				}
				else if (items.get(iter).color == 5) {
					paint.setColor(Color.parseColor("#FF8800"));
				}
				else
					paint.setColor(Color.GRAY);

				// Each segment's width is its share of max; in a 300 px view with max 60, a 15
				// second item is 75 px wide.
				increment = (int) ((double)viewWidth * ((double)items.get(iter).seconds / (double)max));
				if (increment > 0)
					canvas.drawRect(new Rect(begin, borderWidth, begin+increment, getHeight() - borderWidth), paint);
				// The start only moves for segments wider than 2 px, so a 1 or 2 px segment is
				// painted and then covered by the next one starting at the same x.
				if (increment > 2)
					begin += increment;
			}
			// The marker sits at viewWidth times w/max from the left; in a 300 px view with w 20
			// and max 60 it is drawn at x 100, starting at the top edge.
			canvas.drawBitmap(separatorBitmap, (int) ((viewWidth)* ((double)w / (double)max)), 0, null);
			// END Color increment
	
			paint.setColor(Color.parseColor("#bbbbbb"));
			// draw progress rectangle border
			canvas.drawRect(new Rect(0, 0, getWidth(), borderWidth), paint);
			canvas.drawRect(new Rect(0, 0, borderWidth, getHeight()), paint);
			canvas.drawRect(new Rect(0, getHeight() - borderWidth, getWidth(), getHeight()), paint);
			canvas.drawRect(new Rect(getWidth() - borderWidth, 0, getWidth(), getHeight()), paint);
		}
	}

	public void setW(int w) {
		this.w = w;
		invalidate();
	}

	/**
	 * Fills items with each entry's GetClone result, leaves max as the last setList set it (0 if
	 * never called), and does not invalidate, so the new list appears on the next redraw, such as
	 * one triggered by setW.
	 */
	public void setListNoMax(List<TRItem> list) {
		if (items == null)
		{
			items = new ArrayList<TRItem>();
		}
		items.clear();
		int iter = 0;
		for (TRItem item : list) {
			items.add(iter, (TRItem) item.GetClone());
			iter++;
		}
	}
	
	public void setList(List<TRItem> list) {
		if (items == null)
		{
			items = new ArrayList<TRItem>();
		}
		items.clear();
		int index = 0;
		for (TRItem item : list) {
			items.add(index, (TRItem) item.GetClone());
			index++;
		}
		// max becomes the total seconds of all items, for example 30 + 45 + 15 = 90, so the
		// segments together span the full view width.
		max = 0;
		for (index = 0; index < items.size(); index++)
			max += items.get(index).seconds;
	}
}
