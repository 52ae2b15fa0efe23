/*
 * Stand-in for the load-more footer of the zrc.widget pull-to-refresh library (not served by
 * any registry here). ZrcListView draws it below the last row while load-more is enabled.
 */
package zrc.widget;

import android.content.Context;

public class SimpleFooter extends SimpleHeader {

    public SimpleFooter(Context context) {
        super(context);
    }
}
