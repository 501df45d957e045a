/*
 * Converts coordinates between decimal degrees and degree-minute or degree-minute-second text, and
 * wraps one shared Gson for JSON conversion. It also reads and writes text in assets and on
 * external storage. readWaterJson and saveWaterJson share one fixed water.json path, and
 * parseWaterTemplates turns that text into WaterTemplateBean lists. The file methods catch their
 * exceptions, print them, and return an empty string, the text read so far, or nothing.
 */
package com.ralravo.project.tx_watercamerax.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ralravo.project.tx_watercamerax.water_databean.WaterTemplateBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataUtils {
    private static final String TAG = "GsonUtils";

    private static Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .create();

    /*
     * 格式化经纬度
     * */
    public static String formatDegrees(double degrees, boolean isDegreeMinute) {
        int du;
        int fen;
        double miao;
        // 30.5 gives du 30, fen 30, miao 0, so the output is "30°30′0.0000″", or "30°30.0000′" in
        // degree-minute mode. In degree-minute-second mode only the degrees keep a minus sign,
        // because fen and miao are printed as absolute values.
        du = (int) degrees;
        fen = (int) ((degrees - du) * 60);
        miao = Math.abs((((degrees - du) * 60) - fen) * 60);
        if (isDegreeMinute) {

            // String.format without a locale uses the device's decimal separator, which may be a
            // comma.
            return du + "°" + String.format("%.4f", ((degrees - du) * 60)) + "′";
        } else {
            return du + "°" + Math.abs(fen) + "′" + String.format("%.4f", miao) + "″";
        }
    }

    /**
     * Expects an ASCII apostrophe after the minutes and one trailing symbol after the seconds. For
     * example "30°15'36\"" gives 15 + 36/60 = 15.6, then 0.26, then 30.26. Null input, a missing °
     * or ', or any parse error returns 0.
     */
    public static double parseDegreeMinuteSecondSymbols(String gps) {
        if (gps == null)
            return 0;
        try {
            gps = gps.replace(" ", "");

            String[] degreeParts = gps.split("°");
            if (degreeParts.length < 2) {
                return 0;
            }
            int degrees = Integer.parseInt(degreeParts[0]);
            String[] minuteParts = degreeParts[1].split("'");
            if (minuteParts.length < 2) {
                return 0;
            }
            int minutes = Integer.parseInt(minuteParts[0]);
            // The last character of the seconds part is assumed to be the seconds symbol and is
            // cut off before parsing.
            double seconds = Double.parseDouble(minuteParts[1].substring(0, minuteParts[1].length() - 1));
            double ans = minutes + seconds / 60;
            ans = ans / 60;
            // Minutes and seconds are added to the magnitude and the sign is restored afterwards,
            // so "-30°15'36\"" gives -30.26.
            ans = ans + Math.abs(degrees);
            if (degrees < 0)
                return -ans;
            else
                return ans;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses the prime ′, not an apostrophe, so "17°5.0977′" gives 17 + 5.0977/60 ≈ 17.08496. If
     * either symbol is missing it returns 0. A number that cannot be parsed throws
     * NumberFormatException, which is not caught.
     */
    public static double parseDegreeMinute(String str) {
        //17°5.0977′
        double a = 0;
        if (str.contains("°") && str.contains("′")) {
            a += Double.parseDouble(str.split("°")[0]);
            a += Double.parseDouble(str.split("°")[1].split("′")[0]) / 60;
        }
        return a;
    }

    /**
     * "30°15′36″" gives 30 + 15/60 + 36/3600 = 30.26. All three symbols must be present, otherwise
     * the result is 0.
     */
    public static double parseDegreeMinuteSecond(String str) {
        double a = 0;
        if (str.contains("°") && str.contains("′") && str.contains("″")) {
            a += Double.parseDouble(str.split("°")[0]);
            a += Double.parseDouble(str.split("°")[1].split("′")[0]) / 60;
            a += Double.parseDouble(str.split("°")[1].split("′")[1].replace("″", "")) / 60 / 60;
        }
        return a;
    }

    /**
     * These wrappers all delegate to the shared gson. The Type variants are for generic targets
     * such as List<T>, which a Class cannot express.
     */
    public static <T> T fromJsonElement(JsonElement json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJsonElementType(JsonElement json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static <T> T fromJsonReader(Reader json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static <T> T fromJsonString(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJsonStringType(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * 单位变换
     *
     * @param compareValue 需要转换的角
     * @param type         类型(度（degree）: 度分秒  分（min）:度分   秒（second）:度分秒 )
     */
    public static double convertToUnit(
            double compareValue,
            String type,
            boolean isMinuteFormatNoSymbol
    ) {
        // Splits the value the same way as formatDegrees and returns one part. 30.26 gives 30 for
        // "degree", and about 36 for "second". For "min" it gives 15 with isMinuteFormatNoSymbol,
        // or 15.6 without it. Any other type gives 0.
        double my_double;
        double value_min = (int) compareValue;
        int degree_value = (int) compareValue;
        double theValue = ((compareValue - degree_value) * 60);// 分
        int min_value = (int) theValue;
        double miao = Math.abs(((theValue - min_value) * 60));// 秒

        String fenmiao = String.format("%.4f", miao);// 秒
        // Locale.US forces a '.' decimal separator, so the Double.parseDouble in the "min" branch
        // works on any device locale.
        String value_fen = String.format(Locale.US, "%.4f", theValue);
        switch (type) {
            case "degree":
                my_double = value_min;// 度
                break;
            case "min":
//        「值取法」  度分  转成 度分带符号
                if (isMinuteFormatNoSymbol) {
                    my_double = Math.abs(min_value); //秒分去掉负数
                } else {
                    my_double = Double.parseDouble(value_fen); // 度分带符号
                }
                break;
            case "second":
                my_double = miao; // 秒
                break;
            default:
                my_double = 0;
        }

        return my_double;
    }

    /**
     * 读取水印json文件内容
     *
     * @return
     */
    public static String readWaterJson() {
        // Returns "" when the file is missing, is a directory, or cannot be read.
        StringBuilder sb = new StringBuilder();
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "外业精灵/水印相机/" + "water.json";
        File file = new File(path);
        if (!file.exists()) {
            return "";
        } else {
            if (file.isDirectory()) {
                return "";
            }
        }
        try {
            InputStream instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";
            // readLine drops line terminators, so the lines are joined with nothing between them.
            while ((line = buffreader.readLine()) != null) {
                sb.append(line);
            }
            instream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }

    /**
     * 读取asset下的json
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String readAssetText(Context context, String fileName) {
        // try-with-resources closes the reader on every path. A missing asset returns "", and a
        // failure partway through returns the lines read so far.
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                am.open(fileName)))) {
            String line = "";
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 读取文本文件所有内容.
     *
     * @param path
     * @return
     */
    public static String readFileText(String path) {
        // Reads one byte at a time and casts each byte to a char, so only single-byte text comes
        // through intact; a multi-byte UTF-8 character becomes several chars. A missing file
        // returns "".
        StringBuilder sb = new StringBuilder();
        try {
            File file = new File(path);
            FileInputStream in = new FileInputStream(file);
            int tempByte = -1;
            while ((tempByte = in.read()) != -1) {
                sb.append((char) tempByte);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * 把text内容写到指定路径文件中。
     *
     * @param res 要写入的字符串。
     * @param des 完整的文本文件名称。
     */
    public static void writeStringToFile(String res, String des) {
        // Returns without writing when external storage is not mounted. It creates missing parent
        // folders and replaces any existing file.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;
        try {
            File file = new File(des);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(res.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存水印json文件
     *
     * @param content
     */
    public static void saveWaterJson(String content) {
        // Writes to the same folder and name that readWaterJson reads, replacing the previous
        // content. Unlike writeStringToFile, it does not check whether storage is mounted.
        String fileName = "water.json";
        String folder = Environment.getExternalStorageDirectory().getPath() + File.separator + "外业精灵/水印相机";
        FileWriter writer = null;
        File fd = new File(folder);
        if (!fd.exists()) {
            fd.mkdirs();
        }

        try {
            writer = new FileWriter(folder + File.separator + fileName);
            writer.write(content);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析水印模板json为实体列表
     *
     * @param mainJson json内容
     * @return 水印实体
     */
    public static List<WaterTemplateBean> parseWaterTemplates(String mainJson) {

        // An empty string or "[]" gives an empty list. A JsonSyntaxException is caught, and the
        // beans converted before it are still returned.
        List<WaterTemplateBean> waterTemplateBeans = new ArrayList<>();
        try {
            if (!"".equals(mainJson)) {
                JsonParser jsonParser = new JsonParser();
                JsonArray jsonArary = jsonParser.parse(mainJson).getAsJsonArray();
                if (jsonArary.size() > 0) {
                    for (JsonElement jsonElement : jsonArary) {
                        WaterTemplateBean waterTemplateBean = DataUtils.fromJsonElement(jsonElement, WaterTemplateBean.class);
                        waterTemplateBeans.add(waterTemplateBean);
                    }
                }
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
        return waterTemplateBeans;
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    /**
     * 向文件追加内容。
     *
     * @param res  要写入的字符串。
     * @param path 完整的文本文件名称。
     */
    public static void appendToFile(String res, String path) {
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            File tmp = new File(path);
            tmp = tmp.getParentFile();
            if (!tmp.exists()) {
                tmp.mkdirs();
            }
            // 第一个参数为要写入的路径，第二个为打开方式'rw'表示可以进行读写
            File file = new File(path);
            // Mode "rw" creates the file if it is absent. Seeking to the current length makes the
            // write land after any existing content.
            RandomAccessFile raFile = new RandomAccessFile(file, "rw");
            long fileLength = file.length();
            raFile.seek(fileLength);
            raFile.write(res.getBytes());
            raFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
