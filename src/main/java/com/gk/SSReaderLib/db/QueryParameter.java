/*
 * Mutable pair of a bind value and its QueryParamStatic type code; DAOs build one list of these
 * for each row a batched query runs.
 */
package com.gk.SSReaderLib.db;

public class QueryParameter {
	/**
	 * @param kind クエリパラメータ種別
	 * @param obj クエリパラメータ
	 */
	public QueryParameter(int kind, Object obj) {
		this.kind = kind;
		this.obj = obj;
	}

	private int kind;
	private Object obj;

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}


}
