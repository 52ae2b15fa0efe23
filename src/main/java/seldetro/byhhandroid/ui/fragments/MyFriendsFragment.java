/*
 * Shows the login user's friend names in a pull-to-refresh list, opens a user's profile on tap and
 * deletes a friend after a confirmed long press. getFriendsData replaces the whole list on each
 * successful fetch, while a delete removes the name locally only after the server reports no
 * error. listData is the list the adapter was built with, so both paths change it in place and
 * then call notifyDataSetChanged.
 */
package seldetro.byhhandroid.ui.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.network.request.DelFriendsRequest;
import seldetro.byhhandroid.network.request.MyFriendsRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.Adapter.FriendsAdapter;
import seldetro.byhhandroid.ui.activities.UserInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class MyFriendsFragment extends Fragment {
    private ZrcListView listView;
    private FriendsAdapter adapter;
    /**
     * Friend names as the server returns them; each name is also the value sent for profile lookup
     * and deletion.
     */
    private List<String> listData = new ArrayList<>();
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_friends, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ZrcListView)getActivity().findViewById(R.id.lv_friends_list);
        listView.setDividerHeight(0);
        setPullToRefresh();
        adapter = new FriendsAdapter(getActivity(), listData);
        listView.setAdapter(adapter);
        // Initial load; its callback calls setRefreshSuccess or setRefreshFail, as after a pulled
        // refresh.
        getFriendsData();
        listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick (ZrcListView parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                // The name string itself is passed as userName.
                intent.putExtra("userName", listData.get(position));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new ZrcListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick (ZrcListView parent, View view, int position, long id) {
                deleteDialog(listData.get(position));
                // Returning true reports the long press as handled.
                return true;
            }
        });
    }

    /**
     * On failure the current list is left as it was; on success it is cleared and refilled from
     * the myFriends entry of the result.
     */
    public void getFriendsData () {
        MyFriendsRequest.execute(getActivity(), new RequestCallback() {
            @Override
            public void onResult (Map<String, Object> result, String error) {
                if (error != null) {
                    listView.setRefreshFail("网络错误");
                } else {
                    listData.clear();
                    listData.addAll((ArrayList<String>)result.get("myFriends"));
                    adapter.notifyDataSetChanged();
                    listView.setRefreshSuccess();
                }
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
            public void onStart () {
                getFriendsData();
            }
        });
    }

    /**
     * Only the positive button sends the delete; friendsName is final so the nested listener and
     * callback can use it.
     */
    private void deleteDialog (final String friendsName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定删除吗");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", friendsName);
                // The request carries userid set to the friend's name and xml set to "1", sent as
                // type DEL_FRIENDS.
                params.put("xml", "1");
                DelFriendsRequest.execute(getActivity(), RequestType.DEL_FRIENDS ,params, new RequestCallback() {
                    @Override
                    public void onResult (Map<String, Object> result, String error) {
                        if (error != null) {
                            Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                        } else {
                            // A response can carry an error entry without a transport error; its
                            // text is shown and the list is left untouched.
                            if (result.containsKey("error")) {
                                Toast.makeText(getActivity(), (String)result.get("error"), Toast.LENGTH_SHORT).show();
                            } else {
                                // Removes the first entry equal to the name, by value rather than
                                // by position, so it does not depend on the row index at the time
                                // of the long press.
                                listData.remove(friendsName);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                // The dialog closes right after the request is sent; the outcome arrives later in
                // the callback above.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
