/*
 * Shows chosen photos as thumbnails in a grid, followed by one extra cell that holds the
 * add-picture icon. Photo paths come from the list given to the constructor and are read on each
 * call. Each cell's ImageView is reached through a holder kept in the view's tag.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.uploadImage.DealImage;

import java.util.List;

public class ViewPostPhotoGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> photosPath;

    public ViewPostPhotoGridViewAdapter(Context context, List<String> data){
        photosPath = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The extra cell sits at index photosPath.size(). With 3 paths there are 4 cells: indexes
        // 0 to 2 are photos and 3 is the add icon.
        return photosPath.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Only photo positions have an item; asking for the add cell's position goes past the list
        // and throws IndexOutOfBoundsException.
        return photosPath.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.gridview_item_photo,null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_grid_view_photo);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // A recycled view may be the hidden add cell, so each cell is shown again first.
        holder.imageView.setVisibility(View.VISIBLE);
        if(position == photosPath.size()){
            holder.imageView.setImageResource(R.drawable.icon_addpic_unfocused);
            // With nine photos the add cell is hidden, which caps the grid at nine.
            if(position == 9){
                holder.imageView.setVisibility(View.INVISIBLE);
            }
        }
        else{
            // The adapter keeps no bitmap of its own and asks DealImage for a thumbnail of the
            // path on every bind.
            holder.imageView.setImageBitmap(DealImage.getImageThumbnail(photosPath.get(position)));
        }
        return convertView;
    }

    private class ViewHolder{
        ImageView imageView;
    }

}
