package com.ralravo.project.tx_watercamerax.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class ImageUtils {
    /**
     * Lowers JPEG quality from 100 in steps of 10 until the size in whole kilobytes is at most
     * size, or quality reaches 0. Because of integer division, size 200 accepts up to 205,823
     * bytes. Nothing is written until the loop ends, and bitmap is not recycled.
     */
    public static void compressBitmapToFile(
            Bitmap bitmap,
            String filePath,
            int size
    ) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int factor = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, factor, stream);
        while (stream.toByteArray().length / 1024 > size && factor > 0) {  //循环判断如果压缩后图片是否大于指定大小
            stream.reset();//重置baos即清空baos
            factor -= 10;//每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, factor, stream);//这里压缩factor,把压缩后的数据存放到baos中
        }
        FileOutputStream fos = new FileOutputStream(filePath);
        try {
            fos.write(stream.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }
    }

    public static void compressFileToFile(
            String inputFilePath,
            String outputFilePath,
            int size,
            boolean isDeleteOld
    ) throws IOException {
        Bitmap bitmap = decodeBitmap(inputFilePath);
        compressBitmapToFile(bitmap, outputFilePath, size);
        // The source is deleted only after the output was written, because any exception leaves
        // before this step. If both paths are the same, isDeleteOld deletes the new file.
        if (isDeleteOld) {
            File file = new File(inputFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    //按照压缩质量压缩 保存文件
    public static File saveBitmapAsPng(Bitmap finalBitmap) {
        // Uses the same quality loop as compressBitmapToFile with a fixed 500 KB limit, and the
        // data written is JPEG.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 100;
        //循环判断如果压缩后图片是否大于指定大小
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > 500 && options > 0) {
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            int length = baos.toByteArray().length;
        }

        // The name has one-second resolution, so two calls in the same second write the same file
        // in the external storage root.
        String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(
                System.currentTimeMillis()));
        File file = new File(Environment.getExternalStorageDirectory(), filename +
                ".png");
        try {

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file = null;
        }


        // finalBitmap is recycled here, so callers must not use it afterwards. null is returned
        // when the file could not be opened or written.
        recycleBitmaps(finalBitmap);

        return file;
    }

    /**
     * 从路径获取BitMap
     *
     * @param path bitmap图片地址
     * @return 获取地址后的bitmap图
     */
    public static Bitmap decodeBitmap(String path) {
        // Decodes at full size (sample size 1) in RGB_565, which is 2 bytes per pixel with no
        // alpha. A 4000×3000 photo takes 24,000,000 bytes instead of 48,000,000 in ARGB_8888.
        // Returns null when the file cannot be decoded.
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPurgeable = true; // 同时设置才会有效
        options.inInputShareable = true; // 当系统内存不够时候图片自动被回收
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    public static void recycleBitmaps(Bitmap... bitmaps) {

        // A null array, null entries and already recycled bitmaps are skipped, so a second call on
        // the same bitmap does nothing.
        if (null == bitmaps) {
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    ///////////////////////////////////////////----图片缩放-------------
// *********************************************************************
// **  图 片 缩 放  **
// *********************************************************************
    /**
     * @param image         原始bitmap
     * @param maxWidthPixel 缩放后的最大宽度
     * @param maxHeightPixel 缩放后的最大高度
     */
    public Bitmap scaleBitmap(Bitmap image, float maxWidthPixel, float maxHeightPixel) {
        // Re-encodes to JPEG at quality 100, or at 50 when that exceeds 1024 KB. Transparency is
        // lost either way, and image is not recycled.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%,把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 设置为true时，加载器不会把图片偷偷加载进来时却不给你图片，仅仅获得这个图片的信息，比如:宽，高。
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // Bounds-only pass that fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeStream(isBm, null, newOpts);

        newOpts.inJustDecodeBounds = false;//设置为false则不会返回一个空对象
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // Only the longer side is checked, and a square image by its width. 4000×3000 with
        // maxWidthPixel 1000 gives 4. The decoder rounds inSampleSize down to a power of two, so a
        // ratio of 3 acts as 2 and 3000 px becomes 1500.
        int imageScale = 1;
        // 缩放
        if (w >= h && w > maxWidthPixel) {
            imageScale = (int) (w / maxWidthPixel);
        } else if (w < h && h > maxHeightPixel) {
            imageScale = (int) (h / maxHeightPixel);
        }
        // Negative maxima give a negative ratio, which is reset to 1 here.
        if (imageScale <= 0) {
            imageScale = 1;
        }
        newOpts.inSampleSize = imageScale;// 设置缩放比例

        // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
        isBm = new ByteArrayInputStream(baos.toByteArray());
        // isBm was replaced just above because the bounds pass consumed the first stream.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return bitmap;
    }

    /**
     * @param filePath      图片文件的路径
     * @param maxWidthPixel 缩放后的最大宽度
     * @param maxHeightPixel 缩放后的最大高度
     */
    public Bitmap scaleBitmapFromFile(String filePath, float maxWidthPixel, float maxHeightPixel) {
        // Same sizing rule as scaleBitmap, but the file is decoded directly without the JPEG round
        // trip. An unreadable file leaves outWidth and outHeight at -1, so the scale stays 1 and
        // the final decode returns null.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 设置为true时，加载器不会把图片偷偷加载进来时却不给你图片，仅仅获得这个图片的信息，比如:宽，高。
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(filePath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int imageScale = 1;
        // 缩放
        if (w >= h && w > maxWidthPixel) {
            imageScale = (int) (w / maxWidthPixel);
        } else if (w < h && h > maxHeightPixel) {
            imageScale = (int) (h / maxHeightPixel);
        }
        if (imageScale <= 0) {
            imageScale = 1;
        }
        newOpts.inSampleSize = imageScale;// 设置缩放比例
        // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);

        return bitmap;
    }

    /**
     * @param bitmap        图片对象
     * @param filePath      要存的位置
     * @param maxWidthPixel 缩放后的最大宽度
     * @param maxHeightPixel 缩放后的最大高度
     */
    public void saveScaledBitmap(Bitmap bitmap, String filePath, float maxWidthPixel, float maxHeightPixel) throws FileNotFoundException {
        // Neither the input bitmap nor the scaled copy is recycled here.
        Bitmap scaled = scaleBitmap(bitmap, maxWidthPixel, maxHeightPixel);
        saveBitmap(scaled, filePath);
    }

    /**
     * @param sourcePath    图片文件的路径
     * @param desPath       文件要存的新的位置
     * @param maxWidthPixel 缩放后的最大宽度
     * @param maxHeightPixel 缩放后的最大高度
     * @param deleteOldFile 是否删除旧文件
     */
    public void saveScaledFile(String sourcePath, String desPath, float maxWidthPixel, float maxHeightPixel, boolean deleteOldFile) throws FileNotFoundException {
        Bitmap scaled = scaleBitmapFromFile(sourcePath, maxWidthPixel, maxHeightPixel);
        saveBitmap(scaled, desPath);

        // The source is deleted only after saveBitmap returned; a null decode result throws before
        // this point.
        if (deleteOldFile) {
            File file = new File(sourcePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 保存bitmap对象
     *
     * @param bitmap   图片对象
     * @param filePath 要存的位置
     */
    public void saveBitmap(Bitmap bitmap, String filePath) throws FileNotFoundException {
        // Always writes JPEG at quality 100, whatever the file extension.
        FileOutputStream fos = new FileOutputStream(filePath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
