/*
 * Binds the user's own article list to ListView rows. Each row shows the board name, the article
 * title and the post time, plus a round badge holding the board name's first letter upper-cased on
 * a background chosen for that letter. getView inflates the row layout only when no recycled view
 * is passed and keeps its four TextViews in a ViewHolder stored as the view's tag, so recycled
 * rows only rebind text and background. The adapter keeps the caller's list by reference, so
 * getCount, getItem and getView always read its current contents.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.MyArticleEntity;

import java.util.List;

public class MyArticleListAdapter extends BaseAdapter {
    /**
     * Holds the simple class name of the runtime class, "MyArticleListAdapter" for this class
     * itself.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * The caller's list, not a copy; position passed to getItem or getView must be below its size
     * or List.get throws IndexOutOfBoundsException.
     */
    private List<MyArticleEntity> myArticleListData;
    /**
     * Created from the constructor's context and used only to inflate new row views.
     */
    private LayoutInflater mInflater;

    public MyArticleListAdapter(Context mContext, List<MyArticleEntity> data) {
        myArticleListData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return myArticleListData.size();
    }

    @Override
    public Object getItem(int position) {
        return myArticleListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a different article once items are inserted
        // or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assigned only in the non-empty branch below, so for an empty list getView returns null
        // instead of a row.
        View view = null;
        if (!myArticleListData.isEmpty()) {
            MyArticleEntity item = myArticleListData.get(position);
            // The findViewById lookups run once per inflated view; later calls with a recycled
            // view reuse the holder kept in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_my_article, null);
                TextView tvBoardPic = (TextView) convertView.findViewById(R.id.tv_board_pic);
                TextView tvBoardName = (TextView) convertView.findViewById(R.id.tv_board_of_my_article);
                TextView tvArticleTitle = (TextView) convertView.findViewById(R.id.tv_title_of_my_article);
                TextView tvPostTime = (TextView) convertView.findViewById(R.id.tv_time_of_my_article);
                convertView.setTag(new ViewHolder(tvBoardPic, tvBoardName, tvArticleTitle, tvPostTime));
            }

            // Reached for both new and recycled views; every shown field is rewritten below, so a
            // recycled row keeps nothing from the article it showed before.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tvBoardName.setText(item.getBoardName());
            holder.tvArticleTitle.setText(item.getArticleTitle());
            holder.tvPostTime.setText(item.getPostTime());
            // Takes the first character of the board name and upper-cases it, e.g. "math" gives
            // "M"; an empty board name makes substring throw StringIndexOutOfBoundsException.
            String nameFirst = (item.getBoardName().substring(0, 1)).toUpperCase();
            // Each case from A to Z puts that letter in the badge and picks the drawable with the
            // same letter, e.g. "M" sets the text "M" and R.drawable.circle_m.
            switch (nameFirst) {
                case "A":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_a);
                    break;
                case "B":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_b);
                    break;
                case "C":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_c);
                    break;
                case "D":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_d);
                    break;
                case "E":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_e);
                    break;
                case "F":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_f);
                    break;
                case "G":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_g);
                    break;
                case "H":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_h);
                    break;
                case "I":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_i);
                    break;
                case "J":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_j);
                    break;
                case "K":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_k);
                    break;
                case "L":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_l);
                    break;
                case "M":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_m);
                    break;
                case "N":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_n);
                    break;
                case "O":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_o);
                    break;
                case "P":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_p);
                    break;
                case "Q":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_q);
                    break;
                case "R":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_r);
                    break;
                case "S":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_s);
                    break;
                case "T":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_t);
                    break;
                case "U":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_u);
                    break;
                case "V":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_v);
                    break;
                case "W":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_w);
                    break;
                case "X":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_x);
                    break;
                case "Y":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_y);
                    break;
                case "Z":
                    holder.tvBoardPic.setText(nameFirst);
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_z);
                    break;
                // Any other first character, such as a digit or a non-Latin letter, lands here and
                // gets the fixed label with the circle_90 background instead of its own letter.
                default:
                    holder.tvBoardPic.setText("90");
                    holder.tvBoardPic.setBackgroundResource(R.drawable.circle_90);
                    break;
            }
            // The row is returned only after all four views have been filled in.
            view = convertView;
        }
        return view;
    }

    /**
     * Caches the four TextViews of one inflated row so each is looked up once; getView stores it
     * with setTag and reads it back with getTag.
     */
    static class ViewHolder {
        public TextView tvBoardPic;
        public TextView tvBoardName;
        public TextView tvArticleTitle;
        public TextView tvPostTime;

        ViewHolder(TextView tvBoardPic, TextView tvBoardName, TextView tvArticleTitle, TextView tvPostTime) {
            this.tvBoardPic = tvBoardPic;
            this.tvBoardName = tvBoardName;
            this.tvArticleTitle = tvArticleTitle;
            this.tvPostTime = tvPostTime;
        }
    }
}
