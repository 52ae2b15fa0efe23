/*
 * Handles the result of a remote app-version check. It compares the installed versionCode with the
 * reported one. When the remote code is higher, it shows a dialog with the current version, the
 * latest version and the change log, plus a button that opens the update URL. A manual check that
 * finds nothing newer shows a short toast, while an automatic one stays silent. Start, finish and
 * failure are only logged.
 */
package seldetro.byhhandroid.Version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import im.fir.sdk.callback.VersionCheckCallback;
import im.fir.sdk.version.AppVersion;

public class MyVersionCheckCallBack extends VersionCheckCallback {

    private Context context;
    /**
     * True unless set otherwise; false marks a check the user started, which is the only case that
     * reports being up to date.
     */
    private boolean isAutoChecked = true;

    public MyVersionCheckCallBack(Context context) {
        this.context = context;
    }

    public MyVersionCheckCallBack(Context context, boolean isAutoChecked) {
        this.context = context;
        this.isAutoChecked = isAutoChecked;
    }

    @Override
    public void onSuccess(final AppVersion appVersion, boolean isLatest) {
        Log.d("checkVersion", "appVersion: " + appVersion + " boolean: " + isLatest);
        // Fallback values when the package lookup fails: an empty name and code 1, so any remote
        // code above 1 still counts as newer.
        String localAppVersionName = "";
        int localAppVersionCode = 1;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            localAppVersionName = info.versionName;
            localAppVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both conditions must hold. For example, with isLatest true, a local code of 5 and a
        // remote code of 6 open the dialog, while a remote 5 falls through to the toast branch.
        if (isLatest && localAppVersionCode < appVersion.getVersionCode()) {
            // The context must be able to host a dialog, such as an Activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("发现新版本 是否更新？");
            builder.setMessage("当前版本：" + localAppVersionName
                    + "\n最新版本：" + appVersion.getVersionName()
                    + "\n更新日志：\n" + appVersion.getChangeLog());
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String url = appVersion.getUpdateUrl();
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            context.startActivity(intent);
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else if (!isAutoChecked) {
            Toast.makeText(context, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFail(Request request, Exception e) {
        Log.d("checkVersion", "fail: " + request + " exception: " + e);
    }

    @Override
    public void onStart() {
        Log.d("checkVersion", "onStart");
    }

    @Override
    public void onFinish() {
        Log.d("checkVersion", "onFinish");
    }
}
