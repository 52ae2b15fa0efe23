package seldetro.byhhandroid.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.datacache.ACache;
import seldetro.byhhandroid.ui.Adapter.ListPagerAdapter;
import seldetro.byhhandroid.ui.fragments.AtMessageFragment;
import seldetro.byhhandroid.ui.fragments.LikeMessageFragment;
import seldetro.byhhandroid.ui.fragments.ReceiveMessageFragment;
import seldetro.byhhandroid.ui.fragments.ReplyMessageFragment;

/**
 * Tabbed inbox for likes, replies, mail and mentions, each tab showing an unread badge read from a
 * per-user cache.
 */
public class MessageActivity extends AppCompatActivity {
    ListPagerAdapter adapter;
    String tabName[] = {"赞我",  "回复", "收件", "@我"};
    LikeMessageFragment likeMessageFragment;
    ReplyMessageFragment replyMessageFragment;
    ReceiveMessageFragment receiveMessageFragment;
    AtMessageFragment atMessageFragment;
    ACache mCache;
    /**
     * Tab index opened first; its unread count is cleared on entry. Must be 0 to 3 or getTabAt
     * returns null.
     */
    int noReadMsgPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Intent intent = getIntent();
        noReadMsgPos = intent.getIntExtra("noReadMsgPos",0);
        ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
        // Cache name is the login user name plus "news", so counts are kept per user.
        mCache = ACache.get(this,app.getLoginUserName() + "news");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        final ViewPager viewPager = (ViewPager) findViewById(R.id.vp_message);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        if (viewPager != null) {
            // These four fields are never attached to the pager; the fragments actually shown are
            // the ones created in setupViewPager.
            likeMessageFragment = new LikeMessageFragment();
            replyMessageFragment = new ReplyMessageFragment();
            receiveMessageFragment = new ReceiveMessageFragment();
            atMessageFragment = new AtMessageFragment();
            tabLayout.setupWithViewPager(viewPager);

        }

        // Custom tab views replace the titles that setupWithViewPager took from the adapter;
        // tabName supplies the visible labels.
        tabLayout.getTabAt(0).setCustomView(getTabView(0));
        tabLayout.getTabAt(1).setCustomView(getTabView(1));
        tabLayout.getTabAt(2).setCustomView(getTabView(2));
        tabLayout.getTabAt(3).setCustomView(getTabView(3));

        // Selecting before the listener is attached means the initial tab does not trigger
        // onTabSelected, so its count is cleared explicitly next, once the pager's first layout
        // has made the pages, whose reload needs their views.
        tabLayout.getTabAt(noReadMsgPos).select();
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                clearNewMsgNum(noReadMsgPos);
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
                TextView tvTabName = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
                TextView tvMsgNum = (TextView) tab.getCustomView().findViewById(R.id.tv_msg_num);
                tvTabName.setTextColor(Color.parseColor("#ffffff"));
                // Opening a tab hides its badge and zeroes its stored count.
                tvMsgNum.setVisibility(View.INVISIBLE);
                clearNewMsgNum(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tvTabName = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
                tvTabName.setTextColor(Color.parseColor("#a4c3ea"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

   public void setupViewPager(ViewPager viewPager) {
        adapter = new ListPagerAdapter(getSupportFragmentManager());
        adapter.addFragments(new LikeMessageFragment(), "打我");
        adapter.addFragments(new ReplyMessageFragment(), "回复");
        adapter.addFragments(new ReceiveMessageFragment(), "收件");
        adapter.addFragments(new AtMessageFragment(), "@我");
        viewPager.setAdapter(adapter);
    }

    // 监听Toolbar按钮
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public View getTabView(int position) {
        View view = View.inflate(this, R.layout.item_tab, null);
        TextView tvTabName = (TextView) view.findViewById(R.id.tab_name);
        TextView tvMsgNum = (TextView) view.findViewById(R.id.tv_msg_num);
        tvTabName.setText(tabName[position]);
        if(position == noReadMsgPos){
            tvTabName.setTextColor(Color.parseColor("#ffffff"));
        }
        // The tab opened first has its count cleared at once, so it shows no badge.
        if (mCache != null && position != noReadMsgPos) {
            switch (position) {
                case 0:
                    // Every login writes the four counts, so each key has a value here.
                    if (! mCache.getAsString("likeNewsNum").equals("0")) {
                        tvMsgNum.setText(mCache.getAsString("likeNewsNum"));
                        tvMsgNum.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (! mCache.getAsString("reNewsNum").equals("0")) {
                        tvMsgNum.setText(mCache.getAsString("reNewsNum"));
                        tvMsgNum.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (! mCache.getAsString("mailNewsNum").equals("0")) {
                        tvMsgNum.setText(mCache.getAsString("mailNewsNum"));
                        tvMsgNum.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (! mCache.getAsString("atNewsNum").equals("0")) {
                        tvMsgNum.setText(mCache.getAsString("atNewsNum"));
                        tvMsgNum.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
        return view;
    }

    /**
     * Asks the fragment at the position to reload its news, then resets that tab's stored unread
     * count to "0".
     */
    public void clearNewMsgNum(int positiom) {
        if (mCache != null) {
            switch (positiom) {
                case 0:
                    ((LikeMessageFragment)adapter.getItem(0)).getNews();
                    mCache.put("likeNewsNum", "0");
                    break;
                case 1:
                    ((ReplyMessageFragment)adapter.getItem(1)).getNews();
                    mCache.put("reNewsNum", "0");
                    break;
                case 2:
                    ((ReceiveMessageFragment)adapter.getItem(2)).getNews();
                    mCache.put("mailNewsNum", "0");
                    break;
                case 3:
                    ((AtMessageFragment)adapter.getItem(3)).getNews();
                    mCache.put("atNewsNum", "0");
                    break;
            }
        }

    }
}
