/*
 * Id and name pair for a news type, referenced by News through nt; the empty constructor leaves
 * the name null.
 */
package com.Solvalio.entity;

public class NewsType {
	public int NewsTypeId;
	public String  NewsTypeName;
	public NewsType(int newsTypeId, String newsTypeName) {
		super();
		NewsTypeId = newsTypeId;
		NewsTypeName = newsTypeName;
	}
	public NewsType() {
		super();
	}
	
}
