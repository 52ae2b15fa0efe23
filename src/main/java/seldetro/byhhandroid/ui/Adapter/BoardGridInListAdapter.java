/*
 * Builds an outer list whose rows are non-scrolling grids of boards. Each element of dataPackage
 * is one group of boards and is given to a fresh BoardGridAdapter on every bind. This adapter is
 * the item-click listener for all of the grids. A click reads the tapped board from the grid's own
 * adapter and opens BoardContentActivity with that board's name and bookmark flag.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.BoardItemEntity;
import seldetro.byhhandroid.ui.activities.BoardContentActivity;
import seldetro.byhhandroid.ui.views.NoScrollGridView;

import java.util.List;

public class BoardGridInListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private List<List<BoardItemEntity>> boardItemListDataPackage;
    private List<BoardItemEntity> listDataForGridView;
    private Filter filter;
    private Context context;

    public BoardGridInListAdapter(Context context, List<List<BoardItemEntity>> dataPackage) {
        this.context = context;
        this.boardItemListDataPackage = dataPackage;
        Log.d("board","originData = data");
    }

    @Override
    public int getCount() {
        return boardItemListDataPackage.size();
    }

    @Override
    public Object getItem(int i) {
        return boardItemListDataPackage.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.rl_subscription, null, false);
            viewHolder = new ViewHolder();
            viewHolder.gridView = (NoScrollGridView) view.findViewById(R.id.gv_subscription);
            // The listener is attached once at inflation and stays in place when the row is
            // recycled.
            viewHolder.gridView.setOnItemClickListener(this);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (boardItemListDataPackage != null&&viewHolder.gridView!=null) {
            // This field always holds only the group of the most recently bound row.
            listDataForGridView = boardItemListDataPackage.get(position);
            // A new grid adapter is made on each bind, so a recycled grid shows the group at its
            // current position.
            BoardGridAdapter boardGridAdapter = new BoardGridAdapter(context, listDataForGridView);
            viewHolder.gridView.setAdapter(boardGridAdapter);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //从被点击的网格自身的适配器取数据，而不是最后绑定的那一组
        BoardItemEntity item = (BoardItemEntity) parent.getItemAtPosition(position);
        Intent intent = new Intent(context, BoardContentActivity.class);
        intent.putExtra("boardName", item.getBoardName());
        // The bookmark flag comes from the entity itself rather than from a cache lookup.
        intent.putExtra("isBookmarked", item.isBookmark());
        context.startActivity(intent);
    }

    private static class ViewHolder {
        NoScrollGridView gridView;
    }
}
