/*
 * Builds a four-page tabbed screen. A ViewPager holds two BoardContentListView pages (top 10 and
 * recommendations) and two pull-to-refresh ZrcListView pages (popular boards and bookmarked
 * boards), and each page is paired with a label TextView and a dot ImageView. Tapping a label and
 * swiping a page both end in the same highlight: the chosen label at full opacity with its dot
 * shown, and the other three dimmed. A label tap moves the pager through dealOnClickEven, which
 * then fires onPageSelected. The two refreshable lists load through request callbacks that refill
 * list fields in place and then notify adapters built over those same lists.
 */
package seldetro.byhhandroid.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.BoardItemEntity;
import seldetro.byhhandroid.beans.TopBoardEntity;
import seldetro.byhhandroid.datacache.BoardListCache;
import seldetro.byhhandroid.network.request.GetTopBoardRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.SubscriptionListRequest;
import seldetro.byhhandroid.ui.Adapter.BoardGridInListAdapter;
import seldetro.byhhandroid.ui.Adapter.TopBoardListAdapter;
import seldetro.byhhandroid.ui.activities.BoardContentActivity;
import seldetro.byhhandroid.ui.activities.MainActivity;
import seldetro.byhhandroid.ui.views.BoardContentListView;
import seldetro.byhhandroid.utils.ConstantsData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * 主页 有关收藏版块的fragment 代码实现了4个listView的初始化<br>
 * 具体的静态界面设置在 fragment_bookmark中
 */
public class BookmarkFragment extends Fragment {
    /**
     * 数据集 热门版块的数据
     */
    private List<TopBoardEntity> topBoardListData = new ArrayList<>();
    /**
     * 收藏版块的数据
     */
    private List<List<BoardItemEntity>> subscriptDataPackage = new ArrayList<>();
    /**
     * 收藏的数据
     */
    private List<BoardItemEntity> subscriptListData = new ArrayList<>();
    /**
     * layout
     */
    private LayoutInflater inflater;
    /**
     * this View
     */
    private View thisView;
    /**
     * thisApplication
     */
    private ByhhAndroidApplication application;
    /**
     * 刷新列表控件 热门版块
     */
    private ZrcListView topBoardListView;
    /**
     * 刷新列表控件 收藏版块
     */
    private ZrcListView subscriptListView;
    /**
     * top10标签
     */
    private TextView topTenTv;
    /**
     * 推荐标签
     */
    private TextView recommendationTv;
    /**
     * 收藏标签
     */
    private TextView subscriptionTv;
    /**
     * 热门版块标签
     */
    private TextView popularBookmarkTv;
    /**
     * top10圆点
     */
    private ImageView topTenNotifyIv;
    /**
     * 推荐圆点
     */
    private ImageView recommendationNotifyIv;
    /**
     * 收藏圆点
     */
    private ImageView subscriptionNotifyIv;
    /**
     * 热门版块圆点
     */
    private ImageView popularBookmarkNotifyIv;
    /**
     * 左右滑动布局
     */
    private ViewPager boardContentVp;
    /**
     * 左右滑动View页
     */
    private List<View> pagerContentView;

    /**
     * Adapters over topBoardListData and subscriptDataPackage; the request callbacks call
     * notifyDataSetChanged on them after refilling those lists.
     */
    private TopBoardListAdapter topBoardListAdapter;
    private BoardGridInListAdapter boardGridInListAdapter;

    /**
     * Pages 0 and 1 of the pager; what each shows is chosen by the ConstantsData mode passed to
     * its constructor.
     */
    private BoardContentListView top10ListView;
    private BoardContentListView recommendationListView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceSt) {

        this.inflater = inflater;

        // Inflates only on the first call and returns the same tree afterwards, so the widgets and
        // their loaded data are kept; attachToRoot is false because the framework attaches the
        // returned view itself.
        if (thisView == null) {
            thisView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        }

        return thisView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // The cast requires the app's Application object to be a ByhhAndroidApplication; any other
        // type throws ClassCastException here.
        application = (ByhhAndroidApplication) getActivity().getApplication();

        Log.d("sub", "onAC");

        // initView looks up widgets inside thisView, so it must run after onCreateView has set it,
        // which this lifecycle callback's timing ensures.
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Binds the four labels to one shared click listener, looks up their dots, and fills the pager
     * with four pages in a fixed order: top 10, recommendations, popular boards, bookmarks. That
     * order is the index used by both dealOnClickEven and onPageSelected, so all three must change
     * together.
     */
    private void initView() {

        //Tv绑定Click事件
        topTenTv = (TextView) thisView.findViewById(R.id.tv_top10);
        topTenTv.setOnClickListener(fourButtonListener);
        topTenTv = (TextView) thisView.findViewById(R.id.tv_top10);
        topTenTv.setOnClickListener(fourButtonListener);
        recommendationTv = (TextView) thisView.findViewById(R.id.tv_recommendation);
        recommendationTv.setOnClickListener(fourButtonListener);
        subscriptionTv = (TextView) thisView.findViewById(R.id.tv_subscription);
        subscriptionTv.setOnClickListener(fourButtonListener);
        popularBookmarkTv = (TextView) thisView.findViewById(R.id.tv_popularbookmark);
        popularBookmarkTv.setOnClickListener(fourButtonListener);

        //绑定4个未读圆点
        popularBookmarkNotifyIv = (ImageView) thisView.findViewById(R.id.iv_popularbookmark_notify);
        topTenNotifyIv = (ImageView) thisView.findViewById(R.id.iv_top10_notify);
        recommendationNotifyIv = (ImageView) thisView.findViewById(R.id.iv_recommendation_notify);
        subscriptionNotifyIv = (ImageView) thisView.findViewById(R.id.iv_subscription_notify);


        //设置4个ListView展示的内容  添加成员到ViewPage view中
        boardContentVp = (ViewPager) thisView.findViewById(R.id.vp_board_content);
        pagerContentView = new ArrayList<>();

        top10ListView = new BoardContentListView(thisView.getContext(),ConstantsData.ENUM_TOP10_LIST_VIEW);
        recommendationListView = new BoardContentListView(thisView.getContext(),ConstantsData.ENUM_RECOMMENDATION_LIST_VIEW);

        pagerContentView.add(top10ListView);
        pagerContentView.add(recommendationListView);
        // Each of these builders creates its list, wires refresh and item handling, and starts the
        // first load before returning the view.
        pagerContentView.add(getTopBoardListView());
        pagerContentView.add(getSubscriptListView());

        boardContentVp.setAdapter(viewPagerAdapter);
        boardContentVp.setOnPageChangeListener(pageChangeListener);

    }

    /**
     * ViewPager页面改变事件监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Each case sets the sliding menu's touch mode, highlights the selected label and dot, and
        // dims the rest. For pages 1 to 3 it then calls dealOnClickEven with the matching label
        // id, which asks the pager for the page it is already on.
        @Override
        public void onPageSelected(int position) {

            switch (position) {
                case 0:
                    // On the first page the sliding menu takes drags from anywhere on screen; on
                    // pages 1 to 3 it takes them only from its margin, which leaves horizontal
                    // swipes in the content to the pager.
                    MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

                    topTenNotifyIv.setVisibility(View.VISIBLE);
                    recommendationNotifyIv.setVisibility(View.INVISIBLE);
                    subscriptionNotifyIv.setVisibility(View.INVISIBLE);
                    popularBookmarkNotifyIv.setVisibility(View.INVISIBLE);

                    // Alpha 1.0 marks the selected label and 0.54 dims the other three; the same
                    // two values are used in the click listener.
                    topTenTv.setAlpha(1.0f);
                    recommendationTv.setAlpha(0.54f);
                    subscriptionTv.setAlpha(0.54f);
                    popularBookmarkTv.setAlpha(0.54f);
                    break;
                case 1:
                    MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);


                    topTenNotifyIv.setVisibility(View.INVISIBLE);
                    recommendationNotifyIv.setVisibility(View.VISIBLE);
                    subscriptionNotifyIv.setVisibility(View.INVISIBLE);
                    popularBookmarkNotifyIv.setVisibility(View.INVISIBLE);

                    topTenTv.setAlpha(0.54f);
                    recommendationTv.setAlpha(1.0f);
                    subscriptionTv.setAlpha(0.54f);
                    popularBookmarkTv.setAlpha(0.54f);
                    dealOnClickEven(R.id.tv_recommendation);
                    break;
                case 2:
                    MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);


                    topTenNotifyIv.setVisibility(View.INVISIBLE);
                    recommendationNotifyIv.setVisibility(View.INVISIBLE);
                    subscriptionNotifyIv.setVisibility(View.INVISIBLE);
                    popularBookmarkNotifyIv.setVisibility(View.VISIBLE);

                    topTenTv.setAlpha(0.54f);
                    recommendationTv.setAlpha(0.54f);
                    subscriptionTv.setAlpha(0.54f);
                    popularBookmarkTv.setAlpha(1.0f);
                    dealOnClickEven(R.id.tv_popularbookmark);
                    break;
                case 3:
                    MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);


                    topTenNotifyIv.setVisibility(View.INVISIBLE);
                    recommendationNotifyIv.setVisibility(View.INVISIBLE);
                    subscriptionNotifyIv.setVisibility(View.VISIBLE);
                    popularBookmarkNotifyIv.setVisibility(View.INVISIBLE);


                    topTenTv.setAlpha(0.54f);
                    recommendationTv.setAlpha(0.54f);
                    subscriptionTv.setAlpha(1.0f);
                    popularBookmarkTv.setAlpha(0.54f);
                    dealOnClickEven(R.id.tv_subscription);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * ViewPager的适配器
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        /**
         * 选项卡number
         */
        @Override
        public int getCount() {
            // One page per view in pagerContentView, which is four once initView has run.
            return pagerContentView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pagerContentView with its loaded rows and is
            // added back by instantiateItem.
            container.removeView(pagerContentView.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pagerContentView.get(position), 0);
            return pagerContentView.get(position);
        }

    };


    /**
     * 响应4个标签的点击事件监听
     */
    private View.OnClickListener fourButtonListener = new View.OnClickListener() {
        // Each label id applies the same highlight as the matching page in onPageSelected and then
        // moves the pager; if the page changes, onPageSelected repeats that highlight.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_top10:
                    topTenTv.setAlpha(1.0f);
                    topTenNotifyIv.setVisibility(View.VISIBLE);
                    recommendationTv.setAlpha(0.54f);
                    recommendationNotifyIv.setVisibility(View.INVISIBLE);
                    popularBookmarkTv.setAlpha(0.54f);
                    popularBookmarkNotifyIv.setVisibility(View.INVISIBLE);
                    subscriptionTv.setAlpha(0.54f);
                    subscriptionNotifyIv.setVisibility(View.INVISIBLE);
                    dealOnClickEven(R.id.tv_top10);
                    break;
                case R.id.tv_recommendation:
                    topTenTv.setAlpha(0.54f);
                    topTenNotifyIv.setVisibility(View.INVISIBLE);
                    recommendationTv.setAlpha(1.0f);
                    recommendationNotifyIv.setVisibility(View.VISIBLE);
                    popularBookmarkTv.setAlpha(0.54f);
                    popularBookmarkNotifyIv.setVisibility(View.INVISIBLE);
                    subscriptionTv.setAlpha(0.54f);
                    subscriptionNotifyIv.setVisibility(View.INVISIBLE);
                    dealOnClickEven(R.id.tv_recommendation);

                    break;
                case R.id.tv_popularbookmark:
                    topTenTv.setAlpha(0.54f);
                    topTenNotifyIv.setVisibility(View.INVISIBLE);
                    recommendationTv.setAlpha(0.54f);
                    recommendationNotifyIv.setVisibility(View.INVISIBLE);
                    popularBookmarkTv.setAlpha(1.0f);
                    popularBookmarkNotifyIv.setVisibility(View.VISIBLE);
                    subscriptionTv.setAlpha(0.54f);
                    subscriptionNotifyIv.setVisibility(View.INVISIBLE);
                    dealOnClickEven(R.id.tv_popularbookmark);
                    break;

                case R.id.tv_subscription:
                    topTenTv.setAlpha(0.54f);
                    topTenNotifyIv.setVisibility(View.INVISIBLE);
                    recommendationTv.setAlpha(0.54f);
                    recommendationNotifyIv.setVisibility(View.INVISIBLE);
                    popularBookmarkTv.setAlpha(0.54f);
                    popularBookmarkNotifyIv.setVisibility(View.INVISIBLE);
                    subscriptionTv.setAlpha(1.0f);
                    subscriptionNotifyIv.setVisibility(View.VISIBLE);
                    dealOnClickEven(R.id.tv_subscription);
                    break;
            }
        }
    };

    /**
     * 根据点击的标签切换ViewPager到对应页
     */
    private void dealOnClickEven(int viewId) {
        // Maps label ids to pager indices 0 to 3; any other id leaves the pager where it is.
        switch (viewId) {
            case R.id.tv_top10:
                boardContentVp.setCurrentItem(0);
                break;
            case R.id.tv_recommendation:
                boardContentVp.setCurrentItem(1);
                break;
            case R.id.tv_popularbookmark:
                boardContentVp.setCurrentItem(2);
                break;
            case R.id.tv_subscription:
                boardContentVp.setCurrentItem(3);
                break;
        }
    }

    /**
     * 获取热门版块的内容列表View
     */
    private View getTopBoardListView() {
        // Created in code rather than in the layout. Its item clicks open the board's content
        // screen, along with a flag that says whether the board's name appears in the bookmark
        // list.
        topBoardListView = new ZrcListView(thisView.getContext());

        getTopBoardListData();

        topBoardListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                TopBoardEntity item = topBoardListData.get(position);
                Boolean isBookmared = false;
                // Starts a new bookmark request; the loop below reads subscriptListData as it
                // stands at this point, and the request's callback refills that list on its own.
                getSubscriptListData();

                // Matches by board name with equals, so names must agree exactly, case included;
                // with an empty bookmark list the flag stays false.
                for (int i = 0; i < subscriptListData.size(); i++) {
                    Log.d("aaa","111");
                    if (item.getBoardName().equals(subscriptListData.get(i).getBoardName()))
                        isBookmared = true;
                }

                Intent intent = new Intent(thisView.getContext(), BoardContentActivity.class);
                intent.putExtra("boardName", item.getBoardName());
                intent.putExtra("isBookmarked", isBookmared);
                thisView.getContext().startActivity(intent);
            }
        });

        // Grey pull-to-refresh header; the bookmark page builds an identical one.
        SimpleHeader header = new SimpleHeader(thisView.getContext());
        header.setTextColor(0xff7c7c7c);
        header.setCircleColor(0xff7c7c7c);
        topBoardListView.setHeadable(header);


        topBoardListView.setDivider(new ColorDrawable(0x55DCDADA));
        topBoardListView.setDividerHeight(2);
        // Each pull re-runs the same fetch that was used for the first load.
        topBoardListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                getTopBoardListData();
            }
        });


        // The adapter wraps the very lists the callbacks mutate, so those lists are cleared and
        // refilled in place and never replaced. It also gets subscriptListData, the same list the
        // bookmark request refills.
        topBoardListAdapter = new TopBoardListAdapter(this.thisView.getContext(), topBoardListData,subscriptListData);
        topBoardListView.setAdapter(topBoardListAdapter);
        // refresh() comes last, once the adapter that the callbacks notify has been set.
        topBoardListView.refresh();


        return topBoardListView;
    }


    /**
     * 获取热门版块数据
     */
    private void getTopBoardListData() {

        // A null errorMsg is the only success signal. On success the old rows are replaced with
        // the response's top_board list and the header is closed as succeeded. On any other result
        // the rows are kept and the header shows the failure text.
        GetTopBoardRequest.execute(thisView.getContext(), new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String errorMsg) {
                if (errorMsg == null) {

                    topBoardListData.clear();
                    // Unchecked cast: the value under top_board must be a list of TopBoardEntity;
                    // if the key is missing it yields null, and addAll throws
                    // NullPointerException.
                    topBoardListData.addAll((ArrayList<TopBoardEntity>) result.get("top_board"));
                    topBoardListAdapter.notifyDataSetChanged();
                    topBoardListView.setRefreshSuccess();
                } else {
                    topBoardListView.setRefreshFail("网络错误");
                }
            }
        });

    }

    /**
     * 获取收藏版块列表
     */
    private View getSubscriptListView() {
        // Bookmark page: no dividers, a light grey background, and the same grey refresh header as
        // the popular boards page.
        subscriptListView = new ZrcListView(thisView.getContext());

        SimpleHeader header = new SimpleHeader(thisView.getContext());
        header.setTextColor(0xff7c7c7c);
        header.setCircleColor(0xff7c7c7c);
        subscriptListView.setHeadable(header);

        subscriptListView.setDivider(null);
        subscriptListView.setBackgroundColor(0xffECECEC);


        // Each pull reloads the bookmarks from the network.
        subscriptListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                getSubscriptListData();
            }
        });

        // Built over subscriptDataPackage, a list of lists. The callback keeps it holding a single
        // element, the bookmark list itself, so the adapter sees one item whose content is every
        // bookmarked board.
        boardGridInListAdapter = new BoardGridInListAdapter(this.thisView.getContext(), subscriptDataPackage);
        subscriptListView.setAdapter(boardGridInListAdapter);
        subscriptListView.refresh();


        return subscriptListView;
    }


    /**
     * 获取收藏数据
     */
    private void getSubscriptListData() {
        // On success the bookmark list is refilled, wrapped as the single element of
        // subscriptDataPackage, shown, and then written to the bookmark cache. On failure nothing
        // is cached and the previous list stays.
        SubscriptionListRequest.execute(thisView.getContext(), new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String errorMsg) {
                if (errorMsg == null) {

                    subscriptListData.clear();
                    subscriptListData.addAll((ArrayList<BoardItemEntity>) result.get("result_data"));
                    // Clearing before adding keeps exactly one element however many times the page
                    // is refreshed: after three refreshes the size is still 1, not 3.
                    subscriptDataPackage.clear();
                    subscriptDataPackage.add(subscriptListData);
                    boardGridInListAdapter.notifyDataSetChanged();
                    subscriptListView.setRefreshSuccess();

                    //Cache
                    BoardListCache.saveBookmarkBoardList(thisView.getContext(), subscriptListData);

                } else {
                    subscriptListView.setRefreshFail("网络错误");
                }
            }
        });

    }

}
