/*
 * Checks MainActivity's start screen and left menu. On launch the activity must show the home
 * title, a home fragment tagged "0" and a pager of seven titled pages. Tapping the title's left
 * button opens the sliding menu, and an entry swaps in the fragment under its own tag, closes the
 * menu and detaches home; tapping entry 0 attaches home again. A second test repeats the menu swap
 * after recreate() and reads the private touch mode of both sliding menus by reflection.
 */
package com.Solvalio.sliding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.Solvalio.SiteTest;
import com.Solvalio.Wait;
import com.Solvalio.fragment.ViewPagerIndicatorFragment;
import com.Solvalio.sliding.fragment.ExamPlanFragment;
import com.hzlh.Solvalio.R;
import com.slidingmenu.lib2.SlidingMenu;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the start screen and the left menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SiteTest {

	@Test
	public void startsOnHomeTabsAndMenuSwapsPage() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = (TextView) main.findViewById(R.id.titleText105);
		assertEquals("四川人事考试", title.getText().toString());
		Fragment home = main.getSupportFragmentManager().findFragmentByTag("0");
		assertTrue(home instanceof ViewPagerIndicatorFragment);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals("新闻中心", pager.getAdapter().getPageTitle(0));
		assertEquals("社会化", pager.getAdapter().getPageTitle(6));

		main.findViewById(R.id.title_left).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.listMenu_4).performClick();
		// The fragment for entry 4 is added asynchronously, so the test polls for its tag before
		// checking the title.
		Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("4") != null);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals("考试计划", title.getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("4") instanceof ExamPlanFragment);
		// Home is detached rather than removed, so the same instance is found again under tag "0"
		// and the wait below watches it reattach.
		assertTrue(home.isDetached());

		main.findViewById(R.id.listMenu_0).performClick();
		Wait.until(() -> !main.getSupportFragmentManager().findFragmentByTag("0").isDetached());
		assertEquals("四川人事考试", title.getText().toString());
	}

	/** After a rotation the retained home tabs and left menu act on the new activity. */
	@Test
	public void tabsAndMenuActOnTheActivityARotationMakes() throws Exception {
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
		// recreate() runs a configuration change; get() then returns the new activity, not the one
		// first built.
		shown.recreate();
		final MainActivity main = shown.get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		// After moving the pager off its first page, touch mode on both menus must be
		// TOUCHMODE_NONE.
		assertEquals(SlidingMenu.TOUCHMODE_NONE, touchMode(main.getSlidingMenu()));
		assertEquals(SlidingMenu.TOUCHMODE_NONE, touchMode(main.sm2));

		main.findViewById(R.id.title_left).performClick();
		main.findViewById(R.id.listMenu_4).performClick();
		Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("4") != null);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals("考试计划", ((TextView) main.findViewById(R.id.titleText105)).getText().toString());
	}

	// the stand-in keeps the mode but has no getter for it
	static int touchMode(SlidingMenu menu) throws Exception {
		// Reads the private touchModeAbove field; a rename throws NoSuchFieldException.
		Field f = SlidingMenu.class.getDeclaredField("touchModeAbove");
		f.setAccessible(true);
		return f.getInt(menu);
	}
}
