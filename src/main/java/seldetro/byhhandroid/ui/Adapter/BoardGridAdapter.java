/*
 * Renders each board as a grid cell that shows its title, its name and a round badge. The badge's
 * letter and background come from the first character of the board name, uppercased. Each of the
 * letters A to Z picks its own circle drawable, and any other first character shows the text "90"
 * on circle_90. The cell views are cached in a ViewHolder tag, and every field is rewritten on
 * each bind.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.BoardItemEntity;

import java.util.List;

public class BoardGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The list is held by reference, so it is the one the caller passed in, and rows are read from
     * it by position.
     */
    private List<BoardItemEntity> boardItemListData;
    private Filter filter;
    private Context context;

    public BoardGridAdapter(Context context, List<BoardItemEntity> data) {
        this.context = context;
        this.boardItemListData = data;
    }

    @Override
    public int getCount() {
        return boardItemListData.size();
    }

    @Override
    public Object getItem(int i) {
        return boardItemListData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids are unique only within the current list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        BoardItemEntity entity = boardItemListData.get(position);
        // Only the first character is used, so for a name such as "water" nameFirst is "W". An
        // empty board name makes substring throw StringIndexOutOfBoundsException.
        String nameFirst = entity.getBoardName().substring(0, 1).toUpperCase();

        if (view == null) {
            // Passing false means the inflater does not attach the cell to a parent; the grid adds
            // the view itself.
            view = LayoutInflater.from(context).inflate(R.layout.listitem_subscription, null, false);
            viewHolder = new ViewHolder();
            viewHolder.tvPicWord = (TextView) view.findViewById(R.id.list_item_picword);
            viewHolder.tvNameEN = (TextView) view.findViewById(R.id.tv_grid_name_en);
            viewHolder.tvNameCN = (TextView) view.findViewById(R.id.tv_grid_name_cn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both names are set on every bind, so a recycled cell never shows the previous board.
        viewHolder.tvNameCN.setText(entity.getBoardTitle());
        viewHolder.tvNameEN.setText(entity.getBoardName());
        // Every case sets both the text and the background, which is needed because a recycled
        // cell may still carry another letter's badge.
        switch (nameFirst) {
            // Each letter case shows that same uppercased letter on a drawable named after it, so
            // "A" uses circle_a.
            case "A":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_a);
                break;
            case "B":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_b);
                break;
            case "C":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_c);
                break;
            case "D":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_d);
                break;
            case "E":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_e);
                break;
            case "F":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_f);
                break;
            case "G":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_g);
                break;
            case "H":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_h);
                break;
            case "I":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_i);
                break;
            case "J":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_j);
                break;
            case "K":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_k);
                break;
            case "L":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_l);
                break;
            case "M":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_m);
                break;
            case "N":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_n);
                break;
            case "O":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_o);
                break;
            case "P":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_p);
                break;
            case "Q":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_q);
                break;
            case "R":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_r);
                break;
            case "S":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_s);
                break;
            case "T":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_t);
                break;
            case "U":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_u);
                break;
            case "V":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_v);
                break;
            case "W":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_w);
                break;
            case "X":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_x);
                break;
            case "Y":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_y);
                break;
            case "Z":
                viewHolder.tvPicWord.setText(nameFirst);
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_z);
                break;
            // The default case covers first characters outside A to Z, such as digits or non-Latin
            // characters.
            default:
                // Here the badge shows the fixed text "90" rather than the character, so a name
                // starting with "3" also shows "90".
                viewHolder.tvPicWord.setText("90");
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_90);
                break;
        }
        return view;
    }

    /**
     * The holder is static so that it keeps no reference to the adapter, and it stores the three
     * cell views found at inflation.
     */
    private static class ViewHolder {
        public TextView tvPicWord;
        public TextView tvNameEN;
        public TextView tvNameCN;
    }
}
