package seldetro.byhhandroid.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.AccountEntity;
import seldetro.byhhandroid.datacache.ACache;
import seldetro.byhhandroid.network.request.LoginRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.ui.Adapter.AccountListAdapter;
import seldetro.byhhandroid.usermanager.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen that lists remembered accounts, lets the user add or remove entries, and switches the
 * logged-in user by tapping an entry that is not currently logged in.
 */
public class ManageAccountActivity extends SwipeActivity {
    private List<AccountEntity> accountEntityList = new ArrayList<AccountEntity>();
    private ListView accountList;
    private AccountListAdapter adapter;
    private Button addAccount;
    private Button logout;
    private ImageButton back;
    private TextView edit;
    private boolean isEdit = false;

    /**
     * Preference key and file under which the whole account list is stored as one JSON array
     * string.
     */
    private final String key = "account";
    private final String spName = "accounts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_manage_account);
        initView();
    }

    /**
     * Back is routed through onBackClick so unsaved edits get the save prompt; returning true
     * stops the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackClick();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void initView() {
        accountList = (ListView) findViewById(R.id.lv_account_list);
        // The add and logout buttons live in the list footer, so they are looked up on the footer
        // view, not the activity.
        View foot = getLayoutInflater().inflate(R.layout.list_footer_account, null);
        accountList.addFooterView(foot, null, false);
        addAccount = (Button) foot.findViewById(R.id.btn_add_account);
        logout = (Button) foot.findViewById(R.id.btn_logout);
        back = (ImageButton) findViewById(R.id.btn_back);
        edit = (TextView) findViewById(R.id.btn_edit_account);
        addAccount.setOnClickListener(new MyClickListener());
        logout.setOnClickListener(new MyClickListener());
        back.setOnClickListener(new MyClickListener());
        edit.setOnClickListener(new MyClickListener());
        // Must run before the adapter is built, since the adapter is given this same list instance
        // and later notifyDataSetChanged calls rely on it being the one mutated.
        initData();
        adapter = new AccountListAdapter(this, accountEntityList);
        accountList.setAdapter(adapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The footer is added as not selectable, so it is never an item and position
                // indexes the account list directly.
                AccountEntity accountEntity = accountEntityList.get(position);
                if (!accountEntity.isLogin()) {
                    changeLoginUser(accountEntity.getAccount(), accountEntity.getPassword());
                }
            }
        });
    }

    /**
     * Loads stored accounts, then makes the credentials saved in "DB_PER" the logged-in entry and
     * appends it at the end. The merged list is written back at once.
     */
    private void initData() {
        getAccountsData();
        SharedPreferences pref = getSharedPreferences("DB_PER", Context.MODE_PRIVATE);
        String loginUserName = pref.getString("K_SAVED_ACCOUNT", "");
        String loginPassword = pref.getString("K_SAVED_PASSWORD", "");
        AccountEntity accountEntity = new AccountEntity();
        accountEntity.setAccount(loginUserName);
        accountEntity.setPassword(loginPassword);
        accountEntity.setIsLogin(true);
        // contains/remove depend on AccountEntity.equals; removing first keeps one entry per
        // match, replaced by the fresh object with the current password and login flag.
        if (accountEntityList.contains(accountEntity)) {
            accountEntityList.remove(accountEntity);
        }
        accountEntityList.add(accountEntity);
        saveAccountsData();
    }

    /**
     * Appends stored accounts to the list and marks exactly those whose account equals the
     * application's login name as logged in. With no stored JSON the list is left unchanged.
     */
    private void getAccountsData() {
        ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
        String loginAccount = app.getLoginUserName();
        SharedPreferences sp = getSharedPreferences(spName, Context.MODE_PRIVATE);
        String json = sp.getString(key, null);
        // A null JSON string yields a null list, handled below.
        List<AccountEntity> list = JSON.parseArray(json, AccountEntity.class);
        if (list != null) {
            accountEntityList.addAll(list);
        }
        for (AccountEntity accountEntity : accountEntityList) {
            // getAccount() is called on each entry, so an entry parsed without an account value
            // would throw here.
            if (accountEntity.getAccount().equals(loginAccount)) {
                accountEntity.setIsLogin(true);
            } else {
                accountEntity.setIsLogin(false);
            }
        }
    }

    /**
     * Overwrites the stored JSON with the current in-memory list; commit writes synchronously.
     */
    private void saveAccountsData() {
        SharedPreferences sp = getSharedPreferences(spName, Context.MODE_PRIVATE);
        String json = JSON.toJSONString(accountEntityList);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Shows a dialog asking for account and password and adds the entry to the in-memory list
     * only; it is persisted by a later saveAccountsData call.
     */
    private void addAccount() {
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_add_friends, (ViewGroup) findViewById(R.id.dialog_add_friends));
        final EditText account = (EditText) view.findViewById(R.id.edt_userid);
        account.setSingleLine(true);
        // Account names are capped at 12 characters.
        account.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        final EditText password = (EditText) view.findViewById(R.id.edt_remark);
        password.setSingleLine(true);
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        password.setHint("输入密码");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("添加账号")
                .setView(view)
                .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty account or password is ignored; note the dialog still closes
                        // because positive buttons dismiss by default.
                        if (!account.getText().toString().equals("") && !password.getText().toString().equals("")) {
                            AccountEntity accountEntity = new AccountEntity();
                            accountEntity.setAccount(account.getText().toString());
                            accountEntity.setPassword(password.getText().toString());
                            // Re-adding an existing account replaces it and moves it to the end of
                            // the list.
                            if (accountEntityList.contains(accountEntity)) {
                                accountEntityList.remove(accountEntity);
                            }
                            accountEntityList.add(accountEntity);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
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

    /**
     * Logs out the current user before the request, so a failed login leaves the app with no user
     * logged in.
     */
    private void changeLoginUser(final String userName, final String password) {
        ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
        app.logout();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("登录中...");
        progressDialog.show();
        LoginRequest.execute(getApplicationContext(), LoginRequest.createParams(userName, password),
                new RequestCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, String error) {
                        progressDialog.dismiss();

                        if (error == null) {
                            // The request reports a rejected login through an "error" key in
                            // result rather than through the error argument.
                            if (!result.containsKey("error")) {
                                Toast.makeText(ManageAccountActivity.this, "Login Success", Toast.LENGTH_SHORT).show();
                                adapter.notifyDataSetChanged();

                                ACache contDayCache = ACache.get(ManageAccountActivity.this, "contDay");
                                // Missing "contdays" is stored as "0" so later readers of the
                                // cache always find a value.
                                if (result.get("contdays") != null) {
                                    contDayCache.put("contDay", (String) result.get("contdays"));
                                } else {
                                    contDayCache.put("contDay", "0");
                                }
                                ACache newsCache = ACache.get(ManageAccountActivity.this, userName + "news");
                                newsCache.put("likeNewsNum", "0");
                                newsCache.put("reNewsNum", "0");
                                newsCache.put("mailNewsNum", "0");
                                newsCache.put("atNewsNum", "0");

                                ByhhAndroidApplication app = (ByhhAndroidApplication) getApplication();
                                app.setLoginUserName(userName);

                                LoginManager loginManager = ByhhAndroidApplication.acquire(ManageAccountActivity.this).getLoginManager();
                                loginManager.loginSuccess();
                                // Remembers the new credentials with both flags set to true, in
                                // the login manager's settings.
                                loginManager.notifyLoginSetting(userName, password, true, true);
                                Intent intent = new Intent(ManageAccountActivity.this, MainActivity.class);
                                // CLEAR_TOP brings an existing MainActivity to the front and drops
                                // activities above it, including this one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("userName", userName);
                                intent.putExtra("contdays", (String) result.get("contdays"));
                                saveAccountsData();
                                startActivity(intent);
                                ManageAccountActivity.this.finish();
                            } else {
                                Toast.makeText(ManageAccountActivity.this, (String) result.get("error"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ManageAccountActivity.this, "login error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Outside edit mode the list is saved silently before leaving; in edit mode the user chooses
     * save, cancel (stay) or discard.
     */
    private void onBackClick() {
        if (!isEdit) {
            saveAccountsData();
            finish();
        } else {
            new AlertDialog.Builder(ManageAccountActivity.this)
                    .setTitle("是否保存修改？")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            saveAccountsData();
                            isEdit = false;
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setNeutralButton("不保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    isEdit = false;
                    finish();
                }
            }).create().show();

        }
    }

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    onBackClick();
                    break;
                case R.id.btn_add_account:
                    addAccount();
                    break;
                case R.id.btn_logout:
                    new AlertDialog.Builder(ManageAccountActivity.this)
                            .setMessage("确定退出当前账号吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(ManageAccountActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("isForceToWaitUserInput", true);
                                    startActivity(intent);
                                    ManageAccountActivity.this.finish();
                                }
                            }).setNegativeButton("取消", null)
                            .create().show();
                    break;
                case R.id.btn_edit_account:
                    // Toggles edit mode; leaving it saves the list and clears each entry's edit
                    // flag so the adapter redraws normal rows.
                    if (isEdit) {
                        isEdit = false;
                        edit.setText("编辑");
                        saveAccountsData();
                        for (AccountEntity accountEntity : accountEntityList) {
                            accountEntity.setIsEdit(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        isEdit = true;
                        edit.setText("完成");
                        for (AccountEntity accountEntity : accountEntityList) {
                            accountEntity.setIsEdit(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

}
