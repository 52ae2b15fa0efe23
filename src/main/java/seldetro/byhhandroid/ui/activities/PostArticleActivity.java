/*
 * Composes and sends one of five kinds of post, chosen by the "postType" extra: a new article, an
 * article reply, a new mail, a mail reply or feedback. initView reads the extras into sendTo and
 * fileName and decides which widgets are shown. The send button either posts at once through
 * sendRequest, which builds the form with makeParams, or first uploads every selected photo and
 * splices each returned image URL into the body. InputHandler's queue takes keyboard show and hide
 * events from the root layout's size changes, plus each upload result, and it fires sendRequest
 * once the shared photo list is empty. A five-page emotion panel inserts "[name]" tokens drawn as
 * ImageSpans and can stand in for the soft keyboard.
 */
package seldetro.byhhandroid.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.network.request.PostRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.Adapter.ViewPostPhotoGridViewAdapter;
import seldetro.byhhandroid.ui.ViewPhoto.ViewPhotoActivity;
import seldetro.byhhandroid.ui.views.ListenSizeChangedLayout;
import seldetro.byhhandroid.ui.views.NoScrollGridView;
import seldetro.byhhandroid.uploadImage.DealImage;
import seldetro.byhhandroid.uploadImage.UploadImageRequest;
import seldetro.byhhandroid.utils.DensityUtil;
import seldetro.byhhandroid.utils.EmotionData;
import seldetro.byhhandroid.utils.SettingInfoManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Each instance adds itself to the application's activity list in onCreate and removes itself in
 * onDestroy.
 */
public class PostArticleActivity extends Activity{

    private TextView tv_activity_title;
    private TextView tv_send_to;

    private InputMethodManager imm;
    private GridView gridViewImages;

    private EditText edt_article_title;
    private EditText edt_article_detail;
    private ImageButton btn_insert_image;
    private CheckBox unReply;
    private CheckBox anonymity;
    private ImageButton btnInsertEmotion;
    /**
     * Holds the board name or the recipient user name, depending on postType. It is shown in
     * tv_send_to, sent as "board" or "userid", and passed as the target of every image upload.
     */
    private String sendTo;
    /**
     * Must be one of the five labels compared below and must be present, because equals is called
     * on it directly. It is read again in sendRequest, makeParams, the emotion toggle and
     * InputHandler.
     */
    private String postType;
    /**
     * Set only for the two reply types and sent as the "file" parameter.
     */
    private String fileName;

    /**
     * Replaced by a new dialog on each send click. It is dismissed by the request callback, by a
     * failed upload, or once the last upload succeeds.
     */
    private ProgressDialog uploadDialog;

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    private final int PICK_IMAGE = 1;
    private final int VIEW_IMAGE = 2;

    private ViewPostPhotoGridViewAdapter adapter;
    /**
     * Paths of the photos picked for upload, capped at nine by the picker's select count. The grid
     * adapter gets this list at construction, and every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<String> mCurrentPhotoPath = new ArrayList<String>();
    private RelativeLayout emotionLayout;
    private ViewPager emotionVp;

    /**
     * Five emotion grids, filled in initEmotionWindow. Index i is page i of emotionVp.
     */
    private List<NoScrollGridView> listGridView = new ArrayList<>();

    private ImageView emotionGroup1;
    private ImageView emotionGroup2;
    private ImageView emotionGroup3;
    private ImageView emotionGroup4;
    private ImageView emotionGroup5;

    /**
     * Root view inflated by hand so that its size-change callback can be used to tell when the
     * soft keyboard opens or closes.
     */
    private ListenSizeChangedLayout thisView;

    /**
     * Values for Message.what. KEYPAD_SHOW and KEYPAD_HIDE below travel in arg1, so sharing the
     * number 1 with MSG_RESIZE causes no clash.
     */
    private final int MSG_RESIZE = 1;
    private final int MSG_UPLOAD_SUCCESS = 2;
    private final int MSG_UPLOAD_FAILED = 3;

    private final int KEYPAD_SHOW = 1;
    private final int KEYPAD_HIDE = 2;

    /**
     * Built during field initialisation, so the no-argument Handler binds to the looper of the
     * thread that constructs the activity. Messages sent to it run one at a time on that thread.
     */
    private InputHandler mHandler = new InputHandler();

    /**
     * Order matters here: the no-title feature has to be requested before setContentView, or the
     * framework rejects it, and initView needs thisView already set as the content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ByhhAndroidApplication app = (ByhhAndroidApplication)getApplication();
        // Matched by the remove in onDestroy, so the list holds this activity only while it is
        // alive.
        app.getActivityList().add(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisView = (ListenSizeChangedLayout)getLayoutInflater().inflate(R.layout.activity_post_article, null);
		setContentView(thisView);

        Intent intent = getIntent();
        initView(intent);

        // Assigned after initView, which is safe because imm is only used in later button clicks.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

	@Override
    public void onDestroy(){
        ByhhAndroidApplication app = (ByhhAndroidApplication)getApplication();
        // Removed before super.onDestroy, mirroring the add in onCreate.
        app.getActivityList().remove(this);
        super.onDestroy();
    }

    // 响应返回键，弹出对话框，询问用户是否确认返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and opens the leave dialog instead of finishing at once.
        // Other keys keep their default handling.
        boolean consumed = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackClick();
            consumed = true;
		}
        else
            consumed = super.onKeyDown(keyCode, event);
		return consumed;
	}

    // 处理选择图片和浏览图片界面返回的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // A cancelled picker or viewer leaves the photo list unchanged.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case PICK_IMAGE:
                    // Picked paths are appended to the existing ones. The picker was limited to 9
                    // minus the current count, so the total stays at most nine.
                    mCurrentPhotoPath.addAll(intent.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT)); //返回选择路径
                    adapter.notifyDataSetChanged();
                    break;
                case VIEW_IMAGE:
                    // The viewer returns the complete list it ended with, so the current list is
                    // replaced rather than merged.
                    mCurrentPhotoPath.clear();
                    Bundle bundle = intent.getBundleExtra("photoList");
                    mCurrentPhotoPath.addAll(bundle.getStringArrayList("photoList"));
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        // Runs for every result, including non-OK ones, after local handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /** 弹出对话框，询问用户是否离开本页面 */
	private void onBackClick(){
		// Only the confirm button leaves, returning RESULT_CANCELED to the caller. Cancel just
		// closes the dialog and keeps the draft.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否离开本页面？");
        
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	/** 初始化PostArticle界面，并加载额外参数 */
	private void initView(Intent intent){

        // Local because only the shared click listener needs these buttons after setup.
        ImageButton btnBack;
        ImageButton btnSend;

        btnBack = (ImageButton)findViewById(R.id.btn_back);
        tv_activity_title = (TextView)findViewById(R.id.tv_activity_title);
        btnSend = (ImageButton)findViewById(R.id.btn_send);
        tv_send_to = (TextView)findViewById(R.id.tv_send_to);
        edt_article_title = (EditText)findViewById(R.id.edt_article_title);
        edt_article_detail = (EditText)findViewById(R.id.edt_article_detail);
        btn_insert_image = (ImageButton)findViewById(R.id.btn_insert_image);
        unReply = (CheckBox)findViewById(R.id.checkbox_unReply);
        anonymity = (CheckBox)findViewById(R.id.checkbox_anonymity);
        btnInsertEmotion = (ImageButton)findViewById(R.id.btn_insert_emotion);
        emotionLayout = (RelativeLayout)findViewById(R.id.layout_emotion);

        // Must run after setContentView, since it looks up the pager and indicators through
        // thisView.
        initEmotionWindow();

        gridViewImages = (GridView)findViewById(R.id.layout_image);
        // The grid shows mCurrentPhotoPath, and taps go to ImagesClickListener, which also handles
        // the add cell.
        adapter = new ViewPostPhotoGridViewAdapter(this, mCurrentPhotoPath);
        gridViewImages.setAdapter(adapter);
        gridViewImages.setOnItemClickListener(new ImagesClickListener());
        btn_insert_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostArticleActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                // Example: with 3 photos already chosen, the picker allows 6 more.
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9-mCurrentPhotoPath.size());
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        edt_article_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on either text field resets the emotion button to its white icon, the icon
                // that goes with a closed panel.
                btnInsertEmotion.setBackgroundResource(R.drawable.ic_insert_emotion_white);
            }
        });
        edt_article_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnInsertEmotion.setBackgroundResource(R.drawable.ic_insert_emotion_white);
            }
        });

		// The label doubles as the screen title.
		postType = intent.getStringExtra("postType");
		tv_activity_title.setText(postType);
		
		if(postType.equals("发表文章")){
			sendTo = intent.getStringExtra("boardName");
            // On these three boards the anonymity box is shown and pre-ticked. On any other board
            // it is invisible and stays unticked, so makeParams sends an empty "ano".
            if(sendTo.equals("Sex") || sendTo.equals("Anonymous") || sendTo.equals("Repentance")){
                anonymity.setChecked(true);
            }else {
                anonymity.setVisibility(View.INVISIBLE);
            }
		}
		
		else if(postType.equals("回复文章")){
			sendTo = intent.getStringExtra("boardName");
            if(sendTo.equals("Sex") || sendTo.equals("Anonymous") || sendTo.equals("Repentance")){
                anonymity.setChecked(true);
            } else {
                anonymity.setVisibility(View.INVISIBLE);
            }
            fileName = intent.getStringExtra("fileName");

			// Replies get a fixed "Re: " title that is faded and disabled. The body starts with a
			// newline followed by the quoted summary, and the cursor sits at offset 0 so the reply
			// is typed above the quote.
			edt_article_title.setText("Re: " + intent.getStringExtra("replyTitle"));//默认标题
            edt_article_title.setAlpha(0.54f);
			edt_article_title.setEnabled(false);
			edt_article_detail.setText("\n"+intent.getStringExtra("summary"));// 回复内容

			edt_article_detail.requestFocus();

			edt_article_detail.setSelection(0);//设置光标位置为最初位置
		}
		
		else if(postType.equals("发送信件")){
            // Mail has no reply or anonymity options and no image grid, and the grid is also kept
            // hidden later by the emotion toggle and InputHandler.
            unReply.setVisibility(View.INVISIBLE);
            anonymity.setVisibility(View.INVISIBLE);
            gridViewImages.setVisibility(View.GONE);
			sendTo = intent.getStringExtra("userName");
		}
		
		else if (postType.equals("回复信件")){
            unReply.setVisibility(View.INVISIBLE);
            anonymity.setVisibility(View.INVISIBLE);
            gridViewImages.setVisibility(View.GONE);
            sendTo = intent.getStringExtra("userName");
            fileName = intent.getStringExtra("fileName");

            edt_article_title.setText("Re: " + intent.getStringExtra("replyTitle"));//默认标题
            edt_article_title.setAlpha(0.54f);
            edt_article_title.setEnabled(false);
            edt_article_detail.setText("\n"+intent.getStringExtra("summary"));// 回复内容
            edt_article_detail.requestFocus();
            edt_article_detail.setSelection(0);//设置光标位置为最初位置
        }
		
		else if (postType.equals("反馈")){
            // Feedback hides the title field, since makeParams builds the title itself.
            edt_article_title.setVisibility(View.GONE);
            anonymity.setVisibility(View.GONE);
            unReply.setVisibility(View.GONE);
			sendTo = intent.getStringExtra("boardName");
            edt_article_detail.setHint("说点什么吧~");
		}
		
		// Stays empty when postType matches none of the cases, because sendTo is then never set.
		tv_send_to.setText(sendTo);
		
		// 将监听器添加到对应的界面控件上
		PostArticleClickListener listener = new PostArticleClickListener();
		btnBack.setOnClickListener(listener);
        btnSend.setOnClickListener(listener);
        btnInsertEmotion.setOnClickListener(listener);

        // 监听键盘事件
        thisView.setOnSizeChangedListener(new ListenSizeChangedLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Layout size changes are posted to the handler rather than acted on inside the
                // layout callback.
                Message msg = new Message();
                msg.what = MSG_RESIZE;

                // h变小时，说明键盘弹出
                if(h < oldh){
                    // Example: a height drop from 1800 to 1000 pixels reads as the keyboard
                    // opening. Any equal or larger height counts as the keyboard closing.
                    msg.arg1 = KEYPAD_SHOW;
                }else
                    msg.arg1 = KEYPAD_HIDE;

                mHandler.sendMessage(msg);
            }
        });
	}

	/**
	 * The progress dialog is already showing when this is called, either from the send button or
	 * from the handler after the last upload.
	 */
	private void sendRequest(){
        Map<String, String> data = new HashMap<>();
        makeParams(data, postType);

        // Only the two mail types use POST_MAIL. Article replies and feedback both go out as
        // POST_NEW_ARTICLE with different parameters.
        RequestType requestType = RequestType.POST_NEW_ARTICLE;
        if(postType.equals("发送信件") || postType.equals("回复信件")){
            requestType = RequestType.POST_MAIL;
        }

        PostRequest.execute(PostArticleActivity.this, requestType, data, new RequestCallback() {

            @Override
            public void onResult(Map<String, Object> result, String err) {

                // The dialog is closed whatever the outcome, so a failed send returns control to
                // the user.
                if(uploadDialog != null)
                    if(uploadDialog.isShowing()){
                        uploadDialog.dismiss();
                    }

                // On a network error or an "error" key in the result, the activity stays open with
                // its text intact, so the user can press send again.
                if(err != null){
                    Toast.makeText(PostArticleActivity.this, "网络异常！发送失败！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(result.containsKey("error")){
                    Toast.makeText(PostArticleActivity.this, result.get("error") + "发送失败！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // RESULT_OK is only set after a send without any error, and is reported to the
                // caller when the activity finishes.
                setResult(RESULT_OK);

                if(postType.equals("反馈")){
                    Toast.makeText(PostArticleActivity.this, "谢谢您的反馈，欢迎去BBSDev版交流！", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(PostArticleActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
	}

    /**
     * 根据postType不同，组合不同的Post Param
     */
    private void makeParams(Map<String, String> data, String postType){
        // The String switch matches with equals, and a postType outside these five cases leaves
        // the map empty.
        switch (postType){
            case "发表文章":
                data.put("board", sendTo);
                // The sender is the account saved by the login manager, not anything the user
                // enters here.
                data.put("userid", ByhhAndroidApplication.acquire(this).getLoginManager().getSavedAccount());
                data.put("title", edt_article_title.getText().toString());
                data.put("text", edt_article_detail.getText().toString());
                // "nore" is "on" or "off" from the no-reply box, while "ano" is "on" or an empty
                // string from the anonymity box.
                if(unReply.isChecked()){
                    data.put("nore", "on");
                }else
                    data.put("nore", "off");

                if(anonymity.isChecked()){
                    data.put("ano", "on");
                }else
                    data.put("ano", "");
                data.put("signature", "1");
                data.put("xml", "1");
                break;
            case "回复文章":
                data.put("board", sendTo);
                data.put("userid", ByhhAndroidApplication.acquire(this).getLoginManager().getSavedAccount());
                data.put("title", edt_article_title.getText().toString());
                data.put("text", edt_article_detail.getText().toString());
                if(unReply.isChecked()){
                    data.put("nore", "on");
                }else
                    data.put("nore", "off");

                if(anonymity.isChecked()){
                    data.put("ano", "on");
                }else
                    data.put("ano", "");
                data.put("signature", "1");
                data.put("file", fileName);
                data.put("xml", "1");
                break;
            case "发送信件":
                // For mail, "userid" holds the recipient taken from the intent, not the sender.
                data.put("userid", sendTo);
                data.put("title", edt_article_title.getText().toString());
                data.put("text", edt_article_detail.getText().toString());
                data.put("nore", "off");
                data.put("xml", "1");
                data.put("backup", "on");
                break;
            case "回复信件":
                data.put("userid", sendTo);
                data.put("title", edt_article_title.getText().toString());
                data.put("text", edt_article_detail.getText().toString());
                // The mail reply has the same fields as a new mail plus "file", which identifies
                // the mail being answered.
                data.put("file", fileName);
                data.put("nore", "off");
                data.put("xml", "1");
                data.put("backup", "on");
                break;
            case "反馈":
                data.put("board", sendTo);
                data.put("userid", ByhhAndroidApplication.acquire(this).getLoginManager().getSavedAccount());
                // The title is stamped with the local time in yyyy-MM-dd HH:mm form and the app's
                // version name.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
                String time = df.format(new Date(System.currentTimeMillis()));

                String versionName = "";
                PackageManager pm = getPackageManager();
                try {
                    PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
                    versionName = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                data.put("title", "【Android客户端反馈】" + time + " v"+versionName);
                data.put("text", edt_article_detail.getText().toString());
                data.put("nore", "off");
                data.put("ano", "");
                data.put("signature", "1");
                data.put("xml", "1");
                break;
        }
    }

    /** 为表情子布局添加监听器，并设置好显示内容 */
	@SuppressWarnings("deprecation")
	private void initEmotionWindow(){
        // Views are looked up through thisView because the layout was inflated into it before
        // setContentView.
        emotionVp = (ViewPager)thisView.findViewById(R.id.vp_emotions);
		emotionGroup1 = (ImageView)thisView.findViewById(R.id.emotion_group_1);
		emotionGroup2 = (ImageView)thisView.findViewById(R.id.emotion_group_2);
        emotionGroup3 = (ImageView)thisView.findViewById(R.id.emotion_group_3);
        emotionGroup4 = (ImageView)thisView.findViewById(R.id.emotion_group_4);
        emotionGroup5 = (ImageView)thisView.findViewById(R.id.emotion_group_5);

        // Spacing is given in dp and turned into pixels so the grid keeps the same look across
        // screen densities.
        int columnWidth = DensityUtil.dip2px(this, 24);
        int verticalSpacing = DensityUtil.dip2px(this, 30);
        int horizontalSpacing = DensityUtil.dip2px(this, 24);

		// The five grids are built the same way except for their EmotionData source. With seven
		// columns, position 20 is the last cell of the third row, which EmotionItemClickListener
		// treats as delete.
		NoScrollGridView emotions_1 = new NoScrollGridView(this);
        emotions_1.setColumnWidth(columnWidth);
        emotions_1.setVerticalSpacing(verticalSpacing);
        emotions_1.setHorizontalSpacing(horizontalSpacing);
        emotions_1.setNumColumns(7);
        SimpleAdapter adapter_1 = new SimpleAdapter(
                this,
                EmotionData.getEmotionData_1(),
                R.layout.emotion_item,
                new String[]{"image_item"},
                new int[]{R.id.iv_emotion_item}
        );
        emotions_1.setAdapter(adapter_1);
        // Each grid gets its own EmotionItemClickListener, and each one reads its item from the
        // grid that was tapped.
        emotions_1.setOnItemClickListener(new EmotionItemClickListener());
        listGridView.add(emotions_1);

        NoScrollGridView emotions_2 = new NoScrollGridView(this);
        emotions_2.setColumnWidth(columnWidth);
        emotions_2.setVerticalSpacing(verticalSpacing);
        emotions_2.setHorizontalSpacing(horizontalSpacing);
        emotions_2.setNumColumns(7);
        SimpleAdapter adapter_2 = new SimpleAdapter(
                this,
                EmotionData.getEmotionData_2(),
                R.layout.emotion_item,
                new String[]{"image_item"},
                new int[]{R.id.iv_emotion_item}
        );
        emotions_2.setAdapter(adapter_2);
        emotions_2.setOnItemClickListener(new EmotionItemClickListener());
        listGridView.add(emotions_2);

        NoScrollGridView emotions_3 = new NoScrollGridView(this);
        emotions_3.setColumnWidth(columnWidth);
        emotions_3.setVerticalSpacing(verticalSpacing);
        emotions_3.setHorizontalSpacing(horizontalSpacing);
        emotions_3.setNumColumns(7);
        SimpleAdapter adapter_3 = new SimpleAdapter(
                this,
                EmotionData.getEmotionData_3(),
                R.layout.emotion_item,
                new String[]{"image_item"},
                new int[]{R.id.iv_emotion_item}
        );
        emotions_3.setAdapter(adapter_3);
        emotions_3.setOnItemClickListener(new EmotionItemClickListener());
        listGridView.add(emotions_3);

        NoScrollGridView emotions_4 = new NoScrollGridView(this);
        emotions_4.setColumnWidth(columnWidth);
        emotions_4.setVerticalSpacing(verticalSpacing);
        emotions_4.setHorizontalSpacing(horizontalSpacing);
        emotions_4.setNumColumns(7);
        SimpleAdapter adapter_4 = new SimpleAdapter(
                this,
                EmotionData.getEmotionData_4(),
                R.layout.emotion_item,
                new String[]{"image_item"},
                new int[]{R.id.iv_emotion_item}
        );
        emotions_4.setAdapter(adapter_4);
        emotions_4.setOnItemClickListener(new EmotionItemClickListener());
        listGridView.add(emotions_4);

        NoScrollGridView emotions_5= new NoScrollGridView(this);
        emotions_5.setColumnWidth(columnWidth);
        emotions_5.setVerticalSpacing(verticalSpacing);
        emotions_5.setHorizontalSpacing(horizontalSpacing);
        emotions_5.setNumColumns(7);
        SimpleAdapter adapter_5 = new SimpleAdapter(
                this,
                EmotionData.getEmotionData_5(),
                R.layout.emotion_item,
                new String[]{"image_item"},
                new int[]{R.id.iv_emotion_item}
        );
        emotions_5.setAdapter(adapter_5);
        emotions_5.setOnItemClickListener(new EmotionItemClickListener());
        listGridView.add(emotions_5);

        // The pager's adapter serves the grids from listGridView, so they must be built first, as
        // they are just above.
        emotionVp.setAdapter(viewPagerAdapter);
        emotionVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case(0):
                        // Page 0 sets touch mode 1 on the main sliding menu and other pages set 0,
                        // which keeps swipes on later pages from opening the menu. Without a main
                        // screen in this process there is no menu to set.
                        if(MainActivity.slidingMenu != null) MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

                        // Page 0 marks group 1 as current and resets group 2. Each later case
                        // resets only the indicators next to the new page, which is enough for
                        // moves of one page at a time.
                        emotionGroup1.setImageResource(R.drawable.ic_emotion_group_2);
                        emotionGroup2.setImageResource(R.drawable.ic_emotion_group_1);
                        break;
                    case(1):
                        // Later pages restrict the main menu's swipe to the margin, leaving swipes
                        // inside the panel to the pager.
                        if(MainActivity.slidingMenu != null) MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

                        emotionGroup1.setImageResource(R.drawable.ic_emotion_group_1);
                        emotionGroup2.setImageResource(R.drawable.ic_emotion_group_2);
                        emotionGroup3.setImageResource(R.drawable.ic_emotion_group_1);
                        break;
                    case(2):
                        if(MainActivity.slidingMenu != null) MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

                        emotionGroup2.setImageResource(R.drawable.ic_emotion_group_1);
                        emotionGroup3.setImageResource(R.drawable.ic_emotion_group_2);
                        emotionGroup4.setImageResource(R.drawable.ic_emotion_group_1);
                        break;
                    case(3):
                        if(MainActivity.slidingMenu != null) MainActivity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

                        emotionGroup3.setImageResource(R.drawable.ic_emotion_group_1);
                        emotionGroup4.setImageResource(R.drawable.ic_emotion_group_2);
                        emotionGroup5.setImageResource(R.drawable.ic_emotion_group_1);
                        break;
                    case(4):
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

    /**
     * Serves the prebuilt grids as pages. No views are created here: each grid is the view and
     * also the key object.
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return listGridView.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Keys are the grid views themselves, so identity is the right test.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the grid from the pager's container, and the same instance is added again
            // when the page comes back.
            container.removeView(listGridView.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Added at child index 0, and the grid is returned as its own key.
            container.addView(listGridView.get(position), 0);
            return listGridView.get(position);
        }
    };


	/** 实现PostArticle界面导航栏中按钮事件的监听器 */
	class PostArticleClickListener implements View.OnClickListener{

		/**
		 * Shared by the back, send and emotion buttons, and dispatched on the clicked view's id.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
                // 导航栏中的返回键
                case R.id.btn_back:
                    // Leaving or sending resets the emotion button icon before anything else.
                    btnInsertEmotion.setBackgroundResource(R.drawable.ic_insert_emotion_white);
                    onBackClick();
                    break;

                // 导航栏中的发送键，可能包含界面还包含图片，因此需要区别对待
                case R.id.btn_send:
                    btnInsertEmotion.setBackgroundResource(R.drawable.ic_insert_emotion_white);
                    // The dialog is made here, before either branch, so the request callback and
                    // the upload handler can both dismiss it through the field.
                    uploadDialog = new ProgressDialog(PostArticleActivity.this);
                    if(mCurrentPhotoPath.size() != 0){
                        uploadDialog.setTitle("上传图片...");
                        uploadDialog.show();

                        SettingInfoManager manager = new SettingInfoManager(PostArticleActivity.this);
                        // The defaults 1024 and 80 apply when the stored setting is not 0, 1 or 2.
                        // Setting 0 gives 2048 at quality 80, setting 1 gives 1024 at 75, and
                        // setting 2 gives 640 at 70.
                        int reqWidth = 1024;
                        int quality = 80;

                        switch (manager.getUploadPictureQuality()){
                            case 0:
                                reqWidth = 2048;
                                quality = 80;
                                break;
                            case 1:
                                reqWidth = 1024;
                                quality = 75;
                                break;
                            case 2:
                                reqWidth = 640;
                                quality = 70;
                                break;
                        }

                        // Each upload gets its own listener, and each success posts
                        // MSG_UPLOAD_SUCCESS with its photo. The article request is deferred to the
                        // handler until all uploads return.
                        for (String filePath: mCurrentPhotoPath){
                            // GIF图片不压缩，直接上传
                            if(filePath.endsWith("GIF") || filePath.endsWith("gif"))
                                UploadImageRequest.uploadImg(PostArticleActivity.this, sendTo, filePath, new MyResponseListener(filePath));
                            else {
                                // Files whose names end in "gif" or "GIF" are uploaded unchanged.
                                // Every other file goes through compressBySize with the width and
                                // quality chosen above.
                                UploadImageRequest.uploadImg(PostArticleActivity.this, sendTo,
                                        DealImage.compressBySize(filePath, reqWidth, quality), new MyResponseListener(filePath));
                            }
                        }
                    }else {
                        // With no photos there is nothing to upload, so the post is sent straight
                        // away.
                        uploadDialog.setTitle("正在发送...");
                        uploadDialog.show();
                        sendRequest();
                    }
                    break;
                case R.id.btn_insert_emotion:
                    // 显示表情界面，它将替代键盘。

                    // 根据表情界面是否已显示，进行切换
                    if(emotionLayout.getVisibility() == View.GONE) {
                        // Opening the panel hides the keyboard and the photo grid. The
                        // keyboard-hide resize that follows does not bring the grid back, since
                        // InputHandler skips that while the panel is visible.
                        btnInsertEmotion.setBackgroundResource(R.drawable.ic_insert_emotion_blue);

                        emotionLayout.setVisibility(View.VISIBLE);
                        imm.hideSoftInputFromWindow(edt_article_detail.getWindowToken(), 0);
                        if(gridViewImages.isShown())
                            gridViewImages.setVisibility(View.GONE);
                    }else{
                        btnInsertEmotion.setBackgroundResource(R.drawable.ic_insert_emotion_white);

                        emotionLayout.setVisibility(View.GONE);
                        // Mail has no image grid, so it stays hidden there.
                        if(gridViewImages.getVisibility() == View.GONE && !postType.equals("发送信件") && !postType.equals("回复信件")){
                            // Closing the panel brings the grid back and asks for the keyboard.
                            // When the keyboard then appears, the resize message hides the grid
                            // and panel again.
                            gridViewImages.setVisibility(View.VISIBLE);
                        }
                        imm.showSoftInput(edt_article_detail, 0);
                    }
                    break;
            }
        }
	}

    /**
     * Turns a tap in an emotion grid into text in the body: either a delete keystroke or a
     * "[name]" token drawn as its image.
     */
    class EmotionItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // 第20项为删除键，内容为空时不处理
            if (position != 20 || !edt_article_detail.getText().toString().isEmpty()) {
                // A tap on delete while the body is empty does nothing. Otherwise a DEL key-down
                // event is sent to the body, so the field removes text just as a hardware
                // backspace would.
                if (position == 20) {
                    KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    edt_article_detail.dispatchKeyEvent(keyEventDown);
                } else {
                    // The SimpleAdapter rows are maps, and "image_item" holds a drawable resource
                    // id. Its entry name becomes the token; for example, a drawable named e1 gives
                    // "[e1]".
                    HashMap<String, Object> map = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
                    String resName = getResources().getResourceEntryName((int) map.get("image_item"));
                    String imgText = "[" + resName + "]";

                    SpannableString ss = new SpannableString(imgText);

                    // The span draws the drawable over the token while the underlying text keeps
                    // "[name]", and that text is what makeParams sends. getResourceID gives 0 when
                    // the name is not a field of R.drawable.
                    ImageSpan span = new ImageSpan(PostArticleActivity.this, getResourceID(resName));

                    // The span covers the whole token, from 0 to its length.
                    ss.setSpan(span, 0, imgText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    int index = edt_article_detail.getSelectionStart();
                    Editable editable = edt_article_detail.getEditableText();
                    // A selection start outside the text is treated as no cursor, and the token is
                    // appended at the end.
                    if (index < 0 || index > editable.length()) {
                        editable.append(ss);
                    } else {
                        editable.insert(index, ss);
                    }
                }
            }
        }
    }

    /**
     * Handles taps in the photo grid, which the code reads as the photos followed by one add cell
     * at index size.
     */
    class ImagesClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The add cell opens the picker only while fewer than nine photos are chosen. Example:
            // with 4 photos, a tap at index 4 opens the picker for 5 more.
            if(position == mCurrentPhotoPath.size() && mCurrentPhotoPath.size() != 9){
                Intent intent = new Intent(PostArticleActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9-mCurrentPhotoPath.size());
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                startActivityForResult(intent, PICK_IMAGE);
            } else if (position < 9) {
                Log.d("upload", "file: " + mCurrentPhotoPath.get(position));
                Intent intent = new Intent(PostArticleActivity.this, ViewPhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("photoList", new ArrayList<String>(mCurrentPhotoPath));
                bundle.putInt("initPosition", position);
                bundle.putString("photoType", "nativePhoto");
                intent.putExtra("photoList", bundle);
                startActivityForResult(intent, VIEW_IMAGE);
            }
        }
    }

    /** 获得对应图片的id值 */
    private int getResourceID(String str){
        // Reads the static field of that name in R.drawable through reflection, so no instance is
        // needed for the get call. Any lookup or parse failure is logged, and 0 is returned.
        int id = 0;
        try {
            Field field = R.drawable.class.getField(str);
            id = Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * One listener is made per upload, so each response knows which selected photo it answers.
     */
    class MyResponseListener implements Response.Listener<String>{
        // The selected photo that this upload is for.
        private final String photoPath;

        MyResponseListener(String photoPath){
            this.photoPath = photoPath;
        }

        @Override
        public void onResponse(String response) {
            // Every outcome is reported through mHandler, so the dialog and the photo list are
            // only changed in handleMessage.
            Message msg = new Message();
            // A response containing "Error" counts as a failed upload, and the raw response is
            // logged.
            if(response.contains("Error")){
                msg.what = MSG_UPLOAD_FAILED;
                mHandler.sendMessage(msg);
                Log.d("upload", "error: " + response);
                Toast.makeText(PostArticleActivity.this, "发生错误: 网络错误", Toast.LENGTH_SHORT).show();
            }
            else {
                Log.d("upload", "response: " + response);

                // A failure page is detected by its error text. The first <td>…</td> cell is taken
                // as the reason, and substring(4, length - 5) strips the 4-character "<td>" and
                // the 5-character "</td>".
                if(response.contains("发生错误")){
                    Pattern errorPattern = Pattern.compile("<td>.*?</td>");
                    Matcher errorMatcher = errorPattern.matcher(response);
                    String errorReason = null;
                    if(errorMatcher.find()){
                        errorReason = errorMatcher.group();
                        errorReason = errorReason.substring(4, errorReason.length() - 5);
                    }

                    msg.what = MSG_UPLOAD_FAILED;
                    mHandler.sendMessage(msg);

                    Toast.makeText(PostArticleActivity.this, "发生错误: " + errorReason, Toast.LENGTH_SHORT).show();
                }else {
                    // On success the URL sits in the first blue font element. substring(17, length
                    // - 7) strips the 17-character opening tag and the 7-character "</font>", so
                    // "<font color=blue>X</font>" gives "X".
                    Pattern imgUrlPattern = Pattern.compile("<font color=blue>.*?</font>");
                    Matcher imgUrlMatcher = imgUrlPattern.matcher(response);
                    String imgUrl = null;
                    if(imgUrlMatcher.find()){
                        imgUrl = imgUrlMatcher.group();
                        imgUrl = imgUrl.substring(17, imgUrl.length() - 7);
                    }

                    // The URL is placed on its own line at the cursor, or appended when the
                    // selection start is out of range, as the emotion insert also does.
                    int index = edt_article_detail.getSelectionStart();
                    Editable editable = edt_article_detail.getEditableText();
                    if (index < 0 || index > editable.length()) {
                        editable.append("\n" + imgUrl + "\n");
                    } else {
                        editable.insert(index, "\n" + imgUrl + "\n");
                    }

                    msg.what = MSG_UPLOAD_SUCCESS;
                    // The path goes with the message so that the handler removes exactly this
                    // photo's entry.
                    msg.obj = photoPath;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Runs on the thread mHandler is bound to, and handles keyboard visibility changes and upload
     * results in the order they were posted.
     */
    class InputHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the event. For MSG_RESIZE, arg1 says whether the keyboard opened or
            // closed.
            switch (msg.what){
                case MSG_RESIZE:
                    if(msg.arg1 == KEYPAD_SHOW){
                        // 软键盘显示
                        emotionLayout.setVisibility(View.GONE);
                        // When the keyboard shows, both the emotion panel and the photo grid are
                        // hidden, leaving the space to the text fields.
                        gridViewImages.setVisibility(View.GONE);
                    }else if(msg.arg1 == KEYPAD_HIDE){
                        // 软键盘隐藏，且该功能不针对信件
                        if(!postType.equals("发送信件") && !postType.equals("回复信件") && emotionLayout.getVisibility() != View.VISIBLE)
                            gridViewImages.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_UPLOAD_SUCCESS:
                    // The photo list is only touched on the handler's thread, so concurrent upload
                    // callbacks are serialised through the message queue. An uploaded photo leaves
                    // the list, its URL being in the body now, so a send after a failure uploads
                    // only the photos still listed. The article is sent once no photo is left; one
                    // failure keeps its photo listed, so the article is never sent for that attempt.
                    mCurrentPhotoPath.remove(msg.obj);
                    adapter.notifyDataSetChanged();
                    if(mCurrentPhotoPath.size() == 0){
                        if(uploadDialog != null)
                            if(uploadDialog.isShowing()){
                                uploadDialog.dismiss();
                            }

                        sendRequest();
                    }
                    break;
                case MSG_UPLOAD_FAILED:
                    // A failed upload only closes the dialog. Uploads still in flight still
                    // report, and successful ones still remove their photos, but the post is left
                    // for the user to send again.
                    if(uploadDialog != null)
                        if(uploadDialog.isShowing()){
                            uploadDialog.dismiss();
                        }
                    break;

            }
        }
    }
}
