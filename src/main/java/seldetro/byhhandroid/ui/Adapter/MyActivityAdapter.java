/*
 * Binds activity notices (replies, mentions and likes) to rows showing the other user's avatar,
 * name, board, a time string, the title and a notice label. Each bind reads the entry at the row's
 * position and greys read entries. It also makes the avatar open UserInfoActivity for that entry's
 * user.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.MyNewsEntity;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.ui.activities.UserInfoActivity;
import seldetro.byhhandroid.utils.ConstantsData;
import seldetro.byhhandroid.utils.DataUtils;
import seldetro.byhhandroid.utils.HandleString;

import java.util.List;

public class MyActivityAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MyNewsEntity> listData;

    public MyActivityAdapter(Context context, List<MyNewsEntity> listData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder ;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.listitem_my_activities,null);
            holder = new ViewHolder();
            holder.userHeader = (CircleImageView)convertView.findViewById(R.id.iv_head);
            holder.userName = (TextView)convertView.findViewById(R.id.tv_name);
            holder.boardName =(TextView)convertView.findViewById(R.id.tv_board_name);
            holder.time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.title = (TextView)convertView.findViewById(R.id.tv_mail_title);
            holder.newsType = (TextView)convertView.findViewById(R.id.tv_news_type);
            // The layout colours are captured once per inflated row, before any greying, so the
            // unread branch can put them back.
            holder.titleColors = holder.title.getTextColors();
            holder.typeColors = holder.newsType.getTextColors();
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // userName is final so the avatar's click listener can capture it. The avatar URL is
        // derived from it through DataUtils.
        final String userName = listData.get(position).getUserName();
        String url = DataUtils.getUserHeadUrlFromName(userName);
        // default_face is passed first and 0 last here, whereas the mail list passes default_face
        // for both drawable arguments.
        RequestFactory.makeNetworkImage(context,holder.userHeader,url,R.drawable.default_face,0);//默认头像

        holder.userName.setText(userName);
        holder.boardName.setText(listData.get(position).getBoardName());
        // The shown time is whatever HandleString.getTimeDifference makes of the item's time under
        // ConstantsData.FORMAT_TYPE_TWO.
        holder.time.setText(HandleString.getTimeDifference(listData.get(position).getTime(),ConstantsData.FORMAT_TYPE_TWO));
        holder.title.setText(listData.get(position).getTitle());
        String type = "";
        // Maps the notice type code to a label: "Re" becomes a reply label, "@" a mention, "Like"
        // a like, and "Love" is shown unchanged. Any other code leaves the label empty. A null
        // code throws, because a switch on a String calls hashCode.
        switch (listData.get(position).getNewsType()){
            case "Re":
                type = "回复你";
                break;
            case "@":
                type = "提到你";
                break;
            case "Like":
                type = "赞了你";
                break;
            case "Love":
                type = "Love";
                break;
        }
        // Read items are greyed; unread ones get the layout's colours back, as a recycled row may
        // have shown a read one.
        if (listData.get(position).isRead()){
            holder.title.setTextColor(Color.parseColor("#7d7d7d"));
            holder.newsType.setTextColor(Color.parseColor("#9d9d9d"));
        }else{
            holder.title.setTextColor(holder.titleColors);
            holder.newsType.setTextColor(holder.typeColors);
        }
        holder.newsType.setText(type);

        // A fresh listener is attached on each bind, so a recycled avatar opens the profile of the
        // user now shown, passed as the "userName" extra.
        holder.userHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("userName",userName);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder{
        CircleImageView userHeader;
        TextView userName,newsType,boardName,title,time;
        ColorStateList titleColors,typeColors;
    }
}
