/*
 * Builds a grid of tappable cells from a list of menu items, shows it in a popup window, and
 * reports the tapped item to one listener. The item list, row widths and hide-on-select flag are
 * set beforehand and read by show and the cell clicks. isShowing and hide act on whichever popup
 * the latest show created.
 */
package com.melvifen.timerunner;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Menu shown as a popup table over the bottom of the anchor's window, each cell an item's image
 * and caption. The popup takes no focus, so the back and menu keys stay with the activity.
 */
public class CustomMenu {

	/**
	 * Called with the item whose cell was tapped.
	 */
	public interface OnMenuItemSelectedListener {
		public void MenuItemSelectedEvent(CustomMenuItem selection);
	}

	private Context mContext;
	private OnMenuItemSelectedListener mListener;
	private LayoutInflater mLayoutInflater;
	private ArrayList<CustomMenuItem> mMenuItems = new ArrayList<CustomMenuItem>();
	/**
	 * Null until the first show; each show replaces it with a new popup.
	 */
	private PopupWindow mPopupWindow = null;
	private boolean mHideOnSelect = false;
	/**
	 * Cells per table row, one count per orientation; both must be positive, since show takes the
	 * item index modulo the chosen count and zero throws ArithmeticException.
	 */
	private int mItemsPerLineInPortraitOrientation = 4;
	private int mItemsPerLineInLandscapeOrientation = 8;

	public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater inflater) {
		mContext = context;
		mListener = listener;
		mLayoutInflater = inflater;
	}

	public void setHideOnSelect(boolean hideOnSelect) {
		mHideOnSelect = hideOnSelect;
	}

	public void setItemsPerLineInPortraitOrientation(int count) {
		mItemsPerLineInPortraitOrientation = count;
	}

	public void setItemsPerLineInLandscapeOrientation(int count) {
		mItemsPerLineInLandscapeOrientation = count;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so items added to it later appear on the next
	 * show.
	 */
	public void setMenuItems(ArrayList<CustomMenuItem> items) {
		mMenuItems = items;
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	/**
	 * Builds the cells from the items on every show, so icons changed since setMenuItems appear.
	 */
	public void show(View anchor) {
		View menuView = mLayoutInflater.inflate(R.layout.custom_menu, null);
		TableLayout table = (TableLayout) menuView.findViewById(R.id.custom_menu_table);
		int perLine = mItemsPerLineInPortraitOrientation;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			perLine = mItemsPerLineInLandscapeOrientation;
		TableRow row = null;
		for (int i = 0; i < mMenuItems.size(); i++) {
			// A new row opens every perLine items: with 6 items and 4 per line, i=0 and i=4 open
			// rows of 4 and 2 cells.
			if (i % perLine == 0) {
				row = new TableRow(mContext);
				table.addView(row);
			}
			final CustomMenuItem item = mMenuItems.get(i);
			// Inflating with the row as parent but unattached gives the cell TableRow layout
			// params; the cell is added to the row below.
			View cell = mLayoutInflater.inflate(R.layout.custom_menu_item, row, false);
			((ImageView) cell.findViewById(R.id.custom_menu_item_icon)).setImageResource(item.getImageResourceId());
			((TextView) cell.findViewById(R.id.custom_menu_item_caption)).setText(item.getCaption());
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hiding runs before the listener, so isShowing already returns false inside
					// the listener.
					if (mHideOnSelect) hide();
					mListener.MenuItemSelectedEvent(item);
				}
			});
			row.addView(cell);
		}
		mPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public void hide() {
		if (mPopupWindow != null) mPopupWindow.dismiss();
	}
}
