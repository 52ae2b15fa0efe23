/*
 * Shows a board's top articles, which arrive through the "topArticles" and "boardName" intent
 * extras, in a pull-to-refresh list whose rows open the article viewer. onCreate binds the views
 * and then runs three steps in order: the header shows the board name and gets a back button, the
 * pull header starts refresh() on each pull, and the list from the intent is bound to the adapter.
 * refresh() fetches the board from start number 1 and refills that same list object in place,
 * reversed. After every refresh, successful or not, oldListSize decides whether loading more stays
 * on.
 */
package seldetro.byhhandroid.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.PostsIntroduction;
import seldetro.byhhandroid.network.request.BoardContentRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.ui.Adapter.BoardTopArticlesAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class TopArticlesActivity extends SwipeActivity {
    ImageButton backBtn;
    TextView boardNameTv;
    ZrcListView topArticlesLv;

    List<PostsIntroduction> topArticles;
    BoardTopArticlesAdapter adapter;
    String boardName;

    /**
     * Holds the list size after the previous refresh and starts at 0. It is compared with the new
     * size at the end of each refresh callback.
     */
    int oldListSize;
    int startNum;
    int articleNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_articles);

        boardNameTv = (TextView) findViewById(R.id.tv_board_name);
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        topArticlesLv = (ZrcListView) findViewById(R.id.lv_top_articles);

        initActionBar();
        initPullToRefresh();
        init();
    }

    public void initActionBar() {
        boardName = getIntent().getStringExtra("boardName");
        boardNameTv.setText(boardName);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initPullToRefresh() {
        //设置头部动画
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(0xff7c7c7c);
        header.setCircleColor(0xff7c7c7c);
        topArticlesLv.setHeadable(header);

        topArticlesLv.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
    }

    public void init() {
        // The caller must put a serializable List under "topArticles". Item clicks and refresh()
        // both read and change this one object.
        topArticles = (List<PostsIntroduction>) getIntent().getSerializableExtra("topArticles");
        adapter = new BoardTopArticlesAdapter(this, topArticles);
        topArticlesLv.setAdapter(adapter);

        topArticlesLv.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // The row is marked read before the viewer opens, and the adapter is notified so
                // the row can show its new state.
                topArticles.get(position).setRead(true);

                adapter.notifyDataSetChanged();

                Intent intent = new Intent(TopArticlesActivity.this, ViewPostActivity.class);
                intent.putExtra("fileName", topArticles.get(position).getFile());
                intent.putExtra("boardName", boardName);
                startActivity(intent);
            }
        });
    }

    private void refresh() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("boardName", boardName);
        params.put("startNum", "1");

        BoardContentRequest.execute(TopArticlesActivity.this, params, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String error) {
                // A non-null error means the request itself failed. An "error" key in the result
                // means the server refused, and an empty or missing message falls back to a
                // generic failure text.
                if (error != null) {
                    topArticlesLv.setRefreshFail("网络错误");
                } else if (result.containsKey("error")) {
                    String errMsg = null;
                    if (result.containsKey("error"))
                        errMsg = (String) result.get("error");

                    if (errMsg != null && !errMsg.equals("")) {
                        topArticlesLv.setRefreshFail(errMsg);
                    } else {
                        topArticlesLv.setRefreshFail("刷新失败");
                    }
                } else {
                    topArticlesLv.setRefreshSuccess();

                    // A success resets oldListSize to 0, so the size check below turns loading
                    // more on whenever the new list is non-empty.
                    startNum = 1;
                    oldListSize = 0;

                    articleNum = (Integer) result.get("articleNum");
                    topArticlesLv.startLoadMore();
                    topArticles.clear();
                    topArticles.addAll((List<PostsIntroduction>) result.get("topArticleList"));
                    // The list is reversed after it is refilled, so rows show in the opposite
                    // order to the server's "topArticleList".
                    Collections.reverse(topArticles);

                    adapter.notifyDataSetChanged();
                }


                // This runs on failure too. For example, after a successful refresh of 5 rows
                // oldListSize becomes 5, so a later failed refresh finds 5 == 5 and stops loading
                // more. A success that returns 0 rows also stops it, because 0 == 0.
                if (oldListSize == topArticles.size()) {
                    topArticlesLv.stopLoadMore();
                } else {
                    topArticlesLv.startLoadMore();
                    oldListSize = topArticles.size();
                }
            }
        });
    }
}
