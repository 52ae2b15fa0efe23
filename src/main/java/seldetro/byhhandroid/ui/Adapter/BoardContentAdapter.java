/*
 * Feeds a board's post list in which row 0 is a header holding the pinned posts in a nested
 * ListView, and each later row shows one post from contentList, shifted by one. getView routes
 * position 0 to initTop, which builds a fresh header and sizes the nested list to its full content
 * height. Other positions are bound through a cached ViewHolder, and tapping a post's avatar opens
 * UserInfoActivity for that author.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.PostsIntroduction;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.ui.activities.UserInfoActivity;
import seldetro.byhhandroid.utils.DataUtils;

import java.util.List;

public class BoardContentAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        // One more than contentList for the header row.
        return contentList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    Context context;
    List<PostsIntroduction> contentList;
    List<PostsIntroduction> topContentList;
    LayoutInflater inflater;
    boolean isTop = false;
    String boardName;

    public BoardContentAdapter(Context context, List<PostsIntroduction> contentList, List<PostsIntroduction> topContentList, boolean isTop, String boardName) {
        this.context = context;
        this.isTop = isTop;
        this.topContentList = topContentList;
        this.contentList = contentList;
        this.inflater = LayoutInflater.from(context);
        this.boardName = boardName;
    }

    /**
     * Leaves topContentList null; initTop passes it on to BoardContentTopAdapter as it is.
     */
    public BoardContentAdapter(Context context, List<PostsIntroduction> contentList, boolean isTop, String boardName) {
        this.context = context;
        this.isTop = isTop;
        this.contentList = contentList;
        this.inflater = LayoutInflater.from(context);
        this.boardName = boardName;
    }

    /**
     * The avatar URL is derived from the author name by DataUtils, with default_face as the
     * placeholder image.
     */
    private void getUserHeadFromNetwork(ImageView iv, String authorName) {
        String url = DataUtils.getUserHeadUrlFromName(authorName);
        RequestFactory.makeNetworkImage(context, iv, url, R.drawable.default_face, 0);
    }

    /**
     * Header and post rows use different layouts, so a recycled view may be of either kind; the
     * position, not convertView, decides which kind is returned.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The header is rebuilt on every call rather than reused, so the pinned list always
            // reflects topContentList as it is at that moment.
            if (position == 0) {
                convertView = initTop();
                return convertView;
            }
            convertView = inflater.inflate(R.layout.listitem_board_content, null);
            holder = new ViewHolder();
            holder.authorHead = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_mail_title);
            holder.authorTv = (TextView) convertView.findViewById(R.id.tv_author);
            holder.replyCountTv = (TextView) convertView.findViewById(R.id.tv_reply_count);
            holder.postTime = (TextView) convertView.findViewById(R.id.tv_post_time);
            holder.summaryTv = (TextView) convertView.findViewById(R.id.tv_summary);
            holder.likeCountTv = (TextView) convertView.findViewById(R.id.tv_like_count);
            holder.likeCountIv = (ImageView) convertView.findViewById(R.id.iv_like_count);
            convertView.setTag(holder);
        } else {
            if (position == 0) {
                convertView = initTop();
                return convertView;
            }
            // Header views carry no tag, so a recycled header offered for a post row yields a null
            // holder, and a fresh post row is inflated in its place.
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                convertView = inflater.inflate(R.layout.listitem_board_content, null);
                holder = new ViewHolder();
                holder.authorHead = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
                holder.titleTv = (TextView) convertView.findViewById(R.id.tv_mail_title);
                holder.authorTv = (TextView) convertView.findViewById(R.id.tv_author);
                holder.replyCountTv = (TextView) convertView.findViewById(R.id.tv_reply_count);
                holder.postTime = (TextView) convertView.findViewById(R.id.tv_post_time);
                holder.summaryTv = (TextView) convertView.findViewById(R.id.tv_summary);
                holder.likeCountTv = (TextView) convertView.findViewById(R.id.tv_like_count);
                holder.likeCountIv = (ImageView) convertView.findViewById(R.id.iv_like_count);
            }
        }
        // Position 1 shows contentList item 0, because row 0 is the header.
        final PostsIntroduction item = contentList.get(position - 1);
        //加载用户头像从网络
        getUserHeadFromNetwork(holder.authorHead, item.getAuthor());
        holder.titleTv.setText(item.getTitle());
        holder.authorTv.setText(item.getAuthor());
        holder.postTime.setText(item.getPostTime());
        holder.replyCountTv.setText(item.getReplyCount());
        holder.likeCountTv.setText(item.getLikeCount());
        // Each branch sets the icon explicitly, since a reused row still holds the icon of the
        // post it showed before.
        if (item.isLiked()) {
            holder.likeCountIv.setImageResource(R.drawable.ic_like_red);
        } else {
            holder.likeCountIv.setImageResource(R.drawable.ic_like_gray);
        }
        holder.summaryTv.setText(item.getSummary());
        // Read titles are dimmed to 54% opacity; the else branch restores full opacity on reused
        // rows.
        if (item.isRead()) {
            holder.titleTv.setAlpha(0.54f);
        } else {
            holder.titleTv.setAlpha(1.0f);
        }

        // The listener is replaced on each bind and captures this row's item, so a reused avatar
        // opens the author now shown; the name travels in the "userName" extra.
        holder.authorHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("userName", item.getAuthor());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Builds a fresh header with its own BoardContentTopAdapter and returns it untagged, which
     * getView relies on to tell recycled header views from post rows.
     */
    public View initTop() {
        View convertView = inflater.inflate(R.layout.item_top_articles, null);
        ListView topLv = (ListView)convertView.findViewById(R.id.lv_top_article);
        BoardContentTopAdapter topAdapter = new BoardContentTopAdapter(context, topContentList, boardName);
        topLv.setAdapter(topAdapter);
        //测量各子项高度，使置顶列表完整显示
        int totalHeight = 0;
        for (int i = 0, len = topAdapter.getCount(); i < len; i++) {
            // Each item is inflated only to be measured and is then discarded; measure(0, 0)
            // passes UNSPECIFIED specs, so every row reports its natural height with no width
            // limit.
            View listItem = topAdapter.getView(i, null, topLv);
            if (listItem != null) {
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = topLv.getLayoutParams();
        // Dividers fall only between items: 3 items of 60px with a 1px divider give 180 + 2 = 182.
        // With no items there is no divider, so the height is 0.
        params.height = totalHeight + (topLv.getDividerHeight() * Math.max(topAdapter.getCount() - 1, 0));
        topLv.setLayoutParams(params);
        return convertView;
    }

    /**
     * Caches a post row's child views in the row's tag so reused rows skip the findViewById
     * lookups.
     */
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
