/*
 * Binds a list of News items to rows in the item layout it is given, showing each title and a
 * publish-date line and using a holder on the view's tag so child views are found only once per
 * inflated row. The publisher and category text are written on each bind but their views are
 * always hidden. The position set through setSelectItem gets the pressed background. Every bind
 * also writes the title to the error log under the "newsdev" tag.
 */
package com.Solvalio.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Solvalio.entity.News;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.List;

public class lvNewsAdapter extends BaseAdapter {
	private List<News> data;
	private int listviewItem;
	private File cache;
	LayoutInflater layoutInflater;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public lvNewsAdapter(LayoutInflater layoutInflater, List<News> data,
			int listviewItem, File cache) {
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

		// A fresh row is inflated and its views cached in a new holder; a recycled row reads them
		// back from its tag.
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
		News news = data.get(position);

		textView.setText(news.Tit);
		// The date text is prefixed with a fixed label and concatenated, so a null PubDate shows
		// up as the text "null".
		tdate.setText("发布时间: " + news.PubDate);
		tpub.setText("发布人: " + news.Puber);
		// The publisher text is set and then hidden in the same bind, so it is never visible.
		tpub.setVisibility(TextView.GONE);

		// Both branches leave the category view GONE; when nt is present its type name is still
		// written into the hidden view.
		if (news.nt != null) {
			ttv.setText(news.nt.NewsTypeName);
			ttv.setVisibility(TextView.GONE);
		} else {
			ttv.setVisibility(TextView.GONE);
		}

		// Both branches set a background so a recycled row does not keep an earlier highlight.
		if (position == selectItem) {
			convertView.setBackgroundResource(R.drawable.list_bg_down);
		} else {
			convertView.setBackgroundResource(R.drawable.list_bg_up);
		}
		// Runs on every bind, so scrolling logs one line per row shown.
		Log.e("newsdev", "setText:" + news.Tit);
		return convertView;
	}

	/**
	 * Holder kept on the row view's tag, holding references to the row's child views.
	 */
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
	 * Only stores the index; the background changes the next time rows are bound.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
