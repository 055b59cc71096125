/*
 * Drives the map screen of MainActivity under Robolectric. A stubbed location fix, or a saved
 * city, leads to the exam sites shown as map markers and as list rows, and the tests also cover
 * marker taps, row clicks, map search and centring from intent extras. Every test opens the map
 * page through openMap and waits for asynchronous loads with Wait. The static helpers reach into
 * the ViewPager's child fragments to read the MapView, its overlays, the list adapter and the
 * popup button. Class hooks create and remove the database folder mapSearch needs on the host, and
 * each test's stub location fix is cleared after it.
 */
package com.Solvalio.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.Solvalio.SiteTest;
import com.Solvalio.Activity.mapSearch;
import com.Solvalio.Wait;
import com.Solvalio.entity.kaodian;
import com.Solvalio.fragment.MapViewPagerIndicatorFragment;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.sliding.fragment.MapFragment;
import com.Solvalio.util.Funcs;
import com.Solvalio.util.ssDBManager;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Job 5: 考点地图 — location → city → exam sites on the map and in the list; map search. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends SiteTest {
	/**
	 * The three 绵阳市 site titles, in the order both the list rows and the markers are expected to
	 * show them.
	 */
	static final List<String> MIANYANG = Arrays.asList("西南科技大学（青义校区）考点", "绵阳中学考点", "绵阳师范学院考点");
	/**
	 * Stays null when DB_PATH already exists before the class runs, and then nothing is removed
	 * afterwards.
	 */
	static File made; // the top folder of ssDBManager.DB_PATH that mapSearch creates on the host

	@BeforeClass
	public static void noteDbFolder() {
		// Climbs from DB_PATH while the folder is missing, so made ends as the highest missing
		// folder: with only a of a/b/c present, it visits c, then b, and stops at a, leaving made
		// = b.
		for (File f = new File(ssDBManager.DB_PATH); !f.exists(); f = f.getParentFile())
			made = f;
	}

	@AfterClass
	public static void removeDbFolder() {
		if (made != null) { // remove the DB copy and the folders made for it
			// The database file goes first, since File.delete fails on a folder that is not empty.
			new File(ssDBManager.DB_PATH, ssDBManager.DB_NAME).delete();
			// Deletes each folder from DB_PATH upwards, child before parent, stopping after made,
			// so folders that existed before the class ran are kept.
			for (File f = new File(ssDBManager.DB_PATH); !f.equals(made.getParentFile()); f = f.getParentFile())
				f.delete();
		}
	}

	@After
	public void clearFix() {
		// Runs after every test so the next test starts without this test's stub fix.
		LocationClient.clearStubFix();
	}

	@Test
	public void fixToCitySitesListTapAndMapSearch() throws Exception {
		LocationClient.setStubFix(30.66, 104.07); // in 成都
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = openMap(shown);
		// Six rows is the 成都 site count; the list and the markers load asynchronously after the
		// fix.
		Wait.until(() -> rows(main).size() == 6);
		MapFragment map = (MapFragment) page(main, 0);
		assertEquals("成都市", map.city);
		assertEquals("成都市", new Funcs().readFileSdcard(main, "locationcity"));
		// The list rows and the newest overlay's marker titles must match in number and order.
		assertEquals(rows(main), titles(main));
		OverlayItem first = lastOverlay(main).getItem(0);
		assertEquals("四川大学（望江校区）考点", first.getTitle());
		assertEquals("成都市武侯区一环路南一段24号", first.getSnippet());
		assertEquals(13f, map(main).getController().getZoomLevel(), 0); // centred on the last site
		assertEquals(30681956, map(main).getController().getCenter().getLatitudeE6());

		// a tap on that marker (the map's centre) → popup with its title and address
		MapView mv = map(main);
		// Targets a point 5 pixels above the map's centre, which the test takes to lie on the
		// marker of the last site, the one the map is centred on.
		float x = mv.getWidth() / 2f, y = mv.getHeight() / 2f - 5;
		// A down and an up at the same point, 10 ms apart, make up a tap for the MapView.
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("成都理工大学考点\n成都市成华区二仙桥东三路1号", popup(main).getText().toString());

		// a list row → the map page with that site's popup, centred on it
		MapViewPagerIndicatorFragment mvp = (MapViewPagerIndicatorFragment) main.getSupportFragmentManager().findFragmentByTag("2");
		mvp.pager.setCurrentItem(1);
		// Clicks list position 1, the second site, so the popup, centre and zoom checked below
		// belong to that site.
		list(main).performItemClick(null, 1, 1);
		assertEquals(0, mvp.pager.getCurrentItem());
		assertEquals("成都市金牛区二环路北一段111号", popup(main).getText().toString());
		assertEquals(30700284, map(main).getController().getCenter().getLatitudeE6());
		assertEquals(104058510, map(main).getController().getCenter().getLongitudeE6());
		assertEquals(18f, map(main).getController().getZoomLevel(), 0);

		// map search: 四川省 / 绵阳市 / 中学 → back to MainActivity (request 1) → the map reloads once
		page(main, 0).getView().findViewById(R.id.map_search).performClick();
		// The request code 1 returned here is the one main is later handed back with the result.
		IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, ask.requestCode);
		shown.pause().stop(); // hidden while mapSearch shows
		// mapSearch is built from the intent main started, so it gets whatever extras the map page
		// passed.
		final mapSearch search = Robolectric.buildActivity(mapSearch.class, ask.intent).setup().get();
		final Spinner city = (Spinner) search.findViewById(R.id.spinner_city);
		// The city spinner is filled asynchronously; its selection is only meaningful once the
		// adapter has rows.
		Wait.until(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0);
		assertEquals("四川省", ((Spinner) search.findViewById(R.id.spinner_province)).getSelectedItem());
		assertEquals("成都市", city.getSelectedItem());
		// Index 5 of the 四川省 city list is 绵阳市, as the next assertion checks.
		city.setSelection(5);
		assertEquals("绵阳市", city.getSelectedItem());
		((EditText) search.findViewById(R.id.et_mapsearch)).setText("中学");
		search.findViewById(R.id.btn_mapsearch).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// restart, receiveResult and then resume deliver the result before onResume, in the order
		// Android uses when an activity returns to the front.
		shown.restart();
		shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		shown.resume();
		Wait.until(() -> rows(main).size() != 6);
		// The pause gives a second load time to arrive, so the single-row assertions below would
		// fail if it duplicated or restored sites.
		Thread.sleep(500); // room for a second load to land
		Wait.until(() -> true);
		assertEquals(Arrays.asList("绵阳中学考点"), rows(main));
		// allMarkers reads every itemized overlay, not only the newest, so 成都 markers left in an
		// older overlay would show up here.
		assertEquals(rows(main), allMarkers(main)); // the 成都 markers are gone
	}

	/** A saved city skips the geocoder; a city the service does not know gives no sites. */
	@Test
	public void savedCityWinsOverFixAndUnknownCityShowsNoSites() throws Exception {
		// The saved city is written before the activity is built, so the map page finds it on its
		// first load.
		new Funcs().writeFileSdcard(RuntimeEnvironment.getApplication(), "locationcity", "绵阳市");
		LocationClient.setStubFix(30.66, 104.07); // in 成都
		MainActivity main = openMap();
		Wait.until(() -> rows(main).size() == 3);
		assertEquals(MIANYANG, titles(main));
		assertEquals("绵阳市", new Funcs().readFileSdcard(main, "locationcity"));

		// The value is rewritten before a second MainActivity is opened, so that activity's map
		// page reads 自贡市.
		new Funcs().writeFileSdcard(main, "locationcity", "自贡市"); // no exam sites there
		final MainActivity other = openMap();
		MapFragment map = (MapFragment) page(other, 0);
		// With no sites the list gets an empty adapter, so the wait is for the adapter itself, not
		// for a row count.
		Wait.until(() -> list(other).getAdapter() != null);
		assertEquals("自贡市", map.city);
		assertEquals(0, lastOverlay(other).size());
		assertEquals(0, rows(other).size());
		assertEquals(9f, map(other).getController().getZoomLevel(), 0); // left where it was
	}

	/** A point far from every city → 获取地理信息失败, and the next fix tries again; the city is cut after 市. */
	@Test
	public void geocodeErrorToastsAndCityIsCutAtShi() throws Exception {
		LocationClient.setStubFix(45.0, 90.0);
		final MainActivity main = openMap();
		Wait.until(() -> "获取地理信息失败".equals(ShadowToast.getTextOfLatestToast()));
		final MapFragment map = (MapFragment) page(main, 0);
		// After the failed lookup, no city is set.
		assertEquals(null, map.city);

		LocationClient.setStubFix(31.90, 102.22); // 阿坝藏族羌族自治州: no 市 in its name
		// Moves the main looper's clock on by one second and runs anything posted there for that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until(() -> map.city != null);
		// A place name without 市 leaves an empty string, not null, and that empty string is also
		// what gets saved.
		assertEquals("", map.city);
		assertEquals("", new Funcs().readFileSdcard(main, "locationcity"));
	}

	/** Two reloads at once show each site once; a view built again stops the first view's location client. */
	@Test
	public void reloadsAtOnceAndViewBuiltAgain() throws Exception {
		new Funcs().writeFileSdcard(RuntimeEnvironment.getApplication(), "locationcity", "绵阳市");
		LocationClient.setStubFix(30.66, 104.07);
		final MainActivity main = openMap();
		Wait.until(() -> rows(main).size() == 3);
		final MapFragment map = (MapFragment) page(main, 0);
		// Two reloads started back to back, with no wait between them.
		map.upd();
		map.upd();
		Thread.sleep(500);
		Wait.until(() -> true);
		// The list and the markers must each hold the three 绵阳市 sites once, so the two reloads did
		// not both add their sites.
		assertEquals(MIANYANG, rows(main));
		assertEquals(MIANYANG, allMarkers(main));

		// Holds the first location client by reference so the rebuilt view's client can be told
		// apart from it.
		final Object first = field(map, "mLocClient");
		main.findViewById(R.id.listMenu_4).performClick(); // another page, then the map again
		Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("4") != null);
		main.findViewById(R.id.listMenu_2).performClick();
		Wait.until(() -> field(map, "mLocClient") != first);
		// The earlier client's started field must now be false.
		assertEquals(false, field(first, "started"));
	}

	/** x and y extras (microdegrees) centre the map there. */
	@Test
	public void xAndYExtrasCentreTheMap() throws Exception {
		// x carries the longitude and y the latitude, both as integer microdegrees, as the
		// assertions below compare.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("x", 104066000).putExtra("y", 30657000);
		MainActivity main = openMap(Robolectric.buildActivity(MainActivity.class, i).setup());
		assertEquals(30657000, map(main).getController().getCenter().getLatitudeE6());
		assertEquals(104066000, map(main).getController().getCenter().getLongitudeE6());
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
	 * is not found.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static MainActivity openMap() throws Exception {
		return openMap(Robolectric.buildActivity(MainActivity.class).setup());
	}

	static MainActivity openMap(ActivityController<MainActivity> shown) throws Exception {
		final MainActivity main = shown.get();
		main.findViewById(R.id.listMenu_2).performClick();
		// Waits until the list page (index 1) has a view, since rows and list read it.
		Wait.until(() -> main.mapPager != null && page(main, 1) != null && page(main, 1).getView() != null);
		return main;
	}

	static Fragment page(MainActivity main, int i) {
		MapViewPagerIndicatorFragment m = (MapViewPagerIndicatorFragment) main.getSupportFragmentManager().findFragmentByTag("2");
		// Uses the tag FragmentPagerAdapter gives each page, "android:switcher:" + pager id + ":"
		// + position; it returns null for a page not yet created.
		return m.getChildFragmentManager().findFragmentByTag("android:switcher:" + m.pager.getId() + ":" + i);
	}

	static MapView map(MainActivity main) {
		return (MapView) page(main, 0).getView().findViewById(R.id.bmapView);
	}

	@SuppressWarnings("unchecked")
	static ItemizedOverlay<OverlayItem> lastOverlay(MainActivity main) {
		// Keeps the last ItemizedOverlay in overlay order, or null if there is none.
		ItemizedOverlay<OverlayItem> last = null;
		for (Overlay o : map(main).getOverlays())
			if (o instanceof ItemizedOverlay)
				last = (ItemizedOverlay<OverlayItem>) o;
		return last;
	}

	static List<String> titles(MainActivity main) {
		List<String> l = new ArrayList<String>();
		for (OverlayItem item : lastOverlay(main).getAllItem())
			l.add(item.getTitle());
		return l;
	}

	@SuppressWarnings("unchecked")
	static List<String> allMarkers(MainActivity main) {
		List<String> l = new ArrayList<String>();
		for (Overlay o : map(main).getOverlays())
			if (o instanceof ItemizedOverlay)
				for (OverlayItem item : ((ItemizedOverlay<OverlayItem>) o).getAllItem())
					l.add(item.getTitle());
		return l;
	}

	static ListView list(MainActivity main) {
		return (ListView) page(main, 1).getView().findViewById(R.id.lv_news);
	}

	static List<String> rows(MainActivity main) {
		ListAdapter a = list(main).getAdapter();
		List<String> l = new ArrayList<String>();
		// A null adapter gives an empty list instead of an exception, so waits can poll before
		// loading ends.
		for (int i = 0; a != null && i < a.getCount(); i++)
			l.add(((kaodian) a.getItem(i)).examname);
		return l;
	}

	static Button popup(MainActivity main) {
		MapView mv = map(main);
		// Returns the first Button child of the MapView, or null when no popup is attached.
		for (int i = 0; i < mv.getChildCount(); i++)
			if (mv.getChildAt(i) instanceof Button)
				return (Button) mv.getChildAt(i);
		return null;
	}
}
