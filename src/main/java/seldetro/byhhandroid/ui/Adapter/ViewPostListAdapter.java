/*
 * Binds a post thread to a ListView as three kinds of row. Row 0 shows the first
 * ArticleDetailEntity as the original post, row 1 is a divider with the reply count, and each
 * later row shows the reply at list index position minus one. Every getView call first refreshes
 * the original post and the count label from the list, then reuses or inflates the holder for that
 * row's type and binds it. Taps on post or reply text go to the supplied Handler as a message
 * carrying the row position, and avatar taps open UserInfoActivity with the author's name. The
 * like button sends a LikeRequest and repaints the icon when the server answers ok.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.seldetro.htmltextwithpic.ByhhHtmlTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.ArticleDetailEntity;
import seldetro.byhhandroid.network.request.LikeRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.activities.UserInfoActivity;
import seldetro.byhhandroid.utils.ConstantsData;
import seldetro.byhhandroid.utils.DataUtils;
import seldetro.byhhandroid.utils.HandleString;
import seldetro.byhhandroid.utils.SettingInfoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPostListAdapter extends BaseAdapter{

    /**
     * These values must stay distinct and within 0 to 2, because getViewTypeCount returns 3 and
     * ListView expects every type to be below that count.
     */
    static final int TYPE_ARTICLE_DETAIL = 0;
    static final int TYPE_INTERVAL = 1;
    static final int TYPE_REPLY = 2;

    private List<ArticleDetailEntity> articleList;
    private LayoutInflater inflater;
    private Context context;
    private String boardName;
    /**
     * Starts as an empty entity so the article row has something to bind while the list is empty;
     * getView replaces it with element 0 whenever the list has one.
     */
    private ArticleDetailEntity originalArticle = new ArticleDetailEntity();
    /**
     * Recomputed on every getView call and read only by the divider row.
     */
    private String replyNum;

    /**
     * The what code of click messages; arg1 of the same message carries the row position.
     */
    private final int MSG_CLICK_ITEM = 2;

    /**
     * Receives the click messages, so it must be non-null once text rows can be tapped.
     */
    private Handler handler;

    public ViewPostListAdapter(Context context, List<ArticleDetailEntity> list,String boardName,Handler handler){
        this.handler = handler;
        this.articleList = list;
        this.context = context;
        this.boardName = boardName;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The extra row is the divider. A list with the article and two replies (size 3) gives 4
        // rows: article, divider, and the two replies. An empty list still gives one row, the
        // article row, bound to whatever originalArticle last held.
        return articleList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 is the article and rows from position 2 onward map to index position - 1; the
        // divider row at 1 gives the article it follows.
        return articleList.get(position == 0 ? 0 : position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind depends only on position, so the first two rows are fixed and every row
        // from 2 onward is a reply.
        if(position == 0){
            return TYPE_ARTICLE_DETAIL;
        }
        else if(position == 1){
            return TYPE_INTERVAL;
        }
        else {
            return TYPE_REPLY;
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps a separate recycle pool for each type, so the convertView handed to
        // getView always comes from a row of the same type; that is what makes the tag casts below
        // hold.
        return 3;
    }

    private void getUserHeadFromNetwork(ImageView networkImage, String authorName){
        // The avatar URL is derived from the author name alone and loaded into the given
        // ImageView, with default_face passed as the fallback image.
        String userHeadUrl = DataUtils.getUserHeadUrlFromName(authorName);
        RequestFactory.makeNetworkImage(context,networkImage,userHeadUrl,R.drawable.default_face,0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reading element 0 on each call means a changed list is picked up at the next bind
        // without any extra hook.
        if(articleList.size()>0){
            originalArticle = articleList.get(0);
        }

        // A list of size 4 gives "共 3 篇". A size of 1 (the article only) gives "共 0 篇", and so
        // does an empty list, since its -1 also falls in this branch.
        if((articleList.size()-1)<=0){
            replyNum = "共 "+"0"+" 篇";
        }
        else {
            replyNum = "共 "+ (articleList.size()-1)+" 篇";
        }

        // Only the holder that matches type gets assigned below; the other two stay null and are
        // never touched for this row.
        ViewHolderArticleDetail viewHolderArticleDetail = null;
        ViewHolderInterval viewHolderInterval = null;
        ViewHolderReply viewHolderReply = null;

        int type = getItemViewType(position);

        if(convertView == null){

            switch (type){
                case TYPE_ARTICLE_DETAIL:
                    // Each row type has its own layout and holder class, so the tag set here is
                    // cast back to the same class when the view is recycled.
                    convertView = inflater.inflate(R.layout.listitem_viewpost_article_detail,null);
                    viewHolderArticleDetail = new ViewHolderArticleDetail();
                    viewHolderArticleDetail.authorHead = (CircleImageView) convertView.findViewById(R.id.iv_author_head);
                    viewHolderArticleDetail.authorName = (TextView) convertView.findViewById(R.id.tv_author_name);
                    viewHolderArticleDetail.articleTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
                    viewHolderArticleDetail.postTime = (TextView) convertView.findViewById(R.id.tv_post_time);
                    viewHolderArticleDetail.clientType = (TextView) convertView.findViewById(R.id.tv_client_type);
                    viewHolderArticleDetail.articleDetail = (ByhhHtmlTextView) convertView.findViewById(R.id.tv_article_detail);
                    convertView.setTag(viewHolderArticleDetail);
                    break;
                case TYPE_INTERVAL:
                    convertView = inflater.inflate(R.layout.listitem_viewpost_interval,null);
                    viewHolderInterval = new ViewHolderInterval();
                    viewHolderInterval.replyNum = (TextView) convertView.findViewById(R.id.tv_reply_num_interval);
                    convertView.setTag(viewHolderInterval);
                    break;
                case TYPE_REPLY:
                    convertView = inflater.inflate(R.layout.listitem_viewpost_reply,null);
                    viewHolderReply = new ViewHolderReply();
                    viewHolderReply.replyAuthorHead = (CircleImageView) convertView.findViewById(R.id.iv_reply_author_head);
                    viewHolderReply.replyAuthorName = (TextView) convertView.findViewById(R.id.tv_reply_author_name);
                    viewHolderReply.isAuthor = (TextView) convertView.findViewById(R.id.tv_isAuthor);
                    viewHolderReply.replyLike = (ImageButton) convertView.findViewById(R.id.btn_reply_like);
                    viewHolderReply.replyTime = (TextView) convertView.findViewById(R.id.tv_reply_time);
                    viewHolderReply.tvClientType = (TextView) convertView.findViewById(R.id.tv_client_type);
                    viewHolderReply.replyDetail = (ByhhHtmlTextView) convertView.findViewById(R.id.tv_reply_detail);
                    viewHolderReply.replySummary = (TextView) convertView.findViewById(R.id.tv_reply_summary);
                    viewHolderReply.tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
                    convertView.setTag(viewHolderReply);
                    break;
            }
        }
        else {
            switch (type){
                case TYPE_ARTICLE_DETAIL:
                    viewHolderArticleDetail = (ViewHolderArticleDetail) convertView.getTag();
                    break;
                case TYPE_INTERVAL:
                    viewHolderInterval = (ViewHolderInterval) convertView.getTag();
                    break;
                case TYPE_REPLY:
                    viewHolderReply = (ViewHolderReply) convertView.getTag();
                    break;
            }
        }

        // Binding runs for both new and recycled rows and overwrites every field the row's
        // previous content set.
        switch (type){
            case TYPE_ARTICLE_DETAIL:

                viewHolderArticleDetail.authorName.setText(originalArticle.getAuthorName());
                viewHolderArticleDetail.articleTitle.setText(originalArticle.getArticleTitle());
                viewHolderArticleDetail.postTime.setText(originalArticle.getPostTime());
                viewHolderArticleDetail.clientType.setText(originalArticle.getClientType());
                // The picture setting is read on every bind, so a changed setting applies to rows
                // as they are rebound, without rebuilding the adapter.
                viewHolderArticleDetail.articleDetail.autoShowImg = new SettingInfoManager(context).isAutoShowPicture();
                viewHolderArticleDetail.articleDetail.showText(originalArticle.getArticleDetail());

                // Listeners are recreated on each bind so the captured position matches the row
                // now shown; the article row always sends arg1 0.
                viewHolderArticleDetail.articleDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = MSG_CLICK_ITEM;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                });

                getUserHeadFromNetwork(viewHolderArticleDetail.authorHead,originalArticle.getAuthorName());
                viewHolderArticleDetail.authorHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("userName",originalArticle.getAuthorName());
                        context.startActivity(intent);

                    }
                });

                break;

            case TYPE_INTERVAL:
                viewHolderInterval.replyNum.setText(replyNum);
                break;

            case TYPE_REPLY:

                // Reply rows start at position 2, so position 2 reads index 1, the first reply
                // after the original post.
                final ArticleDetailEntity replyArticle = articleList.get(position-1);
                String replyAuthorName = replyArticle.getAuthorName();
                // This flags replies written by the original poster. INVISIBLE rather than GONE
                // keeps the label's space, so reply rows line up whether or not it shows.
                if(replyAuthorName.equals(originalArticle.getAuthorName())){
                    viewHolderReply.replyAuthorName.setText(replyAuthorName);
                    viewHolderReply.isAuthor.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolderReply.replyAuthorName.setText(replyAuthorName);
                    viewHolderReply.isAuthor.setVisibility(View.INVISIBLE);
                }

                viewHolderReply.replyTime.setText(HandleString.getTimeDifference(replyArticle.getPostTime(),ConstantsData.FORMAT_TYPE_ONE));
                viewHolderReply.tvClientType.setText(replyArticle.getClientType());
                viewHolderReply.replyDetail.autoShowImg = new SettingInfoManager(context).isAutoShowPicture();
                // The rendered text goes through getReplyDetail, while the summary below is
                // computed from the raw detail together with the original author's name.
                viewHolderReply.replyDetail.showText(HandleString.getReplyDetail(replyArticle.getArticleDetail()));
                viewHolderReply.replyDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = MSG_CLICK_ITEM;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                });
                // A null summary hides the view with GONE so the row collapses; the visibility is
                // set on both branches because recycled rows carry the previous reply's state.
                String replySummary = HandleString.getReplySummary(replyArticle.getArticleDetail(),originalArticle.getAuthorName());
                if(replySummary != null){
                    viewHolderReply.replySummary.setVisibility(View.VISIBLE);
                    viewHolderReply.replySummary.setText(replySummary);
                }
                else {
                    viewHolderReply.replySummary.setVisibility(View.GONE);
                }

                getUserHeadFromNetwork(viewHolderReply.replyAuthorHead,replyArticle.getAuthorName());
                viewHolderReply.replyAuthorHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("userName",replyArticle.getAuthorName());
                        context.startActivity(intent);
                    }
                });

                // Floor numbers start at 1: position 2 shows "1 楼" and position 3 shows "2 楼".
                viewHolderReply.tvPosition.setText((position-1)+" 楼");
                // The icon is set on both branches so a recycled holder does not keep another
                // reply's red heart.
                if(replyArticle.isLiked()){
                    viewHolderReply.replyLike.setImageResource(R.drawable.ic_like_red);
                }
                else {
                    viewHolderReply.replyLike.setImageResource(R.drawable.ic_like_gray);
                }
                // A new listener on each bind ties the button to this row's holder and this
                // reply's entity.
                viewHolderReply.replyLike.setOnClickListener(new LikeClickListener(viewHolderReply,replyArticle));

                break;
        }

        return convertView;
    }

    class ViewHolderArticleDetail {
        CircleImageView authorHead;
        TextView authorName;
        TextView articleTitle;
        TextView postTime;
        TextView clientType;
        ByhhHtmlTextView articleDetail;
    }

    class ViewHolderInterval {
        TextView replyNum;
    }

    class ViewHolderReply {
        ImageButton replyLike;
        CircleImageView replyAuthorHead;
        TextView replyAuthorName;
        TextView isAuthor;
        TextView replyTime;
        TextView tvClientType;
        TextView tvPosition;
        ByhhHtmlTextView replyDetail;
        TextView replySummary;
    }

    /**
     * Handles a tap on a reply's like button for one entity, sending the like request and updating
     * that entity and its icon from the result.
     */
    class LikeClickListener implements View.OnClickListener{

        private ArticleDetailEntity entity;
        private ViewHolderReply viewHolderReply;

        LikeClickListener(ViewHolderReply viewHolderReply, ArticleDetailEntity entity){
            this.viewHolderReply = viewHolderReply;
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            // A null or already-liked entity ignores the tap, so each reply sends at most one
            // successful like; after an ok the entity is marked liked and later taps do nothing.
            if(entity != null && !entity.isLiked()){
                // The request carries the adapter's board name together with the reply's file
                // name, author, num and start values; "userName" is the reply author, not the
                // viewer.
                Map<String,String> params = new HashMap<>();
                params.put("boardName",boardName);
                params.put("fileName",entity.getFileName());
                params.put("userName",entity.getAuthorName());
                params.put("num",entity.getNum());
                params.put("start",entity.getStart());

                LikeRequest.execute(context, RequestType.LIKE, params, new RequestCallback() {
                    @Override
                    public void onResult(Map<String, Object> map, String error) {
                        // A non-null error shows a generic network toast; otherwise the result map
                        // is expected to hold a "status" string.
                        if(error == null){
                            String status = (String) map.get("status");
                            // Only "ok" and "false" are acted on; any other status leaves the icon
                            // and the entity unchanged and shows nothing.
                            if(status.equals("ok")){
                                entity.setLiked(true);
                                viewHolderReply.replyLike.setImageResource(R.drawable.ic_like_red);
                                // The rows are bound again too, as the holder may show another
                                // reply after recycling.
                                notifyDataSetChanged();
                            }
                            else if(status.equals("false")){
                                // The server's "reason" string is shown as is in a short toast.
                                String msg = (String)map.get("reason");
                                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(context,"网络异常",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }
    }



}
