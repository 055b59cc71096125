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

/**
 * Fetches the current year's exam types, each holding its exams, from the XML list service.
 */
public class ExamInfoService {
	public static List<ksInfo_ExamType> getexaminfolist() throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		// The year comes from the device clock, formatted as four digits and then parsed back to
		// an int.
		String path = BuildUrl.examinfolist(Integer.parseInt(formatter.format(new Date())), 555);
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}

	private static List<ksInfo_ExamType> parseXML(String xml) throws Exception {
		List<ksInfo_ExamType> contacts = new ArrayList<ksInfo_ExamType>();
		ksInfo_Exam news = null;
		ksInfo_ExamType nt = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:
				// ExamTypeId and ExamTypeName are read into the type opened by the last ExamType
				// tag, so they must appear inside it.
				if ("ExamType".equals(pullParser.getName())) {
					nt=new ksInfo_ExamType();
					nt.ksList=new ArrayList<ksInfo_Exam>();
				}
				else if ("ExamTypeId".equals(pullParser.getName()))
					nt.ExamTypeId = new Integer(Funcs.safeNextText(pullParser));
				else if ("ExamTypeName".equals(pullParser.getName()))
					nt.ExamTypeName = Funcs.safeNextText(pullParser);
				// This is a separate chain because exam tags nest inside a type. ExamId and
				// ExamName need an open Exam.
				if ("Exam".equals(pullParser.getName())) {
					news = new ksInfo_Exam();
				} else if ("ExamId".equals(pullParser.getName()))
					news.ExamId = new Integer(Funcs.safeNextText(pullParser));
				else if ("ExamName".equals(pullParser.getName()))
					news.ExamName = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				if ("Exam".equals(pullParser.getName())) {
					// A finished exam goes into the enclosing type's list. The type itself is
					// added only when ExamType closes.
					nt.ksList.add(news);
					news = null;
				}
				else if ("ExamType".equals(pullParser.getName())) {
					contacts.add(nt);
					nt = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return contacts;
	}

}
