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
 * Exams with score look-up for one exam type, year and name text, from
 * resultslist.aspx (BuildUrl.resultslist).
 * The same shape as certificatelist.aspx; the root element is not checked:
 *   <Exams><ExamTypeId>2</ExamTypeId><ExamTypeName>...</ExamTypeName>
 *   <Exam><ExamId>15</ExamId><ExamName>...</ExamName></Exam>...</Exams>
 * A type (ExamTypeId starts it) goes to the first Exam after it only; wrapping elements such as
 * <ExamType> are ignored.
 */
public class resultslistService {
	public static List<Exam> getresultslistQuery(int ExamTypeId, int year, String TpName) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.resultslist(ExamTypeId, year, TpName);
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}

	/** Also reads admissionlist.aspx for zkzService: the same shape. */
	static List<Exam> parseXML(String xml) throws Exception {
		List<Exam> exams = new ArrayList<Exam>();
		Exam exam = null;
		ExamType et = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("ExamTypeId".equals(pullParser.getName())) {
					et = new ExamType();
					et.ExamTypeId = new Integer(Funcs.safeNextText(pullParser));
				} else if ("ExamTypeName".equals(pullParser.getName()))
					et.ExamTypeName = Funcs.safeNextText(pullParser);
				else if ("Exam".equals(pullParser.getName())) {
					exam = new Exam();
					if (et != null) {
						exam.et = et;
						et = null;
					}
				} else if ("ExamId".equals(pullParser.getName()))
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
