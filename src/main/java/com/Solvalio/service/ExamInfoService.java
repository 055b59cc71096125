/*
 * Fetches the exam-type catalogue for the current calendar year and turns the XML reply into a
 * list of exam types, each carrying its own list of exams. getexaminfolist builds the URL,
 * performs a blocking GET through SyncHttp and hands the body to parseXML, which walks the
 * document once with a pull parser.
 */
package com.Solvalio.service;

import android.util.Xml;

import com.Solvalio.entity.ksInfo_Exam;
import com.Solvalio.entity.ksInfo_ExamType;
import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.Funcs;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ExamInfoService {
	public static List<ksInfo_ExamType> getexaminfolist() throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		// The year comes from formatting today's date with the "yyyy" pattern, so a call made in
		// year Y requests Y; the device clock and default time zone decide where one year ends.
		String path = BuildUrl.examinfolist(Integer.parseInt(formatter.format(new Date())), 555);
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}

	private static List<ksInfo_ExamType> parseXML(String xml) throws Exception {
		List<ksInfo_ExamType> examTypes = new ArrayList<ksInfo_ExamType>();
		ksInfo_Exam exam = null;
		ksInfo_ExamType examType = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:
				// Two separate if chains run for every start tag: the first handles type-level
				// elements, the second exam-level ones, and a tag matched by neither is ignored.
				// Fields are written to whichever object was last opened, so ExamTypeId needs a
				// preceding ExamType start tag and ExamId a preceding Exam start tag.
				if ("ExamType".equals(pullParser.getName())) {
					examType=new ksInfo_ExamType();
					examType.ksList=new ArrayList<ksInfo_Exam>();
				}
				else if ("ExamTypeId".equals(pullParser.getName()))
					examType.ExamTypeId = new Integer(Funcs.safeNextText(pullParser));
				else if ("ExamTypeName".equals(pullParser.getName()))
					examType.ExamTypeName = Funcs.safeNextText(pullParser);
				if ("Exam".equals(pullParser.getName())) {
					exam = new ksInfo_Exam();
				} else if ("ExamId".equals(pullParser.getName()))
					exam.ExamId = new Integer(Funcs.safeNextText(pullParser));
				else if ("ExamName".equals(pullParser.getName()))
					exam.ExamName = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				// Closing an Exam files it under the enclosing type; for example
				// ExamType(ExamTypeId 3, Exam(ExamId 7)) yields one type with id 3 whose ksList
				// holds exam 7. A type reaches the result only when its own end tag arrives.
				if ("Exam".equals(pullParser.getName())) {
					examType.ksList.add(exam);
					exam = null;
				}
				else if ("ExamType".equals(pullParser.getName())) {
					examTypes.add(examType);
					examType = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return examTypes;
	}

}
