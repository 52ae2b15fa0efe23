/*
 * Keeps the login preferences (account, password, remember flag and auto-login flag), loaded from
 * the DB_PER shared preferences when the manager is constructed, along with a process-wide
 * logged-in flag. After a login, notifyLoginSetting compares the new values with the cached ones,
 * writes all four back when any changed, records the account on a lazily created UserInfo and
 * marks the app as logged in. doAutoLogin replays the cached account and password through
 * LoginRequest. Only isLogin is static and shared; every other field belongs to one instance.
 */
package seldetro.byhhandroid.usermanager;

import android.content.Context;
import android.content.SharedPreferences;

import seldetro.byhhandroid.beans.UserInfo;
import seldetro.byhhandroid.network.request.LoginRequest;
import seldetro.byhhandroid.network.request.RequestCallback;

import java.util.Map;

import static seldetro.byhhandroid.utils.ConstantsData.DB_PER;
import static seldetro.byhhandroid.utils.ConstantsData.K_BOOL_AUTO_LOGIN;
import static seldetro.byhhandroid.utils.ConstantsData.K_BOOL_SAVED_LOGIN_DATA;
import static seldetro.byhhandroid.utils.ConstantsData.K_SAVED_ACCOUNT;
import static seldetro.byhhandroid.utils.ConstantsData.K_SAVED_PASSWORD;

public class LoginManager{

    private UserInfo userInfo;

    private Context context;

    /**
     * Stays null unless the remember flag was stored as true, or until notifyLoginSetting or the
     * setter assigns it.
     */
    private String savedAccount;

    private String savedPassword;

    private boolean hasSavedLoginData;

    private boolean isAutoLogin;

    /**
     * Static, so every LoginManager and the static accessors see the same value.
     */
    private static boolean isLogin = false;

    public LoginManager(Context context) {
        this.context = context;
        initLoginSetting();
    }

    private void initLoginSetting() {
        SharedPreferences sp = context.getSharedPreferences(DB_PER, Context.MODE_PRIVATE);
        hasSavedLoginData = sp.getBoolean(K_BOOL_SAVED_LOGIN_DATA, false);
        // Account and password are read only when the remember flag is set; otherwise both stay
        // null.
        if (hasSavedLoginData) {
            savedAccount = sp.getString(K_SAVED_ACCOUNT, "");
            savedPassword = sp.getString(K_SAVED_PASSWORD, "");
        }
        isAutoLogin = sp.getBoolean(K_BOOL_AUTO_LOGIN, false);
    }

    public void notifyLoginSetting(String account, String password, boolean isRememberPassword, boolean isAutoLogin) {
        boolean isDataChanged = false;
        // account and password must be non-null; a null cached value compares unequal and counts
        // as a change.
        if (!account.equals(savedAccount)){
            savedAccount = account;
            isDataChanged = true;
        }
        // The user id is refreshed on every call, even when the account did not change.
        userInfo().setUserId(savedAccount);
        if (!password.equals(savedPassword)) {
            savedPassword = password;
            isDataChanged = true;
        }
        if (isRememberPassword != hasSavedLoginData) {
            hasSavedLoginData = isRememberPassword;
            isDataChanged = true;
        }
        if (isAutoLogin != this.isAutoLogin) {
            this.isAutoLogin = isAutoLogin;
            isDataChanged = true;
        }
        // All four keys are written together whenever any one changed, including account and
        // password while the remember flag is false; commit writes synchronously.
        if (isDataChanged){
            SharedPreferences sp = context.getSharedPreferences(DB_PER, Context.MODE_PRIVATE);
            sp.edit().putBoolean(K_BOOL_AUTO_LOGIN, this.isAutoLogin)
                    .putBoolean(K_BOOL_SAVED_LOGIN_DATA, hasSavedLoginData)
                    .putString(K_SAVED_ACCOUNT, savedAccount)
                    .putString(K_SAVED_PASSWORD, savedPassword)
                    .commit();
        }
        // The app is marked logged in whether or not anything was saved.
        loginSuccess();
    }

    public void loginSuccess() {
        isLogin = true;
    }

    public void doAutoLogin(RequestCallback callback) {
        // If nothing was loaded or set, both arguments are null here.
        Map<String, String> params = LoginRequest.createParams(savedAccount, savedPassword);
        LoginRequest.execute(context, params, callback);
    }

    public UserInfo userInfo() {
        // Created on first access and then reused for the lifetime of this manager.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setIsAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public boolean isHasSavedLoginData() {
        return hasSavedLoginData;
    }

    public void setHasSavedLoginData(boolean hasSavedLoginData) {
        this.hasSavedLoginData = hasSavedLoginData;
    }

    public String getSavedAccount() {
        return savedAccount;
    }

    public void setSavedAccount(String savedAccount) {
        this.savedAccount = savedAccount;
    }

    public String getSavedPassword() {
        return savedPassword;
    }

    public void setSavedPassword(String savedPassword) {
        this.savedPassword = savedPassword;
    }
    public static boolean isLogin() {
        return isLogin;
    }

    public static void setIsLogin(boolean loggedIn) {
        isLogin = loggedIn;
    }
}
