/*
 * Holds a caption, an image resource id and an id for one menu entry, read and written through
 * plain accessors. A new instance has a null caption and -1 for both ints.
 */
package com.melvifen.timerunner;

public class CustomMenuItem {

	private String mCaption;
	private int mImageResourceId;
	private int mId;
	
	public CustomMenuItem() {
		mCaption = null;
		mImageResourceId = -1;
		mId = -1;
	}
	public void setCaption(String caption){
		mCaption = caption;
	}
	public String getCaption(){
		return mCaption;
	}
	public void setImageResourceId(int imageResourceId){
		mImageResourceId = imageResourceId;
	}
	public int getImageResourceId(){
		return mImageResourceId;
	}
	public void setId(int id){
		mId = id;
	}
	public int getId(){
		return mId;
	}
	
}
