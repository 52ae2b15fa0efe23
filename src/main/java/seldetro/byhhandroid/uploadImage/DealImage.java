/*
 * Image helpers for uploading: a 60-pixel square thumbnail, a downsample-then-JPEG path that
 * writes a new file, recycling, and choosing where new image files go. compressBySize decodes at a
 * power-of-two reduction and passes the bitmap to compressByQuality, which writes it to a file
 * from createImageFile and returns that path.
 */
package seldetro.byhhandroid.uploadImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DealImage {


    public static Bitmap getImageThumbnail(String imagePath) {
        // Get the dimensions of the View
        int targetW = 60;
        int targetH = 60;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap resultBitmap = null;
        try {
            resultBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
            // Center-crops and scales to exactly 60x60; the recycle option frees the larger
            // decoded bitmap.
            resultBitmap = ThumbnailUtils.extractThumbnail(resultBitmap, targetW, targetH, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            return resultBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }

    /**
     * This writes the bitmap as a JPEG to a new file from createImageFile and returns its path. It
     * returns null for a null bitmap, or when the file cannot be written.
     */
    public static String compressByQuality(Bitmap bitmap, int quality){
        if (bitmap == null) {
            return null;
        }

        String imagePath;
        OutputStream bos = null;
        File file;

        file = createImageFile();//获取图片存放位置
        imagePath = file.getPath();
        try {
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Quality runs 0 to 100, as Bitmap.compress expects.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        if (bos != null) {
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imagePath;
    }

    /**
     * 将过大的图片进行缩小和压缩的方法
     * 先压缩大小，再压缩质量
     * @param srcPath   图片路径
     * @param maxLength 最大长度(正方形的图片)
     * @param quality   图片压缩质量
     * @return 压缩后图片的路径
     */
    public static String compressBySize(String srcPath, int maxLength, int quality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;

        int size = 1;
        // For 4000x3000 and maxLength 1000: halve to 2000x1500 (size 2), then 1000x750 (size 4),
        // then stop because neither half reaches 1000. The longer side ends between maxLength and
        // twice it, and images already within maxLength decode at full size.
        if (h > maxLength || w > maxLength){
            int sh = h;
            int sw = w;
            while (sh / 2 >= maxLength || sw /2 >=maxLength){
                sh /= 2;
                sw /= 2;
                size *= 2;
            }
        }
        opts.inSampleSize = size;
        opts.inJustDecodeBounds = false;
        opts.inScaled = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inDither = true;
        // Two bytes per pixel instead of four and no alpha, which the JPEG output drops anyway.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);

        return compressByQuality(bitmap, quality);
    }

    /**
     * 回收bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // The isRecycled check makes repeat calls harmless; System.gc is only a request.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * 获取新的图片文件
     */
    public static File createImageFile() {
        File pictureFile;
        // With external storage mounted the file goes in byhh/photo under its root, otherwise in a
        // byhh folder under the public Pictures directory; the folder is created if missing and
        // the name is the current time in milliseconds.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            pictureFile = new File(Environment.getExternalStorageDirectory() + "/byhh", "photo");
            if (!pictureFile.exists()) {
                pictureFile.mkdirs();
            }

            pictureFile = new File(pictureFile,System.currentTimeMillis()+".jpg");
        } else {
            pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "byhh"
            );
            if (!pictureFile.exists()) {
                pictureFile.mkdirs();
            }
            pictureFile = new File(pictureFile, System.currentTimeMillis()+".jpg");
        }

        return pictureFile;
    }

}
