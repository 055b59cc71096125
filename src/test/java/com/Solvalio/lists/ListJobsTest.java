/*
 * Drives the app's list screens under Robolectric against the site reached through the test proxy,
 * and checks rows, navigation intents, saved favourites and what the services parse. Most tests
 * start MainActivity and click a left-menu item. They then reach the resulting fragment's view
 * through page(), or the next activity's intent through next(), and build that activity from the
 * intent. Failures are produced by pointing http.proxyPort at closedPort(); a finally block then
 * puts back server.port() so later steps and tests reach the site again. Wait.until guards every
 * check that depends on a background load, and rows() leaves out the PullDownView footer.
 */
package com.Solvalio.lists;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Solvalio.SiteTest;
import com.Solvalio.Activity.NewsDetail;
import com.Solvalio.Activity.News_collect;
import com.Solvalio.Activity.RuleDetail;
import com.Solvalio.Activity.RuleList;
import com.Solvalio.Activity.bangzhuDetail;
import com.Solvalio.Activity.bangzhuList;
import com.Solvalio.Wait;
import com.Solvalio.entity.Exam;
import com.Solvalio.entity.Rule;
import com.Solvalio.entity.RuleType;
import com.Solvalio.service.ExamPlanService;
import com.Solvalio.service.NewsService;
import com.Solvalio.service.RuleInfoService;
import com.Solvalio.service.SyncHttp;
import com.Solvalio.service.bangzhuService;
import com.Solvalio.service.ksInfoService;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.updownToLoad.PullDownView;
import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.MD5;
import com.Solvalio.util.newsDBAdapter;
import com.hzlh.Solvalio.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 7, 13, 14 and 17: exam plans, policies, help, favourites and the services behind them. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest extends SiteTest {

	/** Job 6: this year's plans with dates; a year without plans; a failed load, then its retry row. */
	@Test
	public void examPlans() throws Exception {
		View page = openPlans();
		ListView list = (ListView) page.findViewById(R.id.lv_news);
		// The count is this year's plans; getView(0) inflates the first row directly so its text
		// views can be read without laying out the list.
		assertEquals(7, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("四川省" + Y + "年度公务员考试录用", text(row, R.id.tv_examPlanlvitem));
		assertEquals("公务员考试录用", text(row, R.id.tv_examPlanLvitem_categ));
		assertEquals("报名时间: " + Y + "-02-10  \u2014  " + Y + "-02-16", text(row, R.id.tv_elv_bmdate_item));
		assertEquals("考试时间: " + Y + "-03-14  \u2014  " + Y + "-03-15", text(row, R.id.tv_elv_etime_item));

		// a phone on the Buddhist calendar asks for 2569, a year without plans
		Locale locale = Locale.getDefault();
		// The locale must change before openPlans so the page reads its year in that calendar, and
		// the finally restores it for the later openPlans call and other tests.
		Locale.setDefault(new Locale("th", "TH"));
		try {
			page = openPlans();
		} finally {
			Locale.setDefault(locale);
		}
		// A year without plans yields an empty adapter with the retry row hidden, so an empty
		// answer is not treated as a failed load.
		assertEquals(0, ((ListView) page.findViewById(R.id.lv_news)).getAdapter().getCount());
		assertEquals(View.GONE, page.findViewById(R.id.load_dnews_err).getVisibility());

		// Until the finally runs, requests go to a port with no listener, so openPlans returns
		// with the retry row visible rather than an adapter.
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			page = openPlans();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		final ListView failed = (ListView) page.findViewById(R.id.lv_news);
		View retry = page.findViewById(R.id.load_dnews_err);
		assertEquals(View.VISIBLE, retry.getVisibility());
		// The click comes after the proxy port is restored, so the retry reaches the site, fills
		// the same 7 rows and hides the retry row again.
		retry.performClick();
		Wait.until(() -> failed.getAdapter() != null);
		assertEquals(7, failed.getAdapter().getCount());
		assertEquals(View.GONE, retry.getVisibility());
	}

	/** Job 7: rule types → RuleList (15 a page, load more, refresh) → RuleDetail (rulecontent URL, collect). */
	@Test
	public void policies() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.listMenu_zcfg).performClick();
		// The policy page is the fragment tagged "5", just as openPlans looks for the plan page
		// under "4".
		final ListView types = (ListView) page(main, "5").findViewById(R.id.lv_news);
		Wait.until(() -> types.getAdapter() != null);
		assertEquals(4, types.getAdapter().getCount());
		View first = types.getAdapter().getView(0, null, types);
		assertEquals("公务员考试录用", text(first, R.id.tv_ruletypeitem));
		// Clicking the first type starts RuleList, whose intent next() then takes from the queue
		// of started activities.
		types.performItemClick(first, 0, 0);

		RuleList rules = Robolectric.buildActivity(RuleList.class, next(main, RuleList.class)).setup().get();
		final ListView list = ((PullDownView) rules.findViewById(R.id.pulldownview)).getListView();
		Wait.until(() -> list.getAdapter() != null);
		// With 15 data rows, position 15 is the footer that the next step taps.
		assertEquals(15, rows(list));
		// tapping the footer loads page 2
		list.getAdapter().getView(15, null, list).performClick();
		// Page 2 adds the remaining two rules, 15 + 2 = 17, the same two that services() reads
		// from page 2.
		Wait.until(() -> rows(list) == 17);
		// pulling down refreshes: page 1 again
		pullDown(list);
		// A refresh replaces the rows instead of appending, so the count drops back from 17 to 15.
		Wait.until(() -> rows(list) == 15);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("四川省公务员考试录用工作实施办法", text(row, R.id.tv_newslvitem));
		list.performItemClick(row, 0, 0);

		Intent toDetail = next(rules, RuleDetail.class);
		assertEquals(101, toDetail.getIntExtra("rId", 0));
		RuleDetail detail = Robolectric.buildActivity(RuleDetail.class, toDetail).setup().get();
		final WebView web = (WebView) detail.findViewById(R.id.WebView01);
		Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// The key is the first 30 hex characters of the MD5 of the id string, here MD5("101").
		assertEquals("http://www.solvalio.gov.cn/xml/rulecontent.aspx?id=101&Key=" + MD5.getMD5("101").substring(0, 30), url);
		// Fetching that URL directly through SyncHttp confirms the page served for it carries the
		// rule's title.
		assertTrue(new SyncHttp().httpGet(url, null).contains("<title>四川省公务员考试录用工作实施办法</title>"));

		// The first collect stores the rule with NewsCat 0 and its zcfg page URL; the second finds
		// it already saved and only toasts, so the table keeps one row.
		detail.findViewById(R.id.top_icon_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		newsDBAdapter db = new newsDBAdapter(detail);
		db.open();
		com.Solvalio.entity.News_collect[] saved = db.queryOneData(101);
		assertEquals(0, saved[0].NewsCat);
		assertEquals("http://www.solvalio.gov.cn/zcfg/101.html", saved[0].URL);
		detail.findViewById(R.id.top_icon_collect).performClick();
		assertEquals("已经收藏了的政策法规，请到收藏夹中查看", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.queryAllData().length);
	}

	/** Job 7: a failed first load, a refresh, then the retry row: one that fails keeps the rows tappable, one that answers shows its list, and load more page 2. */
	@Test
	public void policiesRetryAfterRefresh() throws Exception {
		// The intent is built by hand, so RuleList starts for category 1 without going through
		// MainActivity.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RuleList.class).putExtra("categoryId", 1).putExtra("Kvalue", "");
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		RuleList rules;
		try {
			rules = Robolectric.buildActivity(RuleList.class, in).setup().get();
			// The wait is inside the try, so the first load fails while the port is still closed.
			Wait.until(() -> rules.isErr);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		final ListView list = ((PullDownView) rules.findViewById(R.id.pulldownview)).getListView();
		// The refresh runs with the port restored and fills 15 rows even though the first load
		// failed.
		pullDown(list);
		Wait.until(() -> rows(list) == 15);
		// The refreshed list is kept so a later load can be told apart by identity rather than by
		// content.
		final List<Rule> refreshed = rules.dataa;
		// a retry that fails keeps the rows shown tappable
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			// A failed retry shows a toast, so a rising toast count marks that it has finished.
			int toasts = ShadowToast.shownToastCount();
			rules.findViewById(R.id.load_dnews_err_qr).performClick();
			Wait.until(() -> ShadowToast.shownToastCount() > toasts);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		// After the failed retry the first row still opens RuleDetail for rule 101.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(101, next(rules, RuleDetail.class).getIntExtra("rId", 0));
		// With the site reachable, the retry installs a new dataa list, and the footer then
		// appends page 2 to reach 17 rows.
		rules.findViewById(R.id.load_dnews_err_qr).performClick();
		Wait.until(() -> rules.dataa != null && rules.dataa != refreshed);
		list.getAdapter().getView(15, null, list).performClick();
		Wait.until(() -> rules.dataa.size() == 17);
		assertEquals(17, rows(list));
	}

	/** Jobs 7 and 6 opened, then the app closed while their first load fails: the answer comes after the page is gone. */
	@Test
	public void closedWhileFirstLoadFails() throws Exception {
		// Each pass opens one page, policies and then plans, with the port closed. It destroys the
		// activity half a second later and idles the main looper so a failure answer posted after
		// destruction is handled; the test passes if nothing throws.
		for (int item : new int[] { R.id.listMenu_zcfg, R.id.listMenu_4 }) {
			System.setProperty("http.proxyPort", String.valueOf(closedPort()));
			try {
				ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
				c.get().findViewById(item).performClick();
				// Running the pending transaction makes the fragment start its load before the
				// sleep rather than after it.
				c.get().getSupportFragmentManager().executePendingTransactions();
				Thread.sleep(500);
				c.pause().stop().destroy();
				shadowOf(Looper.getMainLooper()).idle();
			} finally {
				System.setProperty("http.proxyPort", String.valueOf(server.port()));
			}
		}
	}

	/** Job 13: help list → bangzhuDetail shows the rcinfo content. */
	@Test
	public void help() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.listMenu_bangzhu).performClick();
		bangzhuList help = Robolectric.buildActivity(bangzhuList.class, next(main, bangzhuList.class)).setup().get();
		final ListView list = ((PullDownView) help.findViewById(R.id.pulldownview)).getListView();
		Wait.until(() -> list.getAdapter() != null);
		// Position 2 is the third help entry, whose id 3 becomes the nId extra.
		assertEquals(5, rows(list));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("如何查询成绩", text(row, R.id.tv_newslvitem));
		list.performItemClick(row, 2, 2);

		Intent toDetail = next(help, bangzhuDetail.class);
		assertEquals(3, toDetail.getIntExtra("nId", 0));
		bangzhuDetail detail = Robolectric.buildActivity(bangzhuDetail.class, toDetail).setup().get();
		final WebView web = (WebView) detail.findViewById(R.id.WebView01);
		// The help content arrives through loadDataWithBaseURL, not as a URL load, so the shadow's
		// data is read instead.
		Wait.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h3>如何查询成绩</h3><p>在左侧菜单选择“成绩查询”"));
	}

	/** Job 14: favourites list what NewsDetail and RuleDetail collected, open them, and a long press removes one. */
	@Test
	public void favourites() throws Exception {
		Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
		// Collecting the news first and the rule second gives the order that the favourites list
		// shows below.
		Intent news = new Intent(ctx, NewsDetail.class).putExtra("nId", 1001).putExtra("title", "省人事考试中心召开" + Y + "年度考务工作会议")
				.putExtra("npath", "http://www.solvalio.gov.cn/news/1001.html");
		Robolectric.buildActivity(NewsDetail.class, news).setup().get().findViewById(R.id.top_icon_collect).performClick();
		Intent rule = new Intent(ctx, RuleDetail.class).putExtra("rId", 101).putExtra("title", "四川省公务员考试录用工作实施办法")
				.putExtra("npath", "http://www.solvalio.gov.cn/zcfg/101.html");
		Robolectric.buildActivity(RuleDetail.class, rule).setup().get().findViewById(R.id.top_icon_collect).performClick();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.title_right).performClick();
		main.findViewById(R.id.listMenu_collect).performClick();
		News_collect fav = Robolectric.buildActivity(News_collect.class, next(main, News_collect.class)).setup().get();
		ListView list = (ListView) fav.findViewById(R.id.lv_collect);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("省人事考试中心召开" + Y + "年度考务工作会议", list.getAdapter().getItem(0));
		assertEquals("四川省公务员考试录用工作实施办法", list.getAdapter().getItem(1));

		// The items are clicked with a null view, so the click handling goes by position alone,
		// opening NewsDetail for the news and RuleDetail for the rule.
		list.performItemClick(null, 0, 0);
		Intent toNews = next(fav, NewsDetail.class);
		assertEquals(1001, toNews.getIntExtra("nId", 0));
		list.performItemClick(null, 1, 1);
		Intent toRule = next(fav, RuleDetail.class);
		assertEquals(101, toRule.getIntExtra("rId", 0));

		// The long press is invoked straight on the listener; removing position 0 drops the news
		// from both the adapter and the database.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("四川省公务员考试录用工作实施办法", list.getAdapter().getItem(0));
		newsDBAdapter db = new newsDBAdapter(fav);
		db.open();
		assertNull(db.queryOneData(1001));
	}

	/** Job 17: the services' parsed lists, and getImage's MD5-named cache file. */
	@Test
	public void services() throws Exception {
		List<RuleType> types = RuleInfoService.getContacts();
		assertEquals(4, types.size());
		// Category 1, 15 a page, page 2 with no search text gives two rules.
		List<Rule> page2 = RuleInfoService.getRuleByCategory(1, 15, 2, "");
		assertEquals("公务员录用加分照顾政策说明", page2.get(0).Tit);
		assertEquals(2, page2.size());
		// The five-argument form also filters by exam 101 and the search text, leaving one rule.
		List<Rule> ofExam = RuleInfoService.getRuleByCategory(1, 15, 1, "报考", 101);
		assertEquals(1, ofExam.size());
		assertEquals("http://www.solvalio.gov.cn/zcfg/102.html", ofExam.get(0).RuleFile);

		List<Exam> plans = ExamPlanService.getContacts(Y - 1);
		assertEquals(5, plans.size());
		assertEquals("公务员考试录用", plans.get(0).et.ExamTypeName);

		assertEquals("考点地图使用说明", bangzhuService.getRcList().get(3).ExamName);
		assertTrue(bangzhuService.getRcInfo(4).get(0).RuleFile.startsWith("<h3>考点地图使用说明</h3>"));

		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		String path = "http://www.solvalio.gov.cn/%E8%80%83%E7%94%9F%E7%85%A7%E7%89%87/p1.png";
		// The cache name is the MD5 of the URL exactly as given, percent escapes included, plus
		// ".png".
		File file = new File(cache, MD5.getMD5(path) + ".png");
		assertEquals(Uri.fromFile(file), ExamPlanService.getImage(path, cache));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/site/photo/p1.png").toPath()), Files.readAllBytes(file.toPath()));
		// a cached image is had without the network
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			assertEquals(Uri.fromFile(file), ExamPlanService.getImage(path, cache));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		// not found: null and no file
		assertNull(ExamPlanService.getImage("http://www.solvalio.gov.cn/none.png", cache));
		// Only the first image's file is in the cache, since the not-found call wrote nothing.
		assertEquals(1, cache.list().length);

		// a download cut short throws and leaves no file that a later call would return
		final ServerSocket cut = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				// The loop ends only when cut.close() makes accept throw, which the outer catch
				// absorbs.
				while (true)
					try (Socket s = cut.accept()) {
						// the request's head is read whole, then 4 of the 1024 bytes announced are sent
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine())
							;
						// The try-with-resources closes the socket right after these bytes, so the
						// client sees the body end early.
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n\u0089PNG".getBytes("ISO-8859-1"));
					}
			} catch (IOException closed) {
			}
		}).start();
		String base = "http://127.0.0.1:" + cut.getLocalPort();
		try {
			try {
				ExamPlanService.getImage(base + "/a.png", cache);
				fail("a cut download returned");
			} catch (IOException expected) {
			}
			try {
				NewsService.getImage(base + "/b.png", cache);
				fail("a cut download returned");
			} catch (IOException expected) {
			}
		} finally {
			cut.close();
		}
		// Neither cut download left a file, so the count stays at 1.
		assertEquals(1, cache.list().length);
	}

	/** Job 17: search text with spaces reaches the site whole, its key over the text as typed. */
	@Test
	public void searchTextWithSpaces() throws Exception {
		// The search matches no rule, but the call must still succeed, which needs the key and the
		// encoded text to agree.
		assertEquals(0, RuleInfoService.getRuleByCategory(1, 15, 1, "录用 办法").size());
		// The URL carries the text UTF-8 encoded with + for the space, while the key hashes id 1,
		// Ln 15, page 1, the raw text and 0, giving "1151录用 办法0".
		assertTrue(BuildUrl.rulelist(1, 15, 1, "录用 办法").endsWith("&SearStr=%E5%BD%95%E7%94%A8+%E5%8A%9E%E6%B3%95&Key="
				+ MD5.getMD5("1151录用 办法0").substring(0, 30)));
		// A subject name with a space still returns its 8 units.
		assertEquals(8, ksInfoService.getDw(101, 0, 1, 20, "公共 科目", "").size());
	}

	// MainActivity, left menu 考试计划, until the load has ended (list filled or retry row shown)
	private static View openPlans() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.listMenu_4).performClick();
		final View page = page(main, "4");
		// Waiting on either outcome lets the same helper serve the loaded, empty and failed cases.
		Wait.until(() -> ((ListView) page.findViewById(R.id.lv_news)).getAdapter() != null
				|| page.findViewById(R.id.load_dnews_err).getVisibility() == View.VISIBLE);
		return page;
	}

	private static View page(MainActivity main, final String tag) throws Exception {
		final FragmentManager fm = main.getSupportFragmentManager();
		// The fragment can exist before its view is created, so both must be present before the
		// view is returned.
		Wait.until(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
		return fm.findFragmentByTag(tag).getView();
	}

	private static Intent next(Activity from, Class<?> to) {
		// Each call takes the next intent from the queue, so calls must follow the order in which
		// activities were started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), i.getComponent().getClassName());
		return i;
	}

	// data rows of a PullDownView list (its footer excluded)
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Without an adapter this is -1, so a wait on a row count cannot match before the first
		// load; 16 adapter items give 15 rows.
		return a == null ? -1 : a.getCount() - 1;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
