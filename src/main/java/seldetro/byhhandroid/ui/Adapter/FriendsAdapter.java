/*
 * This adapter shows a list of user names. getView reuses recycled rows through a ViewHolder kept
 * as the view's tag. It loads each friend's avatar from the url DataUtils derives from the name,
 * with default_face passed for both image resources.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.utils.DataUtils;

import java.util.List;

/**
 * 我的朋友列表：每行一个好友的头像和用户名。
 */
public class FriendsAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private LayoutInflater inflater;

    public FriendsAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is used as given, not copied, so the owner must call notifyDataSetChanged after
        // changing it.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A null parent means the row layout's root layout parameters are not applied; the
            // list view supplies its own.
            convertView = inflater.inflate(R.layout.listitem_friend, null);
            holder = new ViewHolder();
            holder.headIv = (CircleImageView) convertView.findViewById(R.id.iv_friend_head);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_friend_name);
            // The tag holds the views already found, so a recycled row skips findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = list.get(position);
        // This runs on every bind, recycled rows included, so each row asks for the current name's
        // avatar instead of keeping the previous one.
        RequestFactory.makeNetworkImage(context, holder.headIv, DataUtils.getUserHeadUrlFromName(name),
                R.drawable.default_face, R.drawable.default_face);
        holder.nameTv.setText(name);
        return convertView;
    }

    class ViewHolder {
        CircleImageView headIv;
        TextView nameTv;
    }
}
