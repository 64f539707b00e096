/*
 * Loads the lines of one page of a title on a background thread through ContentDao. It keeps the
 * last delivered list, so a restarted loader hands that list back instead of loading again.
 * Stopping the loader cancels any load still running.
 */
package com.gk.SSReaderLib.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.gk.SSReaderLib.bean.ContentBean;
import com.gk.SSReaderLib.db.dao.ContentDao;

import java.util.List;

/**
 * 本文（1ページ分）を行ごとに読み込むLoader.
 */
public class ContentLoader extends AsyncTaskLoader<List<ContentBean>> {

	private String titleId;
	private int curPage;
	private List<ContentBean> result;

	public ContentLoader(Context context, String titleId, int curPage) {
		super(context);
		this.titleId = titleId;
		this.curPage = curPage;
	}

	@Override
	public List<ContentBean> loadInBackground() {
		return new ContentDao().getContentList(getContext(), titleId, curPage);
	}

	@Override
	public void deliverResult(List<ContentBean> data) {
		// The list is kept before it is passed on, so onStartLoading can deliver it again. A null
		// result leaves nothing kept, and the next start loads again.
		result = data;
		super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		// A page already read is handed over again without touching the database.
		if (result != null) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
