// Stand-in for the native map engine (.so files) behind com.SolneVia.Globe: Robolectric shadows
// of the natives the app reaches, over the handle table in GlobeState. It draws nothing; the
// values read back are computed (see GlobeState and GlobeFiles). The licence natives always
// refuse: no valid licence, expired, no days left, activation fails.
package com.ralravo.outerhelper.testsupport.globe;

import static com.ralravo.outerhelper.testsupport.globe.GlobeState.*;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import com.SolneVia.Globe.*;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Every shadow stores and reads its objects in GlobeState's table under long handles: put stores
 * an object and returns its handle, get returns it, and the typed helpers cast it. A window handle
 * holds the Long handle of its map, so map() follows that one step, while the layers handle is the
 * map handle itself, so LSJLayers calls work on the same Map2D. The setters named Copy store the
 * result of copy() under a new handle, and sub-style getters create and store a child style the
 * first time it is read. Touch needs LButtonDown first, because it records the start point and
 * clears moved. Each later Move re-centres the map by the drag distance, and only the first Move
 * fires the begin-move event. LButtonUp fires the stop event after a drag, and otherwise hit-tests
 * the point and fires a feature click when the test returns a non-zero handle.
 */
public final class GlobeShadows {
  private GlobeShadows() {}

  static Geo geo(long h) { return get(h); }
  static Feat feat(long h) { return get(h); }
  static Sty sty(long h) { return get(h); }
  static Var var(long h) { return get(h); }
  static Layer layer(long h) { return get(h); }

  /** Map of a map, window or layers handle (LSJLayers shares the map's handle). */
  static Map2D map(long h) {
    Object o = get(h);
    return o instanceof Long ? get((Long) o) : (Map2D) o;
  }

  /** No EGL under the host: the GL surface is never made. */
  @Implements(LSJEglSupport.class)
  public static class ShadowEglSupport {
    @Implementation protected void __constructor__() {}
    @Implementation protected boolean initEGL() { return false; }
    @Implementation protected javax.microedition.khronos.egl.EGLSurface CreateWindowSurface(Object w) { return null; }
    @Implementation protected void DestroyWindowSurface(javax.microedition.khronos.egl.EGLSurface s) {}
    @Implementation protected void makeCurrent(javax.microedition.khronos.egl.EGLSurface s) {}
    @Implementation protected void swapBuffers(javax.microedition.khronos.egl.EGLSurface s) {}
    @Implementation protected void destroyEGL() {}
  }

  @ForType(LSJMap2DControl.class)
  interface ControlReflector {
    @Direct void onAttachedToWindow();
  }

  /** The window: as the system does, its surface is created and sized once the view is attached. */
  @Implements(LSJMap2DControl.class)
  public static class ShadowMap2DControl extends org.robolectric.shadows.ShadowSurfaceView {
    @RealObject LSJMap2DControl real;
    private boolean attaching;

    @Override @Implementation protected void onAttachedToWindow() {
      if (attaching) { // the control's super call reaches this shadow again
        super.onAttachedToWindow();
        return;
      }
      attaching = true;
      try {
        reflector(ControlReflector.class, real).onAttachedToWindow();
      } finally {
        attaching = false;
      }
      real.post(() -> {
        SurfaceHolder holder = real.getHolder();
        android.util.DisplayMetrics dm = real.getResources().getDisplayMetrics();
        real.surfaceCreated(holder);
        real.surfaceChanged(holder, PixelFormat.RGBA_8888,
            real.getWidth() > 0 ? real.getWidth() : dm.widthPixels, real.getHeight() > 0 ? real.getHeight() : dm.heightPixels);
      });
    }

    @Implementation protected static long nativeCreateWindow(int type, long scene) {
      if (scene != 0) map(scene).fresh = false;
      return put(scene != 0 ? scene : put(new Map2D()));
    }
    @Implementation protected static long nativeGetScene(long win) { return win == 0 ? 0 : (Long) get(win); }
    @Implementation protected static boolean nativeIsNewMap(long h) { return h != 0 && map(h).fresh; }
    @Implementation protected static void nativeMapResize(long win, int w, int h) {
      if (win == 0) return;
      map(win).width = w;
      map(win).height = h;
    }
    @Implementation protected static long nativeActivateLicense(String app, String device, String key) { return -1; }
    @Implementation protected static boolean nativeIsLicValid() { return false; }
    @Implementation protected static boolean nativeIsLicExpired() { return true; }
    @Implementation protected static int nativeGetLicLeftDays() { return 0; }

    // touch: a drag pans the view, a tap on a feature fires the feature click
    @Implementation protected static void nativeActionLButtonDown(long win, float x, float y) {
      if (win == 0) return;
      Map2D m = map(win);
      m.lastX = x; m.lastY = y; m.moved = false;
    }
    @Implementation protected static void nativeActionMove(long win, int key, float x, float y) {
      if (win == 0) return;
      Map2D m = map(win);
      if (!m.moved) LSJMap2DControl.FireOnCameraBeginMove((Long) get(win));
      m.moved = true;
      LSJPoint2d c = screenToMap(m, m.width / 2.0 - (x - m.lastX), m.height / 2.0 - (y - m.lastY));
      m.lon = c.x; m.lat = c.y; m.lastX = x; m.lastY = y;
    }
    @Implementation protected static void nativeActionLButtonUp(long win, float x, float y) {
      if (win == 0) return;
      Map2D m = map(win);
      long scene = (Long) get(win), f = m.moved ? 0 : hitTest(m, (int) x, (int) y);
      if (m.moved) LSJMap2DControl.FireOnCameraBeginStop(scene);
      LSJPoint2d at = screenToMap(m, x, y);
      if (f != 0) LSJMap2DControl.FireOnFeatureClick(scene, f, at.x, at.y, 0, x, y);
      m.moved = false;
    }
    @Implementation protected static void nativeSetAppTempPath(String p) { GlobeState.tempPath = p == null ? "" : p; }
    @Implementation protected static void nativeSetMapRatioIn18Level(float f) { ratio18 = f; }
    @Implementation protected static float nativeGetMapRatioIn18Level() { return ratio18; }
  }

  @Implements(LSJGlobeControl.class)
  public static class ShadowGlobeControl extends org.robolectric.shadows.ShadowSurfaceView {
    @Implementation protected static long nativeActivateLicense(String app, String device, String key) { return -1; }
    @Implementation protected static boolean nativeIsLicValid() { return false; }
    @Implementation protected static boolean nativeIsLicExpired() { return true; }
    @Implementation protected static int nativeGetLicLeftDays() { return 0; }
  }

  @Implements(LSJMap2D.class)
  public static class ShadowMap2D {
    @Implementation protected static long nativeGetLayers(long m) { return m; }
    @Implementation protected static long nativeGetMemoryLayer(long m) {
      Map2D map = map(m);
      if (map.memory == 0) map.memory = newLayer(m, "", MEMORY_LAYER);
      return map.memory;
    }
    @Implementation protected static Object nativeGetMapBounds(long m) { return bounds(map(m)); }
    @Implementation protected static double nativeGetMapLevel(long m) { return map(m).level; }
    @Implementation protected static void nativeJumpTo(long m, double x, double y, double level) {
      Map2D map = map(m);
      map.lon = x; map.lat = y; map.level = level;
    }
    @Implementation protected static void nativeJumpToBounds(long m, double l, double t, double r, double b) {
      fit(map(m), new LSJRect2d(l, b, r, t));
    }
    @Implementation protected static void nativeJumpToLayer(long m, long l) {
      LSJRect2d r = layerBounds(layer(l));
      if (r != null) fit(map(m), r);
    }
    @Implementation protected static Object nativeScreenToMap(long m, int x, int y) { return screenToMap(map(m), x, y); }
    @Implementation protected static Object nativeMapToScreen(long m, double x, double y) {
      LSJPoint2d p = mapToScreen(map(m), x, y); // whole pixels
      return new LSJPoint2d(Math.round(p.x), Math.round(p.y));
    }
    @Implementation protected static long nativeHitTest(long m, int x, int y, boolean selectOnly) { return hitTest(map(m), x, y); }
    @Implementation protected static boolean nativeGetTouchRoamingEnable(long m) { return true; }
    @Implementation protected static LSJImageData nativeOutputPicture(long m) {
      Map2D map = map(m);
      LSJImageData d = new LSJImageData();
      d.nWidth = Math.max(map.width, 1);
      d.nHeight = Math.max(map.height, 1);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Bitmap.createBitmap(d.nWidth, d.nHeight, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
      d.pImageData = out.toByteArray();
      return d;
    }
  }

  static long newLayer(long m, String name, int type) {
    Layer l = new Layer();
    l.map = m;
    l.name = l.path = name;
    l.caption = new File(GlobeFiles.base(name)).getName();
    l.type = type;
    l.id = map(m).nextLayerId++;
    return put(l);
  }

  @Implements(LSJLayers.class)
  public static class ShadowLayers {
    /** A file path: SHP/KML/KMZ/DXF read into a feature layer, a new .kml a new empty one, a tile or image source an image layer. */
    @Implementation protected static long nativeAddLayer(long ls, String path) {
      Map2D m = map(ls);
      if (nativeGetLayerByName(ls, path) != 0) return 0;
      String lower = path.toLowerCase(java.util.Locale.ROOT);
      boolean exists = new File(path).exists();
      List<Long> feats = null;
      int type;
      if (lower.endsWith(".shp") || lower.endsWith(".kml") || lower.endsWith(".kmz") || lower.endsWith(".dxf")) {
        type = FEATURE_LAYER;
        if (exists && (feats = GlobeFiles.load(path)) == null) return 0;
        if (!exists && !lower.endsWith(".kml")) return 0;
      } else if (exists && lower.matches(".*\\.(lrc|lrp|mbt|mbtiles|tif|tiff|img|jpg|png)$")) {
        type = IMAGE_LAYER;
      } else if (exists && lower.endsWith(".xml") && GlobeFiles.isDataDefine(path)) {
        type = IMAGE_LAYER; // an online map source (DataDefine): a layer that draws nothing here
      } else return 0;
      long h = newLayer(ls, path, type);
      if (feats != null) for (long f : feats) { layer(h).feats.add(f); feat(f).layer = h; }
      m.layers.add(0, h);
      return h;
    }
    @Implementation protected static int nativeGetCount(long ls) { return map(ls).layers.size(); }
    @Implementation protected static long nativeGetLayerByIndex(long ls, int i) {
      List<Long> l = map(ls).layers;
      return i >= 0 && i < l.size() ? l.get(i) : 0;
    }
    @Implementation protected static long nativeGetLayerByName(long ls, String name) { return find(ls, l -> l.name.equals(name)); }
    @Implementation protected static long nativeGetLayerByCaption(long ls, String c) { return find(ls, l -> l.caption.equals(c)); }
    @Implementation protected static long nativeGetLayerByID(long ls, int id) { return find(ls, l -> l.id == id); }
    @Implementation protected static void nativeMoveTo(long ls, int from, int to) {
      List<Long> l = map(ls).layers;
      if (from >= 0 && from < l.size() && to >= 0 && to < l.size()) l.add(to, l.remove(from));
    }
    @Implementation protected static boolean nativeRemoveLayerByIndex(long ls, int i) {
      List<Long> l = map(ls).layers;
      return i >= 0 && i < l.size() && l.remove(i) != null;
    }
    @Implementation protected static boolean nativeRemoveLayerByName(long ls, String name) { return map(ls).layers.remove((Long) nativeGetLayerByName(ls, name)); }

    private static long find(long ls, java.util.function.Predicate<Layer> p) {
      for (long h : map(ls).layers) if (p.test(layer(h))) return h;
      return 0;
    }
  }

  @Implements(LSJLayer.class)
  public static class ShadowLayer {
    @Implementation protected static long nativeAddFeature(long l, long f) {
      if (!layer(l).feats.contains(f)) layer(l).feats.add(f);
      feat(f).layer = l;
      return f;
    }
    @Implementation protected static long nativeGetAllFeatures(long l, boolean writable) { return put(new Feats(layer(l).feats)); }
    @Implementation protected static long nativeGetFeatureByCustomID(long l, int id) {
      for (long f : layer(l).feats) if (feat(f).customID == id) return f;
      return 0;
    }
    @Implementation protected static long nativeGetFeatureByID(long l, int id) { return layer(l).feats.contains((long) id) ? id : 0; }
    @Implementation protected static long nativeGetFeatureByIndex(long l, int i) { return i >= 0 && i < layer(l).feats.size() ? layer(l).feats.get(i) : 0; }
    @Implementation protected static long nativeGetFeatureByFieldValue(long l, String field, String value, boolean contain) {
      Feats r = new Feats(null);
      for (long f : layer(l).feats) {
        Var v = feat(f).values.get(field);
        if (v != null && (contain ? v.str().contains(value) : v.str().equals(value))) r.list.add(f);
      }
      return put(r);
    }
    @Implementation protected static boolean nativeRemoveFeatureByCustomID(long l, int id) { return layer(l).feats.removeIf(f -> feat(f).customID == id); }
    @Implementation protected static boolean nativeRemoveFeatureByID(long l, int id) { return layer(l).feats.remove((Long) (long) id); }
    @Implementation protected static void nativeRemoveAllFeatures(long l) { layer(l).feats.clear(); }
    @Implementation protected static String nativeGetName(long l) { return layer(l).name; }
    @Implementation protected static String nativeGetCaption(long l) { return layer(l).caption; }
    @Implementation protected static void nativeSetCaption(long l, String c) { layer(l).caption = c; }
    @Implementation protected static String nativeGetAlias(long l) { return layer(l).alias; }
    @Implementation protected static void nativeSetAlias(long l, String a) { layer(l).alias = a; }
    @Implementation protected static int nativeGetID(long l) { return layer(l).id; }
    @Implementation protected static int nativeGetType(long l) { return layer(l).type; }
    @Implementation protected static boolean nativeGetVisible(long l) { return layer(l).visible; }
    @Implementation protected static void nativeSetVisible(long l, boolean v) { layer(l).visible = v; }
    @Implementation protected static float nativeGetOpaque(long l) { return layer(l).opaque; }
    @Implementation protected static void nativeSetOpaque(long l, float o) { layer(l).opaque = o; }
    @Implementation protected static long nativeGetStyle(long l) { return layer(l).style; }
    @Implementation protected static void nativeSetStyleCopy(long l, long s) { layer(l).style = s == 0 ? 0 : put(sty(s).copy()); }
    @Implementation protected static void nativeSetThemeLabel(long l, String field, long style) {
      layer(l).themeField = field;
      layer(l).themeStyle = style == 0 ? 0 : put(sty(style).copy());
    }
    @Implementation protected static Object nativeGetBounds(long l) { return nativeGetLatLonBounds(l); }
    @Implementation protected static Object nativeGetLatLonBounds(long l) {
      LSJRect2d r = layerBounds(layer(l));
      return r != null ? r : new LSJRect2d();
    }
    @Implementation protected static long nativeGetDataset(long l) {
      if (l == 0) return 0; // no layer: no dataset
      Layer layer = layer(l);
      if (layer.dataset == 0) {
        Dataset d = new Dataset();
        d.layer = l;
        DataSource s = new DataSource();
        d.source = put(s);
        layer.dataset = put(d);
        s.datasets.add(layer.dataset);
      }
      return layer.dataset;
    }
  }

  @Implements(LSJDataset.class)
  public static class ShadowDataset {
    @Implementation protected static boolean nativeIsFeatureDataset(long d) { return false; }
    @Implementation protected static boolean nativeIsNetworkDataset(long d) { return false; }
    @Implementation protected static long nativeGetDataSource(long d) { return ((Dataset) get(d)).source; }
    @Implementation protected static String nativeGetName(long d) { return layer(((Dataset) get(d)).layer).name; }
    @Implementation protected static String nativeGetDataPath(long d) { return layer(((Dataset) get(d)).layer).path; }
    @Implementation protected static Object nativeGetLatLonBounds(long d) { return ShadowLayer.nativeGetLatLonBounds(((Dataset) get(d)).layer); }
  }

  @Implements(LSJDataSource.class)
  public static class ShadowDataSource {
    @Implementation protected static void nativeRemoveDataset(long s, long d) { ((DataSource) get(s)).datasets.remove((Long) d); }
  }

  @Implements(LSJFeatures.class)
  public static class ShadowFeatures {
    static List<Long> list(long h) { return ((Feats) get(h)).list; }
    @Implementation protected static long nativeCreateFeatures() { return put(new Feats(null)); }
    @Implementation protected static long nativeCopyFeatures(long h, boolean isCopy) {
      Feats c = new Feats(null);
      for (long f : list(h)) c.list.add(isCopy ? put(feat(f).copy()) : f);
      return put(c);
    }
    @Implementation protected static void nativeAdd(long h, long f) { list(h).add(f); }
    @Implementation protected static void nativeRemove(long h, int i) { if (i >= 0 && i < list(h).size()) list(h).remove(i); }
    @Implementation protected static void nativeRemoveAll(long h) { list(h).clear(); }
    @Implementation protected static int nativeGetCount(long h) { return h == 0 ? 0 : list(h).size(); }
    @Implementation protected static long nativeGetAt(long h, int i) { return i >= 0 && i < list(h).size() ? list(h).get(i) : 0; }
    @Implementation protected static long nativeFindByID(long h, int id) { return list(h).contains((long) id) ? id : 0; }
  }

  @Implements(LSJFeatureFolder.class)
  public static class ShadowFeatureFolder {
    @Implementation protected static long nativeCreateFeatureFolder() {
      Feat f = new Feat();
      f.folder = true;
      f.features = put(new Feats(null));
      return put(f);
    }
    @Implementation protected static long nativeCopyFeatureFolder(long h) { return put(feat(h).copy()); }
    @Implementation protected static long nativeGetFeatures(long h) { return feat(h).features; }
    @Implementation protected static void nativeSetFeatures(long h, long fs) { feat(h).features = put(new Feats(((Feats) get(fs)).list)); }
  }

  @Implements(LSJUtility.class)
  public static class ShadowUtility {
    @Implementation protected static int nativeGetFeatureType(long h) { return feat(h).folder ? 1 : 0; }
    @Implementation protected static String nativeGetKMZFileTempDir(String kmz) { return GlobeFiles.kmzDir(kmz); }
  }

  @Implements(LSJFeature.class)
  public static class ShadowFeature {
    @Implementation protected static long nativeCreateFeature() { return put(new Feat()); }
    @Implementation protected static long nativeCopyFeature(long h) { return put(feat(h).copy()); }
    @Implementation protected static void nativeCopyFeature1(long src, long dst) {
      Feat c = feat(src).copy(), d = feat(dst);
      d.folder = c.folder; d.visible = c.visible; d.name = c.name; d.desc = c.desc; d.customID = c.customID;
      d.geo = c.geo; d.features = c.features;
      d.fields.clear(); d.fields.addAll(c.fields);
      d.values.clear(); d.values.putAll(c.values);
    }
    @Implementation protected static int nativeGetType(long h) { return feat(h).folder ? 1 : 0; }
    @Implementation protected static int nativeGetID(long h) { return feat(h).id; }
    @Implementation protected static long nativeGetCustomID(long h) { return feat(h).customID; }
    @Implementation protected static void nativeSetCustomID(long h, long id) { feat(h).customID = id; }
    @Implementation protected static String nativeGetName(long h) { return feat(h).name; }
    @Implementation protected static void nativeSetName(long h, String n) { feat(h).name = n; }
    @Implementation protected static String nativeGetDescription(long h) { return feat(h).desc; }
    @Implementation protected static void nativeSetDescription(long h, String d) { feat(h).desc = d; }
    @Implementation protected static boolean nativeGetVisible(long h) { return feat(h).visible; }
    @Implementation protected static void nativeSetVisible(long h, boolean v) { feat(h).visible = v; }
    @Implementation protected static long nativeGetLayer(long h) { return feat(h).layer; }
    @Implementation protected static long nativeGetGeometry(long h) { return feat(h).geo; }
    @Implementation protected static void nativeSetGeometryCopy(long h, long g) { feat(h).geo = g == 0 ? 0 : put(geo(g).copy()); }
    @Implementation protected static void nativeAddField(long h, Object d) {
      LSJFieldDefn s = (LSJFieldDefn) d;
      Feat f = feat(h);
      LSJFieldDefn c = new LSJFieldDefn(s.name, s.width, s.precision, s.type, s.defaultValue, s.isAllowNull);
      int i = f.index(s.name);
      if (i >= 0) f.fields.set(i, c); else f.fields.add(c);
    }
    @Implementation protected static int nativeGetFieldCount(long h) { return feat(h).fields.size(); }
    @Implementation protected static int nativeGetFieldIndex(long h, String n) { return feat(h).index(n); }
    @Implementation protected static Object nativeGetFieldDefnByIndex(long h, int i) {
      List<LSJFieldDefn> l = feat(h).fields;
      if (i < 0 || i >= l.size()) return null;
      LSJFieldDefn s = l.get(i);
      return new LSJFieldDefn(s.name, s.width, s.precision, s.type, s.defaultValue, s.isAllowNull);
    }
    @Implementation protected static long nativeGetValueByName(long h, String n) { return nativeGetValueByIndex(h, feat(h).index(n)); }
    @Implementation protected static long nativeGetValueByIndex(long h, int i) {
      Feat f = feat(h);
      if (i < 0 || i >= f.fields.size()) return 0;
      return put(f.values.computeIfAbsent(f.fields.get(i).name, k -> new Var()));
    }
    @Implementation protected static boolean nativeSetValueByName(long h, String n, long v) { return nativeSetValueByIndex(h, feat(h).index(n), v); }
    @Implementation protected static boolean nativeSetValueByIndex(long h, int i, long v) {
      Feat f = feat(h);
      if (i < 0 || i >= f.fields.size() || v == 0) return false;
      f.values.put(f.fields.get(i).name, var(v).copy());
      return true;
    }
    @Implementation protected static boolean nativeIsFieldValueNullByName(long h, String n) {
      Var v = feat(h).values.get(n);
      return v == null || v.v == null;
    }
  }

  @Implements(LSJVariant.class)
  public static class ShadowVariant {
    static void set(long h, int type, Object v) { var(h).type = type; var(h).v = v; }
    @Implementation protected static long nativeCreateVariant() { return put(new Var()); }
    @Implementation protected static long nativeCopyVariant(long h) { return put(var(h).copy()); }
    @Implementation protected static int nativeGetType(long h) { return var(h).type; }
    @Implementation protected static void nativeSetByte(long h, byte v) { set(h, 1, v); }
    @Implementation protected static void nativeSetInt16(long h, short v) { set(h, 2, v); }
    @Implementation protected static void nativeSetInt32(long h, int v) { set(h, 3, v); }
    @Implementation protected static void nativeSetInt64(long h, long v) { set(h, 4, v); }
    @Implementation protected static void nativeSetFloat(long h, float v) { set(h, 5, v); }
    @Implementation protected static void nativeSetDouble(long h, double v) { set(h, 6, v); }
    @Implementation protected static void nativeSetTime(long h, int y, int mo, int d, int hr, int mi, int s) { set(h, 7, new int[] {y, mo, d, hr, mi, s}); }
    @Implementation protected static void nativeSetBytes(long h, byte[] v) { set(h, 8, v); }
    @Implementation protected static void nativeSetString(long h, String v) { set(h, 9, v); }
    @Implementation protected static byte nativeGetByte(long h) { return (byte) var(h).num(); }
    @Implementation protected static short nativeGetInt16(long h) { return (short) var(h).num(); }
    @Implementation protected static int nativeGetInt32(long h) { return (int) var(h).num(); }
    @Implementation protected static long nativeGetInt64(long h) { return (long) var(h).num(); }
    @Implementation protected static float nativeGetFloat(long h) { return (float) var(h).num(); }
    @Implementation protected static double nativeGetDouble(long h) { return var(h).num(); }
    @Implementation protected static String nativeGetString(long h) { return var(h).str(); }
    @Implementation protected static int[] nativeGetTime(long h) { return var(h).v instanceof int[] ? ((int[]) var(h).v).clone() : null; }
    @Implementation protected static byte[] nativeGetBytes(long h) { return var(h).v instanceof byte[] ? (byte[]) var(h).v : var(h).str().getBytes(); }
  }

  @Implements(LSJGeometry.class)
  public static class ShadowGeometry {
    @Implementation protected static boolean nativeCopyGeometry(long src, long dst) {
      Geo c = geo(src).copy(), d = geo(dst);
      d.name = c.name; d.text = c.text; d.customID = c.customID; d.altMode = c.altMode; d.style = c.style;
      d.parts = c.parts; d.children = c.children;
      return true;
    }
    @Implementation protected static int nativeGetType(long h) { return geo(h).type; }
    @Implementation protected static int nativeGetID(long h) { return (int) h; }
    @Implementation protected static int nativeGetCustomID(long h) { return geo(h).customID; }
    @Implementation protected static void nativeSetCustomID(long h, int id) { geo(h).customID = id; }
    @Implementation protected static String nativeGetName(long h) { return geo(h).name; }
    @Implementation protected static void nativeSetName(long h, String n) { geo(h).name = n; }
    @Implementation protected static int nativeGetAltitudeMode(long h) { return geo(h).altMode; }
    @Implementation protected static void nativeSetAltitudeMode(long h, int m) { geo(h).altMode = m; }
    @Implementation protected static long nativeGetStyle(long h) { return geo(h).style; }
    @Implementation protected static void nativeSetStyleCopy(long h, long s) { geo(h).style = s == 0 ? 0 : put(sty(s).copy()); }
  }

  @Implements(LSJGeoPoint3D.class)
  public static class ShadowGeoPoint3D {
    @Implementation protected static long nativeCreateGeoPoint3D() { return put(new Geo(POINT)); }
    @Implementation protected static long nativeCopyGeoPoint3D(long h) { return put(geo(h).copy()); }
    @Implementation protected static Object nativeGetPosition(long h) { LSJPoint3d p = geo(h).pos(); return new LSJPoint3d(p.x, p.y, p.z); }
    @Implementation protected static double nativeGetX(long h) { return geo(h).pos().x; }
    @Implementation protected static double nativeGetY(long h) { return geo(h).pos().y; }
    @Implementation protected static double nativeGetZ(long h) { return geo(h).pos().z; }
    @Implementation protected static void nativeSetX(long h, double v) { geo(h).pos().x = v; }
    @Implementation protected static void nativeSetY(long h, double v) { geo(h).pos().y = v; }
    @Implementation protected static void nativeSetZ(long h, double v) { geo(h).pos().z = v; }
    @Implementation protected static void nativeSetPosition(long h, double x, double y, double z) { geo(h).parts.get(0).set(0, new LSJPoint3d(x, y, z)); }
  }

  @Implements(LSJGeoMarker.class)
  public static class ShadowGeoMarker {
    @Implementation protected static long nativeCreateGeoMarker() { return put(new Geo(MARKER)); }
    @Implementation protected static long nativeCopyGeoMarker(long h) { return put(geo(h).copy()); }
    @Implementation protected static String nativeGetText(long h) { return geo(h).text; }
    @Implementation protected static void nativeSetText(long h, String t) { geo(h).text = t; }
  }

  /** Parts of a line or polygon; setting the part just past the end adds it. */
  static boolean setPart(long h, int i, Object[] pts) {
    List<List<LSJPoint3d>> parts = geo(h).parts;
    if (i < 0 || i > parts.size()) return false;
    if (i == parts.size()) parts.add(part(pts)); else parts.set(i, part(pts));
    return true;
  }
  static boolean insertPart(long h, int i, Object[] pts) {
    if (i < 0 || i > geo(h).parts.size()) return false;
    geo(h).parts.add(i, part(pts));
    return true;
  }
  static boolean removePart(long h, int i) {
    List<List<LSJPoint3d>> parts = geo(h).parts;
    return i >= 0 && i < parts.size() && parts.remove(i) != null;
  }
  static int addPart(long h, Object[] pts) {
    geo(h).parts.add(part(pts));
    return geo(h).parts.size() - 1;
  }
  static LSJPoint3d[] getPart(long h, int i) {
    List<List<LSJPoint3d>> parts = geo(h).parts;
    return i < 0 || i >= parts.size() ? null : copyPart(parts.get(i)).toArray(new LSJPoint3d[0]);
  }
  static void setAltitude(long h, double z) {
    for (List<LSJPoint3d> p : geo(h).parts) for (LSJPoint3d q : p) q.z = z;
  }
  static long convert(long h, int type) {
    Geo g = geo(h).copy();
    g.type = type;
    g.style = 0;
    return put(g);
  }

  @Implements(LSJGeoPolyline3D.class)
  public static class ShadowGeoPolyline3D {
    @Implementation protected static long nativeCreateGeoPolyline3D() { return put(new Geo(LINE)); }
    @Implementation protected static long nativeCopyGeoPolyline3D(long h) { return put(geo(h).copy()); }
    @Implementation protected static int nativeAddPart(long h, Object[] p) { return addPart(h, p); }
    @Implementation protected static void nativeSetPart(long h, int i, Object[] p) { setPart(h, i, p); }
    @Implementation protected static boolean nativeInsertPart(long h, int i, Object[] p) { return insertPart(h, i, p); }
    @Implementation protected static boolean nativeRemovePart(long h, int i) { return removePart(h, i); }
    @Implementation protected static Object[] nativeGetPart(long h, int i) { return getPart(h, i); }
    @Implementation protected static int nativeGetPartCount(long h) { return geo(h).parts.size(); }
    @Implementation protected static void nativeClear(long h) { geo(h).parts.clear(); }
    @Implementation protected static void nativeSetAltitude(long h, double z) { setAltitude(h, z); }
    @Implementation protected static boolean nativeReverse(long h) {
      Collections.reverse(geo(h).parts);
      for (List<LSJPoint3d> p : geo(h).parts) Collections.reverse(p);
      return true;
    }
    @Implementation protected static long nativeConvertToGeoPolygon3D(long h) { return convert(h, POLYGON); }
    @Implementation protected static double nativeGetSpaceLength(long h, boolean keepHeight, double threshold) { return length(geo(h), keepHeight); }
  }

  @Implements(LSJGeoPolygon3D.class)
  public static class ShadowGeoPolygon3D {
    @Implementation protected static long nativeCreateGeoPolygon3D() { return put(new Geo(POLYGON)); }
    @Implementation protected static long nativeCopyGeoPolygon3D(long h) { return put(geo(h).copy()); }
    @Implementation protected static int nativeAddPart(long h, LSJPoint3d[] p) { return addPart(h, p); }
    @Implementation protected static boolean nativeSetPart(long h, int i, LSJPoint3d[] p) { return setPart(h, i, p); }
    @Implementation protected static boolean nativeInsertPart(long h, int i, LSJPoint3d[] p) { return insertPart(h, i, p); }
    @Implementation protected static boolean nativeRemovePart(long h, int i) { return removePart(h, i); }
    @Implementation protected static LSJPoint3d[] nativeGetPart(long h, int i) { return getPart(h, i); }
    @Implementation protected static int nativeGetPartCount(long h) { return geo(h).parts.size(); }
    @Implementation protected static void nativeClear(long h) { geo(h).parts.clear(); }
    @Implementation protected static void nativeSetAltitude(long h, double z) { setAltitude(h, z); }
    @Implementation protected static long nativeConvertToGeoPolyline3D(long h) { return convert(h, LINE); }
    @Implementation protected static double nativeGetArea(long h) { return area(geo(h)); }
  }

  @Implements(LSJPoint3ds.class)
  public static class ShadowPoint3ds {
    @SuppressWarnings("unchecked") static List<LSJPoint3d> pts(long h) { return (List<LSJPoint3d>) (Object) get(h); }
    @Implementation protected static long nativeCreatePoint3ds() { return put(new ArrayList<LSJPoint3d>()); }
    @Implementation protected static long nativeCopyPoint3ds(long h) { return put(copyPart(pts(h))); }
    @Implementation protected static void nativeAdd(long h, double x, double y, double z) { pts(h).add(new LSJPoint3d(x, y, z)); }
    @Implementation protected static Object nativeGetAt(long h, int i) { return i >= 0 && i < pts(h).size() ? pts(h).get(i) : null; }
    @Implementation protected static void nativeSetAt(long h, int i, double x, double y, double z) { pts(h).set(i, new LSJPoint3d(x, y, z)); }
    @Implementation protected static int nativeGetSize(long h) { return pts(h).size(); }
    @Implementation protected static void nativeRemoveAt(long h, int i) { pts(h).remove(i); }
    @Implementation protected static void nativeRemoveAll(long h) { pts(h).clear(); }
  }

  // ---- styles: a property bag per handle ----

  static long style(int type) { return put(new Sty(type)); }
  static void setP(long h, String k, Object v) { sty(h).p.put(k, v); }
  static <T> T getP(long h, String k, T dflt) { return sty(h).get(k, dflt); }
  static long sub(long h, String k, int type) {
    Long s = sty(h).get(k, null);
    if (s == null) setP(h, k, s = style(type));
    return s;
  }

  @Implements(LSJStyle.class)
  public static class ShadowStyle {
    @Implementation protected static int nativeGetType(long h) { return sty(h).type; }
    @Implementation protected static boolean nativeCopyStyle(long src, long dst) {
      sty(dst).p.clear();
      sty(dst).p.putAll(sty(src).copy().p);
      return true;
    }
  }

  @Implements(LSJTextStyle.class)
  public static class ShadowTextStyle {
    @Implementation protected static long nativeCreateTextStyle() { return style(0); }
    @Implementation protected static long nativeCopyTextStyle(long h) { return put(sty(h).copy()); }
    @Implementation protected static int nativeGetAlignment(long h) { return getP(h, "align", 0); }
    @Implementation protected static void nativeSetAlignment(long h, int v) { setP(h, "align", v); }
    @Implementation protected static String nativeGetBackColor(long h) { return getP(h, "back", ""); }
    @Implementation protected static void nativeSetBackColor(long h, String v) { setP(h, "back", v); }
    @Implementation protected static String nativeGetForeColor(long h) { return getP(h, "fore", ""); }
    @Implementation protected static void nativeSetForeColor(long h, String v) { setP(h, "fore", v); }
    @Implementation protected static double nativeGetFontSize(long h) { return getP(h, "size", 0.0); }
    @Implementation protected static void nativeSetFontSize(long h, double v) { setP(h, "size", v); }
    @Implementation protected static double nativeGetRotation(long h) { return getP(h, "rot", 0.0); }
    @Implementation protected static void nativeSetRotation(long h, double v) { setP(h, "rot", v); }
    @Implementation protected static double nativeGetScale(long h) { return getP(h, "scale", 1.0); }
    @Implementation protected static void nativeSetScale(long h, double v) { setP(h, "scale", v); }
    @Implementation protected static boolean nativeHasOutline(long h) { return getP(h, "outline", false); }
    @Implementation protected static void nativeSetOutline(long h, boolean v) { setP(h, "outline", v); }
  }

  @Implements(LSJIconPointStyle3D.class)
  public static class ShadowIconPointStyle3D {
    @Implementation protected static long nativeCreateIconPointStyle3D() { return style(102); }
    @Implementation protected static long nativeCopyIconPointStyle3D(long h) { return put(sty(h).copy()); }
    @Implementation protected static String nativeGetIconColor(long h) { return getP(h, "iconColor", ""); }
    @Implementation protected static void nativeSetIconColor(long h, String v) { setP(h, "iconColor", v); }
    @Implementation protected static String nativeGetIconPath(long h) { return getP(h, "iconPath", ""); }
    @Implementation protected static void nativeSetIconPath(long h, String v) { setP(h, "iconPath", v); }
    @Implementation protected static float nativeGetIconScale(long h) { return getP(h, "iconScale", 1f); }
    @Implementation protected static void nativeSetIconScale(long h, float v) { setP(h, "iconScale", v); }
    @Implementation protected static void nativeSetIconFileData(long h, byte[] v) { setP(h, "iconData", v); }
  }

  @Implements(LSJMarkerStyle3D.class)
  public static class ShadowMarkerStyle3D {
    @Implementation protected static long nativeCreateMarkerStyle3D() { return style(1); }
    @Implementation protected static long nativeCopyMarkerStyle3D(long h) { return put(sty(h).copy()); }
    @Implementation protected static boolean nativeGetIconVisible(long h) { return getP(h, "iconVisible", true); }
    @Implementation protected static void nativeSetIconVisible(long h, boolean v) { setP(h, "iconVisible", v); }
    @Implementation protected static boolean nativeGetTextVisible(long h) { return getP(h, "textVisible", true); }
    @Implementation protected static void nativeSetTextVisible(long h, boolean v) { setP(h, "textVisible", v); }
    @Implementation protected static boolean nativeGetTextAvoidance(long h) { return getP(h, "avoid", false); }
    @Implementation protected static void nativeSetTextAvoidance(long h, boolean v) { setP(h, "avoid", v); }
    @Implementation protected static long nativeGetTextStyle(long h) { return sub(h, "text", 0); }
    @Implementation protected static void nativeSetTextStyleCopy(long h, long s) { setP(h, "text", put(sty(s).copy())); }
  }

  @Implements(LSJSimplePointStyle3D.class)
  public static class ShadowSimplePointStyle3D {
    @Implementation protected static long nativeCreateSimplePointStyle3D() { return style(101); }
    @Implementation protected static long nativeCopySimplePointStyle3D(long h) { return put(sty(h).copy()); }
  }

  @Implements(LSJSimpleLineStyle3D.class)
  public static class ShadowSimpleLineStyle3D {
    @Implementation protected static long nativeCreateSimpleLineStyle3D() { return style(201); }
    @Implementation protected static long nativeCopySimpleLineStyle3D(long h) { return put(sty(h).copy()); }
    @Implementation protected static String nativeGetLineColor(long h) { return getP(h, "lineColor", ""); }
    @Implementation protected static void nativeSetLineColor(long h, String v) { setP(h, "lineColor", v); }
    @Implementation protected static float nativeGetLineWidth(long h) { return getP(h, "lineWidth", 1f); }
    @Implementation protected static void nativeSetLineWidth(long h, float v) { setP(h, "lineWidth", v); }
  }

  @Implements(LSJSimplePolygonStyle3D.class)
  public static class ShadowSimplePolygonStyle3D {
    @Implementation protected static long nativeCreateSimplePolygonStyle3D() { return style(301); }
    @Implementation protected static long nativeCopySimplePolygonStyle3D(long h) { return put(sty(h).copy()); }
    @Implementation protected static String nativeGetFillColor(long h) { return getP(h, "fillColor", ""); }
    @Implementation protected static void nativeSetFillColor(long h, String v) { setP(h, "fillColor", v); }
  }

  @Implements(LSJPolygonStyle3D.class)
  public static class ShadowPolygonStyle3D {
    @Implementation protected static boolean nativeGetFill(long h) { return getP(h, "fill", true); }
    @Implementation protected static void nativeSetFill(long h, boolean v) { setP(h, "fill", v); }
    @Implementation protected static boolean nativeGetOutlineVisible(long h) { return getP(h, "outlineVisible", true); }
    @Implementation protected static void nativeSetOutlineVisible(long h, boolean v) { setP(h, "outlineVisible", v); }
    @Implementation protected static long nativeGetOutlineStyle(long h) { return sub(h, "outline", 201); }
    @Implementation protected static void nativeSetOutlineStyleCopy(long h, long s) { setP(h, "outline", put(sty(s).copy())); }
  }

  // ---- files, projections, coordinate maths ----

  @Implements(LSJDataStorageUtility.class)
  public static class ShadowDataStorageUtility {
    @Implementation protected static long nativeLoadFeatures(String file) {
      List<Long> l = file == null || !new File(file).exists() ? null : GlobeFiles.load(file);
      return l == null ? 0 : put(new Feats(l));
    }
    @Implementation protected static boolean nativeSaveFeatures(long fs, long dataset, String file, String format, int projIndex) {
      List<Feat> l = new ArrayList<>();
      for (long f : ShadowFeatures.list(fs)) l.add(feat(f));
      return GlobeFiles.save(l, file, format == null ? "" : format, projIndex);
    }
  }

  @Implements(LSJGeoTransform.class)
  public static class ShadowGeoTransform {
    @Implementation protected static String nativeConvertEPSGToProj4(int code) { return GlobeFiles.epsgToProj4(code); }
    @Implementation protected static boolean nativeConvertProj4ToEsriPrjFile(String proj4, String prjPath) {
      try {
        String wkt = GlobeFiles.esriWkt(new File(GlobeFiles.base(prjPath)).getName(), proj4);
        return wkt != null && GlobeFiles.writeText(prjPath, wkt);
      } catch (RuntimeException e) {
        return false;
      }
    }
  }

  @Implements(LSJMath.class)
  public static class ShadowMath {
    @Implementation protected static Object nativeWGS84ToGCJ02(double x, double y) { return gcj02(x, y); }
    @Implementation protected static Object nativeWGS84ToBD09(double x, double y) { return bd09(x, y); }
  }
}
