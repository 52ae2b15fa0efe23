/*
 * Binds a list of mails to ListView rows. Each row shows the user ID, send time and title, dims
 * the name when the mail is read, and loads an avatar picked from the user ID. New row views are
 * inflated once and their child views kept in a ViewHolder tag for recycling.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.MailEntity;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.utils.DataUtils;

import java.util.List;

public class OutMailListAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    private List<MailEntity> outMailList;
    /**
     * Overwritten at the start of every getView call with the mail for that position and read only
     * within the same call.
     */
    private MailEntity mailItem;

    public OutMailListAdapter(Context context, List<MailEntity> outMailListData) {
        super();
        outMailList = outMailListData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return outMailList.size();
    }

    @Override
    public Object getItem(int position) {
        return outMailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mailItem = outMailList.get(position);
        ViewHolder viewHolder;

        // Only a freshly inflated row runs the findViewById lookups; a recycled row takes its
        // holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_mail, null);
            viewHolder = new ViewHolder();
            viewHolder.toName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.toHeader = (CircleImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.outMailTitle = (TextView) convertView.findViewById(R.id.tv_mail_title);
            viewHolder.outSendTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mailType = (TextView) convertView.findViewById(R.id.tv_news_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.toName.setText(mailItem.getUserID());
        viewHolder.outSendTime.setText(mailItem.getSendTime());
        viewHolder.outMailTitle.setText(mailItem.getMailTitle());
        // The type label in the shared mail row layout is hidden for every row here; INVISIBLE
        // still keeps its space in the layout.
        viewHolder.mailType.setVisibility(View.INVISIBLE);

        // A read mail draws the name at 54% opacity; the else branch restores full opacity because
        // a recycled row may last have shown a read mail.
        if (mailItem.isRead()) {
            viewHolder.toName.setAlpha(0.54f);
        } else {
            viewHolder.toName.setAlpha(1f);
        }
        // The avatar URL is built from the user ID, and default_face is passed in both drawable
        // slots of the image request.
        String userHeadUrl = DataUtils.getUserHeadUrlFromName(mailItem.getUserID());
        RequestFactory.makeNetworkImage(context, viewHolder.toHeader, userHeadUrl, R.drawable.default_face, R.drawable.default_face);
        return convertView;
    }

    class ViewHolder {
        TextView toName;
        ImageView toHeader;
        TextView outMailTitle;
        TextView outSendTime;
        TextView mailType;
    }
}
