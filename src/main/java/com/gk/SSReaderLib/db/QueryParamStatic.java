/*
 * Type codes for QueryParameter.kind: 0 for text values, 1 for numbers.
 */
package com.gk.SSReaderLib.db;

/**
 * DBアクセス用共通クエリパラメータタイプ定義クラス。
 *
 */
public class QueryParamStatic {


	public static final int STRING = 0;		// 文字列パラメータ
	public static final int INT = 1;		// 数値型パラメータ



}
