/*
 * Downloads exam plan listings over blocking HTTP and turns them into Exam objects. It also
 * returns raw detail bodies and caches remote images as files. The list methods share one parseXML
 * pull-parser loop. getImage keeps a file cache in the caller-supplied directory, keyed by a hash
 * of the URL, and returns a cached file without any network access.
 */
package com.Solvalio.service;

import android.net.Uri;
import android.util.Xml;

import com.Solvalio.entity.Exam;
import com.Solvalio.entity.ExamType;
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

public class ExamPlanService {
	public static List<Exam> getContacts(int year) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String Dt="s";
		// The digest input is "555", then the year, then Dt, so year 2014 hashes the string
		// "5552014s"; the Dt value here and the Dt=s query parameter are written separately.
		String KeyStr="555"+Integer.valueOf(year).toString()+Dt;
		KeyStr=MD5.getMD5(KeyStr);
		// the key is the MD5 digest without its last two characters
		String path = "http://www.solvalio.gov.cn/xml/examplanlist.aspx?SelYear="+year+"&Ln=555&Dt=s&Key=" + KeyStr.substring(0, KeyStr.length()-2);
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}

	public static List<Exam> getNewsByCategory(int NewsTypeId, int Ln, int Page, String SearStr, int ExamId)
			throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.getNewsByCategory(NewsTypeId, Ln, Page, SearStr, ExamId);
		String retString = syncHttp.httpGet(path, null);
		return parseXML(retString);
	}
	
	public static String getNewsDetail(int id) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.newscontent(id);
		// Returns the response body unparsed, leaving its interpretation to the caller.
		return syncHttp.httpGet(path, null);
	}

	private static List<Exam> parseXML(String xml) throws Exception {
		List<Exam> exams = new ArrayList<Exam>();
		Exam exam = null;
		ExamType et = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:
				// An ExamType start tag opens a pending type, which the next Exam start tag takes
				// over and clears; only the first Exam after each ExamType gets a non-null et, and
				// later exams under the same type keep et null.
				if ("ExamType".equals(pullParser.getName())) {
					et = new ExamType();
				}
				else if ("ExamTypeId".equals(pullParser.getName()))
					et.ExamTypeId = new Integer(Funcs.safeNextText(pullParser));
				else if ("ExamTypeName".equals(pullParser.getName()))
					et.ExamTypeName = Funcs.safeNextText(pullParser);
				// The exam-level chain is a separate if, so it also runs for tags the type-level
				// chain handled; the four date fields are kept as the raw element text with no
				// date parsing.
				if ("Exam".equals(pullParser.getName())) {
					exam = new Exam();
					if(et!=null){
						exam.et=et;
						et=null;
					}
				} 
				else if ("ExamId".equals(pullParser.getName()))
					exam.ExamId = new Integer(Funcs.safeNextText(pullParser));
				else if ("ExamName".equals(pullParser.getName()))
					exam.ExamName = Funcs.safeNextText(pullParser);
				else if ("EnterBDate".equals(pullParser.getName()))
					exam.EnterBDate = Funcs.safeNextText(pullParser);
				else if ("EnterEDate".equals(pullParser.getName()))
					exam.EnterEDate = Funcs.safeNextText(pullParser);
				else if ("ExamBDate".equals(pullParser.getName()))
					exam.ExamBDate = Funcs.safeNextText(pullParser);
				else if ("ExamEDate".equals(pullParser.getName()))
					exam.ExamEDate = Funcs.safeNextText(pullParser);
				break;
			case XmlPullParser.END_TAG:
				// Exams are added in document order, and only at their end tag; an ExamType
				// closing adds nothing, and a pending type never followed by an Exam is dropped.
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
	
	
	public static Uri getImage(String path, File cacheDir) throws Exception {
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
			// Any status other than 200 skips the download, and the method returns null, so
			// callers must handle a null Uri.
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
				// Reached only after the copy loop finishes and the streams are closed, so the Uri
				// points at a complete file.
				uri = Uri.fromFile(localFile);
			}
		}
		return uri;
	}
}
