/*
 * Lets the user confirm a mobile number with an SMS code and, on success, records it as the user's
 * phone. Tapping the get-code button validates the number in the phone box, stores it in mPhone,
 * sends an "smsverifycode" request and starts a one-second timer that keeps that button disabled
 * during a countdown. The submit button sends mPhone with the six-digit code as a "checkbinding"
 * request. The intent's type extra goes with both requests and sets the title and hint for the
 * bind and change types. A successful check writes the phone into UserData, triggers two main-page
 * refreshes and closes the page.
 */
package com.ixsara.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.SmsVerityCodeBean;
import com.ixsara.bean.UserData;
import com.ixsara.protocol.Request;
import com.ixsara.protocol.UserParser;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.AppStoreUtil;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定手机号码页面
 */

public class BindPhoneActivity extends AnalyticsActivity {

	private static final String tag = "BindPhone";

	// 动作区分
	public static final String EXTRA_TYPE = "type";
	public static final String TYPE_BIND = "BIND";
	public static final String TYPE_REG = "REG";
    public static final String TYPE_FIND = "FIND";
    public static final String TYPE_CHANGE = "CHANGEPHONE";
    /**
     * Read from the type extra in onCreate and sent with both SMS requests; for REG, FIND or a
     * missing extra the layout's default title and hint stay.
     */
    private String mType;

	// 标题
	TextView mTitleView;

	// 提交按钮
	View mBtnSubmit;

	// 手机好 验证码输入框
	EditText mEditPhone;
	EditText mEditCode;

	// 获取验证码按钮
	TextView mBtnGetCode;

	// 代表值，不需要作控件默认值判断
	String mPhone;

	// 点击事件的Listener
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The get-code branch copies the phone box into mPhone only on this tap, so submit
			// always checks the number the code was requested for, even if the box was edited
			// afterwards.
			switch (v.getId()) {
			case R.id.btn_get_code://点击获取验证码按钮
				mPhone = mEditPhone.getText().toString();
				if (isMobileNum(mPhone)) {
					requestGetCode(mPhone);
				} else {
					showToast(R.string.inputokphone);
				}
				break;

			case R.id.ok_btn://提交按钮
				// mPhone is still null before the first get-code tap, so isMobileNum returns false
				// and the user is told to request a code first.
				if (!isMobileNum(mPhone)) {
				    showToast("请先获取验证码");
				    break;
				}
				String code = mEditCode.getText().toString();
				requestCheckCode(mPhone, code);
				break;
			}
		}
	};

	// 手机号输入框监听
	TextWatcher mPhoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 倒数结束后才能点击事件
			if (mCountDown <= 0) {
				mBtnGetCode.setEnabled(s.length() == 11);
			}
		}
	};

	// 验证码输入框监听
	TextWatcher mCodeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Submit is enabled only once a valid number has been used for a code request and
			// exactly six characters are entered.
			boolean isMobile = isMobileNum(mPhone);
			mBtnSubmit.setEnabled(isMobile && s.length() == 6);
		}
	};

	// 获取验证码Task
	private ProtocolTask.TaskListener getCodeListener = new ProtocolTask.TaskListener() {
		@Override
		public void onPostExecute(InputStream is) {
		    //解析成SmsVerityCodeBean对象
			SmsVerityCodeBean bean = UserParser.parseSMSCode(is);
			// Only a parsed response whose result is not "OK" produces a message; a successful
			// send shows nothing beyond the countdown started in requestGetCode.
			if (bean.isOK()) {
				Log.e(tag, "result:" + bean.getResult());
				if (!"OK".equals(bean.getResult())) {
				    //验证码获取失败
					showToast(bean.getResultmsg());
				}
			}
		}

		@Override
		public void onNetworkingFailed() {
			showToast(R.string.inteterror);
		}

		@Override
		public void onNetworkingError() {
		    showToast(R.string.inteterror);
		}
	};

	// 提交验证码Task
	private ProtocolTask.TaskListener checkCodeListener = new ProtocolTask.TaskListener() {
		@Override
		public void onPostExecute(InputStream is) {
			SmsVerityCodeBean bean = UserParser.parseSMSCode(is);
			if (bean.isOK()) {
				// On "OK" the bean's phone is stored and the page finishes; the server message is
				// toasted in both the success and the failure case.
				if ("OK".equals(bean.getResult())) {
				    //绑定成功
					bindSuccess(bean.getPhone());
					BindPhoneActivity.this.finish();
				}
				showToast(bean.getResultmsg());
			}
		}

		@Override
		public void onNetworkingFailed() {
		    showToast(R.string.inteterror);
		}

		@Override
		public void onNetworkingError() {
		    showToast(R.string.inteterror);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);

		// Must run before the type branch below, because it assigns mTitleView.
		setTitle();

		mBtnSubmit = findViewById(R.id.ok_btn);

		mEditPhone = (EditText) findViewById(R.id.et_phone);
		mEditCode = (EditText) findViewById(R.id.et_code);
		mBtnGetCode = (TextView) findViewById(R.id.btn_get_code);

		mEditPhone.addTextChangedListener(mPhoneWatcher);
		mEditCode.addTextChangedListener(mCodeWatcher);

		mBtnGetCode.setOnClickListener(mClickListener);
		mBtnSubmit.setOnClickListener(mClickListener);

		// 不同动作处理
		Intent intent = getIntent();
		mType = intent.getStringExtra(EXTRA_TYPE);
		if (TYPE_BIND.equals(mType)) {
	        mTitleView.setText(R.string.title_bind_phone);
	        mEditPhone.setHint(R.string.hit_bind_phone);
        }else if (TYPE_CHANGE.equals(mType)) {
            mTitleView.setText(R.string.title_change_phone);
            mEditPhone.setHint(R.string.hit_change_phone);
        }

	}

	private void setTitle() {
        mTitleView = (TextView) findViewById(R.id.tv_title);

        findViewById(R.id.btn_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no further ticks are posted after the activity is destroyed.
		endCountDown();
	}

	/**
	 * 检测手机号码是否合法
	 */
	private boolean isMobileNum(String mobiles) {
		if (TextUtils.isEmpty(mobiles))
			return false;
		// Accepts exactly 11 digits: one of the listed three-digit prefixes followed by 8 digits.
		// For example, "13812345678" matches through 13[0-9], while "12812345678" or a 10-digit
		// string does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[5-8])|(15[^4,\\D])|(17[6,0,7])|(18[0-9])|(19[8,9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		Log.d(tag, "m.matches():"+m.matches());
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	private void requestGetCode(String phone) {
		ProtocolTask task = new ProtocolTask();
        task.setListener(getCodeListener);
        task.execute(new String[] { "smsverifycode",
                Request.getSMSCode(phone, mType) });
        // The countdown starts as soon as the request is issued, whatever the server later
        // answers.
        startCountDown();
	}

	private void requestCheckCode(String phone, String code) {
	    ProtocolTask task = new ProtocolTask();
        task.setListener(checkCodeListener);
        task.execute(new String[] { "checkbinding",
                Request.checkSMSCode(phone, code, mType) });
	}

	Timer mTimer;
	/**
	 * Seconds left in the resend countdown; 0 or below means the phone watcher may enable the
	 * get-code button.
	 */
	int mCountDown;

	private void startCountDown() {
		Log.e(tag, "startCountDown");
		mBtnGetCode.setEnabled(false);
		// With 61 and a first tick at delay 0, the label shows 60, 59 … 0 once a second. The 62nd
		// tick takes the value to -1 and ends the countdown.
		mCountDown = 61;
		// A previous timer is cancelled so two timers never decrement mCountDown together.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new CountDownTask(), 0, 1000);
	}

	class CountDownTask extends TimerTask {

		@Override
		public void run() {
			// TimerTask runs on a background thread; posting to the UI thread keeps the decrement
			// and the button text change on the same thread as every other write to mCountDown.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String text = getResources().getString(R.string.getnum);
					String  allText = text + String.format("（%d）", --mCountDown);
					if (mCountDown < 0) {
						endCountDown();
					} else {
						mBtnGetCode.setText(allText);
					}

				}
			});

		}

	}

	private void endCountDown() {
		Log.e(tag, "endCountDown");
		// Does nothing until a countdown has started. Otherwise it zeroes mCountDown so the phone
		// watcher may enable the button again, restores the plain label and stops the timer.
		if (mTimer != null) {
			mCountDown = 0;
			mBtnGetCode.setEnabled(true);
            mBtnGetCode.setText(R.string.getnum);
			mTimer.cancel();
		}
	}

    private void bindSuccess(String phone) {
		// UserData.userphone is the value ExChangeDialog checks to decide whether the account is
		// bound.
		UserData.userphone = phone;
		AppStoreUtil.setphone(this);
		
		//换绑后刷新用户信息
		PageData.refreshMainInterface(ConfigData.ACTION_MYSCORE, null);

		//换绑后刷新积分列表
		PageData.refreshMainInterface(ConfigData.ACTION_REFRESHALL, null);

    }

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

    private void showToast(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
