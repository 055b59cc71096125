/*
 * Reads a parameter description from a given URL and flattens it into a list of name/value
 * Parameter objects. getPars and getValidHash fetch and parse the same way. parseXML creates a
 * Parameter at SelName or SubName, fills its value from OptValue or SubValue, and adds it to the
 * list when a SubName or HidSub element closes.
 */
package com.Solvalio.service;

import android.util.Xml;

import com.Solvalio.util.Funcs;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class dynaValidService {
	public static List<Parameter> getPars(String path) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}
	
	public static List<Parameter> getValidHash(String path) throws Exception {
		 SyncHttp syncHttp = new SyncHttp();
		 String retString = syncHttp.httpGet(path, null);
		 return parseXML(retString);
	}

	private static List<Parameter> parseXML(String xml) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter param = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		// Holds the text of the first OptShowName; once it is set, later OptShowName tags are
		// ignored, so at most one "isCard" entry is produced.
		String isCard=null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String name = pullParser.getName();
				if ("SelName".equals(name)) {
					param = new Parameter();		
					param.setName(Funcs.safeNextText(pullParser));
				}
				// 如果pullParser的深度不为3, 说明现在在子中
				else if ("SubName".equals(name)&&pullParser.getDepth()!=3) {
					param = new Parameter();
					param.setName(Funcs.safeNextText(pullParser));
				}
				else if (("OptValue".equals(name)) || ("SubValue".equals(name))) {
					param.setValue(Funcs.safeNextText(pullParser));
				}
				else if (("OptShowName".equals(name)) && isCard==null) {
					isCard=Funcs.safeNextText(pullParser);
					// The isCard entry is added at once, so it comes before any parameter still
					// waiting for its closing tag.
					Parameter cardParam = new Parameter();
					cardParam.setName("isCard");
					cardParam.setValue(isCard);
					params.add(cardParam);
				}
				break;	
			case XmlPullParser.END_TAG:
				// A SubName at depth 3 opens no new Parameter, but its end tag still adds
				// whichever Parameter is current at that point.
				if (("SubName".equals(pullParser.getName()))
						|| ("HidSub".equals(pullParser.getName()))) {
						params.add(param);
						param = null;
					}
				break;
			}
			event = pullParser.next();
		}
		return params;
	}
}
