/*
 * Fetches images for Universal Image Loader over HttpURLConnection and attaches the application's
 * current Cookie header to every connection. Redirects are followed by hand, so each hop goes
 * through connectTo and carries the cookies too.
 */
package com.yy.seldetro.htmltextwithpic;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import seldetro.byhhandroid.ByhhAndroidApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloaderWithCookie extends BaseImageDownloader{
    private Context mContext;
    public ImageDownloaderWithCookie(Context context) {
        super(context);
        mContext = context;
    }

    public ImageDownloaderWithCookie(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
        mContext = context;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn = connectTo(imageUri);
        // Any 3xx status counts as a redirect (for example 302 / 100 == 3). After
        // MAX_REDIRECT_COUNT hops, the last connection's stream is returned whatever its status.
        for (int redirectCount = 0; conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT; redirectCount++) {
			String location = conn.getHeaderField("Location");
			conn.disconnect();
			conn = connectTo(location);
        }
        return new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
    }

    private HttpURLConnection connectTo(String url) throws IOException {
        // Escapes characters outside ALLOWED_URI_CHARS and keeps the ones the library allows in
        // URLs.
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = (HttpURLConnection) (new URL(encodedUrl).openConnection());
        ByhhAndroidApplication application = ByhhAndroidApplication.acquire(mContext);
        // Read again for every connection, so cookies changed after a login apply to the next
        // image.
        String cookies = application.loadCookiesHeader();
        conn.setRequestProperty("Cookie", cookies);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.connect();
        return conn;
    }
}
