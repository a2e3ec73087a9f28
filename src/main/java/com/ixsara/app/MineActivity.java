/*
 * Shows the user's own score list through MyScoreListCommand bound to the list_content view, with
 * an image loader for its pictures. The first page is requested only when the adapter is still
 * empty. A back button finishes the screen with a slide-out animation.
 */
package com.ixsara.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.util.AsyncImageLoader;

/**
 * 我的评价
 * 
 *
 */
public class MineActivity extends AnalyticsActivity {

	private MyScoreListCommand mListCommand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		setTitle();
		mListCommand = new MyScoreListCommand(this, "userscore", null, null, " ", 0, findViewById(R.id.list_content));
		mListCommand.loader = new AsyncImageLoader(this);
		// Requests data only when the adapter holds no items yet.
		if (mListCommand.listAdapter.getCount() == 0) {
			mListCommand.requestProductsData(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list request is cancelled, and the loader cancelled and cleared, so that no
		// callbacks outlive the screen.
		if (mListCommand.task != null) {
			mListCommand.task.cancel(true);
		}
		if (mListCommand.loader != null) {
			mListCommand.loader.onCancelled();
			mListCommand.loader = null;
		}
	}

	private void setTitle() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_mine);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit transition with a slide out to the left.
		overridePendingTransition(R.anim.non, R.anim.slide_out_left);
	}
}
