package com.Solvalio.service;

import android.util.Xml;

import com.Solvalio.entity.Exam;
import com.Solvalio.entity.ExamType;
import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.Funcs;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads certificate exams for one exam type, year and name.
 */
public class certificatelistService {
	public static List<Exam> getcertificatelist(int ExamTypeId, int year, String TpName) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path =BuildUrl.certificatelist(ExamTypeId, year, TpName);
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}
	
	/**
	 * This builds the same URL and uses the same parser as getcertificatelist, so both return
	 * identical results.
	 */
	public static List<Exam> getcertificateQuery(int ExamTypeId, int year, String TpName) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path =BuildUrl.certificatelist(ExamTypeId, year, TpName);
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}

	static List<Exam> parseXML(String xml) throws Exception {
		List<Exam> contacts = new ArrayList<Exam>();
		Exam news = null;
		ExamType nt = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:
				// There is no container tag here: ExamTypeId itself starts a type, so ExamTypeName
				// must follow it.
				if ("ExamTypeId".equals(pullParser.getName())) {
					nt = new ExamType();
					nt.ExamTypeId = new Integer(Funcs.safeNextText(pullParser));
				}
				else if ("ExamTypeName".equals(pullParser.getName()))
					nt.ExamTypeName = Funcs.safeNextText(pullParser);
				if ("Exam".equals(pullParser.getName())) {
					news = new Exam();
					// The type goes only to the first Exam after it and is then cleared.
					if(nt != null){
						news.et = nt;
						nt = null;
					}
				} 
				else if ("ExamId".equals(pullParser.getName()))
					news.ExamId = new Integer(Funcs.safeNextText(pullParser));
				else if ("ExamName".equals(pullParser.getName()))
					news.ExamName = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				if ("Exam".equals(pullParser.getName())) {
					contacts.add(news);
					news = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return contacts;
	}
	
}
