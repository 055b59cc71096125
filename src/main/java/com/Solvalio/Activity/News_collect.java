/*
 * Lists saved favourites by title, opens one on tap and deletes it on long press. The
 * newsDBAdapter is opened in onCreate and stays open until onDestroy, because load runs again
 * after every delete. load replaces items and rebuilds the adapter from it in the same order, so a
 * list position is always an index into items.
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.Solvalio.util.newsDBAdapter;
import com.hzlh.Solvalio.R;

/**
 * 收藏：NewsDetail (NewsCat 1) 与 RuleDetail (NewsCat 0) 收藏的内容，长按删除
 */
public class News_collect extends Activity {

	private newsDBAdapter dbAdapter;
	private ListView listView;
	/**
	 * Written only by load and read by position in both click listeners, so it must always be
	 * replaced together with the adapter.
	 */
	private com.Solvalio.entity.News_collect[] items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_collect);

		dbAdapter = new newsDBAdapter(this);
		dbAdapter.open();

		listView = (ListView) findViewById(R.id.lv_collect);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				com.Solvalio.entity.News_collect item = items[position];
				Intent intent = new Intent();
				// Only NewsCat 1 goes to NewsDetail with the id as nId; every other value, not
				// just 0, goes to RuleDetail with rId.
				if (item.NewsCat == 1) {
					intent.setClass(News_collect.this, NewsDetail.class);
					intent.putExtra("nId", item.NewsId);
				} else {
					intent.setClass(News_collect.this, RuleDetail.class);
					intent.putExtra("rId", item.NewsId);
				}
				intent.putExtra("title", item.NewsName);
				intent.putExtra("npath", item.URL);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// 长按删除
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				com.Solvalio.entity.News_collect item = items[position];
				dbAdapter.deleteOneData(item.NewsId, item.NewsType, item.NewsCat);
				// Rereads the table after the delete so items and the visible rows stay aligned.
				load();
				// Returning true consumes the long press, so the item click does not also open the
				// deleted item.
				return true;
			}
		});
		load();

		ImageButton ib = (ImageButton) findViewById(R.id.imb_collect_back);
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	// 读取收藏并刷新列表
	private void load() {
		items = dbAdapter.queryAllData();
		// An empty array keeps items.length and the click handlers valid and shows an empty list.
		if (items == null)
			items = new com.Solvalio.entity.News_collect[0];
		String[] names = new String[items.length];
		for (int i = 0; i < items.length; i++)
			names[i] = items[i].NewsName;
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onDestroy() {
		dbAdapter.close();
		super.onDestroy();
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
