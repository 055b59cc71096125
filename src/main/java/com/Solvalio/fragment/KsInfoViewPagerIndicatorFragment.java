/*
 * Hosts a four-tab ViewPager under a TabPageIndicator strip and builds one page fragment per tab
 * on demand. onCreate makes the adapter once, because the instance is retained, and onCreateView
 * inflates the layout and then wires adapter, pager and indicator in that order. getItem picks the
 * page class from the tab title and passes ksinfoId to it, so that field has to be set before the
 * pager first creates its pages.
 */
package com.Solvalio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.Solvalio.Activity.ksInfo_main;
import com.Solvalio.sliding.fragment.ContentFragment;
import com.Solvalio.sliding.fragment.News_DynaFragment;
import com.Solvalio.sliding.fragment.dwFragment;
import com.Solvalio.sliding.fragment.ksInfo_ruleFragment;
import com.hzlh.Solvalio.R;
import com.viewpagerindicator.TabPageIndicator;

/*
 * 考试信息页 VP + Indicator
 */
public class KsInfoViewPagerIndicatorFragment extends Fragment 
             implements View.OnTouchListener{

	/**
	 * The array order is the tab order, and getItem dispatches on these exact literals.
	 */
	private static final String[] CONTENT = new String[] { "职位查询", "新闻中心", "政策法规","考试信息" };
	private View ContextView = null;
	
	VpAdapter adapter = null;
	ksInfo_main mMain = null;
	TabPageIndicator indicator = null;
	ViewPager pager = null;
	/**
	 * Copied into each page when getItem creates it, so later changes do not reach pages that are
	 * already built.
	 */
	public int ksinfoId=-1;//当前页标签匹配Id
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);	
		// Built on the child fragment manager, so the tab pages are children of this fragment
		// rather than of the activity.
		adapter = new VpAdapter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Taken here, not in onCreate, which a retained fragment skips for the activity a rotation
		// makes. Throws ClassCastException unless the host activity is ksInfo_main.
		mMain = (ksInfo_main) getActivity();
		ContextView = inflater.inflate(R.layout.simple_tabs_ksinfo, container, false);
		
		pager=(ViewPager) ContextView.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		
		indicator = (TabPageIndicator) ContextView.findViewById(R.id.indicator);
		// TabPageIndicator requires the pager to have an adapter already, which is why setAdapter
		// comes first.
		indicator.setViewPager(pager);

		// Set on the indicator, not the pager, because setViewPager made the indicator the pager's
		// listener, and it forwards page events to this one.
		indicator.setOnPageChangeListener(onPageChangeListener);

		return ContextView;
	}
	
	//检测vp的变化监听器，目前不做任何处理
	ViewPager.SimpleOnPageChangeListener  onPageChangeListener 
	=new ViewPager.SimpleOnPageChangeListener(){
		@Override
		public void onPageSelected(int position) {
		}					
	};
	
	class VpAdapter extends FragmentPagerAdapter {

		public VpAdapter(Fragment f) {
			super(f.getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			Fragment page = null;
			String title = CONTENT[position % CONTENT.length];
			// Titles are compared by reference, which matches only because both sides are
			// identical compile-time literals that Java interns.
			if(title=="职位查询")
			{
			 // Each page created here replaces the root view's touch listener, so the most
			 // recently created page gets the touches on that view.
			 page = new dwFragment(title,ksinfoId);////传对应变量！
			(ContextView).setOnTouchListener((dwFragment)page);
			}
			else if(title=="新闻中心")
			{
			 // One page class serves two tabs, which differ by the second argument: 1 here and 7
			 // for the exam tab.
			 page = new News_DynaFragment(title,1,ksinfoId);//传对应变量！
			(ContextView).setOnTouchListener((News_DynaFragment)page);
			}
			else if(title=="政策法规")
			{
			 page = new ksInfo_ruleFragment(title,ksinfoId);//传对应变量！
			(ContextView).setOnTouchListener((ksInfo_ruleFragment)page);
			}
			else if(title=="考试信息")//考试
			{
				page = new News_DynaFragment(title,7,ksinfoId);////传对应变量！
				(ContextView).setOnTouchListener((News_DynaFragment)page);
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
			// Upper-casing leaves these CJK titles unchanged; it would only change Latin letters.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false consumes nothing, so the touch goes on to other handlers.
		return false;
	}

}
