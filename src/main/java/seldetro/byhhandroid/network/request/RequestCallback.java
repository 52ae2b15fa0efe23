package seldetro.byhhandroid.network.request;

import java.util.Map;

public interface RequestCallback {
    /**
     * 数据返回回调接口
     *
     * @param data map 数据
     */
    void onResult(Map<String, Object> data, String error);
}
