/*
 * Static utilities for overlay items: an outer bean holds position, size, rotation, scale and a
 * list of inner beans, and each inner bean holds text, an icon and an integer type. The integer
 * type, 1 to 11, ties much of the class together: setIconByType and bindImageView pick an icon
 * from it, getTypeName picks a label, and createOutViewBean's presets build fixed sequences of
 * types. The WGS-84/GCJ-02 coordinate methods all go through calcOffset, which returns a zero
 * offset outside a fixed latitude/longitude box. The list/map text methods pair up as writer and
 * reader over the '#', '|' and '=' separators. The remaining methods are stateless Android
 * conveniences for dates, screen metrics, SharedPreferences and the soft keyboard.
 */
package com.ralravo.project.tx_watercamerax.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralravo.project.tx_watercamerax.R;
import com.ralravo.project.tx_watercamerax.water_databean.WaterInsideViewBean;
import com.ralravo.project.tx_watercamerax.water_databean.WaterOutViewBean;
import com.ralravo.project.tx_watercamerax.water_view.WaterCustomView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaterUtils2 {

    private static final double pi = 3.14159265358979324;
    /**
     * Used in calcOffset as the ellipsoid's semi-major axis, together with eccentricitySquared, to
     * turn the transform outputs into degree offsets.
     */
    private static final double earthRadius = 6378245.0;
    private static final double eccentricitySquared = 0.00669342162296594323; // ee: 椭圆偏心率的平方
    /**
     * List与字符串互转的分隔符
     */
    private final static String listSeparator = "#";
    /**
     * Map与字符串互转的分隔符
     */
    private final static String mapSeparator = "|";
    /**
     * 存储Map中键值对的key与value分隔符
     */
    private final static String keyValueSeparator = "=";
    private static List<WaterInsideViewBean> insideViewBeans = new ArrayList<>();


    /**
     * Builds a deep copy: every inner bean is rebuilt field by field into a new list, so editing
     * the copy's inner items leaves the source untouched. An inner bean whose imageId is 1 gets a
     * fresh icon chosen from its type instead of the stored value.
     */
    public static WaterOutViewBean copyOutViewBean(WaterOutViewBean waterOutViewBean) {

        List<WaterInsideViewBean> waterInsideViewBeanList = new ArrayList<>();
        List<WaterInsideViewBean> temp = waterOutViewBean.getWaterInsideViewBeans();

        WaterOutViewBean newBean = new WaterOutViewBean();
        for (WaterInsideViewBean insideViewBean : temp) {

            WaterInsideViewBean bean = new WaterInsideViewBean();
            bean.setId(insideViewBean.getId());
            bean.setGuid(insideViewBean.getGuid());
            bean.setText(insideViewBean.getText());
            // An imageId of 1 is replaced through setIconByType; for a type outside 1 to 11 that
            // call sets nothing, so the new bean keeps its default imageId.
            if (insideViewBean.getImageId() == 1) {
                setIconByType(bean, insideViewBean.getType());
            } else {
                bean.setImageId(insideViewBean.getImageId());
            }
            bean.setImagePath(insideViewBean.getImagePath());
            bean.setTextColor(insideViewBean.getTextColor());
            bean.setTextSize(insideViewBean.getTextSize());
            bean.setType(insideViewBean.getType());
            bean.setIsSelect(insideViewBean.getIsSelect());
            bean.setX(insideViewBean.getX());
            bean.setY(insideViewBean.getY());
            bean.setWidth(insideViewBean.getWidth());
            bean.setHeight(insideViewBean.getHeight());
            waterInsideViewBeanList.add(bean);
        }

        newBean.setId(waterOutViewBean.getId());
        newBean.setGuid(waterOutViewBean.getGuid());
        newBean.setWidth(waterOutViewBean.getWidth());
        newBean.setHeight(waterOutViewBean.getHeight());
        newBean.setRotation(waterOutViewBean.getRotation());
        newBean.setMaxWidth(waterOutViewBean.getMaxWidth());
        newBean.setMaxHeight(waterOutViewBean.getMaxHeight());
        newBean.setTempName(waterOutViewBean.getTempName());
        newBean.setIsCustom(waterOutViewBean.getIsCustom());
        newBean.setX(waterOutViewBean.getX());
        newBean.setY(waterOutViewBean.getY());
        newBean.setScale(waterOutViewBean.getScale());
        newBean.setType(waterOutViewBean.getType());
        newBean.setWaterInsideViewBeans(waterInsideViewBeanList);
        newBean.setPresupposition(waterOutViewBean.isPresupposition());
        return newBean;

    }


    /**
     * 全面屏
     */
    public static void enableCutoutMode(Activity activity) {
        // The cutout mode and these flags exist only from API 28 on; on older versions the window
        // is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // SHORT_EDGES lets the window draw into the display cutout area on the short edges of
            // the screen.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lays content out under the status bar while
            // keeping the layout insets stable when system bars show or hide.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * 根据type设置图片
     */
    private static void setIconByType(WaterInsideViewBean b, int type) {
        // Types 1 and 2 share one icon, as do 7 and 11. Any other type leaves the bean's imageId
        // unchanged, with no default branch.
        switch (type) {
            case 1:
                b.setImageId(R.drawable.water_camera_lonlat);
                break;
            case 2:
                b.setImageId(R.drawable.water_camera_lonlat);
                break;
            case 3:
                b.setImageId(R.drawable.water_camera_altitude);
                break;
            case 4:
                b.setImageId(R.drawable.water_camera_poi);
                break;
            case 5:
                b.setImageId(R.drawable.water_camera_time);
                break;
            case 6:
                b.setImageId(R.drawable.water_camera_lux);
                break;
            case 7:
                b.setImageId(R.drawable.water_camera_text);
                break;
            case 8:
                b.setImageId(R.drawable.water_camera_fangwei);
                break;
            case 9:
                b.setImageId(R.drawable.water_camera_shuipingjiao);
                break;
            case 10:
                b.setImageId(R.drawable.water_camera_fuyang);
                break;
            case 11:
                b.setImageId(R.drawable.water_camera_text);
                break;
        }
    }


    /**
     * Shows the type label rather than the bean's own text. Only type 4 gets trailing spaces: two
     * when multiple is true, one otherwise.
     */
    public static void bindTextView(WaterInsideViewBean bean, AppCompatTextView textView, boolean multiple) {

        int type = bean.getType();
        String typestr = getTypeName(type);

        if (multiple) {
            if (type == 4) {
                textView.setText(typestr + "  ");
            } else {
                textView.setText(typestr);
            }

        } else {
            if (type == 4) {
                textView.setText(typestr + " ");
            } else {
                textView.setText(typestr);
            }
        }
        // TextView.setTextSize(float) reads the value in scaled pixels, so this is 14sp.
        textView.setTextSize(14);
    }


    /**
     * Same label and spacing rule as bindTextView, applied to the custom view.
     */
    public static void bindCustomView(WaterInsideViewBean bean, WaterCustomView customView, boolean multiple) {

        int type = bean.getType();
        String typestr = getTypeName(type);


        if (multiple) {
            if (type == 4) {
                customView.setText(typestr + "  ");
            } else {
                customView.setText(typestr);
            }

        } else {
            if (type == 4) {
                customView.setText(typestr + " ");
            } else {
                customView.setText(typestr);
            }
        }
        customView.setTextSize(14);
        customView.setTextColor(R.color.white);
    }

    /**
     * Uses the same type-to-icon table as setIconByType; a type outside 1 to 11 leaves the
     * ImageView's current image in place.
     */
    public static void bindImageView(Context context, ImageView imageView, int type) {

        switch (type) {
            case 1:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_lonlat));
                break;
            case 2:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_lonlat));
                break;
            case 3:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_altitude));
                break;
            case 4:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_poi));
                break;
            case 5:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_time));
                break;
            case 6:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_lux));
                break;
            case 7:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_text));
                break;
            case 8:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_fangwei));
                break;
            case 9:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_shuipingjiao));
                break;
            case 10:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_fuyang));
                break;
            case 11:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.water_camera_text));
                break;
        }

    }


    /**
     * 四舍五入保留小数
     */
    public static double round(double value, int precision) {
        // new BigDecimal(double) keeps the exact binary value of the double, and half-up rounding
        // applies to that value: round(2.5, 0) gives 3.0, but 1.005 at precision 2 is stored as
        // slightly below 1.005 and gives 1.0.
        BigDecimal b = new BigDecimal(value);
        return b.setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * 转换格式
     */
    public static Date parseDate(String time, String format) throws ParseException {
        // A new SimpleDateFormat per call uses the default locale and time zone; parse reads from
        // the start of the string and throws ParseException if it cannot.
        return new SimpleDateFormat(format).parse(time);
    }

    /**
     * 转换格式
     */
    public static long parseMillis(String time, String format) throws ParseException {
        // Feeds parseDate's result to toMillis; a parse failure surfaces as the ParseException,
        // not as 0.
        Date date = parseDate(time, format);
        if (date == null) return 0;
        return toMillis(date);
    }

    /**
     * 获取毫秒值
     */
    public static long toMillis(Date date) {
        return date.getTime();
    }

    /**
     * 格式化日期
     */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }


    /**
     * WGS-84坐标转GCJ-02坐标
     */
    public static double[] toGcj02(double latitude, double longitude) {
        // The offset comes from calcOffset, so inputs outside its bounding box are returned
        // unchanged.
        double[] delta = calcOffset(latitude, longitude);
        return new double[]{
                latitude + delta[0],
                longitude + delta[1]
        };
    }

    /**
     * WGS-84坐标转GCJ-02坐标,并截断到指定小数位
     */
    public static double[] toGcj02Rounded(double latitude, double longitude, int precision) {
        // RoundingMode.DOWN truncates toward zero instead of rounding: 39.123456789 at precision 4
        // becomes 39.1234.
        double[] delta = calcOffset(latitude, longitude);
        double mgLat = latitude + delta[0];
        double mgLon = longitude + delta[1];
        BigDecimal a = new BigDecimal(mgLat);
        BigDecimal b = new BigDecimal(mgLon);
        return new double[]{
                a.setScale(precision, RoundingMode.DOWN).doubleValue(),
                b.setScale(precision, RoundingMode.DOWN).doubleValue()
        };
    }

    /**
     * GCJ-02坐标近似转回WGS-84坐标
     */
    public static double[] toWgs84(double latitude, double longitude) {
        // Reverses the shift with one refinement step: the offset at the GCJ-02 point gives a
        // first WGS-84 guess, the offset recomputed at that guess is then subtracted from the
        // original input. The mg array is a fresh result of calcOffset, so overwriting it in place
        // touches nothing else.
        double[] delta, mg = calcOffset(latitude, longitude);
        mg[0] = latitude - mg[0];
        mg[1] = longitude - mg[1];
        delta = calcOffset(mg[0], mg[1]);
        return new double[]{
                latitude - delta[0],
                longitude - delta[1]
        };
    }

    /**
     * 将list转换成String字符串
     */
    @SuppressWarnings("rawtypes")
    public static String listToString(List<?> list) {
        // Each kept element is followed by '#', so ["a", "b"] gives "a#b#". Nested lists are
        // flattened into the same '#' stream: ["a", ["b", "c"], "d"] gives "a#b#c##d#". Null
        // elements are skipped, and a null or empty list gives "".
        StringBuffer sb = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == null || list.get(i) == "") {
                    continue;
                }
                // 如果值是list类型则调用自己
                if (list.get(i) instanceof List) {
                    sb.append(listToString((List) list.get(i)));
                    sb.append(listSeparator);
                } else if (list.get(i) instanceof Map) {
                    // A nested map is written through mapToString, so its text starts with the "M"
                    // tag that stringToList looks for.
                    sb.append(mapToString((Map) list.get(i)));
                    sb.append(listSeparator);
                } else {
                    sb.append(list.get(i));
                    sb.append(listSeparator);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 将map转换成String
     */
    @SuppressWarnings("rawtypes")
    public static String mapToString(Map<?, ?> map) {
        // Writes each entry as key=value followed by '|', and the whole result gets a leading "M":
        // {k=v} gives "Mk=v|". List and map values are joined to their key with '#' instead of
        // '='. Entries appear in the map's own iteration order, so a HashMap's order is not fixed.
        StringBuffer sb = new StringBuffer();
        // 遍历map
        for (Object key : map.keySet()) {
            // Null keys are dropped.
            if (key == null) {
                continue;
            }
            Object value = map.get(key);
            if (value instanceof List<?>) {
                sb.append(key.toString() + listSeparator
                        + listToString((List) value));
                sb.append(mapSeparator);
            } else if (value instanceof Map<?, ?>) {
                sb.append(key.toString() + listSeparator
                        + mapToString((Map) value));
                sb.append(mapSeparator);
            } else {
                sb.append(key.toString() + keyValueSeparator + value.toString());
                sb.append(mapSeparator);
            }
        }


        return "M" + sb.toString();
    }

    /**
     * 将String转换成list
     */
    public static List<Object> stringToList(String listString) {
        if (listString == null || listString.equals("")) {
            return null;
        }

        // Drops a leading "L" type tag when present. listToString writes no tag, so its output is
        // kept whole, except that a first element starting with "L" loses that letter (below, too,
        // an element starting with "L" or "M" is read as a tagged list or map).
        if (listString.charAt(0) == 'L') {
            listString = listString.substring(1);
        }

        List<Object> list = new ArrayList<Object>();
        // '#' is not a regex metacharacter, so split treats it literally; trailing empty pieces
        // are discarded by String.split.
        String[] arrayStr = listString.split(listSeparator);// 数组以#分隔
        for (String str : arrayStr) {
            char firstChar = str.charAt(0);
            // The first character of each piece chooses the decoding: "M" goes to stringToMap, "L"
            // to a recursive stringToList, anything else stays a String.
            if (firstChar == 'M') {// 表示是map
                list.add(stringToMap(str));
            } else if (firstChar == 'L') {// 表示是list
                list.add(stringToList(str));
            } else {
                list.add(str);
            }
        }
        return list;
    }

    /**
     * 将String字符串转换成map
     */
    public static Map<String, Object> stringToMap(String mapString) {
        if (mapString == null || mapString.equals("")) {
            return null;
        }

        // Drops the first character unconditionally, assuming it is the "M" tag that mapToString
        // writes.
        mapString = mapString.substring(1);

        Map<String, Object> map = new HashMap<String, Object>();
        // '|' is regex alternation, so it is escaped to split on the literal character.
        String[] mapArray = mapString.split("\\" + mapSeparator);// 数组以|分隔
        for (String str : mapArray) {
            // An entry needs both a key and a non-empty value: "k=" splits to one piece and is
            // skipped. Only the first two pieces are used, so "k=a=b" stores "a".
            String[] keyValue = str.split(keyValueSeparator);// key与value的分隔符是=
            if (keyValue.length >= 2) {
                String key = keyValue[0];
                String value = keyValue[1];
                // A value starting with "M" or "L" is decoded as a nested map or list; any other
                // value is stored as a String.
                char firstChar = value.charAt(0);
                if (firstChar == 'M') {// 表示是map
                    map.put(key, stringToMap(value));
                } else if (firstChar == 'L') {
                    map.put(key, stringToList(value));
                } else {
                    map.put(key, value);
                }
            }
        }
        return map;
    }


    /**
     * 判定该坐标是否在国内
     */
    private static boolean isOutOfChina(double lat, double lon) {
        // 纬度0.8293~55.8271,经度72.004~137.8347
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * 根据WGS-84的坐标(纬度和经度)计算出需要加上的偏移量
     * 该方法会返回纬度和经度需要加的偏移量
     */
    private static double[] calcOffset(double lat, double lon) {
        // Coordinates outside the bounding box get a zero offset, which makes every conversion an
        // identity there.
        if (isOutOfChina(lat, lon)) {
            return new double[]{0, 0};
        }
        // Both transforms are evaluated relative to the point 105°E, 35°N.
        double tLat = transformLat(lon - 105.0, lat - 35.0);
        double tLon = transformLng(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        // magic is 1 − e²·sin²(lat) and sqrtMagic its root W; W³ and W then give the meridian
        // radius a(1−e²)/W³ and the prime-vertical radius a/W.
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by radius·π/180 converts the latitude transform, a distance along the meridian,
        // into degrees.
        tLat = (tLat * 180.0) / ((earthRadius * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        // Longitude uses the prime-vertical radius scaled by cos(lat), the radius of the parallel
        // at that latitude.
        tLon = (tLon * 180.0) / (earthRadius / sqrtMagic * Math.cos(radLat) * pi);
        return new double[]{tLat, tLon};
    }

    /**
     * A polynomial in the shifted coordinates plus three pairs of sine terms; the result is a
     * distance that calcOffset turns into a latitude offset.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * The longitude counterpart of transformLat, with its own coefficients; its last two sine
     * pairs depend on x only.
     */
    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }


    /**
     * 创建最外层bean
     *
     * @param title     水印文字
     * @param outType   水印种类
     * @param width     宽
     * @param hight     高
     * @param maxWidth  maxWidth
     * @param maxHeight maxHeight
     * @param x         x
     * @param y         y
     * @param type      水印样式
     */
    public static WaterOutViewBean createOutViewBean(String title, boolean diffenctText, boolean isNewImage, int outType, int width, int hight, int maxWidth, int maxHeight, float x, float y, int type) {

        // With diffenctText set, outType picks a preset sequence of inner types, each carrying the
        // same title text: 1 gives 1,2,3; 2 gives 1,2; 3 gives 1,2,5; 4 gives 1,2,3,5,4. Any other
        // outType leaves the list empty. Otherwise a single inner bean of the given type is built.
        List<WaterInsideViewBean> waterInsideViewBeanList = new ArrayList<>();

        if (diffenctText) {
            switch (outType) {
                case 1:
                    //经度纬度海拔
                    waterInsideViewBeanList.add(createInsideViewBean(title, 1));
                    waterInsideViewBeanList.add(createInsideViewBean(title, 2));
                    waterInsideViewBeanList.add(createInsideViewBean(title, 3));
                    break;
                case 2:
                    //经度纬度
                    waterInsideViewBeanList.add(createInsideViewBean(title, 1));
                    waterInsideViewBeanList.add(createInsideViewBean(title, 2));
                    break;
                case 3:
                    waterInsideViewBeanList.add(createInsideViewBean(title, 1));
                    waterInsideViewBeanList.add(createInsideViewBean(title, 2));
                    waterInsideViewBeanList.add(createInsideViewBean(title, 5));
                    break;
                case 4:
                    waterInsideViewBeanList.add(createInsideViewBean(title, 1));
                    waterInsideViewBeanList.add(createInsideViewBean(title, 2));
                    waterInsideViewBeanList.add(createInsideViewBean(title, 3));
                    waterInsideViewBeanList.add(createInsideViewBean(title, 5));
                    waterInsideViewBeanList.add(createInsideViewBean(title, 4));
                    break;
            }
        } else {
            waterInsideViewBeanList.add(createInsideViewBean(title, type));
        }

        WaterOutViewBean waterOutViewBean = new WaterOutViewBean();
        waterOutViewBean.setId(0);
        waterOutViewBean.setX(x);
        waterOutViewBean.setY(y);
        // isNewImage is stored as the presupposition flag, which copyOutViewBean carries over.
        waterOutViewBean.setPresupposition(isNewImage);
        waterOutViewBean.setWidth(width);
        waterOutViewBean.setHeight(hight);
        waterOutViewBean.setMaxWidth(maxWidth);
        waterOutViewBean.setMaxHeight(maxHeight);
        waterOutViewBean.setTempName("");
        waterOutViewBean.setIsCustom(0);
        waterOutViewBean.setRotation(0f);
        waterOutViewBean.setScale(1);
        // The outer type is always the type argument, even when outType chose the inner list.
        waterOutViewBean.setType(type);
        waterOutViewBean.setWaterInsideViewBeans(waterInsideViewBeanList);


        return waterOutViewBean;

    }


    /**
     * 创建最外层bean
     *
     * @param title     水印文字
     * @param width     宽
     * @param hight     高
     * @param maxWidth  maxWidth
     * @param maxHeight maxHeight
     * @param x         x
     * @param y         y
     * @param type      最外层bean样式
     */
    public static WaterOutViewBean createSingleOutViewBean(String title, int width, int hight, int maxWidth, int maxHeight, int x, int y, int type) {

        // The same defaults as the single-item branch of createOutViewBean, except that the
        // presupposition flag is never set.
        List<WaterInsideViewBean> waterInsideViewBeanList = new ArrayList<>();
        waterInsideViewBeanList.add(createInsideViewBean(title, type));

        WaterOutViewBean waterOutViewBean = new WaterOutViewBean();
        waterOutViewBean.setId(0);
        waterOutViewBean.setX(x);
        waterOutViewBean.setY(y);
        waterOutViewBean.setWidth(width);
        waterOutViewBean.setHeight(hight);
        waterOutViewBean.setMaxWidth(maxWidth);
        waterOutViewBean.setMaxHeight(maxHeight);
        waterOutViewBean.setTempName("");
        waterOutViewBean.setIsCustom(0);
        waterOutViewBean.setRotation(0f);
        waterOutViewBean.setScale(1);
        waterOutViewBean.setType(type);
        waterOutViewBean.setWaterInsideViewBeans(waterInsideViewBeanList);


        return waterOutViewBean;

    }


    /**
     * 创建最内层view
     */
    public static WaterInsideViewBean createInsideViewBean(String text, int type) {
        WaterInsideViewBean waterInsideViewBean = new WaterInsideViewBean();
        waterInsideViewBean.setId(0);
        waterInsideViewBean.setIsSelect(0);
        // The icon is chosen before the type is stored; setIconByType reads only its type
        // argument, so the order of these two calls does not matter.
        setIconByType(waterInsideViewBean, type);
        waterInsideViewBean.setTextSize(12);
        waterInsideViewBean.setX(0);
        waterInsideViewBean.setY(0);
        waterInsideViewBean.setType(type);
        waterInsideViewBean.setTextColor(0);
        waterInsideViewBean.setHeight(0);
        waterInsideViewBean.setWidth(0);
        waterInsideViewBean.setImagePath("");
        waterInsideViewBean.setText(text);
        return waterInsideViewBean;
    }


    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28. Negative inputs are truncated toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int[] getScreenSize(Context context) {
        // The application context is used so the lookup does not depend on the caller's lifetime.
        WindowManager manager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;
        return new int[]{widthPixels, heightPixels};
    }


    public static SharedPreferences.Editor getPrefsEditor(Context context, String name) {
        // Each call opens a fresh editor on a private preferences file; nothing is written until
        // the caller commits or applies it.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }


    public static int getStatusBarHeight(Context context) {
        try {
            @SuppressLint("PrivateApi")
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return context.getApplicationContext().getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    public static void hideKeyboard(Dialog dialog) {
        View v = dialog.getCurrentFocus();
        // Only a focused TextView or subclass, such as an EditText, triggers the call; a null
        // focus fails the instanceof check and nothing happens.
        if (v instanceof TextView) {
            ((InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static Date normalizeDate(long time, String format) throws ParseException {
        // Formatting and re-parsing drops every field the pattern does not show: with "yyyy-MM-dd"
        // a timestamp becomes local midnight of its day.
        return parseDate(formatDate(new Date(time), format), format);
    }

    public static String formatTimestamp(long time, String format) throws ParseException {
        // Formats the normalized date with the same pattern; for a pattern that parses back to
        // what it printed, this equals formatting the timestamp directly.
        return formatDate(normalizeDate(time, format), format);
    }

    /**
     * 测量view
     */
    public static int[] measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // A view without layout params is measured as wrap_content in both directions.
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With a parent spec of 0 (UNSPECIFIED, size 0), wrap_content and match_parent widths stay
        // unbounded, while a fixed width becomes EXACTLY that width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is measured exactly; 0, wrap_content and match_parent all
        // measure unbounded.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        // Measuring works on a detached view too, so sizes can be read before it is laid out.
        child.measure(childWidthSpec, childHeightSpec);
        return new int[]{
                child.getMeasuredWidth(),
                child.getMeasuredHeight()
        };
    }

    /**
     * 缓存值信息
     */
    public static void saveBoolean(Context mContext, String spName, String key,
                                   boolean defaultbool) {
        // commit writes to disk on the calling thread and returns a success flag, which these save
        // methods ignore.
        SharedPreferences.Editor editor = getPrefsEditor(mContext, spName);
        editor.putBoolean(key, defaultbool);
        editor.commit();
    }

    public static void saveInt(Context mContext, String spName, String key,
                               int defaultint) {
        SharedPreferences.Editor editor = getPrefsEditor(mContext, spName);
        editor.putInt(key, defaultint);
        editor.commit();

    }

    public static void saveString(Context mContext, String spName, String key,
                                  String value) {
        SharedPreferences.Editor editor = getPrefsEditor(mContext, spName);
        editor.putString(key, value);
        editor.commit();

    }


    /**
     * Types outside 1 to 11 fall back to the type-1 label.
     */
    public static String getTypeName(int type) {
        String typestr = "经度";
        if (type == 1) {
            typestr = "经度";
        } else if (type == 2) {
            typestr = "纬度";
        } else if (type == 3) {
            typestr = "海拔";
        } else if (type == 4) {
            typestr = "POI";
        } else if (type == 5) {
            typestr = "时间";

        } else if (type == 6) {
            typestr = "光强";

        } else if (type == 7) {
            typestr = "文本";

        } else if (type == 8) {
            typestr = "方位角";

        } else if (type == 9) {
            typestr = "旋转角";

        } else if (type == 10) {
            typestr = "俯仰角";

        } else if (type == 11) {
            typestr = "自定义";

        }
        return typestr;
    }


}
