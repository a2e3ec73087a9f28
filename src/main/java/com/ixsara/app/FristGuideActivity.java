/*
 * Shows the activity_guide layout as a screen left only through its firstfuide_btnexperi button,
 * which finishes it; onKeyDown returns true for the back key so it is consumed, and other keys go
 * to AnalyticsActivity's handling.
 */
package com.ixsara.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixsara.R;

/**
 * 
 * 类说明:引导页，屏蔽返回键
 * 
 */
public class FristGuideActivity extends AnalyticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide);

		findViewById(R.id.firstfuide_btnexperi).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						FristGuideActivity.this.finish();
					}
				});
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
}
