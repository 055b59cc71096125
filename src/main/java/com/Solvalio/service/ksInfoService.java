/*
 * Fetches an exam's units or posts with a blocking GET and turns the XML reply into entity lists.
 * getDw and getZw build the same URL through BuildUrl.exam_post and differ only in which parser
 * reads the reply. Both parsers walk the pull events once, create an object at its opening
 * element, fill it from the child elements they know and add it at its closing element; every
 * other element is skipped. Both must run off the main thread, since SyncHttp blocks.
 */
package com.Solvalio.service;

import android.util.Xml;

import com.Solvalio.entity.ksInfo_Exam;
import com.Solvalio.entity.zhiwei;
import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.Funcs;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Units and posts of one exam from exam_post.aspx (BuildUrl.exam_post). The root element is not
 * checked.
 *
 * Units (DwId=0), one page of them; a unit is kept as a ksInfo_Exam with ExamId = DwId and
 * ExamName = DwName:
 *   <Dws><Dw><DwId>3</DwId><DwName>...</DwName></Dw>...</Dws>
 *
 * Posts of unit DwId, one page of them, one zhiwei each (same element names as its fields):
 *   <Zws><Zw><ZwId>7</ZwId><ZwName/><ZwCode/><Pay/><LitNum/><ExamUserNum/><Con/><Degree/>
 *   <UserPost/><UserArea/><Other/><AddEx/></Zw>...</Zws>
 *
 * SubKey is the search text; SubName is sent as "".
 */
public class ksInfoService {
	public static List<ksInfo_Exam> getDw(int ExamId, int DwId, int Page, int Ln, String SubName, String SubKey)
			throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.exam_post(ExamId, DwId, Page, Ln, SubName, SubKey);
		// SyncHttp returns null for a status other than 200, and new StringReader(null) then
		// throws, so a failed request ends in an exception rather than an empty list.
		String retString = syncHttp.httpGet(path, null);
		return parseDwXML(retString);
	}

	public static List<zhiwei> getZw(int ExamId, int DwId, int Page, int Ln, String SubName, String SubKey)
			throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.exam_post(ExamId, DwId, Page, Ln, SubName, SubKey);
		String retString = syncHttp.httpGet(path, null);
		return parseZwXML(retString);
	}

	private static List<ksInfo_Exam> parseDwXML(String xml) throws Exception {
		// A reply with no Dw elements gives an empty list.
		List<ksInfo_Exam> dws = new ArrayList<ksInfo_Exam>();
		ksInfo_Exam dw = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// DwId and DwName fill ExamId and ExamName of the current object; id text that is
				// not a whole number makes new Integer throw NumberFormatException.
				if ("Dw".equals(pullParser.getName())) {
					dw = new ksInfo_Exam();
				} else if ("DwId".equals(pullParser.getName()))
					dw.ExamId = new Integer(Funcs.safeNextText(pullParser));
				else if ("DwName".equals(pullParser.getName()))
					dw.ExamName = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				if ("Dw".equals(pullParser.getName())) {
					dws.add(dw);
					// Clearing the current object after storing it means nothing after the closing
					// Dw can change the unit already in the list.
					dw = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return dws;
	}

	private static List<zhiwei> parseZwXML(String xml) throws Exception {
		List<zhiwei> zws = new ArrayList<zhiwei>();
		zhiwei zw = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// The name is read once per start tag and compared with each Zw field; only ZwId
				// is parsed as a number, and every other field is kept as text.
				String name = pullParser.getName();
				if ("Zw".equals(name)) {
					zw = new zhiwei();
				} else if ("ZwId".equals(name))
					zw.ZwId = new Integer(Funcs.safeNextText(pullParser));
				else if ("ZwName".equals(name))
					zw.ZwName = Funcs.safeNextText(pullParser);
				else if ("ZwCode".equals(name))
					zw.ZwCode = Funcs.safeNextText(pullParser);
				else if ("Pay".equals(name))
					zw.Pay = Funcs.safeNextText(pullParser);
				else if ("LitNum".equals(name))
					zw.LitNum = Funcs.safeNextText(pullParser);
				else if ("ExamUserNum".equals(name))
					zw.ExamUserNum = Funcs.safeNextText(pullParser);
				else if ("Con".equals(name))
					zw.Con = Funcs.safeNextText(pullParser);
				else if ("Degree".equals(name))
					zw.Degree = Funcs.safeNextText(pullParser);
				else if ("UserPost".equals(name))
					zw.UserPost = Funcs.safeNextText(pullParser);
				else if ("UserArea".equals(name))
					zw.UserArea = Funcs.safeNextText(pullParser);
				else if ("Other".equals(name))
					zw.Other = Funcs.safeNextText(pullParser);
				else if ("AddEx".equals(name))
					zw.AddEx = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				if ("Zw".equals(pullParser.getName())) {
					// Posts are added in document order, one for each closing Zw.
					zws.add(zw);
					zw = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return zws;
	}
}
