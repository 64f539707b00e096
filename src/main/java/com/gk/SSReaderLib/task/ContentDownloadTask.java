/*
 * Fetches one title's content from the server in the background and stores it, while a cancelable
 * spinner dialog is shown. The background step builds a request bean holding a single title (genre
 * and title IDs), JSON-encodes it as the "data" POST parameter, decodes the JSON reply and hands
 * it to DownloadDao for saving. The result code, or CANCEL when the user cancels the dialog, goes
 * to the callback on the UI thread together with the title ID, and the dialog is dismissed
 * afterwards.
 */
package com.gk.SSReaderLib.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.gk.SSReaderLib.db.dao.DownloadDao;
import com.gk.SSReaderLib.net.HttpConnection;
import com.gk.SSReaderLib.net.bean.NetTitleBean;
import com.gk.SSReaderLib.net.bean.SSReaderBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * コンテンツ一括ダウンロードタスク
 */
public class ContentDownloadTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * Result codes passed to onFinishDownloadContent; ALREADY means the reply carried none of the
	 * title, content, update-title or delete-title lists, so nothing was saved.
	 */
	public interface ContentDownloadCallback {
		public final int SUCCESS = 0;
		public final int ALREADY = 1;
		public final int NETWORK_ERROR = 2;
		public final int DATABASE_ERROR = 3;
		public final int CANCEL = 4;
		void onFinishDownloadContent(final int result,final String titleId);
	}

	private static final String serverURL = "http://reader-server.example/client-get-any-content.action";
	private ProgressDialog dialog;
	private Activity activity;
	private ContentDownloadCallback callback;
	private int genreId;
	private String titleId;
	private DownloadDao dao;

	/**
	 * コンストラクタ.
	 * @param callback    完了時に結果を受け取るコールバック
	 */
	public ContentDownloadTask(Activity act,ContentDownloadCallback callback,int genreId, String titleId) {
		super();
		activity = act;
		this.callback = callback;
		this.genreId = genreId;
		this.titleId = titleId;
		this.dao = new DownloadDao();
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		// Cancelling the dialog requests cancellation with interrupt, so AsyncTask calls
		// onCancelled instead of onPostExecute when the background step returns.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ContentDownloadTask.this.cancel(true);
			}
		});
		dialog.setMessage("データ取得中");
		dialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// ①サーバーに送るデータをコード
		SSReaderBean sendSsReaderBean = new SSReaderBean();
		NetTitleBean netTitleBean = new NetTitleBean();
		netTitleBean.setGenreId(genreId);
		netTitleBean.setTitleId(titleId);
		List<NetTitleBean> list = new ArrayList<NetTitleBean>();
		list.add(netTitleBean);
		sendSsReaderBean.setTitleList(list);
		sendSsReaderBean.setRequestKind(1);
		String requestData = JSON.encode(sendSsReaderBean);
		// ②サーバーにデータを送る
		HttpConnection http = new HttpConnection();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("data", requestData);
		String result = http.connectMethodPost(serverURL, map);
		// ③の前に、キャンセルチェックする
		if (isCancelled()) {
			return ContentDownloadCallback.CANCEL;
		}
		int returnCode = ContentDownloadCallback.SUCCESS;
		// ③サーバーから返ってきたデータをデコード
		if (result != null && result.indexOf("Error report") == -1) {
			SSReaderBean ssReaderBean;
			try {
				ssReaderBean = JSON.decode(result, SSReaderBean.class);
			} catch (JSONException e) {
				// JSONでない応答(ログインページなど)も通信エラー
				e.printStackTrace();
				return ContentDownloadCallback.NETWORK_ERROR;
			}
			if (ssReaderBean.getTitleList() == null
					&& ssReaderBean.getContentList() == null
					&& ssReaderBean.getUpdateTitleList() == null
					&& ssReaderBean.getDeleteTitleList() == null) {
				returnCode = ContentDownloadCallback.ALREADY;
			} else {
				// ④コンテンツ保存.
				try {
					dao.setContentDataToDatabase(activity.getApplicationContext(), ssReaderBean);

				} catch (Exception e) {
					// Any exception while saving becomes DATABASE_ERROR; the stack trace is only
					// printed and the task still finishes normally.
					returnCode = ContentDownloadCallback.DATABASE_ERROR;
					e.printStackTrace();
				}
			}
		} else {
			returnCode = ContentDownloadCallback.NETWORK_ERROR;
		}
		return returnCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		callback.onFinishDownloadContent(result,titleId);
		dialog.dismiss();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Sends cancellation through onPostExecute so the callback receives CANCEL and the dialog
		// is still dismissed.
		onPostExecute(ContentDownloadCallback.CANCEL);
	}
}
