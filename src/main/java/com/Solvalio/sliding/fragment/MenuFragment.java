/*
 * Swaps the page in R.id.content when a row of the left menu is tapped, keeping one fragment per
 * page in the activity's FragmentManager under a string tag. index holds the tag of the page on
 * screen and right_index the id of its highlighted row. Each page case detaches the current page,
 * then attaches the target, or adds it on first use. It also restyles the two rows, sets the title
 * in titleText105 and updates both fields. Two rows start activities instead of swapping pages.
 * Tapping the row of the page already shown only toggles the menu. After the switch, any row but
 * listMenu_0 turns off touch on the content for both sliding menus.
 */
package com.Solvalio.sliding.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Solvalio.Activity.bangzhuList;
import com.Solvalio.Activity.ksInfo_Order;
import com.Solvalio.fragment.MapViewPagerIndicatorFragment;
import com.Solvalio.fragment.ViewPagerIndicatorFragment;
import com.Solvalio.sliding.MainActivity;
import com.hzlh.Solvalio.R;
import com.slidingmenu.lib2.SlidingMenu;

/**
 * Left menu that swaps the page shown in R.id.content. Each page is a fragment tagged with its
 * index as a string: "0" ViewPagerIndicatorFragment, "2" MapViewPagerIndicatorFragment, "3"
 * NewsFragment, "4"
 * ExamPlanFragment, "5" RuleFragment, "6" ksInfoFragment, "7" zkzListFragment, "8"
 * CertificateListFragment, "9" ResultsListFragment.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
	/**
	 * The starting values select the home page, tag "0", and its row, so the first switch detaches
	 * the fragment tagged "0".
	 */
	private int index = 0,right_index =R.id.listMenu_0;
	private ViewPager mViewPager = null;
	private FrameLayout mFrameLayout = null;
	private MainActivity mActivity = null;
	private View contextView = null;
	private FragmentManager fragmentManager = null;
	private Fragment contentFragment = null;
	/**
	 * The row that loses and the row that gains the pressed background during a switch.
	 */
	private TextView previousItem = null,selectedItem = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance outlives a rotation, so index and right_index persist across it.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken here, not in onCreate, which a retained fragment skips for the activity a rotation makes.
		mActivity = (MainActivity) getActivity();
		// The activity's manager, so tags are looked up among the fragments placed in the
		// activity's R.id.content.
		fragmentManager = mActivity.getSupportFragmentManager();

		contextView = inflater.inflate(R.layout.list_menu, container, false);

		LinearLayout layout = 
				(LinearLayout) contextView.findViewById(R.id.listMenu_layout);
		// Every direct child of listMenu_layout goes to onClick. listMenu_1 is also wired by id
		// over the whole inflated tree, so it reaches onClick wherever it sits. A child whose id
		// matches no case passes through the switch and only reaches the touch-mode block at the
		// end.
		for (int i = 0; i < layout.getChildCount(); i++) {
			layout.getChildAt(i).setOnClickListener(this);
		}
		
		((TextView) contextView.findViewById(R.id.listMenu_1)).setOnClickListener(this);
	
		return contextView;
	}
    
	private SlidingMenu getSlidingMenu() {
		return mActivity.getSlidingMenu();
	}
    public Fragment getCurItem(){
		// Returns the fragment registered under the current index tag, or null if none was added
		// under that tag.
		return fragmentManager.findFragmentByTag(Integer.valueOf(index).toString());
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens ksInfo_Order without changing index, so the page underneath stays current.
		case R.id.listMenu_1:
			{
				Intent intent_ksinfo_order=new Intent(getActivity(),
				ksInfo_Order.class);
				getActivity().startActivity(intent_ksinfo_order);
			}
            break;
		case R.id.listMenu_0://0是首页
            // Returning here skips the touch-mode block at the end, as every same-page check below
            // also does.
            if(index==0){
            	mActivity.getSlidingMenu().toggle();
                return ;
            }
            // right_index still names the row of the outgoing page, so that row is reset to the
            // normal selector before the home row is marked.
            previousItem = (TextView) contextView.findViewById(right_index);
            previousItem.setBackgroundResource(R.drawable.menu_left_selector);
            
            selectedItem = (TextView) contextView.findViewById(R.id.listMenu_0);
            selectedItem.setBackgroundResource(R.drawable.project_left_list_down);
            
            mActivity.getSlidingMenu().toggle();
            
            // The outgoing page must be in the manager under its tag. Detach drops its view but
            // keeps the instance registered, so a later findFragmentByTag finds it and attach
            // rebuilds its view.
            contentFragment = fragmentManager.findFragmentByTag(Integer.valueOf(index).toString());
            fragmentManager.beginTransaction().detach(contentFragment).commit();
            ViewPagerIndicatorFragment viewPagerIndicatorFragment = (ViewPagerIndicatorFragment) fragmentManager.findFragmentByTag("0");
            // The first visit adds a new ViewPagerIndicatorFragment under "0"; later visits
            // reattach the detached one.
            if(viewPagerIndicatorFragment == null){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if(viewPagerIndicatorFragment == null){
                	viewPagerIndicatorFragment = new ViewPagerIndicatorFragment();
                }
                transaction.add(R.id.content, viewPagerIndicatorFragment, "0").commit();
            }else{
                fragmentManager.beginTransaction().attach(viewPagerIndicatorFragment).commit();
            }
            TextView s = (TextView) getActivity() .findViewById(R.id.titleText105);
            s.setText("四川人事考试");
            // Home never reaches the touch-mode block below, so the touch modes stay as the
            // previous switch left them.
            index = 0;
            right_index = R.id.listMenu_0;
            break ;
		// News page: tag "3", row listMenu_3.
		case R.id.listMenu_3://3是新闻动态
			if(index==3){
				mActivity.getSlidingMenu().toggle();
				return ;
			}
			mActivity.getSlidingMenu().toggle();
			previousItem = (TextView) contextView.findViewById(right_index);
			previousItem.setBackgroundResource(R.drawable.menu_left_selector);

			selectedItem = (TextView) contextView.findViewById(R.id.listMenu_3);
			selectedItem.setBackgroundResource(R.drawable.project_left_list_down);

			TextView s3 = (TextView) getActivity() .findViewById(R.id.titleText105);
			s3.setText("新闻动态");

			Fragment f3 = fragmentManager.findFragmentByTag(Integer.valueOf(index).toString());
			fragmentManager.beginTransaction().detach(f3).commit();

			Fragment me3 = fragmentManager.findFragmentByTag("3");
			if(me3 == null){
				// On the first visit a NewsFragment is built with its title string and added under
				// "3".
				fragmentManager.beginTransaction().add(R.id.content, new NewsFragment("新闻动态"), "3").commit();
			}else{
				fragmentManager.beginTransaction().attach(me3).commit();
			}
			index = 3;
			right_index = R.id.listMenu_3;
			break ;

		// Map page: tag "2", MapViewPagerIndicatorFragment, row listMenu_2.
		case R.id.listMenu_2://2是考点地图  
			if(index==2){
				mActivity.getSlidingMenu().toggle();
            	return ;
            }
			mActivity.getSlidingMenu().toggle();
            previousItem = (TextView) contextView.findViewById(right_index);
            previousItem.setBackgroundResource(R.drawable.menu_left_selector);
            
            selectedItem = (TextView) contextView.findViewById(R.id.listMenu_2);
            selectedItem.setBackgroundResource(R.drawable.project_left_list_down);
			 
            TextView s1 = (TextView) getActivity() .findViewById(R.id.titleText105);
			s1.setText("考点地图");
			// Choosing the map turns off touch on the content of the activity's getSlidingMenu
			// before the fragment swap.
			mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			Fragment f2 = fragmentManager.findFragmentByTag(Integer.valueOf(index).toString());
            fragmentManager.beginTransaction().detach(f2).commit();
            
            Fragment me2 = fragmentManager.findFragmentByTag("2");
            if(me2 == null){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if(me2 == null){
                	me2 = new MapViewPagerIndicatorFragment();
                }
                transaction.add(R.id.content, me2, "2").commit();
            }else{
                fragmentManager.beginTransaction().attach(me2).commit();
            }
          index = 2;
          right_index = R.id.listMenu_2;
          break ;
          
		// Policy page: tag "5", RuleFragment, row listMenu_zcfg. The same-page check compares
		// index with 5, not with the row id.
		case R.id.listMenu_zcfg:
			if(index==5){
				mActivity.getSlidingMenu().toggle();
              	return ;
            }
			mActivity.getSlidingMenu().toggle();
            previousItem = (TextView) contextView.findViewById(right_index);
            previousItem.setBackgroundResource(R.drawable.menu_left_selector);
            
            selectedItem = (TextView) contextView.findViewById(R.id.listMenu_zcfg);
            selectedItem.setBackgroundResource(R.drawable.project_left_list_down);
            
            TextView s5 = (TextView) getActivity() .findViewById(R.id.titleText105);
            s5.setText("政策法规");
            
			// Example: with the news page shown, index is 3, so f5 is the fragment tagged "3".
			// After the commits below, index is 5 and right_index is listMenu_zcfg, and a second
			// tap on this row returns at the index == 5 check.
			Fragment f5 = fragmentManager.findFragmentByTag(Integer.valueOf(index).toString());
            fragmentManager.beginTransaction().detach(f5).commit();
            
            Fragment me5 = fragmentManager.findFragmentByTag("5");
            if(me5 == null){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if(me5 == null){
                	me5 = new RuleFragment();
                }
                transaction.add(R.id.content, me5, "5").commit();
            }else{
                fragmentManager.beginTransaction().attach(me5).commit();
            }
          index = 5;
          right_index = R.id.listMenu_zcfg;
          break ;
          
		// Exam info page: tag "6", ksInfoFragment, row listMenu_ksinfo.
		case R.id.listMenu_ksinfo:
		  if(index==6){
				mActivity.getSlidingMenu().toggle();
              	return ;
            }
		  mActivity.getSlidingMenu().toggle();
            previousItem = (TextView) contextView.findViewById(right_index);
            previousItem.setBackgroundResource(R.drawable.menu_left_selector);
            
            selectedItem = (TextView) contextView.findViewById(R.id.listMenu_ksinfo);
            selectedItem.setBackgroundResource(R.drawable.project_left_list_down);
            
          TextView s6 = (TextView) getActivity() .findViewById(R.id.titleText105);
          s6.setText("考试信息");

          Fragment f6 = fragmentManager.findFragmentByTag(Integer.valueOf(index).toString());
          fragmentManager.beginTransaction().detach(f6).commit();
          
          Fragment me6 = fragmentManager.findFragmentByTag("6");
          if(me6 == null){
              FragmentTransaction transaction = fragmentManager.beginTransaction();
              if(me6 == null){
            	  me6 = new ksInfoFragment();
              }
              transaction.add(R.id.content, me6, "6").commit();
          }else{
              fragmentManager.beginTransaction().attach(me6).commit();
          }
        index = 6;
        right_index = R.id.listMenu_ksinfo;
        break ;
        
		// Exam plan page: tag "4", ExamPlanFragment, row listMenu_4.
		case R.id.listMenu_4:
		  if(index==4){
				mActivity.getSlidingMenu().toggle();
                return ;
            }
		  mActivity.getSlidingMenu().toggle();
            previousItem = (TextView) contextView.findViewById(right_index);
            previousItem.setBackgroundResource(R.drawable.menu_left_selector);
            
            selectedItem = (TextView) contextView.findViewById(R.id.listMenu_4);
            selectedItem.setBackgroundResource(R.drawable.project_left_list_down);
            
          TextView s4 = (TextView) getActivity() .findViewById(R.id.titleText105);
          s4.setText("考试计划");

          Fragment f4 = fragmentManager.findFragmentByTag(Integer.valueOf(index).toString());
          fragmentManager.beginTransaction().detach(f4).commit();
          
          Fragment me4 = fragmentManager.findFragmentByTag("4");
          if(me4 == null){
              FragmentTransaction transaction = fragmentManager.beginTransaction();
              if(me4 == null){
            	  me4 = new ExamPlanFragment();
              }
              transaction.add(R.id.content, me4, "4").commit();
          }else{
              fragmentManager.beginTransaction().attach(me4).commit();
          }
        index = 4;
        right_index = R.id.listMenu_4;
        break ;
       
		// Admission ticket page: tag "7", zkzListFragment, row listMenu_zkz.
		case R.id.listMenu_zkz:
		  if(index==7){
				mActivity.getSlidingMenu().toggle();
            return ;
          }
		  mActivity.getSlidingMenu().toggle();
          previousItem = (TextView) contextView.findViewById(right_index);
          previousItem.setBackgroundResource(R.drawable.menu_left_selector);
          
          selectedItem = (TextView) contextView.findViewById(R.id.listMenu_zkz);
          selectedItem.setBackgroundResource(R.drawable.project_left_list_down);
          
          TextView s7 = (TextView) getActivity() .findViewById(R.id.titleText105);
          s7.setText("准考证查询");
          
        Fragment f7 = fragmentManager.findFragmentByTag(Integer.valueOf(index).toString());
        fragmentManager.beginTransaction().detach(f7).commit();
        
        Fragment me7 = fragmentManager.findFragmentByTag("7");
        if(me7 == null){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(me7 == null){
            	me7 = new zkzListFragment();
            }
            transaction.add(R.id.content, me7, "7").commit();
        }else{
            fragmentManager.beginTransaction().attach(me7).commit();
        }
      index = 7;
      right_index = R.id.listMenu_zkz;
      break ;
      
		// Certificate page: tag "8", CertificateListFragment, row listMenu_zs.
		case R.id.listMenu_zs:
		  if(index==8){
				mActivity.getSlidingMenu().toggle();
              return ;
          }
		  mActivity.getSlidingMenu().toggle();
          previousItem = (TextView) contextView.findViewById(right_index);
          previousItem.setBackgroundResource(R.drawable.menu_left_selector);
          
          selectedItem = (TextView) contextView.findViewById(R.id.listMenu_zs);
          selectedItem.setBackgroundResource(R.drawable.project_left_list_down);
          
          TextView s8 = (TextView) getActivity() .findViewById(R.id.titleText105);
          s8.setText("证书查询");
          
        Fragment f8 = fragmentManager.findFragmentByTag(Integer.valueOf(index).toString());
        fragmentManager.beginTransaction().detach(f8).commit();
        
        Fragment me8 = fragmentManager.findFragmentByTag("8");
        if(me8 == null){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(me8 == null){
            	me8 = new CertificateListFragment();
            }
            transaction.add(R.id.content, me8, "8").commit();
        }else{
            fragmentManager.beginTransaction().attach(me8).commit();
        }
      index = 8;
      right_index = R.id.listMenu_zs;
      break ;
      
		// Results page: tag "9", ResultsListFragment, row listMenu_cj.
		case R.id.listMenu_cj:
		  if(index==9){
				mActivity.getSlidingMenu().toggle();
              return ;
          }
		  mActivity.getSlidingMenu().toggle();
          previousItem = (TextView) contextView.findViewById(right_index);
          previousItem.setBackgroundResource(R.drawable.menu_left_selector);
          
          selectedItem = (TextView) contextView.findViewById(R.id.listMenu_cj);
          selectedItem.setBackgroundResource(R.drawable.project_left_list_down);
          
          TextView s9 = (TextView) getActivity() .findViewById(R.id.titleText105);
          s9.setText("成绩查询");
          
        Fragment f9 = fragmentManager.findFragmentByTag(Integer.valueOf(index).toString());
        fragmentManager.beginTransaction().detach(f9).commit();
        
        Fragment me9 = fragmentManager.findFragmentByTag("9");
        if(me9 == null){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(me9 == null){
            	me9 = new ResultsListFragment();
            }
            transaction.add(R.id.content, me9, "9").commit();
        }else{
            fragmentManager.beginTransaction().attach(me9).commit();
        }
      index = 9;
      right_index = R.id.listMenu_cj;
      break ;

		
		// Opens bangzhuList and turns off touch on the content for the activity's main menu; index
		// stays unchanged.
		case R.id.listMenu_bangzhu:
		{
			Intent intent_bangzhu=new Intent(getActivity(),
					bangzhuList.class);
					getActivity().startActivity(intent_bangzhu);
					mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
			break;
		}
		// Reached by every row except listMenu_0 that does not return early, including the two
		// activity launchers. Example: tapping listMenu_zs while on home ends with both
		// getSlidingMenu() and sm2 set to TOUCHMODE_NONE.
		if(v.getId() != R.id.listMenu_0){
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			mActivity.sm2.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

}
