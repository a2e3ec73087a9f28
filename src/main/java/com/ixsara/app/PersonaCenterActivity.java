/*
 * Personal center screen that shows the bound phone number with four digits masked and links to
 * phone rebinding, the score list and personal info. It registers with PageData as a MainInterface
 * in onCreate and unregisters in onDestroy. Meanwhile, refresh with ACTION_REFRESHALL redraws the
 * masked number from UserData.userphone.
 */
package com.ixsara.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.UserData;
import com.ixsara.inter.MainInterface;
import com.ixsara.util.JumpUtil;

public class PersonaCenterActivity extends AnalyticsActivity implements View.OnClickListener,MainInterface{

	View bindPhoneView,scoreListView,userInfoView;
	TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		setTitle();
		PageData.addMainInterface(this);
		textView = (TextView)findViewById(R.id.bindphone);
		bindPhoneView = findViewById(R.id.bindphonelaout);
		scoreListView = findViewById(R.id.myscorelist);
		userInfoView = findViewById(R.id.userinfo);
		bindPhoneView.setOnClickListener(this);
		scoreListView.setOnClickListener(this);
		userInfoView.setOnClickListener(this);
		// Replaces indices 3 to 6 with asterisks, so 12345678901 becomes 123****8901. A number
		// shorter than 7 characters throws on the array write, and the catch falls back to showing
		// it unmasked.
		char[] maskedPhone = UserData.userphone.toCharArray();
		try {
			maskedPhone[3]='*';
			maskedPhone[4]='*';
			maskedPhone[5]='*';
			maskedPhone[6]='*';
		} catch (Exception e) {
			maskedPhone = null;
		}
		if (maskedPhone == null) {
			textView.setText("已绑定手机("+UserData.userphone+")");
			
		}else {
			textView.setText("已绑定手机("+String.valueOf(maskedPhone)+")");
		}
		
		
	}
	private void setTitle() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_personal_center);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addMainInterface call in onCreate.
		PageData.removeMainInterface(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindphonelaout:
			JumpUtil.changeBindPhone(this);
			break;
		case R.id.myscorelist:
			Intent i = new Intent(PersonaCenterActivity.this,MyScoreDetailActivity.class);
			startActivity(i);
			break;
		case R.id.userinfo:
			startActivity(new Intent(PersonaCenterActivity.this,PersonalInfoActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void refresh(int action, String packageName) {
		// Other actions are ignored; this repeats the masking done in onCreate.
		if (action == ConfigData.ACTION_REFRESHALL) {
			char[] maskedPhone = UserData.userphone.toCharArray();
			try {
				maskedPhone[3]='*';
				maskedPhone[4]='*';
				maskedPhone[5]='*';
				maskedPhone[6]='*';
			} catch (Exception e) {
				maskedPhone = null;
			}
			if (maskedPhone == null) {
				textView.setText("已绑定手机("+UserData.userphone+")");
				
			}else {
				textView.setText("已绑定手机("+String.valueOf(maskedPhone)+")");
			}
		}
		
	}
	

}
