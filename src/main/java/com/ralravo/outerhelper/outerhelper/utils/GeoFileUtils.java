/*
 * Converts between decimal-degree coordinates and degree/minute/second text, wraps one shared Gson
 * instance for JSON conversion, and provides file helpers that read text, write text, copy an
 * asset and extract zip entries. All JSON methods here go through the static gson field, and the
 * typed parsers (parseStandBook, parseQuickMarkerMould, parseHashMapList) call fromJsonString or
 * fromJsonStringType. parseDms and the typed parsers catch exceptions and return 0 or null.
 * parseDegreeMinute, parseDegreeMinuteSecond and unzipMatchingEntries let parse or IO exceptions
 * reach the caller.
 */
package com.ralravo.outerhelper.outerhelper.utils;

import android.app.Activity;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ralravo.outerhelper.outerhelper.beans.OuterQuickMarkerMouldBean;
import com.ralravo.outerhelper.outerhelper.beans.StandBookBeans;
import databases.DataBasesTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/** 经纬度格式话 */
public class GeoFileUtils {

  private static final String LOG_TAG = "GsonUtil";

  private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

  private static final String HASH_SEPARATOR = "#";

  private static final String PIPE_SEPARATOR = "|";

  private static final String EQUALS_SEPARATOR = "=";

  /**
   * Truncates toward zero at each step: 30.2541 gives degrees 30, minutes (0.2541*60=15.246) 15,
   * seconds 0.246*60 = 14.76, so "30°15′14.7600″", or "30°15.2460′" when decimalMinutes is true.
   * The %.4f format uses the default locale, so the decimal separator follows the device setting.
   */
  public static String formatDms(double value, boolean decimalMinutes) {
    int degrees = (int) value;
    int min = (int) ((value - degrees) * 60);
    double sec = Math.abs(((value - degrees) * 60 - min) * 60);
    String sec_str = String.format("%.4f", sec);
    String dec_min = String.format("%.4f", Math.abs((value - degrees) * 60));
    // For negative input min is negative, so Math.abs keeps the minus sign on the degrees only.
    // A zero degree part cannot carry the sign, so it is written explicitly.
    String sign = value < 0 && degrees == 0 ? "-" : "";
    return !decimalMinutes
        ? (sign + degrees + "°" + Math.abs(min) + "′" + sec_str + "″")
        : (sign + degrees + "°" + dec_min + "′");
  }

  /**
   * Expects integer degrees and minutes in "D°M′S″" after spaces are removed, and drops the last
   * character of the seconds part as the ″ mark. Example: "-30°15′36″" gives 30 + (15 + 36/60)/60
   * = 30.26, negated to -30.26. Null input, a missing separator or any parse error returns 0,
   * which looks the same as a real 0°0′0″.
   */
  public static double parseDms(String value) {
    try {
      if (value == null) return 0;
      value = value.replace(" ", "");
      String[] children = value.split("°");
      if (children.length < 2) return 0;
      int degree = Integer.parseInt(children[0]);
      String[] child_childs = children[1].split("′");
      if (child_childs.length < 2) return 0;
      int minute = Integer.parseInt(child_childs[0]);
      double second =
          Double.parseDouble(child_childs[1].substring(0, child_childs[1].length() - 1));
      double result = Math.abs(degree) + (minute + second / 60) / 60;
      return degree < 0 ? (-result) : result;
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * 创建文件的父目录，如果不存在
   *
   * @param path 文件路径
   */
  public static void mkdirsForFile(String path) {
    // getParentFile() returns null for a path with no directory part, so path must include one.
    File file = new File(path);
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }
  }

  /** 拷贝lrc文件 */
  private boolean copyLrcFromAssets(Activity activity) {
    String root_sd = Environment.getExternalStorageDirectory().getAbsolutePath();
    String path_sd = root_sd + "/天地图影像.lrc";
    boolean flag = false;
    File dir_sd = new File(path_sd);
    File file_sd = new File(dir_sd, "天地图影像.lrc");
    if (!dir_sd.exists() || !dir_sd.isDirectory()) {
      dir_sd.mkdirs();
    }
    if (!file_sd.exists()) {
      try {
        file_sd.createNewFile();
        InputStream is = activity.getAssets().open("在线图源/天地图/天地图影像.lrc");
        OutputStream out = new FileOutputStream(file_sd);
        int len = -1;
        byte[] buf = new byte[1024];
        while ((len = is.read(buf)) != -1) {
          out.write(buf, 0, len);
        }
        out.flush();
        out.close();
        is.close();
        flag = true;
      } catch (IOException ioException) {
        ioException.printStackTrace();
      }
    } else {
      // 删除原来的文件
      try {
        file_sd.delete();
        file_sd.createNewFile();
        InputStream is = activity.getAssets().open("在线图源/天地图/天地图影像.lrc");
        OutputStream out = new FileOutputStream(file_sd);
        int len = -1;
        byte[] buf = new byte[1024];
        while ((len = is.read(buf)) != -1) {
          out.write(buf, 0, len);
        }
        out.flush();
        out.close();
        is.close();
        flag = true;
      } catch (IOException ioException) {
        ioException.printStackTrace();
      }
    }
    return flag;
  }

  /**
   * Parses "D°M′" with decimal minutes. The sign comes from a leading '-' and applies to the whole
   * sum, so "-30°15.5′" gives -(30 + 15.5/60) = -30.2583. The method returns 0 if either mark is
   * missing. A malformed number throws NumberFormatException, and null input throws
   * NullPointerException.
   */
  public static double parseDegreeMinute(String latlong) {
    return latlong.contains("°") && latlong.contains("′")
        ? (latlong.trim().startsWith("-") ? -1 : 1) * (Math.abs(Double.parseDouble(latlong.split("°")[0]))
            + Double.parseDouble(latlong.split("°")[1].split("′")[0]) / 60)
        : 0;
  }

  /**
   * The seconds are the text after ′ with ″ removed, so "30°15′36″" gives 30 + 15/60 + 36/3600 =
   * 30.26. The method returns 0 if any of the three marks is missing, and it does not catch parse
   * errors.
   */
  public static double parseDegreeMinuteSecond(String value) {
    return value.contains("°") && value.contains("′") && value.contains("″")
        // 负值（南纬、西经）的分秒同样远离零：-30°15′ 为 -30.25
        ? (value.trim().startsWith("-") ? -1 : 1) * (Math.abs(Double.parseDouble(value.split("°")[0]))
            + Double.parseDouble(value.split("°")[1].split("′")[0]) / 60
            + Double.parseDouble(
                    value.split("°")[1]
                        .split("′")[1]
                        .replace("″", ""))
                / 60
                / 60)
        : 0;
  }

  /**
   * 方法{@link Gson#fromJson(JsonElement, Class)}的包装
   *
   * @param json 需要被转换的{@link JsonElement}
   * @param classOfT 转换目标类
   * @return T 转换对象
   */
  public static <T> T fromJsonElement(JsonElement json, Class<T> classOfT) {
    return GeoFileUtils.gson.fromJson(json, classOfT);
  }

  /**
   * 方法{@link Gson#fromJson(JsonElement, Type)}的包装
   *
   * @param json 需要被转换的{@link JsonElement}
   * @param typeOfT 转换目标类型
   * @return T 转换对象
   */
  public static <T> T fromJsonElementType(JsonElement json, Type typeOfT) {
    return GeoFileUtils.gson.fromJson(json, typeOfT);
  }

  /**
   * 方法{@link Gson#fromJson(Reader, Type)}的包装
   *
   * @param reader 需要被转换的{@link Reader}
   * @param typeOfT 转换目标类型
   * @return T 转换对象
   */
  public static <T> T fromJsonReader(Reader reader, Type typeOfT) {
    return GeoFileUtils.gson.fromJson(reader, typeOfT);
  }

  /**
   * 方法{@link Gson#fromJson(String, Class)}的包装
   *
   * @param json 需要被转换的json字符串
   * @param classOfT 转换目标类
   * @return T 转换对象
   * @throws com.google.gson.JsonSyntaxException 如果在阅读文档时json格式错误
   */
  public static <T> T fromJsonString(String json, Class<T> classOfT) {
    return GeoFileUtils.gson.fromJson(json, classOfT);
  }

  /**
   * 方法{@link Gson#fromJson(String, Type)}的包装
   *
   * @param json 需要被转换的json字符串
   * @param typeOfT 转换目标类型
   * @return T 转换对象
   * @throws com.google.gson.JsonSyntaxException 如果在阅读文档时json格式错误
   */
  public static <T> T fromJsonStringType(String json, Type typeOfT) {
    return GeoFileUtils.gson.fromJson(json, typeOfT);
  }

  /**
   * Getter
   *
   * @return gson
   */
  public static Gson getGson() {
    return gson;
  }

  /**
   * Accepts an optional leading minus, digits, and an optional fraction with at least one digit.
   * It rejects "+1", ".5", "1." and exponents, and null input throws.
   */
  public static Boolean isNumeric(String str) {
    return str.matches("-[0-9]+(\\.[0-9]+)?|[0-9]+(\\.[0-9]+)?");
  }

  /**
   * Returns one component of the angle. "degree" gives the truncated whole degrees and "second"
   * the absolute seconds. For "min", decimal=true gives the absolute whole minutes and
   * decimal=false the signed decimal minutes: 30.2541 gives 15 or 15.2460. Locale.US keeps a dot
   * so parseDouble accepts it. Any other unit returns 0.
   */
  public static double convertToUnit(double angle, String unit, boolean decimal) {
    double result = 0;
    int degree = (int) angle;
    double min = (angle - degree) * 60;
    int minute = (int) min;
    double second = Math.abs((min - minute) * 60);
    String second_str = String.format("%.4f", second);
    String dec_min = String.format(Locale.US, "%.4f", min);
    switch (unit) {
      case "degree":
        result = degree;
        break;
      case "min":
        result = decimal ? Math.abs(minute) : Double.parseDouble(dec_min);
        break;
      case "second":
        result = second;
        break;
    }
    return result;
  }

  /**
   * Joins lines without separators, so "a\nb" is read as "ab". Bytes are decoded with the platform
   * default charset. A missing path, a directory or an IO error returns "".
   */
  public static String readFileToString(String filePath) {
    StringBuilder sb = new StringBuilder();
    File dir = new File(filePath);
    if (!dir.exists()) return "";
    if (dir.isDirectory()) return "";
    try (InputStream in = new FileInputStream(dir)) {
      InputStreamReader inputStreamReader = new InputStreamReader(in);
      BufferedReader reader = new BufferedReader(inputStreamReader);
      String line;
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }
      in.close();
    } catch (FileNotFoundException fileNotFoundException) {
      fileNotFoundException.printStackTrace();
      return "";
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    }
    return sb.toString();
  }

  /**
   * new BigDecimal(double) takes the exact binary value, so 2.675, stored as 2.67499999..., rounds
   * to 2.67 at scale 2.
   */
  public static double roundDouble(double data, int scale) {
    BigDecimal b = new BigDecimal(data);
    return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  /**
   * Creates the cache directory if it is missing, then passes fileName to FileWriter unchanged and
   * overwrites any existing content. Returns true only when the write succeeds.
   */
  public static boolean saveTextToCacheDir(String content, String fileName) {
    File dir = new File(DataBasesTools.MarkerIconRegistry.getCacheDirPath());
    if (!dir.exists()) {
      dir.mkdirs();
    }
    boolean result = false;
    try (FileWriter fw = new FileWriter(fileName)) {
      fw.write(content);
      fw.close();
      result = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Same as saveTextToCacheDir, except that the data directory is the one created.
   */
  public static boolean saveTextToDataDir(String content, String fileName) {
    File dir = new File(DataBasesTools.MarkerIconRegistry.getDataDirPath());
    if (!dir.exists()) {
      dir.mkdirs();
    }
    boolean result = false;
    try (FileWriter fw = new FileWriter(fileName)) {
      fw.write(content);
      fw.close();
      result = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Empty content returns null without calling Gson. Malformed JSON is caught and also gives null,
   * so callers must handle null.
   */
  public static StandBookBeans parseStandBook(String content) {
    StandBookBeans bean = null;
    try {
      if (!"".equals(content)) {
        bean = GeoFileUtils.fromJsonString(content, StandBookBeans.class);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bean;
  }

  /**
   * Follows the same rules as parseStandBook: empty or malformed content gives null.
   */
  public static OuterQuickMarkerMouldBean parseQuickMarkerMould(String content) {
    OuterQuickMarkerMouldBean bean = null;
    try {
      if (!"".equals(content)) {
        bean = GeoFileUtils.fromJsonString(content, OuterQuickMarkerMouldBean.class);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bean;
  }

  public static String toJson(Object o) {
    return GeoFileUtils.gson.toJson(o);
  }

  /**
   * Extracts only the entries whose name contains suffix anywhere, so ".shp" also matches
   * "a.shp.xml". Each entry is written to destPath/entryName, overwriting any existing file, and
   * the files are returned in the zip's enumeration order. mkdir creates only the last level of
   * destPath.
   */
  public static ArrayList<File> unzipMatchingEntries(
      File zipFile, String destPath, String suffix) throws ZipException, IOException {
    int BUFFER = 1024;
    ArrayList<File> zfiles = new ArrayList<>();
    File pathFile = new File(destPath);
    if (!pathFile.exists()) {
      pathFile.mkdir();
    }
    ZipFile zip = new ZipFile(zipFile);
    try {
      // The trailing separator makes the prefix check reject sibling directories such as
      // "/data/out2" when the destination is "/data/out".
      String destCanonical = pathFile.getCanonicalPath();
      if (!destCanonical.endsWith(File.separator)) {
        destCanonical = destCanonical + File.separator;
      }

      Enumeration<?> entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) entries.nextElement();
        if (!entry.getName().contains(suffix)) {
          continue;
        }
        String outPath = (destPath + File.separator + entry.getName());
        File file = new File(outPath);
        // The check runs on the path actually written. When it throws, entries already extracted
        // stay on disk.
        if (!file.getCanonicalPath().startsWith(destCanonical)) {
          throw new ZipException("Entry is outside of the target dir: " + entry.getName());
        }
        // The nested finally blocks close both streams even when reading or writing fails partway
        // through.
        InputStream in = zip.getInputStream(entry);
        try {
          if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
              parent.mkdirs();
            }
            file.createNewFile();
          }
          OutputStream out = new FileOutputStream(file);
          try {
            byte[] buf1 = new byte[BUFFER];
            int len;
            while ((len = in.read(buf1)) > 0) {
              out.write(buf1, 0, len);
            }
          } finally {
            out.close();
          }
        } finally {
          in.close();
        }
        zfiles.add(file);
      }
    } finally {
      // Runs on every path, including the ZipException, so the archive handle is always released.
      zip.close();
    }

    return zfiles;
  }

  /**
   * With Object as the value type, Gson turns every JSON number into a Double and nested objects
   * into maps. Malformed JSON is caught and gives null.
   */
  public static ArrayList<HashMap<String, Object>> parseHashMapList(String data) {
    try {
      return fromJsonStringType(
          data,
          new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
