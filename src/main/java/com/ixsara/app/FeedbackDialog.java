/*
 * Collects a contact string and feedback text, sends them as one "feedback" request through a
 * ProtocolTask, and reports the reply with toasts. The contact is kept in the private preferences
 * file "config2" under key "et_usercontact", so it is read back when the screen opens and written
 * before each send. onCreate must run the three init methods in their order, since the later two
 * use the views the first one finds and the listeners use mActivity, set in initViewsValue. Every
 * outcome the task reports arrives in runRequestFeedback.
 */
package com.ixsara.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.bean.AtomData;
import com.ixsara.inter.InitInterface;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;

import java.io.InputStream;

public class FeedbackDialog extends Activity implements InitInterface {

    private Button             bt_submit        = null;
    private Button             bt_cancel        = null;

    private EditText           et_usercontact   = null;
    private EditText           et_userfeedback  = null;

    private FeedbackDialog     mActivity        = null;
    private ProtocolTask       mProtocolTask    = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    public void initFindViews() {
        et_usercontact = (EditText) findViewById(R.id.et_usercontact);
        et_userfeedback = (EditText) findViewById(R.id.et_userfeedback);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
    }

    public void initViewsValue() {
        mActivity = FeedbackDialog.this;
        // Reads the same file and key that the submit handler writes, so the last contact entered
        // is filled in again.
        SharedPreferences dataFile = mActivity.getSharedPreferences("config2", MODE_PRIVATE);
        et_usercontact.setText(dataFile.getString("et_usercontact", ""));
        et_userfeedback.setText("");
    }

    public void initViewsEvent() {

        bt_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimming means input of only spaces counts as empty: a toast is shown and
                // nothing is sent, saved or disabled.
                if (et_userfeedback.getText().toString().trim().equals("")) {
                    Toast.makeText(mActivity, getString(R.string.alert_feedbackisnull), 1000).show();
                } else {
                    // The contact is saved before the request runs, so it is remembered even when
                    // sending fails; commit writes synchronously.
                    SharedPreferences.Editor dataEditor = mActivity.getSharedPreferences("config2", MODE_PRIVATE).edit();
                    dataEditor.putString("et_usercontact", et_usercontact.getText().toString());
                    dataEditor.commit();
                    mProtocolTask = new ProtocolTask();
                    mProtocolTask.setListener(runRequestFeedback);
                    // The array holds the action string "feedback" followed by the request that
                    // Request.FeedBack builds from the contact and feedback text.
                    mProtocolTask.execute(new String[] { "feedback", Request.FeedBack("", et_usercontact.getText().toString(), "", "", "", et_userfeedback.getText().toString()) });
                    // Blocks duplicate submits while the request runs. Each reply or failure
                    // turns the button back on.
                    bt_submit.setEnabled(false);

                    Toast.makeText(mActivity, getString(R.string.alert_feedbacksending), 1000).show();
                }
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A task exists only after a submit; with none, the activity just closes.
                if (mProtocolTask != null) {
                    mProtocolTask.cancel(true);
                }
                finish();
            }
        });
    }

    private ProtocolTask.TaskListener runRequestFeedback = new ProtocolTask.TaskListener() {
        @Override
        public void onPostExecute(InputStream is) {
            bt_submit.setEnabled(true);
            // Parse_Feedback leaves its result in the static AtomData.state, read right after. "1"
            // takes the success path; any other value shows the server-failure toast and keeps the
            // dialog open for another submit.
            Parse.Parse_Feedback(is);
            if (AtomData.state.equals("1")) {
                Toast.makeText(mActivity, getString(R.string.alert_feedbacksuccessful), 1000).show();
                // The 2000 ms delay leaves the success toast visible before the activity closes.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 2000);
            } else {
                Toast.makeText(mActivity, getString(R.string.server_failed), 1000).show();
            }
        }

        @Override
        public void onNetworkingFailed() {
            // Both networking callbacks act alike, keeping the typed text so the user can press
            // submit again.
            bt_submit.setEnabled(true);
            Toast.makeText(mActivity, getString(R.string.connec_failed), 1000).show();
        }

        @Override
        public void onNetworkingError() {
            bt_submit.setEnabled(true);
            Toast.makeText(mActivity, getString(R.string.connec_failed), 1000).show();
        }

    };
}
