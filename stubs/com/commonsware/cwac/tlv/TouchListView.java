/*
 * Small replacement for CWAC TouchListView (no registry here serves it): a ListView whose rows can
 * be dragged by their grabber view (the layout's grabber attribute). While a drag moves it reports
 * drag(from, to) and widens the row under the finger to the expanded height; the release reports
 * drop(from, to). Touches that start elsewhere behave as in a ListView.
 */
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.telveren.android.R;

public class TouchListView extends ListView {

	private final int grabberId;
	private int mItemHeightNormal;
	private int mItemHeightExpanded;
	private int dragFrom = INVALID_POSITION;
	private int dragTo = INVALID_POSITION;
	private DragListener dragListener;
	private DropListener dropListener;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the grabber attribute is read in this stub, so both heights stay 0 until their
		// setters are called, unlike the CWAC class, which also reads normal_height and
		// expanded_height from the layout.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
		grabberId = a.getResourceId(R.styleable.TouchListView_grabber, -1);
		a.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = row.findViewById(grabberId);
				if (grabber != null && ev.getX() >= row.getLeft() + grabber.getLeft()
						&& ev.getX() < row.getLeft() + grabber.getRight()) {
					dragFrom = position;
					dragTo = position;
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION)
			return super.onTouchEvent(ev);
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
		// In this stub no floating copy of the row follows the finger, unlike the CWAC class,
		// which drags an image of the row.
		case MotionEvent.ACTION_MOVE:
			if (position != INVALID_POSITION && position != dragTo) {
				setRowHeight(dragTo, mItemHeightNormal);
				setRowHeight(position, mItemHeightExpanded);
				if (dragListener != null)
					dragListener.drag(dragTo, position);
				dragTo = position;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (position != INVALID_POSITION)
				dragTo = position;
			setRowHeight(dragTo, mItemHeightNormal);
			if (dropListener != null)
				dropListener.drop(dragFrom, dragTo);
			dragFrom = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			setRowHeight(dragTo, mItemHeightNormal);
			dragFrom = INVALID_POSITION;
			break;
		}
		return true;
	}

	private void setRowHeight(int position, int height) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row != null && height > 0) {
			ViewGroup.LayoutParams params = row.getLayoutParams();
			params.height = height;
			row.setLayoutParams(params);
		}
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setmItemHeightNormal(int height) {
		mItemHeightNormal = height;
	}

	public void setmItemHeightExpanded(int height) {
		mItemHeightExpanded = height;
	}

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}
}
