package com.gk.SSReaderLib.bean;

import java.io.Serializable;

/**
 * 본문의 한 행을 담기 위한 Bean 클래스.
 */
public class ContentBean implements Serializable {
	
	private static final long serialVersionUID = -1275947073303433334L;
	
	/**
	 * Null until setText is called. ContentAdapter needs a non-null value to match it.
	 */
	private String lineText = null;
	
	public void setText(String resText) {
		lineText = resText;
	}
	
	public String getText() {
		return lineText;
	}
}
