/*
 * Stand-in for the exam site that can't be had here: the answers of www.solvalio.gov.cn/xml/*.aspx and
 * of api.example/ksb/myjson.aspx, made from the tab-separated tables in stubs/data/site (each file says
 * its columns). Element shapes are the ones the app's parsers read. Served by StubServer.
 */
package com.Solvalio.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Site {
	static final String WWW = "http://www.solvalio.gov.cn/";
	private static final String PROLOG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	// a zhiwei's elements, in the column order of posts.txt after ZwId and DwId
	private static final String[] ZW = { "ZwName", "ZwCode", "Pay", "LitNum", "ExamUserNum", "Con", "Degree",
			"UserPost", "UserArea", "Other", "AddEx" };

	private final List<String[]> newsTypes, news, ruleTypes, rules, exams, units, posts, people, help, sites;

	Site() throws IOException {
		newsTypes = table("newstypes.txt");
		news = table("news.txt");
		ruleTypes = table("ruletypes.txt");
		rules = table("rules.txt");
		exams = table("exams.txt");
		units = table("units.txt");
		posts = table("posts.txt");
		people = table("people.txt");
		help = table("help.txt");
		sites = table("sites.txt");
	}

	/** The answer of one /xml/ page, or null when there is no such page. */
	String xml(String name, StubServer.Req r) throws IOException {
		switch (name) {
		case "newslist.aspx": {
			if (!r.keyOk(r.raw("NewsTypeId") + r.raw("Ln") + r.raw("Page") + r.raw("SearStr").toLowerCase() + r.raw("ExamId")))
				return error("Key错误");
			// one News block per category (all categories for NewsTypeId 0), each with its page of items
			int type = r.num("NewsTypeId"), exam = r.num("ExamId");
			String sear = r.text("SearStr", "GB2312");
			StringBuilder b = new StringBuilder(PROLOG).append("<NewsLists>");
			for (String[] t : newsTypes) {
				if (type != 0 && type != num(t[0]))
					continue;
				List<String[]> l = new ArrayList<String[]>();
				for (String[] n : news)
					if (n[1].equals(t[0]) && (exam == 0 || exam == num(n[2])) && n[5].contains(sear))
						l.add(n);
				l = page(newest(l, 3), r);
				if (l.isEmpty())
					continue;
				b.append("<News>");
				el(b, "NewsTypeId", t[0]);
				el(b, "NewsTypeName", t[1]);
				for (String[] n : l) {
					b.append("<NewsList>");
					el(b, "Id", n[0]);
					el(b, "Tit", n[5]);
					el(b, "Url", WWW + "news/" + n[0] + ".html");
					el(b, "PubDate", n[3]);
					el(b, "Puber", n[4]);
					el(b, "ExamId", n[2]);
					b.append("</NewsList>");
				}
				b.append("</News>");
			}
			return b.append("</NewsLists>").toString();
		}
		case "newscontent.aspx":
		case "rulecontent.aspx":
			if (!r.keyOk(r.raw("id")))
				return html("参数错误", "", "<p>请求的校验码不正确。</p>");
			return page(name.startsWith("news"), r.num("id"));
		case "ruletypes.aspx": {
			StringBuilder b = new StringBuilder(PROLOG).append("<RuleTypes>");
			for (String[] t : ruleTypes) {
				b.append("<RuleType>");
				el(b, "Id", t[0]);
				el(b, "Name", t[1]);
				b.append("</RuleType>");
			}
			return b.append("</RuleTypes>").toString();
		}
		case "rulelist.aspx": {
			// without ExamId (RuleInfoService's four-argument form) the key is over the plain keyword,
			// which reaches here UTF-8 percent-encoded, and ends in 0
			boolean plain = r.raw("ExamId").isEmpty();
			String sear = r.text("SearStr", plain ? "UTF-8" : "GB2312");
			if (!r.keyOk(r.raw("Id") + r.raw("Ln") + r.raw("Page") + (plain ? sear : r.raw("SearStr").toLowerCase())
					+ (plain ? "0" : r.raw("ExamId"))))
				return error("Key错误");
			int type = r.num("Id"), exam = r.num("ExamId");
			List<String[]> l = new ArrayList<String[]>();
			for (String[] n : rules)
				if ((type == 0 || type == num(n[1])) && (exam == 0 || exam == num(n[2])) && n[6].contains(sear))
					l.add(n);
			StringBuilder b = new StringBuilder(PROLOG).append("<Rules>");
			for (String[] n : page(newest(l, 3), r)) {
				b.append("<Rule>");
				el(b, "Id", n[0]);
				el(b, "Tit", n[6]);
				el(b, "RuleFrom", n[5]);
				el(b, "RuleNum", n[4]);
				el(b, "RuleFile", WWW + "zcfg/" + n[0] + ".html");
				el(b, "RuleTypeId", n[1]);
				el(b, "RuleTypeName", find(ruleTypes, n[1])[1]);
				b.append("</Rule>");
			}
			return b.append("</Rules>").toString();
		}
		case "examplanlist.aspx":
			// the key ExamPlanService builds: Ln, SelYear, Dt
			if (!r.keyOk(r.raw("Ln") + r.raw("SelYear") + r.raw("Dt")))
				return error("Key错误");
			return exams(page(examsOf(r.num("SelYear"), null, 0, ""), r), true);
		case "examinfolist.aspx":
			if (!r.keyOk(r.raw("Ln")))
				return error("Key错误");
			return exams(page(examsOf(r.num("SelYear"), null, 0, ""), r), false);
		case "admissionlist.aspx":
			return exams(examsOf(0, "Z", 0, ""), false);
		case "certificatelist.aspx":
		case "resultslist.aspx":
			if (!r.keyOk(r.raw("Id") + r.raw("PrYear") + r.raw("TpName").toLowerCase()))
				return error("Key错误");
			return exams(examsOf(r.num("PrYear"), name.startsWith("cert") ? "C" : "S", r.num("Id"), r.text("TpName", "GB2312")), false);
		case "exam_post.aspx":
			return examPost(r);
		case "certificatechecksub.aspx":
		case "resultschecksub.aspx": {
			// the look-up form in dynaValidService's shape: a hidden field u (the exam) and a
			// select whose first OptShowName says what key1 carries
			if (!r.keyOk(r.raw("u")))
				return error("Key错误");
			String[] e = find(exams, r.raw("u"));
			if (e == null || !e[8].matches(name.startsWith("cert") ? ".*[ZC].*" : ".*S.*"))
				return error("未找到该考试");
			StringBuilder b = new StringBuilder(PROLOG).append("<CheckSub>");
			b.append("<HidSub>");
			el(b, "SelName", "u");
			el(b, "SubValue", e[0]);
			b.append("</HidSub><Sub><SubName>");
			el(b, "SubName", "QType");
			el(b, "OptShowName", e[9]);
			el(b, "OptValue", "姓名".equals(e[9]) ? "1" : "2");
			return b.append("</SubName></Sub></CheckSub>").toString();
		}
		case "certificate.aspx":
		case "results.aspx":
			return lookUp(name.startsWith("cert") ? "certificate" : "results", r);
		case "rclist.aspx": {
			StringBuilder b = new StringBuilder(PROLOG).append("<ReferralCentres>");
			for (String[] h : help) {
				b.append("<ReferralCentre>");
				el(b, "Id", h[0]);
				el(b, "Tit", h[1]);
				b.append("</ReferralCentre>");
			}
			return b.append("</ReferralCentres>").toString();
		}
		case "rcinfo.aspx": {
			StringBuilder b = new StringBuilder(PROLOG).append("<ReferralCentres>");
			String[] h = find(help, r.raw("id"));
			if (h != null) {
				b.append("<ReferralCentre>");
				el(b, "Tit", h[1]);
				el(b, "Content", h[2]);
				b.append("</ReferralCentre>");
			}
			return b.append("</ReferralCentres>").toString();
		}
		}
		return null;
	}

	/** A news (news true) or policy page as HTML, or null for an unknown id. */
	String page(boolean isNews, int id) {
		String[] n = find(isNews ? news : rules, String.valueOf(id));
		if (n == null)
			return null;
		if (isNews)
			return html(n[5], "发布时间：" + n[3] + "　发布人：" + n[4], n[6]);
		return html(n[6], n[5] + "　" + n[4] + "　" + n[3], n[7]);
	}

	// units of exam Id when DwId is 0, else posts of unit DwId; SubKey searches names; the key is
	// over the plain SubName, which reaches here GB2312 percent-encoded
	private String examPost(StubServer.Req r) throws IOException {
		if (!r.keyOk(r.raw("Id") + r.raw("DwId") + r.raw("Page") + r.raw("Ln") + r.text("SubName", "GB2312") + r.raw("SubKey").toLowerCase()))
			return error("Key错误");
		String key = r.text("SubKey", "GB2312");
		List<String[]> l = new ArrayList<String[]>();
		StringBuilder b = new StringBuilder(PROLOG);
		if (r.num("DwId") == 0) {
			for (String[] u : units)
				if (u[1].equals(r.raw("Id")) && u[2].contains(key))
					l.add(u);
			b.append("<Dws>");
			for (String[] u : page(l, r)) {
				b.append("<Dw>");
				el(b, "DwId", u[0]);
				el(b, "DwName", u[2]);
				b.append("</Dw>");
			}
			return b.append("</Dws>").toString();
		}
		String[] unit = find(units, r.raw("DwId"));
		for (String[] p : posts)
			if (unit != null && unit[1].equals(r.raw("Id")) && p[1].equals(unit[0]) && p[2].contains(key))
				l.add(p);
		b.append("<Zws>");
		for (String[] p : page(l, r)) {
			b.append("<Zw>");
			el(b, "ZwId", p[0]);
			for (int i = 0; i < ZW.length; i++)
				el(b, ZW[i], p[i + 2]);
			b.append("</Zw>");
		}
		return b.append("</Zws>").toString();
	}

	// certificate.aspx / results.aspx: the form's exam u and key1/key2 in the order its form
	// names (姓名 first: key1 is the name, else key1 is the ID number)
	private String lookUp(String kind, StubServer.Req r) throws IOException {
		String[] e = find(exams, r.form("u"));
		if (e == null)
			return error("未找到该考试");
		boolean nameFirst = "姓名".equals(e[9]);
		String name = r.form(nameFirst ? "key1" : "key2"), card = r.form(nameFirst ? "key2" : "key1");
		for (String[] p : people) {
			if (!p[0].equals(kind) || !p[1].equals(e[0]) || !p[2].equals(name) || !p[3].equalsIgnoreCase(card))
				continue;
			StringBuilder b = new StringBuilder(PROLOG).append("<Result>");
			el(b, "ExamName", e[3]);
			List<String> items = new ArrayList<String>();
			items.add("姓名=" + p[2]);
			items.add("身份证号=" + p[3]);
			Collections.addAll(items, p[4].split(";"));
			for (String item : items) {
				b.append("<Item>");
				el(b, "ShowName", item.substring(0, item.indexOf('=')));
				el(b, "ShowValue", item.substring(item.indexOf('=') + 1));
				b.append("</Item>");
			}
			return b.append("</Result>").toString();
		}
		return error("未找到符合条件的记录");
	}

	/** myjson.aspx: retcode 1 and the sites of province and city whose name contains name; retcode 0 for an unknown city. */
	String sites(StubServer.Req r) throws IOException {
		String province = r.text("province", "UTF-8").trim(), city = r.text("city", "UTF-8").trim(), name = r.text("name", "UTF-8").trim();
		boolean known = false;
		StringBuilder l = new StringBuilder();
		for (String[] s : sites) {
			if (!place(s[2]).equals(place(city)))
				continue;
			known = true;
			if ((province.isEmpty() || place(s[1]).equals(place(province))) && s[3].contains(name))
				l.append(l.length() > 0 ? "," : "").append("{\"myexam_id\":").append(s[0]).append(",\"province\":")
						.append(quote(s[1])).append(",\"city\":").append(quote(s[2])).append(",\"examname\":").append(quote(s[3]))
						.append(",\"address\":").append(quote(s[4])).append(",\"longitude\":").append(s[5])
						.append(",\"latitude\":").append(s[6]).append("}");
		}
		if (!known)
			return "{\"retcode\":0,\"msg\":\"没有该城市的考点\"}";
		return "{\"retcode\":1,\"列表:\":[" + l + "]}";
	}

	// a place name without its 省/市 ending, so 成都 and 成都市 are the same city
	private static String place(String s) {
		return s.replaceAll("[省市]$", "");
	}

	// exams of year (0 = any), with look-up flag (null = any), of type (0 = any), whose name contains text
	private List<String[]> examsOf(int year, String flag, int type, String text) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] e : exams)
			if ((year == 0 || year == num(e[2])) && (flag == null || e[8].contains(flag)) && (type == 0 || type == num(e[1]))
					&& e[3].contains(text))
				l.add(e);
		return l;
	}

	// exams grouped by type: <Exams><ExamType><ExamTypeId/><ExamTypeName/><Exam>...</Exam></ExamType></Exams>
	private String exams(List<String[]> l, boolean dates) {
		StringBuilder b = new StringBuilder(PROLOG).append("<Exams>");
		for (String[] t : ruleTypes) {
			boolean open = false;
			for (String[] e : l) {
				if (!e[1].equals(t[0]))
					continue;
				if (!open) {
					b.append("<ExamType>");
					el(b, "ExamTypeId", t[0]);
					el(b, "ExamTypeName", t[1]);
					open = true;
				}
				b.append("<Exam>");
				el(b, "ExamId", e[0]);
				el(b, "ExamName", e[3]);
				if (dates) {
					el(b, "EnterBDate", e[4]);
					el(b, "EnterEDate", e[5]);
					el(b, "ExamBDate", e[6]);
					el(b, "ExamEDate", e[7]);
				}
				b.append("</Exam>");
			}
			if (open)
				b.append("</ExamType>");
		}
		return b.append("</Exams>").toString();
	}

	// the answer the parsers read as nothing and DynaResult as no result
	private static String error(String text) {
		return PROLOG + "<Error><ErrInfo>" + esc(text) + "</ErrInfo></Error>";
	}

	private static String html(String title, String meta, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3><p style=\"color:#888\">" + esc(meta) + "</p>"
				+ body + "</body></html>";
	}

	// page Page (from 1) of Ln rows; all rows when Ln is absent
	private static List<String[]> page(List<String[]> l, StubServer.Req r) {
		int ln = r.num("Ln"), from = (Math.max(1, r.num("Page")) - 1) * ln;
		if (ln <= 0)
			return l;
		return from >= l.size() ? new ArrayList<String[]>() : l.subList(from, Math.min(l.size(), from + ln));
	}

	private static List<String[]> newest(List<String[]> l, int dateColumn) {
		l.sort((a, b) -> b[dateColumn].compareTo(a[dateColumn]));
		return l;
	}

	private static String[] find(List<String[]> table, String id) {
		for (String[] row : table)
			if (row[0].equals(id))
				return row;
		return null;
	}

	private static int num(String s) {
		return Integer.parseInt(s.trim());
	}

	private static void el(StringBuilder b, String tag, String text) {
		b.append('<').append(tag).append('>').append(esc(text)).append("</").append(tag).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A data file: the classpath resource stubdata/site/name, else stubs/data/site/name; null when neither exists. */
	static byte[] bytes(String name) throws IOException {
		InputStream in = Site.class.getClassLoader().getResourceAsStream("stubdata/site/" + name);
		File f = new File("stubs/data/site/" + name);
		if (in == null && f.isFile())
			in = new FileInputStream(f);
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// rows of a tab-separated UTF-8 table, without blank and # lines
	private static List<String[]> table(String name) throws IOException {
		byte[] b = bytes(name);
		if (b == null)
			throw new IOException("stand-in data missing: " + name);
		// the data is written as of 2026: its years move with the clock, so "this year" stays this year
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		String text = new String(b, "UTF-8").replace("2026", "\u0000").replace("2025", String.valueOf(year - 1))
				.replace("\u0000", String.valueOf(year));
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : text.split("\r?\n"))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		return rows;
	}
}
