/*
 * Lists the exams stored as subscriptions and opens ksInfo_main for the tapped one. The table is
 * read once in onCreate and the database is closed straight away, so subscriptions changed after
 * this screen opened are not shown until it is created again. dataa backs the adapter and is
 * indexed by list position in the click handler.
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.Solvalio.adapter.ksInfoAdapter;
import com.Solvalio.entity.ksInfo_Exam;
import com.Solvalio.util.ksinfoDBAdapter;
import com.hzlh.Solvalio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的订阅：ksInfoList 中订阅的考试
 */
public class ksInfo_Order extends Activity {

	public List<ksInfo_Exam> dataa = new ArrayList<ksInfo_Exam>();
	ksInfoAdapter lvn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ksinfo_order);

		ksinfoDBAdapter dbAdapter = new ksinfoDBAdapter(this);
		dbAdapter.open();
		ksInfo_Exam[] exams = dbAdapter.queryAllData();
		dbAdapter.close();
		// 没有订阅时返回null，列表为空
		if (exams != null)
			dataa.addAll(Arrays.asList(exams));

		final ListView listView = (ListView) findViewById(R.id.lv_ksinfo_order);
		// newsframe_listitem 只显示名称，不需要订阅按钮
		lvn = new ksInfoAdapter(getLayoutInflater(), dataa, R.layout.newsframe_listitem, null);
		listView.setAdapter(lvn);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ksInfo_Order.this, ksInfo_main.class);
				// ksInfo_main reads these two extras with getInt and getString, so the id must
				// stay an int.
				intent.putExtra("ksinfoId", dataa.get(position).ExamId);
				intent.putExtra("ksinfoName", dataa.get(position).ExamName);
				// Marks the tapped row before leaving; notifyDataSetInvalidated makes the list
				// redraw its rows with the new selection.
				lvn.setSelectItem(position);
				lvn.notifyDataSetInvalidated();
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		ImageButton ib = (ImageButton) findViewById(R.id.imb_ksinfo_order_back);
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
			// Only the back key finishes with the reverse slide; any other key returns false
			// without calling super.
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}
}
