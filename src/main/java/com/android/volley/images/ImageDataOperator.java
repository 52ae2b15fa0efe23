/*
 * Target that shows image bytes, or an Android resource id when no bytes are usable.
 */
package com.android.volley.images;

public interface ImageDataOperator {

    public void setImageData(byte[] data);

    public void setImageResource(int resId);
}
