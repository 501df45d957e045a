/*
 * A SurfaceView that opens an android.hardware.Camera, shows its preview, and takes photos that
 * can carry draggable watermark groups. The surface callbacks open, configure and release the
 * camera, and initCamera picks the preview and picture sizes and starts the preview.
 * takeWatermarkPhoto stores the output path, location and watermark groups in fields, then
 * requests a picture. The asynchronous picture callback writes the JPEG. It then either redraws
 * the photo with copies of the groups placed at picture scale and copies the original EXIF tags
 * onto the result, or only fills in GPS tags. Results go to the PictureSaveCallback with a result
 * code, and the preview is restarted afterwards.
 */
package com.ralravo.project.water_camera.water_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralravo.project.water_camera.R;
import com.ralravo.project.water_camera.util.CameraSizeHelper;
import com.ralravo.project.water_camera.util.CoordinateFormatter;
import com.ralravo.project.water_camera.util.JsonUtil;
import com.ralravo.project.water_camera.util.ScreenUtil;
import com.ralravo.project.water_camera.water_databean.WaterInsideViewBean;
import com.ralravo.project.water_camera.water_databean.WaterOutViewBean;
import com.ralravo.project.water_camera.water_databean.WaterTemplateBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
    private static final String TAG_NAME = "TAG";
    private PictureSaveCallback pictureCallback;
    private Context context;
    private Camera camera;
    private PreviewSizeListener pixelCallback;
    private Camera.Parameters cameraParameters;
    private int screenWidth;
    private int screenHeight;
    private int displayWidth;
    private int displayHeight;
    private int pictureHeight;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private SurfaceHolder surfaceHolder;
    private boolean picture_cover = false;
    private File photoFile = null;
    /**
     * Last orientation sent to cameraRotationListener; a new value is sent only when it differs
     * from this one.
     */
    private float currentDegree = 0;
    /**
     * Result of calculateDisplayOrientation, stored by setCameraDisplay and also passed to
     * Camera.Parameters.setRotation for the JPEG.
     */
    private int rotation = 0;
    private DeviceOrientationListener orientationListener = null;
    private CameraRotationListener cameraRotationListener;
    private boolean max = false;
    /**
     * Tags of the file at filePath as read before the watermark merge overwrites it; setExifInfo
     * copies from it onto the rewritten file, and writeGpsInfo reuses the same field.
     */
    private ExifInterface exifInterface = null;
    /**
     * Defaults until getCameraState overwrites them from the device list; see that method for
     * which facing lands in which field.
     */
    private int backCameraId = 0;
    private int frontCameraId = 1;
    /**
     * Starts as CAMERA_FACING_FRONT, so surfaceCreated first opens the index held in
     * frontCameraId; switchCamera flips it.
     */
    private int currentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Output path for the next capture; saveJpeg replaces an empty value with a fallback path and
     * stores it back here.
     */
    private String filePath = "";
    /**
     * Groups to draw onto the next photo; takeWatermarkPhoto replaces the contents. An empty list
     * sends onPictureData down the GPS-only path.
     */
    private List<DragViewGroup> dragViewGroups = new ArrayList<>();
    private List<DragViewGroup> dragViewGroupsCopy = new ArrayList<>();
    private RelativeLayout waterLayout = null;
    private Activity activity = null;
    private PackageManager packageManager;
    private List<WaterOutViewBean> waterOutViewBeans = null;
    /**
     * Location written into EXIF tags; takeWatermarkPhoto sets all three before each capture.
     */
    private Double latitude = 0.0, longitude = 0.0, altitude = 0.0;
    /**
     * Written by DeviceOrientationListener as a multiple of 90 in the range 0 to 270.
     */
    private int orientation = 0;

    /**
     * Chains to the two-argument constructor, so initScreenSize runs three times for this entry
     * point; each layout listener it registers removes itself after its first call.
     */
    public CameraSurfaceView(Context context) {
        this(context, null);
        this.context = context;
        initScreenSize(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initScreenSize(context);
    }

    /**
     * Every constructor chain ends here, so initHolder and the surface callbacks are registered
     * exactly once per view.
     */
    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initScreenSize(context);
        initHolder();
    }

    /**
     * Converts the EXIF orientation tag to degrees: 90, 180 or 270 for the three plain rotations.
     * Normal, flipped or transposed values and any read failure all give 0.
     */
    public static int getExifRotation(String imgPath) {
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Writes bmp as JPEG at quality 70, creating missing parent folders, then recycles bmp. The
     * recycle runs only after the write finishes without an exception, and mergeWatermark uses
     * isRecycled as its success test; failures are only printed.
     */
    private void saveBitmap(Bitmap bmp, String pathName) {
        try {
            File f = new File(pathName);

            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }

            try (BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(f))) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, writer);
                writer.flush();
                writer.close();
            }
            bmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Receives the JPEG from Camera.takePicture. Any exception from the save and merge path is
     * reported with code 400, and the preview is restarted because the camera stops preview after
     * a capture. startPreview can itself throw RuntimeException if the camera was released, hence
     * the inner catch.
     */
    private Camera.PictureCallback takePictureCallback = new Camera.PictureCallback() {
        @SuppressLint("CommitPrefEdits")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                onPictureData(data, camera);
            } catch (Exception e) {
                e.printStackTrace();
                notifyCallback(null, filePath, 400, "照片保存异常，请重试", null);
                try {
                    camera.startPreview();
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
        }
    };

    /**
     * Writes the raw JPEG bytes unchanged to the given path and returns the File, or null when any
     * step throws. The parameter shadows the filePath field.
     */
    private File saveJpeg(byte[] buffer, String filePath) {
        File photoFile = null;
        try {
            // An empty path falls back to a fixed file under external storage. The fallback is
            // also stored in the filePath field.
            if ("".equals(filePath)) {
                filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "外业精灵/水印相机/temp.jpg";
                this.filePath = filePath;
            }
            photoFile = new File(filePath);

            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }

            try (BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(photoFile))) {
                writer.write(buffer);
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            photoFile = null;
        }
        return photoFile;
    }

    /**
     * Handles one captured frame. With watermark groups the file is redrawn by mergeWatermark and
     * then given the saved EXIF tags. Without groups, GPS tags are added in place and the decoded
     * file is returned with code 200. A file that was written but no longer exists produces no
     * callback. The media scan and preview restart run in every branch, so activity must already
     * be set by takeWatermarkPhoto.
     */
    private void onPictureData(byte[] buffer, Camera camera) {

        photoFile = saveJpeg(buffer, filePath);

        if (photoFile != null) {
            // saveJpeg returns null when the photo could not be written.
            if (photoFile.exists()) {
                if (dragViewGroups.size() > 0) {
                    mergeWatermark();
                    // Must follow mergeWatermark: that method reads the original tags into
                    // exifInterface before saveBitmap overwrites the file, and re-encoding through
                    // Bitmap.compress writes no EXIF.
                    setExifInfo(false);
                } else {
                    writeGpsInfo();//写入GPs信息
                    Bitmap bitmap = loadBitmap(photoFile.getPath());
                    notifyCallback(bitmap, filePath, 200, "", null);
                }
            }
        } else {
            notifyCallback(null, "", 400, "照片保存异常，请重试", null);
        }
        // Asks the media scanner to index the file at filePath so it shows up in galleries.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
        // The camera stops its preview after takePicture, so it is restarted here for the next
        // shot.
        this.camera.startPreview();
    }

    /**
     * Redraws the saved photo with the watermark groups on top, at picture resolution, and writes
     * it back to filePath. The photo is rotated upright from its EXIF tag and mirrored
     * horizontally when currentCameraType is CAMERA_FACING_BACK. It is then set as the background
     * of an inflated layout sized to pictureSize, with width and height swapped in landscape. Each
     * group is copied at a larger text scale, positioned and added to that layout, which is then
     * drawn into a bitmap.
     */
    private void mergeWatermark() {

        try {
            // Read before anything rewrites the file, so setExifInfo can copy the camera's
            // original tags; an IOException leaves the previous value in the field.
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean isLand = ScreenUtil.isLandscape(context);
        int rotation = getExifRotation(filePath);
        Bitmap photo;
        if (rotation > 0) {
            photo = loadRotatedBitmap(filePath, rotation);
        } else {
            photo = loadBitmap(filePath);
        }
        if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
            Matrix m = new Matrix();
            m.postScale(-1, 1);   //镜像水平翻转
            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
        } else {
            // A same-size scaled copy, so both branches leave photo pointing to a new bitmap
            // object.
            photo = Bitmap.createScaledBitmap(photo, photo.getWidth(), photo.getHeight(), true);
        }
        View main = View.inflate(context, R.layout.water_merge_photo, null);
        ViewGroup.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isLand) {
            params1.width = pictureSize.height;
            params1.height = pictureSize.width;
        } else {
            params1.width = pictureSize.width;
            params1.height = pictureSize.height;
        }
        main.setLayoutParams(params1);
        RelativeLayout photoLayout = main.findViewById(R.id.water_ray_photo);
        photoLayout.setBackground(new BitmapDrawable(photo));

        if (dragViewGroups.size() > 0) {
            for (int i = 0; i < dragViewGroups.size(); i++) {
                DragViewGroup copyViewGroup = copyGroup(dragViewGroups.get(i));
                WaterOutViewBean waterOutViewBean = copyViewGroup.getWaterOutViewBean();
                int[] sizes = ScreenUtil.getViewSize(copyViewGroup);
                int width = sizes[0];
                float height = sizes[1];
                float tempY = copyViewGroup.getY();
                float tempX = copyViewGroup.getX();
                float vY = copyViewGroup.getViewY();
                float vX = copyViewGroup.getViewX();

                // view position is stored as a percentage of the picture size
                float realY = pictureSize.width * vY / 100;
                float realX = pictureSize.height * vX / 100;

                // Each offset scales by the side of the layout above it runs along: in landscape
                // x by pictureSize.height and y by pictureSize.width, in portrait the other way.
                // For example, vX 50 on a 4000x3000 portrait layout puts the group at x 2000.
                if (!isLand) {
                    realY = vY * pictureSize.height / 100;
                    realX = pictureSize.width * vX / 100;
                }
                // Groups whose bean reports isPresupposition are pinned near the bottom edge
                // instead of using their stored percentage, with y = edge − (height − 80). Both
                // camera types give the same edge. Example: landscape, pictureSize.width 4000 and
                // group height 300 give y = 4000 − 220 = 3780.
                if (waterOutViewBean.isPresupposition()) {
                    if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        copyViewGroup.setY((isLand ? pictureSize.width : pictureSize.height) - (height - 80));
                    } else {
                        if (isLand) {
                            copyViewGroup.setY(pictureSize.width - (height - 80));
                        } else {
                            copyViewGroup.setY(pictureSize.height - (height - 80));
                        }
                    }
                } else {
                    copyViewGroup.setY(realY);
                }
                // A negative stored x percentage places the group at a fixed x of −42 instead of a
                // scaled value.
                if (vX < 0) {
                    copyViewGroup.setX(-42);
                } else {
                    copyViewGroup.setX(realX);

                }
                // The copy is a new view built by copyGroup; here it is attached to photoLayout.
                waterLayout.removeView(copyViewGroup);
                photoLayout.addView(copyViewGroup);
            }
        }
        Bitmap finalBitmap = viewToBitmap(main);

        if (finalBitmap != null) {
            saveBitmap(finalBitmap, filePath);
        }
        // saveBitmap recycles only after a completed write, so a recycled bitmap means the file on
        // disk now holds the merged image; otherwise code 300 is reported. Nothing is reported
        // when pictureCallback is null.
        if (finalBitmap != null && finalBitmap.isRecycled()) {
            if (pictureCallback != null) {
                // The copies are cleared from the layout before the merged file is decoded and
                // returned together with the original groups.
                photoLayout.removeAllViews();
                notifyCallback(loadBitmap(filePath), filePath, 200, "", dragViewGroups);
            }
        } else {
            if (pictureCallback != null) {
                notifyCallback(null, filePath, 300, "水印照片合成异常，请重试", dragViewGroups);
            }
        }
    }

    /**
     * Prepends a template built from waterOutViewBeans to the JSON array stored under "Water_Json"
     * in the "Water_Mould" preferences, creating the array when the key is missing or empty.
     * Existing entries are parsed and re-serialized behind it, so the newest template is first.
     * commit writes synchronously. The list is then cleared; it is the same object passed to
     * takeWatermarkPhoto, so the caller sees it emptied.
     */
    private void saveTemplate() {
        WaterTemplateBean waterTemplateBean = new WaterTemplateBean();
        waterTemplateBean.setWaterOutViewBeans(waterOutViewBeans);
        SharedPreferences sharedPreferences = activity.getSharedPreferences("Water_Mould",
                Context.MODE_PRIVATE);
        String mouldString = sharedPreferences.getString("Water_Json", "");
        if (mouldString == null || "".equals(mouldString)) {
            List<WaterTemplateBean> mouldList = new ArrayList<>();
            mouldList.add(waterTemplateBean);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Water_Json", JsonUtil.toJson(mouldList));
            editor.commit();
        } else {
            JsonArray array = new JsonParser().parse(mouldString).getAsJsonArray();
            List<WaterTemplateBean> mouldList = new ArrayList<>();
            mouldList.add(waterTemplateBean);
            for (JsonElement mould : array) {
                WaterTemplateBean mBean = JsonUtil.fromJson(mould, WaterTemplateBean.class);
                mouldList.add(mBean);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Water_Json", JsonUtil.toJson(mouldList));
            editor.commit();
        }
        waterOutViewBeans.clear();

    }

    /**
     * Stores calculateDisplayOrientation as the JPEG rotation in cameraParameters, which takes
     * effect only when initCamera later calls setParameters. The preview rotation is fixed at 90
     * when currentCameraType is CAMERA_FACING_BACK and otherwise uses the same computed value.
     */
    private void setCameraDisplay(Activity activity, int cameraId, Camera camera) {
        int rotation = calculateDisplayOrientation(activity, cameraId);
        this.rotation = rotation;
        cameraParameters.setRotation(rotation);

        if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
            camera.setDisplayOrientation(90);
        } else {
            camera.setDisplayOrientation(rotation);
        }
    }

    /**
     * Adds GPS tags to the JPEG at filePath only when it has no readable latitude and longitude
     * pair, and then only the tags that are absent. Coordinates come from the fields via
     * CoordinateFormatter. A latitude of exactly 0 gets "S" and a longitude of 0 gets "W", since
     * both tests are strictly greater than 0; altitude 0 gets reference "0". Changes reach the
     * file only through saveAttributes.
     */
    private void writeGpsInfo() {
        try {
            exifInterface = new ExifInterface(filePath);
            float[] latLng = new float[2];
            boolean hasLatLong = exifInterface.getLatLong(latLng);
            if (!hasLatLong) {
                String lat = CoordinateFormatter.instance.format(latitude);
                String lon = CoordinateFormatter.instance.format(longitude);
                if (exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE) == null) {
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
                }
                if (exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) == null) {
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lon);
                }
                if (exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) == null) {
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, String.valueOf(altitude));
                }
                if (exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) == null) {
                    String latRef = latitude > 0 ? "N" : "S";
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latRef);
                }
                if (exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) == null) {
                    String lonRef = longitude > 0 ? "E" : "W";
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lonRef);
                }
                if (exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) == null) {
                    String altRef = altitude >= 0 ? "0" : "1";
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altRef);
                }
                exifInterface.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the open camera and starts the preview, so camera must already be set. The
     * preview size is chosen for the display size, then the picture size from the preview's height
     * and width swapped. pictureHeight scales the preview's long side to the view width: preview
     * 1920x1080 with screenWidth 1080 gives 1920. Before the first layout screenWidth is still 0,
     * so pictureHeight is 0. Failures are only printed and can leave the camera partly configured.
     */
    private void initCamera() {
        try {
            cameraParameters = camera.getParameters();
            cameraParameters.setPictureFormat(ImageFormat.JPEG);
            previewSize = CameraSizeHelper.getInstance().findPreviewSize(context
                    , cameraParameters.getSupportedPreviewSizes(), displayWidth, displayHeight);
            pictureSize = CameraSizeHelper.getInstance().findPictureSize(context
                    , cameraParameters.getSupportedPictureSizes(), previewSize.height, previewSize.width);
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
            cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
            int height = pictureSize.height * screenHeight / pictureSize.width;
            pictureHeight = previewSize.width * screenWidth / previewSize.height;
            if (pixelCallback != null) {
                if (ScreenUtil.isLandscape(context)) {
                    pixelCallback.onPreviewSize(previewSize.width, previewSize.height);
                } else {
                    pixelCallback.onPreviewSize(previewSize.width, previewSize.height);
                }
            }
            // adjustLayout reads previewSize, so it has to run after the size choice above.
            adjustLayout();
            if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            cameraParameters.setJpegQuality(100);
            // The rotation must be stored before setParameters below, which pushes every change
            // made above to the camera in one call.
            setCameraDisplay((Activity) context, currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ? frontCameraId : backCameraId, camera);
            camera.setParameters(cameraParameters);
            // The preview target is attached before startPreview, and cancelAutoFocus then clears
            // any pending focus request.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            camera.cancelAutoFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single exit for results; nothing is delivered when no callback is set. The codes used in
     * this class are 200 for success, 300 for a failed merge and 400 for a failed save.
     */
    private void notifyCallback(Bitmap bmp, String pictureUrl, int resultCode, String errorMessage, List<DragViewGroup> viewGroups) {
        if (pictureCallback != null) {
            pictureCallback.onPictureSaved(bmp, pictureUrl, resultCode, errorMessage, viewGroups);
        }
    }

    /**
     * Scans every camera and records the index of a front-facing one in backCameraId and of a
     * back-facing one in frontCameraId. With several cameras of the same facing the last index
     * wins. With no cameras, or on failure, the fields keep their earlier values. switchCamera and
     * surfaceCreated open cameras through these fields.
     */
    private void getCameraState() {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            //获取摄像头个数
            int cameraCount = getCameraCount();
            if (cameraCount > 0) {
                for (int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
                    Camera.getCameraInfo(cameraIndex, cameraInfo);
                    int cameraFacing = cameraInfo.facing;
                    if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        backCameraId = cameraIndex;
                    } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        frontCameraId = cameraIndex;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy rotated by alpha degrees and recycles the source, so callers must not use
     * origin afterwards. Null input returns null.
     */
    private Bitmap rotateBitmap(Bitmap origin, int alpha) {
        if (origin == null) {
            return origin;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(alpha);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        origin.recycle();
        return newBM;
    }

    /**
     * Draws topBitmap and then bottomBitmap at the origin of a new ARGB_8888 bitmap sized to
     * topBitmap, so bottomBitmap is painted over it and any part beyond that size is cut off.
     * Returns null when topBitmap is null.
     */
    public static Bitmap mergeBitmaps(Bitmap topBitmap, Bitmap bottomBitmap) {
        if (topBitmap == null) {
            return null;
        }
        int width = topBitmap.getWidth(), height = topBitmap.getHeight();
        int w = bottomBitmap.getWidth(), h = bottomBitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(topBitmap, 0, 0, null);
        canvas.drawBitmap(bottomBitmap, 0, 0, null);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    /**
     * Renders a detached view tree into a new bitmap. Measuring with UNSPECIFIED on both axes lets
     * the tree report its own size, and layout at that size must happen before draw can paint
     * anything.
     */
    private Bitmap viewToBitmap(View addViewContent) {
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int width = addViewContent.getMeasuredWidth();
        int height = addViewContent.getMeasuredHeight();

        addViewContent.layout(0, 0, width, height);

        addViewContent.buildDrawingCache();
        Bitmap bitmap           = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas           = new Canvas(bitmap);

        addViewContent.draw(canvas);
        return bitmap;
    }

    /**
     * Builds a non-editable, non-movable copy of a group for drawing at picture resolution. The
     * bean is deep-copied so the scaling leaves the on-screen group unchanged. Each item's text
     * size is multiplied by pictureWidth / previewWidth + 1 in integer arithmetic, and icons
     * become 45 times that factor. Example: picture 4000 wide and preview 1920 give 4000/1920 = 2,
     * a factor of 3 and 135-pixel icons.
     */
    private DragViewGroup copyGroup(DragViewGroup viewGroup) {
        WaterOutViewBean waterOutViewBean = ScreenUtil.deepCopy(viewGroup.getWaterOutViewBean());
        int pWidth = previewSize.width;
        int pHeight = previewSize.height;
        int width = pictureSize.width;
        int height = pictureSize.height;
        int numberWidth = (width / pWidth) + 1;
        int numberHeight = height / pHeight;
        List<WaterInsideViewBean> waterInsideViewBeans = waterOutViewBean.getWaterInsideViewBeans();
        for (int j = 0; j < waterInsideViewBeans.size(); j++) {
            WaterInsideViewBean waterInsideViewBean = waterInsideViewBeans.get(j);
            waterInsideViewBean.setTextSize(waterInsideViewBean.getTextSize() * numberWidth);
            waterInsideViewBean.setIconWidth(45 * numberWidth);
            waterInsideViewBean.setIconHeight(45 * numberWidth);
        }
        DragViewGroup dragViewGroup = new DragViewGroup(context);
        dragViewGroup.setY(viewGroup.getY());
        dragViewGroup.setSeatData();
        dragViewGroup.setCustomView(waterOutViewBean, true);
        dragViewGroup.setX(viewGroup.getX());
        dragViewGroup.setViewY(viewGroup.getViewY());
        dragViewGroup.setViewX(viewGroup.getViewX());
        dragViewGroup.setEditState(false);
        dragViewGroup.setCanMove(false);
        return dragViewGroup;
    }

    /**
     * Picks the supported preview size whose height/width ratio is nearest to screen x/y; ties
     * keep the earlier size. Example: screen 1080x1920 gives 0.5625, matched exactly by 1920x1080.
     * delta starts at 100, so the first size always replaces it.
     */
    private Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
        float screenRatio = (float) screenResolution.x / screenResolution.y;
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        float ratio;
        Camera.Size cSize = null;
        float delta = 100;
        for (Camera.Size size : list) {
            ratio = (float) size.height / size.width;
            float ratioDelta = Math.abs(ratio - screenRatio);
            if (ratioDelta < delta) {
                cSize = size;
                delta = ratioDelta;
            }
        }
        return new Point(cSize.width, cSize.height);
    }

    /**
     * Combines the sensor orientation with the display rotation. Example in the first branch:
     * ci.orientation 270 and display 0 give (270+0)%360 = 270, then (360−270)%360 = 90. In the
     * other branch, ci.orientation 90 and display 90 give (90−90+360)%360 = 0; the added 360 keeps
     * the value non-negative.
     */
    private int calculateDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo ci = new Camera.CameraInfo();
        // Camera info is read for the cameraId argument, which initCamera takes from the open
        // camera. The branch choice below comes from currentCameraType instead.
        Camera.getCameraInfo(cameraId, ci);
        int rotation = getScreenRotation(activity);
        int degrees = rotation;
        int result;
        if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // compensate the mirror
            result = (ci.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else { // back-facing
            result = (ci.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Copies the camera, date and GPS tags saved in exifInterface onto the rewritten file at
     * filePath and saves them. It runs only if photoFile exists and exifInterface is set. Missing
     * or empty GPS tags fall back to the location fields. A latitude or longitude string that
     * contains "." is parsed as a decimal number and re-formatted through CoordinateFormatter;
     * other values are copied unchanged.
     */
    private void setExifInfo(boolean flag) {
        try {
            if (photoFile.exists() && exifInterface != null) {
                ExifInterface newExif = new ExifInterface(filePath);
                String FNumber = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
                String DateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                String ExposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
                String FocalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
                String ImageHeight = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                String ImageWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                String Model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
                String Make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
                String ISO = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
                String Orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                String WhiteBalance = exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
                String GPSAltitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
                String GPSAltitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                String GPSLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String GPSLatitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                String GPSLongitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                String GPSLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String GPSTimeStamp = exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
                String GPSProcessingMethod = exifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);

                newExif.setAttribute(ExifInterface.TAG_F_NUMBER, FNumber);
                newExif.setAttribute(ExifInterface.TAG_DATETIME, DateTime);
                newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, ExposureTime);
                newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, FocalLength);
                newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, ImageHeight);
                newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, ImageWidth);
                newExif.setAttribute(ExifInterface.TAG_MODEL, Model);
                newExif.setAttribute(ExifInterface.TAG_MAKE, Make);
                newExif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, ISO);
                newExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, WhiteBalance);
                if ("".equals(GPSAltitudeRef) || GPSAltitudeRef == null) {
                    newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude >= 0 ? "0" : "1");
                } else {
                    newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, GPSAltitudeRef);
                }
                if ("".equals(GPSAltitude) || GPSAltitude == null) {
                    newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, String.valueOf(altitude));
                } else {
                    newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, GPSAltitude);
                }
                String lat = CoordinateFormatter.instance.format(latitude);
                String lon = CoordinateFormatter.instance.format(longitude);
                if ("".equals(GPSLatitude) || GPSLatitude == null) {
                    newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
                } else {
                    if (GPSLatitude.contains(".")) {
                        lat = CoordinateFormatter.instance.format(Double.parseDouble(GPSLatitude));
                        newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
                    } else {
                        newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GPSLatitude);
                    }
                }
                if (GPSLatitudeRef == null || "".equals(GPSLatitudeRef)) {
                    newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
                } else {
                    newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, GPSLatitudeRef);
                }

                if ("".equals(GPSLongitudeRef) || GPSLongitudeRef == null) {
                    newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
                } else {
                    newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, GPSLongitudeRef);
                }
                if ("".equals(GPSLongitude) || GPSLongitude == null) {
                    newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lon);
                } else {
                    if (GPSLongitude.contains(".")) {
                        lon = CoordinateFormatter.instance.format(Double.parseDouble(GPSLongitude));
                        newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lon);
                    } else {
                        newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GPSLongitude);
                    }
                }

                newExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, GPSTimeStamp);
                newExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, GPSProcessingMethod);

                // These tag constants exist in the platform ExifInterface only from API 24, hence
                // the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String aperture_value = exifInterface.getAttribute(ExifInterface.TAG_APERTURE_VALUE);
                    String exposure_bias_value = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
                    String metering_mode = exifInterface.getAttribute(ExifInterface.TAG_METERING_MODE);
                    String digital_zoom_ratio = exifInterface.getAttribute(ExifInterface.TAG_DIGITAL_ZOOM_RATIO);
                    String exposure_program = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_PROGRAM);
                    String focal_plane_resolution_unit = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_PLANE_RESOLUTION_UNIT);
                    String date_time_original = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                    String exif_version = exifInterface.getAttribute(ExifInterface.TAG_EXIF_VERSION);
                    String compression = exifInterface.getAttribute(ExifInterface.TAG_COMPRESSION);
                    String copyright = exifInterface.getAttribute(ExifInterface.TAG_COPYRIGHT);
                    String color_space = exifInterface.getAttribute(ExifInterface.TAG_COLOR_SPACE);

                    newExif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, date_time_original);
                    newExif.setAttribute(ExifInterface.TAG_EXIF_VERSION, exif_version);
                    newExif.setAttribute(ExifInterface.TAG_COMPRESSION, compression);
                    newExif.setAttribute(ExifInterface.TAG_COPYRIGHT, copyright);
                    newExif.setAttribute(ExifInterface.TAG_COLOR_SPACE, color_space);
                    newExif.setAttribute(ExifInterface.TAG_APERTURE_VALUE, aperture_value);
                    newExif.setAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, exposure_bias_value);
                    newExif.setAttribute(ExifInterface.TAG_METERING_MODE, metering_mode);
                    newExif.setAttribute(ExifInterface.TAG_DIGITAL_ZOOM_RATIO, digital_zoom_ratio);
                    newExif.setAttribute(ExifInterface.TAG_EXPOSURE_PROGRAM, exposure_program);
                    newExif.setAttribute(ExifInterface.TAG_FOCAL_PLANE_RESOLUTION_UNIT, focal_plane_resolution_unit);

                }
                newExif.saveAttributes();
                // When flag is true the file at photoFile is deleted after the tags are saved;
                // onPictureData passes false.
                if (flag && photoFile.exists()) {
                    photoFile.delete();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes "0" to the orientation tag of the file at path and saves it; failures are only
     * printed.
     */
    private void setPictureDegreeZero(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the display's Surface rotation constant to degrees, returning 0 on failure or on an
     * unexpected value.
     */
    private int getScreenRotation(Activity activity) {
        try {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    return 0;
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The display size is read at once. The view's own measured size is stored on the first global
     * layout only, since the listener removes itself, so screenWidth and screenHeight stay 0 until
     * then.
     */
    private void initScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.displayWidth = displayMetrics.widthPixels;
        this.displayHeight = displayMetrics.heightPixels;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                screenWidth = getMeasuredWidth();
                screenHeight = getMeasuredHeight();
            }
        });
    }

    /**
     * Registers this view for surface lifecycle calls, which open and close the camera.
     */
    private void initHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    /**
     * Starts a capture and needs an open camera. It stores the target path, location, watermark
     * groups and template list in fields for the asynchronous picture callback. dragViewGroups
     * receives list's entries in its own list object. pCallback is stored after takePicture
     * returns; the picture arrives later through takePictureCallback.
     */
    public void takeWatermarkPhoto(Activity at, RelativeLayout wl, PackageManager pm, List<DragViewGroup> list, List<WaterOutViewBean> waterOutViewBeans, String filePath, Double lat, Double lon, Double att, PictureSaveCallback pCallback) {
        this.filePath = filePath;
        dragViewGroups.clear();
        dragViewGroups.addAll(list);
        waterLayout = wl;
        latitude = lat;
        longitude = lon;
        altitude = att;
        activity = at;
        packageManager = pm;
        this.waterOutViewBeans = waterOutViewBeans;
        camera.takePicture(null, null, takePictureCallback);
        pictureCallback = pCallback;
    }

    /**
     * 切换前后置摄像头
     */
    public void switchCamera() {
        // The camera indices are refreshed first because openCamera uses them; openCamera also
        // releases the current camera and re-runs initCamera.
        getCameraState();
        if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            currentCameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
            openCamera(backCameraId);
        } else {
            currentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
            openCamera(frontCameraId);
        }
    }

    /**
     * In landscape only, sizes this view to the preview size plus 30 pixels of height; portrait
     * keeps its layout. getLayoutParams is null until the view has a parent.
     */
    public void adjustLayout() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (ScreenUtil.isLandscape(context)) {
            layoutParams.width = previewSize.width;
            layoutParams.height = previewSize.height + 30;
            setLayoutParams(layoutParams);
        }
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public int getCurrentCameraType() {
        return currentCameraType;
    }

    public Camera.Parameters getParameters() {
        return cameraParameters;
    }

    public boolean getPictukeCover() {
        return picture_cover;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    /**
     * previewSize is set by initCamera, so this throws NullPointerException before a size has been
     * chosen.
     */
    public int getPreViewHeight() {
        return previewSize.height;
    }

    public int getPreViewWidth() {
        return previewSize.width;
    }

    public Camera getmCamera() {
        return camera;
    }

    public int getmScreenHeight() {
        return screenHeight;
    }

    public int getmScreenWidth() {
        return screenWidth;
    }

    /**
     * Decodes the file, then rotates it; rotateBitmap recycles the unrotated bitmap.
     */
    public Bitmap loadRotatedBitmap(String filePath, int degree) {
        Bitmap bitmap = loadBitmap(filePath);
        return rotateBitmap(bitmap, degree);
    }

    /**
     * Releases any current camera first, because a camera must be released before it can be opened
     * again, then opens the given index and configures it.
     */
    public void openCamera(int index) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
        camera = Camera.open(index);
        initCamera();
    }

    /**
     * Nulls the field so the next surfaceCreated opens a camera again.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * True when w/h is within 0.2 of ratio. Example: 1920/1080 ≈ 1.78 against 1.33 differs by
     * 0.45, so the result is false.
     */
    public boolean isRatioMatch(int w, int h, float ratio) {
        float r = (float) w / h;
        double bias = 0.2;
        return Math.abs(r - ratio) <= bias;
    }

    public void setCameraRotationListener(CameraRotationListener cameraRotationListener) {
        this.cameraRotationListener = cameraRotationListener;
    }

    public void setMax(boolean max) {
        this.max = max;
    }

    public void setPixelCallBack(PreviewSizeListener listener) {
        pixelCallback = listener;
    }

    /**
     * Restarts the preview with freshly computed sizes; the camera must be open, which
     * surfaceCreated arranges when the surface first appears.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        camera.stopPreview();
        initCamera();
    }

    /**
     * Opens a camera only when none is held, so a camera kept open across surface recreation is
     * reused.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            getCameraState();
            if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera = Camera.open(frontCameraId);
            } else {
                camera = Camera.open(backCameraId);
            }
            initCamera();
        }
    }

    /**
     * Releases the camera when the surface goes away, so the next surfaceCreated reopens one.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Anything outside the 4:3 band reports "16:9", including square sizes: 1.0 against 1.33
     * differs by 0.33.
     */
    public String getRatioString(int w, int h) {
        if (isRatioMatch(w, h, 1.33f)) {
            return "4:3";
        }
        return "16:9";
    }

    public boolean isMax() {
        return max;
    }

    /**
     * Returns null when the file cannot be decoded.
     */
    public Bitmap loadBitmap(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        return bitmap;
    }

    /**
     * Uses torch mode rather than a single-shot flash and acts only when currentCameraType is
     * CAMERA_FACING_FRONT; other types leave the flash untouched. Parameters are fetched from the
     * camera if initCamera never set them.
     */
    public void setFlash(boolean flag) {
        if (cameraParameters == null) {
            cameraParameters = camera.getParameters();
        }
        if (flag) {
            if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraParameters.setFlashMode("torch");
                camera.setParameters(cameraParameters);
            }
        } else {
            if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraParameters.setFlashMode("off");
                camera.setParameters(cameraParameters);
            }
        }
    }

    /**
     * bitmap is null on failure. viewGroups is the watermark group list after a merge attempt and
     * null otherwise.
     */
    public interface PictureSaveCallback {
        void onPictureSaved(Bitmap bitmap, String pictureUrl, int resultCode, String errorMessage, List<DragViewGroup> viewGroups);
    }

    public interface PreviewSizeListener {
        void onPreviewSize(int width, int height);
    }

    /**
     * Receives the rounded device orientation in degrees from DeviceOrientationListener.
     */
    public interface CameraRotationListener {
        void onRotationChanged(float degree);
    }

    /**
     * Turns the raw device orientation into a multiple of 90 relative to the sensor of camera 0
     * and notifies cameraRotationListener when that value changes.
     */
    private class DeviceOrientationListener extends OrientationEventListener {

        public DeviceOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int i) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Reads camera 0's facing and sensor angle regardless of which camera is open.
            Camera.getCameraInfo(0, info);
            // Rounds to the nearest 90: 130 gives 175/90 = 1, so 90, and 350 gives 395/90 = 4, so
            // 360, which the modulo below brings back into 0 to 359.
            int rotation = (i + 45) / 90 * 90;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                orientation = (info.orientation - rotation + 360) % 360;
            } else {  // back-facing camera
                orientation = (info.orientation + rotation) % 360;
            }
            // Reports only while a camera is open and the value has changed.
            if (camera != null) {
                if (currentDegree != orientation && cameraRotationListener != null) {
                    currentDegree = orientation;
                    cameraRotationListener.onRotationChanged(currentDegree);
                }
            }
        }
    }
}
