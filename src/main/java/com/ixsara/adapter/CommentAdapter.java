/*
 * Backs a list of detail-page comments. add replaces the held comments and notifies the list.
 * getView inflates one comments row per item and shows the user, content, a star rating and the
 * time. Rows are reused through a ViewHolder kept in the view tag, so findViewById runs only when
 * a new row is created.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.bean.DetailData;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 详情页评论列表
 */
public class CommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty and is never null, so getCount is 0 before the first add.
	 */
	private ArrayList<DetailData.Comment> mList = new ArrayList<DetailData.Comment>();

	public class ViewHolder {
		public TextView user;
		public TextView content;
		public RatingBar score;
		public TextView time;
	}

	public CommentAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 换成这次回复里的评论并刷新：详情、提交评论和“更多”的回复各带一份从头开始的评论列表
	 */
	public void add(Collection<DetailData.Comment> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public DetailData.Comment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available; otherwise the holder stored by
		// setTag below is read back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comments, parent, false);
			holder = new ViewHolder();
			holder.user = (TextView) convertView.findViewById(R.id.com_user);
			holder.content = (TextView) convertView.findViewById(R.id.com_content);
			holder.score = (RatingBar) convertView.findViewById(R.id.com_score);
			holder.time = (TextView) convertView.findViewById(R.id.com_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DetailData.Comment comment = mList.get(position);
		holder.user.setText(comment.strCuser);
		holder.content.setText(comment.strContent);
		// 评分0-10，五星显示
		holder.score.setRating(comment.iCscore / 2f);
		holder.time.setText(comment.strTime);
		return convertView;
	}
}
