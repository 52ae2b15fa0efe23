/*
 * Finds the app's image directory on external storage, creating it on first use.
 */
package seldetro.byhhandroid.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用在外部存储中的目录。
 */
public class StorageUtil {

    /**
     * 外部存储下的图片目录（byhhImage），不存在时先创建。
     */
    public static File getByhhImagePath(Context context) {
        // Resolved under the external storage root using the name in
        // ConstantsData.SAVE_IMAGE_PATH; mkdirs also creates any missing parents.
        File dir = new File(Environment.getExternalStorageDirectory(), ConstantsData.SAVE_IMAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
