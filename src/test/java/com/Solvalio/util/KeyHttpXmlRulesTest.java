package com.Solvalio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Xml;

import com.Solvalio.service.Parameter;
import com.Solvalio.service.SyncHttp;
import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** The rules the site calls rest on: request keys, SyncHttp, safeNextText. */
@RunWith(RobolectricTestRunner.class)
public class KeyHttpXmlRulesTest {

	/** A key is the lower-case MD5 hex of the hashed string less its last two characters. */
	@Test
	public void keys() throws Exception {
		assertEquals("40569cf39d0ee1ada21d70ca198e780b", MD5.getMD5("0510"));
		// NewsService.getContacts sends this URL as written: BuildUrl makes the same one
		assertEquals("http://www.solvalio.gov.cn/xml/newslist.aspx?NewsTypeId=0&Ln=5&Page=1&SearStr=&ExamId=0&Key=40569cf39d0ee1ada21d70ca198e78",
				BuildUrl.getNewsByCategory(0, 5, 1, "", 0));
		// a search word goes into both as lower-case GB2312 URL encoding
		String url = BuildUrl.getNewsByCategory(7, 15, 2, "考试", 0);
		assertEquals("http://www.solvalio.gov.cn/xml/newslist.aspx?NewsTypeId=7&Ln=15&Page=2&SearStr=%bf%bc%ca%d4&ExamId=0&Key="
				+ MD5.getMD5("7152%bf%bc%ca%d40").substring(0, 30), url);
		assertEquals("http://www.solvalio.gov.cn/xml/rulelist.aspx?Id=3&Ln=15&Page=1&SearStr=&Key=" + MD5.getMD5("31510").substring(0, 30),
				BuildUrl.rulelist(3, 15, 1, ""));
	}

	/** GET and POST return the body in the charset the answer names; Chinese form values arrive intact; failures. */
	@Test
	public void syncHttp() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			// echoes what arrived, in GBK
			String body = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"), "UTF-8");
			byte[] b = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + body + " "
					+ ex.getRequestHeaders().getFirst("Content-Type")).getBytes("GBK");
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/gone") ? 404 : 200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			assertEquals("GET id=3  null", new SyncHttp().httpGet(base + "/rcinfo.aspx?id=3", null));
			String posted = new SyncHttp().httpPost(base + "/results.aspx", Arrays.asList(param("key1", "张三"), param("u", "101")));
			assertEquals("POST null key1=张三&u=101 application/x-www-form-urlencoded; charset=UTF-8", posted);
			assertNull(new SyncHttp().httpGet(base + "/gone", null));
		} finally {
			http.stop(0);
		}
		try {
			new SyncHttp().httpGet(base + "/rcinfo.aspx?id=3", null);
			fail("a stopped server answered");
		} catch (ConnectException expected) {
		}
	}

	/** safeNextText leaves the parser on the element's END_TAG, also for an empty element. */
	@Test
	public void safeNextText() throws Exception {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader("<Rule><Tit>公务员录用</Tit><RuleNum/><Id>7</Id></Rule>"));
		p.nextTag();
		p.nextTag();
		assertEquals("公务员录用", Funcs.safeNextText(p));
		assertEquals(XmlPullParser.END_TAG, p.getEventType());
		assertEquals("Tit", p.getName());
		p.nextTag();
		assertEquals("", Funcs.safeNextText(p));
		assertEquals(XmlPullParser.END_TAG, p.getEventType());
		assertEquals("RuleNum", p.getName());
		p.nextTag();
		assertEquals("7", Funcs.safeNextText(p));
	}

	private static Parameter param(String name, String value) {
		Parameter p = new Parameter();
		p.setName(name);
		p.setValue(value);
		return p;
	}
}
