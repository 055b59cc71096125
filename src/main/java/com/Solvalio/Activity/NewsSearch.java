/*
 * Search form for news: a spinner of categories, each with a numeric ID, and a keyword box. The
 * button starts qResult_News with the chosen categoryId and the keyword text as "Kvalue".
 * categoryId starts at 1, the ID of the first list item, and changes only when the spinner reports
 * a selection.
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.hzlh.Solvalio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻查询
 * 
 * 
 * */

public class NewsSearch extends Activity {

	// 搜索框
	EditText et;

	/**
	 * Set on touch down and cleared on touch up.
	 */
	boolean etPressed = false;

	// spinner选择的id，新闻相关内容的类型，区分新闻；考试；公告；
	public int categoryId = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_query);

		Spinner categorySpinner = (Spinner) findViewById(R.id.spinner_newssearch);

		// Display text and category ID pairs; the list order is the spinner order, and the ID is
		// the value sent to the result screen.
		final List<CItem> lst = new ArrayList<CItem>();
		lst.add(new CItem(1, "新闻中心"));
		lst.add(new CItem(7, "考试信息"));
		lst.add(new CItem(14, "培训信息"));
		lst.add(new CItem(27, "公告栏"));
		lst.add(new CItem(30, "滚动条"));
		lst.add(new CItem(45, "公务员考试信息"));
		lst.add(new CItem(46, "职称资格考试信息"));
		lst.add(new CItem(61, "事业单位考试"));
		lst.add(new CItem(74, "社会化考试"));

		// ArrayAdapter shows each item through toString, which returns the Value text.
		ArrayAdapter<CItem> myaAdapter = new ArrayAdapter<CItem>(this,android.R.layout.simple_spinner_item, lst); 

		myaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		categorySpinner.setAdapter(myaAdapter);

		categorySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {// 被选择时的事件

				// position indexes lst directly because the adapter was built from the same list
				// in the same order.
				categoryId = lst.get(position).GetID();

			}

			public void onNothingSelected(AdapterView<?> parent) {// 没有被选择
															
			}

		});

		// 查询按钮
		Button btn = (Button) findViewById(R.id.button1);
		// 关键字搜索框
		et = (EditText) findViewById(R.id.tv_newssearchval);

		et.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					etPressed = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					etPressed = false;
				}
				// Returning false leaves the touch unconsumed, so the EditText still gets focus
				// and text input as usual.
				return false;
			}
		});

		btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(NewsSearch.this,qResult_News.class);
				intent.putExtra("categoryId", categoryId);
				// The keyword is sent as typed; an empty box sends an empty string.
				intent.putExtra("Kvalue", et.getText().toString());

				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

			}
		});

		ImageButton ib = (ImageButton) this.findViewById(R.id.imb_nq_back);
		ib.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});

	}

	// 后退事件实现
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// Only the back key finishes with the slide-out animation; other keys return false.
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/**
	 * Spinner item pairing a category ID with its label; the no-argument form gives ID 0 and an
	 * empty label.
	 */
	public class CItem {

		private int ID = 0;
		private String Value = "";

		public CItem() {
			ID = 0;
			Value = "";
		}

		public CItem(int _ID, String _Value) {
			ID = _ID;
			Value = _Value;
		}

		public String toString() {
			return Value;
		}

		public int GetID() {
			return ID;
		}

		public String GetValue() {
			return Value;
		}

	}

	// 显示提示消息
	private void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
