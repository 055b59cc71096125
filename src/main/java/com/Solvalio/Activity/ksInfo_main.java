/*
 * Shows one exam's title bar and hosts a KsInfoViewPagerIndicatorFragment in
 * R.id.ksinfo_main_content, handing it the exam id read from the launching intent.
 */
package com.Solvalio.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Solvalio.fragment.KsInfoViewPagerIndicatorFragment;
import com.hzlh.Solvalio.R;

/**
 * 考试信息主页：职位查询、新闻中心、政策法规、考试信息
 * 需要 extras：ksinfoId (int)、ksinfoName (String)
 */
public class ksInfo_main extends FragmentActivity {

	public int ksinfoId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ksinfo_main);

		Bundle bundle = getIntent().getExtras();
		// A missing ksinfoId reads as 0, the default of Bundle.getInt.
		ksinfoId = bundle.getInt("ksinfoId");
		TextView title = (TextView) findViewById(R.id.tv_ksinfo_main_title);
		// A missing ksinfoName gives null, which leaves the title empty.
		title.setText(bundle.getString("ksinfoName"));

		// 碎片保留实例，重建时由FragmentManager恢复（进程恢复时其字段已失，故仍交考试id）
		KsInfoViewPagerIndicatorFragment f = savedInstanceState == null ? new KsInfoViewPagerIndicatorFragment()
				: (KsInfoViewPagerIndicatorFragment) getSupportFragmentManager().findFragmentById(R.id.ksinfo_main_content);
		// 子页创建时读取考试id
		f.ksinfoId = ksinfoId;
		// Only a fresh start adds the fragment; after recreation the FragmentManager already holds
		// the restored one, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.ksinfo_main_content, f).commit();
		}

		// The title-bar button finishes with the same reverse slide as the back key.
		ImageButton ib = (ImageButton) findViewById(R.id.imb_ksinfo_main_back);
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	// 后退事件实现
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}
}
