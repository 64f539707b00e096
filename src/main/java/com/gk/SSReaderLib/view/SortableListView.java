/*
 * Lets the user drag rows of the list. A long press on a row starts a drag, but only while sorting
 * is on and a DragListener is set; the row is then copied into a bitmap. Until the finger lifts or
 * the gesture is cancelled, touch events go to the listener rather than the list. The listener
 * decides positions: whatever onStartDrag or onDuringDrag returns becomes the drag position passed
 * into the next call. dispatchDraw paints the translucent copy at the finger's height, keeping the
 * offset where the row was grabbed.
 */
package com.gk.SSReaderLib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 長押しした行をドラッグして並べ替えられるListView.
 * 並べ替えの中身はDragListenerに任せ、ドラッグ中の行の写しを指の位置に描く.
 */
public class SortableListView extends ListView implements AdapterView.OnItemLongClickListener {

	/**
	 * ドラッグの開始、移動、終了を受け取るリスナー.
	 */
	public interface DragListener {
		/** ドラッグ開始。ドラッグ中の位置を返す */
		public int onStartDrag(int position);

		/** ドラッグ中に別の行へ移った。移動後の位置を返す */
		public int onDuringDrag(int positionFrom, int positionTo);

		/** ドラッグ終了 */
		public boolean onStopDrag(int positionFrom, int positionTo);
	}

	/**
	 * 何もしないDragListener.
	 */
	public static class SimpleDragListener implements DragListener {
		@Override
		public int onStartDrag(int position) {
			return position;
		}

		@Override
		public int onDuringDrag(int positionFrom, int positionTo) {
			return positionTo;
		}

		@Override
		public boolean onStopDrag(int positionFrom, int positionTo) {
			return true;
		}
	}

	/**
	 * dragPosition equal to this means no drag is running, and onTouchEvent then leaves the event
	 * to the list.
	 */
	private static final int NOT_DRAGGING = -1;

	private boolean sortable = false;
	private DragListener dragListener;
	private int startPosition = NOT_DRAGGING;
	private int dragPosition = NOT_DRAGGING;
	private Bitmap dragBitmap;
	/**
	 * onTouchEvent updates this for every event, including the one that leads to the long press,
	 * so onItemLongClick can read the finger's height from it.
	 */
	private int touchY;
	/**
	 * Distance from the row's top to the finger when the drag starts. For example, a row top at
	 * 100 and a touch at 130 give 30, so the copy is drawn at touchY - 30 and does not jump.
	 */
	private int grabOffset;
	private final Paint dragPaint = new Paint();

	public SortableListView(Context context) {
		this(context, null);
	}

	public SortableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SortableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// An alpha of 0xAA out of 0xFF leaves the dragged copy about two thirds opaque.
		dragPaint.setAlpha(0xAA);
		setOnItemLongClickListener(this);
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!sortable || dragListener == null) {
			return false;
		}
		// Each size is at least 1 because createBitmap rejects a zero width or height, as for a
		// row not yet laid out.
		dragBitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		grabOffset = touchY - view.getTop();
		startPosition = position;
		// The listener may answer with a position other than the pressed one, and its answer
		// becomes the current drag position.
		dragPosition = dragListener.onStartDrag(position);
		invalidate();
		// Returning true consumes the long press.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchY = (int) event.getY();
		if (dragPosition == NOT_DRAGGING) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A point between rows or outside them gives INVALID_POSITION, which keeps the
			// previous drag position.
			int position = pointToPosition((int) event.getX(), touchY);
			if (position != INVALID_POSITION) {
				dragPosition = dragListener.onDuringDrag(dragPosition, position);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The listener gets the position where the drag began and the last one it returned.
			// Its boolean answer is not read.
			dragListener.onStopDrag(startPosition, dragPosition);
			startPosition = dragPosition = NOT_DRAGGING;
			dragBitmap = null;
			// The list's own gesture ends here too, so no click follows the drop.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			break;
		default:
			break;
		}
		// Redrawn after every handled event, so the copy follows touchY and disappears once
		// dragBitmap is cleared.
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The dragged row follows the finger.
		if (dragBitmap != null) {
			// x stays 0, so the copy moves only up and down.
			canvas.drawBitmap(dragBitmap, 0, touchY - grabOffset, dragPaint);
		}
	}

}
