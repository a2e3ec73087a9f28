/*
 * Loads a paged score list into a ListView inside a supplied root view and uses the action string
 * for every request. Each request increments page, marks the adapter's last item as loading (type
 * 3) and runs a ProtocolTask built from Request.MyScoreList. taskListener then splits the parsed
 * result into total pages, current page and items and appends the items. On any failure it rolls
 * page back and marks the last item as failed (type 4). Requests start when the list reaches its
 * bottom, when the full-page failure view is tapped, or through retrylist. isRequesting,
 * isFirstBottom and the page against tpage check stop duplicate or surplus requests, and until the
 * first success firstPage switches the full-page loading and failure views.
 */
package com.ixsara.app;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.adapter.ProductsAdapter;
import com.ixsara.bean.ProductData;
import com.ixsara.db.DataBaseHelper;
import com.ixsara.dialog.DialogActivity;
import com.ixsara.net.NetworkUtil;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.AsyncImageLoader;

import java.io.InputStream;
import java.util.ArrayList;

public class MyScoreListCommand implements ProductsAdapter.retry {
    public static final String TITLE = "title";
    public static final String ACTION = "action";
    public static final String PRODUCT_STATISTICPARAM = "statisticparam";

    private static int RANGENULL = 30;
    private final String tag = "ProductsListActivity";
    public ListView listView;
    public ProductsAdapter listAdapter;
    public AsyncImageLoader loader;
    boolean isRequesting = false;
    Button revert;

    boolean isBottom;
    /**
     * page is the last page loaded, 0 before any, and tpage is the total reported by the server;
     * starting them unequal lets the first bottom check pass.
     */
    int page = 0;
    int tpage = 1;
    private DataBaseHelper dh;
    Context mContext;
    // 页面控件
    public View listcontent;
    View loadingView;
    View loadfailedView;
    ImageView loadfailed_icon;
    TextView loadfailed_info;

    ImageView mModify;

    /**
     * This is set back to true whenever the list leaves the bottom, so one arrival at the bottom
     * triggers at most one request.
     */
    boolean isFirstBottom = true;

    boolean firstPage = true; // 首页标志

    protected void onResume() {

        setListRequestIcon();
    }

    public MyScoreListCommand( Context context, String action, String title, String parentId,
            String statisticParam, int type, View view ) {
        // requestAction is kept for every request built later and must be set before init runs.
        this.requestAction = action;
        this.listcontent = view;
        this.mContext = context;
        init();
    }

    // 初始化
    public void init() {
        initView();
        // 获取数据库访问的操作类
        dh = DataBaseHelper.getInstance( mContext );
    }

    /**
     * 初始化View
     */
    private void initView() {

        // loading页面的loading页和failed页
        loadingView = listcontent.findViewById( R.id.loading );
        loadfailedView = listcontent.findViewById( R.id.loadfailed );
        loadfailed_icon = ( ImageView ) listcontent.findViewById( R.id.loadfailed_icon );
        loadfailed_info = ( TextView ) listcontent.findViewById( R.id.loadfailed_info );

        SpannableString strLoadfailed = new SpannableString( mContext.getString( R.string.networkfailed_tip ) );
        // Colours and underlines characters 8 and 9 of the network-failure tip, so the string
        // resource must be at least 10 characters long or setSpan throws.
        strLoadfailed.setSpan( new ForegroundColorSpan( 0xffff9630 ), 8, 10,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        strLoadfailed.setSpan( new UnderlineSpan(), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        loadfailed_info.setText( strLoadfailed );
        loadfailed_icon.setOnClickListener( mOnClickListener );
        loadfailed_info.setOnClickListener( mOnClickListener );
        // The adapter gets this object as its retry callback, which leads to retrylist.
        listAdapter = new ProductsAdapter( mContext, this ); // 接口是为了显示Failed 和内容
        listView = ( ListView ) listcontent.findViewById( R.id.reslist );
        listView.setOnScrollListener( mOnScrollListener );
        listView.setOnItemClickListener( mOnItemClickListener );
        listView.setAdapter( listAdapter );
    }

    /**
     * 为listView设置状态
     * 
     * @param view
     */
    private void setListChanged( AbsListView view ) {

    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {

            requestProductsData( true );
        }
    };

    void setListRequestIcon() {

    }

    private void clearListIcon( AbsListView view ) {
        // 清除列表的icon
    }

    /**
     * listview的逻辑
     */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount ) {

            // Bottom means the last visible row is the last row: for example, first 5 plus visible
            // 10 equals total 15. An empty list never counts as bottom.
            isBottom = ( firstVisibleItem + visibleItemCount == totalItemCount ) && totalItemCount != 0;
            if ( !isBottom ) {
                isFirstBottom = true;
            }
            if ( isFirstBottom && isBottom && !isRequesting ) { // 自动请求新数据
                isFirstBottom = false;
                // Once page equals tpage the last page is loaded, and no more requests are sent
                // from scrolling.
                if ( page != tpage ) {
                    requestProductsData( false );
                }
            }
        }

        @Override
        public void onScrollStateChanged( AbsListView view, int scrollState ) {
            switch ( scrollState ) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                    clearListIcon( view );
                    setListChanged( view );
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

        }
    };

    String requestAction;
    ProtocolTask task;

    void requestProductsData( boolean isPopDialog ) {
        // 说明：
        // List Item为LoadingItem LoadingFailedItem 5状态时不允许请求网络,
        // 只允许点击loadfailed来请求数据
        int type = -1;
        // The view type of the last row gives the footer state: 3 loading, 4 failed, 5 end, and -1
        // when the list is empty.
        if ( listAdapter.getCount() > 0 ) {
            type = listAdapter.getItemViewType( listAdapter.getCount() - 1 );
        }
        // When offline with a failed footer, the request is dropped, and the error dialog appears
        // only when isPopDialog asks for it.
        if ( !NetworkUtil.isNetWorking( mContext ) && type == 4 ) {
            if ( isPopDialog ) {
                DialogActivity.showNetError( mContext );
            }
            return;
        }
        // Blocks requests while one is loading, after a failure, or at the end; retrylist has no
        // such gate.
        if ( type == 3 || type == 4 || type == 5 ) { // 处于LoadingItem LoadingFailedItem
                                                                         // END时不允许自动请求网络
            return;
        }

        listAdapter.setLastItem( 3 );
        isRequesting = true;

        if ( firstPage ) {
            if ( !NetworkUtil.isNetWorking( mContext ) ) {
                DialogActivity.showNetError( mContext );
            }
            loadingView.setVisibility( View.VISIBLE );
            loadfailedView.setVisibility( View.GONE );
        }
        // Any earlier task gets onCancelled before the field is replaced.
        if ( task != null )
            task.onCancelled();
        task = new ProtocolTask();
        task.setListener( taskListener );
        // The pre-increment sends the next page number: with page 0 the request asks for "1". The
        // failure callbacks subtract 1 again so that the same page is requested next time.
        task.execute( new String[] { requestAction,
                Request.MyScoreList( requestAction,
                        String.valueOf( ++page ) ) } );
    }

    // 任务监听器的创建逻辑
    ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {

        @Override
        public void onNetworkingFailed() {
            // On the first page a failure hides the list and shows the full-page failure view;
            // later pages show only the failed footer.
            if ( firstPage ) {
                loadingView.setVisibility( View.GONE );
                loadfailedView.setVisibility( View.VISIBLE );
                listView.setVisibility( View.GONE );
            }
            listAdapter.setLastItem( 4 );
            isRequesting = false;
            page--;
        }

        @Override
        public void onNetworkingError() {
            if ( firstPage ) {
                loadingView.setVisibility( View.GONE );
                loadfailedView.setVisibility( View.VISIBLE );
                listView.setVisibility( View.GONE );
            }
            listAdapter.setLastItem( 4 );
            isRequesting = false;
            page--;
        }

        // 网络请求完成并且正常的逻辑
        @Override
        public void onPostExecute( InputStream is ) {
            // Index 0 is the total pages, 1 the current page and 2 the item list; page and tpage
            // are overwritten from it before the protocol status is checked.
            Object objects[] = Parse.MyScoreList( is );
            page = ( Integer ) objects[1];
            tpage = ( Integer ) objects[0];
            ArrayList<ProductData> list = ( ArrayList<ProductData> ) objects[2];

            if ( AppStoreUtil.ProtocelOK( mContext ) ) { // PROTOCOL要求正常
                listAdapter.add( list );

                if ( firstPage ) {
                    loadingView.setVisibility( View.GONE );
                    loadfailedView.setVisibility( View.GONE );
                    listView.setVisibility( View.VISIBLE );
                    firstPage = false;
                }
                setListChanged( listView ); // 设置列表的逻辑

            } else { // PROTOCOL要求的错误
                if ( firstPage ) { // 如果是第一次的情况
                    loadingView.setVisibility( View.GONE );
                    loadfailedView.setVisibility( View.VISIBLE );
                }
                listAdapter.setLastItem( 4 );
                // Steps back from the page the response reported, so the next ++page asks for that
                // same page again.
                page--; // 页码计数-1
            }
            // Cleared on every path so that reaching the bottom can start the next request.
            isRequesting = false;
        }
    };

    @Override
    public void retrylist() {
        int type = -1;
        if ( listAdapter.getCount() > 0 ) {
            type = listAdapter.getItemViewType( listAdapter.getCount() - 1 );
        }
        if ( !NetworkUtil.isNetWorking( mContext ) && type == 4 ) {
            DialogActivity.showNetError( mContext );
            return;
        }

        listAdapter.setLastItem( 3 );
        isRequesting = true;

        if ( firstPage ) {
            if ( !NetworkUtil.isNetWorking( mContext ) ) {
                DialogActivity.showNetError( mContext );
            }
            loadingView.setVisibility( View.VISIBLE );
            loadfailedView.setVisibility( View.GONE );
        }
        if ( task != null )
            task.onCancelled();
        task = new ProtocolTask();
        task.setListener( taskListener );
        task.execute( new String[] { requestAction,
                Request.MyScoreList( requestAction,
                        String.valueOf( ++page ) ) } );
    }

}
