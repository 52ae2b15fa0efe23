/*
 * Holds one user's profile values. Every value is kept as a string exactly as it was set, whether
 * it is numeric or not, and some level fields carry HTML font markup rather than plain text. Each
 * getter returns its field unchanged and each setter overwrites it with no parsing or checking, so
 * converting numbers or stripping markup is left to the caller.
 */
package seldetro.byhhandroid.beans;

/**
 * No constructor is declared, so every field starts as null until its setter runs.
 */
public class UserInfo {
    //"用户ID"
    private String userId;
    //"用户昵称"
    private String nickName;
    //"注册天数": "1638",
    private String numLogins;
    //"性别": "M",
    private String gender;
    //"星座": "Taurus",
    private String horoscope;
    //"最后登陆": "2016-05-31 20:27:01",
    private String lastLogin;
    //"信件数": "0",
    private String newMail;
    //"文章数": "271",
    private String numPosts;
    //"等级 (文章数)": "Half State",
    private String strPosts;
    //"上网次数": "31",
    private String netAge;
    //"等级 (上网次数)": "<FONT COLOR='red'>～Newbie～</FONT>",
    private String strNetage;
    //"生命力": "365",
    private String life;
    //"经验值": "9436",
    private String exp;
    //"等级 (经验值)": "[～Newbie～]",
    private String strExp;
    //"金钱": "1124645",
    private String money;
    //"等级 (金钱)": "<FONT COLOR='red'>Millionnaire!</FONT>",
    private String strMoney;
    //"勋章": "0",
    private String medals;
    //"等级 (勋章)": "",
    private String strMedals;
    //"职务": "guest",
    private String duty;
    //"个人说明档": "",
    private String individual;
    //"在线状态": "在线",
    private String onlineState;
    //"个人说明档"链接
    private String explanation;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns digits as text; parse them before doing any arithmetic, and expect null if the value
     * was never set.
     */
    public String getNumLogins() {
        return numLogins;
    }

    public void setNumLogins(String numLogins) {
        this.numLogins = numLogins;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public void setHoroscope(String horoscope) {
        this.horoscope = horoscope;
    }

    /**
     * Returns the timestamp as text in a year-month-day hour:minute:second layout, not as a date
     * object, so ordering or comparing it needs parsing first.
     */
    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getNewMail() {
        return newMail;
    }

    public void setNewMail(String newMail) {
        this.newMail = newMail;
    }

    public String getNumPosts() {
        return numPosts;
    }

    public void setNumPosts(String numPosts) {
        this.numPosts = numPosts;
    }

    public String getStrPosts() {
        return strPosts;
    }

    public void setStrPosts(String strPosts) {
        this.strPosts = strPosts;
    }

    public String getNetAge() {
        return netAge;
    }

    public void setNetAge(String netAge) {
        this.netAge = netAge;
    }

    /**
     * The value may contain an HTML FONT tag with a color attribute, so a plain text view shows
     * the tags literally unless the caller renders or strips them.
     */
    public String getStrNetage() {
        return strNetage;
    }

    public void setStrNetage(String strNetage) {
        this.strNetage = strNetage;
    }

    public String getLife() {
        return life;
    }

    public void setLife(String life) {
        this.life = life;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    /**
     * This level is wrapped in square brackets rather than FONT markup, so the level fields do not
     * share one format.
     */
    public String getStrExp() {
        return strExp;
    }

    public void setStrExp(String strExp) {
        this.strExp = strExp;
    }

    /**
     * The amount is a digit string, and nothing here limits how many digits it may hold.
     */
    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Like strNetage, this value may carry FONT markup.
     */
    public String getStrMoney() {
        return strMoney;
    }

    public void setStrMoney(String strMoney) {
        this.strMoney = strMoney;
    }

    public String getMedals() {
        return medals;
    }

    public void setMedals(String medals) {
        this.medals = medals;
    }

    public String getStrMedals() {
        return strMedals;
    }

    public void setStrMedals(String strMedals) {
        this.strMedals = strMedals;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getIndividual() {
        return individual;
    }

    public void setIndividual(String individual) {
        this.individual = individual;
    }

    public String getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(String onlineState) {
        this.onlineState = onlineState;
    }

    /**
     * Holds a link to the profile description, separate from the description text kept in
     * individual.
     */
    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }
}
