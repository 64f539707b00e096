/*
 * Eagerly created singleton that writes the revision number to the settings file under the key
 * that DatabaseHelper.onUpgrade also fills, committing synchronously.
 */
package com.gk.SSReaderLib.db.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.gk.SSReaderLib.function.Config;
import com.gk.SSReaderLib.global.Global;

/**
 * リビジョンテーブルへのアクセスDAO
 *
 */
public class RevisionDao {
	/**
	 * Created at class load; the private constructor keeps this the only instance.
	 */
	private static RevisionDao revisionDao = new RevisionDao();

	private RevisionDao(){}

	public static RevisionDao getInstance(){
		return revisionDao;
	}

	// リビジョン番号を保存
	public void setRevisionNum(
			Context context,
			int revisionNum
			) {

		SharedPreferences sp = context.getSharedPreferences(Global.SETTINGS, Context.MODE_PRIVATE);
		sp.edit().putInt(Config.KEY_REVISION_NUM, revisionNum).commit();
	}
}
