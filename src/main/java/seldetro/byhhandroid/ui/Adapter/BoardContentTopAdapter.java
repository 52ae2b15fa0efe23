package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.PostsIntroduction;
import seldetro.byhhandroid.ui.activities.BoardContentActivity;
import seldetro.byhhandroid.ui.activities.ViewPostActivity;

import java.util.List;

/**
 * 置顶文章ListView的适配器
 */
public class BoardContentTopAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    List<PostsIntroduction> topArticles;
    CallBack mCallBack;
    String boardName;

    public interface CallBack {
        public void click(View v);
    }


    public BoardContentTopAdapter(Context context, List<PostsIntroduction> topArticles,String boardName) {
        this.topArticles = topArticles;
        this.context = context;
        // If the context does not implement CallBack, this cast throws ClassCastException at
        // construction.
        mCallBack = (CallBack) context;
        this.boardName = boardName;
    }

    /**
     * 置顶帖子至多两列。超出两项按两项处理
     */
    public int getCount() {
        // For example, five pinned posts give 2 rows, one post gives 1 row and an empty list gives
        // 0.
        return topArticles.size() <= 2 ? topArticles.size() : 2;
    }

    public Object getItem(int position) {
        return topArticles.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    class ViewHolder {
        TextView titleTv;
        TextView postTimeTv;
        Button showTopArticleBtn;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_top_article, null);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_mail_title);//置顶文章标题
            holder.postTimeTv = (TextView) convertView.findViewById(R.id.tv_post_time);//置顶文章发帖时间
            holder.showTopArticleBtn = (Button) convertView.findViewById(R.id.btn_show_top_article);//"查看更多置顶"按钮
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //置顶超过两项时，最后一项显示"查看更多置顶"
         if (position == getCount() - 1 && topArticles.size() > 2) {
            // With three pinned posts getCount() is 2, so position 1 hides its time and shows the
            // button, while its title still shows the second post.
            holder.postTimeTv.setVisibility(View.INVISIBLE);
            holder.showTopArticleBtn.setVisibility(View.VISIBLE);
            holder.showTopArticleBtn.setOnClickListener(BoardContentTopAdapter.this);
        } else {
            // A recycled row may have been the "see more" row, so both views are reset.
            holder.postTimeTv.setVisibility(View.VISIBLE);
            holder.showTopArticleBtn.setVisibility(View.GONE);
            holder.postTimeTv.setText(topArticles.get(position).getPostTime());
        }
        // The title is set in both branches, so the "see more" row also shows a real post title.
        holder.titleTv.setText(topArticles.get(position).getTitle());

        // A new listener is set on each bind and captures the final position, so a recycled row
        // opens the post it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //通过setMenu方法判断菜单是否可见来决定是否完成跳转
                if (!((BoardContentActivity)BoardContentTopAdapter.this.context).closeSmallMenu()){
                    // The post is marked read on the shared bean before the viewer starts, so
                    // later binds see the flag.
                    topArticles.get(position).setRead(true);
                    Intent intent = new Intent(BoardContentTopAdapter.this.context, ViewPostActivity.class);
                    intent.putExtra("fileName", topArticles.get(position).getFile());
                    intent.putExtra("boardName", BoardContentTopAdapter.this.boardName);
                    BoardContentTopAdapter.this.context.startActivity(intent);
                }


            }
        });

        return convertView;
    }

    /**
     * Only the "see more" button uses this adapter as its listener, and it passes the click
     * straight to the host's CallBack.
     */
    public void onClick(View v) {
        mCallBack.click(v);
    }
}
