/*
 * Pages through a list of photos read from the launching intent's bundle, with one ImageView per
 * page built by the inner PhotoPagerAdapter. loadPhoto decodes local files scaled down to the
 * screen and hands web addresses to Universal Image Loader. Deleting is offered only for local
 * photos: it edits photoList, which the adapter and the counter both read, and then rebuilds the
 * pages. finish always packs the current list into the result, so callers see deletions however
 * the screen closes.
 */
package seldetro.byhhandroid.ui.ViewPhoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.utils.ConstantsData;

import java.util.ArrayList;

/**
 * 逐张查看图片。Intent 的 "photoList" 是一个 Bundle：photoList 为图片列表，photoType 为 netPhoto（网址）
 * 或 nativePhoto（本地路径，可删除），initPosition 为起始位置。关闭时以同样形式的 Bundle 返回剩下的图片。
 */
public class ViewPhotoActivity extends Activity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView positionTv;
    /**
     * Shared by the adapter, the counter and the result; a deletion removes from it in place.
     */
    private ArrayList<String> photoList;
    private String photoType;
    private PhotoPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_view_photo);

        Bundle bundle = getIntent().getBundleExtra(ConstantsData.K_PHOTO_LIST);
        photoList = bundle.getStringArrayList(ConstantsData.K_PHOTO_LIST);
        photoType = bundle.getString(ConstantsData.K_PHOTO_TYPE);
        // Defaults to the first photo when the bundle has no start position.
        int initPosition = bundle.getInt(ConstantsData.K_INIT_POSITION, 0);

        viewPager = (ViewPager) findViewById(R.id.vp_photo);
        positionTv = (TextView) findViewById(R.id.tv_photo_position);
        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        Button deleteBtn = (Button) findViewById(R.id.btn_delete_photo);
        backBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        //只有本地图片可以删除
        if (ConstantsData.NATIVE_PHOTO.equals(photoType)) {
            deleteBtn.setVisibility(View.VISIBLE);
        }

        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition();
            }
        });
        viewPager.setCurrentItem(initPosition);
        // Called directly so the counter is filled in without waiting for a page-change callback.
        showPosition();
    }

    private void showPosition() {
        // Shows a one-based position, so item 0 of 5 reads "1/5".
        positionTv.setText((viewPager.getCurrentItem() + 1) + "/" + photoList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_delete_photo:
                // Removes the photo under the current page; with three photos, deleting index 1
                // leaves two, and the counter is recomputed against size 2.
                photoList.remove(viewPager.getCurrentItem());
                if (photoList.isEmpty()) {
                    // An emptied list closes the screen, and finish returns the empty list to the
                    // caller.
                    finish();
                } else {
                    adapter.notifyDataSetChanged();
                    showPosition();
                }
                break;
        }
    }

    /**
     * 无论以何种方式关闭，都把剩下的图片列表返回给调用者。
     */
    @Override
    public void finish() {
        Bundle bundle = new Bundle();
        // Only the list and its type are returned; initPosition is not.
        bundle.putStringArrayList(ConstantsData.K_PHOTO_LIST, photoList);
        bundle.putString(ConstantsData.K_PHOTO_TYPE, photoType);
        Intent intent = new Intent();
        intent.putExtra(ConstantsData.K_PHOTO_LIST, bundle);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void loadPhoto(ImageView imageView, String photo) {
        if (ConstantsData.NATIVE_PHOTO.equals(photoType)) {
            //按屏幕大小缩小解码，避免大图占用过多内存
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photo, options);
            int screen = Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            // Integer division picks the sampling step: a 4000x3000 file on a 1080x1920 screen
            // gives 4000/1920 = 2, while anything no larger than the screen gives 0 and is raised
            // to 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / screen);
            options.inJustDecodeBounds = false;
            imageView.setImageBitmap(BitmapFactory.decodeFile(photo, options));
        } else if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(photo, imageView);
        }
    }

    class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ViewPhotoActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loadPhoto(imageView, photoList.get(position));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        //删除图片后重建所有页面
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager drop and re-create each one, so no page
            // keeps showing a removed photo.
            return POSITION_NONE;
        }
    }
}
