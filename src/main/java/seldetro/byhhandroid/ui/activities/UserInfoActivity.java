/*
 * Shows a forum user's profile, looked up by the "userName" extra, and offers actions that depend
 * on whether that user is the logged-in one. onCreate binds the views and then sets which buttons
 * are visible before it starts the profile request. When the request succeeds, initView fills the
 * fields and attaches click listeners only to the views that setup left visible or clickable, so
 * visibility must be decided before loading. On their own profile, a tap on the head image runs a
 * chain across two onActivityResult calls: pick an image, crop it into userHeadImageFile, then
 * upload it and reload the head image. Adding a friend goes through a dialog whose confirm button
 * is handled by AddFriendsListener.
 */
package seldetro.byhhandroid.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.UserInfo;
import seldetro.byhhandroid.network.request.AddFriendsRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.network.request.UserDetailRequest;
import seldetro.byhhandroid.ui.ViewPhoto.ViewPhotoActivity;
import seldetro.byhhandroid.uploadImage.UploadUserHead;
import seldetro.byhhandroid.utils.DataUtils;
import seldetro.byhhandroid.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class UserInfoActivity extends SwipeActivity {
    ImageButton backBtn;
    ImageView userHeadIv;
    TextView userNameTv;
    ImageView userSexIv;
    TextView userSexTv;
    ImageView userHoroscopeIv;
    TextView userHoroscopeTv;
    ImageView userDutyIv;
    TextView userDutyTv;
    TextView userNicknameTv;
    TextView userArticleTv;
    TextView userNetAgeTv;
    TextView userMedalTv;
    TextView userMoneyTv;
    TextView userExpTv;
    TextView userLifeTv;
    TextView userLoginTimesTv;
    TextView userExplanationTv;
    Button loginOutBtn;
    Button sendMsgBtn;
    Button addFriendsBtn;

    String userName;
    private ByhhAndroidApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);
        application = (ByhhAndroidApplication) getApplication();
        userName = getIntent().getStringExtra("userName");
        bindView();

        // With no "userName" extra nothing is loaded and only the back button gets a listener, so
        // only the empty layout shows.
        if (userName != null) {

            // The logged-in name comes from the application object. If it is null, equals returns
            // false and the page is treated as another user's profile.
            if (userName.equals(application.getLoginUserName())) {
                userHeadIv.setClickable(true);
                loginOutBtn.setVisibility(View.VISIBLE);
                sendMsgBtn.setVisibility(View.INVISIBLE);
                addFriendsBtn.setVisibility(View.INVISIBLE);
            } else {
                userHeadIv.setClickable(false);
                loginOutBtn.setVisibility(View.INVISIBLE);
                sendMsgBtn.setVisibility(View.VISIBLE);
                addFriendsBtn.setVisibility(View.VISIBLE);
            }
            getUserInfoFromNewWort(userName);
        }
    }

    private void bindView() {
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        userHeadIv = (ImageView) findViewById(R.id.iv_user_head);
        userNameTv = (TextView) findViewById(R.id.tv_user_name);
        userSexIv = (ImageView) findViewById(R.id.iv_user_sex);
        userSexTv = (TextView) findViewById(R.id.tv_user_sex);
        userHoroscopeIv = (ImageView) findViewById(R.id.iv_user_horoscope);
        userHoroscopeTv = (TextView) findViewById(R.id.tv_user_constellation);
        userDutyIv = (ImageView) findViewById(R.id.iv_user_duty);
        userDutyTv = (TextView) findViewById(R.id.tv_user_duty);
        userNicknameTv = (TextView) findViewById(R.id.tv_user_nickname);
        userArticleTv = (TextView) findViewById(R.id.tv_user_article);
        userNetAgeTv = (TextView) findViewById(R.id.tv_user_net_age);
        userMedalTv = (TextView) findViewById(R.id.tv_user_medal);
        userMoneyTv = (TextView) findViewById(R.id.tv_user_money);
        userExpTv = (TextView) findViewById(R.id.tv_user_exp);
        userLifeTv = (TextView) findViewById(R.id.tv_user_life);
        userLoginTimesTv = (TextView) findViewById(R.id.tv_user_login_times);
        userExplanationTv = (TextView) findViewById(R.id.tv_user_explanation);
        loginOutBtn = (Button) findViewById(R.id.btn_login_out);
        sendMsgBtn = (Button) findViewById(R.id.btn_send_msg);
        addFriendsBtn = (Button) findViewById(R.id.btn_add_friends);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs only after a successful load.
     */
    private void initView(UserInfo userInfo) {
        userNameTv.setText(userName);
        initHoroscope(userInfo.getHoroscope());
        initGender(userInfo.getGender());
        // Only the exact duty text "普通网友" gets the ordinary icon, and every other duty gets the
        // withheld icon.
        if (userInfo.getDuty().equals("普通网友")) {
            userDutyIv.setImageResource(R.drawable.ordinary);
        } else {
            userDutyIv.setImageResource(R.drawable.withheld);
        }
        // A hidden sign is shown as it is, and any other value gets "座" appended, e.g. "狮子"
        // becomes "狮子座".
        userHoroscopeTv.setText(userInfo.getHoroscope().equals("已隐藏") ? userInfo.getHoroscope() : userInfo.getHoroscope() + "座");
        // This runs before the text is set and can only shrink the text. It is called once per
        // load, so the size is never reset.
        changeDutySize(userInfo.getDuty());
        // Each space becomes a line break, so a multi-word duty such as "a b" shows one word per
        // line.
        userDutyTv.setText(userInfo.getDuty().replace(" ", "\n"));
        userNicknameTv.setText(userInfo.getNickName());
        // Each counter is shown as its raw value followed by the server's describing string in
        // parentheses.
        userArticleTv.setText(userInfo.getNumPosts() + " (" + userInfo.getStrPosts() + ")");
        userNetAgeTv.setText(userInfo.getNetAge() + " (" + userInfo.getStrNetage() + ")");
        userLifeTv.setText(userInfo.getLife());
        userMedalTv.setText(userInfo.getMedals() + " (" + userInfo.getStrMedals() + ")");
        userMoneyTv.setText(userInfo.getMoney() + " (" + userInfo.getStrMoney() + ")");
        userExpTv.setText(userInfo.getExp() + " (" + userInfo.getStrExp() + ")");
        userLoginTimesTv.setText(userInfo.getNumLogins() + " (" + userInfo.getLastLogin() + ")");
        userExplanationTv.setText(userInfo.getExplanation());

        // The head image is loaded from a URL built from the user name, with default_face as its
        // placeholder drawable.
        RequestFactory.makeNetworkImage(getApplicationContext(), userHeadIv, DataUtils.getUserHeadUrlFromName(userName),
                                        R.drawable.default_face, 0, false);

        // The button is visible only on the logged-in user's own page, as set in onCreate.
        if (loginOutBtn.getVisibility() == View.VISIBLE) {

            loginOutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userName.equals(application.getLoginUserName())) {
                        // Logging out needs confirmation. Confirming starts LoginActivity with
                        // FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing
                        // LoginActivity in the task, passes "isForceToWaitUserInput" as true, and
                        // then closes this page.
                        new AlertDialog.Builder(UserInfoActivity.this)
                                .setMessage("确定要退出该账号吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("isForceToWaitUserInput", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).setNegativeButton("取消", null)
                                .setCancelable(true)
                                .create().show();
                    } else {
                        Intent intent = new Intent(UserInfoActivity.this, PostArticleActivity.class);
                        intent.putExtra("postType", "发送信件");
                        intent.putExtra("userName", userName);
                        startActivity(intent);
                    }
                }
            });
        }

        // The head image was made clickable in onCreate only for the user's own profile, so this
        // listener is attached only there.
        if (userHeadIv.isClickable()) {
            userHeadIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userName.equals(application.getLoginUserName())) {
                        // Opens the image selector with the camera allowed. The chosen path comes
                        // back in onActivityResult under REQUEST_PICK_IMAGE.
                        Intent intent = new Intent(UserInfoActivity.this, MultiImageSelectorActivity.class);
                        intent.putExtra("show_camera", true);
                        // single selection mode
                        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_SINGLE);
                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    } else {
                        // The viewer expects a Bundle nested under the "photoList" extra, holding
                        // a one-element URL list and the type "netPhoto".
                        Bundle photoList = new Bundle();
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(DataUtils.getUserHeadUrlFromName(userName));
                        photoList.putStringArrayList("photoList", list);
                        photoList.putString("photoType", "netPhoto");
                        Intent viewPhotoIntent = new Intent(UserInfoActivity.this, ViewPhotoActivity.class);
                        viewPhotoIntent.putExtra("photoList", photoList);
                        startActivity(viewPhotoIntent);
                    }
                }
            });
        }


        if (sendMsgBtn.getVisibility() == View.VISIBLE) {
            sendMsgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, PostArticleActivity.class);
                    intent.putExtra("postType", "发送信件");
                    intent.putExtra("userName", userName);
                    startActivity(intent);
                }
            });
        }

        // The add-friend dialog pre-fills and locks the user id, focuses the remark field and then
        // shows the keyboard.
        if (addFriendsBtn.getVisibility() == View.VISIBLE) {
            addFriendsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = getLayoutInflater();
                    final View layout = inflater.inflate(R.layout.dialog_add_friends, (ViewGroup) findViewById(R.id.dialog_add_friends));
                    new AlertDialog.Builder(UserInfoActivity.this)
                            .setMessage("输入用户信息")
                            .setView(layout)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("添加", new AddFriendsListener(layout))
                            .show();
                    // The fields are filled after show() because they belong to the layout that
                    // the dialog now displays.
                    final EditText edtUserId = (EditText) layout.findViewById(R.id.edt_userid);
                    final EditText edtUserRemark = (EditText) layout.findViewById(R.id.edt_remark);
                    edtUserId.setText(userName);
                    edtUserId.setEnabled(false);
                    edtUserRemark.requestFocus();

                    // The keyboard is shown after 100 ms so the dialog window can take focus
                    // first; showing it at once is often ignored. The timer then ends its thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edtUserRemark, 0);
                            timer.cancel();
                        }
                    }, 100);
                }
            });
        }
    }

    /**
     * These codes tell the two steps of the head-image flow apart in onActivityResult: picking the
     * image, then cropping it.
     */
    private final int REQUEST_PICK_IMAGE = 1 , REQUEST_CROP_IMAGE = 2;
    /**
     * Set in the pick step and read in the crop step, so it carries the crop output path between
     * the two results.
     */
    private File userHeadImageFile;

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Results that are not OK go to the superclass. An OK result whose request code matches
        // neither step does nothing.
        if (resultCode == RESULT_OK) {
            final ProgressDialog dialog;

            if (requestCode == REQUEST_PICK_IMAGE && data != null) {
                // The selector returns its choices under "select_result", and in single mode the
                // first path is the picked image.
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                //start to crop
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(Uri.fromFile(new File(paths.get(0))), "image/*");
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("outputX", 130);
                cropIntent.putExtra("outputY", 130);
                cropIntent.putExtra("scale", true);

                // The file is named after the user in the app image directory, e.g. user "abc"
                // gives "abc.jpg", so each new crop overwrites the previous one.
                userHeadImageFile = new File(StorageUtil.getByhhImagePath(UserInfoActivity.this), userName + ".jpg");
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(userHeadImageFile));
                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra("outputFormat",
                                    Bitmap.CompressFormat.JPEG.toString());
                cropIntent.putExtra("noFaceDetection", true); // no face detection

                startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
            } else if (requestCode == REQUEST_CROP_IMAGE) {
                // The progress dialog stays up until the upload listener gets a response.
                dialog = new ProgressDialog(UserInfoActivity.this);
                dialog.setMessage("设置中...");
                dialog.show();
                UploadUserHead.uploadImg(UserInfoActivity.this, userHeadImageFile.getAbsolutePath(),
                                         new Response.Listener<String>() {
                                             @Override
                                             public void onResponse(String response) {
                                                 Log.d("upload", response);
                                                 dialog.dismiss();
                                                 // The response text is sorted into three cases: it
                                                 // contains "Error", it contains "发生错误", or neither
                                                 // counts as success.
                                                 if (response.contains("Error")) {
                                                     Toast.makeText(UserInfoActivity.this, "上传失败: 网络错误", Toast.LENGTH_SHORT).show();
                                                 } else if (response.contains("发生错误")) {
                                                     // The first <td>...</td> cell in the page is taken
                                                     // as the message, and substring drops the 4-char
                                                     // opening tag and the 5-char closing tag. For
                                                     // example, "<td>abc</td>" gives "abc". If no cell is
                                                     // found, errMsg stays null.
                                                     Pattern pattern = Pattern.compile("<td>.*?</td>");
                                                     Matcher matcher = pattern.matcher(response);
                                                     String errMsg = null;
                                                     if (matcher.find()) {
                                                         errMsg = matcher.group();
                                                         errMsg = errMsg.substring(4, errMsg.length() - 5);
                                                     }
                                                     Toast.makeText(UserInfoActivity.this, "上传失败: " + errMsg, Toast.LENGTH_SHORT).show();
                                                 } else {
                                                     Log.d("upload", DataUtils.getUserHeadUrlFromName(userName));
                                                     // On success the head image is reloaded from the
                                                     // same name-based URL. RESULT_OK tells a caller that
                                                     // started this page for a result that the head
                                                     // changed.
                                                     RequestFactory.makeNetworkImage(getApplicationContext(), userHeadIv,
                                                                                     DataUtils.getUserHeadUrlFromName(userName),
                                                                                     R.drawable.default_face, 0, false);
                                                     UserInfoActivity.this.setResult(RESULT_OK);

                                                 }
                                             }
                                         });

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the add-friend dialog's confirm button by sending the remark for the current
     * userName.
     */
    class AddFriendsListener implements DialogInterface.OnClickListener {
        View layout;

        AddFriendsListener(View layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(final DialogInterface dialogInterface, int i) {
            EditText edtRemark = (EditText) layout.findViewById(R.id.edt_remark);
            String remark = edtRemark.getText().toString();

            // An empty remark shows a prompt and sends nothing.
            if (remark.equals("")) {
                Toast.makeText(UserInfoActivity.this, "请输入说明", Toast.LENGTH_LONG).show();
            } else {
                // The request sends the target as "userid", the remark as "exp" and "xml" set to
                // "1".
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userName);
                params.put("exp", remark);
                params.put("xml", "1");

                AddFriendsRequest.execute(UserInfoActivity.this, RequestType.ADD_FRIENDS, params,
                                          new RequestCallback() {
                                              @Override
                                              public void onResult(Map<String, Object> result, String error) {
                                                  // A non-null error is a network failure. Otherwise
                                                  // an "error" key carries the server's message, and
                                                  // no error means the request was sent.
                                                  if (error != null) {
                                                      Toast.makeText(UserInfoActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                                                  } else if (result.containsKey("error")) {
                                                      Toast.makeText(UserInfoActivity.this, (String) result.get("error"), Toast.LENGTH_SHORT).show();
                                                  } else {
                                                      Toast.makeText(UserInfoActivity.this, "添加好友请求已发送", Toast.LENGTH_SHORT).show();
                                                  }

                                                  // The dialog is dismissed after any outcome of the
                                                  // request.
                                                  dialogInterface.dismiss();
                                              }
                                          });
            }
        }
    }

    /**
     * Splits the duty on single spaces and shrinks the text to size 14 if any word has 8 or more
     * characters. For example, "abcdefgh" shrinks it and "abc defg" does not. Length counts UTF-16
     * units.
     */
    public void changeDutySize(String dutyStr) {
        String[] duty = dutyStr.split(" ");
        boolean hasLongWordArray = false;
        for (String str : duty) {
            if (str.length() >= 8) {
                hasLongWordArray = true;
                break;
            }
        }
        if (hasLongWordArray)
            userDutyTv.setTextSize(14);
    }

    /**
     * Maps a sign name to its icon. Any other value leaves the image unchanged, and a null
     * argument throws NullPointerException, as every switch on a String does.
     */
    public void initHoroscope(String horoscopeStr) {
        switch (horoscopeStr) {
            case "水瓶":
                userHoroscopeIv.setImageResource(R.drawable.aquarius);
                break;
            case "牡羊":
                userHoroscopeIv.setImageResource(R.drawable.aries);
                break;
            case "巨蟹":
                userHoroscopeIv.setImageResource(R.drawable.cancer);
                break;
            case "摩羯":
                userHoroscopeIv.setImageResource(R.drawable.capricorn);
                break;
            case "双子":
                userHoroscopeIv.setImageResource(R.drawable.gemini);
                break;
            case "狮子":
                userHoroscopeIv.setImageResource(R.drawable.leo);
                break;
            case "天秤":
                userHoroscopeIv.setImageResource(R.drawable.libra);
                break;
            case "双鱼":
                userHoroscopeIv.setImageResource(R.drawable.pisces);
                break;
            case "射手":
                userHoroscopeIv.setImageResource(R.drawable.sagittarius);
                break;
            case "天蝎":
                userHoroscopeIv.setImageResource(R.drawable.scorpio);
                break;
            case "金牛":
                userHoroscopeIv.setImageResource(R.drawable.taurus);
                break;
            case "处女":
                userHoroscopeIv.setImageResource(R.drawable.virgo);
                break;
            case "已隐藏":
                userHoroscopeIv.setImageResource(R.drawable.hide);
                break;
            default:
                break;
        }
    }

    /**
     * Gender codes are strings: "1" is male, "-1" is female, and any other value is shown as
     * hidden.
     */
    public void initGender(String gender) {
        switch (gender) {
            case "1":
                userSexIv.setImageResource(R.drawable.ic_male);
                userSexTv.setText("男");
                break;

            case "-1":
                userSexIv.setImageResource(R.drawable.ic_female);
                userSexTv.setText("女");
                break;

            default:
                userSexIv.setImageResource(R.drawable.hide);
                userSexTv.setText("已隐藏");
                break;
        }
    }

    /**
     * Loads the profile behind a progress dialog, which is dismissed on every path.
     */
    private void getUserInfoFromNewWort(String userName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);

        final ProgressDialog progressDialog = new ProgressDialog(UserInfoActivity.this);
        progressDialog.setTitle("加载中...");
        progressDialog.show();

        UserDetailRequest.execute(UserInfoActivity.this, params, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String error) {
                // A server error opens an alert whose button closes the page. A network error only
                // shows a toast, so the page stays open with empty fields.
                if (error == null) {
                    if (result.containsKey("error")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                        builder.setMessage((String) result.get("error"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).create().show();
                    } else {
                        UserInfo userInfo = (UserInfo) result.get("userInfo");
                        // Without a user object the page stays empty and the buttons other than
                        // back have no listeners.
                        if (userInfo != null) {
                            initView(userInfo);
                        } else {
                            Log.d("userInfo", "userInfo is null");
                        }
                    }
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(UserInfoActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
