/*
 * Runs the admission-ticket, certificate and score look-ups end to end under Robolectric. Each
 * test opens a page from MainActivity's left menu, waits for its list to load, may narrow it
 * through CertificateSearch, taps a row to open the look-up form, types a name and ID number, then
 * reads the texts the result screen adds. The helpers chain in that order: page, list and rows
 * read the fragment's ListView, search hands a CertificateSearch result back to MainActivity, and
 * form and query each start the activity the previous screen recorded. Loads run in the
 * background, so every step polls with Wait.until before asserting.
 */
package com.Solvalio.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Solvalio.SiteTest;
import com.Solvalio.Activity.CertificateQuery_valid;
import com.Solvalio.Activity.CertificateSearch;
import com.Solvalio.Activity.DynaResult;
import com.Solvalio.Activity.DynaResult_results;
import com.Solvalio.Activity.ResultsQuery_valid;
import com.Solvalio.Wait;
import com.Solvalio.entity.Exam;
import com.Solvalio.service.Parameter;
import com.Solvalio.service.dynaValidService;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.sliding.fragment.CertificateListFragment;
import com.Solvalio.sliding.fragment.zkzListFragment;
import com.Solvalio.updownToLoad.PullDownView;
import com.Solvalio.util.BuildUrl;
import com.hzlh.Solvalio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10, 11, 12: admission-ticket, certificate and score look-ups. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest extends SiteTest {

	/** Job 10; the form's isCard 姓名 sends the name as key1, and the 照片 loads from its encoded URL. */
	@Test
	public void admissionTicket() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment page = page(main, R.id.listMenu_zkz, "7", "准考证查询");
		ListView list = list(page);
		// The rows arrive only after the page's background load, so the test polls for the exact
		// count of three before comparing names.
		Wait.until(() -> rows(list).size() == 3);
		assertEquals(Arrays.asList("四川省" + Y + "年度公务员考试录用", "四川省" + Y + "年上半年选调优秀大学毕业生",
				"四川省" + Y + "年上半年省属事业单位公开招聘工作人员"), rows(list));

		// Row 0 opens the look-up form, and query submits a name and ID number that match a
		// record.
		Activity r = query(form(main, list, 0, CertificateQuery_valid.class), "张伟", "510104199003152314");
		List<String> shown = shown(r);
		assertEquals("四川省" + Y + "年度公务员考试录用", shown.get(0));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("姓名  :  张伟", "考场号  :  0218", "座位号  :  15")));
		ImageView photo = (ImageView) r.findViewById(R.id.bmapView);
		// The photo is decoded after the texts appear, so the test polls until the drawable is a
		// bitmap 90 pixels wide, then checks it is 120 high.
		Wait.until(() -> {
			Drawable d = photo.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 90;
		});
		assertEquals(120, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());

		// A fresh form for the same row with a name that matches nothing: the screen must show a
		// toast and exactly one text line.
		Activity none = query(form(main, list, 0, CertificateQuery_valid.class), "无此人", "510104199003152314");
		Wait.until(() -> "没有查询结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("没有查询结果"), shown(none));
	}

	/** Job 11; exam 203's form names 身份证号 first, so the ID number goes as key1. */
	@Test
	public void certificateSearchAndLookUp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment page = page(main, R.id.listMenu_zs, "8", "证书查询");
		ListView list = list(page);
		Wait.until(() -> rows(list).size() == 2);
		assertEquals(Arrays.asList(Y + "年度会计专业技术初级资格考试", Y + "年上半年全国计算机等级考试（四川考区）"), rows(list));

		// Request code 2 is the one the certificate page's search row uses; the year one below Y
		// is picked as text in the year spinner.
		search(main, page, 2, String.valueOf(Y - 1), "职称资格考试", "会计");
		Wait.until(() -> rows(list).size() == 1);
		assertEquals((Y - 1) + "年度会计专业技术中级资格考试", rows(list).get(0));

		Activity r = query(form(main, list, 0, CertificateQuery_valid.class), "陈静", "510105199507083328");
		List<String> shown = shown(r);
		assertEquals((Y - 1) + "年度会计专业技术中级资格考试", shown.get(0));
		assertTrue(shown.toString(), shown.contains("证书编号  :  " + (Y - 1) + "510200017764"));
	}

	/** Job 11; the type list failed to load: the query still returns, asking for every type (0). */
	@Test
	public void certificateSearchWithoutTypeList() throws Exception {
		// The http.proxyPort property is swapped to closedPort() so this activity's type-list load
		// fails; the finally restores server.port() so later steps and tests load normally.
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		CertificateSearch s;
		try {
			s = Robolectric.buildActivity(CertificateSearch.class).setup().get();
			Wait.until(() -> "数据加载异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		// With no type list loaded, pressing query must still finish the activity, and the etype
		// extra must be 0 rather than the -1 default.
		s.findViewById(R.id.C_query).performClick();
		assertTrue(s.isFinishing());
		assertEquals(0, shadowOf(s).getResultIntent().getIntExtra("etype", -1));
	}

	/** Job 12. */
	@Test
	public void scoreSearchAndLookUp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment page = page(main, R.id.listMenu_cj, "9", "成绩查询");
		ListView list = list(page);
		Wait.until(() -> rows(list).size() == 4);

		// Request code 3 belongs to the score page; an empty keyword leaves the name filter open.
		search(main, page, 3, String.valueOf(Y - 1), "公务员考试录用", "");
		Wait.until(() -> rows(list).size() == 1);
		assertEquals("四川省" + (Y - 1) + "年下半年公务员考试录用", rows(list).get(0));

		Activity r = query(form(main, list, 0, ResultsQuery_valid.class), "王磊", "510107199805216617");
		List<String> shown = shown(r);
		assertEquals("四川省" + (Y - 1) + "年下半年公务员考试录用", shown.get(0));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("申论  :  66.5", "笔试总成绩  :  67.85")));
	}

	/**
	 * Jobs 10 and 11 after a failed first load and a pull-down refresh, the error row still shown: a
	 * retry that fails keeps the rows tappable, one that answers shows the list it loaded.
	 */
	@Test
	public void retryAfterRefresh() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each entry holds the menu item id, the fragment tag and the expected title, in the order
		// page() takes them.
		Object[][] pages = { { R.id.listMenu_zkz, "7", "准考证查询" }, { R.id.listMenu_zs, "8", "证书查询" } };
		for (Object[] p : pages) {
			Fragment page;
			View err;
			// The first load goes through the closed port so the error row becomes visible.
			System.setProperty("http.proxyPort", String.valueOf(closedPort()));
			try {
				page = page(main, (Integer) p[0], (String) p[1], (String) p[2]);
				err = page.getView().findViewById(R.id.load_dnews_err);
				Wait.until(() -> err.getVisibility() == View.VISIBLE);
			} finally {
				System.setProperty("http.proxyPort", String.valueOf(server.port()));
			}
			ListView list = list(page);
			// With the port restored, a pull-down refresh fills the list while the error row stays
			// on screen.
			pullDown(list);
			Wait.until(() -> !rows(list).isEmpty());

			// Tapping the error row while the port is closed again must show one more toast,
			// counted against the count before the tap.
			System.setProperty("http.proxyPort", String.valueOf(closedPort()));
			try {
				int toasts = ShadowToast.shownToastCount();
				err.performClick();
				Wait.until(() -> ShadowToast.shownToastCount() > toasts);
			} finally {
				System.setProperty("http.proxyPort", String.valueOf(server.port()));
			}
			// After that failed retry the rows must still open the look-up form.
			form(main, list, 0, CertificateQuery_valid.class);

			// Now the retry can reach the server; once isErr clears, the adapter must hold the
			// very Exam object the fragment keeps in dataa.
			err.performClick();
			Wait.until(() -> !(page instanceof zkzListFragment ? ((zkzListFragment) page).isErr : ((CertificateListFragment) page).isErr));
			List<Exam> dataa = page instanceof zkzListFragment ? ((zkzListFragment) page).dataa : ((CertificateListFragment) page).dataa;
			assertSame(dataa.get(0), ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0));
		}
	}

	/** The form: the depth-3 SubName only wraps the field, the inner SubName names it; the first OptShowName is isCard. */
	@Test
	public void formFieldsAndIsCard() throws Exception {
		// fields turns each parameter into name=value, so this reads as exam 101's hidden u, then
		// the isCard label, then QType. Exam 102 names 身份证号 first and gets QType 2.
		assertEquals("[u=101, isCard=姓名, QType=1]", fields(dynaValidService.getPars(BuildUrl.cartificate_q_vaild(101))));
		assertEquals("[u=102, isCard=身份证号, QType=2]", fields(dynaValidService.getPars(BuildUrl.cartificate_q_vaild(102))));
		assertEquals("[u=201, isCard=姓名, QType=1]", fields(dynaValidService.getPars(BuildUrl.resultschecksub(201))));
	}

	/**
	 * Joins the parameters in list order through List.toString, giving "[a=1, b=2]".
	 */
	private static String fields(List<Parameter> l) {
		List<String> s = new ArrayList<String>();
		for (Parameter p : l)
			s.add(p.getName() + "=" + p.getValue());
		return s.toString();
	}

	// left menu entry → the page under tag, with its title
	private static Fragment page(MainActivity main, int item, String tag, String title) throws Exception {
		// The menu must be opened before its entry can be tapped. The fragment and its view appear
		// only after the transaction has run, hence the wait on both.
		main.findViewById(R.id.title_left).performClick();
		main.findViewById(item).performClick();
		Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		assertEquals(title, ((TextView) main.findViewById(R.id.titleText105)).getText().toString());
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static ListView list(Fragment page) {
		return ((PullDownView) page.getView().findViewById(R.id.pulldownview)).getListView();
	}

	private static List<String> rows(ListView list) {
		List<String> l = new ArrayList<String>();
		// the list wraps its adapter for the load-more footer
		ListAdapter a = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			l.add(((Exam) a.getItem(i)).ExamName);
		return l;
	}

	// the page's search row → CertificateSearch for result → year, type, keyword → back in MainActivity
	private static void search(MainActivity main, Fragment page, int request, String year, String type, String key)
			throws Exception {
		// The search row must start CertificateSearch for a result with the given request code.
		page.getView().findViewById(R.id.news_search).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(request, started.requestCode);
		// CertificateSearch is built from the same intent, and its type list (dataa) must load
		// before the spinners can be set.
		CertificateSearch s = Robolectric.buildActivity(CertificateSearch.class, started.intent).setup().get();
		Wait.until(() -> s.dataa != null);
		select((Spinner) s.findViewById(R.id.spinner_Cyear), year);
		select((Spinner) s.findViewById(R.id.spinner_Ctype), type);
		((EditText) s.findViewById(R.id.tv_Csearchval)).setText(key);
		s.findViewById(R.id.C_query).performClick();
		assertTrue(s.isFinishing());
		// The shadow only records the result, so it is fed back to MainActivity by hand with the
		// original intent.
		shadowOf(main).receiveResult(started.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	/**
	 * Every item is scanned and the last match wins. If nothing matches, the assertion fails
	 * unless the preselected item already equals the text.
	 */
	private static void select(Spinner sp, String text) {
		for (int i = 0; i < sp.getCount(); i++)
			if (text.equals(sp.getItemAtPosition(i).toString()))
				sp.setSelection(i);
		assertEquals(text, sp.getSelectedItem().toString());
	}

	// a row tap → the look-up form, its fields loaded
	private static Activity form(Activity main, ListView list, int row, Class<? extends Activity> cls) throws Exception {
		// The row view is made with a null convertView; the row index serves as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		Activity form = start(i);
		// The form's fields load in the background. dataa is read from whichever of the two form
		// classes was started, so any other class would fail the cast.
		Wait.until(() -> (form instanceof CertificateQuery_valid ? ((CertificateQuery_valid) form).dataa
				: ((ResultsQuery_valid) form).dataa) != null);
		return form;
	}

	private static Activity start(Intent i) throws Exception {
		// The class comes from the intent's component name; asSubclass throws if it is not an
		// Activity.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
	}

	// name and ID number typed, query pressed → the result screen
	private static Activity query(Activity form, String name, String card) throws Exception {
		EditText n = (EditText) form.findViewById(R.id.et_name);
		// Robolectric's activity reports the focus it is told (the app hides the keyboard from it)
		shadowOf(form).setCurrentFocus(n);
		n.setText(name);
		((EditText) form.findViewById(R.id.et_card)).setText(card);
		// Certificate forms must lead to DynaResult and score forms to DynaResult_results.
		form.findViewById(R.id.C_valid_query).performClick();
		Intent i = shadowOf(form).getNextStartedActivity();
		assertEquals((form instanceof CertificateQuery_valid ? DynaResult.class : DynaResult_results.class).getName(),
				i.getComponent().getClassName());
		return start(i);
	}

	// the texts the result screen adds, once it has added them
	private static List<String> shown(Activity r) throws Exception {
		ViewGroup box = (ViewGroup) r.findViewById(R.id.dyna_linearLayout);
		// Children are added only once the look-up answers. Views other than TextView, such as the
		// photo, are skipped.
		Wait.until(() -> box.getChildCount() > 0);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < box.getChildCount(); i++) {
			View v = box.getChildAt(i);
			if (v instanceof TextView)
				l.add(((TextView) v).getText().toString());
		}
		return l;
	}
}
