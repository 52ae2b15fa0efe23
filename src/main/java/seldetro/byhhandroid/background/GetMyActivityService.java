/*
 * Polls the forum on a Timer for new news items (likes, replies, mentions) and for inbox mail, and
 * raises one notification per kind when the count of unseen items has changed since the last poll.
 * Per-user state lives in an ACache named after the login user plus "news". It holds the cached
 * item lists, which serve as the set of items already seen, and the last reported count for each
 * kind. The poll interval, which kinds are polled, and sound and vibration all come from
 * SettingInfoManager.
 */
package seldetro.byhhandroid.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import seldetro.byhhandroid.ByhhAndroidApplication;
import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.MailEntity;
import seldetro.byhhandroid.beans.MyNewsEntity;
import seldetro.byhhandroid.datacache.ACache;
import seldetro.byhhandroid.network.request.GetMyNewsListRequest;
import seldetro.byhhandroid.network.request.MyMailsRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.activities.MessageActivity;
import seldetro.byhhandroid.utils.SettingInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GetMyActivityService extends Service {

    /**
     * Default of 30 seconds, kept when the stored setting is none of 0 to 3.
     */
    private long timeInterval = 1000 * 30;
    private SettingInfoManager settingInfoManager;
    private Timer timer;

    public GetMyActivityService() {
    }

    @Override
    public void onCreate() {
        settingInfoManager = new SettingInfoManager(this);
        int time = settingInfoManager.getTimeInterval();
        // Maps the setting index to milliseconds: 0 is 30 s, 1 is 5 min, 2 is 15 min and 3 is 30
        // min.
        switch (time) {
            case 0:
                timeInterval = 30000;
                break;
            case 1:
                timeInterval = 300000;
                break;
            case 2:
                timeInterval = 900000;
                break;
            case 3:
                timeInterval = 1800000;
                break;
        }
        // The task rereads the remind switches on every run, so turning one off takes effect at
        // the next tick without restarting the service; the interval itself is fixed at creation.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                Log.d("service", "send request");
                if (settingInfoManager.isRemindNewsOn()) {
                    getNewsFromNetwork();
                }
                if (settingInfoManager.isRemindMailsOn()) {
                    getMailsFromNetwork();
                }
            }
        };

        timer = new Timer();
        // A zero delay runs the first poll at once; later runs repeat at a fixed delay on the
        // timer's own background thread.
        timer.schedule(task, 0, timeInterval);
    }

    @Override
    public void onDestroy() {
        // Stops future polls; a run already in progress still finishes.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so clients can only start and stop this service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void getNewsFromNetwork() {
        GetMyNewsListRequest.execute(this, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, String error) {
                // Results are used only when there is no error and the payload is present;
                // otherwise this tick changes nothing.
                if (error == null && resultMap.get("result_data") != null) {
                    int likeNum = 0;
                    int reNum = 0;
                    int atNum = 0;
                    List<MyNewsEntity> allData = (List<MyNewsEntity>) resultMap.get("result_data");
                    // The mail poll uses the same cache name, so both kinds share one per-user
                    // store.
                    ACache aCache = ACache.get(GetMyActivityService.this, ((ByhhAndroidApplication) getApplication()).getLoginUserName() + "news");
                    List<MyNewsEntity> likeData = (List<MyNewsEntity>) aCache.getAsObject("likeNews");
                    List<MyNewsEntity> reData = (List<MyNewsEntity>) aCache.getAsObject("reNews");
                    List<MyNewsEntity> atData = (List<MyNewsEntity>) aCache.getAsObject("atNews");
                    if (likeData == null)
                        likeData = new ArrayList<>();
                    if (reData == null)
                        reData = new ArrayList<>();
                    if (atData == null)
                        atData = new ArrayList<>();
                    // An item counts as new when no cached item of its type has the same file
                    // name. Adding it at the front of the working list makes a repeat within this
                    // batch count only once. These lists are not written back to the cache here,
                    // so they matter only for this poll.
                    if (allData != null) {
                        for (int i = 0; i < allData.size(); i++) {
                            if ("Like".equals(allData.get(i).getNewsType()) && !contains(likeData, allData.get(i))) {
                                likeNum++;
                                likeData.add(0, allData.get(i));
                            }
                            if ("Re".equals(allData.get(i).getNewsType()) && !contains(reData, allData.get(i))) {
                                reNum++;
                                reData.add(0, allData.get(i));
                            }
                            if ("@".equals(allData.get(i).getNewsType()) && !contains(atData, allData.get(i))) {
                                atNum++;
                                atData.add(0, allData.get(i));
                            }
                        }
                    }
                    // Seeds missing counters with "0" so the comparisons below never call equals
                    // on null.
                    if (aCache.getAsString("likeNewsNum") == null)
                        aCache.put("likeNewsNum", "0");
                    if (aCache.getAsString("reNewsNum") == null)
                        aCache.put("reNewsNum", "0");
                    if (aCache.getAsString("atNewsNum") == null)
                        aCache.put("atNewsNum", "0");
                    // Notifies only when there are new items and their count differs from the
                    // stored one. With 3 new mentions and a stored "3" nothing is shown; with a
                    // stored "2" a notice for 3 appears.
                    if (atNum != 0 && !aCache.getAsString("atNewsNum").equals(Integer.toString(atNum))) {
                        sendNotification("AT_NEWS", "有" + atNum + "个人@了你");
                    }
                    if (reNum != 0 && !aCache.getAsString("reNewsNum").equals(Integer.toString(reNum))) {
                        sendNotification("RE_NEWS", "您收到了" + reNum + "条回复");
                    }
                    if (likeNum != 0 && !aCache.getAsString("likeNewsNum").equals(Integer.toString(likeNum))) {
                        sendNotification("LIKE_NEWS", "您收到了" + likeNum + "个赞");
                    }
                    // Stores this poll's counts, including 0, so a later poll with the same
                    // nonzero count stays silent.
                    aCache.put("likeNewsNum", Integer.toString(likeNum));
                    aCache.put("reNewsNum", Integer.toString(reNum));
                    aCache.put("atNewsNum", Integer.toString(atNum));
                }
            }
        });
    }

    private void getMailsFromNetwork() {
        MyMailsRequest.execute(this, RequestType.INBOX_MAIL, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, String error) {
                if (error == null) {
                    List<MailEntity> allData = (List<MailEntity>) resultMap.get("result_data");
                    if (allData != null) {
                        int mailNum = 0;
                        ACache aCache = ACache.get(GetMyActivityService.this, ((ByhhAndroidApplication) getApplication()).getLoginUserName() + "news");
                        // Mails are compared against the cached "mailNews" list by file name; only
                        // the count is updated here.
                        List<MailEntity> listData = (List<MailEntity>) aCache.getAsObject("mailNews");
                        if (listData == null)
                            listData = new ArrayList<>();
                        for (int i = 0; i < allData.size(); i++) {
                            if (!contains(listData, allData.get(i)))
                                mailNum++;
                        }
                        if (aCache.getAsString("mailNewsNum") == null)
                            aCache.put("mailNewsNum", "0");
                        // Same rule as for news: a notice appears only for a nonzero count that
                        // differs from the stored "mailNewsNum".
                        if (mailNum != 0 && !aCache.getAsString("mailNewsNum").equals(Integer.toString(mailNum))) {
                            Log.d("mailNum", "" + mailNum);
                            Log.d("cacheNum", aCache.getAsString("mailNewsNum"));
                            sendNotification("MAIL_NEWS", "您收到了" + mailNum + "封邮件");
                        }
                        aCache.put("mailNewsNum", Integer.toString(mailNum));
                    }
                }
            }
        });
    }

    /**
     * Each kind gets a fixed id that serves as both the PendingIntent request code and the
     * notification id. Each kind therefore keeps one notification, which a later one of the same
     * kind replaces. An unknown type falls back to id 0 with no position extra.
     */
    private void sendNotification(String type, String notificationMsg) {
        int intentId = 0;
        Intent notificationIntent = new Intent(this, MessageActivity.class);
        notificationIntent.putExtra("userName", ((ByhhAndroidApplication) getApplication()).getLoginUserName());
        switch (type) {
            case "LIKE_NEWS":
                notificationIntent.putExtra("noReadMsgPos", 0);
                intentId = 0;
                break;
            case "RE_NEWS":
                notificationIntent.putExtra("noReadMsgPos", 1);
                intentId = 1;
                break;
            case "MAIL_NEWS":
                notificationIntent.putExtra("noReadMsgPos", 2);
                intentId = 2;
                break;
            case "AT_NEWS":
                notificationIntent.putExtra("noReadMsgPos", 3);
                intentId = 3;
                break;
        }
        // FLAG_CANCEL_CURRENT drops any older PendingIntent with the same id, so the new extras
        // are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, intentId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle("白云黄鹤BBS")
                .setContentText(notificationMsg)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setOngoing(true);
        Notification notification = builder.getNotification();
        if (settingInfoManager.isVibrateOn()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (settingInfoManager.isVoiceOn()) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        // Plain assignment replaces every flag the builder set, including the ongoing flag from
        // setOngoing. Only auto-cancel remains, so a tap dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager)
                getSystemService(Service.NOTIFICATION_SERVICE);
        manager.notify(intentId, notification);
    }

    /**
     * Linear search by file name; an empty list gives false.
     */
    private boolean contains(List<MyNewsEntity> list, MyNewsEntity data) {
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFileName().equals(data.getFileName())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Same file-name match, for mails.
     */
    private boolean contains(List<MailEntity> list, MailEntity data) {
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFileName().equals(data.getFileName())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

}
