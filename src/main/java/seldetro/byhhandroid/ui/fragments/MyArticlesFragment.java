/*
 * Lists the login user's articles with pull-to-refresh and paged load-more. refresh fetches the
 * first page and replaces the list, and loadMore asks for the next window of about 21 entries
 * ending at lastStartNum and appends it. Both callbacks store the response's startNum as the new
 * lastStartNum and use oldListSize to switch load-more off once a response adds nothing or paging
 * reaches the first entry. Tapping a row opens the post by fileName and boardName.
 */
package seldetro.byhhandroid.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.MyArticleEntity;
import seldetro.byhhandroid.network.request.MyArticleRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.ui.Adapter.MyArticleListAdapter;
import seldetro.byhhandroid.ui.activities.ViewPostActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class MyArticlesFragment extends Fragment {
    private ZrcListView myArticleListView;
    private MyArticleListAdapter myArticleListAdapter;
    private TextView noArticleView;
    private String startNum;//当前列表最上一条Num数值
    /**
     * Set from each response's startNum; 1 or less means paging has reached the first entry, and
     * the callbacks then keep load-more off.
     */
    private int lastStartNum;//当前列表最下一条Num数值
    private List<MyArticleEntity> listData = new ArrayList<MyArticleEntity>();
    /**
     * List size when load-more was last switched on; a callback that ends with the same size
     * switches it off.
     */
    private int oldListSize = 0;
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_articles, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myArticleListView = (ZrcListView)getActivity().findViewById(R.id.lv_my_articles_list);
        noArticleView = (TextView)getActivity().findViewById(R.id.tv_my_article_no_DATA);
        myArticleListView.setDividerHeight(0);
        setPullToRefresh();
        myArticleListAdapter = new MyArticleListAdapter(getActivity(), listData);
        myArticleListView.setAdapter(myArticleListAdapter);
        refresh();
        myArticleListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick (ZrcListView parent, View view, int position, long id) {
                MyArticleEntity myArticleEntity = listData.get(position);
                Intent intent = new Intent(getActivity(), ViewPostActivity.class);
                intent.putExtra("fileName", myArticleEntity.getFileName());
                intent.putExtra("boardName", myArticleEntity.getBoardName());
                getActivity().startActivity(intent);
            }
        });
    }

    private void setPullToRefresh () {
        SimpleHeader header = new SimpleHeader(getActivity());
        header.setTextColor(0xff7c7c7c);
        header.setCircleColor(0xff7c7c7c);
        myArticleListView.setHeadable(header);

        //设置加载更多的样式（可选）
        SimpleFooter footer = new SimpleFooter(getActivity());
        footer.setCircleColor(0xff7c7c7c);
        myArticleListView.setFootable(footer);

        // 第一次进入界面，设置初始化状态
        myArticleListView.startLoadMore();//开始刷新时，设置按钮的状态改变。
        myArticleListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart () {
                refresh();
            }
        });

        myArticleListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart () {
                loadMore();
            }
        });
    }

    /**
     * An empty startNum with lastStartNum 100000 requests the first page, and the response's
     * startNum seeds lastStartNum for loadMore. oldListSize is reset to 0 so that any non-empty
     * result counts as growth. Example: 20 items with startNum 60 give 0 != 20 and 60 > 1, so
     * load-more is started and oldListSize becomes 20.
     */
    private void refresh () {
        Map<String, String> params = new HashMap<String, String>();
        params.put("startNum", "");
        params.put("lastStartNum", Integer.toString(100000));

        MyArticleRequest.execute(getActivity(), params, new RequestCallback() {
            @Override
            public void onResult (Map<String, Object> result, String error) {
                if (error == null) {
                    lastStartNum = (Integer) result.get("startNum");
                    if (1 < lastStartNum) {
                        myArticleListView.startLoadMore();
                    }
                    oldListSize = 0;
                    listData.clear();
                    listData.addAll((ArrayList<MyArticleEntity>) result.get("result_data"));
                    myArticleListAdapter.notifyDataSetChanged();
                    if (listData.isEmpty()) {
                        noArticleView.setVisibility(View.VISIBLE);                                                                                      //列表为空，显示提示信息
                    } else{
                        noArticleView.setVisibility(View.INVISIBLE);
                    }
                    myArticleListView.setRefreshSuccess();
                } else {
                    myArticleListView.setRefreshFail("网络错误");
                }
                // This check runs on failure too. After a failed refresh the size is unchanged, so
                // load-more is stopped; it is not started again once the first article is reached.
                if (oldListSize == listData.size()) {
                    myArticleListView.stopLoadMore();
                } else if (1 < lastStartNum) {
                    myArticleListView.startLoadMore();
                    oldListSize = listData.size();
                }
            }
        });
    }

    private void loadMore () {
        Map<String, String> params = new HashMap<String, String>();
        // Example: lastStartNum 45 asks for 25 to 45, while lastStartNum 15 asks for 1 to 15, so
        // the window is clamped at the first entry.
        if (lastStartNum < 21) {
            params.put("startNum", "1");
        } else {
            params.put("startNum", Integer.toString(lastStartNum-20));   //上拉刷新，每次加载最新的21条数据(包含重复的一条数据)
        }
        params.put("lastStartNum", Integer.toString(lastStartNum));

        MyArticleRequest.execute(getActivity(), params, new RequestCallback() {
            @Override
            public void onResult (Map<String, Object> result, String error) {
                // Ends the footer's loading state before the outcome is checked, on success and on
                // failure alike.
                myArticleListView.setLoadMoreSuccess();
                if (error == null) {
                    lastStartNum = (Integer) result.get("startNum");
                    // A returned startNum of 1 or less means this page already reaches the first
                    // entry.
                    if (1 >= lastStartNum) {
                        myArticleListView.stopLoadMore();
                    }
                    listData.addAll((ArrayList<MyArticleEntity>) result.get("result_data"));
                    myArticleListAdapter.notifyDataSetChanged();
                    // The list can only be empty here if it was empty before and this page brought
                    // nothing.
                    if (listData.isEmpty()) {
                        myArticleListView.stopLoadMore();
                        noArticleView.setVisibility(View.VISIBLE);
                    } else{
                        noArticleView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // On failure the list does not grow, so the size check below stops load-more.
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                }
                // Example: with a list of 20 and oldListSize 20, a page of 21 brings the list to
                // 41 with lastStartNum 40, so load-more stays on and oldListSize becomes 41; a
                // later empty page leaves 41 == 41 and stops it.
                if (oldListSize == listData.size()) {
                    myArticleListView.stopLoadMore();
                } else if (1 < lastStartNum) {
                    myArticleListView.startLoadMore();
                    oldListSize = listData.size();
                }
            }
        });
    }
}
