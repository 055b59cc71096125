/*
 * Adapts a list of kaodian entries to rows of one TextView, reusing each row's TextView through
 * the view tag instead of looking it up again.
 */
package com.Solvalio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Solvalio.entity.kaodian;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists exam sites, each row its name with the address on a second line.
 */
public class kaodianAdapter extends BaseAdapter {
	private ArrayList<kaodian> data;
	private int listviewItem;
	private File cache;
	LayoutInflater layoutInflater;

	/**
	 * The row layout passed in must contain R.id.tv_ruletypeitem, because getView finds the text
	 * by that id.
	 */
	public kaodianAdapter(LayoutInflater layoutInflater, ArrayList<kaodian> data, int listviewItem, File cache) {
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
		kaodian kd = data.get(position);
		// A null address shows the name alone; an empty address still adds the line break, and
		// name A with address B shows A, a newline, then B.
		textView.setText(kd.address == null ? kd.examname : kd.examname + "\n" + kd.address);
		return convertView;
	}
}
