/*
 * Downloads news listings and article bodies over blocking HTTP and caches news images locally.
 * List requests go through parseXML, whether they use the fixed default query in getContacts or a
 * query built by BuildUrl; parseXML pulls News and NewsList elements into News objects. getImage
 * stores each downloaded image under a hashed name in the caller's cache directory and returns a
 * file Uri.
 */
package com.Solvalio.service;

import android.net.Uri;
import android.util.Xml;

import com.Solvalio.entity.News;
import com.Solvalio.entity.NewsType;
import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.Funcs;
import com.Solvalio.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class NewsService {
	public static List<News> getContacts() throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		// The query asks for type 0, Ln 5, page 1, an empty search string and exam 0, with the
		// same fixed Key value sent on every call.
		String path = "http://www.solvalio.gov.cn/xml/newslist.aspx?NewsTypeId=0&Ln=5&Page=1&SearStr=&ExamId=0&Key=40569cf39d0ee1ada21d70ca198e78";
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}

	public static List<News> getNewsByCategory(int NewsTypeId, int Ln, int Page, String SearStr, int ExamId)
			throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.getNewsByCategory(NewsTypeId, Ln, Page, SearStr, ExamId);
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}

	public static String getNewsDetail(int id) {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.newscontent(id);
		String retString = null;
		// Any failure in the request is printed and swallowed, so this method returns null instead
		// of throwing; callers must check for null before using the body.
		try {
			retString = syncHttp.httpGet(path, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retString;
	}

	private static List<News> parseXML(String xml) throws Exception {
		List<News> newsList = new ArrayList<News>();
		News news = null;
		NewsType nt = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:
				// A News start tag opens a pending NewsType, which the next NewsList start tag
				// takes over and clears, so only the first NewsList after each News carries nt; a
				// non-numeric NewsTypeId makes new Integer throw NumberFormatException.
				if ("News".equals(pullParser.getName())) {
					nt = new NewsType();
				}
				else if ("NewsTypeId".equals(pullParser.getName()))
					nt.NewsTypeId = new Integer(Funcs.safeNextText(pullParser));
				else if ("NewsTypeName".equals(pullParser.getName()))
					nt.NewsTypeName = Funcs.safeNextText(pullParser);
				// This second chain is a separate if and runs for every start tag; each NewsList
				// element becomes one News, and its ExamId stays a String while Id is converted to
				// Integer.
				if ("NewsList".equals(pullParser.getName())) {
					news = new News();
					 if(nt!= null){
						 news.nt=nt;
						 nt=null;
					 }
				} 
				else if ("Id".equals(pullParser.getName()))
					news.Id = new Integer(Funcs.safeNextText(pullParser));
				else if ("Tit".equals(pullParser.getName()))
					news.Tit = Funcs.safeNextText(pullParser);
				else if ("Url".equals(pullParser.getName()))
					news.Url = Funcs.safeNextText(pullParser);
				else if ("PubDate".equals(pullParser.getName()))
					news.PubDate = Funcs.safeNextText(pullParser);
				else if ("Puber".equals(pullParser.getName()))
					news.Puber = Funcs.safeNextText(pullParser);
				else if ("ExamId".equals(pullParser.getName()))
					news.ExamId = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				// A News item is added only when its NewsList end tag is seen; a pending NewsType
				// with no following NewsList is never added.
				if ("NewsList".equals(pullParser.getName())) {
					newsList.add(news);
					news = null;
					
				}
				break;
			}
			event = pullParser.next();
		}
		return newsList;
	}
	public static Uri getImage(String path, File cacheDir) throws Exception {
		// Cache names are the MD5 of the full URL followed by the text from its last '.', for
		// example "<md5>.png" for ".../logo.png"; a URL with no '.' throws
		// StringIndexOutOfBoundsException here.
		File localFile = new File(cacheDir, MD5.getMD5(path)
				+ path.substring(path.lastIndexOf(".")));
		Uri uri = null;
		if (localFile.exists()) {
			uri = Uri.fromFile(localFile);
		} else {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// A non-200 reply leaves uri null and writes no file; the connect timeout set above
			// limits only connection setup, not reading.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				FileOutputStream outStream = new FileOutputStream(localFile);
				InputStream inputStream = null;
				try {
					inputStream = conn.getInputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} catch (Exception e) {
					// a download cut short leaves no file for later calls to take as the image
					outStream.close();
					localFile.delete();
					throw e;
				} finally {
					if (inputStream != null)
						inputStream.close();
					outStream.close();
					conn.disconnect();
				}
				// Only a fully copied file gets a Uri; on a read failure the catch block deletes
				// it and rethrows.
				uri = Uri.fromFile(localFile);
			}
		}
		return uri;
	}
}
