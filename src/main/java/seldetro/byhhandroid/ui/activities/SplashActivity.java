package seldetro.byhhandroid.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.background.GetMyActivityService;
import seldetro.byhhandroid.datacache.ACache;
import seldetro.byhhandroid.network.request.GetSplashImage;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.usermanager.LoginManager;

import java.util.Map;

/**
 * Launch screen: loads a remote splash image, then after a fixed delay routes to the guide, main
 * or login screen.
 */
public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before the next screen starts; each route waits this long after the
     * decision is made.
     */
    private final int SPLASH_TIME = 3000; //3s
    private ImageView splashImageView;
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    private String splashImgUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.enter_by_alpha, 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        splashImageView = (ImageView)findViewById(R.id.iv_splash);
        getSplashImg();


    }
    /**
     * Starts the given screen after SPLASH_TIME and finishes the splash with a slide-out.
     */
    private void stopSplash(final Intent intent){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
                overridePendingTransition(0, R.anim.slide_out_left);
            }

        }, SPLASH_TIME);
    }

    private void login(){
        final ByhhAndroidApplication app = ByhhAndroidApplication.acquire(this);
        final LoginManager loginManager = app.getLoginManager();
        // A first launch always goes to the guide and marks it as shown, regardless of login
        // state.
        if(isFirstEnter(SplashActivity.this, SplashActivity.this.getClass().getName())){
            setGuided();
            Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
            intent.putExtra("place","splash");
            stopSplash(intent);
        }

         else {
            if (app.isLogin()) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("userName", app.getLoginUserName());
                stopSplash(intent);
            } else {
                if (loginManager.isAutoLogin()) {
                    loginManager.doAutoLogin(new RequestCallback() {
                        @Override
                        public void onResult(Map<String, Object> result, String error) {
                            if (error != null) {
                                Toast.makeText(SplashActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                intent.putExtra("isForceToWaitUserInput", true);
                                stopSplash(intent);
                            } else {
                                // An error entry counts only when its value is not null.
                                if (result.containsKey("error") && result.get("error") != null) {
                                    Toast.makeText(SplashActivity.this, (String) result.get("error"), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                    intent.putExtra("isForceToWaitUserInput", true);
                                    stopSplash(intent);
                                } else {

                                    ACache contDayCache = ACache.get(getApplication(), "contDay");
                                    if (result.get("contdays") != null) {
                                        contDayCache.put("contDay", (String) result.get("contdays"));
                                    } else {
                                        contDayCache.put("contDay", "0");
                                    }
                                    // As at the login screen, the four unread counts start at "0"
                                    // for MessageActivity.
                                    ACache newsCache = ACache.get(getApplication(), (String) result.get("utmpuserid") + "news");
                                    newsCache.put("likeNewsNum", "0");
                                    newsCache.put("reNewsNum", "0");
                                    newsCache.put("mailNewsNum", "0");
                                    newsCache.put("atNewsNum", "0");
                                    Intent serviceIntent = new Intent(SplashActivity.this, GetMyActivityService.class);
                                    startService(serviceIntent);
                                    // The user name shown in the main screen comes from
                                    // "utmpuserid" in the login reply, not from stored settings.
                                    app.setLoginUserName((String) result.get("utmpuserid"));
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    intent.putExtra("userName", (String) result.get("utmpuserid"));
                                    stopSplash(intent);
                                    // Called after the delayed start is scheduled, so it still
                                    // runs before the next screen appears.
                                    loginManager.loginSuccess();
                                }
                            }

                        }

                    });
                } else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("isForceToWaitUserInput", true);
                    stopSplash(intent);
                }
            }
        }
    }
    /**
     * Routing starts from this callback, success or failure; the image is only loaded when the
     * reply carries a non-null "imgUrl", otherwise the R.drawable.splash defaults from the layout
     * remain.
     */
    private void getSplashImg() {
        GetSplashImage.execute(this, RequestType.SPLASH_IMG, null,new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String error) {
                login();
                if(error==null){
                    if (result.containsKey("imgUrl")) {
                        splashImgUrl = (String)result.get("imgUrl");
                        if (splashImgUrl != null){
                            RequestFactory.makeNetworkImage(SplashActivity.this.getApplicationContext(),
                                    splashImageView,
                                    splashImgUrl,
                                    R.drawable.splash,
                                    R.drawable.splash);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true unless the guide flag has been stored as "false"; a null context or empty class
     * name returns false, so the guide is skipped.
     */
    private boolean isFirstEnter(Context context, String className){
        if(context == null || className == null|| "".equalsIgnoreCase(className))
            return false;
        String guideFlag = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE)
                .getString(KEY_GUIDE_ACTIVITY, "");
        if(guideFlag.equalsIgnoreCase("false"))//代表已引导
            return false;
        else                                    //代表没引导
            return true;
    }

    /**
     * Stores "false" under the guide key, which isFirstEnter treats as already guided.
     */
    private void setGuided(){
        SharedPreferences settings = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_GUIDE_ACTIVITY, "false");
        editor.commit();
    }

}
