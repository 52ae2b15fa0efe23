/*
 * hashCode agrees with equals by hashing account alone, with null giving 0. So hash-based
 * collections, and list lookups such as contains or remove, find an entry by account even when its
 * password or flags differ.
 */
package seldetro.byhhandroid.beans;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 账号管理中保存的一个账号，以 JSON 列表存放在 SharedPreferences 中；两个对象账号相同即视为相等。
 */
public class AccountEntity {
    private String account;
    private String password;
    //isXxx()与setIsXxx()在fastjson中属性名不同，这里固定JSON键名，保证存取一致
    @JSONField(name = "isLogin")
    private boolean isLogin;//是否为当前登录的账号
    @JSONField(serialize = false, deserialize = false)
    private boolean isEdit;//是否处于编辑（删除）模式，属于界面状态，不存入 JSON

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccountEntity)) return false;
        String other = ((AccountEntity) o).account;
        // Two null accounts count as equal, and hashCode gives them the same 0.
        return account == null ? other == null : account.equals(other);
    }

    @Override
    public int hashCode() {
        return account == null ? 0 : account.hashCode();
    }
}
