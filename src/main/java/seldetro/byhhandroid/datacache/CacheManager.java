/*
 * Gives every caller the same CacheDataAcquirerImpl, created by the holder class on the first
 * getCacheDataAcquirer call; JVM class initialization ensures it is created once, even across
 * threads.
 */
package seldetro.byhhandroid.datacache;

/**
 * 缓存管理的代理，向自身暴露获取数据的接口
 * getCacheDataAcquirer: 由CacheDataAcquirerImpl类实现
 */

public class CacheManager {
    public static CacheDataAcquirer getCacheDataAcquirer(){
        return InstanceHolder.mCacheDataAcquirer;
    }

    //数据缓存结束的回调接口
    public interface DataCachedListener{
        void onDataCachedFinish(boolean isSuccess);
    }

    //使用泛型使数据变得灵活
    public interface DataChangedListener<T>{
        void onDataChanged(T object);
    }

    private static class InstanceHolder{
        private static CacheDataAcquirer mCacheDataAcquirer = new CacheDataAcquirerImpl();
    }
}
