/*
 * Requests certificate listings for an exam type, year and TpName and parses the XML reply into
 * Exam objects. Both public methods build the same URL with BuildUrl.certificatelist and share
 * parseXML, which has package visibility.
 */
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

public class certificatelistService {
	public static List<Exam> getcertificatelist(int ExamTypeId, int year, String TpName) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path =BuildUrl.certificatelist(ExamTypeId, year, TpName);
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}
	
	public static List<Exam> getcertificateQuery(int ExamTypeId, int year, String TpName) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path =BuildUrl.certificatelist(ExamTypeId, year, TpName);
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}

	/**
	 * No ExamType element is read: an ExamTypeId start tag itself opens a new ExamType, which
	 * ExamTypeName then fills and the next Exam start tag takes over and clears. For ExamTypeId 4
	 * followed by exams 10 and 11, exam 10 gets the type and exam 11 gets et null. Exams are added
	 * at their end tag in document order.
	 */
	static List<Exam> parseXML(String xml) throws Exception {
		List<Exam> exams = new ArrayList<Exam>();
		Exam exam = null;
		ExamType examType = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:
				// ExamTypeName must come after ExamTypeId, since it writes into the object created
				// here.
				if ("ExamTypeId".equals(pullParser.getName())) {
					examType = new ExamType();
					examType.ExamTypeId = new Integer(Funcs.safeNextText(pullParser));
				}
				else if ("ExamTypeName".equals(pullParser.getName()))
					examType.ExamTypeName = Funcs.safeNextText(pullParser);
				if ("Exam".equals(pullParser.getName())) {
					exam = new Exam();
					if(examType != null){
						exam.et = examType;
						examType = null;
					}
				} 
				else if ("ExamId".equals(pullParser.getName()))
					exam.ExamId = new Integer(Funcs.safeNextText(pullParser));
				else if ("ExamName".equals(pullParser.getName()))
					exam.ExamName = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				if ("Exam".equals(pullParser.getName())) {
					exams.add(exam);
					exam = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return exams;
	}
	
}
