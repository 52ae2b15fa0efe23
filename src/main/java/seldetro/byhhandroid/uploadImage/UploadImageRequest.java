/*
 * Sends images to the board upload endpoint as a Volley multipart/form-data POST. uploadImg wraps
 * a file path in a FormImage under the field "up" and queues the request; Volley then calls
 * getBodyContentType and getBody, which share the per-request BOUNDARY, and reads the reply as
 * text. Success and failure both end in the same String listener, with failures prefixed by
 * "Error".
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import seldetro.byhhandroid.network.request.RequestFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UploadImageRequest extends Request<String> {

    /**
     * Raw-typed, but only ever handed String responses through deliverResponse.
     */
    private Response.Listener mListener;

    //POST参数
    private List<FormImage> mListItem;

    //boundary
    private String BOUNDARY;

    // 前缀
    private String PRE_BOUNDARY = "--";
    /**
     * Every delimiter line is "--" plus BOUNDARY followed by this CRLF, as multipart requires.
     */
    private String LINE_END = "\r\n";
    // 类型
    private String MULTIPART_FORM_DATA = "multipart/form-data";

    //所传的版面名字
    private String mBoardName;


    /**
     * 该类上传图片需要的参数：<br/>
     * up:上传的图片文件<br>
     * board=board:要上传到的版面名<br>
     * exp=exp:表情<br>
     *
     * @param url         上传图片api地址
     * @param list        图片路径和名字列表
     * @param listener    上传监听器
     * @param errListener 错误监听器
     */
    public UploadImageRequest(String url, String board, List<FormImage> list, Response.Listener<String> listener,
                              Response.ErrorListener errListener) {
        super(Method.POST, url, errListener);
        mListener = listener;
        mListItem = list;

        mBoardName = board;


        // A fresh UUID per request; getBody and getBodyContentType must use this same value or the
        // server cannot split the parts.
        BOUNDARY = UUID.randomUUID().toString();
    }

    public static void uploadImg(Context context,String board, String filePath,
                                 Response.Listener<String> listener) {
        // Answers at once through the listener, with the same "Error" prefix as network failures,
        // and queues nothing.
        if (filePath == null) {
            // The image could not be written for upload (e.g. storage not writable).
            listener.onResponse("Error: no image file");
            return;
        }
        //图片路径
        List<FormImage> formImages = new ArrayList<>();
        // The last path segment becomes the uploaded file name, e.g. "/x/photo/a.jpg" gives
        // "a.jpg".
        String[] strings = filePath.split("/");
        formImages.add(new FormImage("up", strings[strings.length-1], filePath));
        String url = "http://bbs.whnet.edu.cn/cgi-bin/bbsdoupload";
        Request<String> request = new UploadImageRequest(url, board, formImages, listener, getErrorListener(listener));
        RequestQueue queue = RequestFactory.getRequestQueue(context);
        queue.add(request);
    }

    /**
     * 获取数据错误监听器
     */
    private static Response.ErrorListener getErrorListener(final Response.Listener<String> listener){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors reach the success listener as text, so callers tell them apart by the
                // leading "Error".
                listener.onResponse("Error" + error.toString());
            }
        };
    }

    /**
     * 解析服务器返回数据,交由Volley分发数据的方法
     *
     * @return Response.success(String,headers) 数据正常
     * Response.error(new ParseError())
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the Content-Type header; Volley's parser falls back to
            // ISO-8859-1 when none is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d("upload","response: " + parsed);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * 回调正确的数据
     *
     * @param response
     */
    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on the main thread after a successful parse.
        mListener.onResponse(response);
    }


    /**
     * 实际上传操作
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        // With no images it falls back to Volley's default body built from request params, not a
        // multipart body.
        if (mListItem == null || mListItem.size() == 0) {
            return super.getBody();
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int N = mListItem.size();

        for (int i = 0; i < N; i++) {
            FormImage formImage = mListItem.get(i);
                StringBuffer dataBufferContent = new StringBuffer();
                // Each image part is a delimiter, Content-Disposition with field and file name,
                // Content-Type from the file, the transfer encoding, a blank line, the raw bytes,
                // then CRLF.
                dataBufferContent.append(PRE_BOUNDARY).append(BOUNDARY).append(LINE_END);
                //文件名
                dataBufferContent.append("Content-Disposition: form-data;");
                dataBufferContent.append(" name=\"").append(formImage.getName());
                dataBufferContent.append("\"").append("; filename=\"")
                        .append(formImage.getFileName()).append("\"").append(LINE_END);
                //类型
                dataBufferContent.append("Content-Type: ").append(formImage.getMime()).append(LINE_END);
                dataBufferContent.append("Content-Transfer-Encoding: binary").append(LINE_END).append(LINE_END);

                //图片
                try {
                    bos.write(dataBufferContent.toString().getBytes("utf-8"));
                    byte[] imageBuffer = formImage.getValue();
                    bos.write(imageBuffer);
                    Log.d("upload","上传图片大小：" + bos.toByteArray().length/1024 + "k");
                    bos.write (LINE_END.getBytes("utf-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        //版面
        StringBuffer dataBufferBoard = new StringBuffer();
        // The board name goes as its own text part after all image parts.
        dataBufferBoard.append(PRE_BOUNDARY).append(BOUNDARY).append(LINE_END);
        dataBufferBoard.append("Content-Disposition: form-data; name=\"board\"").append(LINE_END);
        dataBufferBoard.append("Content-Type: text/plain; charset=US-ASCII").append(LINE_END);
        dataBufferBoard.append("Content-Transfer-Encoding: 8bit").append(LINE_END).append(LINE_END);
        dataBufferBoard.append(mBoardName).append(LINE_END);
        try {
            bos.write(dataBufferBoard.toString().getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //表情
        StringBuffer dataBufferExp = new StringBuffer();
        dataBufferExp.append(PRE_BOUNDARY).append(BOUNDARY).append(LINE_END);
        dataBufferExp.append("Content-Disposition: form-data; name=\"exp\"").append(LINE_END);
        dataBufferExp.append("Content-Type: text/plain; charset=gb2312").append(LINE_END);
        dataBufferExp.append("Content-Transfer-Encoding: 8bit").append(LINE_END).append(LINE_END);
        // The exp field is always sent with the fixed value "Android".
        dataBufferExp.append("Android").append(LINE_END);
        try {
            bos.write(dataBufferExp.toString().getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 定义最后数据分隔线
        String endLine = PRE_BOUNDARY + BOUNDARY + PRE_BOUNDARY + LINE_END;
        // The closing delimiter carries a trailing "--" and has to be written last to end the
        // multipart body.
        try {
            bos.write(endLine.getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        // Yields "multipart/form-data; boundary=" followed by the same UUID written into getBody.
        StringBuffer sb = new StringBuffer();
        sb.append(MULTIPART_FORM_DATA).append("; " ).append("boundary=" +
                BOUNDARY);
        return sb.toString();
    }
}
