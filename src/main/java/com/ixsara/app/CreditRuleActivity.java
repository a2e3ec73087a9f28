/*
 * Shows the score rules in a list loaded from the server once, when the page is created.
 * requestContent sends a "scorerule" request. Its listener parses the stream into RuleData items
 * and, when AtomData.state is "1", fills the adapter and shows the list. Every other outcome,
 * including network failure, switches to the failed view through setVisibleView.
 */
package com.ixsara.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.adapter.RulelistAdapter;
import com.ixsara.bean.AtomData;
import com.ixsara.bean.RuleData;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 积分规则Activity
 */
public class CreditRuleActivity extends AnalyticsActivity{

	private ListView listView;
	ArrayList<RuleData> list;
	RulelistAdapter listAdapter;

	View loadingView, loadfailedView;
	TextView loadfailedinfo;
    ProtocolTask task;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditrule_activity);
		initView();
		requestContent();
	}

	private void initView() {
		setTitle();
        listView = (ListView) findViewById(R.id.creditrule_list);
        loadingView = findViewById(R.id.detail_loading);
        loadfailedinfo = (TextView) findViewById(R.id.loadfailed_info);
        loadfailedView = findViewById(R.id.detail_loadfailed);
        listAdapter = new RulelistAdapter(this);
	}
	
	 private void setTitle() {
	        ((TextView) findViewById(R.id.tv_title))
	                .setText(R.string.title_credit_rule);
	        findViewById(R.id.btn_back).setOnClickListener(
	                new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                        finish();
	                    }
	                });
	    }

	private void requestContent() {
	    task = new ProtocolTask();
        task.setListener(detailListener);
        task.execute(new String[] { "scorerule",
                Request.Scorerule() });
	}
	
	ProtocolTask.TaskListener detailListener = new ProtocolTask.TaskListener() {

        @Override
        public void onPostExecute(InputStream is) {
            list = Parse.ScoreruleParse(is);
			System.out.println("CreditRuleActivity onPostExecute===");
			// Success is signalled through the shared AtomData.state field, not through the
			// returned list; only "1" counts as success.
			if (AtomData.state.equals("1")) {
				setVisibleView(3);

				// The adapter is attached only after data arrives, so the list has no adapter
				// before a successful load.
				listAdapter.add(list);
				listView.setAdapter(listAdapter);
			} else {
				setVisibleView(1);
			}
            
        }

        @Override
        public void onNetworkingFailed() {
            setVisibleView(1);
        }

        @Override
        public void onNetworkingError() {
            setVisibleView(1);
        }

    };
    
    /**
     * Type 0 shows the loading view, 1 and 2 the failed view, and any value above 2 the list; type
     * 3, for example, hides both other views and shows the list. Type 2 sets the no-product text
     * and every other type the network-failure tip.
     */
    private void setVisibleView(int type) {
        loadingView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        loadfailedView.setVisibility(type == 1 || type == 2 ? View.VISIBLE
                : View.GONE);
        listView.setVisibility(type > 2 ? View.VISIBLE : View.GONE);
        if (type == 2) {
            loadfailedinfo.setText(R.string.detail_no_product);
        } else {
            loadfailedinfo.setText(R.string.networkfailed_detail_tip);
        }
    }
	
}
