/*
 * A dialog-style screen that checks whether a product can be exchanged for points and then places
 * the order. initViewsValue reads product id, score, name and stock from intent extras, and the
 * user's score and phone from UserData; onCreate then picks a prompt. switchViews is the single
 * place that sets the text, visible buttons and listeners for each numbered state, and state 3
 * also starts the "productorder" request. The request's listener maps the parsed result to success
 * state 6 or failure state 4, while isRequest blocks the back key as long as the request is
 * outstanding.
 */
package com.ixsara.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.bean.UserData;
import com.ixsara.inter.InitInterface;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.JumpUtil;

import java.io.InputStream;

/**
 * 创建兑换对话框类
 */
public class ExChangeDialog extends Activity implements InitInterface {
	private TextView tvBot, tvMid, tvTop;// 定义文本框
	private Button btnLeft, btnRight, btnMid;// 定义按钮
	private RelativeLayout layout3buttons;// 定义布局
	private LinearLayout Layout2buttons;// 定义布局

	private String productId, productScore, productName, productNum;// 需要兑换商品的信息
	private String userScore;// 用户当前积分

	/**
	 * Set in initViewsValue from UserData.userphone; false when the phone is null, empty or
	 * whitespace only.
	 */
	private boolean isBound = true;// 绑定手机
	private ProtocolTask task;// 网络请求进程
	/**
	 * True from requestTask until any listener callback runs; while true, onKeyDown swallows the
	 * back key.
	 */
	boolean isRequest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exchange);// 设置Layout
		initFindViews();
		initViewsValue();
		initViewsEvent();
		if (!isBound) {// 如果未绑定，则提示绑定
			switchViews(1,"兑换商品需要进行账户与手机绑定,您现在要绑定手机号码?");
		} else {//如果已经绑定
			// The score and stock extras must be integer strings, since Integer.valueOf throws on
			// null or non-numeric text. Example: user score "120", product score "100" and stock
			// "3" give state 2; stock "0" gives state 4; user score "80" gives state 5. Equal
			// scores count as enough.
			if (Integer.valueOf(userScore).intValue() >= Integer.valueOf(
					productScore).intValue()) {
				//如果积分不少于兑换的积分
				if (Integer.valueOf(productNum).intValue() > 0) {
					// 提示点击确认进行兑换
					switchViews(2,"您确定要消耗" + productScore + "积分兑换"+ productName);
				} else {
					// 提示库存不足
					switchViews(4,"提交失败，商品库存不足");
				}
			} else {
				// 提示规则
				switchViews(5,"亲积分不够啦，赶紧去多赚些积分吧！");
			}
		}
	}

	@Override
	public void initFindViews() {
		tvBot = (TextView) findViewById(R.id.dialogexchange_content_bottextview);
		tvMid = (TextView) findViewById(R.id.dialogexchange_content_midtextview);
		tvTop = (TextView) findViewById(R.id.dialogexchange_content_toptextview);

		layout3buttons = (RelativeLayout) findViewById(R.id.dialogexchange_layout3buttons);
		Layout2buttons = (LinearLayout) findViewById(R.id.dialogexchange_layout2buttons);

		btnLeft = (Button) findViewById(R.id.dialogexchange_layoutbuttons_left);
		btnRight = (Button) findViewById(R.id.dialogexchange_layoutbuttons_right);
		btnMid = (Button) findViewById(R.id.dialogexchange_layoutbuttons_mid);
	}

	@Override
	public void initViewsValue() {
		productId = getIntent().getStringExtra("id");
		productScore = getIntent().getStringExtra("score");
		productName = getIntent().getStringExtra("name");
		productNum = getIntent().getStringExtra("num");
		userScore = UserData.currentscore;

		if (UserData.userphone == null || UserData.userphone.trim().equals("")) {
			isBound = false;
		} else {
			isBound = true;
		}
	}

	@Override
	public void initViewsEvent() {

	}

	View.OnClickListener network = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the system settings screen and closes this dialog at once.
			startActivityForResult(new Intent(
					android.provider.Settings.ACTION_SETTINGS), 1);//移动到设置页面设置网络
			ExChangeDialog.this.finish();
		}
	};

	View.OnClickListener creditrule = new View.OnClickListener() {//移动到积分规则页面
		@Override
		public void onClick(View v) {
			startActivity(new Intent().setClass(ExChangeDialog.this,
					CreditRuleActivity.class));
			ExChangeDialog.this.finish();
		}
	};

	View.OnClickListener personcenter = new View.OnClickListener() {//移动到个人中心页面
		@Override
		public void onClick(View v) {
			startActivity(new Intent().setClass(ExChangeDialog.this,
					PersonaCenterActivity.class));
			ExChangeDialog.this.finish();
		}
	};

	View.OnClickListener cancle = new View.OnClickListener() {//取消按钮
		@Override
		public void onClick(View v) {
			ExChangeDialog.this.finish();
		}
	};

	View.OnClickListener binding = new View.OnClickListener() {//绑定手机处理按钮
		@Override
		public void onClick(View v) {
		    JumpUtil.bindPhone(ExChangeDialog.this);
			ExChangeDialog.this.finish();
		}
	};

	View.OnClickListener cost = new View.OnClickListener() {//确认按钮
		@Override
		public void onClick(View v) {
			// Confirming does not send the order directly; state 3 in switchViews hides the
			// buttons and starts the request.
			switchViews(3,"兑换中，请稍后");
		}
	};

	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {
		@Override
		public void onPostExecute(InputStream is) {
			// 兑换请求获取后的处理,显示兑换成功兑换码
			Object[] result = Parse.productorder(is);
			// A failed protocol check overrides any parsed result and shows the generic failure.
			if (AppStoreUtil.ProtocelOK(getApplicationContext())) {
				// result[0] carries the status and result[1] the exchange code or the server's
				// error text. Example: {"OK", code} shows state 6 with the code; {"ERR", msg}
				// shows msg; {"ERR", null}, a null result or any other status show the generic
				// retry message.
				if (result != null && result[0] != null && result[0].equals("OK") && result[1] != null) {
					switchViews(6, (String) result[1]);
				} else if (result == null) {
					switchViews(4,"兑换失败，请重试");
				} else if (result[0] != null && result[0].equals("ERR")) {
					if (result[1] != null) {
						switchViews(4, (String) result[1]);
					} else {
						switchViews(4,"兑换失败，请重试");
					}
				} else {
					switchViews(4,"兑换失败，请重试");
				}
			} else {
				switchViews(4,"兑换失败，请重试");
			}
			// Cleared in every callback so the back key works again once the dialog shows an
			// outcome.
			isRequest = false;

		}

		@Override
		public void onNetworkingFailed() {
			isRequest = false;
			switchViews(-1,"应用程序需要网络接入。启动移动网络或WLAN下载数据。");
		}

		@Override
		public void onNetworkingError() {
			switchViews(4,"兑换失败，请重试");
			isRequest = false;
		}
	};

	/**
	 * message -1网络未连接 1 绑定手机 2确认兑换 3兑换中 4兑换失败，请重试 5亲积分不够啦，赶紧去多赚些积分吧！ 6兑换成功
	 */
	public void switchViews(int message, String str) {
		// The same buttons are reused with different labels and listeners, so each case sets the
		// views it shows itself instead of relying on the previous state.
		switch (message) {
		case -1:// 网络未连接状态
			tvBot.setVisibility(View.GONE);
			tvTop.setVisibility(View.GONE);
			tvMid.setText(str);
			layout3buttons.setVisibility(View.VISIBLE);
			Layout2buttons.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnMid.setVisibility(View.GONE);
			btnLeft.setOnClickListener(network);
			btnRight.setOnClickListener(cancle);
			btnLeft.setText("确定");
			btnRight.setText("取消");
			break;
		case 1://状态 显示绑定按钮
			tvBot.setVisibility(View.GONE);
			tvTop.setVisibility(View.GONE);
			tvMid.setText(str);
			layout3buttons.setVisibility(View.VISIBLE);
			Layout2buttons.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnMid.setVisibility(View.GONE);
			btnLeft.setOnClickListener(binding);
			btnRight.setOnClickListener(cancle);
			btnLeft.setText("绑定");
			btnRight.setText("取消");
			break;
		case 2: // 显示确认按钮
            tvBot.setVisibility(View.GONE);
            tvTop.setVisibility(View.GONE);
            tvMid.setText(str);
            layout3buttons.setVisibility(View.VISIBLE);
            Layout2buttons.setVisibility(View.VISIBLE);
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            btnMid.setVisibility(View.GONE);
            btnLeft.setOnClickListener(cost);
            btnRight.setOnClickListener(cancle);
            btnLeft.setText("确认");
            btnRight.setText("取消");
			break;
		case 3:
			// 显示“兑换中，请稍后”
			tvBot.setVisibility(View.GONE);
			tvTop.setVisibility(View.GONE);
			tvMid.setText(str);
			// Hiding the button area leaves nothing to tap while the order is sent, and
			// requestTask sets isRequest so back is blocked too.
			layout3buttons.setVisibility(View.GONE);
	        requestTask();
			break;
		case 4:
			// 显示“兑换失败，请重试”

			tvBot.setVisibility(View.GONE);
			tvTop.setVisibility(View.GONE);
			tvMid.setText(str);
			layout3buttons.setVisibility(View.VISIBLE);
			// The failure state uses only the middle button, which closes the dialog.
			Layout2buttons.setVisibility(View.GONE);
			btnMid.setVisibility(View.VISIBLE);
			btnMid.setOnClickListener(cancle);
			break;
		case 5:
			// 显示规则
			tvBot.setVisibility(View.GONE);
			tvTop.setVisibility(View.GONE);
			tvMid.setText(str);
			layout3buttons.setVisibility(View.VISIBLE);
			Layout2buttons.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnMid.setVisibility(View.GONE);
			btnLeft.setOnClickListener(cancle);
			btnRight.setOnClickListener(creditrule);
			btnLeft.setText("确认");
			btnRight.setText("积分规则");
			break;
		case 6:
			// 显示兑换成功，兑换码
			tvBot.setVisibility(View.VISIBLE);
			tvTop.setVisibility(View.VISIBLE);
			tvMid.setVisibility(View.VISIBLE);
			tvTop.setText("恭喜您,兑换成功");
			tvMid.setText("兑换码：" + str);
			tvBot.setText("您可以在\"个人中心\"-\"我的积分明细\"页面中查看到订单信息");
			layout3buttons.setVisibility(View.VISIBLE);
			Layout2buttons.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnMid.setVisibility(View.GONE);
			btnLeft.setOnClickListener(cancle);
			btnRight.setOnClickListener(personcenter);
			btnLeft.setText("确定");
			btnRight.setText("个人中心");
			break;
		}
	}

	private void requestTask() {
		if (task != null) {
			 // Any earlier task is told to cancel through onCancelled before a new one replaces
			 // it.
			 task.onCancelled();
		}
		// Set before execute so the back key is already blocked when the request starts.
		isRequest = true;
		task = new ProtocolTask();
		task.setListener(taskListener);
		task.execute(new String[] {
		        "productorder",
				Request.productorder(productId, productScore) });
	}
    
    @Override
    protected void onDestroy() {
        // Cancels an outstanding order task before the activity is torn down.
        if (task != null) {
             task.onCancelled();
        }
        super.onDestroy();
    }

	
	// 网络请求进程中 屏蔽返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key during a request; otherwise the default handling
		// closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRequest) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
