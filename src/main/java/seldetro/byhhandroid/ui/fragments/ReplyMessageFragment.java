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

public class ReplyMessageFragment extends Fragment {

    private ZrcListView listView;
    private TextView noContentView;
    private MyActivityAdapter adapter;
    private List<MyNewsEntity> allData = new ArrayList<MyNewsEntity>();
    private List<MyNewsEntity> listData = new ArrayList<>();
    ACache aCache;
    TextView msgNumTv;
    private int newMsgNum = 0;
    TabLayout.Tab tab;

    FrameLayout fm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fm = (FrameLayout) inflater.inflate(R.layout.fragment_my_activities, container, false); //inflate 需要当前fragment的layout文件
        setupFrameLayout(fm);
        return fm;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        msgNumTv = (TextView) ((TabLayout)getActivity().findViewById(R.id.tabs)).getTabAt(1).getCustomView().findViewById(R.id.tv_msg_num);
        tab = ((TabLayout)getActivity().findViewById(R.id.tabs)).getTabAt(1);
    }

    public void setupFrameLayout(FrameLayout fm) {
        noContentView = (TextView) fm.findViewById(R.id.tv_my_activities_no_DATA);
        listView = (ZrcListView) fm.findViewById(R.id.lv_my_activities_list);
        setPullToRefresh();

        noContentView.setText("暂时还没有人回复我");
        // 不设置1px的白色分隔线
        listView.setDividerHeight(0);

        aCache = ACache.get(getActivity(), ((ByhhAndroidApplication)getActivity().getApplication()).getLoginUserName() + "news");
        listData = (List<MyNewsEntity>) aCache.getAsObject("reNews");
        if (listData == null) {
            listData = new ArrayList<>();
        }

        adapter = new MyActivityAdapter(getActivity(), listData);
        listView.setAdapter(adapter);
        getNews();

        listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ViewPostActivity.class);
                intent.putExtra("fileName", listData.get(position).getFileName());
                intent.putExtra("boardName", listData.get(position).getBoardName());

                Map<String, String> params = new HashMap<String, String>();
                params.put("tString", listData.get(position).gettString());
                params.put("uString", listData.get(position).getuString());
                GetNewsDetailRequest.execute(getActivity(), params, new RequestCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, String error) {
                    }
                });
                getActivity().startActivity(intent);
                // Marked read too, so the rebind below keeps the row grey.
                listData.get(position).setRead(true);

                TextView title = (TextView)view.findViewById(R.id.tv_mail_title);
                TextView newsType = (TextView)view.findViewById(R.id.tv_news_type);
                title.setTextColor(Color.parseColor("#7d7d7d"));
                newsType.setTextColor(Color.parseColor("#9d9d9d"));
                adapter.notifyDataSetChanged();
                changeView();
            }
        });
    }

    private void setPullToRefresh() {
        SimpleHeader header = new SimpleHeader(getActivity());
        header.setTextColor(0xff7c7c7c);
        header.setCircleColor(0xff7c7c7c);
        listView.setHeadable(header);
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                getNews();
            }
        });
    }

    public void getNews() {
        GetMyNewsListRequest.execute(getActivity(), new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String error) {
                if (error == null) {
                    newMsgNum = 0;
                    allData.clear();
                    allData.addAll((List<MyNewsEntity>)result.get("result_data"));
                    for (int i = 0; i < allData.size(); i++) {
                        if ("Re".equals(allData.get(i).getNewsType())) {
                            if (listData.size() == 0) {
                                listData.add(allData.get(i));
                                newMsgNum++;
                            }
                            if (!contains(listData, allData.get(i))) {
                                listData.add(0, allData.get(i));//新的插到顶部
                                newMsgNum++;
                            }
                        }
                    }
                    for (int i = 0; i < listData.size(); i++) {
                        if (!contains(allData, listData.get(i)))
                            listData.get(i).setRead(true);//过期的新品表示已读
                    }
                    aCache.put("reNewsNum", Integer.toString(newMsgNum));
                    if (tab.isSelected())
                        aCache.put("reNews", (Serializable)listData);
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

    private void changeView() {
        if (listData.size() == 0) {
            noContentView.setVisibility(View.VISIBLE);
        } else {
            noContentView.setVisibility(View.INVISIBLE);
        }
        if (aCache.getAsString("reNewsNum").equals("0") || tab.isSelected())
            msgNumTv.setVisibility(View.INVISIBLE);
        else {
            msgNumTv.setVisibility(View.VISIBLE);
            msgNumTv.setText(aCache.getAsString("reNewsNum"));
        }
    }

    private boolean contains(List<MyNewsEntity> list, MyNewsEntity data) {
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
