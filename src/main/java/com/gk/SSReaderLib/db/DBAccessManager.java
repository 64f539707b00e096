package com.gk.SSReaderLib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.gk.SSReaderLib.R;
import com.gk.SSReaderLib.task.SSDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBAccessManager {
	
	/**
	 * Values for open's readable flag: true opens for reading, false for writing.
	 */
	public static final boolean READABLE = true;
	public static final boolean WRITABLE = false;
	
	private static DBAccessManager manager = new DBAccessManager();
	
	private DBAccessManager() {
	}
	
	public static DBAccessManager getInstance() {
		return manager;
	}
	
	/**
	 * 데이터베이스 오픈
	 * 
	 * @param context
	 * @param readable
	 * @return
	 * @throws SQLiteException
	 */
	private SQLiteDatabase open(Context context, boolean readable) throws SQLiteException {

		// The name and versions come from string resources. A non-numeric version makes
		// Integer.valueOf throw NumberFormatException.
		DatabaseHelper dbHelper = new DatabaseHelper(context, context.getString(R.string.db_name), Integer.valueOf(context.getString(R.string.db_ver)), Integer.valueOf(context.getString(R.string.db_ver_old)));
		SQLiteDatabase db = null;
		// A failure of the first open is only logged. The finally block closes any connection it
		// opened and opens again. An exception from that second open reaches the caller.
		try {
			if (readable) {
				db = dbHelper.getReadableDatabase();
			} else {
				db = dbHelper.getWritableDatabase();
			}
		} catch (SQLiteException sqlex) {
			sqlex.printStackTrace();
		} finally {
			// 열려 있는 연결을 닫고 다시 연다.
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (readable) {
				db = dbHelper.getReadableDatabase();
			} else {
				db = dbHelper.getWritableDatabase();
			}
		}
		
		return db;
	}
	
	/**
	 * 데이터베이스 close
	 * 
	 * @param db
	 */
	private void close(SQLiteDatabase db) {
		db.close();
	}
	
	/**
	 * 데이터베이스 생성
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Opens for writing and closes at once, for the side effects of opening only.
		SQLiteDatabase db = open(context, WRITABLE);
		close(db);
	}
	
	/**
	 * SELECT문을 사용하여 고객사에서 필요한 정보를 얻는다.
	 * 
	 * @param query SQL문
	 * @return List<HashMap<String, String>> 호출한 쪽에서 필요한 Column명으로 String 값을 얻는다.
	 */
	public synchronized List<HashMap<String, String>> executeQuery(Context context, String query, String[] params) {

		// Returns null both when there are no rows and on SQLiteException, never an empty list.
		// Callers must treat null as "nothing".
		List<HashMap<String, String>> list = null;
		SQLiteDatabase db = null;
		Cursor cur = null;
		
		try {
			db = open(context, READABLE);
			cur = db.rawQuery(query, params);
			if (cur.moveToFirst()) {
				list = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> info = new HashMap<String, String>();
					String[] columnNames = cur.getColumnNames();
					for (String columnName : columnNames) {
						// Every column is read as a String, whatever its stored type.
						info.put(columnName, cur.getString(cur.getColumnIndexOrThrow(columnName)));
					}

					list.add(info);
				} while (cur.moveToNext());
			}
			
		} catch (SQLiteException sqlex) {
			sqlex.printStackTrace();
			list = null;
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				close(db);
			}
		}
			
		return list;
	}
	
	/**
	 * INSERT, UPDATE문을 사용하여 테이블에 정보를 등록 및 수정한다.
	 * 
	 * @param context 
	 * @param query SQL문
	 * @param paramList 파라미터 List<QueryParameter>
	 */
	public synchronized void executeUpdate(Context context, String query, List<QueryParameter> paramList) {
		
		SQLiteDatabase db = open(context, WRITABLE);
		db.beginTransaction();
		SQLiteStatement s = null;
		
		try {
			s = db.compileStatement(query);
			// A null paramList runs the statement with no bindings.
			if (paramList == null) {
				s.execute();
			} else {
				// Bind indexes start at 1. A STRING kind binds a String and an INT kind an
				// Integer. Any other kind binds nothing, but the index still advances, so the
				// parameter at that index stays unbound.
				int count = 1;
				for (QueryParameter param : paramList) {
					if (param.getKind() == QueryParamStatic.STRING) {
						s.bindString(count, (String) param.getObj());
					}
					
					if (param.getKind() == QueryParamStatic.INT) {
						s.bindLong(count, (Integer) param.getObj());
					}
					count++;
				} 
				s.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (s != null) {
				s.close();
			}
			db.endTransaction();
			close(db);
		}
	}
	
	/**
	 * INSERT, UPDATE문을 사용하여 테이블에 정보를 등록 및 수정한다.
	 * ASyncTask Cancel를 위해 별도로 만듬
	 * 성공시 true, ASyncTask Cancel 또는 실패시 false 리턴
	 * @param context
	 * @param queryList SQL문
	 * @param paramMap 파라미터 List<QueryParameter>
	 * @return 성공 여부
	 */
	public synchronized boolean executeUpdateListForDownload(Context context, SparseArray<String> queryList, SparseArray<List<List<QueryParameter>>> paramMap, SSDownloadTask sstask) {
		
		SQLiteDatabase db = open(context, WRITABLE);
		db.beginTransaction();
		boolean result = false;
		
		try {
			// Statements are keyed 1, 2, 3 … in order, and the loop stops at the first missing
			// key. queryList must hold a statement for every key present in paramMap. Each inner
			// list is one execution of that statement.
			int idx = 1;
			List<List<QueryParameter>> parentParamList = paramMap.get(idx);
			while (parentParamList != null) {
				
				SQLiteStatement s = db.compileStatement(queryList.get(idx));
				
				for (List<QueryParameter> paramList : parentParamList) {
					
					int count = 1;
					for (QueryParameter param : paramList) {
						// Cancellation is checked before every bind. Returning here still runs
						// finally, which ends the transaction unsuccessful, so the whole batch is
						// rolled back and false is returned.
						if (sstask.isCancelled()) {
							return false;
						}
						
						if (param.getKind() == QueryParamStatic.STRING) {
							s.bindString(count, (String) param.getObj());
						}
						
						if (param.getKind() == QueryParamStatic.INT) {
							s.bindLong(count, (Integer) param.getObj());
						}
						count++;
					}
					s.execute();
				}
				s.close();
				idx++;
				parentParamList = paramMap.get(idx);
			}
			
			db.setTransactionSuccessful();
			// true only after every statement of every key has run and the transaction is marked
			// successful.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			close(db);
		}
		
		return result;
	}
	
	/**
	 * INSERT, UPDATE문을 사용하여 테이블에 정보를 등록 및 수정한다.
	 * 
	 * @param context
	 * @param queryList SQL문
	 * @param paramMap 파라미터 List<QueryParameter>
	 */
	public synchronized void executeUpdateList(Context context, SparseArray<String> queryList, SparseArray<List<List<QueryParameter>>> paramMap) {
		
		SQLiteDatabase db = open(context, WRITABLE);
		db.beginTransaction();
		
		try {
			// Same keyed loop as the download variant, without the cancel check. Failures are
			// logged and rolled back without telling the caller.
			int idx = 1;
			List<List<QueryParameter>> parentParamList = paramMap.get(idx);
			while (parentParamList != null) {
				
				SQLiteStatement s = db.compileStatement(queryList.get(idx));
				
				for (List<QueryParameter> paramList : parentParamList) {
					
					int count = 1;
					for (QueryParameter param : paramList) {
						if (param.getKind() == QueryParamStatic.STRING) {
							s.bindString(count, (String) param.getObj());
						}
						
						if (param.getKind() == QueryParamStatic.INT) {
							s.bindLong(count, (Integer) param.getObj());
						}
						count++;
					}
					s.execute();
				}
				s.close();
				idx++;
				parentParamList = paramMap.get(idx);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			close(db);
		}
	}
}
