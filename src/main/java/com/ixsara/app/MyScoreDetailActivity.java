/*
 * Shows a score detail screen with two swipeable pages, income first and consumption second, each
 * a MyScoreDetailRelaytivelayout built with "INCOME" or "CONSUME". onCreate sets up the title bar,
 * finds the radio tabs and pager, builds both pages and the adapter, and only then registers the
 * tab listeners. The tabs and the pager stay in step both ways: a swipe checks the matching tab,
 * and checking a tab moves the pager. The income page is refreshed at setup, and the consumption
 * page each time its tab becomes checked.
 */
package com.ixsara.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.widget.MyScoreDetailRelaytivelayout;

import java.util.ArrayList;

public class MyScoreDetailActivity extends AnalyticsActivity implements
        CompoundButton.OnCheckedChangeListener {
    private RadioButton radScoreCost;
    private RadioButton radScoreIncome;
    private ViewPager viewPager;
    // 收益和支出的布局
    private MyScoreDetailRelaytivelayout layout_income;
    private MyScoreDetailRelaytivelayout layout_cost;
    private ArrayList<View> aViews;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_score_detail );
        setTitle();
        findViews();
        InitData();
        // Listeners are registered after InitData so that its setChecked(true) on the income tab
        // does not reach onCheckedChanged while the layouts and pager are still being built.
        SetOnclick();
    }

    private void setTitle() {
        ( ( TextView ) findViewById( R.id.tv_title ) ).setText( R.string.title_score_detail );
        findViewById( R.id.btn_back ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                finish();
            }
        } );
    }

    // 发现view的方法
    private void findViews() {
        radScoreCost = ( RadioButton ) findViewById( R.id.activitymyscoredetail_subtab2 );
        radScoreIncome = ( RadioButton ) findViewById( R.id.activitymyscoredetail_subtab1 );
        // A transparent drawable hides the default radio indicator on both tabs.
        radScoreCost.setButtonDrawable( android.R.color.transparent );
        radScoreIncome.setButtonDrawable( android.R.color.transparent );
        viewPager = ( ViewPager ) findViewById( R.id.activitymyscoredetail_viewpager );
    }

    private void InitData() {
        radScoreIncome.setChecked( true );
        layout_income = new MyScoreDetailRelaytivelayout( this, "INCOME" );
        layout_cost = new MyScoreDetailRelaytivelayout( this, "CONSUME" );
        layout_income.doRefreshFirst();

        // List order fixes the page indexes: 0 is income and 1 is consumption, matching both
        // switches below.
        aViews = new ArrayList<View>();
        aViews.add( layout_income );
        aViews.add( layout_cost );

        viewPager.setAdapter( mPagerAdapter );
        viewPager.setOnPageChangeListener( pageChange );
    }

    /**
     * Each position always maps to the same prebuilt View, which is added on instantiate and
     * removed on destroy rather than recreated.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject( View view, Object object ) {

            // instantiateItem returns the page View itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return aViews.size();
        }

        @Override
        public void destroyItem( View container, int position, Object object ) {
            ( ( ViewPager ) container ).removeView( aViews.get( position ) );
        }

        @Override
        public Object instantiateItem( View container, int position ) {
            ( ( ViewPager ) container ).addView( aViews.get( position ) );
            System.out.println( "positionposition" + position );
            return aViews.get( position );

        }
    };

    ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected( int position ) {
            // Checking an already checked tab fires no change event, so this does not loop with
            // onCheckedChanged.
            switch ( position ) {
                case 0: // 收益
                    radScoreIncome.setChecked( true );
                    break;
                case 1: // 消费
                    radScoreCost.setChecked( true );

                    break;
            }
        }

        @Override
        public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
        }

        @Override
        public void onPageScrollStateChanged( int state ) {
        }
    };

    private void SetOnclick() {
        radScoreCost.setOnCheckedChangeListener( this );
        radScoreIncome.setOnCheckedChangeListener( this );
    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        // The unchecked half of a tab switch is ignored, so only the newly checked tab moves the
        // pager.
        if ( isChecked ) {
            if ( buttonView.getId() == radScoreIncome.getId() ) {
                viewPager.setCurrentItem( 0 );
            } else if ( buttonView.getId() == radScoreCost.getId() ) {
                // This runs on each switch to the consumption tab, whether it comes from a tap or
                // from a swipe through onPageSelected.
                layout_cost.doRefreshFirst();
                viewPager.setCurrentItem( 1 );
            }
        }
    }

    @Override
    protected void onDestroy() {
        layout_cost.doCancleTask();
        layout_income.doCancleTask();
        super.onDestroy();
    }
}
