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
import seldetro.byhhandroid.beans.PostsIntroduction;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.utils.DataUtils;

import java.util.List;

/**
 * 全部置顶文章列表的适配器，行的样式与版面文章列表相同；点击由所在的 Activity 处理。
 */
public class BoardTopArticlesAdapter extends BaseAdapter {
    private Context context;
    private List<PostsIntroduction> topArticles;
    private LayoutInflater inflater;

    public BoardTopArticlesAdapter(Context context, List<PostsIntroduction> topArticles) {
        this.context = context;
        this.topArticles = topArticles;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return topArticles.size();
    }

    @Override
    public Object getItem(int position) {
        return topArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_board_content, null);
            holder = new ViewHolder();
            holder.authorHead = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_mail_title);
            holder.authorTv = (TextView) convertView.findViewById(R.id.tv_author);
            holder.postTime = (TextView) convertView.findViewById(R.id.tv_post_time);
            holder.replyCountTv = (TextView) convertView.findViewById(R.id.tv_reply_count);
            holder.summaryTv = (TextView) convertView.findViewById(R.id.tv_summary);
            holder.likeCountTv = (TextView) convertView.findViewById(R.id.tv_like_count);
            holder.likeCountIv = (ImageView) convertView.findViewById(R.id.iv_like_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PostsIntroduction item = topArticles.get(position);
        RequestFactory.makeNetworkImage(context, holder.authorHead,
                DataUtils.getUserHeadUrlFromName(item.getAuthor()), R.drawable.default_face, 0);
        holder.titleTv.setText(item.getTitle());
        holder.authorTv.setText(item.getAuthor());
        holder.postTime.setText(item.getPostTime());
        holder.replyCountTv.setText(item.getReplyCount());
        holder.likeCountTv.setText(item.getLikeCount());
        holder.likeCountIv.setImageResource(item.isLiked() ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        holder.summaryTv.setText(item.getSummary());
        //已读的标题变淡
        holder.titleTv.setAlpha(item.isRead() ? 0.54f : 1.0f);
        return convertView;
    }

    class ViewHolder {
        CircleImageView authorHead;
        TextView titleTv;
        TextView authorTv;
        TextView postTime;
        TextView replyCountTv;
        TextView summaryTv;
        TextView likeCountTv;
        ImageView likeCountIv;
    }
}
