/*
 * Builds two sliding menus and sends the results of the search screens to the fragments that show
 * them. Request 1 copies province, city and kvalue into the map page's MapFragment. Requests 2 and
 * 3 copy etype, year and kvalue into the fragments tagged 8 and 9, then call upd on them.
 */
package com.Solvalio.sliding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.Solvalio.fragment.ViewPagerIndicatorFragment;
import com.Solvalio.sliding.fragment.CertificateListFragment;
import com.Solvalio.sliding.fragment.MapFragment;
import com.Solvalio.sliding.fragment.Menu2Fragment;
import com.Solvalio.sliding.fragment.MenuFragment;
import com.Solvalio.sliding.fragment.ResultsListFragment;
import com.hzlh.Solvalio.R;
import com.slidingmenu.lib2.SlidingMenu;

/**
 * Launcher. Shows the page tagged "0" (the home tabs) in R.id.content, with MenuFragment in the
 * left sliding menu and Menu2Fragment in the right one (sm2). Search screens started for a result
 * come back here: 1 the map search, 2 the certificate search, 3 the score search.
 */
public class MainActivity extends FragmentActivity {
	private SlidingMenu sm = null;
	public SlidingMenu sm2 = null;
	/** Set by MapViewPagerIndicatorFragment when it builds the map page. */
	public ViewPager mapPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// Both menus get two thirds of the screen width; a 720 px screen gives 720 * 2 / 3 = 480
		// px, and integer division drops any fraction.
		int behind = getResources().getDisplayMetrics().widthPixels * 2 / 3;

		sm = new SlidingMenu(this);
		sm.setMode(SlidingMenu.LEFT);
		sm.setBehindWidth(behind);
		sm.setMenu(R.layout.menu_frame);
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		sm2 = new SlidingMenu(this);
		sm2.setMode(SlidingMenu.RIGHT);
		sm2.setBehindWidth(behind);
		sm2.setMenu(R.layout.menu_frame2);
		sm2.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// Only a fresh start adds the pages; after recreation the FragmentManager restores them,
		// including the page tagged 0.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, new ViewPagerIndicatorFragment(), "0")
					.replace(R.id.menu_frame, new MenuFragment())
					.replace(R.id.menu_frame2, new Menu2Fragment()).commit();
		}

		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sm.toggle();
			}
		});
		findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sm2.toggle();
			}
		});
	}

	public SlidingMenu getSlidingMenu() {
		return sm;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search, or one that returned no intent, changes nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		switch (requestCode) {
		case 1: {
			// FragmentPagerAdapter.instantiateItem returns the fragment already attached for
			// position 0 when there is one, so the values reach the map page already in the pager.
			MapFragment map = (MapFragment) ((FragmentPagerAdapter) mapPager.getAdapter())
					.instantiateItem(mapPager, 0);
			map.province = data.getStringExtra("province");
			map.city = data.getStringExtra("city");
			map.kvalue = data.getStringExtra("kvalue");
		}
			break;
		case 2: {
			CertificateListFragment f = (CertificateListFragment) getSupportFragmentManager()
					.findFragmentByTag("8");
			f.etype = data.getIntExtra("etype", 0);
			// A missing year keeps the fragment's current year, while a missing etype becomes 0.
			f.year = data.getIntExtra("year", f.year);
			f.kvalue = data.getStringExtra("kvalue");
			// upd is called only after all three fields are assigned.
			f.upd();
		}
			break;
		case 3: {
			ResultsListFragment f = (ResultsListFragment) getSupportFragmentManager()
					.findFragmentByTag("9");
			f.etype = data.getIntExtra("etype", 0);
			f.year = data.getIntExtra("year", f.year);
			f.kvalue = data.getStringExtra("kvalue");
			f.upd();
		}
			break;
		}
	}
}
