/*
 * Lists news items of type "@" that mention the user, cached per login user in ACache under
 * "atNews". The list is built from the cache in onCreateView, then refreshed by getNews on
 * creation and on pull-to-refresh. getNews merges new "@" items to the top of the shown list and
 * stores how many were added as "atNewsNum". changeView then uses that count to show or hide the
 * badge on tab index 3. Tapping an item opens the post in ViewPostActivity, sends a detail request
 * and greys the row.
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

public class AtMessageFragment extends Fragment {
	/**
	 * allData holds the latest full server list of all types, and listData holds only the "@"
	 * items. The adapter holds the same listData object, so in-place changes plus
	 * notifyDataSetChanged refresh the view.
	 */
	private List<MyNewsEntity> allData=new ArrayList<MyNewsEntity>();
	private List<MyNewsEntity> listData = new ArrayList<MyNewsEntity>();
	private TextView noContentView;
    private MyActivityAdapter adapter;
	private ZrcListView listView;
	FrameLayout fm;
	ACache aCache;
	TextView msgNumTv;
	/**
	 * This counts the "@" items added during the latest getNews call and is reset to zero at the
	 * start of each successful response.
	 */
	int newMsgNum=0;
	TabLayout.Tab tab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fm=(FrameLayout)inflater.inflate(R.layout.fragment_my_activities,container,false);
		setupFrameLayout(fm);
		return fm;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tab index 3 is taken to be this fragment's tab, with a custom view containing
		// tv_msg_num. The getNews callback and changeView read both fields, so they must be set
		// before the first response arrives.
		msgNumTv = (TextView) ((TabLayout)getActivity().findViewById(R.id.tabs)).getTabAt(3).getCustomView().findViewById(R.id.tv_msg_num);
		tab=((TabLayout)getActivity().findViewById(R.id.tabs)).getTabAt(3);
	}

	public void setupFrameLayout(FrameLayout fm){
		noContentView = (TextView)fm.findViewById(R.id.tv_my_activities_no_DATA);
		listView = (ZrcListView) fm.findViewById(R.id.lv_my_activities_list);
		setPullToRefresh();
		noContentView.setText("暂时还没有人@我");
		listView.setDividerHeight(0);
		// Appending "news" to the login user name gives each user a separate cache.
		aCache=ACache.get(getActivity(),((ByhhAndroidApplication)getActivity().getApplication()).getLoginUserName()+"news");
		// The result is null when nothing is cached yet, and it is replaced with an empty list so
		// the adapter always gets a list.
		listData=(List<MyNewsEntity>)aCache.getAsObject("atNews");
		if(listData==null){
			listData=new ArrayList<MyNewsEntity>();
		}
		// The adapter is built before getNews so cached items show at once.
		adapter = new MyActivityAdapter(getActivity(),listData);
		listView.setAdapter(adapter);
		getNews();
		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, final View view, int position, long id) {
				Intent intent = new Intent(getActivity(),ViewPostActivity.class);
				// position indexes listData directly, the same list the adapter shows.
				intent.putExtra("fileName",listData.get(position).getFileName());
				intent.putExtra("boardName",listData.get(position).getBoardName());

				Map<String,String> params=new HashMap<String,String>();
				params.put("tString",listData.get(position).gettString());
				params.put("uString",listData.get(position).getuString());
				GetNewsDetailRequest.execute(getActivity(), params, new RequestCallback() {
					@Override
					public void onResult(Map<String, Object> result, String error) {
						//response is ignored
					}
				});

				getActivity().startActivity(intent);
				// Marked read too, so the rebind below keeps the row grey.
				listData.get(position).setRead(true);
				TextView title = (TextView) view.findViewById(R.id.tv_mail_title);
				TextView newsType = (TextView) view.findViewById(R.id.tv_news_type);
				// The clicked row's views are greyed directly so the change shows without waiting
				// for the rebind.
				title.setTextColor(Color.parseColor("#7d7d7d"));
				newsType.setTextColor(Color.parseColor("#9d9d9d"));
				adapter.notifyDataSetChanged();
				changeView();
			}
		});
	}

	/**提供“下拉刷新”功能的控件
	 *
	 */
	private void setPullToRefresh() {
		final SimpleHeader header = new SimpleHeader(getActivity());

		header.setTextColor(0xff7c7c7c);
		header.setCircleColor(0xff7c7c7c);
		listView.setHeadable(header);

		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {getNews();
			}
		});
	}

	/**执行“获取最新数据”时调用，方法内部对根据是否获取新消息等执行页面变化
	 *
	 */
	public void getNews() {
		GetMyNewsListRequest.execute(getActivity(), new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String error) {
                if (error == null) {
                	// Example with cached [A] and server order @C, @B, @A: C is inserted at index
                	// 0, then B, giving [B, C, A] and newMsgNum 2. When listData starts empty, the
                	// first "@" item is appended and the contains check then skips it, so it is
                	// counted once.
                	newMsgNum=0;
					allData.clear();
					allData.addAll((List<MyNewsEntity>)result.get("result_data"));
					for(int i=0;i<allData.size();i++){
						if("@".equals(allData.get(i).getNewsType())) {
							if(listData.size()==0) {
								listData.add(allData.get(i));
								newMsgNum++;
							}
							if (!contains(listData, allData.get(i))) {
								listData.add(0, allData.get(i));
								newMsgNum++;
							}
						}
					}
					// Any cached item whose file name no longer appears in the server list is
					// marked read.
					for(int j=0;j<listData.size();j++){
						if(!contains(allData,listData.get(j)))
							listData.get(j).setRead(true);
					}
					// The count is stored as a string, and changeView reads it back.
					aCache.put("atNewsNum", Integer.toString(newMsgNum));
					// listData is persisted only while this tab is selected; otherwise the merged
					// list lives only in memory.
					if(tab.isSelected())
                    	aCache.put("atNews",(Serializable)listData);
					adapter.notifyDataSetChanged();

					listView.setRefreshSuccess();

					changeView();
                } else {
                    listView.setRefreshFail("网络错误");
                    Log.d("ByhhAndroidRequest","error: "+error );
                }
            }
        });
	}

	/**用于改变页面，如未读消息数量等
	 *
	 */
	private void changeView() {
		// The empty-state text shows exactly when no "@" items are held.
		if(listData.size()==0) {
			noContentView.setVisibility(View.VISIBLE);
		}
		else {
			noContentView.setVisibility(View.INVISIBLE);
		}
		// "atNewsNum" is written at login. The badge is hidden when the count is zero or the tab is
		// already open.
		if(aCache.getAsString("atNewsNum").equals("0")||tab.isSelected()){
			msgNumTv.setVisibility(View.INVISIBLE);
		}
		else{
			msgNumTv.setVisibility(View.VISIBLE);
			msgNumTv.setText(aCache.getAsString("atNewsNum"));
		}
	}
	/**
	 * Matches on file name only, by a linear scan; it returns false for an empty list.
	 */
	private boolean contains(List<MyNewsEntity> list,MyNewsEntity data){
		boolean flag=false;
		for(int j=0;j<list.size();j++){
			if(list.get(j).getFileName().equals(data.getFileName())){
				flag=true;
				break;
			}
		}
		return flag;
	}
}
