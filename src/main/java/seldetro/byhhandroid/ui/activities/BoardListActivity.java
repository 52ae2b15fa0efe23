/*
 * Lists the boards of one group, named by the "groupName" intent extra, in a pull-to-refresh list.
 * On creation it shows the cached board list for that group; if the cache is empty, it starts a
 * refresh, which calls downloadData to fetch the group's boards with SubBoardRequest. Both paths
 * mark the boards whose names match the bookmarked list. A fresh download replaces the shown list
 * and is written back to the cache. Tapping a board opens BoardContentActivity, and touches
 * outside a focused text field hide the soft keyboard.
 */
package seldetro.byhhandroid.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.BoardItemEntity;
import seldetro.byhhandroid.datacache.BoardListCache;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.SubBoardRequest;
import seldetro.byhhandroid.ui.Adapter.BoardListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class BoardListActivity extends SwipeActivity {

    private ZrcListView boardListView;
    /**
     * Backs the adapter. It is handed to BoardListAdapter once and afterwards changed in place
     * with clear and addAll, and each change is followed by notifyDataSetChanged.
     */
    private List<BoardItemEntity> boardItemList = new ArrayList<BoardItemEntity>();
    private ImageButton btnSearch;
    /**
     * Bookmarked boards read from BoardListCache; only their names are compared against the list
     * entries.
     */
    private List<BoardItemEntity> bookBoardList;

    private TextView tvTitle;//title
    private EditText edtSearchInput;//输入框
    private BoardListAdapter boardListAdapter;

    private String groupName;//分组名
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByhhAndroidApplication byhhAndroidApplication = (ByhhAndroidApplication) getApplication();
        // Paired with the removal in onDestroy, so the application's activity list holds this
        // activity only while it exists.
        byhhAndroidApplication.getActivityList().add(this);
        // Requested before setContentView, as Android requires window features to be set before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_board_list);

        //获取groupName
        groupName = this.getIntent().getStringExtra("groupName");

        bookBoardList = BoardListCache.getBookmarkedBoardList(this);
        boardListView = (ZrcListView) findViewById(R.id.lv_board_list);
        boardListView.setDividerHeight(1);
        // Set up before the empty-cache check below, so the refresh start listener is already in
        // place when refresh is called.
        setPullToRefresh();

        boardListAdapter = new BoardListAdapter(this, boardItemList);

        boardListView.setAdapter(boardListAdapter);
        boardItemList.clear();
        boardItemList.addAll(BoardListCache.getBoardList(this, groupName));
        // An empty cache triggers a refresh that downloads the list; otherwise the cached entries
        // are only marked for bookmarks.
        if(boardItemList.size() == 0){
            boardListView.refresh();
        }else{
            //标记已收藏的版面
            for(int i=0;i<bookBoardList.size();i++){
                for(int j=0;j<boardItemList.size();j++){
                    if (bookBoardList.get(i).getBoardName().equals(boardItemList.get(j).getBoardName())){
                        boardItemList.get(j).setIsBookmark(true);
                    }
                }
            }
            boardListAdapter.notifyDataSetChanged();
        }



        boardListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                BoardItemEntity boardItemEntity = boardItemList.get(position);

                Intent intent = new Intent(BoardListActivity.this, BoardContentActivity.class);

                intent.putExtra("boardName", boardItemEntity.getBoardName());
                // The bookmark flag set during marking is passed along under "isBookmarked".
                intent.putExtra("isBookmarked", boardItemEntity.isBookmark());

                startActivity(intent);
            }
        });
        TitleClickListener titleClickListener = new TitleClickListener();
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_show_slideMenu);
        // The left title button is reused as a back arrow, and TitleClickListener finishes the
        // activity when it is tapped.
        btnBack.setImageResource(R.drawable.ic_arrow_back);
        btnBack.setOnClickListener(titleClickListener);
        tvTitle = (TextView) findViewById(R.id.tv_title_mainActivity);
        tvTitle.setText(groupName);

        btnSearch = (ImageButton) findViewById(R.id.btn_right_button);
        // The right title button is hidden on this screen.
        btnSearch.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        ByhhAndroidApplication byhhAndroidApplication = (ByhhAndroidApplication) getApplication();
        byhhAndroidApplication.getActivityList().remove(this);
        super.onDestroy();
    }
    //下载分区信息
    private void downloadData(final String groupName) {
        SubBoardRequest.execute(this, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> data, String errMsg) {
                if (errMsg == null) {
                    // The request returns the boards under "result_data"; the cast is unchecked.
                    List<BoardItemEntity> temp = (List<BoardItemEntity>) data.get("result_data");

                    // Bookmarks are read again so that any change made since onCreate is reflected
                    // in the fresh list.
                    bookBoardList = BoardListCache.getBookmarkedBoardList(BoardListActivity.this);
                    for(int i=0;i<bookBoardList.size();i++){
                        for(int j=0;j<temp.size();j++){
                            if (bookBoardList.get(i).getBoardName().equals(temp.get(j).getBoardName())){
                                temp.get(j).setIsBookmark(true);
                            }
                        }
                    }

                    // The shown list is replaced only on success; on failure the old entries stay.
                    boardItemList.clear();
                    boardItemList.addAll(temp);
                    boardListAdapter.notifyDataSetChanged();
                    // Ends the pull-to-refresh state; the failure branch ends it with a message
                    // instead.
                    boardListView.setRefreshSuccess();

                    // Null or empty group names are not cached, so such a list is fetched again on
                    // every open.
                    if (groupName != null && !groupName.equals("")) {
                        BoardListCache.saveBoardList(getApplicationContext(), groupName, boardItemList);
                    }

                } else {
                    boardListView.setRefreshFail("网络错误");
                }
            }
        }, groupName);

    }

    /**
     * 下拉刷新 设置
     */
    private void setPullToRefresh() {
        // The header text and the circle share one opaque grey colour.
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(0xff7c7c7c);
        header.setCircleColor(0xff7c7c7c);
        boardListView.setHeadable(header);

        //设置下拉刷新的监听
        boardListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                downloadData(groupName);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, and the event is always passed on to the normal
        // dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (this.isShouldHideKeyboard(view, ev)) {
                this.hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when v is an EditText and the touch lies outside its window rectangle; edges
     * count as outside because the comparisons are strict. For a field at left 20 and top 100, 200
     * wide and 40 high, right is 220 and bottom is 140. A touch at x 10 or x 20 hides the
     * keyboard, while x 21, y 120 keeps it.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A null token is ignored, so nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only the back button id is handled; clicks from other views are ignored.
     */
    class TitleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_show_slideMenu:
                    BoardListActivity.this.finish();
                    break;
            }
        }
    }


}
