/*
 * Fetches rule categories, paged rule lists and single rule bodies over blocking HTTP. Category
 * lists go through parseRuleTypeXML. Both getRuleByCategory overloads remove every '&' from the
 * reply before passing it to parseRuleListXML, while getRuleDetail returns the body as it arrives.
 * Each parser makes one pass over a fresh pull parser and emits one object per closing element.
 */
package com.Solvalio.service;

import android.util.Xml;

import com.Solvalio.entity.Rule;
import com.Solvalio.entity.RuleType;
import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.Funcs;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class RuleInfoService {
	public static List<RuleType> getContacts() throws Exception {
		// The category list takes no parameters, so the address is fixed.
		String path = "http://www.solvalio.gov.cn/xml/ruletypes.aspx";
		SyncHttp syncHttp = new SyncHttp();
		String retString = syncHttp.httpGet(path, null);
		return parseRuleTypeXML(retString);
	}

	/**
	 * The type id, Ln, page and search string are handed to BuildUrl.rulelist unchanged; this
	 * overload passes no exam id.
	 */
	public static List<Rule> getRuleByCategory(int RuleTypeId, int Ln, int Page, String SearStr) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.rulelist(RuleTypeId, Ln, Page, SearStr);
		String retString = syncHttp.httpGet(path, null);
		
		// strip every '&' from the response before parsing
		Pattern p = Pattern.compile("&");  
		// Bare ampersands in the body would break the XML parser. Removing all of them also strips
		// entity references, so "&amp;" reaches the parser as "amp;".
		Matcher m = p.matcher(retString); 
		retString = m.replaceAll("");

		return parseRuleListXML(retString);
	}
	
	/**
	 * Same as the four-argument overload, except that examid is passed on to the five-argument
	 * BuildUrl.rulelist.
	 */
	public static List<Rule> getRuleByCategory(int RuleTypeId, int Ln, int Page, String SearStr,int examid) throws Exception{
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.rulelist(RuleTypeId, Ln, Page, SearStr,examid);
		String retString = syncHttp.httpGet(path, null);
		
		// strip every '&' from the response before parsing
		Pattern p = Pattern.compile("&");  
		Matcher m = p.matcher(retString); 
		retString = m.replaceAll("");

		return parseRuleListXML(retString);
	}

	public static String getRuleDetail(int id) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.rulecontent(id);
		// Unlike the list calls, the detail body is returned without stripping '&', so any entity
		// references in it remain.
		return syncHttp.httpGet(path, null);
	}

	private static List<RuleType> parseRuleTypeXML(String xml) throws Exception {
		List<RuleType> ruleTypes = new ArrayList<RuleType>();
		RuleType ruleType = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:
				// RuleType, Id and Name share one else-if chain, so each start tag matches at most
				// one branch; Id must be numeric text, or new Integer throws
				// NumberFormatException.
				if ("RuleType".equals(pullParser.getName())) {
					ruleType = new RuleType();
				} else if ("Id".equals(pullParser.getName()))
					ruleType.id = new Integer(Funcs.safeNextText(pullParser));
				else if ("Name".equals(pullParser.getName()))
					ruleType.name = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				// A category joins the result only at its own end tag, in document order; for
				// example, two RuleType elements with ids 1 and 2 give a two-element list in that
				// order.
				if ("RuleType".equals(pullParser.getName())) {
					ruleTypes.add(ruleType);
					ruleType = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return ruleTypes;
	}

	private static List<Rule> parseRuleListXML(String xml) throws Exception {
		List<Rule> rules = new ArrayList<Rule>();
		Rule rule = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("Rule".equals(pullParser.getName())) {
					// Only Id becomes an Integer; RuleTypeId and the other fields stay as element
					// text, already missing any '&' the callers removed.
					rule = new Rule();
				} else if ("Id".equals(pullParser.getName()))
					rule.Id = new Integer(Funcs.safeNextText(pullParser));
				else if ("Tit".equals(pullParser.getName()))
					rule.Tit = Funcs.safeNextText(pullParser);
				else if ("RuleFrom".equals(pullParser.getName()))
					rule.RuleFrom = Funcs.safeNextText(pullParser);
				else if ("RuleNum".equals(pullParser.getName()))
					rule.RuleNum = Funcs.safeNextText(pullParser);
				else if ("RuleFile".equals(pullParser.getName()))
					rule.RuleFile = Funcs.safeNextText(pullParser);
				else if ("RuleTypeId".equals(pullParser.getName()))
					rule.RuleTypeId = Funcs.safeNextText(pullParser);
				else if ("RuleTypeName".equals(pullParser.getName()))
					rule.RuleTypeName = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				// Rules are appended at their end tag in document order, and the reference is
				// cleared, so the next Rule start tag must come before any further field tags.
				if ("Rule".equals(pullParser.getName())) {
					rules.add(rule);
					rule = null;
				}
				break;
			}
			event = pullParser.next();
		}
		return rules;
	}

}
