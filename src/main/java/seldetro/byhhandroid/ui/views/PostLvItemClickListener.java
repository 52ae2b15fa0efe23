/*
 * Opens ViewPostActivity for a tapped row, passing the post's file name and board as the
 * "fileName" and "boardName" extras read from the item at the tapped position. The element type is
 * chosen by listType, and setListData keeps this list the same as the adapter's.
 */
package seldetro.byhhandroid.ui.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import seldetro.byhhandroid.beans.Item;
import seldetro.byhhandroid.beans.PostsIntroduction;
import seldetro.byhhandroid.ui.activities.ViewPostActivity;
import seldetro.byhhandroid.utils.ConstantsData;

import java.util.List;

import zrc.widget.ZrcListView;

class PostLvItemClickListener implements ZrcListView.OnItemClickListener{
    private Context context;
    private List<Object> list;
    private int listType;

    PostLvItemClickListener(Context context, List<Object> list, int listType) {
        this.context = context;
        this.list = list;
        this.listType = listType;
    }

    @Override
    public void onItemClick(ZrcListView parent, View view, int position, long id) {
        Intent intent = new Intent(context, ViewPostActivity.class);
        switch (listType){
            case ConstantsData.ENUM_TOP10_LIST_VIEW://置顶帖
                // Relies on the list holding PostsIntroduction objects for this type, indexed
                // directly by position.
                PostsIntroduction postsIntroduction = (PostsIntroduction) list.get(position);
                intent.putExtra("fileName", postsIntroduction.getFile());
                intent.putExtra("boardName", postsIntroduction.getBoard());
                break;
            case ConstantsData.ENUM_RECOMMENDATION_LIST_VIEW://推荐文章
                Item item = (Item) list.get(position);
                intent.putExtra("fileName", item.getFilename());
                intent.putExtra("boardName", item.getBoard());
                break;
            // Other types still start the activity, only with no extras.
            default:
                break;
        }
        context.startActivity(intent);
    }
    public void setListData(List<Object> listData) {
        list = listData;
    }
}
