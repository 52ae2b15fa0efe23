/*
 * Shows a short toast with the English text "network is not working" in the given context.
 */
package seldetro.byhhandroid.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void toastNetworkNotWorking(Context context){
		Toast.makeText(context, "network is not working", Toast.LENGTH_SHORT).show();
	}
}
