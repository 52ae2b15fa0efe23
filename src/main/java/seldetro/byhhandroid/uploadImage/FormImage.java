/*
 * One file field of a multipart upload: the form field name, the file name sent to the server, and
 * the local path whose bytes and MIME type are read on demand.
 */
package seldetro.byhhandroid.uploadImage;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class FormImage {
    private String mFilePath;
    private String mName;
    private String mFileName;
    private String mMime;

    public FormImage(String name,String fileName,String filePath) {
        mName = name;
        mFileName = fileName;
        mFilePath = filePath;
    }

    public String getName() {
        return mName;
    }

    public String getFileName(){
        return mFileName;
    }

    /**
     * Reads the whole file into memory in 1 KB chunks; on a read error it logs and returns
     * whatever was read, which may be nothing.
     */
    public byte[] getValue() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        {
            InputStream is = null;
            try {
                is = new FileInputStream(new File(mFilePath));
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("upload","getValue: " + bos.toByteArray().length/1024 + "k");
        return bos.toByteArray();
    }

    public String getMime(){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Decodes only the header; outMimeType is a value such as "image/jpeg", or null when the
        // file cannot be decoded as an image.
        BitmapFactory.decodeFile(mFilePath, opts);
        return opts.outMimeType;
    }
}
