/*
 * Builds and sends a multipart/form-data POST that uploads one image file to the board's upload
 * endpoint through Volley. uploadImg takes the file name from the path, wraps it in a FormImage
 * whose form field is "up", and adds the request to the queue from RequestFactory. When Volley
 * sends the request, getBodyContentType and getBody read the same per-instance boundary, so the
 * header and the body agree. Decoded responses and errors both reach the caller's single listener,
 * and errors arrive as a string that starts with "Error".
 */
package seldetro.byhhandroid.uploadImage;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import seldetro.byhhandroid.network.request.RequestFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Multipart POST request that uploads a user head image.
 */
public class UploadUserHead extends Request<String> {

    private String PRE_BOUNDARY = "--";
    /**
     * A fresh random value is drawn for each request instance; getBody and getBodyContentType must
     * both use this field, or the server cannot find the part delimiters.
     */
    private String BOUNDARY = UUID.randomUUID().toString();
    private String LINE_END = "\r\n";
    private String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * Raw-typed but only ever given a Listener<String>; deliverResponse passes it the decoded
     * body.
     */
    private Listener mListener;
    private FormImage imageItem;


    public UploadUserHead(String url, FormImage image,
                          Listener<String> listener, ErrorListener errorListener) {
        super(Method.POST, url, errorListener);

        this.mListener = listener;
        this.imageItem = image;
    }


    //@param path
    //                上传的图片路径
    //@param listener
    //                回调接口，失败时收到以"Error"开头的字符串
    public static void uploadImg(Context context, String path, Listener<String> listener){
        // The text after the last '/' becomes the file name, e.g. "/sdcard/a/b.jpg" gives "b.jpg";
        // a path with no slash is used whole.
        String[] strings = path.split("/");
        FormImage image = new FormImage(
                "up", strings[strings.length-1], path
        );

        String url = "http://bbs.whnet.edu.cn/cgi-bin/bbsdoupload";
        // The error listener wraps the same listener, so success and failure share one callback.
        Request<String> request =  new UploadUserHead(url, image, listener, getErrorListener(listener));

        RequestQueue requestQueue = RequestFactory.getRequestQueue(context);
        requestQueue.add(request);
    }

    private static ErrorListener getErrorListener(final Listener<String> listener) {
        return new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures come back through onResponse, so callers must test for the "Error"
                // prefix to tell them apart from a server reply.
                listener.onResponse("Error" + error.toString());
            }
        };
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            // The charset comes from the Content-Type response header; without one, Volley's
            // default charset is used.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d("upload", "response: " + parsed);
            // The cache entry is built from the response headers, so server cache rules apply to
            // this POST's result.
            result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    /**
     * 重写getBody方法
     */
    @Override
    public byte[] getBody() throws AuthFailureError {

        // 如果没有图片，则不重写body
        if (imageItem == null) {
            // With no image, Volley's default body built from getParams is sent instead.
            return super.getBody();
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        StringBuffer uploadType = new StringBuffer();

        /** 要上传的参数 */
        uploadType.append(PRE_BOUNDARY).append(BOUNDARY).append(LINE_END); // 参数头
        uploadType.append("Content-Disposition: form-data; name=\"uploadtype\"")
                .append(LINE_END);
        uploadType.append(LINE_END); // 参数头设置完以后需要两个换行
        // The uploadtype field is always sent with the value "1", ahead of the image part.
        uploadType.append("1").append(LINE_END); // 参数正文
        try {
            bos.write(uploadType.toString().getBytes("utf-8")); // 把参数正文写到请求体
        } catch (Exception e) {
            e.printStackTrace();
        }

        /** 要上传的图片 */
        StringBuffer imageData = new StringBuffer();
        imageData.append(PRE_BOUNDARY).append(BOUNDARY).append(LINE_END);
        // The part header carries the FormImage field name and file name in quotes.
        imageData.append("Content-Disposition: form-data; name=\"")
                .append(imageItem.getName()).append("\"; filename=\"")
                .append(imageItem.getFileName()).append("\"")
                .append(LINE_END);
        imageData.append("Content-Type: ").append(imageItem.getMime()).append(LINE_END);
        imageData.append("Content-Transfer-Encoding: binary").append(
                LINE_END);
        // The blank line ends the part headers; the raw file bytes must follow directly.
        imageData.append(LINE_END);

        try {
            bos.write(imageData.toString().getBytes("utf-8"));
            // Image bytes are written unencoded, matching the binary transfer encoding declared
            // above.
            bos.write(imageItem.getValue());
            // The logged size covers the whole buffer so far, headers included, and uses integer
            // division, so 2047 bytes logs as "1k".
            Log.d("upload", "上传图片大小："+(bos.toByteArray().length/1024)+"k");
            // The CRLF closes the image part before the final delimiter.
            bos.write(LINE_END.getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        /** 要上传的参数 结束 */
        String end = PRE_BOUNDARY + BOUNDARY + PRE_BOUNDARY + LINE_END;
        try {
            bos.write(end.getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * 重写getBodyContentType方法
     */
    @Override
    public String getBodyContentType() {
        // Yields "multipart/form-data; boundary=" plus the same UUID that getBody writes.
        return MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;
    }
}
