/*
 * Feeds a ListView with one row per TopBoardEntity. Each row shows the board name, the board title
 * with its first seven characters cut off, the online count, and a round badge picked by the
 * name's first letter. Rows are recycled through a ViewHolder kept in each view's tag, so
 * findViewById runs only when a row is first inflated. The list passed to the constructor or to
 * setValueList is read again on every getCount and getView call, so that list alone decides what
 * is shown.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.BoardItemEntity;
import seldetro.byhhandroid.beans.TopBoardEntity;

import java.util.ArrayList;
import java.util.List;

public class TopBoardListAdapter extends BaseAdapter {

    /**
     * getView inflates R.layout.top_board_item directly rather than through this constant, so
     * changing the constant alone does not change the row layout.
     */
    private static final int LIST_ITEM_LAYOUT = R.layout.top_board_item;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts as null and is set by the constructor or setValueList; getCount calls size() on it,
     * so it must be non-null before the adapter is attached to a list.
     */
    private List<TopBoardEntity> valueList = null;
    private List<BoardItemEntity> bookmarkedBoardData = new ArrayList<>();

    public TopBoardListAdapter(Context context,List<TopBoardEntity> valueList,List<BoardItemEntity> bookmarkedBoardData){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.valueList = valueList;
        this.bookmarkedBoardData = bookmarkedBoardData;
    }

    /**
     * Swaps the backing list without telling observers; call notifyDataSetChanged afterwards so
     * the ListView asks getCount again and rebinds its rows.
     */
    public void setValueList(List<TopBoardEntity> valueList) {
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
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; hasStableIds keeps BaseAdapter's
        // default of false.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The entity is read first, so position must lie inside valueList even when the row view
        // is recycled.
        TopBoardEntity topBoardEntity = valueList.get(position);

        ViewHolder viewHolder = null;
        // A null convertView means a new row is needed; otherwise the recycled row already holds
        // its four TextViews in the tag and only needs rebinding.
        if (convertView == null) {

            // Inflating with a null parent means the layout_* attributes on the row layout's root
            // are not applied against the ListView.
            convertView = inflater.inflate(R.layout.top_board_item, null);

            viewHolder = new ViewHolder();

            viewHolder.tvPicWord = (TextView) convertView.findViewById(R.id.list_item_picword);
            viewHolder.tvNameEN = (TextView) convertView.findViewById(R.id.tv_top_board_name_en);
            viewHolder.tvNameCN = (TextView) convertView.findViewById((R.id.tv_top_board_name_cn));
            viewHolder.tvOnlineNumber = (TextView) convertView.findViewById(R.id.tv_online_number);

            // The tag is what lets the else branch below skip findViewById on recycled rows.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvNameEN.setText(topBoardEntity.getBoardName());
        // Drops the first seven characters of the title. A title of exactly seven characters gives
        // an empty label, and a shorter one makes substring throw StringIndexOutOfBoundsException.
        viewHolder.tvNameCN.setText(topBoardEntity.getBoardTitle().substring(7));
        // For an online count of 35 this shows "当前在线 : 35人".
        viewHolder.tvOnlineNumber.setText("当前在线 : " + topBoardEntity.getOnlineCount() + "人");


        //初始化小圆圈
        String nameFirst = topBoardEntity.getBoardName().substring(0,1).toUpperCase();
        // The badge key is the uppercased first character of the board name, so "water" gives "W"
        // and circle_w. An empty name makes substring(0,1) throw. Each case sets both the text and
        // the background, because a recycled row still carries the previous board's badge.
        switch (nameFirst){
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
            // Any first character outside A to Z, such as a digit or a non-Latin letter, gets the
            // fixed fallback text and drawable instead of its own letter.
            default:
                viewHolder.tvPicWord.setText("90");
                viewHolder.tvPicWord.setBackgroundResource(R.drawable.circle_90);
                break;
        }

        return convertView;
    }

    /**
     * Filled once per inflated row and stored in its tag; it holds the badge, both names and the
     * online-count views.
     */
    class ViewHolder {

        TextView tvPicWord;
        TextView tvNameEN;
        TextView tvNameCN;
        TextView tvOnlineNumber;

    }
}
