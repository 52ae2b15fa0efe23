/*
 * Contract for loading a URL's data through a listener: register the listener, refresh from the
 * disk cache and then the network, and write the current data back to disk.
 */
package seldetro.byhhandroid.datacache;

import android.content.Context;

/**
 * 指定缓存数据获取的策略
 * a.从本地缓存文件获取数据（可选，如果文件不存在则直接从网络获取）
 * b.从网络获取最新数据，获取成功回调onDataChanged通知UI更新
 * c.在获取到数据后会执行数据缓存的操作，供下一次从本地缓存文件获取
 */

public interface CacheDataAcquirer {
    public void getCacheDataByListener(Context context, String url, CacheManager.DataChangedListener listener);
    public void registerDataChangedListener(String url, CacheManager.DataChangedListener listener);
    public void refreshData(Context context, String url);
    public void cacheData(Context context, String url);
}
