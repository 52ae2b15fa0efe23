/*
 * Shows the detail of one of the user's own news items or mails. It takes four values from the
 * launching intent, fetches the detail with two of them and uses the other two to open the full
 * post. onCreate builds the view, then getData starts the request behind a progress dialog. The
 * callback either shows an error toast or hands the returned ArticleDetailEntity to setView, which
 * fills the text views and loads the author's avatar.
 */
package seldetro.byhhandroid.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.seldetro.htmltextwithpic.ByhhHtmlTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.ArticleDetailEntity;
import seldetro.byhhandroid.network.request.GetNewsDetailRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.utils.DataUtils;
import seldetro.byhhandroid.utils.SettingInfoManager;

import java.util.HashMap;
import java.util.Map;

//查看自己时间分享和自己邮件内容的界面
public class ViewMyNewsAndMailsActivity extends Activity{
    private TextView titleView;
    private TextView sendTimeView;
    private TextView userIDView;

    private ByhhHtmlTextView contentView;
    private CircleImageView userHeader;
    private ImageButton btnReply;
    private EditText replyInput;
    private ImageButton insertEmotion;

    /**
     * fileName and boardName are only forwarded to ViewPostActivity, while tString and uString are
     * only sent as request parameters.
     */
    private String fileName;
    private String boardName;
    private String tString;
    private String uString;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the application's activity list so it can be found there
        // later; onDestroy removes it again.
        ByhhAndroidApplication application=(ByhhAndroidApplication)getApplication();
        application.getActivityList().add(this);
        // Window features must be requested before setContentView, or Android throws when content
        // is already set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_view_my_news_and_mails);
        Intent intent=getIntent();
        // getStringExtra returns null for a missing extra, and that null is passed on unchanged to
        // the request map or the next intent.
        fileName=intent.getStringExtra("fileName");
        boardName=intent.getStringExtra("boardName");
        tString=intent.getStringExtra("tString");
        uString=intent.getStringExtra("uString");
        // initView runs first so the views exist before the asynchronous result reaches setView.
        initView();
        getData();
    }

    @Override
    protected void onDestroy() {
        ByhhAndroidApplication application=(ByhhAndroidApplication)getApplication();
        // This removal pairs with the add in onCreate, so the application list stops holding this
        // instance once it is destroyed.
        application.getActivityList().remove(this);
        super.onDestroy();
    }

    private void initView(){
        ImageButton backBtn=(ImageButton) findViewById(R.id.btn_back);
        TextView viewArticleBtn=(TextView) findViewById(R.id.btn_view_article);
        TextView activityTitle=(TextView) findViewById(R.id.tv_activity_title);
        activityTitle.setText("消息详情");

        userIDView=(TextView) findViewById(R.id.tv_sender_name);
        titleView=(TextView)findViewById(R.id.tv_mail_title);
        sendTimeView=(TextView) findViewById(R.id.tv_send_time);
        contentView=(ByhhHtmlTextView)findViewById(R.id.tv_content);
        userHeader=(CircleImageView) findViewById(R.id.iv_author_head);

        replyInput=(EditText) findViewById(R.id.edt_input);
        insertEmotion=(ImageButton) findViewById(R.id.btn_insert_emotion);
        btnReply=(ImageButton) findViewById(R.id.btn_send);

        // Each button gets its own listener instance, but every instance dispatches on the view
        // id, so one shared instance would behave the same.
        backBtn.setOnClickListener(new ClickListener());
        viewArticleBtn.setOnClickListener(new ClickListener());
        insertEmotion.setOnClickListener(new ClickListener());
        btnReply.setOnClickListener(new ClickListener());
    }

    private void getData() {
        // The dialog is final so the callback can dismiss it, and it is dismissed before the
        // outcome check so it closes on both success and failure.
        final ProgressDialog dialog=new ProgressDialog(ViewMyNewsAndMailsActivity.this);
        dialog.setMessage("加载中...");
        dialog.show();
        Map<String,String > params = new HashMap<>();
        params.put("tString",tString);
        params.put("uString",uString);
        // Success means error is null and the result map holds a non-null "result_data" entry,
        // which is cast to ArticleDetailEntity.
        GetNewsDetailRequest.execute(ViewMyNewsAndMailsActivity.this, params, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String error) {
                dialog.dismiss();
                // Because of the short-circuit, result is only read when error is null, so a null
                // map on failure is never touched.
                if (error != null || result.get("result_data") == null) {
                    // 因网络问题请求失败，或回复中没有文章（如会话已失效）
                    Toast.makeText(ViewMyNewsAndMailsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();

                } else {
                    ArticleDetailEntity data = (ArticleDetailEntity) result.get("result_data");
                    setView(data);
                }
            }
        });
    }

    private void setView(ArticleDetailEntity articleDetailEntity){
        userIDView.setText(articleDetailEntity.getAuthorName());
        titleView.setText(articleDetailEntity.getArticleTitle());
        sendTimeView.setText(articleDetailEntity.getPostTime());
        // The auto-show-picture setting is read each time the view is filled and set before
        // showText, so it applies to this content.
        SettingInfoManager settingInfoManager=new SettingInfoManager(this);
        contentView.autoShowImg=settingInfoManager.isAutoShowPicture();
        contentView.showText(articleDetailEntity.getArticleDetail());
        // The avatar URL is derived from the author name alone, and the same default_face drawable
        // is passed for both image fallbacks.
        String url = DataUtils.getUserHeadUrlFromName(articleDetailEntity.getAuthorName());
        RequestFactory.makeNetworkImage(getApplicationContext(),userHeader,
                url,R.drawable.default_face,R.drawable.default_face);
    }

    /**
     * Clicks are routed by view id; an id without a case does nothing.
     */
    class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_back:{
                    finish();
                    break;
                }
                case R.id.btn_view_article:{
                    // Opens the full post, identified by the file and board names that arrived
                    // with this activity's intent.
                    Intent intent = new Intent(ViewMyNewsAndMailsActivity.this,ViewPostActivity.class);
                    intent.putExtra("fileName",fileName);
                    intent.putExtra("boardName",boardName);
                    ViewMyNewsAndMailsActivity.this.startActivity(intent);
                    break;
                }
            }
        }
    }
}
