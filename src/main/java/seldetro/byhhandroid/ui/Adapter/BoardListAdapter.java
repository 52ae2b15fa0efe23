/*
 * Backs a board list view in which each row shows a board's name, its title, a lettered badge and
 * a bookmark toggle, all drawn from the list passed to the constructor. Search goes through
 * getFilter. Its filter matches against the board list read from BoardListCache, then refills the
 * constructor's list in place, so the caller's list object changes with every search. Tapping a
 * row's bookmark icon sends a book or unbook request. On success it updates the entity, the cached
 * bookmark list and the icon, then asks the view to redraw.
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

public class BoardListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * These are the shown rows. The adapter holds the caller's list object itself, and the
     * filter's publishResults clears and refills it.
     */
    private List<BoardItemEntity> boardItemListData ;

    /**
     * There is one filter per adapter, built in the constructor, so getFilter hands out the same
     * instance every time.
     */
    private Filter filter;

    public BoardListAdapter(Context context, List<BoardItemEntity> data){
        this.context = context;
        this.boardItemListData = data;  //用于显示的在UI上的数据
        Log.d("board","originData = data");
        this.mInflater = LayoutInflater.from(context);
        if (filter == null){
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
        // Positions serve as ids, so after a search an id refers to whichever board now sits at
        // that position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoardItemEntity entity = boardItemListData.get(position);
        ViewHolder viewHolder;
        // The badge letter is the board name's first character, upper-cased. substring(0, 1)
        // throws on an empty name, so every board needs a non-empty name.
        String wordFirst = entity.getBoardName().substring(0, 1).toUpperCase();
        // View lookups are done and cached only for a newly inflated row; a recycled row takes its
        // holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sub_board_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvPicWord = (TextView) convertView.findViewById(R.id.list_item_picword);
            viewHolder.tvNameEN = (TextView) convertView.findViewById(R.id.tv_board_name_en);
            viewHolder.tvNameCN = (TextView) convertView.findViewById(R.id.tv_board_name_cn);
            viewHolder.isBookTagIv = (ImageView) convertView.findViewById(R.id.iv_board_bookmark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvNameCN.setText(entity.getBoardTitle());
        // The unread branch sets alpha back to 1 because a recycled row may still carry the 0.54
        // fade from a read board.
        if (entity.isHasRead()) //已读的版面名称变淡
            viewHolder.tvNameEN.setAlpha((float) 0.54);
        else {
            viewHolder.tvNameEN.setAlpha(1);
        }
        viewHolder.tvNameEN.setText(entity.getBoardName());
        // The holder flag mirrors the entity's bookmark state at bind time, and that flag picks
        // the filled or outline icon.
        viewHolder.isBookmark = entity.isBookmark();
        if (viewHolder.isBookmark)
            viewHolder.isBookTagIv.setImageResource(R.drawable.ic_bookmark_ready);
        else
            viewHolder.isBookTagIv.setImageResource(R.drawable.ic_bookmark);

        // A new listener is attached on every bind, so a recycled icon always acts on the board it
        // now shows, not the one it showed before.
        viewHolder.isBookTagIv.setOnClickListener(new myClickListener(entity,viewHolder));

        // Each letter A to Z picks its own circle drawable. Any other first character, such as a
        // digit or a non-Latin letter, takes the default branch: a name starting with "9" gives
        // wordFirst "9" and shows "90" on circle_90.
        switch (wordFirst) {
            case "A":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_a);
                break;
            case "B":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_b);
                break;
            case "C":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_c);
                break;
            case "D":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_d);
                break;
            case "E":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_e);
                break;
            case "F":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_f);
                break;
            case "G":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_g);
                break;
            case "H":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_h);
                break;
            case "I":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_i);
                break;
            case "J":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_j);
                break;
            case "K":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_k);
                break;
            case "L":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_l);
                break;
            case "M":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_m);
                break;
            case "N":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_n);
                break;
            case "O":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_o);
                break;
            case "P":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_p);
                break;
            case "Q":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_q);
                break;
            case "R":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_r);
                break;
            case "S":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_s);
                break;
            case "T":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_t);
                break;
            case "U":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_u);
                break;
            case "V":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_v);
                break;
            case "W":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_w);
                break;
            case "X":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_x);
                break;
            case "Y":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_y);
                break;
            case "Z":
                viewHolder.tvPicWord.setText(wordFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_z);
                break;
            default:
                viewHolder.tvPicWord.setText("90");
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_90);
                break;
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private static class ViewHolder {
        public TextView tvPicWord;
        public TextView tvNameCN;
        public TextView tvNameEN;
        public ImageView isBookTagIv;
        public boolean isBookmark = false;
    }

    /**
     * The list's search runs this filter. Per android.widget.Filter, performFiltering runs off the
     * UI thread and publishResults runs on it.
     */
    class myFilter extends android.widget.Filter {
        /**
         * The searched set is fetched from BoardListCache once, when the adapter constructor
         * builds this filter. Searches therefore use that list, not the rows currently shown.
         */
        List<BoardItemEntity> originData = BoardListCache
                .getAllBoardList(context);

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            List<BoardItemEntity> values = new ArrayList<BoardItemEntity>();
            Log.d("board", "performFiltering: size: "+originData.size()+" charis: "+charSequence);
            // A board matches when its name contains the query ignoring case, or its title
            // contains the query exactly as typed. For example, "os" matches the name "OSDev", but
            // a title only if the title holds lowercase "os". A null query matches nothing, and an
            // empty query matches every board.
            for (int i = 0; i < originData.size(); i++) {
                if (charSequence != null && (originData.get(i).getBoardName().toLowerCase().contains(charSequence.toString().toLowerCase())
                        || originData.get(i).getBoardTitle().contains(charSequence)))
                    values.add(originData.get(i));
            }

            results.values = values;
            // publishResults branches on count: zero takes the invalidate path, and anything above
            // zero copies the values in.
            results.count = values.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Every result replaces the shown rows. With no matches, the view is only told the
            // data is invalid.
            boardItemListData.clear();
            if (filterResults.count > 0) { // 有结果
                // The matches replace the caller's list contents. The full set comes back only by
                // searching again with an empty query.
                boardItemListData.addAll((List<BoardItemEntity>) filterResults.values);
                notifyDataSetChanged(); // 通知数据发生了改变
            } else { // 无结果，重新通知界面
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Handles a tap on one row's bookmark icon. It keeps the entity and holder of the bind that
     * created it, so the callbacks update exactly that board and row.
     */
    private class myClickListener implements View.OnClickListener{
        private BoardItemEntity entity;
        private ViewHolder viewHolder;

        public myClickListener(BoardItemEntity entity,ViewHolder viewHolder) {
            this.entity = entity;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // The request carries only the board name, under the key "boardName".
            Map<String, String> params = new HashMap<String, String>();
            params.put("boardName",entity.getBoardName());
            // The entity's state at click time picks the request: a bookmarked board is unbooked,
            // any other board is booked.
            if (entity.isBookmark()){
                BookBoardRequest.execute(context, RequestType.UN_BOOK_BOARD, params, new RequestCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, String exception) {
                        // A non-null exception string means the request failed. A generic
                        // network-error toast is shown and no state changes.
                        if (exception != null){
                            Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
                        } else {
                            // If the reply holds an "error" key, that message is shown and the
                            // bookmark state stays as it was.
                            if (result.containsKey("error")) {
                                Toast.makeText(context, (String)result.get("error"), Toast.LENGTH_SHORT).show();
                            } else {
                                // On success the entity flag, holder flag, cached bookmark list
                                // and icon are all updated, so later binds and the next tap see
                                // the new state.
                                entity.setIsBookmark(false);
                                viewHolder.isBookmark = false;
                                List<BoardItemEntity> boardList = BoardListCache.getBookmarkedBoardList(context);
                                // Removal finds the cached entry through BoardItemEntity equality;
                                // the shortened list is then written back with
                                // saveBookmarkBoardList.
                                boardList.remove(entity);
                                BoardListCache.saveBookmarkBoardList(context,boardList);
                                Toast.makeText(context,entity.getBoardTitle() +": 取消订阅成功",Toast.LENGTH_SHORT).show();
                                viewHolder.isBookTagIv.setImageResource(R.drawable.ic_bookmark);
                                // The rows are bound again too, as the holder may show another
                                // board after recycling.
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }else {
                BookBoardRequest.execute(context, RequestType.BOOK_BOARD, params, new RequestCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, String exception) {
                        if (exception != null){
                            Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
                        } else {
                            if (result.containsKey("error")) {
                                Toast.makeText(context, (String)result.get("error"), Toast.LENGTH_SHORT).show();
                            } else {
                                // Booking mirrors the unbook path: the entity and holder flags
                                // become true before the cache is touched.
                                entity.setIsBookmark(true);
                                viewHolder.isBookmark = true;
                                List<BoardItemEntity> boardList = BoardListCache.getBookmarkedBoardList(context);
                                // The board is appended to the cached bookmark list and saved,
                                // without first checking whether it is already present.
                                boardList.add(entity);
                                BoardListCache.saveBookmarkBoardList(context,boardList);
                                Toast.makeText(context,entity.getBoardTitle() +": 订阅成功",Toast.LENGTH_SHORT).show();
                                viewHolder.isBookTagIv.setImageResource(R.drawable.ic_bookmark_ready);
                                // Every visible row is rebound from its entity, so icons elsewhere
                                // agree with the one just set.
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }
}
