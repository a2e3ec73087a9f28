/*
 * Adapter for the points-rules list. add appends rules and notifies the view, and getView fills a
 * rulelistitem row with the title and content. The two TextViews are cached in a ViewHolder
 * attached to each recycled row.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.bean.RuleData;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 积分规则列表
 */
public class RulelistAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<RuleData> mList = new ArrayList<RuleData>();

	public class ViewHolder {
		public TextView title;
		public TextView content;
	}

	public RulelistAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 追加到已有规则之后并刷新
	 */
	public void add(Collection<RuleData> list) {
		// Earlier rules are kept, so adding the same batch twice shows each rule twice; unlike
		// CommentAdapter, nothing is cleared first.
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public RuleData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list has none to recycle; otherwise its cached holder is
		// reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.rulelistitem, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.rule_title);
			holder.content = (TextView) convertView.findViewById(R.id.rule_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RuleData data = mList.get(position);
		holder.title.setText(data.strTitle);
		holder.content.setText(data.strContent);
		return convertView;
	}
}
