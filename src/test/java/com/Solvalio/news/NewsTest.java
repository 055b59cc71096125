/*
 * Tests the home news tab, NewsDetail, the news search path and the NewsService calls beneath
 * them, all against a site reached through an HTTP proxy. List tests count rows through the
 * HeaderViewListAdapter wrapper and drive paging with the footer row, whose text changes between
 * 更多 and 没有更多了. Failure cases point http.proxyPort at a closed port for the first load and restore
 * the server port in a finally block. Y, server and the pull and port helpers come from SiteTest.
 */
package com.Solvalio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Solvalio.SiteTest;
import com.Solvalio.Activity.NewsDetail;
import com.Solvalio.Activity.NewsSearch;
import com.Solvalio.Activity.qResult_News;
import com.Solvalio.Wait;
import com.Solvalio.entity.News;
import com.Solvalio.entity.News_collect;
import com.Solvalio.fragment.ViewPagerIndicatorFragment;
import com.Solvalio.service.NewsService;
import com.Solvalio.service.SyncHttp;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.sliding.fragment.NewsFragment;
import com.Solvalio.sliding.fragment.News_DynaFragment;
import com.Solvalio.updownToLoad.PullDownView;
import com.Solvalio.util.newsDBAdapter;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 (home news tab), 3 (NewsDetail), 4 (news search) and the news rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends SiteTest {

	@Test
	public void homeTabPagesRefreshesSearchesAndOpensDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		News_DynaFragment tab = (News_DynaFragment) ((ViewPagerIndicatorFragment) main.getSupportFragmentManager()
				.findFragmentByTag("0")).getCurItem();
		ListView lv = ((PullDownView) tab.getView().findViewById(R.id.pulldownview)).getListView();
		// Fifteen rows is the first page.
		Wait.until(() -> lv.getAdapter() != null && rows(lv) == 15);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("省人事考试中心召开" + Y + "年度考务工作会议", text(row, R.id.tv_newslvitem));
		assertEquals("发布时间: " + Y + "-03-18", text(row, R.id.tv_newslv_date_item));
		assertEquals("更多", footer(lv));

		// load more: a second click before the answer fires nothing; page 2 holds the last 3 rows
		clickFooter(lv);
		clickFooter(lv);
		// 18 rows is page 1's 15 plus page 2's 3.
		Wait.until(() -> rows(lv) == 18 && footer(lv).equals("更多"));
		assertEquals(2, tab.page);
		assertEquals("省人事考试中心举行考试安全应急演练", title(lv, 17));
		// Page 3 is empty, so the footer turns to 没有更多了 while page still moves to 3.
		clickFooter(lv);
		Wait.until(() -> footer(lv).equals("没有更多了"));
		// Once no more pages are left, a click changes neither the page nor the row count.
		clickFooter(lv);
		assertEquals("没有更多了", footer(lv));
		assertEquals(3, tab.page);
		assertEquals(18, rows(lv));

		// a drag down on the list's top refreshes: page 1 again and more to load
		pullDown(lv);
		Wait.until(() -> rows(lv) == 15 && footer(lv).equals("更多"));
		assertEquals(1, tab.page);

		((EditText) tab.getView().findViewById(R.id.searchHead_te)).setText(" 召开 ");
		tab.getView().findViewById(R.id.searchHead_sure).performClick();
		Wait.until(() -> rows(lv) == 3);
		for (int i = 0; i < 3; i++)
			assertTrue(title(lv, i).contains("召开"));

		// Tapping row 1 starts NewsDetail with that news item's id, title and path as extras.
		tap(lv, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(1003, next.getIntExtra("nId", 0));
		assertEquals("全省人事考试标准化考点建设推进会在绵阳召开", next.getStringExtra("title"));
		assertEquals("http://www.solvalio.gov.cn/news/1003.html", next.getStringExtra("npath"));
	}

	/**
	 * A first load that failed, a refresh and a tap on the error row that stayed: load more adds
	 * its rows to the list shown. So it does after the tab's view is rebuilt (tab 3 shown and back).
	 */
	@Test
	public void homeTabLoadsMoreAfterRetryAndRebuiltView() throws Exception {
		MainActivity main;
		News_DynaFragment tab;
		// A closed proxy port makes the first load fail; the finally block restores the server
		// port even if the wait throws.
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			tab = (News_DynaFragment) ((ViewPagerIndicatorFragment) main.getSupportFragmentManager().findFragmentByTag("0")).getCurItem();
			Wait.until(() -> tab.isErr);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		ListView lv = ((PullDownView) tab.getView().findViewById(R.id.pulldownview)).getListView();
		pullDown(lv);
		Wait.until(() -> lv.getAdapter() != null && rows(lv) == 15);
		// A tap on the error row, which stayed after the refresh, must clear isErr.
		tab.getView().findViewById(R.id.load_dnews_err).performClick();
		Wait.until(() -> !tab.isErr);
		clickFooter(lv);
		Wait.until(() -> footer(lv).equals("更多"));
		// 18 rows is the 15 shown plus page 2's 3, added to the same list.
		assertEquals(18, rows(lv));

		pullDown(lv);
		Wait.until(() -> rows(lv) == 15);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Moving three pages away destroys the tab's view, as the wait for a null view checks, and
		// coming back builds a new one.
		pager.setCurrentItem(3, false);
		Wait.until(() -> tab.getView() == null);
		pager.setCurrentItem(0, false);
		Wait.until(() -> tab.getView() != null);
		ListView rebuilt = ((PullDownView) tab.getView().findViewById(R.id.pulldownview)).getListView();
		clickFooter(rebuilt);
		// Loading more must reach page 2 through the rebuilt view, leaving 18 items in dataa.
		Wait.until(() -> tab.page == 2 && tab.dataa.size() == 18);
		// 19 entries are the 18 rows plus the footer.
		assertEquals(19, rebuilt.getCount());// the rows and the footer
	}

	@Test
	public void detailLoadsContentCollectsOnceAndShares() throws Exception {
		String t = "全省人事考试标准化考点建设推进会在绵阳召开", path = "http://www.solvalio.gov.cn/news/1003.html";
		Intent in = new Intent(RuntimeEnvironment.getApplication(), NewsDetail.class).putExtra("nId", 1003)
				.putExtra("title", t).putExtra("npath", path);
		NewsDetail d = Robolectric.buildActivity(NewsDetail.class, in).setup().get();
		WebView web = (WebView) d.findViewById(R.id.WebView01);
		// The WebView's URL is set asynchronously, once NewsDetail has built it.
		Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.startsWith("http://www.solvalio.gov.cn/xml/newscontent.aspx?id=1003&Key="));
		// the site accepts its key and answers the news page
		assertTrue(new SyncHttp().httpGet(url, null).contains("<title>" + t + "</title>"));

		d.findViewById(R.id.top_icon_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		newsDBAdapter db = new newsDBAdapter(d);
		db.open();
		News_collect[] saved = db.queryOneData(1003);
		assertEquals(1, saved.length);
		assertEquals(t, saved[0].NewsName);
		assertEquals(path, saved[0].URL);
		assertEquals(1, saved[0].NewsCat);
		// A second collect must leave one stored row and show the already-collected toast.
		d.findViewById(R.id.top_icon_collect).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("已经收藏"));
		assertEquals(1, db.queryOneData(1003).length);

		d.findViewById(R.id.top_icon_zhuanfa).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text starts with the title and the path, joined by a semicolon.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(t + ";" + path));
	}

	@Test
	public void menuNewsSearchListsMatchesOfCategory() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// title_left opens the left menu, whose listMenu_3 entry shows the news fragment under tag
		// "3".
		main.findViewById(R.id.title_left).performClick();
		main.findViewById(R.id.listMenu_3).performClick();
		Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("3") != null);
		assertEquals("新闻动态", ((TextView) main.findViewById(R.id.titleText105)).getText().toString());
		NewsFragment nf = (NewsFragment) main.getSupportFragmentManager().findFragmentByTag("3");
		ListView lv = (ListView) nf.getView().findViewById(R.id.lv_news);
		Wait.until(() -> lv.getAdapter() != null);
		// the five newest of each category, category by category
		assertEquals("省人事考试中心召开" + Y + "年度考务工作会议", title(lv, 0));
		// Index 5 is the first row of the second category, since each category contributes five
		// rows.
		assertEquals(Y + "年度一级建造师资格考试考务工作安排", title(lv, 5));

		nf.getView().findViewById(R.id.news_search).performClick();
		NewsSearch s = Robolectric.buildActivity(NewsSearch.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((Spinner) s.findViewById(R.id.spinner_newssearch)).setSelection(1);// 考试信息
		// Running the main looper lets the spinner's selection reach its listener before the
		// search is sent.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) s.findViewById(R.id.tv_newssearchval)).setText("准考证");
		s.findViewById(R.id.button1).performClick();
		qResult_News q = Robolectric.buildActivity(qResult_News.class, shadowOf(s).getNextStartedActivity()).setup().get();
		ListView ql = ((PullDownView) q.findViewById(R.id.pulldownview)).getListView();
		Wait.until(() -> ql.getAdapter() != null);
		// 滚动条's 准考证 news is not of this category
		assertEquals(2, rows(ql));
		assertEquals("省属事业单位" + Y + "年上半年公开招聘笔试准考证打印通知", title(ql, 0));
		assertEquals("四川省" + Y + "年度公务员考试录用笔试准考证打印通知", title(ql, 1));

		tap(ql, 1);
		Intent next = shadowOf(q).getNextStartedActivity();
		assertEquals(NewsDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(2002, next.getIntExtra("nId", 0));
		assertEquals("http://www.solvalio.gov.cn/news/2002.html", next.getStringExtra("npath"));
	}

	/** Job 4's results after a failed first load: refresh, the retry row, then load more shows page 2; a failure answered after close. */
	@Test
	public void searchResultsAfterAFailedLoad() throws Exception {
		// Category 1 with an empty search value.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), qResult_News.class).putExtra("categoryId", 1).putExtra("Kvalue", "");
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		qResult_News q;
		try {
			q = Robolectric.buildActivity(qResult_News.class, in).setup().get();
			Wait.until(() -> q.isErr);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		ListView ql = ((PullDownView) q.findViewById(R.id.pulldownview)).getListView();
		pullDown(ql);
		Wait.until(() -> ql.getAdapter() != null && rows(ql) == 15);
		// Keeps the list the refresh produced so the retry can be seen to replace dataa with a new
		// list.
		List<News> refreshed = q.dataa;
		q.findViewById(R.id.load_dnews_err_qr).performClick();
		Wait.until(() -> q.dataa != null && q.dataa != refreshed);
		clickFooter(ql);
		Wait.until(() -> q.dataa.size() == 18);
		// 18 rows is the 15 shown plus page 2's 3.
		assertEquals(18, rows(ql));

		// the failed load is answered after the screen closed
		assertTrue(destroyedWhileFailing(qResult_News.class, in).isErr);
	}

	@Test
	public void listParsesEveryFieldAndCategoryOnFirstItemOnly() throws Exception {
		// all categories (0), two items each
		List<News> l = NewsService.getNewsByCategory(0, 2, 1, "", 0);
		// 18 items at two per category make nine categories.
		assertEquals(18, l.size());
		assertEquals(1, l.get(0).nt.NewsTypeId);
		assertEquals("新闻中心", l.get(0).nt.NewsTypeName);
		News b = l.get(1);
		// Only the first item of each category carries nt; the second has none.
		assertNull(b.nt);
		assertEquals(1002, b.Id);
		assertEquals("四川省" + Y + "年度公务员考试录用笔试顺利举行", b.Tit);
		assertEquals("http://www.solvalio.gov.cn/news/1002.html", b.Url);
		assertEquals(Y + "-03-15", b.PubDate);
		assertEquals("省人事考试中心", b.Puber);
		assertEquals("101", b.ExamId);
		// Item 2 opens the next category, so it carries nt again.
		assertEquals(7, l.get(2).nt.NewsTypeId);
		assertEquals(2004, l.get(2).Id);
	}

	@Test
	public void getImageCachesUnderMd5OfPath() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		String path = "http://www.solvalio.gov.cn/news/1001.html";
		File f = new File(dir, "89a40b55478ed3fb07cd4a8bc4cb260a.html");// md5 of path
		assertEquals(Uri.fromFile(f), NewsService.getImage(path, dir));
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("考务工作会议"));
		// a cached file is used as it is, with no fetch
		Files.write(f.toPath(), "cached".getBytes());
		assertEquals(Uri.fromFile(f), NewsService.getImage(path, dir));
		assertEquals("cached", new String(Files.readAllBytes(f.toPath())));
		// A page the site does not have returns null.
		assertNull(NewsService.getImage("http://www.solvalio.gov.cn/news/9999.html", dir));
	}

	static int rows(ListView lv) {
		// Counts the wrapped adapter, so the header and footer rows are left out.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String title(ListView lv, int i) {
		return text(lv.getAdapter().getView(i, null, lv), R.id.tv_newslvitem);
	}

	static View footerView(ListView lv) {
		// The footer is the last adapter position, after every row.
		return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
	}

	static String footer(ListView lv) {
		// The footer's label is the first child of its layout.
		return ((TextView) ((ViewGroup) footerView(lv)).getChildAt(0)).getText().toString();
	}

	static void clickFooter(ListView lv) {
		footerView(lv).performClick();
	}

	static void tap(ListView lv, int i) {
		// Passes the position as the row id as well.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

}
