/*
 * Mutable news record whose type is an int code rather than a NewsType object.
 */
package com.Solvalio.entity;

public class News_collect {
	public int  NewsId;
	public int  NewsType;
	public String NewsName;
	public String URL;
	public int NewsCat;
}
