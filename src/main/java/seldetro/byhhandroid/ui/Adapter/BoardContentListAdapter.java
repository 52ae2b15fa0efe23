/*
 * Binds a list of post summaries to rows of listitem_board_content, and adaptType decides whether
 * each element is read as a PostsIntroduction (top-ten list) or an Item (recommendation list).
 * getView inflates a row only when no recycled view is given, and caches its child views in a
 * ViewHolder stored as the row's tag. configureConvertView then fills the texts, loads the
 * author's avatar over the network, and wires two click targets. Tapping the avatar opens
 * UserInfoActivity for the author. Tapping the board label opens BoardContentActivity through
 * boardClickListener, which checks the bookmark cache only when the tap happens. getCount, getItem
 * and configureConvertView all read the same valueList, which setValueList can replace.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.BoardItemEntity;
import seldetro.byhhandroid.beans.Item;
import seldetro.byhhandroid.beans.PostsIntroduction;
import seldetro.byhhandroid.datacache.BoardListCache;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.ui.activities.BoardContentActivity;
import seldetro.byhhandroid.ui.activities.UserInfoActivity;
import seldetro.byhhandroid.utils.ConstantsData;
import seldetro.byhhandroid.utils.DataUtils;

import java.util.List;

public class BoardContentListAdapter extends BaseAdapter {


    private static final int LIST_ITEM_LAYOUT = R.layout.listitem_board_content;
    private LayoutInflater inflater;
    private Context context;
    //选择当前列表的类型(1 PostsIntroduction 列表，2 Item 列表)
    private int adaptType = 0;
    /**
     * Every element must be of the class that adaptType selects, because configureConvertView
     * casts without checking and a mismatch throws ClassCastException.
     */
    private List<Object> valueList = null;
    private String userName;

    /**
     * valueList and context are passed to DataUtils.notNull before they are stored. The inflater
     * is built once here and reused for every row, and context is also the one that later starts
     * activities from the click listeners.
     */
    public BoardContentListAdapter(Context context, List<Object> valueList, int adaptType) {
        DataUtils.notNull(valueList);
        DataUtils.notNull(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.adaptType = adaptType;
        this.valueList = valueList;
    }

    /**
     * Only the reference is swapped here, so the caller has to call notifyDataSetChanged for the
     * list to redraw with the new data.
     */
    public void setValueList(List<Object> valueList) {
        this.valueList = valueList;
    }

    @Override
    public int getCount() {
        return valueList.size();
    }

    @Override
    public Object getItem(int position) {
        return valueList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item listeners must identify rows by position rather than by
        // id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(LIST_ITEM_LAYOUT, null);
            viewHolder = new ViewHolder();
            viewHolder.userHeadIv = (CircleImageView) convertView.findViewById(R.id.iv_user_head);//用户头像
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_mail_title);//文章标题
            viewHolder.authorTv = (TextView) convertView.findViewById(R.id.tv_author);//作者
            viewHolder.replyCountTv = (TextView) convertView.findViewById(R.id.tv_reply_count);//回复数量
            viewHolder.replyCountIv = (ImageView) convertView.findViewById(R.id.iv_reply_count);
            viewHolder.likeCountIv = (ImageView) convertView.findViewById(R.id.iv_like_count);
            viewHolder.likeCountTv = (TextView) convertView.findViewById(R.id.tv_like_count);//点赞数量
            viewHolder.summaryTv = (TextView) convertView.findViewById(R.id.tv_summary);//摘要
            viewHolder.articleBoard = (TextView) convertView.findViewById(R.id.tv_board_name);//所属版面

            //启用板块名的点击事件
            viewHolder.articleBoard.setVisibility(View.VISIBLE);
            // This runs only when the row is first inflated, and recycled rows keep the visible,
            // clickable label, so binding never needs to set it again.
            viewHolder.articleBoard.setClickable(true);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for both fresh and recycled rows, so every value and listener is
        // overwritten here and nothing is left over from an earlier position.
        configureConvertView(convertView, position, viewHolder);
        return convertView;
    }

    private void getUserHeadFromNetwork(ImageView iv, String authorName) {
        // The avatar URL is derived from the author name alone, and default_face is the
        // placeholder drawable while the image loads.
        String url = DataUtils.getUserHeadUrlFromName(authorName);
        RequestFactory.makeNetworkImage(context, iv, url, R.drawable.default_face, 0);
    }

    private void configureConvertView(View view, int position, ViewHolder viewHolder) {
        // adaptType is set only in the constructor, so every row of one adapter takes the same
        // branch, and views hidden in that branch never need to be made visible again.
        switch (adaptType) {
            case ConstantsData.ENUM_TOP10_LIST_VIEW: {
                final PostsIntroduction postsIntroduction = (PostsIntroduction) valueList.get(position);
                // Top-ten rows hide the like count but keep the reply count and its icon.
                viewHolder.likeCountIv.setVisibility(View.INVISIBLE);
                viewHolder.likeCountTv.setVisibility(View.INVISIBLE);

                viewHolder.titleTv.setText(postsIntroduction.getTitle());
                viewHolder.authorTv.setText(postsIntroduction.getAuthor());
                viewHolder.replyCountTv.setText(postsIntroduction.getReplyCount());
                viewHolder.summaryTv.setText(postsIntroduction.getSummary());
                getUserHeadFromNetwork(viewHolder.userHeadIv, postsIntroduction.getAuthor());
                // The label is the board name with "@" in front, so board "Test" is shown as
                // "@Test".
                viewHolder.articleBoard.setText("@" + postsIntroduction.getBoard());
                // A new listener is attached on each bind and captures this row's final bean, so a
                // recycled row opens the profile of its current author.
                viewHolder.userHeadIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("userName", postsIntroduction.getAuthor());
                        context.startActivity(intent);
                    }
                });
                //板块点击事件
                viewHolder.articleBoard.setOnClickListener(new boardClickListener(postsIntroduction.getBoard()));
                break;
            }
            case ConstantsData.ENUM_RECOMMENDATION_LIST_VIEW: {
                final Item item = (Item) valueList.get(position);

                viewHolder.titleTv.setText(item.getTitle());
                viewHolder.authorTv.setText(item.getAuthor());
                // Recommendation rows hide both the reply and like counters and show only the
                // title, author, summary, avatar and board.
                viewHolder.replyCountTv.setVisibility(View.INVISIBLE);
                viewHolder.replyCountIv.setVisibility(View.INVISIBLE);
                viewHolder.likeCountIv.setVisibility(View.INVISIBLE);
                viewHolder.likeCountTv.setVisibility(View.INVISIBLE);
                viewHolder.summaryTv.setText(item.getSummary());
                getUserHeadFromNetwork(viewHolder.userHeadIv, item.getAuthor());
                viewHolder.articleBoard.setText("@" + item.getBoard());
                viewHolder.userHeadIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("userName", item.getAuthor());
                        context.startActivity(intent);
                    }
                });
                //板块点击事件
                viewHolder.articleBoard.setOnClickListener(new boardClickListener(item.getBoard()));
                break;
            }

            // For any other adaptType the row is returned untouched, so a recycled view keeps its
            // previous content.
            default:
                break;

        }
    }


    class ViewHolder {
        TextView titleTv;
        TextView replyCountTv;
        TextView authorTv;
        TextView summaryTv;
        CircleImageView userHeadIv;
        ImageView replyCountIv;
        ImageView likeCountIv;
        TextView likeCountTv;
        TextView articleBoard;
    }

    /**
     * Each instance carries the single board name that it opens when clicked.
     */
    class boardClickListener implements View.OnClickListener {

        String boardName;

        boardClickListener(String boardName) {
            this.boardName = boardName;
        }

        public void onClick(View v) {
            Intent intent = new Intent(context, BoardContentActivity.class);
            intent.putExtra("boardName", this.boardName);
            boolean isBookmarked = false;
            // The bookmark list is read at click time, so the result reflects the cache as it is
            // now. The loop does not stop at the first match, but the flag still ends up true if
            // any entry has the same name.
            List<BoardItemEntity> bookmarkList = BoardListCache.getBookmarkedBoardList(context);
            for (BoardItemEntity boardItemEntity : bookmarkList) {
                if (boardItemEntity.getBoardName().equals(boardName)) {
                    isBookmarked = true;
                }
            }
            intent.putExtra("isBookmarked", isBookmarked);
            context.startActivity(intent);
        }
    }


}
