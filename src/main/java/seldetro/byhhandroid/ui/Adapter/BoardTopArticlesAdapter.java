/*
 * Counts and items come straight from the list, while each row's view is drawn by a
 * BoardContentAdapter built over that same list. The row index is shifted by one to step past that
 * adapter's header row.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import seldetro.byhhandroid.beans.PostsIntroduction;

import java.util.List;

/**
 * 全部置顶文章列表的适配器：行由版面文章列表的适配器绘制（点头像打开作者资料）；点击行由所在的 Activity 处理。
 */
public class BoardTopArticlesAdapter extends BaseAdapter {
    private List<PostsIntroduction> topArticles;
    /**
     * Its row 0 is the board's pinned header, so its row n + 1 shows topArticles[n].
     */
    private BoardContentAdapter rows;

    public BoardTopArticlesAdapter(Context context, List<PostsIntroduction> topArticles) {
        this.topArticles = topArticles;
        // The same list object backs both adapters, so changes to it show in both.
        rows = new BoardContentAdapter(context, topArticles, true, null);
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
        // For example, position 0 asks for row 1, the first pinned article.
        return rows.getView(position + 1, convertView, parent);
    }
}
