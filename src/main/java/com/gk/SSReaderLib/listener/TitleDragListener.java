/*
 * Handles drag events from a SortableListView on the title list. The dragged row is highlighted
 * through the adapter, and the bean is moved within the adapter's own list at each drag step so
 * the display follows the finger. On release the highlight is cleared and the new order of title
 * ids is written through TitleDao on a background thread, with the order flag passed along
 * unchanged.
 */
package com.gk.SSReaderLib.listener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.gk.SSReaderLib.adapter.TitleAdapter;
import com.gk.SSReaderLib.bean.TitleBean;
import com.gk.SSReaderLib.db.dao.TitleDao;
import com.gk.SSReaderLib.view.SortableListView;

import java.util.ArrayList;
import java.util.List;

public class TitleDragListener extends SortableListView.SimpleDragListener {

	private Activity activity;
	private TitleAdapter adapter;
	/**
	 * Passed straight to updateTitleListOrder; setOrder keeps it in step with the list's current
	 * sort direction.
	 */
	private boolean order;

	public TitleDragListener(Activity activity, TitleAdapter adapter, boolean order) {
		this.activity = activity;
		this.adapter = adapter;
		this.order = order;
	}

	public void setOrder(boolean order) {
		this.order = order;
	}

	// ドラッグ開始
	@Override
	public int onStartDrag(int itemIndex) {
		adapter.setDraggingPosition(itemIndex);
		adapter.notifyDataSetChanged();
		return itemIndex;
	}

	// ドラッグ中
	@Override
	public int onDuringDrag(int positionFrom, int positionTo) {
		List<TitleBean> list = adapter.getList();

		// A negative index or no movement leaves the list untouched and reports the item still at
		// positionFrom.
		if (positionFrom < 0 || positionTo < 0 || positionFrom == positionTo) {
			return positionFrom;
		} else if (positionFrom < positionTo) {
			int from = positionFrom;
			int to = positionTo;
			TitleBean data = list.get(from);
			for (int i = from; i < to; i++) {
				list.set(i, list.get(i + 1));
			}
			list.set(to, data);
		} else if (positionFrom > positionTo) {
			int from = positionTo;
			int to = positionFrom;
			TitleBean data = list.get(to);
			for (int i = to; i > from; i--) {
				list.set(i, list.get(i - 1));
			}
			list.set(from, data);
		}

		adapter.setDraggingPosition(positionTo);
		adapter.notifyDataSetChanged();

		return positionTo;
	}

	// ドラッグ終了
	@Override
	public boolean onStopDrag(int itemIndex, int positionTo) {

		// -1 clears the highlight.
		adapter.setDraggingPosition(-1);
		adapter.notifyDataSetChanged();

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			ProgressDialog dialog;
			ArrayList<TitleBean> tempList;

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work, so the ids are captured in
				// their final order and the database write works from this copy rather than the
				// adapter's live list.
				tempList = new ArrayList<TitleBean>();
				for (int i = 0; i < adapter.getCount(); i++) {
					TitleBean tempBean = new TitleBean();
					tempBean.setTitleId(adapter.getItem(i).getTitleId());
					tempList.add(tempBean);
				}

				dialog = new ProgressDialog(activity);
				dialog.setMessage("処理中...");
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// If the spinner is cancelled, AsyncTask skips onPostExecute.
						cancel(true);
					}
				});
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				TitleDao.getInstance().updateTitleListOrder(activity.getApplicationContext(), tempList, order);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.dismiss();
			}

		};

		task.execute();

		return super.onStopDrag(itemIndex, positionTo);
	}
}
