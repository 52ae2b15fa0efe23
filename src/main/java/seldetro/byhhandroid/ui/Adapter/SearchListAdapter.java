/*
 * Shows boards matching a search text and lets the user bookmark or unbookmark each one. The
 * Filter from getFilter searches the full board list from BoardListCache, marks each match against
 * the cached bookmarked boards, and publishResults clears and refills the adapter's own list,
 * which getView then binds. Tapping a row's bookmark icon sends a book or unbook request through
 * BookBoardRequest. On success the callback updates the entity, the row's holder, the cached
 * bookmark list and the icon, then refreshes the list. The adapter keeps the caller's list by
 * reference, so each filtering pass replaces that list's contents.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.BoardItemEntity;
import seldetro.byhhandroid.datacache.BoardListCache;
import seldetro.byhhandroid.network.request.BookBoardRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * The caller's list, emptied and refilled in place by publishResults.
     */
    private List<BoardItemEntity> boardItemListData;
    private Filter filter;
    private LayoutInflater mInflater;


    public SearchListAdapter(Context mContext, List<BoardItemEntity> data) {
        context = mContext;
        boardItemListData = data;
        Log.d("board", "originData = data");
        mInflater = LayoutInflater.from(mContext);

        // The field has no initializer, so this test is always true here: one myFilter is made per
        // adapter, and getFilter returns that same instance each time.
        if (filter == null) {
            filter = new myFilter();
        }
    }


    @Override
    public int getCount() {
        return boardItemListData.size();
    }

    @Override
    public Object getItem(int position) {
        return boardItemListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoardItemEntity item = boardItemListData.get(position);
        String nameFirst = (item.getBoardName().substring(0, 1)).toUpperCase();
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_board_item, null);
            holder = new ViewHolder();
            holder.tvNameEN = (TextView) convertView.findViewById(R.id.tv_board_name_en);
            holder.tvNameCN = (TextView) convertView.findViewById(R.id.tv_board_name_cn);
            holder.isBookTagIv = (ImageView) convertView.findViewById(R.id.iv_board_bookmark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvNameCN.setText(item.getBoardTitle());
        // A board already read shows its English name dimmed; the else branch restores full
        // opacity for a recycled row.
        if(item.isHasRead()) {
            holder.tvNameEN.setAlpha(0.54f);
        } else {
            holder.tvNameEN.setAlpha(1f);
        }
        holder.tvNameEN.setText(item.getBoardName());
        // The holder takes its bookmark flag from the entity, so the icon chosen next matches the
        // board now bound.
        holder.isBookmark = item.isBookmark();
        if(holder.isBookmark){
            holder.isBookTagIv.setImageResource(R.drawable.ic_bookmark_ready);
        } else {
            holder.isBookTagIv.setImageResource(R.drawable.ic_bookmark);
        }
        // A new listener is attached on every bind and replaces the one from the row's previous
        // board, so a tap acts on the entity and holder now shown.
        holder.isBookTagIv.setOnClickListener(new myClickListener(item, holder));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }



    private static class ViewHolder {
        public TextView tvNameEN;
        public TextView tvNameCN;
        public ImageView isBookTagIv;
        /**
         * Bookmark state of the board last bound to this row; getView and the click callbacks both
         * set it.
         */
        public boolean isBookmark = false;

    }

    class myFilter extends Filter {
        /**
         * Fetched once, when the adapter's constructor creates the filter. Every search runs over
         * this list, not over the adapter's list, which publishResults empties.
         */
        List<BoardItemEntity> originData = BoardListCache.getAllBoardList(context);

        /**
         * Runs on the Filter's worker thread. A board matches when its name contains the text
         * ignoring case, or its title contains it exactly; e.g. "cs" matches a board named
         * "CS_Game". A null text matches nothing and gives an empty result.
         */
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults result = new FilterResults();
            // 把过滤后的值返回出去
            List<BoardItemEntity> values = new ArrayList<>();
            // Read again on each search, so bookmarks saved by the click callbacks show up in the
            // next search.
            List<BoardItemEntity> bookmarks = BoardListCache.getBookmarkedBoardList(context);
            // 过滤操作
            Log.d("board", "performFiltering: size: " + originData.size() + " charis: " + charSequence);
            for (int i = 0; i < originData.size(); i++) {
                // 判断数据源List中是否含有charSequence字符串
                // 如果有,则把i所指的list添加到新建的list集合里面去
                if (charSequence != null && (originData.get(i).getBoardName().toLowerCase().contains(charSequence.toString().toLowerCase()) || originData.get(i).getBoardTitle().contains(charSequence))) {
                    // The group lists carry no bookmark state; the star shows the cached bookmarks.
                    originData.get(i).setIsBookmark(bookmarks.contains(originData.get(i)));
                    values.add(originData.get(i));
                }
            }
            // count mirrors the list's size; publishResults checks count before it uses values.
            result.values = values;
            result.count = values.size();
            return result;

        }

        //这个方法在UI线程中执行，用来改变自定义的ViewListe里面的List的值来达到刷新的目的
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // 刷新数据源
            // The list is cleared for every result; an empty one then only invalidates the view.
            boardItemListData.clear();
            if (filterResults.count > 0) {
                // The cast matches the ArrayList built in performFiltering.
                boardItemListData.addAll((List<BoardItemEntity>) filterResults.values);
                notifyDataSetChanged();
            }
            else notifyDataSetInvalidated();
        }


    }

    /**
     * Holds the board and the row holder current when it was attached; a callback updates both
     * after the request ends.
     */
    private class myClickListener implements View.OnClickListener {
        private BoardItemEntity entity;
        private ViewHolder viewHolder;
        public myClickListener(BoardItemEntity entity, ViewHolder viewHolder) {
            this.entity = entity;
            this.viewHolder = viewHolder;

        }

        @Override
        public void onClick(View v) {
            Map<String, String> params = new HashMap<>();
            params.put("boardName", entity.getBoardName());
            // The request follows the entity's current flag: a bookmarked board sends
            // UN_BOOK_BOARD, any other sends BOOK_BOARD, each with the board name under
            // "boardName".
            if(entity.isBookmark()) {
                BookBoardRequest.execute(context, RequestType.UN_BOOK_BOARD, params, new RequestCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, String exception) {
                        // A non-null exception shows a network error, and a result with an "error"
                        // key shows the server's message; neither path changes the entity, the
                        // holder or the cache.
                        if (exception != null) {
                            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                        } else if (result.containsKey("error")) {
                            Toast.makeText(context, (String) result.get("error"), Toast.LENGTH_SHORT).show();
                        } else {
                            entity.setIsBookmark(false);
                            viewHolder.isBookmark = false;
                            // The cached bookmark list is read, this entity is removed as
                            // List.remove matches it, and the list is saved back so the next
                            // search marks the board as not bookmarked.
                            List<BoardItemEntity> boardItemList = BoardListCache.getBookmarkedBoardList(context);
                            boardItemList.remove(entity);
                            BoardListCache.saveBookmarkBoardList(context, boardItemList);
                            Toast.makeText(context, entity.getBoardTitle()+ ": 取消订阅成功", Toast.LENGTH_SHORT).show();
                            viewHolder.isBookTagIv.setImageResource(R.drawable.ic_bookmark);
                            // The rows are bound again too, as the holder may show another board
                            // after recycling.
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                BookBoardRequest.execute(context, RequestType.BOOK_BOARD, params, new RequestCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, String exception) {
                        if (exception != null) {
                            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                        } else if (result.containsKey("error")) {
                            Toast.makeText(context, (String) result.get("error"), Toast.LENGTH_SHORT).show();
                        } else {
                            entity.setIsBookmark(true);
                            viewHolder.isBookmark = true;
                            List<BoardItemEntity> boardItemList = BoardListCache.getBookmarkedBoardList(context);
                            // The entity is appended to the cached bookmark list and saved, so the
                            // next search marks this board as bookmarked.
                            boardItemList.add(entity);
                            BoardListCache.saveBookmarkBoardList(context, boardItemList);
                            Toast.makeText(context, entity.getBoardTitle()+ ": 订阅成功", Toast.LENGTH_SHORT).show();
                            viewHolder.isBookTagIv.setImageResource(R.drawable.ic_bookmark_ready);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

}
