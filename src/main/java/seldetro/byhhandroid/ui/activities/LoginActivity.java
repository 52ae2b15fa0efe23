/*
 * Runs the sign-in screen. On creation it logs the application out, finishes every activity in the
 * application's list and adds itself, then fills the account and password fields from saved login
 * data or from intent extras. When auto-login is on and the caller did not set
 * isForceToWaitUserInput, it logs in at once through the LoginManager; otherwise the login button
 * validates input and sends a LoginRequest. Both success paths store the continuous-day count,
 * reset four unread counters in a per-account news cache, record the user name on the application
 * and open MainActivity with it.
 */
package seldetro.byhhandroid.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.background.GetMyActivityService;
import seldetro.byhhandroid.beans.AccountEntity;
import seldetro.byhhandroid.datacache.ACache;
import seldetro.byhhandroid.network.request.LoginRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.usermanager.LoginManager;
import seldetro.byhhandroid.utils.InputValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity {
	protected AutoCompleteTextView accountEdt;
	protected EditText passwordEdt;
	protected CheckBox rememberPasswordCk;
	protected CheckBox autoLoginCk;
	protected Button loginBtn;
	protected Button registerBtn;
	private ACache aCache;
	/**
	 * Read from the launching intent; when true, auto-login is skipped even if enabled, so the
	 * user must type or pick an account.
	 */
	private boolean isForceToWaitUserInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, 0);
		setContentView(R.layout.activity_login);
		ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
		List<Activity> list = app.getActivityList();
		// The activity list is read before logout, and each entry is finished before this screen
		// adds itself, so afterwards onKeyDown and onDestroy see this screen in the list.
		app.logout();
		for (Activity a : list) {
			a.finish();
		}
		app.getActivityList().add(this);
		// Holds the continuous-day count from the last successful login, stored as a string under
		// the key "contDay".
		aCache = ACache.get(getApplication(), "contDay");

		Intent intent = getIntent();
		isForceToWaitUserInput = intent.getBooleanExtra("isForceToWaitUserInput", false);
		final LoginManager loginManager = ByhhAndroidApplication.acquire(this).getLoginManager();
		// initView runs before the extras are read, so a non-empty userName extra replaces any
		// saved account it filled in; a missing or empty one keeps the saved values.
		initView();
		String userName = intent.getStringExtra("userName");
		String passwd = intent.getStringExtra("password");
		if (userName != null && !userName.equals("")) {
			accountEdt.setText(userName);
			passwordEdt.setText(passwd);
		}
		if (loginManager.isAutoLogin() && !isForceToWaitUserInput) {
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle("登陆中...");
			dialog.show();
			loginManager.doAutoLogin(new RequestCallback() {
				@Override
				public void onResult(Map<String, Object> result, String error) {
					// The dialog is dismissed on every result. A non-null error means the request
					// failed and gives a network toast; a result map with an "error" key shows
					// that message and leaves the user on this screen.
					dialog.dismiss();
					if (error == null) {
						if (result.containsKey("error")) {
							Toast.makeText(LoginActivity.this, (String) result.get("error"), Toast.LENGTH_SHORT)
									.show();
						} else {
							// Unlike dealViewAfterLoginSuccess, this path starts the service for
							// any account name and does not pass the checkbox states to
							// notifyLoginSetting.
							Intent intent = new Intent(LoginActivity.this, GetMyActivityService.class);
							LoginActivity.this.startService(intent);
							// A missing contdays value is stored as "0", so the cache holds a
							// count after each successful login.
							if (result.get("contdays") != null) {
								aCache.put("contDay", ((String) result.get("contdays")));
							} else {
								aCache.put("contDay", "0");
							}
							// The cache name is the typed account plus "news"; for example,
							// account abc uses cache abcnews.
							ACache newsCache = ACache.get(LoginActivity.this, accountEdt.getText().toString() + "news");
							// The four unread counts are reset to "0" on every successful login, so
							// MessageActivity finds each of them.
							newsCache.put("likeNewsNum", "0");
							newsCache.put("reNewsNum", "0");
							newsCache.put("mailNewsNum", "0");
							newsCache.put("atNewsNum", "0");
							ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
							app.setLoginUserName(accountEdt.getText().toString());
							Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
							mainIntent.putExtra("userName", accountEdt.getText().toString());
							LoginActivity.this.startActivity(mainIntent);
							finish();

							loginManager.loginSuccess();
						}
					} else {
						Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
		// Removing itself keeps a destroyed screen out of the application's activity list.
		app.getActivityList().remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes every tracked activity, this one included, and returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
			List<Activity> list = app.getActivityList();
			for (Activity a : list) {
				a.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		accountEdt = (AutoCompleteTextView) findViewById(R.id.edt_account);
		passwordEdt = (EditText) findViewById(R.id.edt_password);
		rememberPasswordCk = (CheckBox) findViewById(R.id.ck_is_remember_password);
		autoLoginCk = (CheckBox) findViewById(R.id.ck_is_auto_login);
		LoginManager loginManager = ByhhAndroidApplication.acquire(this).getLoginManager();
		// The checkboxes mirror the saved settings, and the saved account and password fill the
		// fields only when saved login data exists.
		boolean isRemberPwd = loginManager.isHasSavedLoginData();
		boolean isAutoLogin = loginManager.isAutoLogin();
		rememberPasswordCk.setChecked(isRemberPwd);
		autoLoginCk.setChecked(isAutoLogin);

		if (isRemberPwd) {
			String savedUserAccount = loginManager.getSavedAccount();
			String savedUserPassword = loginManager.getSavedPassword();
			accountEdt.setText(savedUserAccount);
			passwordEdt.setText(savedUserPassword);
		}
		initAutoCompleteAccount();

		loginBtn = (Button) findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent only when both fields pass validation; otherwise
				// checkUserInput has already shown the reason.
				if (checkUserInput()) {
					loginAsNormalUser();
				}
			}
		});
		registerBtn = (Button) findViewById(R.id.btn_register);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		autoLoginCk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checking auto-login also checks remember-password; unchecking auto-login leaves
				// remember-password as it is.
				if (autoLoginCk.isChecked()) {
					rememberPasswordCk.setChecked(true);
				}
			}
		});
	}

	private void initAutoCompleteAccount() {
		// The "account" preference holds a JSON array of AccountEntity; when parsing gives no
		// list, the drop-down starts empty.
		SharedPreferences sp = getSharedPreferences("accounts", MODE_PRIVATE);
		String str = sp.getString("account", null);
		final List<AccountEntity> list = JSON.parseArray(str, AccountEntity.class);
		List<String> names = new ArrayList<String>();
		if (list != null) {
			for (AccountEntity a : list) {
				names.add(a.getAccount());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, names);
		accountEdt.setAdapter(adapter);
		// A threshold of 1 shows suggestions after the first typed character.
		accountEdt.setThreshold(1);
		accountEdt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = (String) parent.getItemAtPosition(position);
				accountEdt.setText(name);
				String password = "";
				// Picking a name fills the password from the matching entry. If the same account
				// appears twice, the last match wins, and no match leaves the password empty.
				if (list != null) {
					for (AccountEntity a : list) {
						if (a.getAccount().equals(name))
							password = a.getPassword();
					}
				}
				passwordEdt.setText(password);
			}
		});
	}

	protected void loginAsNormalUser() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("登录中...");
		dialog.show();
		// The fields are read again inside the callback, so edits made while the request runs
		// change the news cache name and the name sent to MainActivity.
		LoginRequest.execute(getApplicationContext(),
				LoginRequest.createParams(accountEdt.getText().toString(), passwordEdt.getText().toString()),
				new RequestCallback() {
					@Override
					public void onResult(Map<String, Object> result, String error) {
						dialog.dismiss();
						if (error == null) {
							// Same cache updates as the auto-login path; dealViewAfterLoginSuccess
							// then decides about the service and the saved settings.
							if (!result.containsKey("error")) {
								if (result.get("contdays") != null) {
									aCache.put("contDay", ((String) result.get("contdays")));
								} else {
									aCache.put("contDay", "0");
								}
								ACache newsCache = ACache.get(LoginActivity.this, accountEdt.getText().toString() + "news");
								newsCache.put("likeNewsNum", "0");
								newsCache.put("reNewsNum", "0");
								newsCache.put("mailNewsNum", "0");
								newsCache.put("atNewsNum", "0");
								ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
								app.setLoginUserName(accountEdt.getText().toString());
								dealViewAfterLoginSuccess();
							} else {
								Toast.makeText(LoginActivity.this, (String) result.get("error"), Toast.LENGTH_SHORT)
										.show();
							}

						} else {
							Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	protected void register() {
		Uri uri = Uri.parse("http://bbs.whnet.edu.cn/reg.html");
		// Hands the registration address to whichever app handles ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	protected void dealViewAfterLoginSuccess() {
		// The account named guest neither starts GetMyActivityService nor saves its login
		// settings; any other account passes both checkbox states to notifyLoginSetting.
		if (!accountEdt.getText().toString().equals("guest")) {
			Intent serviceIntent = new Intent(this, GetMyActivityService.class);
			startService(serviceIntent);
			LoginManager loginManager = ByhhAndroidApplication.acquire(this).getLoginManager();
			loginManager.notifyLoginSetting(accountEdt.getText().toString(), passwordEdt.getText().toString(),
					rememberPasswordCk.isChecked(), autoLoginCk.isChecked());
		}
		Intent gotoMainActivity = new Intent();
		gotoMainActivity.setClass(this, MainActivity.class);
		gotoMainActivity.putExtra("userName", accountEdt.getText().toString());
		this.startActivity(gotoMainActivity);
		// Finishing here takes the login screen off the back stack once MainActivity has been
		// started.
		finish();
	}

	/**
	 * Each validator returns null for acceptable input, or a message to show. The account is
	 * checked first, so when both fields are invalid only the account message appears.
	 */
	protected boolean checkUserInput() {
		String accountIllage = InputValidator.checkAccountInput(accountEdt.getText().toString());
		if (accountIllage != null) {
			Toast.makeText(this, accountIllage, Toast.LENGTH_SHORT).show();
			return false;
		}
		String passwordIllage = InputValidator.checkPasswordInput(passwordEdt.getText().toString());
		if (passwordIllage != null) {
			Toast.makeText(this, passwordIllage, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
