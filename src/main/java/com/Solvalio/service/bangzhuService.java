/*
 * Fetches a list of ReferralCentre entries, and the content of one entry, over blocking HTTP,
 * using existing entity classes as holders. getRcList parses each ReferralCentre into a
 * ksInfo_Exam, with Id in ExamId and Tit in ExamName. getRcInfo parses each ReferralCentre into a
 * Rule, with Tit in Tit and Content in RuleFile.
 */
package com.Solvalio.service;

import android.util.Xml;

import com.Solvalio.entity.Rule;
import com.Solvalio.entity.ksInfo_Exam;
import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.Funcs;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class bangzhuService {

	public static List<ksInfo_Exam> getRcList() throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.getRcList();
		String retString = syncHttp.httpGet(path, null);
		return parseListXML(retString);
	}

	public static List<Rule> getRcInfo(int id) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.getRcInfo(id);
		String retString = syncHttp.httpGet(path, null);
		// The result is a list even for one id, holding one Rule per ReferralCentre element in the
		// reply.
		return parseXML(retString);
	}

	private static List<Rule> parseXML(String xml) throws Exception {
		List<Rule> rules = new ArrayList<Rule>();
		Rule rule = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:
				if ("ReferralCentre".equals(pullParser.getName())) {
					// Only Tit and Content are read here; any Id element is ignored, so the Rule's
					// Id is never set by this parser.
					rule = new Rule();
				} else if ("Tit".equals(pullParser.getName()))
					rule.Tit = Funcs.safeNextText(pullParser);
				else if ("Content".equals(pullParser.getName()))
					rule.RuleFile = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				if ("ReferralCentre".equals(pullParser.getName())) {
					rules.add(rule);
					rule = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return rules;
	}

	private static List<ksInfo_Exam> parseListXML(String xml) throws Exception {
		List<ksInfo_Exam> entries = new ArrayList<ksInfo_Exam>();
		ksInfo_Exam entry = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:
				if ("ReferralCentre".equals(pullParser.getName())) {
					// An Id whose text is not a number makes new Integer throw
					// NumberFormatException, which ends the whole parse.
					entry = new ksInfo_Exam();
				} else if ("Id".equals(pullParser.getName()))
					entry.ExamId = new Integer(Funcs.safeNextText(pullParser));
				else if ("Tit".equals(pullParser.getName()))
					entry.ExamName = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				if ("ReferralCentre".equals(pullParser.getName())) {
					// Each entry is added at its ReferralCentre end tag and the holder cleared, so
					// field tags before the next start tag would have no object to fill.
					entries.add(entry);
					entry = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return entries;
	}

}
