/*
 * Stand-in for the servers that can't be had here: the exam site www.solvalio.gov.cn (its XML service
 * under /xml/, its news and policy pages, the photos its look-ups name), the exam-site JSON service
 * api.example/ksb/myjson.aspx and the update files under update.example/ksb/download/. The app keeps
 * its own URLs: Java's standard proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=port()) sends
 * every request here as an absolute URI, routed by host and path. Answers are made from the data files
 * in stubs/data/site (Site). Plain JDK: com.sun.net.httpserver.
 */
package com.Solvalio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
	private final HttpServer http;
	private final Site site;
	private boolean proxy;

	private StubServer(HttpServer http, Site site) {
		this.http = http;
		this.site = site;
	}

	/** Starts the stand-in on 127.0.0.1 at port (0 = a free port). */
	public static StubServer start(int port) throws IOException {
		final StubServer s = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), new Site());
		s.http.createContext("/", ex -> s.handle(ex));
		s.http.start();
		return s;
	}

	/** Starts it on a free port and makes it this JVM's HTTP proxy; stop() undoes the setting. */
	public static StubServer startAsProxy() throws IOException {
		StubServer s = start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		s.proxy = true;
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		if (proxy && String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** Runs it standalone: java com.Solvalio.stub.StubServer [port]; then use 127.0.0.1:port as the HTTP proxy. */
	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in site: HTTP proxy 127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI u = ex.getRequestURI();
			String host = u.getHost() != null ? u.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String path = u.getPath();
			Req r = new Req(ex);
			String version = System.getProperty("stub.update.version", "1.0");
			if ("www.solvalio.gov.cn".equals(host) && path.startsWith("/xml/")) {
				String s = site.xml(path.substring(5), r);
				if (s != null)
					send(ex, 200, s.startsWith("<?xml") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8", s.getBytes("UTF-8"));
			} else if ("www.solvalio.gov.cn".equals(host) && path.matches("/(news|zcfg)/\\d+\\.html")) {
				// the public pages that News.Url and Rule.RuleFile name
				String s = site.page(path.startsWith("/news/"), Integer.parseInt(path.replaceAll("\\D", "")));
				if (s != null)
					send(ex, 200, "text/html; charset=utf-8", s.getBytes("UTF-8"));
			} else if ("www.solvalio.gov.cn".equals(host) && path.matches("/考生照片/[\\w-]+\\.png")) {
				// the look-ups' photos: the first segment arrives UTF-8 encoded (DynaResult), getPath() decodes it
				byte[] b = Site.bytes("photo/" + path.substring(path.lastIndexOf('/') + 1));
				if (b != null)
					send(ex, 200, "image/png", b);
			} else if ("api.example".equals(host) && "/ksb/myjson.aspx".equals(path)) {
				send(ex, 200, "application/json; charset=utf-8", site.sites(r).getBytes("UTF-8"));
			} else if ("update.example".equals(host) && "/ksb/download/solvalio_versioninfo.txt".equals(path)) {
				send(ex, 200, "text/plain; charset=gb2312", ("v=" + version).getBytes("GB2312"));
			} else if ("update.example".equals(host) && ("/ksb/download/SOLVALIO" + version + ".apk").equals(path)) {
				send(ex, 200, "application/vnd.android.package-archive", Site.bytes("update.apk"));
			}
			if (ex.getResponseCode() < 0)
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			if (ex.getResponseCode() < 0)
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A request's query values (raw, as sent) and form values. */
	static class Req {
		private final Map<String, String> query = new HashMap<String, String>();
		private final Map<String, String> form = new HashMap<String, String>();
		private String formCharset = "UTF-8";

		Req(HttpExchange ex) throws IOException {
			split(ex.getRequestURI().getRawQuery(), query);
			if ("POST".equals(ex.getRequestMethod())) {
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
				if (type.contains("charset="))
					formCharset = type.substring(type.indexOf("charset=") + 8).trim();
				split(new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"), form);
			}
		}

		private static void split(String s, Map<String, String> to) {
			if (s == null || s.isEmpty())
				return;
			for (String p : s.split("&")) {
				int i = p.indexOf('=');
				to.put(i < 0 ? p : p.substring(0, i), i < 0 ? "" : p.substring(i + 1));
			}
		}

		/** The query value as sent ("" when absent). */
		String raw(String name) {
			String v = query.get(name);
			return v == null ? "" : v;
		}

		int num(String name) {
			try {
				return Integer.parseInt(raw(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** The query value decoded in the charset the app encoded it with. */
		String text(String name, String charset) throws IOException {
			return URLDecoder.decode(raw(name), charset);
		}

		String form(String name) throws IOException {
			String v = form.get(name);
			return v == null ? "" : URLDecoder.decode(v, formCharset).trim();
		}

		/** Key as BuildUrl makes it: the MD5 hex of source less its last two characters. */
		boolean keyOk(String source) {
			String md5 = Site.md5(source);
			return md5.substring(0, md5.length() - 2).equals(raw("Key"));
		}
	}
}
