/*
 * Shows received mails (RequestType.INBOX_MAIL) in a pull-to-refresh list, saved per login user
 * through ACache, so mails seen earlier appear before the network answers. setupFrameLayout loads
 * the cached list into listData, builds the adapter on it and starts getNews. getNews merges the
 * server's inbox into listData by file name, counts the mails it adds and stores that count.
 * changeView shows the count as a badge on the tab at index 2 while that tab is not selected.
 * Tapping a row marks the mail read and opens MailContentActivity with backup flag "0"; a long
 * press asks to delete the mail.
 */
package seldetro.byhhandroid.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.MailEntity;
import seldetro.byhhandroid.datacache.ACache;
import seldetro.byhhandroid.network.request.DelMailRequest;
import seldetro.byhhandroid.network.request.MyMailsRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.Adapter.InMailListAdapter;
import seldetro.byhhandroid.ui.activities.MailContentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class ReceiveMessageFragment extends Fragment{
    /**
     * The cache name is the login user name plus "news", which keeps each account's saved inbox
     * apart. It holds mailNews (the list) and mailNewsNum (the count as a string).
     */
    ACache aCache;
    /**
     * Holds only the latest server response. It is cleared on each successful refresh and is the
     * source for the merge into listData.
     */
    private List<MailEntity> allData = new ArrayList<>();
    /**
     * The list the adapter shows. It grows across refreshes, and setupFrameLayout replaces it once
     * with the cached list before the adapter is built on it.
     */
    private List<MailEntity> listData = new ArrayList<>();
    FrameLayout fm;
    TabLayout.Tab tab;
    /**
     * The number of mails the last successful getNews merge added; it is reset to 0 when that
     * merge starts.
     */
    int newMsgNum = 0;
    TextView msgNumTv;
    //未读消息数目

    private ZrcListView listView;
    private InMailListAdapter adapter;
    private TextView noContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fm = (FrameLayout) inflater.inflate(R.layout.fragment_my_activities, container, false);
        // View setup runs here, during onCreateView, so the cache lookup in setupFrameLayout needs
        // getActivity() to be available already.
        setupFrameLayout(fm);

        return fm;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance){
        super.onActivityCreated(savedInstance);
        // Finds the count badge inside the custom view of tab index 2. changeView uses both
        // msgNumTv and tab, so these must be set before a successful getNews callback reaches it.
        msgNumTv = (TextView)((TabLayout)getActivity().findViewById(R.id.tabs)).getTabAt(2).getCustomView().findViewById(R.id.tv_msg_num);
        tab=((TabLayout)getActivity().findViewById(R.id.tabs)).getTabAt(2);
    }


    public void setupFrameLayout(FrameLayout fm) {
        noContentView = (TextView) fm.findViewById(R.id.tv_my_activities_no_DATA);
        listView = (ZrcListView) fm.findViewById(R.id.lv_my_activities_list);
        setPullToRefresh();
        noContentView.setText("暂时还没有人私信我");
        listView.setDividerHeight(0);
        aCache = ACache.get(getActivity(),((ByhhAndroidApplication)getActivity().getApplication()).getLoginUserName()+"news");
        listData=(List<MailEntity>)aCache.getAsObject("mailNews");
        // A missing cache entry comes back as null; an empty list is used instead so the adapter
        // and the merge have a list to work on.
        if (listData==null){
            listData=new ArrayList<>();
        }
        adapter = new InMailListAdapter(getActivity(), listData);
        listView.setAdapter(adapter);

        getNews();
        listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

            @Override
            public void onItemClick(ZrcListView parent, View v, int position, long id) {
                // The read flag changes only the in-memory item; it reaches the cache the next
                // time listData is saved.
                listData.get(position).setIsRead(true);
                adapter.notifyDataSetChanged();
                Intent i = new Intent(getActivity(), MailContentActivity.class);
                i.putExtra("file", listData.get(position).getFileName());
                //获取num
                i.putExtra("num", Integer.toString(listData.get(position).getId() - 1));
                // Backup flag "0" marks an inbox mail, where the outbox uses "1"; the delete
                // request sends the same flag.
                i.putExtra("backup", "0");
                i.putExtra("userID", listData.get(position).getUserID());
                i.putExtra("mailTitle", listData.get(position).getMailTitle());
                i.putExtra("time", listData.get(position).getSendTime());
                getActivity().startActivity(i);
            }
        });
        listView.setOnItemLongClickListener(new ZrcListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(ZrcListView parent, View view, int position, long id) {
                deleteDialog(listData.get(position));
                return true;
            }
        });
    }

    private void setPullToRefresh(){
        SimpleHeader header = new SimpleHeader(getActivity());
        header.setTextColor(0xff7c7c7c);
        header.setCircleColor(0xff7c7c7c);
        listView.setHeadable(header);
        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                getNews();
            }
        });
    }

    /**
     * On success, each server mail whose file name is not already in listData is appended and
     * counted. Mails already known keep their place, and mails the server no longer returns are
     * kept. Example: listData holds files a and b and the server returns a, c and d; c and d are
     * appended and newMsgNum becomes 2. When listData starts empty, the size check adds the first
     * mail and the contains check then skips it, so it is counted once.
     */
    public void getNews(){
        MyMailsRequest.execute(getActivity(), RequestType.INBOX_MAIL, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String error) {
                if (error == null) {
                    newMsgNum=0;
                    allData.clear();
                    allData.addAll((List<MailEntity>) result.get("result_data"));
                    for (int i = 0; i < allData.size(); i++){
                        if(listData.size()==0){
                            listData.add(allData.get(i));
                            newMsgNum++;
                        }

                        if(!contains(listData,allData.get(i))){
                            listData.add(allData.get(i));
                            newMsgNum++;
                        }
                    }
                    // The count is stored as a string because changeView reads it back with
                    // getAsString and compares it with "0".
                    aCache.put("mailNewsNum",Integer.toString(newMsgNum));
                    // The merged list is saved only while this tab is selected. When it is not
                    // selected, the added mails stay in memory only, so a later load from the
                    // cache lacks them and the merge counts them again.
                    if(tab.isSelected()){
                        aCache.put("mailNews",(Serializable)listData);
                    }
                    adapter.notifyDataSetChanged();
                    listView.setRefreshSuccess();
                    changeView();
                } else {
                    listView.setRefreshFail("网络错误");
                }
                if(listData.size() == 0){
                    noContentView.setVisibility(View.VISIBLE);
                }else {
                    noContentView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    /**
     * Sets the empty-state text from listData. The badge shows the stored count only when that
     * count is not "0" and the tab is not selected, so the badge stays hidden while the user is on
     * this tab.
     */
    private void changeView(){
        if(listData.size() == 0){
            noContentView.setVisibility(View.VISIBLE);
        }else {
            noContentView.setVisibility(View.INVISIBLE);
        }

        if(!aCache.getAsString("mailNewsNum").equals("0") && !tab.isSelected()){
            msgNumTv.setVisibility(View.VISIBLE);
            msgNumTv.setText(aCache.getAsString("mailNewsNum"));
        }else {
            msgNumTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Follows the same confirm-then-delete flow as the outbox, but sends backup "0" and also
     * rewrites the cached list.
     */
    private void deleteDialog(final MailEntity item){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定删除吗");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                Map<String, String> params = new HashMap<>();
                params.put("file", item.getFileName());
                params.put("backup", "0");
                DelMailRequest.execute(getActivity(), RequestType.DEL_MAIL, params, new RequestCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, String error) {
                        dialog.dismiss();
                        if(error == null){
                            if(result.containsKey("error")){
                                Toast.makeText(getActivity(), (String)result.get("error"), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getActivity(), "成功删除", Toast.LENGTH_SHORT).show();
                                // As in the outbox, the item is removed only after the server
                                // confirms the delete; the cached list is saved without it, since a
                                // refresh never removes a known mail.
                                listData.remove(item);
                                aCache.put("mailNews",(Serializable)listData);
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Matches mails by file name rather than object equality, so a mail loaded from the cache is
     * recognised in a new server response. It scans the list in order and stops at the first
     * match.
     */
    private boolean contains(List<MailEntity> list, MailEntity data){
        boolean flag=false;
        for(int i=0;i<list.size();i++){
            if (list.get(i).getFileName().equals(data.getFileName())){
                flag=true;
                break;
            }
        }
        return flag;
    }

}
