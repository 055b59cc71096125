/*
 * Adapts a list of Rule entries to rows built from a news-style item layout, showing each title
 * and its RuleFrom source while hiding the category and date views. The child views are found once
 * when a row is inflated and kept in a holder on the view's tag, so recycled rows read them from
 * there. One position can be marked as selected with the pressed background. setSelectItem only
 * stores that index, and rows pick it up the next time getView runs.
 */
package com.Solvalio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Solvalio.entity.Rule;
import com.hzlh.Solvalio.R;

import java.util.List;

public class RuleAdapter extends BaseAdapter {
	private List<Rule> data;
	private int listviewItem;
	LayoutInflater layoutInflater;
	/**
	 * -1 matches no position, since positions start at 0, so no row is highlighted until
	 * setSelectItem is called.
	 */
	private int selectItem = -1;

	public RuleAdapter(LayoutInflater layoutInflater, List<Rule> data,
			int listviewItem) {
		this.data = data;
		this.listviewItem = listviewItem;
		this.layoutInflater = layoutInflater;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DataWrapper dataWrapper = null;
		TextView textView = null;
		TextView ttv = null;
		TextView tdate = null;
		TextView tpub = null;

		// A fresh row is inflated and its views cached; a recycled row reuses the holder stored on
		// its tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(listviewItem, null);
			textView = (TextView) convertView.findViewById(R.id.tv_newslvitem);
			ttv = (TextView) convertView.findViewById(R.id.tv_newsLvitem_categ);
			tdate = (TextView) convertView
					.findViewById(R.id.tv_newslv_date_item);
			tpub = (TextView) convertView.findViewById(R.id.tv_newslv_pub_item);
			dataWrapper = new DataWrapper(textView, ttv, tdate, tpub);
			convertView.setTag(dataWrapper);
		} else {
			dataWrapper = (DataWrapper) convertView.getTag();
			textView = dataWrapper.textView;
			ttv = dataWrapper.ttv;
			tdate = dataWrapper.tdate;
			tpub = dataWrapper.tpub;
		}
		Rule rule = data.get(position);
		textView.setText(rule.Tit);

		// Category and date views are hidden on every bind, so only the title and source are ever
		// visible.
		ttv.setVisibility(TextView.GONE);
		tdate.setVisibility(TextView.GONE);
		tpub.setText(rule.RuleFrom);

		
		// Both branches set a background, so a recycled row that was highlighted before is reset
		// when it shows another position.
		if (position == selectItem) {
			convertView
					.setBackgroundResource(R.drawable.list_bg_down);
		} else {
			convertView.setBackgroundResource(R.drawable.list_bg_up);
		}
		
		return convertView;
	}

	private final class DataWrapper {
		public ImageView imageView;
		public TextView textView;
		public TextView ttv;
		public TextView tdate;
		public TextView tpub;

		public DataWrapper(TextView textView, TextView ttv, TextView tdate,
				TextView tpub) {
			super();
			this.textView = textView;
			this.ttv = ttv;
			this.tdate = tdate;
			this.tpub = tpub;
		}

	}

	/**
	 * Stores the index only; the highlight appears once the list rebinds its rows.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
