/*
 * Draws a horizontal progress bar for a single value w out of max, with a grey border of
 * borderWidth pixels around it. The setters store a value and call invalidate, so each change is
 * drawn on the next pass. When w exceeds max the bar is drawn as a dark filled box instead of a
 * partial fill.
 */
package com.melvifen.timerunner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawViewItem extends View {
  Paint paint = new Paint();

  int w = 0;
  int max = 0;
  private int borderWidth = 2;
  
  public DrawViewItem(Context context) {
    super(context);
  }

  public DrawViewItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DrawViewItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  @Override
  public void onDraw(Canvas canvas) {
	  // Past the limit the whole inner area is filled dark and no cyan fill is drawn.
	  if(w > max) {
		  paint.setColor(Color.parseColor("#444444"));
		  canvas.drawRect(new Rect(borderWidth,borderWidth,getWidth() - borderWidth,getHeight() - borderWidth), paint);
		  
		  paint.setColor(Color.parseColor("#bbbbbb"));
		  //draw rectangle border
		  canvas.drawRect(new Rect(0,0,getWidth(),borderWidth), paint);
		  canvas.drawRect(new Rect(0,0,borderWidth,getHeight()), paint);
		  canvas.drawRect(new Rect(0,getHeight() - borderWidth,getWidth(),getHeight()), paint);
		  canvas.drawRect(new Rect(getWidth() - borderWidth,0,getWidth(),getHeight()), paint);
	  }
	  else {
		  paint.setColor(Color.parseColor("#44ffffff"));
		  canvas.drawRect(new Rect(borderWidth,borderWidth,getWidth() - borderWidth,getHeight() - borderWidth), paint);
		  
		  paint.setColor(Color.CYAN);
		  
		  int iwidth = 0;  
		  if(max > 0) {
			  // The fill width is proportional to w/max; with a 200 px wide view, w 30 and max 60
			  // this gives 100, and a max of 0 leaves it at 0 to avoid dividing by zero.
			  iwidth = (int) ((double)(getWidth()) * ((double)w / (double)max));
		  }
		  
		  // Subtracting the border keeps a full bar inside the right border: w equal to max gives
		  // getWidth() - 2, which is where that border starts.
		  iwidth -= borderWidth;
		  if(iwidth < 0) iwidth = 0;
		  
		  // With w at 0 no fill is drawn, even though the clamped width would already be 0.
		  if(w > 0)
			  canvas.drawRect(new Rect(borderWidth,borderWidth,iwidth,getHeight() - borderWidth), paint);
		  
		  paint.setColor(Color.parseColor("#bbbbbb"));
		  //draw rectangle border
		  canvas.drawRect(new Rect(0,0,getWidth(),borderWidth), paint);
		  canvas.drawRect(new Rect(0,0,borderWidth,getHeight()), paint);
		  canvas.drawRect(new Rect(0,getHeight() - borderWidth,getWidth(),getHeight()), paint);
		  canvas.drawRect(new Rect(getWidth() - borderWidth,0,getWidth(),getHeight()), paint);
	  }
  }
  
  public void setW(int w) {
    this.w = w;
    invalidate();
  }
  
  public void setMax(int m) {
	  this.max = m;
	  invalidate();
  }

}
