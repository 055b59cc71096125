package com.Solvalio.ksinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Solvalio.SiteTest;
import com.Solvalio.Activity.RuleDetail;
import com.Solvalio.Activity.ksInfoList;
import com.Solvalio.Activity.ksInfo_Order;
import com.Solvalio.Activity.ksInfo_main;
import com.Solvalio.Activity.zwList;
import com.Solvalio.Wait;
import com.Solvalio.entity.News;
import com.Solvalio.entity.Rule;
import com.Solvalio.entity.ksInfo_Exam;
import com.Solvalio.entity.zhiwei;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.sliding.fragment.News_DynaFragment;
import com.Solvalio.sliding.fragment.dwFragment;
import com.Solvalio.sliding.fragment.ksInfoFragment;
import com.Solvalio.sliding.fragment.ksInfo_ruleFragment;
import com.Solvalio.updownToLoad.PullDownView;
import com.Solvalio.util.ksinfoDBAdapter;
import com.hzlh.Solvalio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 (exam information) and 9 (subscriptions), and the subscription store. */
@RunWith(RobolectricTestRunner.class)
public class KsInfoTest extends SiteTest {

	// the list's own adapter, without the pull view's footer
	static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static ListView pullList(View root) {
		return ((PullDownView) root.findViewById(R.id.pulldownview)).getListView();
	}

	static ksInfo_Exam exam(int id, String name) {
		ksInfo_Exam e = new ksInfo_Exam();
		e.ExamId = id;
		e.ExamName = name;
		return e;
	}

	@Test
	public void examTypeToExamToPostsNewsAndRules() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.listMenu_ksinfo).performClick();
		Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("6") instanceof ksInfoFragment
				&& ((ksInfoFragment) main.getSupportFragmentManager().findFragmentByTag("6")).dataa != null);
		ksInfoFragment types = (ksInfoFragment) main.getSupportFragmentManager().findFragmentByTag("6");
		ListView tl = (ListView) types.getView().findViewById(R.id.lv_news);
		assertEquals("公务员考试录用", tl.getAdapter().getItem(0).toString());
		tl.performItemClick(null, 0, 0);

		// the type's exams of this year, with the subscribe toggle
		final ksInfoList list = Robolectric.buildActivity(ksInfoList.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Wait.until(() -> list.dataa != null);
		ListView el = pullList(list.getWindow().getDecorView());
		ListAdapter exams = rows(el);
		assertEquals(2, exams.getCount());
		assertEquals("四川省" + Y + "年度公务员考试录用", ((ksInfo_Exam) exams.getItem(0)).ExamName);
		exams.getView(0, null, el).findViewById(R.id.tv_item_col).performClick();
		assertEquals("考试信息订阅成功", ShadowToast.getTextOfLatestToast());
		ksinfoDBAdapter db = new ksinfoDBAdapter(list);
		db.open();
		assertEquals("四川省" + Y + "年度公务员考试录用", db.queryOneData(101)[0].ExamName);
		db.close();
		View row = exams.getView(0, null, el);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_coled).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_item_col).getVisibility());
		row.findViewById(R.id.tv_item_coled).performClick();
		db.open();
		assertNull(db.queryOneData(101));
		db.close();

		el.performItemClick(null, 0, 0);
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(101, i.getIntExtra("ksinfoId", 0));
		final ksInfo_main km = Robolectric.buildActivity(ksInfo_main.class, i).setup().get();
		assertEquals("四川省" + Y + "年度公务员考试录用", ((TextView) km.findViewById(R.id.tv_ksinfo_main_title)).getText().toString());
		final ViewPager pager = (ViewPager) km.findViewById(R.id.pager);
		assertEquals("职位查询", pager.getAdapter().getPageTitle(0));
		assertEquals("考试信息", pager.getAdapter().getPageTitle(3));
		final Fragment host = km.getSupportFragmentManager().findFragmentById(R.id.ksinfo_main_content);

		// 职位查询: the units of exam 101 → the posts of one unit, narrowed by SubKey
		final dwFragment dw = (dwFragment) host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		Wait.until(() -> dw.dataa != null);
		ListView ul = pullList(dw.getView());
		assertEquals(8, rows(ul).getCount());
		assertEquals("中共四川省委办公厅", ((ksInfo_Exam) rows(ul).getItem(0)).ExamName);
		ul.performItemClick(null, 0, 0);
		Intent zi = shadowOf(km).getNextStartedActivity();
		assertEquals(1001, zi.getIntExtra("DwId", 0));
		final zwList zw = Robolectric.buildActivity(zwList.class, zi).setup().get();
		Wait.until(() -> zw.dataa != null);
		assertEquals(2, zw.dataa.size());
		((EditText) zw.findViewById(R.id.searchHead_te)).setText("信息");
		zw.findViewById(R.id.searchHead_sure).performClick();
		Wait.until(() -> zw.dataa.size() == 1);
		assertEquals("信息技术岗", ((zhiwei) rows(pullList(zw.getWindow().getDecorView())).getItem(0)).ZwName);

		// 新闻中心 and 考试信息: only exam 101's news of the tab's category
		String[] newsTitles = { null, "四川省" + Y + "年度公务员考试录用笔试顺利举行", null, "四川省" + Y + "年度公务员考试录用笔试成绩查询公告" };
		for (int p = 1; p <= 3; p += 2) {
			pager.setCurrentItem(p);
			final News_DynaFragment nf = (News_DynaFragment) host.getChildFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + p);
			Wait.until(() -> nf.dataa != null);
			ListAdapter news = rows(pullList(nf.getView()));
			assertEquals(2, news.getCount());
			assertEquals(newsTitles[p], ((News) news.getItem(0)).Tit);
			assertEquals("101", ((News) news.getItem(1)).ExamId);
		}

		// 政策法规: exam 101's rules → RuleDetail
		pager.setCurrentItem(2);
		final ksInfo_ruleFragment rf = (ksInfo_ruleFragment) host.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		Wait.until(() -> rf.dataa != null);
		ListView rl = pullList(rf.getView());
		assertEquals(2, rows(rl).getCount());
		assertEquals("四川省" + Y + "年度公务员考试录用报考指南", ((Rule) rows(rl).getItem(0)).Tit);
		rl.performItemClick(null, 0, 0);
		Intent ri = shadowOf(km).getNextStartedActivity();
		assertEquals(RuleDetail.class.getName(), ri.getComponent().getClassName());
		assertEquals(102, ri.getIntExtra("rId", 0));
	}

	/** Job 8's posts after a failed first load: a search, a failed search, then the retry row shows the new list; a failure answered after close. */
	@Test
	public void postsAfterAFailedLoad() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), zwList.class).putExtra("ksinfoId", 101).putExtra("DwId", 1001);
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		zwList zw;
		try {
			zw = Robolectric.buildActivity(zwList.class, in).setup().get();
			Wait.until(() -> zw.isErr);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		ListView zl = pullList(zw.getWindow().getDecorView());
		EditText key = (EditText) zw.findViewById(R.id.searchHead_te);
		key.setText("信息");
		zw.findViewById(R.id.searchHead_sure).performClick();
		Wait.until(() -> zl.getAdapter() != null && rows(zl).getCount() == 1);
		key.setText("");
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			zw.findViewById(R.id.searchHead_sure).performClick();
			Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		zw.findViewById(R.id.load_dnews_err).performClick();
		Wait.until(() -> zw.dataa != null && zw.dataa.size() == 2);
		assertEquals(2, rows(zl).getCount());

		// the failed load is answered after the screen closed
		assertTrue(destroyedWhileFailing(zwList.class, in).isErr);
	}

	@Test
	public void orderListsSubscribedExamsAndOpensOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View subscriptions = main.findViewById(R.id.menu_frame).findViewById(R.id.listMenu_1); // 我的订阅
		subscriptions.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ksInfo_Order.class.getName(), started.getComponent().getClassName());
		ksInfo_Order order = Robolectric.buildActivity(ksInfo_Order.class, started).setup().get();
		assertEquals(0, ((ListView) order.findViewById(R.id.lv_ksinfo_order)).getAdapter().getCount());

		// subscribed as ksInfoList's toggle stores it
		ksinfoDBAdapter db = new ksinfoDBAdapter(main);
		db.open();
		db.insert(exam(103, "四川省" + Y + "年上半年省属事业单位公开招聘工作人员"));
		db.close();
		subscriptions.performClick();
		order = Robolectric.buildActivity(ksInfo_Order.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) order.findViewById(R.id.lv_ksinfo_order);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		ksInfo_main km = Robolectric.buildActivity(ksInfo_main.class, shadowOf(order).getNextStartedActivity()).setup().get();
		assertEquals(103, km.ksinfoId);
		assertEquals("四川省" + Y + "年上半年省属事业单位公开招聘工作人员",
				((TextView) km.findViewById(R.id.tv_ksinfo_main_title)).getText().toString());
	}

	@Test
	public void subscriptionStoreRoundTrip() {
		ksinfoDBAdapter db = new ksinfoDBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		assertNull(db.queryAllData());
		assertTrue(db.insert(exam(101, "甲")) > 0);
		db.insert(exam(105, "乙"));
		assertEquals(-1, db.insert(exam(106, null)));
		assertEquals("甲", db.queryOneData(101)[0].ExamName);
		assertEquals(2, db.queryAllData().length);
		assertEquals(1, db.deleteOneData(101));
		assertNull(db.queryOneData(101));
		assertEquals(105, db.queryAllData()[0].ExamId);
		db.close();
	}

	// ksInfo_main of exam 101, as ksInfoList opens it
	static Intent examPage() {
		return new Intent(RuntimeEnvironment.getApplication(), ksInfo_main.class).putExtra("ksinfoId", 101).putExtra("ksinfoName", "四川省" + Y + "年度公务员考试录用");
	}

	static Fragment tab(ksInfo_main km, int p) {
		return km.getSupportFragmentManager().findFragmentById(R.id.ksinfo_main_content).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + p);
	}

	/** Pages the system rebuilds (process restore), and one first made after it, still list exam 101's units, news and rules. */
	@Test
	public void restoredPagesKeepTheirExam() throws Exception {
		ActivityController<ksInfo_main> c = Robolectric.buildActivity(ksInfo_main.class, examPage()).setup();
		((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(1);// pages 0 to 2 made
		Bundle saved = new Bundle();
		c.saveInstanceState(saved);
		final ksInfo_main km = Robolectric.buildActivity(ksInfo_main.class, examPage()).setup(saved).get();
		final ViewPager pager = (ViewPager) km.findViewById(R.id.pager);
		final News_DynaFragment nf = (News_DynaFragment) tab(km, 1);
		Wait.until(() -> nf.dataa != null);
		assertEquals(2, nf.dataa.size());
		pager.setCurrentItem(0);
		final dwFragment dw = (dwFragment) tab(km, 0);
		Wait.until(() -> dw.dataa != null);
		assertEquals(8, dw.dataa.size());
		pager.setCurrentItem(2);
		final ksInfo_ruleFragment rf = (ksInfo_ruleFragment) tab(km, 2);
		Wait.until(() -> rf.dataa != null);
		assertEquals(2, rf.dataa.size());
		// a page first made after the restore
		pager.setCurrentItem(3);
		final News_DynaFragment info = (News_DynaFragment) tab(km, 3);
		Wait.until(() -> info.dataa != null);
		assertEquals(2, info.dataa.size());
	}

	/**
	 * 职位查询 and 政策法规 whose first load failed: a pull-down refresh fills the list, the error row
	 * stays, and its retry shows the list it loads.
	 */
	@Test
	public void retryAfterRefreshShowsItsList() throws Exception {
		final ksInfo_main km;
		final dwFragment dw;
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			km = Robolectric.buildActivity(ksInfo_main.class, examPage()).setup().get();
			dw = (dwFragment) tab(km, 0);
			Wait.until(() -> dw.isErr);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		refreshThenRetry(dw.getView());
		Wait.until(() -> !dw.isErr);
		assertSame(dw.dataa.get(0), rows(pullList(dw.getView())).getItem(0));

		final ksInfo_ruleFragment rf;
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			((ViewPager) km.findViewById(R.id.pager)).setCurrentItem(2);
			rf = (ksInfo_ruleFragment) tab(km, 2);
			Wait.until(() -> rf.isErr);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		refreshThenRetry(rf.getView());
		Wait.until(() -> !rf.isErr);
		assertSame(rf.dataa.get(0), rows(pullList(rf.getView())).getItem(0));
	}

	static void refreshThenRetry(View page) throws Exception {
		final ListView l = pullList(page);
		pullDown(l);
		Wait.until(() -> l.getAdapter() != null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.load_dnews_err).getVisibility());
		page.findViewById(R.id.load_dnews_err).performClick();
	}

	/** The exam page closed while its first loads fail, or answer: the answers come after the pages are gone. */
	@Test
	public void closedWhileLoadsRun() throws Exception {
		for (int port : new int[] { closedPort(), server.port() }) {
			System.setProperty("http.proxyPort", String.valueOf(port));
			try {
				ActivityController<ksInfo_main> c = Robolectric.buildActivity(ksInfo_main.class, examPage()).setup();
				((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(2);
				Thread.sleep(1000);
				c.pause().stop().destroy();
				shadowOf(Looper.getMainLooper()).idle();
			} finally {
				System.setProperty("http.proxyPort", String.valueOf(server.port()));
			}
		}
	}
}
