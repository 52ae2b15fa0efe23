/*
 * Stand-in for im.fir.sdk.version.AppVersion of the fir.im SDK (not served by any registry here):
 * the latest release record the update check returns.
 */
package im.fir.sdk.version;

public class AppVersion {
    private final int versionCode;
    private final String versionName;
    private final String changeLog;
    private final String updateUrl;

    public AppVersion(int versionCode, String versionName, String changeLog, String updateUrl) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.changeLog = changeLog;
        this.updateUrl = updateUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    @Override
    public String toString() {
        return "AppVersion{versionCode=" + versionCode + ", versionName=" + versionName
                + ", changeLog=" + changeLog + ", updateUrl=" + updateUrl + "}";
    }
}
