package com.Solvalio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Solvalio.entity.RuleType;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.List;

/**
 * Lists type names (rule types, exam-info types), highlighting the selected row.
 */
public class RuleTypeAdapter extends BaseAdapter {
	private List<RuleType> data;
	private int listviewItem;
	private File cache;
	LayoutInflater layoutInflater;
	private int selectItem = -1;

	public RuleTypeAdapter(LayoutInflater layoutInflater, List<RuleType> data, int listviewItem, File cache) {
		this.data = data;
		this.listviewItem = listviewItem;
		this.cache = cache;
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
		TextView textView = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(listviewItem, null);
			textView = (TextView) convertView.findViewById(R.id.tv_ruletypeitem);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(data.get(position).name);

		// Both branches set the background because a recycled row may carry the highlight of
		// another position.
		if (position == selectItem) {
			convertView.setBackgroundResource(R.drawable.list_bg_down);
		} else {
			convertView.setBackgroundResource(R.drawable.list_bg_up);
		}
		return convertView;
	}

	/**
	 * -1 matches no position. The change shows on the next getView.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
