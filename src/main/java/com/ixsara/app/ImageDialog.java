/*
 * Shows the "content" extra in one of two layouts chosen by the integer "type" extra, then closes
 * itself after 3000 ms through a Timer. onDestroy cancels that timer, clears PageData.hasPop and
 * calls PageData.refreshMainInterface with ConfigData.ACTION_SCOREANIMAL, so those steps follow
 * whichever way the activity ends. The back key is consumed and cannot close it early.
 */
package com.ixsara.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.PageData;

import java.util.Timer;
import java.util.TimerTask;

public class ImageDialog extends Activity {

	ImageView imageView;
	TextView textView;
	int type = -1;
	TextView logintextView;

	View layout;
	Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_image);

		layout = findViewById(R.id.login_img_txt);
		imageView = (ImageView) findViewById(R.id.img_id);
		textView = (TextView) findViewById(R.id.flash_text);
		type = getIntent().getIntExtra("type", -1);

		String str = getIntent().getStringExtra("content");
		System.out.println("ImageDialog ==" + str);
		System.out.println("ImageDialog ==" + type);

		// Type 1 shows only the login_img_txt layout with the content; type 2 shows the
		// baozang_putong image and the content in flash_text. Any other value, including the -1
		// default for a missing extra, keeps the layout's own visibility and sets no text.
		if (type == 1) {
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);

			layout.setVisibility(View.VISIBLE);
			logintextView = (TextView) layout.findViewById(R.id.flash_text_src);
			logintextView.setText(str);

		} else if (type == 2) {
			imageView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.baozang_putong);
			textView.setText(str);
		}

		mTimer=new Timer();
		// The first run comes 3000 ms after creation on the timer's thread; the 3000 ms repeat
		// only matters until onDestroy cancels the timer.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				finish();
				System.out
						.println("PageData.refreshMainInterface ConfigData.ACTION_SCOREANIMAL");
			}
		}, 3000, 3000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mTimer.cancel();
		PageData.hasPop = false;
		PageData.refreshMainInterface(ConfigData.ACTION_SCOREANIMAL, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("onKeyDownKeyEvent.KEYCODE_BACK");
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
