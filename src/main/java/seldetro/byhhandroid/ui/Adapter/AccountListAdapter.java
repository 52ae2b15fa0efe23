/*
 * Supplies rows for a list of stored accounts, each with an avatar fetched by account name, the
 * name itself and one trailing button. The button shows a check mark for the logged-in account and
 * a delete icon while an entry is in edit mode. Pressing it in edit mode removes the entry from
 * the list handed to the constructor and redraws.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.AccountEntity;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.utils.DataUtils;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    private Context context;
    private List<AccountEntity> list;
    private LayoutInflater inflater;

    public AccountListAdapter(Context context, List<AccountEntity> accountList) {
        this.context = context;
        this.list = accountList;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state from an
        // earlier row carries over.
        convertView = inflater.inflate(R.layout.listitem_account, null);
        CircleImageView userHeadIv = (CircleImageView) convertView.findViewById(R.id.iv_account_head);
        TextView accountTv = (TextView) convertView.findViewById(R.id.tv_account);
        ImageButton deleteBtn = (ImageButton) convertView.findViewById(R.id.btn_delete);
        AccountEntity item = list.get(position);
        String url = DataUtils.getUserHeadUrlFromName(item.getAccount());
        RequestFactory.makeNetworkImage(context, userHeadIv, url, R.drawable.default_face, 0);
        accountTv.setText(item.getAccount());
        if (item.isLogin()) {
            deleteBtn.setImageResource(R.drawable.ic_ok_blue);
        } else {
            deleteBtn.setVisibility(View.INVISIBLE);
        }
        // Edit mode is applied after the login state and overrides it: an entry in edit mode shows
        // a clickable delete icon even when it is the logged-in account.
        if (item.isEdit()) {
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setClickable(true);
            deleteBtn.setImageResource(R.drawable.ic_delete_red);

        } else {
            deleteBtn.setClickable(false);
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is rechecked at click time. Removing from the shared list and calling
                // notifyDataSetChanged rebuilds the rows, so their captured positions match the
                // shortened list.
                if (list.get(position).isEdit()) {
                    list.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }
}
