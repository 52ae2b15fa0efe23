/*
 * Shows the sent mails (RequestType.OUTBOX_MAIL) in a pull-to-refresh list. onCreateView inflates
 * the layout once and keeps it in rootView. onActivityCreated then runs initView, which builds the
 * adapter on outMailListData, starts the first refresh and installs the pull header. Each
 * successful refresh replaces the whole list with the server's outbox and switches the empty-state
 * text on or off. Tapping a row opens MailContentActivity with that mail's details and backup flag
 * "1"; a long press asks for confirmation before asking the server to delete the mail.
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
import android.widget.TextView;
import android.widget.Toast;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.MailEntity;
import seldetro.byhhandroid.network.request.DelMailRequest;
import seldetro.byhhandroid.network.request.MyMailsRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.Adapter.OutMailListAdapter;
import seldetro.byhhandroid.ui.activities.MailContentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class MyMailsFragment extends Fragment {

    private LayoutInflater mInflater;
    private View rootView;
    private OutMailListAdapter outMailListAdapter;
    /**
     * Shared by the adapter, the click handlers and the request callbacks. It is changed in place
     * with clear, addAll and remove rather than replaced, because the adapter was built on this
     * same list instance.
     */
    private List<MailEntity> outMailListData = new ArrayList<>();
    ZrcListView outMailList;
    TextView noContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Reusing rootView keeps the inflated views and their listeners when the fragment's view
        // is created again. On the first call it is null, so the layout is inflated without
        // attaching it to container.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_my_mails,container,false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView looks views up on rootView, so it has to run after onCreateView has set
        // rootView.
        initView();
    }

    //初始化已发送邮件列表
    private void setViewMailOutBoxList(){
        // The adapter has to exist before refresh() runs, because the refresh callback calls
        // notifyDataSetChanged on it.
        outMailListAdapter = new OutMailListAdapter(getActivity(), outMailListData);
        outMailList.setAdapter(outMailListAdapter);
        // Refresh the first page
        refresh();
        outMailList.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

            @Override
            public void onItemClick(ZrcListView parent, View v, int position, long id) {
                Intent i = new Intent(getActivity(), MailContentActivity.class);
                // Positions index straight into outMailListData. Together with backup "1", these
                // extras tell MailContentActivity which sent mail to load. The num extra is the
                // mail id minus one, so id 5 is sent as "4".
                i.putExtra("file", outMailListData.get(position).getFileName());
                //获取num
                i.putExtra("num", Integer.toString(outMailListData.get(position).getId() - 1));
                i.putExtra("backup", "1");
                i.putExtra("userID", outMailListData.get(position).getUserID());
                i.putExtra("mailTitle", outMailListData.get(position).getMailTitle());
                i.putExtra("time", outMailListData.get(position).getSendTime());
                getActivity().startActivity(i);

            }
        });

        outMailList.setOnItemLongClickListener(new ZrcListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(ZrcListView parent, View view, int position, long id) {
                deleteDialog(outMailListData.get(position));
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
    }

    private void initView(){
        outMailList = (ZrcListView)rootView.findViewById(R.id.lv_out_mail);
        // A divider height of 0 removes the separators between rows.
        outMailList.setDividerHeight(0);
        setViewMailOutBoxList();
        setPullToRefresh();
        noContent = (TextView)rootView.findViewById(R.id.tv_my_article_no_DATA);
    }

    private void setPullToRefresh(){
        SimpleHeader header = new SimpleHeader(getActivity());
        // 0xff7c7c7c is an ARGB colour with full alpha, a grey used for both the header text and
        // its circle.
        header.setTextColor(0xff7c7c7c);
        header.setCircleColor(0xff7c7c7c);
        outMailList.setHeadable(header);
        // Set a listener to be invoked when the list should be refreshed.
        outMailList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
    }


    /**
     * On success the list contents are replaced wholesale and the pull animation ends as a
     * success. On error the old rows stay and the header shows a failure message. The empty-state
     * check runs after both branches, so a failed first load with no rows still shows the
     * no-content text.
     */
    private void refresh() {
        MyMailsRequest.execute(getActivity(), RequestType.OUTBOX_MAIL, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String error) {
                if (error == null) {
                    outMailListData.clear();
                    // This is an unchecked cast: the callback map is expected to hold a
                    // List<MailEntity> under result_data.
                    outMailListData.addAll((List<MailEntity>) result.get("result_data"));
                    outMailListAdapter.notifyDataSetChanged();
                    outMailList.setRefreshSuccess();
                } else {
                    outMailList.setRefreshFail("网络错误");
                }
                if(outMailListData.size() == 0){
                    noContent.setVisibility(View.VISIBLE);
                }else {
                    noContent.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The list is changed only after the user confirms and the server answers without an "error"
     * key. The captured item is then removed from the list, so when the server refuses, the row
     * stays and the server's own message is shown.
     */
    private void deleteDialog(final MailEntity item){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定删除吗");

        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                Map<String, String> params = new HashMap<>();
                params.put("file", item.getFileName());
                params.put("backup", "1");
                DelMailRequest.execute(getActivity(), RequestType.DEL_MAIL, params, new RequestCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, String error) {
                        // The dialog is dismissed before any branch runs, so it closes whatever
                        // the response is.
                        dialog.dismiss();
                        if(error == null){
                            if(result.containsKey("error")){
                                Toast.makeText(getActivity(), (String)result.get("error"), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getActivity(), "成功删除", Toast.LENGTH_SHORT).show();
                                outMailListData.remove(item);
                                outMailListAdapter.notifyDataSetChanged();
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

}
