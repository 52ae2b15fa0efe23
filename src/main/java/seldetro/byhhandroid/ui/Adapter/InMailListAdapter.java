/*
 * Binds a list of mail entries to rows showing the sender, the time, the title, a read or unread
 * colour state and the sender's avatar loaded over the network. getView takes one entry per row
 * and writes it into a ViewHolder that is reused when the row is recycled.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.MailEntity;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class InMailListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, which is then used as is
     * and not copied.
     */
    private List<MailEntity> inMailList = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the entry bound by the latest getView call and is overwritten for every row, so it
     * reflects only the last row drawn.
     */
    private MailEntity mailItem;


    public InMailListAdapter(Context context, List<MailEntity> inMailList) {
        this.context = context;
        this.inMailList = inMailList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return inMailList.size();
    }

    @Override
    public Object getItem(int position) {
        return inMailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mailItem = inMailList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_mail, null);
            holder = new ViewHolder();
            holder.senderName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.senderHeader = (CircleImageView) convertView.findViewById(R.id.iv_head);
            holder.inMailTitle = (TextView) convertView.findViewById(R.id.tv_mail_title);
            holder.inSendTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.newsType = (TextView) convertView.findViewById(R.id.tv_news_type);
            // The colours are captured right after inflation, before any greying, so they are the
            // layout's own; the unread branch restores them.
            holder.titleColors = holder.inMailTitle.getTextColors();
            holder.typeColors = holder.newsType.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.senderName.setText(mailItem.getUserID());//用户名
        holder.inSendTime.setText(mailItem.getSendTime());//时间
        holder.inMailTitle.setText(mailItem.getMailTitle());//邮件标题

        // Read mail is greyed; unread mail gets the layout's colours back, as a recycled row may
        // have shown a read one.
        if (mailItem.isRead()) {//是否已读
            holder.inMailTitle.setTextColor(Color.parseColor("#7d7d7d"));
            holder.newsType.setTextColor(Color.parseColor("#9d9d9d"));
        } else {
            holder.inMailTitle.setTextColor(holder.titleColors);
            holder.newsType.setTextColor(holder.typeColors);
        }

        // The avatar URL is built from the sender's user ID. default_face is passed for both
        // drawable arguments of makeNetworkImage.
        String url = DataUtils.getUserHeadUrlFromName(mailItem.getUserID());
        RequestFactory.makeNetworkImage(context, holder.senderHeader, url, R.drawable.default_face, R.drawable.default_face);//默认头像
        return convertView;
    }

    static class ViewHolder {
        TextView senderName, inSendTime, inMailTitle, newsType;
        CircleImageView senderHeader;
        ColorStateList titleColors, typeColors;
    }
}
