/*
 * Downloads one genre's titles and contents in repeated requests, saving each batch and advancing
 * the stored revision until the server sends nothing more. Each pass JSON-encodes a request with
 * the genre ID and the current revision, POSTs it as the "data" parameter and decodes the reply;
 * DownloadDao saves the batch and returns the revision to request next. The number of titles in
 * each batch and the final result code go to the callback on the UI thread; no dialog is shown.
 */
package com.gk.SSReaderLib.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.gk.SSReaderLib.db.dao.DownloadDao;
import com.gk.SSReaderLib.db.dao.RevisionDao;
import com.gk.SSReaderLib.net.HttpConnection;
import com.gk.SSReaderLib.net.bean.SSReaderBean;

import java.util.HashMap;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * 配信APIのレスポンスソースを解析のち
 * データベースに保存してくれる
 * リビジョンのオートインクリメントもできる賢いクラス.
 * 実行タスク.
 */
public class SSDownloadTask extends AsyncTask<Void, Integer, Integer> {

	/**
	 * KEEP_GOING only keeps the loop running, so onFinishDownload receives SUCCESS, NETWORK_ERROR,
	 * DATABASE_ERROR or CANCEL.
	 */
	public interface SSDownloadCallback {
		public final int SUCCESS = 0;
		public final int KEEP_GOING = 1;
		public final int NETWORK_ERROR = 2;
		public final int DATABASE_ERROR = 3;
		public final int CANCEL = 4;
		void onFinishDownload(final int result);
		void onProgressUpdate(final int size);
	}

	private static final String serverURL = "http://reader-server.example/client.action";
	private Context context;
	private SSDownloadCallback callback;
	private int genreId;
	private int revisionNum;
	private DownloadDao dao;

	/**
	 * コンストラクタ.
	 * @param act アプリケーションコンテキストの取得元
	 * @param callback    publishProgressとonPostExecuteの動作をよくしてくれる!
	 */
	public SSDownloadTask(Activity act,SSDownloadCallback callback,int genreId, int revisionNum) {
		super();
		// Only the application context is kept, so the running task does not hold on to the
		// Activity.
		context = act.getApplicationContext();
		this.callback = callback;
		this.genreId = genreId;
		this.revisionNum = revisionNum;
		this.dao = new DownloadDao();
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Last revision written to RevisionDao; a batch counts as progress only when the DAO
		// returns a higher number.
		int savedRevisionNum = revisionNum;
		int returnCode = SSDownloadCallback.SUCCESS;
		do{
			// ①サーバーに送るデータをコード
			SSReaderBean sendSsReaderBean = new SSReaderBean();
			sendSsReaderBean.setGenreId(genreId);
			sendSsReaderBean.setRevision(revisionNum);
			sendSsReaderBean.setRequestKind(1);
			String requestData = JSON.encode(sendSsReaderBean);
			// ②サーバーにデータを送る
			HttpConnection http = new HttpConnection();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("data", requestData);
			String result = http.connectMethodPost(serverURL, map);
			// ③の前に、キャンセルチェックする
			if (isCancelled()) {
				returnCode = SSDownloadCallback.CANCEL;
				break;
			}
			// ③サーバーから返ってきたデータをデコード
			if (result != null && result.indexOf("Error report") == -1) {
				SSReaderBean ssReaderBean;
				try {
					ssReaderBean = JSON.decode(result, SSReaderBean.class);
				} catch (JSONException e) {
					// JSONでない応答(ログインページなど)も通信エラー
					returnCode = SSDownloadCallback.NETWORK_ERROR;
					e.printStackTrace();
					break;
				}
				// A reply with none of the four lists set ends the loop with SUCCESS: there is
				// nothing newer.
				if (ssReaderBean.getTitleList() == null
						&& ssReaderBean.getContentList() == null
						&& ssReaderBean.getUpdateTitleList() == null
						&& ssReaderBean.getDeleteTitleList() == null) {
					returnCode = SSDownloadCallback.SUCCESS;
					break;
				} else {
					// ④タイトルとコンテンツをsetAllDataToDatabase()で保存.
					try {
						// Example: request revision 10, DAO returns 15, so 15 is stored and sent
						// on the next pass; if it returns 10 the same request would repeat, so the
						// loop stops with DATABASE_ERROR, unless the task is cancelled, in which
						// case the next pass's cancel check ends it.
						revisionNum = dao.setAllDataToDatabase(context, ssReaderBean, revisionNum, this);
						// リビジョンが進んだとき
						if(revisionNum > savedRevisionNum){
							// リビジョンオートセット
							RevisionDao.getInstance().setRevisionNum(context,revisionNum);
							savedRevisionNum = revisionNum;
						} else if (!isCancelled()) {
							// 保存できずリビジョンが進まないとき、同じ要求を繰り返さない
							returnCode = SSDownloadCallback.DATABASE_ERROR;
							break;
						}
						publishProgress(ssReaderBean.getTitleList().size());
						returnCode = SSDownloadCallback.KEEP_GOING;
					} catch (Exception e) {
						returnCode = SSDownloadCallback.DATABASE_ERROR;
						e.printStackTrace();
						break;
					} 
				}
			} else {
				returnCode = SSDownloadCallback.NETWORK_ERROR;
				break;
			}
		}while(returnCode == SSDownloadCallback.KEEP_GOING); // 念のためUPDATE以上があったら繰返す
		return returnCode;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		callback.onProgressUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		callback.onFinishDownload(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// After cancellation AsyncTask calls this instead of onPostExecute, so CANCEL is forwarded
		// to the callback here.
		onPostExecute(SSDownloadCallback.CANCEL);
	}
}
