/*
 * Lists score records, as date header rows of type 1 and amount rows of type 2, followed by one
 * footer row whose type the caller sets through setType_last: 3 for loading, 4 for load failed, 5
 * for a plain text view. getView inflates the layout for each type, keeps its views in a
 * ViewHolder tag, and then fills them. Amounts get a minus sign when the adapter's type string is
 * CONSUME and a plus sign when it is INCOME. Tapping the failed footer calls the retry callback's
 * retrylist.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.bean.MyScoreDetailData;
import com.ixsara.inter.retry;
import com.ixsara.widget.LoadingView;

import java.util.ArrayList;

public class MyScoreDetailAdapter extends BaseAdapter {

	private LayoutInflater inFlater;
	private ArrayList<MyScoreDetailData> list;
	public static int TYPE_LAST_LOADING = 3; // 正在加载
	public static int TYPE_LAST_LOADFAIL = 4; // 加载失败
	public static int TYPE_LAST_NOCONNT = 5;
	private View retryView;
	private TextView tvRetry;
	private View loadingView;
	private View viewTextView;
	private retry ret;
	private String type;
	private Context context;
	private int type_last;
	/**
	 * Nineteen frames for the loading footer's animation.
	 */
	int[] resIds = new int[19];

	public MyScoreDetailAdapter(Context context, String type,
			ArrayList<MyScoreDetailData> list, retry ret) {
		this.list = list;
		this.context = context;
		this.type = type;
		this.ret = ret;
		this.inFlater = LayoutInflater.from(context);
		this.retryView = inFlater.inflate(R.layout.nextpage_loadfailed, null);
		this.loadingView = inFlater.inflate(R.layout.nextpage_loading, null);
		this.tvRetry = (TextView) this.retryView
				.findViewById(R.id.loadfailed_info);
		// loading animation frames: ten ascending drawables, then back down
		for (int i = 0; i < resIds.length; i++) {
			// Indices 0 to 9 step up by one from the first base; indices 10 to 18 step down from
			// the second base, so index 18 gives 0x7f0200c5 - 8, which is the first base value
			// again.
			if (i < 10) {
				resIds[i] = 0x7f0200bd + i;
			} else {
				resIds[i] = 0x7f0200c5 + (10 - i);
			}
		}
		this.viewTextView = inFlater.inflate(R.layout.textview, null);
	}

	@Override
	public int getCount() {
		// One row more than the list holds, for the footer.
		return list.size() + 1;
	}

	@Override
	public int getViewTypeCount() {
		// Six types allow the values 0 to 5, which covers the case values 1 to 5 used in getView.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is the footer and takes type_last; every other row uses its record's
		// Type.
		return position == list.size() ? type_last : list.get(position).Type;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		// Each type inflates its own layout and fills only the holder fields it uses.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case 1: // date
				convertView = inFlater.inflate(R.layout.item_myscore_date, null);
				holder.view_date = (TextView) convertView
						.findViewById(R.id.item_myscore_date_tv);
				break;
			case 2: // detail
				convertView = inFlater.inflate(R.layout.item_myscore_detail,
						null);
				holder.view_detail_left = (TextView) convertView
						.findViewById(R.id.item_myscore_detail_tvleft);
				holder.view_detail_right = (TextView) convertView
						.findViewById(R.id.item_myscore_detail_tvright);
				break;
			case 3: // footer loading
				convertView = inFlater
						.inflate(R.layout.nextpage_loading, null);
				holder.loading = (LoadingView) convertView
						.findViewById(R.id.refresh_bar);
				break;
			case 4: // footer load failed
				convertView = inFlater.inflate(R.layout.nextpage_loadfailed,
						null);
				// The failed footer reuses view_date for its message text.
				holder.view_date = (TextView) convertView
						.findViewById(R.id.loadfailed_info);
				break;
			case 5:
				convertView = inFlater.inflate(R.layout.textview, null);
				break;
			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
		case 1:
			holder.view_date.setText(list.get(position).date);
			break;
		case 2:
			holder.view_detail_left.setText(list.get(position).tital);
			// The adapter's type string picks the sign, shown in the same colour for both; any
			// other type leaves the right text as the reused view last held it.
			if (this.type.equals("CONSUME")) {
				holder.view_detail_right.setText(Html.fromHtml("<font color="
						+ "#9D6AC8" + ">-  "
						+ list.get(position).size + "</font>"));
			} else if (this.type.equals("INCOME")) {
				holder.view_detail_right.setText(Html.fromHtml("<font color="
						+ "#9D6AC8" + ">+  "
						+ list.get(position).size + "</font>"));
			}
			break;
		case 3:
			// Frames and duration are set again on every bind of the loading footer.
			holder.loading.setImageResources(resIds);
			holder.loading.setDuration(100);
			break;
		case 4:
			SpannableString strLoadfailed = new SpannableString(
					inFlater.getContext().getString(R.string.networkfailed_tip));
			// Colour and underline cover characters 8 and 9 of the tip, since the end index 10 is
			// exclusive; a tip shorter than 10 characters makes setSpan throw.
			strLoadfailed.setSpan(new ForegroundColorSpan(0xFFFF9630), 8, 10,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			strLoadfailed.setSpan(new UnderlineSpan(), 8, 10,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.view_date.setText(strLoadfailed);
			// The whole message text accepts the tap, not just the highlighted characters.
			holder.view_date.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no callback given, the tap does nothing.
					if (ret != null) {
						ret.retrylist();
					}
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}

	public int getType_last() {
		return type_last;
	}

	/**
	 * The new footer type is shown only after the list next redraws its rows, for example after
	 * notifyDataSetChanged.
	 */
	public void setType_last(int type_last) {
		this.type_last = type_last;
	}

	public static class ViewHolder {
		public TextView view_detail_left;
		public TextView view_detail_right;
		public TextView view_date;
		public LoadingView loading;
	}
}
