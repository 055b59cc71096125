/*
 * Shows a two-tab ViewPager, a map page and a list page, under a TabPageIndicator, and logs each
 * lifecycle step. The adapter is created once because the instance is retained; onCreateView then
 * inflates the layout and wires adapter, pager and indicator. When the pager asks for a page,
 * getItem hands it the current pager, and creating the map page also stores that pager on the host
 * MainActivity.
 */
package com.Solvalio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Solvalio.sliding.MainActivity;
import com.Solvalio.sliding.fragment.ContentFragment;
import com.Solvalio.sliding.fragment.MapFragment;
import com.Solvalio.sliding.fragment.MapListFragment;
import com.hzlh.Solvalio.R;
import com.viewpagerindicator.TabPageIndicator;

public class MapViewPagerIndicatorFragment extends Fragment {

	private static final String[] CONTENT = new String[] { "地图", "列表" };
	private View ContextView = null;
	private View nContextView = null;
	
	mapVpAdapter adapter = null;
	MainActivity mMain = null;
	TabPageIndicator indicator = null;
	/**
	 * Replaced on every onCreateView; pages and the host activity receive it from getItem when
	 * their page is created.
	 */
	public ViewPager pager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);	
		adapter = new mapVpAdapter(this);
		Log.e("tanml", "onCreate:mapViewPager");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Taken here, not in onCreate, which a retained fragment skips for the activity a rotation
		// makes. The host must be MainActivity, and getItem casts it again to hand over the pager.
		mMain = (MainActivity) getActivity();
		ContextView = inflater.inflate(R.layout.map_tabs, container, false);
		
		pager=(ViewPager) ContextView.findViewById(R.id.mappager);
		pager.setAdapter(adapter);
		
		indicator = (TabPageIndicator) ContextView.findViewById(R.id.mapindicator);
		// TabPageIndicator requires the pager to have an adapter already, so setAdapter must come
		// first.
		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(onPageChangeListener);
		Log.e("tanml", "onCreateView:mapViewPager");
		
		return ContextView;
	}
	
	//检测vp的变化监听器，目前不做任何处理
	ViewPager.SimpleOnPageChangeListener  onPageChangeListener 
	=new ViewPager.SimpleOnPageChangeListener(){
		@Override
		public void onPageSelected(int position) {
		}					
	};
	
	class mapVpAdapter extends FragmentPagerAdapter {

		public mapVpAdapter(Fragment f) {
			super(f.getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			Fragment page = null;
			String title = CONTENT[position % CONTENT.length];
			// The reference comparison works only because these are the same interned literals as
			// the ones in CONTENT.
			if(title=="地图")
			{
			 // getItem runs only when the child manager holds no fragment for the position yet, so
			 // each page keeps the pager that was current when it was made.
			 page = new MapFragment();
			((MapFragment)page).pager = pager;
			((MainActivity) getActivity()).mapPager = pager;
			}
			else if(title=="列表")
			{
			 page = new MapListFragment();
				((MapListFragment)page).pager = pager;
			}
			else
			{
				page = new ContentFragment(title);
				(ContextView).setOnTouchListener((ContentFragment)page);
			}
			return page;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	@Override
	public void onDestroy() {
		// Each lifecycle override here only logs its own name at error level and defers to the
		// superclass; onSaveInstanceState logs after calling super.
		Log.e("tanml", "onDestroy:mapViewPager");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.e("tanml", "onDetach:mapViewPager");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.e("tanml", "onPause:mapViewPager");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e("tanml", "onResume:mapViewPager");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e("tanml", "onStart:mapViewPager");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e("tanml", "onStop:mapViewPager");
		super.onStop();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e("tanml", "onSaveInstanceState:mapViewPager");
	}

}
