/*
 * Shows a pull-to-refresh list of posts whose data source is picked by listType; only the two
 * known types request data. Construction runs initList once, which inflates the layout, installs
 * the refresh header, adapter and click listener, then registers for data. Each data callback is
 * posted onto the list view so listDataChanged runs on the UI thread and gives the same list to
 * adapter and click listener. A pull sets isPullToRefreshing and asks the cache to refresh;
 * arriving data or a local failure broadcast ends it, and the failure receiver follows attach and
 * detach.
 */
package seldetro.byhhandroid.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.datacache.CacheDataAcquirer;
import seldetro.byhhandroid.datacache.CacheManager;
import seldetro.byhhandroid.ui.Adapter.BoardContentListAdapter;
import seldetro.byhhandroid.utils.ConstantsData;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class BoardContentListView extends LinearLayout{
    private Context context;

    /**
     * initList reads this, so it must be set before initList runs; the inflation constructor
     * leaves it at 0, which matches no case here, so that view loads nothing.
     */
    private int listType = 0;//0未知，1为置顶帖,2为推荐文章
    /**
     * The empty list first handed to both adapter and click listener; later data replaces their
     * references through listDataChanged instead of filling this list.
     */
    private List<Object> listData = new ArrayList<>();

    private ZrcListView postsLv;
    private BoardContentListAdapter boardContentListAdapter;//根据需要自己在adapter中定义
    private PostLvItemClickListener listViewItemLsn;

    /**
     * Keeps inflation and listener registration to at most once per instance.
     */
    private boolean isInitedList = false;//标记该控件的list是否初始化
    /**
     * Set when a pull starts; whichever of listDataChanged or the failure receiver runs first
     * clears it, so the other leaves the header alone.
     */
    private boolean isPullToRefreshing = false;//标记是否正在下拉刷新
    private BroadcastReceiver requestNetworkFailedReceiver = null;

    public BoardContentListView(Context context,int listType) {
        super(context);
        this.context = context;
        // Must come before initList, because the adapter, the click listener and getListData all
        // read listType.
        this.listType = listType;
        initList(context);
    }

    public BoardContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this .context = context;
        initList(context);
    }

    private void initList(Context context){
        if (!isInitedList){
            isInitedList = true;
            // Inflating with this as root attaches the layout to this LinearLayout; the list is
            // then found inside it.
            postsLv = (ZrcListView) LayoutInflater.from(context).inflate(R.layout.view_board_content_list,this).findViewById(R.id.lv_posts);

            setPullToRefresh();//下拉刷新

            boardContentListAdapter = new BoardContentListAdapter(context, listData, listType);//数据适配器
            postsLv.setAdapter(boardContentListAdapter);
            // Gets the same list as the adapter so a tapped position indexes the rows on screen.
            listViewItemLsn = new PostLvItemClickListener(context, listData, listType);//item点击监听
            postsLv.setOnItemClickListener(listViewItemLsn);

            // Runs last because its callback calls listDataChanged, which needs the adapter and
            // listener to exist.
            getListData();
        }
    }



    /**
     * 根据不同的listType，获取listview的数据
     */
    private void getListData(){

        CacheDataAcquirer cacheDataAcquirer = CacheManager.getCacheDataAcquirer();

        switch (listType){
            case ConstantsData.ENUM_TOP10_LIST_VIEW://置顶帖
                String top10 = "http://bbs.whnet.edu.cn/xml/posttop10.xml";
                // The result is posted onto postsLv so the adapter is updated on the UI thread
                // whatever thread calls onDataChanged.
                cacheDataAcquirer.getCacheDataByListener(getContext(), top10, new CacheManager.DataChangedListener<List<Object>>() {
                    @Override
                    public void onDataChanged(final List<Object> data) {
                        postsLv.post(new Runnable() {
                            @Override
                            public void run() {
                                listDataChanged(data);
                            }
                        });
                    }
                });
                break;

            case ConstantsData.ENUM_RECOMMENDATION_LIST_VIEW://推荐文章
                String moreCommend = "http://bbs.whnet.edu.cn/morecommend.xml";
                // Same path as the top-ten case, only with a different source address.
                cacheDataAcquirer.getCacheDataByListener(getContext(), moreCommend, new CacheManager.DataChangedListener<List<Object>>() {
                    @Override
                    public void onDataChanged(final List<Object> data) {
                        postsLv.post(new Runnable() {
                            @Override
                            public void run() {
                                listDataChanged(data);
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * list数据改变的操作
     */
    private void listDataChanged(List<Object> data){
        // Adapter and click listener get the same list so row positions and tap positions refer to
        // the same items.
        boardContentListAdapter.setValueList(data);
        boardContentListAdapter.notifyDataSetChanged();

        listViewItemLsn.setListData(data);

        //停止刷新
        if (isPullToRefreshing){
            postsLv.setRefreshSuccess();
            isPullToRefreshing = false;
        }
    }

    /**
     * 设置下拉刷新
     */
    private void setPullToRefresh() {
        //设置头部样式
        SimpleHeader header = new SimpleHeader(context);
        header.setTextColor(0xff7c7c7c);
        header.setCircleColor(0xff7c7c7c);
        postsLv.setHeadable(header);

        // 设置下拉刷新的监听
        postsLv.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Set before the request so a quick reply or failure already sees it.
                isPullToRefreshing = true;
                CacheDataAcquirer cacheDataAcquirer = CacheManager.getCacheDataAcquirer();

                switch (listType){
                    case ConstantsData.ENUM_TOP10_LIST_VIEW://置顶帖

                        String top10 = "http://bbs.whnet.edu.cn/xml/posttop10.xml";
                        cacheDataAcquirer.refreshData(getContext(), top10);
                        break;

                    case ConstantsData.ENUM_RECOMMENDATION_LIST_VIEW://推荐文章
                        String moreCommend = "http://bbs.whnet.edu.cn/morecommend.xml";
                        cacheDataAcquirer.refreshData(getContext(), moreCommend);
                        break;
                    default:
                        break;
                }

                // Called on each pull, but it returns early while a receiver is already
                // registered.
                setRequestNetworkFailedReceiver();
            }
        });
    }

    /**
     * 设置网络请求失败的接收广播
     */
    private void setRequestNetworkFailedReceiver(){
        // The receiver is registered on the first pull and kept while the view is attached. Later
        // pulls reuse it; a detach releases it, and an attach during a pull registers it again.
        if (requestNetworkFailedReceiver == null){
            // Reacts only during a pull, so failure broadcasts outside a refresh leave the list as
            // it is.
            requestNetworkFailedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isPullToRefreshing){
                        postsLv.setRefreshFail("网络请求失败");
                        isPullToRefreshing = false;
                    }
                }
            };
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
            IntentFilter filter = new IntentFilter();
            // Must match the action the sender broadcasts; only local broadcasts inside the app
            // reach this receiver.
            filter.addAction("ACTION_QUEST_NETWORK_FAILED");
            manager.registerReceiver(requestNetworkFailedReceiver, filter);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the receiver again only if a pull was still open when the view was detached.
        if (isPullToRefreshing) {
            setRequestNetworkFailedReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering and nulling the field lets a later attach or pull register a fresh
        // receiver, and stops the broadcast manager from holding this view after detach.
        if (requestNetworkFailedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(requestNetworkFailedReceiver);
            requestNetworkFailedReceiver = null;
        }
        super.onDetachedFromWindow();
    }




}
