/*
 * Mutable news record linked to a NewsType. The full constructor fills every field, while the
 * empty one leaves the ints at zero and the references null.
 */
package com.Solvalio.entity;

public class News {
	public NewsType nt;
	public int Id;
	public String Tit;
	public String Url;
	public String PubDate;
	public String Puber;
	public String ExamId;
	public News(NewsType nt, int id, String tit, String url, String pubDate,
			String puber, String examId) {
		super();
		this.nt = nt;
		Id = id;
		Tit = tit;
		Url = url;
		PubDate = pubDate;
		Puber = puber;
		ExamId = examId;
	}
	public News() {
		super();
	}
}
