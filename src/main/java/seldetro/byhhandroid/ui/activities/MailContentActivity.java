/*
 * Shows one mail message and lets the user answer it. onCreate copies the intent's file, num and
 * backup extras into the request parameters with xml set to "1", treats backup "0" as inbox mail
 * and any other value as sent mail, then fills the header views and the avatar and loads the body
 * through MailContentRequest. The raw text that loads is kept in mailDetail, split into an HTML
 * body and an optional summary, and reused by the send button to build a quoted reply.
 */
package seldetro.byhhandroid.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yy.seldetro.htmltextwithpic.ByhhHtmlTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.network.request.MailContentRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.utils.DataUtils;
import seldetro.byhhandroid.utils.HandleString;

import java.util.HashMap;
import java.util.Map;

public class MailContentActivity extends SwipeActivity {
	private ImageButton backBtn;
	private ImageButton sendBtn;
	private TextView activityTitle;
	private TextView userIDView;
	private TextView mailTitleView;
	private TextView sendTimeView;
	private ByhhHtmlTextView contentView;
	private CircleImageView userHeader;
	private TextView mailSummaryView;
	private String userID;
	/**
	 * Request parameters for MailContentRequest, filled once in onCreate before getContent runs.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Raw result_data of the mail request; both the displayed body and the reply quote are derived
	 * from it.
	 */
	private String mailDetail = "";
	/**
	 * Either "in" or "out"; it picks the sender label in initView and the kind of message the send
	 * button opens.
	 */
	private String mailType;
	private String fileName;
	private String mailTitle;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
		app.getActivityList().add(this);
		// requestWindowFeature has to come before setContentView, because Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mail_content);
		Intent intent = getIntent();
		String backup = intent.getStringExtra("backup");
		fileName = intent.getStringExtra("file");
		params.put("file", fileName);
		params.put("num", intent.getStringExtra("num"));
		params.put("backup", intent.getStringExtra("backup"));
		params.put("xml", "1");
		userID = intent.getStringExtra("userID");
		// mailType must be set before initView, which reads it. For example, backup "1" gives
		// "out", and the sender line is shown with the recipient prefix.
		if (backup.equals("0")) {
			mailType = "in";
		} else {
			mailType = "out";
		}
		initView(intent);
		String userHeaderUrl = DataUtils.getUserHeadUrlFromName(userID);
		RequestFactory.makeNetworkImage(getApplicationContext(), userHeader, userHeaderUrl, R.drawable.default_face,
				R.drawable.default_face);
		getContent();
		backBtn.setOnClickListener(new View.OnClickListener() {
			// 返回
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			// 回复
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MailContentActivity.this, PostArticleActivity.class);
				// Only inbox mail gets a quoted reply. The quote carries the sender's name and a
				// summary of what has loaded of the body, which is empty before the content loads.
				if (mailType.equals("in")) {
					intent.putExtra("postType", "回复信件");
					intent.putExtra("userName", userID);
					intent.putExtra("replyTitle", mailTitle);
					intent.putExtra("summary",
							"\n【 在 " + userID + " 的大作中提到: 】\n" + HandleString.getSummary(mailDetail));
					intent.putExtra("fileName", fileName);
				} else {
					// Sent mail opens a fresh message to the same user, with no title or quote.
					intent.putExtra("postType", "发送信件");
					intent.putExtra("userName", userID);
				}
				startActivity(intent);
			}
		});

	}

	@Override
	public void onDestroy() {
		ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
		app.getActivityList().remove(this);
		// A screen left while the mail still loads takes its progress dialog along.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onDestroy();
	}

	private void getContent() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中");
		dialog.show();
		MailContentRequest.execute(this, params, new RequestCallback() {
			@Override
			public void onResult(Map<String, Object> result, String error) {
				// On failure the body shows an error text and the summary view keeps its layout
				// state; on success, a null summary hides the summary view entirely.
				dialog.dismiss();
				if (error == null) {
					mailDetail = (String) result.get("result_data");
					contentView.showText(HandleString.getReplyDetail(mailDetail));
					String summary = HandleString.getReplySummary(mailDetail);
					if (summary != null)
						mailSummaryView.setText(summary);
					else {
						mailSummaryView.setVisibility(View.GONE);
					}
				} else {
					contentView.setText("网络错误");
				}
			}
		});
	}

	private void initView(Intent intent) {
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		sendBtn = (ImageButton) findViewById(R.id.btn_send);
		activityTitle = (TextView) findViewById(R.id.tv_activity_title);
		userIDView = (TextView) findViewById(R.id.tv_sender_name);
		mailTitleView = (TextView) findViewById(R.id.tv_mail_title);
		sendTimeView = (TextView) findViewById(R.id.tv_send_time);
		contentView = (ByhhHtmlTextView) findViewById(R.id.tv_mail_content);
		mailSummaryView = (TextView) findViewById(R.id.tv_mail_summary);
		userHeader = (CircleImageView) findViewById(R.id.iv_author_head);

		activityTitle.setText("信件内容");

		if (mailType.equals("out")) {
			userIDView.setText("至：" + userID);
		} else {
			userIDView.setText(userID);
		}
		// The title is kept in a field as well as shown, because the send button passes it as
		// replyTitle.
		mailTitle = intent.getStringExtra("mailTitle");
		mailTitleView.setText(mailTitle);
		sendTimeView.setText(intent.getStringExtra("time"));
	}
}
