/*
 * Edits the signed-in user's profile, which is held in the static UserData fields. onCreate copies
 * those fields into the form. The click listener cycles the avatar and opens the gender and date
 * pickers, and submit sends every field through a ProtocolTask. Only a reply whose first element
 * is "OK" copies the edited values back into UserData and closes the page, so a failed or
 * abandoned edit leaves UserData untouched.
 */
package com.ixsara.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.bean.UserData;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;

import java.io.InputStream;
import java.util.Calendar;

/**
 * 个人资料页面
 */
public class PersonalInfoActivity extends AnalyticsActivity {

	/**
	 * 头像，对应usericon的"1"到"6"
	 */
	private static final int[] ICONS = { R.drawable.userinfo_1, R.drawable.userinfo_2, R.drawable.userinfo_3,
			R.drawable.userinfo_4, R.drawable.userinfo_5, R.drawable.userinfo_6 };
	private static final String[] GENDERS = { "男", "女" };

	ImageView mIcon;
	EditText mName, mNickname, mArea;
	TextView mGender, mBirthday;
	/**
	 * Selected avatar as a string from "1" to "6"; it changes locally and is written to UserData
	 * only after a successful submit.
	 */
	String mUsericon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mIcon = (ImageView) findViewById(R.id.user_icon);
		mName = (EditText) findViewById(R.id.name_edit);
		mNickname = (EditText) findViewById(R.id.nickname_edit);
		mGender = (TextView) findViewById(R.id.gender_text);
		mBirthday = (TextView) findViewById(R.id.brist_text);
		mArea = (EditText) findViewById(R.id.area_text);

		// 当前用户信息
		mUsericon = UserData.usericon;
		// Must run after mUsericon is assigned, since getIconIndex reads it.
		mIcon.setImageResource(ICONS[getIconIndex()]);
		mName.setText(UserData.username);
		mNickname.setText(UserData.nickname);
		mGender.setText(UserData.gender);
		mBirthday.setText(UserData.birthday);
		mArea.setText(UserData.livearea);

		mIcon.setOnClickListener(mClickListener);
		mGender.setOnClickListener(mClickListener);
		mBirthday.setOnClickListener(mClickListener);
		findViewById(R.id.submit_button).setOnClickListener(mClickListener);
	}

	/**
	 * 头像序号，无效值按第一个
	 */
	private int getIconIndex() {
		// Compares against the one-based string form, so "3" maps to index 2, while null or "9"
		// falls through to 0.
		for (int i = 0; i < ICONS.length; i++) {
			if (String.valueOf(i + 1).equals(mUsericon)) {
				return i;
			}
		}
		return 0;
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_icon: {// 换下一个头像
				// Wraps at the end: from "6" (index 5) the next index is 0, which is stored back
				// as "1".
				int index = (getIconIndex() + 1) % ICONS.length;
				mUsericon = String.valueOf(index + 1);
				mIcon.setImageResource(ICONS[index]);
				break;
			}
			case R.id.gender_text: {
				new AlertDialog.Builder(PersonalInfoActivity.this).setItems(GENDERS,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the tapped row, 0 or 1, and indexes the same GENDERS
								// array the dialog lists.
								mGender.setText(GENDERS[which]);
							}
						}).show();
				break;
			}
			case R.id.brist_text: {// 生日格式yyyy-MM-dd
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(PersonalInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker months are zero-based, hence the +1; %02d pads a one-digit
						// month or day with a leading zero.
						mBirthday.setText(String.format("%d-%02d-%02d", year, month + 1, day));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				break;
			}
			case R.id.submit_button: {
				ProtocolTask task = new ProtocolTask();
				task.setListener(submitListener);
				// The first element names the protocol action. The second is the request body,
				// built from the current form values rather than from UserData.
				task.execute(new String[] { "userinfoupdate",
						Request.submitInfo(UserData.userid, mUsericon, mName.getText().toString(),
								mNickname.getText().toString(), mGender.getText().toString(),
								mBirthday.getText().toString(), mArea.getText().toString()) });
				break;
			}
			}
		}
	};

	// 提交信息Task
	private ProtocolTask.TaskListener submitListener = new ProtocolTask.TaskListener() {
		@Override
		public void onPostExecute(InputStream is) {
			// {result, resultmsg}
			Object[] result = Parse.updateInfoResult(is);
			if (result != null && "OK".equals(result[0])) {
				UserData.usericon = mUsericon;
				UserData.username = mName.getText().toString();
				UserData.nickname = mNickname.getText().toString();
				UserData.gender = mGender.getText().toString();
				UserData.birthday = mBirthday.getText().toString();
				UserData.livearea = mArea.getText().toString();
				finish();
			}
			// Runs after the success branch too, so the server's message is shown even while the
			// page is finishing; a null result or a missing message gets the generic retry text.
			if (result != null && result[1] != null) {
				showToast((String) result[1]);
			} else {
				showToast("提交失败，请重试");
			}
		}

		@Override
		public void onNetworkingFailed() {
			showToast(getString(R.string.inteterror));
		}

		@Override
		public void onNetworkingError() {
			showToast(getString(R.string.inteterror));
		}
	};

	private void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
