/*
 * Lists the articles of one board, named by the "boardName" intent extra, in a pull-to-refresh
 * ZrcListView, with pinned articles in a separate ListView. Pulling down calls refresh(), which
 * requests the page starting at 1 and replaces both lists. Reaching the footer calls loadMore(),
 * which advances startNum by 20 and appends pages until startNum passes the server's article
 * count. startNum, articleNum and oldListSize are shared by both paths and decide when the footer
 * stops loading. A small top menu, closed first by other taps and by Back, opens board details and
 * toggles a subscription through BookBoardRequest, mirrored in BoardListCache.
 */
package seldetro.byhhandroid.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.BoardItemEntity;
import seldetro.byhhandroid.beans.PostsIntroduction;
import seldetro.byhhandroid.datacache.BoardListCache;
import seldetro.byhhandroid.network.request.BoardContentRequest;
import seldetro.byhhandroid.network.request.BookBoardRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.Adapter.BoardContentAdapter;
import seldetro.byhhandroid.ui.Adapter.BoardContentTopAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class BoardContentActivity extends SwipeActivity implements BoardContentTopAdapter.CallBack {
    // 「返回」按钮
    private ImageButton btnBack;
    // 版面名
    private TextView tvBoardName;
    // 发文章按钮
    private FloatingActionButton btnWrite;
    // 文章列表，ListView封装
    private ZrcListView boardContentList;
    // 文章列表的数据结构
    private List<PostsIntroduction> contentList = new ArrayList<>();
    /**
     * Built over contentList and also given topArticles; both lists are only mutated in place,
     * never reassigned, so the adapter keeps seeing current data.
     */
    private BoardContentAdapter adapter;
    // 置顶文章显示按钮
    private TextView showTopArticles;
    // 置顶文章
    private ListView lvTopArticles;
    /**
     * Refilled in place by refresh(); shared with both adapters and passed whole to
     * TopArticlesActivity by click().
     */
    private List<PostsIntroduction> topArticles = new ArrayList<>();
    private BoardContentAdapter topArticleAdapter;
    // 是否正在显示置顶文章
    private boolean isTopArticlesShowing = false;
    // 版面名
    private String boardName;
    // 顶部小菜单
    private TextView tvMenuShadow;
    private ImageButton imbSmallMenu;

    private LinearLayout llBoardSmallMenu;
    private RelativeLayout rlBoardInfo;
    private RelativeLayout rlBookmark;
    private ImageView ivBookmark;
    private TextView tvBookmark;

    /**
     * 1-based index of the first article of the most recently requested page; refresh resets it to
     * 1 and loadMore adds 20 before each request.
     */
    private int startNum = 1;
    /**
     * Total article count from the last successful response; loadMore stops requesting once
     * startNum exceeds it.
     */
    private int articleNum = 0;
    /**
     * contentList size at the last response; when a response leaves the size equal to this,
     * load-more is switched off.
     */
    private int oldListSize = 0;

    /**
     * Read from the "isBookmarked" extra, defaulting to false; flipped only after the server
     * confirms a subscribe or unsubscribe.
     */
    private boolean isBookmarked;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
        // Registers this screen in the application's activity list; onDestroy removes it again, so
        // the two calls must stay paired.
        app.getActivityList().add(this);

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above has to run before setContentView, since the platform rejects
        // window features once content is set.
        View v = View.inflate(this,R.layout.activity_board_content,null);
        this.setContentView(v);
        // A tap on the root view does nothing unless the small menu is open, in which case it
        // closes the menu and its shadow.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(llBoardSmallMenu.getVisibility()==View.VISIBLE)
                {
                    llBoardSmallMenu.setVisibility(View.GONE);
                    tvMenuShadow.setVisibility(View.GONE);
                }
            }
        });

        // 初始化
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        tvBoardName = (TextView) findViewById(R.id.tv_board_name);
        btnWrite = (FloatingActionButton) findViewById(R.id.btn_write_article);
        boardContentList = (ZrcListView) findViewById(R.id.lv_board_content);

        // 获取版面名
        Intent intent = getIntent();
        boardName = intent.getStringExtra("boardName");
        isBookmarked = intent.getBooleanExtra("isBookmarked",false);

        tvBoardName.setText(boardName);

        // Installs the header, footer and the refresh and load-more listeners before the adapter
        // is set and the list is asked to refresh.
        setPullToRefresh();

        adapter = new BoardContentAdapter(this, contentList,topArticles,false,boardName);
        boardContentList.setAdapter(adapter);

        boardContentList.refresh();

        // 为列表项创建点击事件
        boardContentList.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                if(llBoardSmallMenu.getVisibility()==View.VISIBLE)
                {
                    llBoardSmallMenu.setVisibility(View.GONE);
                    tvMenuShadow.setVisibility(View.GONE);
                }
                else {
                    // List positions are one ahead of contentList indices (position 1 is
                    // contentList index 0), hence position - 1. The item is marked read and the
                    // adapter notified before the post opens.
                    contentList.get(position-1).setRead(true);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(BoardContentActivity.this, ViewPostActivity.class);
                    intent.putExtra("fileName", contentList.get(position - 1).getFile());
                    intent.putExtra("boardName", boardName);
                    startActivity(intent);
                }
            }
        });

        lvTopArticles = (ListView) findViewById(R.id.lv_top_article);
        // The pinned list gets its own adapter, created with the flag true, over the same
        // topArticles list; here positions map directly to indices.
        topArticleAdapter = new BoardContentAdapter(this,topArticles,true,boardName);
        lvTopArticles.setAdapter(topArticleAdapter);
        lvTopArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BoardContentActivity.this, ViewPostActivity.class);
                intent.putExtra("fileName",topArticles.get(position).getFile());
                intent.putExtra("boardName",boardName);
                startActivity(intent);
            }
        });


        tvMenuShadow = (TextView) findViewById(R.id.board_small_menu_shadow);
        imbSmallMenu = (ImageButton) findViewById(R.id.btn_small_menu);

        llBoardSmallMenu = (LinearLayout) findViewById(R.id.ll_board_small_menu);
        rlBoardInfo = (RelativeLayout) findViewById(R.id.rl_board_menu_info);
        rlBookmark = (RelativeLayout) findViewById(R.id.rl_board_menu_bookmark);
        ivBookmark = (ImageView) findViewById(R.id.iv_board_menu_bookmark);
        tvBookmark = (TextView) findViewById(R.id.tv_board_menu_bookmark);

        // 设置各个按钮的点击事件
        if(isBookmarked){
            ivBookmark.setImageResource(R.drawable.ic_menu_bookmark_clear);
            tvBookmark.setText("取消订阅");
        }else {
            ivBookmark.setImageResource(R.drawable.ic_menu_bookmark);
            tvBookmark.setText("订阅该版");
        }
        // One listener serves four views and dispatches on the view id.
        TitleClickListener clickListener = new TitleClickListener();
        btnBack.setOnClickListener(clickListener);
        btnWrite.setOnClickListener(clickListener);
        rlBookmark.setOnClickListener(clickListener);
        rlBoardInfo.setOnClickListener(clickListener);

        // 顶部菜单显示和隐藏
        imbSmallMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (llBoardSmallMenu.getVisibility() == View.GONE) {
                    llBoardSmallMenu.setVisibility(View.VISIBLE);
                    tvMenuShadow.setVisibility(View.VISIBLE);

                } else {
                    llBoardSmallMenu.setVisibility(View.GONE);
                    tvMenuShadow.setVisibility(View.GONE);

                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It first closes an open small menu and finishes the activity
        // only when the menu is already hidden; returning true keeps the default handling from
        // also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(llBoardSmallMenu.getVisibility()==View.VISIBLE)
            {
                llBoardSmallMenu.setVisibility(View.GONE);
                tvMenuShadow.setVisibility(View.GONE);
            }
            else finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy(){
        ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
        // Removes the registration made in onCreate.
        app.getActivityList().remove(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when the write button starts PostArticleActivity; a
        // successful post reloads the list from the first page.
        if(1 == requestCode) {
            if(RESULT_OK == resultCode) {
                this.refresh();
            }
        }
    }

    // 刷新页面的请求处理
    private void refresh(){
        Map<String,String> params = new HashMap<>();
        params.put("boardName",boardName);
        // Always asks for the first page, whatever the startNum field holds.
        params.put("startNum","1");

        BoardContentRequest.execute(this, params, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String error) {
                // Three outcomes: a transport error, a server message under "error" (null or blank
                // falls back to a generic text), or success.
                if(null != error) {
                    boardContentList.setRefreshFail("网络错误");
                }else if (result.containsKey("error")) {
                    String errMessage = null;
                    if(result.containsKey("error")) errMessage = (String) result.get("error");
                    if(null == errMessage || errMessage.equals("")) boardContentList.setRefreshFail("刷新失败");
                    else boardContentList.setRefreshFail(errMessage);
                }else {
                    boardContentList.setRefreshSuccess();
                    // On success paging restarts: startNum and oldListSize return to their initial
                    // values, so the size check below treats the fresh list as new.
                    startNum = 1;
                    oldListSize = 0;

                    // The cast unboxes an Integer, so a response without "articleNum" would throw
                    // here.
                    articleNum = (int) result.get("articleNum");

                    boardContentList.startLoadMore();

                    // Both lists are cleared and refilled rather than reassigned, because the
                    // adapters hold these same list objects.
                    contentList.clear();
                    contentList.addAll((List<PostsIntroduction>)result.get("articleList"));

                    topArticles.clear();
                    topArticles.addAll((List<PostsIntroduction>)result.get("topArticleList"));
                    // The pinned articles are shown in the reverse of the order the response gave
                    // them.
                    Collections.reverse(topArticles);

                    adapter.notifyDataSetChanged();
                }
                // Runs after every outcome. A refresh returning 20 articles moves oldListSize from
                // 0 to 20 and keeps load-more on; an empty result leaves 0 == 0 and switches it
                // off; a failed refresh changes neither value, so it also switches it off.
                if(oldListSize == contentList.size()) boardContentList.stopLoadMore();
                else {
                    boardContentList.startLoadMore();
                    oldListSize = contentList.size();
                }
            }
        });
    }

    // 上拉加载更多的请求处理
    private void loadMore(){
        Map<String,String> params = new HashMap<>();
        params.put("boardName",boardName);
        // The next page starts 20 after the previous one. Example: with articleNum 35, the first
        // call asks for startNum 21; the next computes 41 > 35 and ends paging with a toast,
        // sending no request.
        startNum+=20;
        if (startNum>articleNum){
            // With nothing left, the footer is closed and load-more turned off without any network
            // call.
            boardContentList.setLoadMoreSuccess();
            Toast.makeText(BoardContentActivity.this,"已经加载完啦~",Toast.LENGTH_SHORT).show();
            boardContentList.stopLoadMore();
        }else {
            Log.d("load","loadmore: "+startNum);
            params.put("startNum",Integer.toString(startNum));
            BoardContentRequest.execute(this, params, new RequestCallback() {
                @Override
                public void onResult(Map<String, Object> result, String error) {
                    if(null != error) {
                        // Every outcome closes the footer first; only the success branch adds
                        // data.
                        boardContentList.setLoadMoreSuccess();
                        Toast.makeText(BoardContentActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                    }
                    else if (result.containsKey("error")) {
                        // An error from the server closes the footer the same way and is shown.
                        boardContentList.setLoadMoreSuccess();
                        Toast.makeText(BoardContentActivity.this,(String) result.get("error"),Toast.LENGTH_SHORT).show();
                    }
                    else {
                        boardContentList.setLoadMoreSuccess();
                        // articleNum is taken from each page, so the bound checked by the next
                        // loadMore reflects the latest total.
                        articleNum = (int) result.get("articleNum");
                        contentList.addAll((List<PostsIntroduction>) result.get("articleList"));
                        adapter.notifyDataSetChanged();
                    }
                    // Same size check as in refresh: a page that adds no articles turns load-more
                    // off.
                    if(oldListSize == contentList.size()) boardContentList.stopLoadMore();
                    else {
                        boardContentList.startLoadMore();
                        oldListSize = contentList.size();
                    }
                }
            });
        }

    }


    // 下拉刷新、上拉加载更多
    private void setPullToRefresh() {
        //设置下拉刷新的样式
        SimpleHeader header = new SimpleHeader(this);
        // Colours are ARGB ints; 0xff7c7c7c is an opaque grey shared by the header text, the
        // header circle and the footer circle.
        header.setTextColor(0xff7c7c7c);
        header.setCircleColor(0xff7c7c7c);
        boardContentList.setHeadable(header);

        //设置加载更多的样式
        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(0xff7c7c7c);
        boardContentList.setFootable(footer);

        // Load-more starts enabled; the size checks in refresh and loadMore switch it off and on
        // afterwards.
        boardContentList.startLoadMore();

        //下拉刷新事件回调
        boardContentList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });


        //加载更多事件回调
        boardContentList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
    }



    /**
     * Callback from BoardContentTopAdapter that opens the full pinned list. The cast to
     * Serializable holds because topArticles is the ArrayList created at its declaration.
     */
    @Override
    public void click(View v) {
        Intent intent = new Intent(this,TopArticlesActivity.class);
        intent.putExtra("boardName",boardName);
        intent.putExtra("topArticles",(Serializable)topArticles);
        startActivity(intent);
    }

    /**
     * Returns true only when this call actually hid the menu, so a caller can tell whether the tap
     * was spent on closing it.
     */
    public boolean closeSmallMenu() {
        boolean isClosed = false;
        if (llBoardSmallMenu.getVisibility() == View.VISIBLE) {
            llBoardSmallMenu.setVisibility(View.GONE);
            tvMenuShadow.setVisibility(View.GONE);
            isClosed = true;
        }

        return isClosed;
    }

    /**
     * 处理标题点击事件：
     * 返回按钮、发文章按钮、小菜单的两个按钮
     */
    class TitleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:

                    // Behaves like onKeyDown for Back: an open menu is closed first, otherwise the
                    // activity finishes.
                    if(llBoardSmallMenu.getVisibility() == View.VISIBLE){
                        llBoardSmallMenu.setVisibility(View.GONE);
                        tvMenuShadow.setVisibility(View.GONE);
                    }else finish();
                    break;
                case R.id.btn_write_article:
                    Intent intent = new Intent(BoardContentActivity.this,PostArticleActivity.class);
                    intent.putExtra("postType","发表文章");
                    intent.putExtra("boardName",boardName);
                    // Request code 1 ties this launch to the refresh in onActivityResult.
                    startActivityForResult(intent,1);
                    break;
                //小菜单的点击事件
                case R.id.rl_board_menu_info:
                    Intent boardDetailsIntent = new Intent(BoardContentActivity.this,BoardDetailsActivity.class);
                    boardDetailsIntent.putExtra("boardName",boardName);
                    startActivity(boardDetailsIntent);
                    break;
                case R.id.rl_board_menu_bookmark:

                    // Subscribe and unsubscribe both send only the board name; the RequestType
                    // passed below selects the action.
                    Map<String,String> params = new HashMap<>();
                    params.put("boardName",boardName);

                    // 如果已经订阅这个版，那么现在点击即可取消订阅
                    if(isBookmarked) {

                        BookBoardRequest.execute(BoardContentActivity.this, RequestType.UN_BOOK_BOARD, params, new RequestCallback() {
                            @Override
                            public void onResult(Map<String, Object> result, String error) {
                                if(null != error){
                                    Toast.makeText(BoardContentActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                                }
                                else if(result.containsKey("error")) {
                                    Toast.makeText(BoardContentActivity.this,(String)result.get("error"),Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(BoardContentActivity.this,"取消订阅成功",Toast.LENGTH_SHORT).show();
                                    // Local state, icon and label change only on success, so a
                                    // failed request leaves the menu offering the same action.
                                    isBookmarked = false;
                                    ivBookmark.setImageResource(R.drawable.ic_menu_bookmark);
                                    tvBookmark.setText("订阅该版");
                                    List<BoardItemEntity> bookmarkList = BoardListCache.getBookmarkedBoardList(BoardContentActivity.this);
                                    BoardItemEntity temp = null;
                                    // The loop keeps the last entry whose name matches, so at most
                                    // one entry is removed; if none matches, the unchanged list is
                                    // still saved.
                                    for(BoardItemEntity boardItemEntity:bookmarkList){
                                        if(boardItemEntity.getBoardName().equals(boardName)){
                                            temp = boardItemEntity;
                                        }
                                    }
                                    if(temp!=null) bookmarkList.remove(temp);
                                    BoardListCache.saveBookmarkBoardList(BoardContentActivity.this, bookmarkList);
                                }
                            }
                        });
                    }
                    // 若未订阅，则订阅
                    else BookBoardRequest.execute(BoardContentActivity.this, RequestType.BOOK_BOARD, params, new RequestCallback() {
                        @Override
                        public void onResult(Map<String, Object> result, String error) {
                            if(null != error){
                                Toast.makeText(BoardContentActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                            }
                            else if(result.containsKey("error")) {
                                Toast.makeText(BoardContentActivity.this,(String)result.get("error"),Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(BoardContentActivity.this,"订阅成功",Toast.LENGTH_SHORT).show();
                                List<BoardItemEntity> bookmarkList = BoardListCache.getBookmarkedBoardList(BoardContentActivity.this);
                                // A new entry flagged as bookmarked is appended without looking
                                // for an existing one with the same name, then the whole list is
                                // saved back.
                                BoardItemEntity boardItemEntity = new BoardItemEntity();
                                boardItemEntity.setIsBookmark(true);
                                boardItemEntity.setBoardName(boardName);
                                bookmarkList.add(boardItemEntity);
                                BoardListCache.saveBookmarkBoardList(BoardContentActivity.this,bookmarkList);
                                isBookmarked = true;
                                ivBookmark.setImageResource(R.drawable.ic_menu_bookmark_clear);
                                tvBookmark.setText("取消订阅");
                            }
                        }
                    });

                    break;
            }

        }
    }

}
