/*
 * Hosts the main screen: a SlidingMenu holding the user's name, avatar and entry list, and a
 * content frame under a title bar. A menu tap becomes a menu id (position plus one), which
 * showPage turns into a lazily created fragment, a title and a mode for the title's right button.
 * That mode, kept in titleRight, decides what onClick does with the button. Search mode hides the
 * title and page and shows a box that filters all boards, while add mode opens a mail or
 * add-friend dialog depending on the page shown. Coming back from the profile with RESULT_OK
 * reloads the avatar.
 */
package seldetro.byhhandroid.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import im.fir.sdk.FIR;
import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.Version.MyVersionCheckCallBack;
import seldetro.byhhandroid.beans.BoardItemEntity;
import seldetro.byhhandroid.datacache.BoardListCache;
import seldetro.byhhandroid.network.request.AddFriendsRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.Adapter.SearchListAdapter;
import seldetro.byhhandroid.ui.fragments.AllGroupFragment;
import seldetro.byhhandroid.ui.fragments.BookmarkFragment;
import seldetro.byhhandroid.ui.fragments.GameHomeFragment;
import seldetro.byhhandroid.ui.fragments.MyArticlesFragment;
import seldetro.byhhandroid.ui.fragments.MyFriendsFragment;
import seldetro.byhhandroid.ui.fragments.MyMailsFragment;
import seldetro.byhhandroid.ui.fragments.SettingFragment;
import seldetro.byhhandroid.utils.ConstantsData;
import seldetro.byhhandroid.utils.DataUtils;
import seldetro.byhhandroid.utils.SettingInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The main screen: a side menu with the user and the eight entries, and the page of the chosen
 * entry below a title bar.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for the profile screen, matched in onActivityResult.
     */
    private static final int REQUEST_USER_INFO = 1;

    /**
     * Entry titles, in the order of the menu ids BOOKMARK..SETTING.
     */
    private static final String[] MENU_ITEMS = {ConstantsData.MENU_BOOKMARK, ConstantsData.MENU_ALL_GROUP,
            ConstantsData.MENU_MY_ACTIVITIES, ConstantsData.MENU_MY_ARTICLE, ConstantsData.MENU_MY_MAILS,
            ConstantsData.MENU_MY_FRIENDS, ConstantsData.MENU_GAME, ConstantsData.MENU_SETTING};

    /**
     * Static so other classes can reach the menu; every onCreate of this activity assigns it
     * again.
     */
    public static SlidingMenu slidingMenu;

    /**
     * Holds one fragment per menu id, created on first show and then reused. Ids are menu
     * positions plus one, so a menu tap never fills index 0.
     */
    private final Fragment[] pages = new Fragment[MENU_ITEMS.length + 1];
    private String userName;
    private ImageView userHeadIv;
    private TextView titleTv;
    private ImageButton rightBtn;
    /**
     * The current right-button mode, set only through setTitleRight and read by onClick.
     */
    private int titleRight;
    private EditText searchEdt;
    /**
     * The search box and its result list are visible only in search mode.
     */
    private ListView searchLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Registers with the application's activity list; onDestroy removes it again.
        ByhhAndroidApplication.acquire(this).getActivityList().add(this);
        userName = getIntent().getStringExtra("userName");

        titleTv = (TextView) findViewById(R.id.tv_title_mainActivity);
        rightBtn = (ImageButton) findViewById(R.id.btn_right_button);
        rightBtn.setOnClickListener(this);
        findViewById(R.id.btn_show_slideMenu).setOnClickListener(this);
        // Must run before the first showPage, because setTitleRight changes the visibility of the
        // search box and list that this method looks up.
        initSearch();

        View menu = View.inflate(this, R.layout.menu_main, null);
        ((TextView) menu.findViewById(R.id.tv_menu_user_name)).setText(userName);
        userHeadIv = (ImageView) menu.findViewById(R.id.iv_menu_user_head);
        // Startup allows the cached avatar; onActivityResult reloads with the cache flag off.
        loadUserHead(true);
        menu.findViewById(R.id.ll_menu_user).setOnClickListener(this);
        ListView menuLv = (ListView) menu.findViewById(R.id.lv_menu);
        menuLv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, MENU_ITEMS));
        menuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPage(position + 1);
            }
        });
        // The menu has to exist before showPage, which calls showContent on it.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMenu(menu);
        slidingMenu.attachToActivity(this);

        showPage(ConstantsData.BOOKMARK);
        // Update checking runs only when it is enabled in the settings, and it reports to
        // MyVersionCheckCallBack.
        if (new SettingInfoManager(this).isAutoCheckUpdate()) {
            FIR.checkForUpdateInFIR("YOUR_FIR_API_TOKEN", new MyVersionCheckCallBack(this));
        }
    }

    private void loadUserHead(boolean fromCache) {
        RequestFactory.makeNetworkImage(this, userHeadIv, DataUtils.getUserHeadUrlFromName(userName),
                R.drawable.default_face, R.drawable.default_face, fromCache);
    }

    /**
     * Shows the page of a menu id; 我的动态 opens the messages screen instead.
     */
    private void showPage(int menuId) {
        // Closes the menu before anything else, also when the entry opens another screen.
        slidingMenu.showContent();
        if (menuId == ConstantsData.MYACTIVITIES) {
            // This entry leaves the current page, title and right button as they were.
            startActivity(new Intent(this, MessageActivity.class));
            return;
        }
        if (pages[menuId] == null) {
            pages[menuId] = createPage(menuId);
        }
        // Replaces whatever page is shown; a cached fragment is put back rather than rebuilt.
        getFragmentManager().beginTransaction().replace(R.id.fl_main_content, pages[menuId]).commit();
        // MENU_ITEMS is indexed by id minus one: the first entry, position 0, has id 1 and title
        // MENU_ITEMS[0].
        titleTv.setText(MENU_ITEMS[menuId - 1]);
        // Board pages get search, the mail and friend pages get add, and the rest hide the button.
        switch (menuId) {
            case ConstantsData.BOOKMARK:
            case ConstantsData.ALLGROUP:
                setTitleRight(ConstantsData.TITLE_RIGHT_SEARCH);
                break;
            case ConstantsData.MYMAILS:
            case ConstantsData.MYFRIENDS:
                setTitleRight(ConstantsData.TITLE_RIGHT_ADD);
                break;
            default:
                setTitleRight(ConstantsData.TITLE_NO_RIGHT);
        }
    }

    private Fragment createPage(int menuId) {
        switch (menuId) {
            case ConstantsData.ALLGROUP:
                return new AllGroupFragment();
            case ConstantsData.MYARTICLE:
                return new MyArticlesFragment();
            case ConstantsData.MYMAILS:
                return new MyMailsFragment();
            case ConstantsData.MYFRIENDS:
                return new MyFriendsFragment();
            case ConstantsData.GAME:
                return new GameHomeFragment();
            case ConstantsData.SETTING:
                return new SettingFragment();
            // Covers BOOKMARK and any id without its own case; the messages id never arrives here,
            // because showPage returns early for it.
            default:
                return new BookmarkFragment();
        }
    }

    private void setTitleRight(int mode) {
        titleRight = mode;
        // Search mode keeps the search icon, so the same button leaves the search again.
        switch (mode) {
            case ConstantsData.TITLE_RIGHT_SEARCH:
            case ConstantsData.TITLE_IN_SEARCH:
                rightBtn.setImageResource(R.drawable.ic_title_search);
                rightBtn.setVisibility(View.VISIBLE);
                break;
            case ConstantsData.TITLE_RIGHT_ADD:
                rightBtn.setImageResource(R.drawable.ic_title_add);
                rightBtn.setVisibility(View.VISIBLE);
                break;
            default:
                rightBtn.setVisibility(View.GONE);
        }
        // In search mode the title and the page are hidden and the search box and result list are
        // shown. Any other mode reverses that, which is how leaving search brings the page back.
        boolean inSearch = mode == ConstantsData.TITLE_IN_SEARCH;
        titleTv.setVisibility(inSearch ? View.GONE : View.VISIBLE);
        searchEdt.setVisibility(inSearch ? View.VISIBLE : View.GONE);
        searchLv.setVisibility(inSearch ? View.VISIBLE : View.GONE);
        findViewById(R.id.fl_main_content).setVisibility(inSearch ? View.GONE : View.VISIBLE);
    }

    /**
     * The search box of the title bar: each change filters all boards, loaded from BoardListCache
     * when the search opens; a result opens its board.
     */
    private void initSearch() {
        searchEdt = (EditText) findViewById(R.id.edt_search_input);
        searchLv = (ListView) findViewById(R.id.lv_search_result);
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new adapter each time: its filter reads the board list as cached by now.
                SearchListAdapter adapter = new SearchListAdapter(MainActivity.this, new ArrayList<BoardItemEntity>());
                // The adapter starts empty and is set on the list before filtering, so the filter
                // results land in the list being shown.
                searchLv.setAdapter(adapter);
                adapter.getFilter().filter(s);
            }
        });
        searchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are BoardItemEntity objects; their name and bookmark flag go to the board
                // screen as extras.
                BoardItemEntity item = (BoardItemEntity) parent.getItemAtPosition(position);
                Intent intent = new Intent(MainActivity.this, BoardContentActivity.class);
                intent.putExtra("boardName", item.getBoardName());
                intent.putExtra("isBookmarked", item.isBookmark());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_slideMenu:
                slidingMenu.toggle();
                break;
            case R.id.ll_menu_user:
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("userName", userName);
                // Started for a result so onActivityResult can refresh the avatar.
                startActivityForResult(intent, REQUEST_USER_INFO);
                break;
            case R.id.btn_right_button:
                switch (titleRight) {
                    case ConstantsData.TITLE_RIGHT_SEARCH:
                        // Refreshes the cached board list before the box opens, so later filtering
                        // reads current boards.
                        BoardListCache.getDataFromNetwork(this);
                        setTitleRight(ConstantsData.TITLE_IN_SEARCH);
                        break;
                    case ConstantsData.TITLE_IN_SEARCH:
                        // Leaving search goes back to the plain search mode, which shows the title
                        // and page again.
                        setTitleRight(ConstantsData.TITLE_RIGHT_SEARCH);
                        break;
                    case ConstantsData.TITLE_RIGHT_ADD:
                        // One add mode serves two pages, and the fragment now in the content frame
                        // decides whether the button writes a mail or adds a friend.
                        if (getFragmentManager().findFragmentById(R.id.fl_main_content) instanceof MyMailsFragment) {
                            writeMail();
                        } else {
                            addFriend();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 我的发件's add: asks for the recipient, then opens the mail editor for it.
     */
    private void writeMail() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_add_friends, null);
        final EditText edtUserId = (EditText) layout.findViewById(R.id.edt_userid);
        // Reuses the add-friend dialog with only the user id field, which here holds the
        // recipient.
        layout.findViewById(R.id.edt_remark).setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setMessage("输入收信人")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this, PostArticleActivity.class);
                        intent.putExtra("postType", "发送信件");
                        // The entered text is passed as the recipient under the userName extra,
                        // with the post type naming a mail.
                        intent.putExtra("userName", edtUserId.getText().toString());
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * 我的朋友's add: the profile's add-friend dialog with the user id editable; the list reloads
     * once the server has added the friend.
     */
    private void addFriend() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_add_friends, null);
        final EditText edtUserId = (EditText) layout.findViewById(R.id.edt_userid);
        final EditText edtRemark = (EditText) layout.findViewById(R.id.edt_remark);
        new AlertDialog.Builder(this)
                .setMessage("输入用户信息")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed user id and remark are sent as userid and exp, with xml set to
                        // 1.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", edtUserId.getText().toString());
                        params.put("exp", edtRemark.getText().toString());
                        params.put("xml", "1");
                        AddFriendsRequest.execute(MainActivity.this, RequestType.ADD_FRIENDS, params, new RequestCallback() {
                            @Override
                            public void onResult(Map<String, Object> result, String error) {
                                // A non-null error means the request itself failed; a result with
                                // an error key carries the server's message, which is shown as is.
                                if (error != null) {
                                    Toast.makeText(MainActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                                } else if (result.containsKey("error")) {
                                    Toast.makeText(MainActivity.this, (String) result.get("error"), Toast.LENGTH_SHORT).show();
                                } else {
                                    // On success the friends page fetches its list again.
                                    Toast.makeText(MainActivity.this, "添加好友请求已发送", Toast.LENGTH_SHORT).show();
                                    ((MyFriendsFragment) pages[ConstantsData.MYFRIENDS]).getFriendsData();
                                }
                            }
                        });
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile returns RESULT_OK after a new avatar was uploaded.
        if (requestCode == REQUEST_USER_INFO && resultCode == RESULT_OK) {
            // Reloads the avatar with the cache flag off, unlike the load at startup.
            loadUserHead(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate.
        ByhhAndroidApplication.acquire(this).getActivityList().remove(this);
        super.onDestroy();
    }
}
