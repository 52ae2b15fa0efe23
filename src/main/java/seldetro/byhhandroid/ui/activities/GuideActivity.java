/*
 * Shows a three-page swipeable guide. The last page holds a button that either goes on to
 * SplashActivity or just closes the guide, depending on the "place" extra. The page views are
 * inflated once in onCreate and reused by the pager adapter, which adds and removes them as pages
 * are needed.
 */
package seldetro.byhhandroid.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import seldetro.byhhandroid.R;

import java.util.ArrayList;

public class GuideActivity extends Activity {

    /**
     * 引导页面的ViewPage
     */
    private ViewPager viewPager;

    /**
     * 最后一页引导视图
     */
    private ViewGroup guideEnd;

    /**
     * 引导页根布局
     */
    private ViewGroup viewPics;

    /**
     * viewpage集合
     */
    private ArrayList<View> pageViews;

    /**
     * 滑动图片index
     */
    private int nowPosition;

    /**
     * 进入主页按钮
     */
    private Button button;

    /**
     * Read from the intent's "place" extra; "splash" is the only value with its own branch.
     */
    private String place;

    /**
     * Created along with the instance but reads pageViews, so it must not be attached to the pager
     * before onCreate fills that list.
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter(){
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so object identity is the
            // match.
            return view == object;
        }

        @SuppressLint("NewApi")
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is added at child index 0, and the same object is used each time
            // because the views are never re-inflated.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        place = getIntent().getStringExtra("place");
        //初始化引导页视图
        LayoutInflater inflater = getLayoutInflater();
        pageViews = new ArrayList<View>();
        pageViews.add(inflater.inflate(R.layout.guide_img_1, null));
        pageViews.add(inflater.inflate(R.layout.guide_img_2, null));

        // The last page is kept as a ViewGroup so its button can be found inside it.
        guideEnd = (ViewGroup) inflater.inflate(R.layout.guide_img_3, null);
        pageViews.add(guideEnd);
        //按钮设置监听
        button = (Button) guideEnd.findViewById(R.id.btn_guide);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // place is null when the intent has no "place" extra, and equals() on it then
                // throws; only "splash" leads on to SplashActivity.
                if (place.equals("splash")){
                    Intent intent = new Intent(GuideActivity.this, SplashActivity.class);
                    startActivity(intent);
                    GuideActivity.this.finish();
                } else {
                    GuideActivity.this.finish();
                }
            }
        });

        //初始化ViewPager相关操作
        viewPics = (ViewGroup) inflater.inflate(R.layout.guide, null);
        viewPager = (ViewPager) viewPics.findViewById(R.id.vp_guide);
        //引导页adapter
        viewPager.setAdapter(viewPagerAdapter);
        // The inflated root that holds the pager becomes the content view.
        setContentView(viewPics);

    }
}
