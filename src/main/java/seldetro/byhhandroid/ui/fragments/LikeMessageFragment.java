/*
 * Shows the login user's "Like" notifications: a list restored from the per-user cache, merged
 * with each fetch of the news list, and a count badge on the first tab of the hosting TabLayout.
 * onCreateView builds the list through setupFrameLayout, which also starts the first fetch, and
 * onActivityCreated then binds tab and msgNumTv, which that fetch's callback reads. getNews merges
 * new Like items into listData, writes their count to the cache and calls changeView, which turns
 * that cached count into the badge. Tapping a row opens the post and marks the item read.
 */
package seldetro.byhhandroid.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.MyNewsEntity;
import seldetro.byhhandroid.datacache.ACache;
import seldetro.byhhandroid.network.request.GetMyNewsListRequest;
import seldetro.byhhandroid.network.request.GetNewsDetailRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.ui.Adapter.MyActivityAdapter;
import seldetro.byhhandroid.ui.activities.ViewPostActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class LikeMessageFragment extends Fragment {
    private ZrcListView listView;
    private MyActivityAdapter adapter;
    private TextView noContentView;
    ACache aCache;
    TextView msgNumTv;
    TabLayout.Tab tab;
    FrameLayout fm;
    private List<MyNewsEntity> allData = new ArrayList<>();//从服务器获取的列表
    /**
     * This field is reassigned in setupFrameLayout before the adapter is built, so the adapter and
     * this field share that one list; later code only changes it in place, and reassigning it
     * again would detach it from the adapter.
     */
    private List<MyNewsEntity> listData = new ArrayList<>();//显示的列表
    /**
     * Number of Like items the last successful fetch added to listData; it is reset per fetch and
     * cached as a string under likeNewsNum.
     */
    private int newMsgNum = 0;
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fm = (FrameLayout)inflater.inflate(R.layout.fragment_my_activities, container, false);
        setupFrameLayout(fm);
        return fm;
    }

    @Override
    public void onActivityCreated (Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // Tab 0's custom view, which holds this tv_msg_num badge, is installed by
        // MyActivitiesFragment.getTabView; this lookup needs that view in place.
        msgNumTv = (TextView)((TabLayout)this.getActivity().findViewById(R.id.tabs)).getTabAt(0).getCustomView().findViewById(R.id.tv_msg_num);
        tab = ((TabLayout)this.getActivity().findViewById(R.id.tabs)).getTabAt(0);
    }

    public void setupFrameLayout (FrameLayout fm) {
        noContentView = (TextView)fm.findViewById(R.id.tv_my_activities_no_DATA);
        listView = (ZrcListView)fm.findViewById(R.id.lv_my_activities_list);
        setPullToRefresh();
        noContentView.setText("暂时还没有人给我点赞");
        listView.setDividerHeight(0);
        // The cache is per login user (user name plus "news"), the same store MyActivitiesFragment
        // reads the per-tab counts from.
        aCache = ACache.get(getActivity(), ((ByhhAndroidApplication)getActivity().getApplication()).getLoginUserName()+"news");
        // A cache miss gives null, replaced below by an empty list; the cast expects the list that
        // getNews stores under likeNews.
        listData = (List<MyNewsEntity>)aCache.getAsObject("likeNews");
        if (listData == null) {
            listData = new ArrayList<MyNewsEntity>();
        }
        adapter = new MyActivityAdapter(getActivity(), listData);
        listView.setAdapter(adapter);
        // This fetch's callback reads tab and msgNumTv, so it relies on onActivityCreated having
        // run before the response arrives.
        getNews();
        listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick (ZrcListView parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ViewPostActivity.class);
                // position is used directly as an index into listData, the list the adapter shows.
                intent.putExtra("fileName", listData.get(position).getFileName());
                intent.putExtra("boardName", listData.get(position).getBoardName());
                Map<String, String> params = new HashMap<String, String>();
                params.put("tString", listData.get(position).gettString());
                params.put("uString", listData.get(position).getuString());
                //请求消息详情，结果不做处理
                GetNewsDetailRequest.execute(getActivity(), params, new RequestCallback() {
                    @Override
                    public void onResult (Map<String, Object> result, String error) {
                    }
                });
                getActivity().startActivity(intent);
                // Marked read too, so the rebind below keeps the row grey.
                listData.get(position).setRead(true);
                // The tapped row's views are greyed at once; notifyDataSetChanged then rebinds
                // every row from listData.
                TextView title = (TextView)view.findViewById(R.id.tv_mail_title);
                TextView newsType = (TextView)view.findViewById(R.id.tv_news_type);
                title.setTextColor(Color.parseColor("#7d7d7d"));
                newsType.setTextColor(Color.parseColor("#9d9d9d"));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Pull-down only: this list has no footer and no load-more. Each pull reruns getNews, whose
     * callback ends the refresh through setRefreshSuccess or setRefreshFail.
     */
    private void setPullToRefresh () {
        SimpleHeader header = new SimpleHeader(getActivity());
        header.setTextColor(0xff7c7c7c);
        header.setCircleColor(0xff7c7c7c);
        listView.setHeadable(header);

        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart () {
                getNews();
            }
        });
    }

    /**
     * On success, each Like item in the response whose fileName is not yet in listData is counted
     * and put at the head. Example: listData empty, response Like A then Like B. A goes in through
     * the size-0 branch (count 1), and the contains check then skips it. B is not found, so it is
     * inserted at index 0, giving [B, A] and count 2. Items already in listData keep their place
     * and are not counted.
     */
    public void getNews () {
        GetMyNewsListRequest.execute(getActivity(), new RequestCallback() {
            @Override
            public void onResult (Map<String, Object> result, String error) {
                if (error == null) {
                    newMsgNum = 0;
                    allData.clear();
                    allData.addAll((List<MyNewsEntity>)result.get("result_data"));
                    for (int i = 0; i < allData.size(); i++) {
                        if ("Like".equals(allData.get(i).getNewsType())) {
                            // Taken only on an empty list; the contains check right after then
                            // finds this item, so it is not added twice.
                            if (listData.size() == 0) {
                                listData.add(allData.get(i));
                                newMsgNum++;
                            }
                            if (!contains(listData, allData.get(i))) {
                                listData.add(0, allData.get(i));
                                newMsgNum++;
                            }
                        }
                    }
                    // Items the server no longer returns are marked read; items still returned
                    // keep their flag.
                    for (int i = 0; i < listData.size(); i++) {
                        if (!contains(allData, listData.get(i))) {
                            listData.get(i).setRead(true);
                        }
                    }
                    // The count is cached on every success, even while this tab is selected;
                    // changeView hides the badge in that case.
                    aCache.put("likeNewsNum", Integer.toString(newMsgNum));
                    if (tab.isSelected()) {//当前标签处于选中状态时才缓存列表
                        aCache.put("likeNews", (Serializable) listData);
                    }
                    adapter.notifyDataSetChanged();
                    listView.setRefreshSuccess();
                    changeView();
                } else {
                    listView.setRefreshFail("网络错误");
                    Log.d("ByhhAndroidRequest", "error: " + error);
                }
            }
        });
    }

    /**
     * Example: likeNewsNum "3" with another tab selected shows "3" on tab 0, while "0" or this tab
     * being selected hides it. The value read here is the one getNews has just written, so it is
     * present.
     */
    private void changeView () {
        if (listData.size() == 0) {
            noContentView.setVisibility(View.VISIBLE);
        } else {
            noContentView.setVisibility(View.INVISIBLE);
        }
        if (!aCache.getAsString("likeNewsNum").equals("0") && !tab.isSelected()) {//有新消息且标签未选中时显示新消息数
            msgNumTv.setVisibility(View.VISIBLE);
            msgNumTv.setText(aCache.getAsString("likeNewsNum"));
        } else {
            msgNumTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Linear match on fileName only; other fields are ignored, so two items with the same fileName
     * count as one.
     */
    private boolean contains (List<MyNewsEntity> list, MyNewsEntity data) {
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFileName().equals(data.getFileName())) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
