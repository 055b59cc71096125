/*
 * Shows a list of Exam entries as rows in a news-style item layout, with the exam name, an
 * optional category label and the date and publisher views hidden. The child views are looked up
 * once per inflated row and kept in a holder on its tag. Each bind passes the screen density and
 * 65.0 to Funcs.dip2px and applies the result as the title's minimum height. The row whose
 * position equals selectItem gets the pressed background and every other row gets the normal one.
 */
package com.Solvalio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Solvalio.entity.Exam;
import com.Solvalio.util.Funcs;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.List;

public class certificatelistAdapter extends BaseAdapter {
	private List<Exam> data;
	private int listviewItem;
	private File cache;
	LayoutInflater layoutInflater;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public certificatelistAdapter(LayoutInflater layoutInflater, List<Exam> data, int listviewItem, File cache) {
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
		DataWrapper dataWrapper = null;
		TextView textView = null;
		TextView ttv = null;
		TextView tdate = null;
		TextView tpub = null;

		// When no recycled view is given, the layout is inflated and its text views are stored in
		// a new holder on the tag; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(listviewItem, null);
			textView = (TextView) convertView.findViewById(R.id.tv_newslvitem);
			ttv = (TextView) convertView.findViewById(R.id.tv_newsLvitem_categ);
			tdate = (TextView) convertView.findViewById(R.id.tv_newslv_date_item);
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
		// The minimum height is recomputed from the current display density on every bind,
		// recycled rows included.
		int minHeight = Funcs.dip2px(convertView.getResources().getDisplayMetrics().density, 65.0F);
		textView.setMinHeight(minHeight);
		Exam exam = data.get(position);
		 
		textView.setText(exam.ExamName);
		

		// The label is explicitly shown or hidden each time, because a recycled row may carry an
		// earlier exam's category.
		if (exam.et != null) {
			ttv.setVisibility(TextView.VISIBLE);
			ttv.setText(exam.et.ExamTypeName);
		} else {
			ttv.setVisibility(TextView.GONE);
		}

		// Date and publisher views are never filled by this adapter and stay hidden for every row.
		tdate.setVisibility(TextView.GONE);
		tpub.setVisibility(TextView.GONE);

		// Both branches set a background so the highlight does not stay on a recycled row.
		if (position == selectItem) {
			convertView.setBackgroundResource(R.drawable.list_bg_down);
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

		public DataWrapper(ImageView imageView, TextView textView) {
			super();
			this.imageView = imageView;
			this.textView = textView;
		}

		public DataWrapper(TextView textView, TextView ttv, TextView tdate, TextView tpub) {
			super();
			this.textView = textView;
			this.ttv = ttv;
			this.tdate = tdate;
			this.tpub = tpub;
		}

	}

	/**
	 * Only stores the index; it takes effect the next time rows are bound.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
