/*
 * Generic host screen. It sets an optional title from a string resource id. On first creation
 * only, it instantiates the Fragment class named in the intent into content_frame and passes the
 * whole extras bundle as that fragment's arguments.
 */
package com.ixsara.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ixsara.R;

/**
 * 子页面：显示extra "fragment"（类名）指定的Fragment，其余extra作为它的参数，
 * extra "title"（字符串资源id，0为无标题）为标题
 */
public class SubActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub);

		int title = getIntent().getIntExtra("title", 0);
		if (title != 0) {
			((TextView) findViewById(R.id.tv_title)).setText(title);
		}
		// 重建时Fragment由系统恢复
		if (savedInstanceState == null) {
			Fragment fragment = Fragment.instantiate(this,
					getIntent().getStringExtra("fragment"), getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, fragment).commit();
		}
	}
}
