/*
 * Hosts the four message tabs (likes, replies, inbox, mentions) in a ViewPager linked to a
 * TabLayout, each tab with a custom view holding its name and an unread-count badge filled from
 * the per-user cache. onActivityCreated builds the child fragments and the pager adapter, links
 * the tabs, installs the custom views and selects the tab passed in the launching intent.
 * LikeMessageFragment later finds tab 0's badge inside these custom views and updates it itself.
 */
package seldetro.byhhandroid.ui.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.datacache.ACache;
import seldetro.byhhandroid.ui.Adapter.ListPagerAdapter;

public class MyActivitiesFragment extends Fragment {
    /**
     * 存储标签名的数组
     */
    String[] tabName = {"赞我","回复","收件","@我"};

    /**
     * 四个子界面的实例
     */
    LikeMessageFragment likeMessageFragment;
    ReplyMessageFragment replyMessageFragment;
    ReceiveMessageFragment receiveMessageFragment;
    AtMessageFragment atMessageFragment;

    /**
     * ViewPager的适配器
     */
    ListPagerAdapter adapter;

    /**
     * 内部存储的缓存
     */
    ACache aCache;

    /**
     * 即将默认显示的界面
     */
    int noReadMsgPos;
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_activities, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        noReadMsgPos = getActivity().getIntent().getIntExtra("noReadMsgPos", 0);     //由其他页面跳转到我的消息界面时，会传递一个int类型的标识符来表示有新消息的位置
        // Per-tab unread counts are read from the login user's "news" cache, where the login and
        // the tabs keep them, and looked up by key in getTabView.
        aCache = ACache.get(getActivity(), ((ByhhAndroidApplication)getActivity().getApplication()).getLoginUserName() + "news");
        // The pager and the tab strip are looked up through getActivity(), in the activity's view
        // hierarchy.
        ViewPager viewPager = (ViewPager)getActivity().findViewById(R.id.vp_message);
        if (viewPager != null) {
            likeMessageFragment = new LikeMessageFragment();
            replyMessageFragment = new ReplyMessageFragment();
            receiveMessageFragment = new ReceiveMessageFragment();
            atMessageFragment = new AtMessageFragment();
            setupViewPager(viewPager);
        }
        TabLayout tabLayout = (TabLayout)getActivity().findViewById(R.id.tabs);
        if (viewPager != null) {
            // setupWithViewPager rebuilds the tabs from the adapter, so the custom views have to
            // be set after it, as the lines below do.
            tabLayout.setupWithViewPager(viewPager);
        }
        // Each custom view shows the tabName text and the cached badge in place of the adapter's
        // page title.
        tabLayout.getTabAt(0).setCustomView(getTabView(0));
        tabLayout.getTabAt(1).setCustomView(getTabView(1));
        tabLayout.getTabAt(2).setCustomView(getTabView(2));
        tabLayout.getTabAt(3).setCustomView(getTabView(3));
        // noReadMsgPos must be 0 to 3, because getTabAt returns null outside the tab range.
        tabLayout.getTabAt(noReadMsgPos).select();
    }

    public void setupViewPager (ViewPager viewPager) {
        // The child fragments are support fragments and go to the activity's support
        // FragmentManager, so the host activity must be a FragmentActivity for this cast.
        adapter = new ListPagerAdapter(((FragmentActivity)getActivity()).getSupportFragmentManager());
        adapter.addFragments(likeMessageFragment, "打我");
        adapter.addFragments(replyMessageFragment, "回复");
        adapter.addFragments(receiveMessageFragment, "收件");
        adapter.addFragments(atMessageFragment, "@我");
        viewPager.setAdapter(adapter);
    }

    /**
     * Example: position 2 with mailNewsNum "4" shows a visible badge reading 4, while "0" leaves
     * the badge at its layout default. The tab equal to noReadMsgPos gets white name text. Each
     * count is compared with equals on the getAsString result, so all four count keys must already
     * be in the cache.
     */
    public View getTabView (int position) {
        View view = View.inflate(getActivity(), R.layout.item_tab, null);
        TextView tvTabName = (TextView)view.findViewById(R.id.tab_name);
        TextView tvMsgNum = (TextView)view.findViewById(R.id.tv_msg_num);
        tvTabName.setText(tabName[position]);
        if (position == noReadMsgPos) {
            tvTabName.setTextColor(Color.parseColor("#ffffff"));
        }
        switch (position) {
            case 0:
                if (!aCache.getAsString("likeNewsNum").equals("0")) {
                    tvMsgNum.setText(aCache.getAsString("likeNewsNum"));
                    tvMsgNum.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (!aCache.getAsString("reNewsNum").equals("0")) {
                    tvMsgNum.setText(aCache.getAsString("reNewsNum"));
                    tvMsgNum.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (!aCache.getAsString("mailNewsNum").equals("0")) {
                    tvMsgNum.setText(aCache.getAsString("mailNewsNum"));
                    tvMsgNum.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (!aCache.getAsString("atNewsNum").equals("0")) {
                    tvMsgNum.setText(aCache.getAsString("atNewsNum"));
                    tvMsgNum.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        return view;
    }
}
