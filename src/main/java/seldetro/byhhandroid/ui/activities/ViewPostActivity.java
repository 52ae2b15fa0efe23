/*
 * Shows one BBS thread and lets the user like it, share it, republish it and reply to it inline.
 * getData loads the posts for the board and file given in the intent into articleList, which the
 * list adapter shares. A reply can carry text, emotion spans and up to nine selected images. Each
 * non-GIF image is compressed before upload, and each upload response reports to mHandler. Once
 * every image has reported success, sendReply posts the text and then reloads the thread. mHandler
 * also reacts to keyboard changes from the size-watching root layout. Shared state includes
 * articleList, mCurrentPhotoPath, replyPosition and uploadDialog.
 */
package seldetro.byhhandroid.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.ArticleDetailEntity;
import seldetro.byhhandroid.beans.BoardItemEntity;
import seldetro.byhhandroid.network.request.GetOneArticleRequest;
import seldetro.byhhandroid.network.request.LikeRequest;
import seldetro.byhhandroid.network.request.PostRequest;
import seldetro.byhhandroid.network.request.RepublishRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.Adapter.BoardListAdapter;
import seldetro.byhhandroid.ui.Adapter.ViewPostListAdapter;
import seldetro.byhhandroid.ui.Adapter.ViewPostPhotoGridViewAdapter;
import seldetro.byhhandroid.ui.ViewPhoto.ViewPhotoActivity;
import seldetro.byhhandroid.ui.views.ListenSizeChangedLayout;
import seldetro.byhhandroid.ui.views.NoScrollGridView;
import seldetro.byhhandroid.uploadImage.DealImage;
import seldetro.byhhandroid.uploadImage.UploadImageRequest;
import seldetro.byhhandroid.utils.DensityUtil;
import seldetro.byhhandroid.utils.EmotionData;
import seldetro.byhhandroid.utils.HandleString;
import seldetro.byhhandroid.utils.SettingInfoManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ViewPostActivity extends SwipeActivity{
    /**
     * Posts of the thread in display order, with index 0 as the first post; the list adapter holds
     * this same list, so it is cleared and refilled in place rather than replaced.
     */
    private List<ArticleDetailEntity> articleList = new ArrayList<>();
    private ListView listView;
    private ViewPostListAdapter adapter;
    private RelativeLayout emotionLayout;
    private GridView gridViewImages;
    private ViewPostPhotoGridViewAdapter photoAdapter;
    private ListenSizeChangedLayout thisView;
    private TextView likeNumber;
    private InputMethodManager imm;//输入法控制器
    private EditText edtReplyInput;
    private ProgressDialog uploadDialog;
    private PopupWindow popupWindow;

    private String fileName;
    private String boardName;
    /**
     * This is a list row, not an article index: rows 0 and 1 both mean the first post, and row p
     * from 2 upward means articleList[p-1].
     */
    private int replyPosition = 0;//当前回复的楼的position

    //底部按钮
    private ImageButton btnBack;
    private ImageButton btnLike;
    private ImageButton btnShare;
    private ImageButton btnRepublish;

    //输入bar上的按钮
    private ImageButton btnInsertEmotion;
    private ImageButton btnInsertImage;
    private Button btnSendReply;

    //pick photo
    private final int PICK_IMAGE = 1;
    private final int VIEW_IMAGE = 2;
    /**
     * Local paths of the images chosen for the reply, capped at nine by the picker limits below;
     * uploads remove entries one by one as they succeed.
     */
    private List<String> mCurrentPhotoPath = new ArrayList<>();

    //用来放一页表情的ViewPager
    private ViewPager emotionVp;
    /**
     * The five emotion pages built in initEmotionWindow, one NoScrollGridView per page, served by
     * viewPagerAdapter.
     */
    private List<NoScrollGridView> listGridView = new ArrayList<>();
    //底下表情条上的五个ImageView
    private ImageView emotionGroup1;
    private ImageView emotionGroup2;
    private ImageView emotionGroup3;
    private ImageView emotionGroup4;
    private ImageView emotionGroup5;
    //用来代替edittext和emotion框上面的横线
    private TextView textLine;

    /**
     * MSG_* values go in Message.what; KEYPAD_SHOW and KEYPAD_HIDE only appear as arg1 of an
     * MSG_RESIZE message.
     */
    private final int MSG_RESIZE = 1;//键盘状态改变的消息
    private final int MSG_CLICK_ITEM = 2;//点击不同楼层的消息
    private final int KEYPAD_SHOW = 4;
    private final int KEYPAD_HIDE = 5;

    /**
     * Sent by MyResponseListener, one message per upload response.
     */
    private final int MSG_UPLOAD_SUCCESS = 6;
    private final int MSG_UPLOAD_FAILED = 7;

    /**
     * Serves the prebuilt grids instead of creating views, so a page keeps its adapter and
     * listener when it is removed and added again.
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return listGridView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the grid view itself, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the grid stays in listGridView for reuse.
            container.removeView(listGridView.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserted at index 0 of the container and returned as its own key object.
            container.addView(listGridView.get(position), 0);
            return listGridView.get(position);
        }
    };

    /**
     * Created on the main thread with no looper argument, so every message is handled there, after
     * the current callback returns.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_RESIZE://键盘状态发生改变时
                    if(msg.arg1 == KEYPAD_SHOW){//当arg1, 为KEYPAD_SHOW时,表示键盘被拉出
                        emotionLayout.setVisibility(View.GONE);
                        // The image strip is hidden while the keyboard is up so the input bar
                        // stays visible; it comes back on hide if images are selected.
                        gridViewImages.setVisibility(View.GONE);
                    }else if(msg.arg1 == KEYPAD_HIDE){
                        //如果隐藏键盘,且当前图片选择框不为空时,显示图片选择框
                        if(mCurrentPhotoPath.size() != 0){
                            gridViewImages.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case MSG_CLICK_ITEM://点击一楼以上时更改输入框hint为“回复楼层ID”
                    // mHandler is passed to ViewPostListAdapter, so these messages can come from
                    // list rows; arg1 carries the row.
                    replyPosition = msg.arg1;
                    // Same mapping as onItemClick: row 1 or 0 gives "回复楼主", row 4 gives the author
                    // of articleList[3].
                    if(replyPosition <= 1){
                        edtReplyInput.setHint("回复楼主");
                    }else{
                        edtReplyInput.setHint("回复" +
                                articleList.get(replyPosition-1).getAuthorName());
                    }
                    break;
                case MSG_UPLOAD_SUCCESS:
                    //上传一张成功就将它移出选择，全部移出时，再上传文章
                    // The reply is sent only once every selected image has reported success; each
                    // success also inserts its URL into the input text, so sendReply must run
                    // after the last insert. An uploaded image leaves the selection, so a send
                    // after a failure uploads only the images still selected.
                    mCurrentPhotoPath.remove(msg.obj);
                    // Refreshes the image strip so the uploaded image disappears from it.
                    photoAdapter.notifyDataSetChanged();
                    if(mCurrentPhotoPath.size() == 0){
                        if(uploadDialog != null && uploadDialog.isShowing()){
                            uploadDialog.dismiss();
                        }
                        // Uses the row chosen before sending, so the quote comes from that post.
                        sendReply(replyPosition);
                    }
                    break;
                case MSG_UPLOAD_FAILED:
                    // The failed image is not removed from the selection, so the count never
                    // reaches zero in this round and no reply is sent.
                    if(uploadDialog != null && uploadDialog.isShowing()){
                        uploadDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通过Application管理所有的活动
        ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
        // Registered here and removed in onDestroy, so the application's list holds only live
        // activities.
        app.getActivityList().add(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LayoutInflater inflater = getLayoutInflater();
        // Inflated by hand rather than by layout id so the root can be kept as
        // ListenSizeChangedLayout for the size listener below.
        thisView = (ListenSizeChangedLayout) inflater.inflate(R.layout.activity_view_post, null);
        setContentView(thisView);

        Intent intent = getIntent();
        fileName = intent.getStringExtra("fileName");
        boardName = intent.getStringExtra("boardName");

        listView = (ListView) findViewById(R.id.lv_view_post);
        // The adapter is built on the still-empty list; getData fills that list later and notifies
        // the adapter.
        adapter = new ViewPostListAdapter(this, articleList, boardName, mHandler);
        listView.setAdapter(adapter);

        // Asynchronous; its callback runs after onCreate has wired the views it touches.
        getData();

        //列表的ItemClick事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps replyPosition in step with the hint so sendReply quotes the tapped post.
                replyPosition = position;
                if(position <= 1){
                    edtReplyInput.setHint("回复楼主");
                }else{
                    edtReplyInput.setHint("回复" +
                            articleList.get(position-1).getAuthorName());
                }
            }
        });

        //Title button
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnShare = (ImageButton) findViewById(R.id.btn_share);
        btnLike = (ImageButton) findViewById(R.id.btn_like);
        likeNumber = (TextView) findViewById(R.id.like_number);
        btnRepublish = (ImageButton) findViewById(R.id.btn_republish);

        // One listener shared by the four title buttons, dispatching on view id.
        TitleClickListener titleListener = new TitleClickListener();
        btnBack.setOnClickListener(titleListener);
        btnShare.setOnClickListener(titleListener);
        btnLike.setOnClickListener(titleListener);
        btnRepublish.setOnClickListener(titleListener);

        //inputBar button&editText
        edtReplyInput = (EditText) findViewById(R.id.edt_input);
        btnInsertEmotion = (ImageButton) findViewById(R.id.btn_insert_emotion);
        btnSendReply = (Button) findViewById(R.id.btn_send);

        emotionLayout = (RelativeLayout) findViewById(R.id.layout_emotion);

        // Used to hide and show the soft keyboard when the emotion panel is toggled or a reply is
        // sent.
        imm = (InputMethodManager) getSystemService(ByhhAndroidApplication.INPUT_METHOD_SERVICE);

        textLine = (TextView) findViewById(R.id.text_line);

        initEmotionWindow();

        // Creates photoAdapter, which the handler and onActivityResult refresh.
        initImageWindow();

        InputBarClickListener inputBarClickListener = new InputBarClickListener();
        btnInsertEmotion.setOnClickListener(inputBarClickListener);
        btnSendReply.setOnClickListener(inputBarClickListener);

        //设置EditText点击事件
        edtReplyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input brings up the keyboard, so the emotion button shows its
                // inactive icon again.
                btnInsertEmotion.setImageResource(R.drawable.ic_insert_emotion_white);
            }
        });
        edtReplyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    textLine.setBackgroundResource(R.color.theme_blue);
                }else{
                    textLine.setBackgroundResource(R.color.theme_gray);
                }
            }
        });

        //键盘状态监听器
        thisView.setOnSizeChangedListener(new ListenSizeChangedLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                // The root shrinks when the keyboard opens; a taller or unchanged height is
                // treated as the keyboard closing.
                if(h < oldh){//倘若h < oldh意味着键盘被拉出
                    msg.arg1 = KEYPAD_SHOW;
                }else{
                    msg.arg1 = KEYPAD_HIDE;
                }
                // Goes through mHandler so the panel changes run on a later pass of the main loop,
                // not inside layout.
                mHandler.sendMessage(msg);
            }
        });
    }

    //按下手机的返回键时响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The first Back press only closes an open emotion panel.
            if(emotionLayout.getVisibility() == View.VISIBLE){
                emotionLayout.setVisibility(View.GONE);
                result = true;
            }else{
                // With a draft or selected images, the confirm dialog decides whether to leave.
                if(!edtReplyInput.getText().toString().equals("") || mCurrentPhotoPath.size() != 0){
                    // The confirm dialog finishes the activity itself, so the key is consumed
                    // here.
                    onBackClick();
                    result = true;
                }else{
                    result = super.onKeyDown(keyCode, event);
                }
            }

        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onDestroy(){
        // 关闭Activity
        ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
        // The dismissals below close any dialog or popup still open so no window outlives the
        // activity.
        app.getActivityList().remove(this);
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        if(uploadDialog != null && uploadDialog.isShowing()){
            uploadDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Cancelled pickers and viewers leave the selection as it was.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                case PICK_IMAGE:
                    // Appends to the current selection; the picker was told how many slots remain,
                    // so the total stays at nine or fewer.
                    mCurrentPhotoPath.addAll(data.getStringArrayListExtra("select_result"));
                    photoAdapter.notifyDataSetChanged();
                    break;
                case VIEW_IMAGE:
                    // The photo viewer returns the whole remaining list, which may have fewer
                    // images, so the selection is replaced, not merged.
                    mCurrentPhotoPath.clear();
                    Bundle bundle = data.getBundleExtra("photoList");
                    mCurrentPhotoPath.addAll(bundle.getStringArrayList("photoList"));
                    photoAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //初始化数据
    private void getData(){
        // The server looks a thread up by board name and file name, both taken from the intent.
        Map<String, String> params = new HashMap<>();
        params.put("boardName", boardName);
        params.put("fileName", fileName);

        // Shown until the callback runs and dismissed on every outcome.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.show();
        GetOneArticleRequest.execute(this, params, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String error) {
                dialog.dismiss();
                if(error != null){
                    Toast.makeText(ViewPostActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }else if(result.containsKey("error")) {
                    String errorMsg = (String) result.get("error");
                    if(errorMsg != null && !errorMsg.equals("")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ViewPostActivity.this);
                        builder.setTitle("出错了~");
                        builder.setMessage(errorMsg);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                }else{
                    boolean isFirstShow = false;
                    // An empty list means this is the first load; reloads after a reply keep the
                    // current scroll position.
                    if(articleList.size() == 0){
                        isFirstShow = true;
                    }
                    // Clear then addAll keeps the list object the adapter holds.
                    articleList.clear();
                    articleList.addAll((List<ArticleDetailEntity>) result.get("articleList"));
                    adapter.notifyDataSetChanged();
                    // The like count and liked state in the title bar come from the first post.
                    if(articleList.size() != 0){
                        //获得点赞数
                        likeNumber.setText(articleList.get(0).getLikeNum());
                        //判断是否已赞
                        if(articleList.get(0).isLiked()){
                            // Only switches to the red icon; a post that is not liked keeps the
                            // layout's default icon.
                            btnLike.setImageResource(R.drawable.ic_like_red);
                        }
                    }

                    //第一次展示该页时，应该将list滚动到相应位置
                    if(isFirstShow){
                        // Finds the opened post in the thread and scrolls to its row; the last
                        // matching index wins.
                        int position = 0;
                        for(int i = 0; i < articleList.size(); i++){
                            if(articleList.get(i).getFileName().equals(fileName)) {
                                if(i == 0){
                                    position = 0;
                                }else{
                                    // Article index i above 0 sits at row i+1, the inverse of the
                                    // row mapping in onItemClick, so article 3 is row 4.
                                    position = i+1;
                                }
                            }
                        }
                        // Row 0 is used when no post matches fileName.
                        listView.setSelection(position);
                    }
                }
            }
        });
    }

    /**
     * Handles the title bar's Back, Share, Like and Republish buttons.
     */
    class TitleClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            switch (v.getId()){
                case R.id.btn_back:
                    // Leaves at once only when there is neither draft text nor a selected image;
                    // otherwise asks first.
                    if(edtReplyInput.getText().toString().equals("") &&
                            mCurrentPhotoPath.size() == 0){
                        finish();
                    }else{
                        onBackClick();
                    }
                    break;
                case R.id.btn_share:
                    // Share link built from board and file name, sent as plain text through the
                    // system chooser.
                    String url = "http://bbs.whnet.edu.cn/cgi-bin/bbsnewtcon?board=" +
                            boardName + "&file=" + fileName;
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "我在白云黄鹤BBS上看到了这篇非常好的文章，快来看看吧~\n" + url);
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, "分享至"));
                    break;
                case R.id.btn_like:
                    // Likes only the first post, which is what the title bar counter shows.
                    sendLike(0);
                    break;
                case R.id.btn_republish:
                    republish(boardName, fileName);
                    break;
                default:
                    break;
            }
        }
    }

    //点击回退事件时
    private void onBackClick() {
        // Confirm dialog used when leaving with a draft; only the positive button finishes the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否取消发布？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    //初始化并设置popupWindow
    public void initPopupWindow(){
        // Builds a new popup each call; a touch on its content dismisses it and nulls the field,
        // so it must be built again before the next show.
        View popupView = getLayoutInflater().inflate(R.layout.popup_view, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        Button reply = (Button) popupView.findViewById(R.id.btn_reply);
        Button republish = (Button) popupView.findViewById(R.id.btn_republish);
        Button share = (Button) popupView.findViewById(R.id.btn_share);
        Button edit = (Button) popupView.findViewById(R.id.btn_edit);
        Button delete = (Button) popupView.findViewById(R.id.btn_delete);

        // Each button gets its own listener instance; all of them dispatch on view id.
        reply.setOnClickListener(new PopupWindowClickListener());
        republish.setOnClickListener(new PopupWindowClickListener());
        share.setOnClickListener(new PopupWindowClickListener());
        edit.setOnClickListener(new PopupWindowClickListener());
        delete.setOnClickListener(new PopupWindowClickListener());
    }

    //popupWindow中按钮的点击事件
    class PopupWindowClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            if(popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            // Every action needs the first post or the thread identity, so nothing runs before the
            // thread has loaded.
            if(articleList.size() != 0){
                switch (v.getId()){
                    case R.id.btn_reply:
                        // Opens the full reply editor with the first post's title and a quoted
                        // summary of its body.
                        Intent replyIntent = new Intent(ViewPostActivity.this, PostArticleActivity.class);
                        replyIntent.putExtra("postType", "回复文章");
                        replyIntent.putExtra("boardName", boardName);
                        replyIntent.putExtra("replyTitle", articleList.get(0).getArticleTitle());
                        replyIntent.putExtra("fileName", fileName);
                        replyIntent.putExtra("summary", "【在 " + articleList.get(0).getAuthorName() +
                                " 的大作中提到: 】\n" + HandleString.getSummary(articleList.get(0).getArticleDetail()));
                        startActivityForResult(replyIntent, VIEW_IMAGE);
                        break;
                    case R.id.btn_republish:
                        republish(boardName, fileName);
                        break;
                    case R.id.btn_share:
                        String url = "http://bbs.whnet.edu.cn/cgi-bin/bbsnewtcon?board=" +
                                boardName + "&file=" + fileName;
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "我在白云黄鹤BBS上看到了这篇非常好的文章，快来看看吧~\n" + url);
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent, "分享至"));
                        break;
                }
            }
        }
    }

    /**
     * Asks for a target board in a dialog and sends a republish request for this file from
     * srcBoard to that board.
     */
    private void republish(final String srcBoard, final String fileName){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AutoCompleteTextView toBoard = new AutoCompleteTextView(this);
        List<BoardItemEntity> allBoardList = new ArrayList<>();
        BoardListAdapter adapter = new BoardListAdapter(ViewPostActivity.this, allBoardList);
        toBoard.setAdapter(adapter);
        // Suggestions start after one typed character.
        toBoard.setThreshold(1);
        toBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BoardItemEntity boardItemEntity = (BoardItemEntity) adapterView.getItemAtPosition(i);
                // Picking a suggestion replaces the typed text with the exact board name.
                toBoard.setText(boardItemEntity.getBoardName());
            }
        });

        builder.setMessage("转载到").setView(toBoard)
                .setPositiveButton("发布", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty board name closes the dialog without a request.
                        if(toBoard.getText().toString().equals("")){
                            dialog.dismiss();
                        }else{
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("srcBoard", srcBoard);
                            params.put("fileName", fileName);
                            params.put("toBoard", toBoard.getText().toString());
                            // The result shows only as a toast; the dialog is dismissed right
                            // after the request is queued.
                            RepublishRequest.execute(ViewPostActivity.this, params, new RequestCallback() {
                                @Override
                                public void onResult(Map<String, Object> result, String error) {
                                    if(error != null){
                                        //网络异常
                                        Toast.makeText(ViewPostActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                                    }else if(result.containsKey("error")){
                                        Toast.makeText(ViewPostActivity.this, "转发失败：" + result.get("error"), Toast.LENGTH_SHORT).show();
                                    }else{
                                        // Reads the field again when the callback runs to name the
                                        // target board.
                                        Toast.makeText(ViewPostActivity.this,
                                                "已转至 " + toBoard.getText().toString() + " 版", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Posts the reply text as a new article that quotes the post at list row position, using the
     * same row mapping as the rest of the class.
     */
    private void sendReply(int position){
        ArticleDetailEntity bean;
        // Rows 0 and 1 quote the first post; row p from 2 upward quotes articleList[p-1].
        if(position <= 1){
            bean = articleList.get(0);
        }else{
            bean = articleList.get(position-1);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("board", boardName);
        params.put("userid", ByhhAndroidApplication.acquire(this).getLoginManager().getSavedAccount());
        // The title always comes from the first post, whichever post is quoted.
        params.put("title", "Re: " + articleList.get(0).getArticleTitle());
        // Body is the user's text, then a quote header naming the quoted author, then a summary of
        // that post's body.
        params.put("text", edtReplyInput.getText().toString() + "\n【 在 " + bean.getAuthorName() + " 的大作中提到: 】\n" +
                HandleString.getSummary(bean.getArticleDetail()));
        params.put("nore", "off");
        // These three boards get ano set to on; every other board sends an empty value.
        if (boardName.equals("Sex") ||
                boardName.equals("Anonymous") || boardName.equals("Repentance")) {
            params.put("ano", "on");
        } else {
            params.put("ano", "");
        }

        params.put("signature", "1");
        // The quoted post's file name is sent as file.
        params.put("file", bean.getFileName());
        params.put("xml", "1");
        // Also used after image uploads, so it dismisses the upload dialog on every outcome.
        PostRequest.execute(ViewPostActivity.this, RequestType.POST_NEW_ARTICLE, params, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String error) {
                if(uploadDialog != null && uploadDialog.isShowing()){
                    uploadDialog.dismiss();
                }
                if(error != null){
                    Toast.makeText(ViewPostActivity.this, "网络异常！发送失败！", Toast.LENGTH_SHORT).show();
                }else if(result.containsKey("error")){
                    Toast.makeText(ViewPostActivity.this, result.get("error") + "发送失败！", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(ViewPostActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
                    // On success the input, hint and row reset to the first post, and the thread
                    // reloads to show the new reply.
                    edtReplyInput.getText().clear();
                    edtReplyInput.setHint("回复楼主");
                    replyPosition = 0;
                    getData();
                }
            }
        });
    }

    private void sendLike(final int position){
        // Indices past the loaded list give null, so calls before loading do nothing.
        final ArticleDetailEntity entity = position < articleList.size() ? articleList.get(position) : null;
        // Likes are sent only once per post as recorded locally; an already liked post, or one not
        // loaded yet, sends no request.
        if(entity != null && !entity.isLiked()){
            Map<String, String> params = new HashMap<String, String>();
            params.put("boardName", boardName);
            params.put("fileName", entity.getFileName());
            // The request names the post by file, author, num and start, all taken from the
            // entity.
            params.put("userName", entity.getAuthorName());
            params.put("num", entity.getNum());
            params.put("start", entity.getStart());
            LikeRequest.execute(ViewPostActivity.this, RequestType.LIKE, params, new RequestCallback() {
                @Override
                public void onResult(Map<String, Object> result, String error) {
                    if(error == null){
                        String status = (String)result.get("status");
                        // status "ok" marks the post liked locally; status "false" shows the
                        // server's reason.
                        if(status.equals("ok")){
                            Toast.makeText(ViewPostActivity.this, "已赞", Toast.LENGTH_SHORT).show();
                            entity.setLiked(true);
                            if(position == 0){
                                btnLike.setImageResource(R.drawable.ic_like_red);
                                // The counter is a string on the entity and is parsed and shown
                                // one higher, so "12" becomes "13"; the entity's own count is not
                                // changed.
                                int pre = Integer.parseInt(entity.getLikeNum());
                                likeNumber.setText(String.valueOf(++pre));
                            }else{
                                // Other posts show their like state in list rows, so the adapter
                                // redraws.
                                adapter.notifyDataSetChanged();
                            }
                        }else if(status.equals("false")){
                            String err = (String) result.get("reason");
                            Toast.makeText(ViewPostActivity.this, err, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(ViewPostActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    //初始化下面表情条
    private void initEmotionWindow(){
        // Builds the five emotion pages and the page indicator under the input bar.
        emotionVp = (ViewPager) thisView.findViewById(R.id.vp_emotions);
        emotionGroup1 = (ImageView) thisView.findViewById(R.id.emotion_group_1);
        emotionGroup2 = (ImageView) thisView.findViewById(R.id.emotion_group_2);
        emotionGroup3 = (ImageView) thisView.findViewById(R.id.emotion_group_3);
        emotionGroup4 = (ImageView) thisView.findViewById(R.id.emotion_group_4);
        emotionGroup5 = (ImageView) thisView.findViewById(R.id.emotion_group_5);
        // Sizes are given in dp and converted to pixels for this screen.
        int columnWidth = DensityUtil.dip2px(this, 24);
        int verticalSpacing = DensityUtil.dip2px(this, 30);
        int horizontalSpacing = DensityUtil.dip2px(this, 24);

        // The five blocks below differ only in which EmotionData set they show.
        NoScrollGridView noScrollGridView1 = new NoScrollGridView(this);
        noScrollGridView1.setColumnWidth(columnWidth);
        // All five pages share the same 7-column layout.
        noScrollGridView1.setVerticalSpacing(verticalSpacing);
        noScrollGridView1.setHorizontalSpacing(horizontalSpacing);
        noScrollGridView1.setNumColumns(7);
        // Each map's "image_item" value is bound to the item's image view;
        // EmotionItemClickListener reads the same key.
        SimpleAdapter simpleAdapter1 = new SimpleAdapter(this, EmotionData.getEmotionData_1(),
                R.layout.emotion_item, new String[] {"image_item"}, new int[]{R.id.iv_emotion_item});
        noScrollGridView1.setAdapter(simpleAdapter1);
        noScrollGridView1.setOnItemClickListener(new EmotionItemClickListener());
        listGridView.add(noScrollGridView1);

        NoScrollGridView noScrollGridView2 = new NoScrollGridView(this);
        noScrollGridView2.setColumnWidth(columnWidth);
        noScrollGridView2.setVerticalSpacing(verticalSpacing);
        noScrollGridView2.setHorizontalSpacing(horizontalSpacing);
        noScrollGridView2.setNumColumns(7);
        SimpleAdapter simpleAdapter2 = new SimpleAdapter(this, EmotionData.getEmotionData_2(),
                R.layout.emotion_item, new String[] {"image_item"}, new int[]{R.id.iv_emotion_item});
        noScrollGridView2.setAdapter(simpleAdapter2);
        noScrollGridView2.setOnItemClickListener(new EmotionItemClickListener());
        listGridView.add(noScrollGridView2);

        NoScrollGridView noScrollGridView3 = new NoScrollGridView(this);
        noScrollGridView3.setColumnWidth(columnWidth);
        noScrollGridView3.setVerticalSpacing(verticalSpacing);
        noScrollGridView3.setHorizontalSpacing(horizontalSpacing);
        noScrollGridView3.setNumColumns(7);
        SimpleAdapter simpleAdapter3 = new SimpleAdapter(this, EmotionData.getEmotionData_3(),
                R.layout.emotion_item, new String[] {"image_item"}, new int[]{R.id.iv_emotion_item});
        noScrollGridView3.setAdapter(simpleAdapter3);
        noScrollGridView3.setOnItemClickListener(new EmotionItemClickListener());
        listGridView.add(noScrollGridView3);

        NoScrollGridView noScrollGridView4 = new NoScrollGridView(this);
        noScrollGridView4.setColumnWidth(columnWidth);
        noScrollGridView4.setVerticalSpacing(verticalSpacing);
        noScrollGridView4.setHorizontalSpacing(horizontalSpacing);
        noScrollGridView4.setNumColumns(7);
        SimpleAdapter simpleAdapter4 = new SimpleAdapter(this, EmotionData.getEmotionData_4(),
                R.layout.emotion_item, new String[] {"image_item"}, new int[]{R.id.iv_emotion_item});
        noScrollGridView4.setAdapter(simpleAdapter4);
        noScrollGridView4.setOnItemClickListener(new EmotionItemClickListener());
        listGridView.add(noScrollGridView4);

        NoScrollGridView noScrollGridView5 = new NoScrollGridView(this);
        noScrollGridView5.setColumnWidth(columnWidth);
        noScrollGridView5.setVerticalSpacing(verticalSpacing);
        noScrollGridView5.setHorizontalSpacing(horizontalSpacing);
        noScrollGridView5.setNumColumns(7);
        SimpleAdapter simpleAdapter5 = new SimpleAdapter(this, EmotionData.getEmotionData_5(),
                R.layout.emotion_item, new String[] {"image_item"}, new int[]{R.id.iv_emotion_item});
        noScrollGridView5.setAdapter(simpleAdapter5);
        noScrollGridView5.setOnItemClickListener(new EmotionItemClickListener());
        listGridView.add(noScrollGridView5);

        // Set after all five grids are in listGridView, since getCount reads its size.
        emotionVp.setAdapter(viewPagerAdapter);

        // Updates the page indicator and the sliding menu's touch mode on each page change.
        emotionVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //第一页时允许侧滑菜单响应触摸，其余页禁止
                switch (position){
                    case 0:
                        // On the first page the sliding menu may take full-screen swipes; on later
                        // pages only edge swipes, so a swipe turns the emotion page.
                        if(MainActivity.slidingMenu != null) MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        // The selected page's dot uses group_2 and its neighbours group_1; only
                        // the dots next to the new page are reset, which covers moves of one page.
                        emotionGroup1.setImageResource(R.drawable.ic_emotion_group_2);
                        emotionGroup2.setImageResource(R.drawable.ic_emotion_group_1);
                        break;
                    case 1:
                        if(MainActivity.slidingMenu != null) MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                        emotionGroup1.setImageResource(R.drawable.ic_emotion_group_1);
                        emotionGroup2.setImageResource(R.drawable.ic_emotion_group_2);
                        emotionGroup3.setImageResource(R.drawable.ic_emotion_group_1);
                        break;
                    case 2:
                        if(MainActivity.slidingMenu != null) MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                        emotionGroup2.setImageResource(R.drawable.ic_emotion_group_1);
                        emotionGroup3.setImageResource(R.drawable.ic_emotion_group_2);
                        emotionGroup4.setImageResource(R.drawable.ic_emotion_group_1);
                        break;
                    case 3:
                        if(MainActivity.slidingMenu != null) MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                        emotionGroup3.setImageResource(R.drawable.ic_emotion_group_1);
                        emotionGroup4.setImageResource(R.drawable.ic_emotion_group_2);
                        emotionGroup5.setImageResource(R.drawable.ic_emotion_group_1);
                        break;
                    case 4:
                        if(MainActivity.slidingMenu != null) MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                        emotionGroup4.setImageResource(R.drawable.ic_emotion_group_1);
                        emotionGroup5.setImageResource(R.drawable.ic_emotion_group_2);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //通过反射获取资源id
    private int getResourceID(String name){
        // Stays 0 when no R.drawable field has that name or it cannot be read.
        int resourceID = 0;
        try{
            // Looks up the static field by name in the drawable class; the field value is the id.
            Field field = R.drawable.class.getField(name);
            resourceID = Integer.parseInt(field.get(null).toString());
        }catch(Exception e){
            e.printStackTrace();
        }
        return resourceID;
    }

    //初始化上面图片选择栏
    private void initImageWindow(){
        // The strip shows the selected images and is backed directly by mCurrentPhotoPath.
        gridViewImages = (GridView) findViewById(R.id.layout_image);
        photoAdapter = new ViewPostPhotoGridViewAdapter(this, mCurrentPhotoPath);
        gridViewImages.setAdapter(photoAdapter);
        gridViewImages.setOnItemClickListener(new ImagesClickListener());

        btnInsertImage = (ImageButton) findViewById(R.id.btn_insert_image);
        btnInsertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the strip; opening it closes the emotion panel, since the two
                // share the space above the input bar.
                if(gridViewImages.getVisibility() == View.VISIBLE){
                    gridViewImages.setVisibility(View.GONE);
                }else{
                    if(emotionLayout.getVisibility() == View.VISIBLE){
                        emotionLayout.setVisibility(View.GONE);
                    }
                    gridViewImages.setVisibility(View.VISIBLE);
                    // With nine images already selected, the strip opens without launching the
                    // picker.
                    if(mCurrentPhotoPath.size() != 9){
                        Intent intent = new Intent(ViewPostActivity.this, MultiImageSelectorActivity.class);
                        intent.putExtra("show_camera", true);
                        // Asks only for the remaining slots, so 3 selected allows 6 more.
                        intent.putExtra("max_select_count", 9-mCurrentPhotoPath.size());
                        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                        startActivityForResult(intent, PICK_IMAGE);
                    }
                }
                // Whichever way the strip toggles, the emotion button shows its inactive icon.
                btnInsertEmotion.setImageResource(R.drawable.ic_insert_emotion_white);
            }
        });
    }


    /**
     * Handles the emotion toggle and the Send button on the input bar.
     */
    class InputBarClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_insert_emotion://插入表情图标按钮
                    // The emotion panel and the soft keyboard replace each other: showing one
                    // hides the other.
                    if(emotionLayout.getVisibility() == View.GONE){
                        textLine.setBackgroundResource(R.color.theme_blue);
                        btnInsertEmotion.setImageResource(R.drawable.ic_insert_emotion_blue);
                        emotionLayout.setVisibility(View.VISIBLE);
                        imm.hideSoftInputFromWindow(edtReplyInput.getWindowToken(), 0);//隐藏软键盘
                    }else{
                        btnInsertEmotion.setImageResource(R.drawable.ic_insert_emotion_white);
                        emotionLayout.setVisibility(View.GONE);
                        imm.showSoftInput(edtReplyInput, 0);
                    }
                    break;

                case R.id.btn_send://发送按钮
                    //按钮背景改变，隐藏键盘，隐藏emotionLayout
                    btnInsertEmotion.setImageResource(R.drawable.ic_insert_emotion_white);
                    // Send first closes the keyboard, the emotion panel and the image strip.
                    imm.hideSoftInputFromWindow(edtReplyInput.getWindowToken(), 0);
                    emotionLayout.setVisibility(View.GONE);
                    gridViewImages.setVisibility(View.GONE);
                    // Before the thread has loaded there is no post to reply to, so nothing is sent.
                    if(articleList.size() == 0) break;

                    // A new dialog per send; MSG_UPLOAD_* handling and sendReply's callback
                    // dismiss it.
                    uploadDialog = new ProgressDialog(ViewPostActivity.this);
                    if(mCurrentPhotoPath.size() != 0){//若存在已选择好的图片
                        uploadDialog.setTitle("上传图片...");
                        uploadDialog.show();
                        SettingInfoManager settingInfoManager = new SettingInfoManager(ViewPostActivity.this);

                        // These defaults apply when the stored quality is not 0, 1 or 2.
                        int maxSize = 1024;
                        int jpgQuality = 80;
                        // Setting 0 gives 2048 and quality 80, 1 gives 1024 and 75, 2 gives 640
                        // and 70.
                        switch(settingInfoManager.getUploadPictureQuality()){
                            case 0: //高质量
                                maxSize = 2048;
                                jpgQuality = 80;
                                break;
                            case 1: //普通质量
                                maxSize = 1024;
                                jpgQuality = 75;
                                break;
                            case 2: //标清
                                maxSize = 640;
                                jpgQuality = 70;
                                break;
                        }
                        // All uploads start here together; their results reach the list only
                        // through mHandler messages, handled after this loop ends, so the
                        // iteration is not disturbed.
                        for(String imagePath : mCurrentPhotoPath){
                            // GIF files are uploaded as they are, matched by a case-sensitive
                            // suffix of either "gif" or "GIF".
                            if(imagePath.endsWith("gif") || imagePath.endsWith("GIF")){
                                UploadImageRequest.uploadImg(ViewPostActivity.this, boardName, imagePath, new MyResponseListener(imagePath));
                            }else{
                                // Other images are compressed to a new file with the chosen size
                                // limit and JPEG quality.
                                String filePath = DealImage.compressBySize(imagePath, maxSize, jpgQuality);
                                // The listener gets the original path, not the compressed one,
                                // because that is the entry MSG_UPLOAD_SUCCESS removes from the
                                // selection.
                                UploadImageRequest.uploadImg(ViewPostActivity.this, boardName, filePath, new MyResponseListener(imagePath));
                            }
                        }
                    }else if(!edtReplyInput.getText().toString().equals("")){//若文字输入框中有内容
                        // With no images, non-empty text is sent directly; with neither, Send only
                        // closes the panels.
                        uploadDialog.setTitle("正在发送...");
                        uploadDialog.show();
                        sendReply(replyPosition);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles one image upload response, reports it to mHandler and, on success, inserts the image
     * URL into the reply text.
     */
    class MyResponseListener implements Response.Listener<String> {
        // The selected image that this upload is for.
        private final String imagePath;

        /**
         * The path given here must equal an entry of mCurrentPhotoPath for the success removal to
         * match.
         */
        MyResponseListener(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        public void onResponse(String response) {
            Message message = new Message();
            // A response containing "Error" counts as a network failure and shows a fixed message.
            if (response.contains("Error")) {
                message.what = MSG_UPLOAD_FAILED;
                mHandler.sendMessage(message);

                Log.d("upload", "error: " + response);
                Toast.makeText(ViewPostActivity.this, "发生错误: " + "网络错误", Toast.LENGTH_SHORT).show();
            } else {
                Log.d("upload", "response: " + response);
                // The server's error page gives the reason in the first table cell.
                if (response.contains("发生错误")) {
                    //解析response，获取错误原因
                    Pattern errorReasonPattern = Pattern.compile("<td>.*?</td>");//正则表达式
                    Matcher errorReasonMatcher = errorReasonPattern.matcher(response);
                    String errReason= null;
                    if(errorReasonMatcher.find()) {
                        errReason = errorReasonMatcher.group();
                        // Strips the 4-character "<td>" and the 5-character "</td>" from the
                        // match, leaving the cell text.
                        errReason = errReason.substring(4,errReason.length()-5);
                    }
                    // Any failure dismisses the progress dialog; the images not yet uploaded stay
                    // selected for the next send.
                    message.what = MSG_UPLOAD_FAILED;
                    mHandler.sendMessage(message);
                    Toast.makeText(ViewPostActivity.this, "发生错误: " + errReason, Toast.LENGTH_SHORT).show();
                } else {//要解析的标签为 <font color=blue>...</font>
                    Pattern imgUrlPattern = Pattern.compile("<font color=blue>.*?</font>");
                    Matcher imgUrlMatcher = imgUrlPattern.matcher(response);
                    String url = null;
                    if (imgUrlMatcher.find()) {
                        // The image URL is the text of the first blue font tag; 17 is the length
                        // of the opening tag and 7 that of the closing tag.
                        url = imgUrlMatcher.group();
                        // 截掉<font color=blue>和</font>标签
                        url = url.substring(17, url.length() - 7);
                    }

                    // A cursor at the end or with no selection (-1) appends; otherwise the URL
                    // goes in at the cursor, on its own line.
                    int begin = edtReplyInput.getSelectionStart();
                    Editable editable = edtReplyInput.getEditableText();
                    if (begin < 0 || begin >= editable.length()) {
                        editable.append("\n" + url + "\n");
                    } else {
                        editable.insert(begin, "\n" + url + "\n");
                    }
                    // Success reports the original path so the handler can drop it and send once
                    // the selection is empty.
                    message.what = MSG_UPLOAD_SUCCESS;
                    message.obj = imagePath;
                    mHandler.sendMessage(message);
                }
            }
        }
    }


    // 设置点击事件
    class ImagesClickListener implements AdapterView.OnItemClickListener {

        /**
         * The cell at index size is the add button while fewer than nine images are selected; any
         * other cell below 9 opens the viewer on that image.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (position == mCurrentPhotoPath.size() && mCurrentPhotoPath.size() != 9) {
                //如果点击的是加号，直接显示选择照片对话框
                Intent intent = new Intent(ViewPostActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                // Same remaining-slot limit as the input bar button.
                intent.putExtra("max_select_count", 9 - mCurrentPhotoPath.size());
                intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                startActivityForResult(intent, PICK_IMAGE);
            } else if(position < 9){
                Log.d("upload", "file: " + mCurrentPhotoPath.get(position));
                Intent intent = new Intent(ViewPostActivity.this, ViewPhotoActivity.class);
                Bundle bundle = new Bundle();
                // The viewer gets a copy of the selection and the tapped index; its result
                // replaces the selection in onActivityResult.
                bundle.putStringArrayList("photoList", new ArrayList<String>(mCurrentPhotoPath));
                bundle.putInt("initPosition", position);
                bundle.putString("photoType", "nativePhoto");
                intent.putExtra("photoList", bundle);
                // Sent under VIEW_IMAGE so onActivityResult takes the returned list.
                startActivityForResult(intent, VIEW_IMAGE);
            }
        }
    }

    /**
     * Emotion表情的初始化,这里设置点击表情时出现在输入框中的是表情的名字
     * 不同的表情以图片显示
     */
    class EmotionItemClickListener implements AdapterView.OnItemClickListener{
        /**
         * Handles taps on any of the five emotion grids.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //如果点击的是删除按钮并且输入框内不为空时,删除字符
            if(position == 20 && !(edtReplyInput.getText().toString().isEmpty())){
                // Cell 20, the 21st cell and last of the third row in the 7-column grid, acts as
                // delete and sends a delete key press to the input.
                edtReplyInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }else if(position != 20){
                // Other cells insert the emotion; a delete tap on empty input does nothing.
                HashMap<String,Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                // The item's drawable id is turned back into its resource entry name, which
                // becomes the emotion's text.
                String emotion = getResources().getResourceEntryName((int)item.get("image_item"));
                // The text sent is the name in brackets, such as "[smile]"; the ImageSpan only
                // changes how it looks in the input.
                SpannableString spannableString = new SpannableString("[" + emotion + "]");
                ImageSpan imageSpan = new ImageSpan(ViewPostActivity.this, getResourceID(emotion));
                // The span covers the whole bracketed text: a 5-letter name gives 7 characters,
                // range 0 to 7.
                spannableString.setSpan(imageSpan, 0, emotion.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // Inserts at the cursor, or appends when the cursor is at the end or there is no
                // selection.
                int begin = edtReplyInput.getSelectionStart();
                Editable editable = edtReplyInput.getEditableText();
                if (begin < 0 || begin >= editable.length()) {
                    editable.append(spannableString);
                } else {
                    editable.insert(begin, spannableString);
                }
            }
        }
    }
}
