/*
 * Loads data for two fixed feed URLs, the top-ten list and the recommendations, first from a small
 * DiskLruCache and then from the network, and hands each new list to the listener registered for
 * that URL. A caller starts with getCacheDataByListener, which registers the listener, creates a
 * fresh container for the URL and calls refreshData. The container keeps the latest list in
 * memory. A successful network reply replaces that list, notifies the listener and writes the list
 * back to disk on a background thread, while a failed reply sends a local broadcast instead. Disk
 * entries are keyed by the MD5 hex of the URL.
 */
package seldetro.byhhandroid.datacache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jakewharton.disklrucache.DiskLruCache;

import seldetro.byhhandroid.beans.Item;
import seldetro.byhhandroid.beans.PostsIntroduction;
import seldetro.byhhandroid.network.request.MoreCommendRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.Top10Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CacheDataAcquirer接口实现类
 * 内部使用Map维持数据容器进行最新数据的获取以及当前数据的缓存操作
 * 对数据缓存采用第三方开源项目DiskLruCache实现
 */

public class CacheDataAcquirerImpl implements CacheDataAcquirer {

    /**
     * Names the cache subdirectory and the type passed to getDiskLruCache for content entries.
     */
    public static final String CACHE_TYPE_CONTENT = "content";
    /**
     * Holds one listener per URL; registering again for the same URL replaces the earlier
     * listener.
     */
    private Map<String, CacheManager.DataChangedListener> dataChangedListeners;
    /**
     * Holds one container per URL. initCacheDataContainer replaces it each time it runs for that
     * URL, so a second getCacheDataByListener call starts again from disk with a new, unloaded
     * list.
     */
    private Map<String, CacheDataContainer> cacheDataContainers;

    public CacheDataAcquirerImpl(){
        dataChangedListeners = new HashMap<>();
        cacheDataContainers = new HashMap<>();
    }

    /**
     * Only the two feed URLs get a container; refreshData and cacheData look up a container by URL
     * and expect one to exist for the URL they are given.
     */
    private void initCacheDataContainer(Context context, String url){
        switch (url){
            case "http://bbs.whnet.edu.cn/xml/posttop10.xml":
            case "http://bbs.whnet.edu.cn/morecommend.xml":
                cacheDataContainers.put(url, getTop10OrRecommendationContainer());
                break;
            default:
                break;
        }
    }

    @Override
    public void getCacheDataByListener(Context context, String url, CacheManager.DataChangedListener listener) {
        // The listener must be registered before refreshData runs, because changeData looks it up
        // by URL when the first data arrives.
        registerDataChangedListener(url, listener);
        initCacheDataContainer(context, url);
        //根据缓存是否存在执行相应的操作
        refreshData(context, url);
    }

    @Override
    public void registerDataChangedListener(String url, CacheManager.DataChangedListener listener) {
        dataChangedListeners.put(url, listener);
    }

    @Override
    public void refreshData(Context context, String url){
        // Delegates to the URL's container, which picks the disk read or a network request
        // according to whether its list is null.
        cacheDataContainers.get(url).refreshData(context, url);
    }

    @Override
    public void cacheData(Context context, String url){
        cacheDataContainers.get(url).cacheData(context, url);
    }

    /**
     * 十大与推荐的数据容器，存放原始数据以及实现刷新和缓存操作
     * @return 数据容器
     */
    private CacheDataContainer getTop10OrRecommendationContainer(){
        return new CacheDataContainer() {
            // A null list means nothing has been loaded yet, or the memory was released after a
            // disk write; an empty list means a disk read is under way or found no entry.
            private List<Object> listData;

            //通知数据发生变化，并把变化保存
            private synchronized void changeData(List<Object> data, String url){
                // Synchronized on the container, sharing its lock with cacheData, so the list is
                // never serialized while it is being cleared and refilled.
                CacheManager.DataChangedListener dataChangedListener = dataChangedListeners.get(url);
                if(listData == null){
                    listData = new ArrayList<>();
                }
                listData.clear();
                listData.addAll(data);
                // The listener receives this same list instance, so a later changeData on the same
                // list clears and refills what the listener holds.
                dataChangedListener.onDataChanged(listData);
            }

            //检查是否有存储的数据，有则加载解析并调用changeData()，然后请求网络
            @Override
            public void refreshData(final Context context, final String url){
                // On the first call the list is made non-null at once and the disk is read on a
                // new thread, which ends by calling refreshData again and so takes the network
                // branch. For example, a cold start with a cached top-ten entry gives the listener
                // the disk copy first and the network copy after it.
                if(listData == null){
                    listData = new ArrayList<>();
                    //异步读取本地缓存
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Hashing the URL gives a key made only of lowercase hex characters,
                            // which DiskLruCache accepts as an entry key.
                            String key = hashKeyForDisk(url);
                            DiskLruCache diskLruCache = getDiskLruCache(context, CACHE_TYPE_CONTENT);
                            try {
                                DiskLruCache.Snapshot snapshot= null;
                                if(diskLruCache != null){
                                    snapshot = diskLruCache.get(key);
                                }
                                if(snapshot != null){//缓存中存在
                                    // Only stream index 0 is read, matching the single value per
                                    // entry set when the cache is opened.
                                    InputStream in = snapshot.getInputStream(0);
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                    StringBuffer buff = new StringBuffer();
                                    String line = reader.readLine();
                                    // Lines are joined back together with '\n', so the text passed
                                    // to the JSON parser keeps its line breaks.
                                    while(line != null){
                                        buff.append(line);
                                        buff.append('\n');
                                        line = reader.readLine();
                                    }
                                    reader.close();
                                    in.close();
                                    List data;
                                    // The stored JSON carries no type tag, so the element class is
                                    // chosen by URL: PostsIntroduction for the top ten and Item
                                    // for the recommendations.
                                    if(url.equals("http://bbs.whnet.edu.cn/xml/posttop10.xml")){
                                        data = JSON.parseArray(buff.toString(), PostsIntroduction.class);
                                    }else {
                                        data = JSON.parseArray(buff.toString(), Item.class);
                                    }
                                    changeData(data, url);
                                }
                                if(diskLruCache != null){
                                    // Each read and each write opens its own DiskLruCache and
                                    // closes it afterwards, so no cache handle lives on between
                                    // calls.
                                    diskLruCache.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Runs whether or not disk data was found or the read threw an
                            // IOException, so the network request follows the disk attempt.
                            refreshData(context, url);
                        }

                    }).start();
                }else{
                    // A non-null list leads to the network; the two cases differ only in which
                    // request they send.
                    switch (url){
                        case "http://bbs.whnet.edu.cn/xml/posttop10.xml":
                            Top10Request.execute(context, new RequestCallback(){
                                @Override
                                public void onResult(Map<String, Object> result, String error) {
                                    if(error == null){
                                        // On success the list is replaced and the listener told
                                        // first, then cacheData runs, so the new list is what gets
                                        // written to disk.
                                        ArrayList data = (ArrayList)result.get("result_data");
                                        changeData(data,url);
                                        cacheData(context, url);
                                    }else {
                                        // On failure the in-memory list and the disk copy are left
                                        // unchanged; the UI learns of the failure only through
                                        // this local broadcast action.
                                        Intent intent = new Intent();
                                        intent.setAction("ACTION_QUEST_NETWORK_FAILED");
                                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                                        localBroadcastManager.sendBroadcast(intent);
                                    }
                                }
                            });
                            break;
                        case "http://bbs.whnet.edu.cn/morecommend.xml":
                            MoreCommendRequest.execute(context,new RequestCallback() {
                                @Override
                                public void onResult(Map<String, Object> result, String error) {
                                    if(error == null){
                                        ArrayList data = (ArrayList)result.get("result_data");
                                        changeData(data,url);
                                        cacheData(context, url);
                                    }else {
                                        Intent intent = new Intent();
                                        intent.setAction("ACTION_QUEST_NETWORK_FAILED");
                                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                                        localBroadcastManager.sendBroadcast(intent);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

            }

            //异步缓存数据
            @Override
            public synchronized void cacheData(final Context context, final String url) {
                // An empty list is the placeholder set before the first read, not data to keep.
                if(listData == null || listData.isEmpty()){
                    Log.i("CacheDataAcquireImpl", url+"->list data is null or empty");
                }else {
                    final CacheManager.DataCachedListener dataCachedListener = new CacheManager.DataCachedListener() {
                        @Override
                        public void onDataCachedFinish(boolean isSuccess) {
                            // With the list released, the next refreshData on this container
                            // starts over with a disk read before going to the network.
                            listData = null;//释放内存
                        }
                    };
                    // Serialized here, under the same lock as changeData, so the thread below
                    // writes a whole list.
                    final String listJson = JSON.toJSONString(listData);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("CacheDataAcquireImpl", url+"->"+listJson);
                            DiskLruCache diskLruCache = getDiskLruCache(context, CACHE_TYPE_CONTENT);
                            try {
                                String key = hashKeyForDisk(url);
                                // The edit is committed only if the write succeeds and aborted
                                // otherwise; flush and close follow in both cases.
                                DiskLruCache.Editor editor = diskLruCache == null ? null : diskLruCache.edit(key);
                                if(editor == null){
                                    throw new IOException(url + "->diskLruCache not open or key in edit");
                                }
                                try{
                                    OutputStream out = editor.newOutputStream(0);
                                    // getBytes uses the platform default charset, and the
                                    // InputStreamReader on the read path uses the same default, so
                                    // writing and reading match on one device.
                                    out.write(listJson.getBytes());
                                    out.close();
                                    editor.commit();
                                    Log.i("CacheDataAcquireImpl", url+"->diskLruCache commit");
                                }catch (IOException e){
                                    editor.abort();
                                    Log.i("CacheDataAcquireImpl", url+"->diskLruCache abort");
                                }
                                diskLruCache.flush();
                                diskLruCache.close();
                                // Also reports true after an aborted edit; false comes only from
                                // an IOException outside the inner catch, or a cache that did not
                                // open.
                                dataCachedListener.onDataCachedFinish(true);
                            } catch (IOException e) {
                                e.printStackTrace();
                                //数据缓存失败
                                dataCachedListener.onDataCachedFinish(false);
                            }
                        }
                    }).start();
                }
            }

        };
    }

    /**
     * 返回对应类型的DiskLruCache类对象
     * @param context
     * @param type
     * @return
     */
    private DiskLruCache getDiskLruCache(Context context, String type){
        // Stays null when opening fails; both callers check for null before using the cache.
        DiskLruCache diskLruCache = null;
        // Opening with the app's versionCode makes DiskLruCache discard existing entries once an
        // update changes that code. Each entry holds one value, and the size limit is 1024*10 =
        // 10240 bytes, above which the least recently used entries are evicted.
        try {
            File cacheDir = getDiskCacheDir(context, type);
            if(!cacheDir.exists()){
                cacheDir.mkdirs();//创建目录
            }
            //目前设置成最大空间为10kb
            diskLruCache = DiskLruCache.open(cacheDir, getAppVersion(context), 1, 1024*10);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return diskLruCache;
    }

    /**
     * 返回缓存文件的路径
     * @param context
     * @param uniqueName
     * @return
     */
    private File getDiskCacheDir(Context context, String uniqueName){
        // Uses the external cache directory when storage is mounted or not removable, and the
        // internal one otherwise; the type name is appended, so content entries live in a
        // "content" subdirectory.
        final String cachePath;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()){
            cachePath = context.getExternalCacheDir().getPath();
        }else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath+File.separator+uniqueName);
    }

    private int getAppVersion(Context context){
        try {
            // Reads versionCode from the installed package's info; if the lookup fails, 1 is used
            // so the cache can still open.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 对链接进行MD5哈希命名
     * @param key
     * @return
     */
    public String hashKeyForDisk(String key){
        // MD5 yields 16 bytes, which become a 32-character lowercase hex string. If MD5 is
        // unavailable, the decimal String.hashCode is used instead, and it can begin with a minus
        // sign.
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private String bytesToHexString(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF makes negative bytes print as unsigned: -1 gives "ff", while 10
            // gives "a", which is padded to "0a" so that every byte takes two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if(hex.length() == 1){
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    //定义缓存数据容器的接口，不同url对应的接口实现不相同，所以采用多态处理。
    public interface CacheDataContainer{
        public void refreshData(Context context, String url);
        public void cacheData(Context context, String url);
    }
}
