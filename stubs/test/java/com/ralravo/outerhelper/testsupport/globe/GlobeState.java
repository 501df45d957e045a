// Stand-in for the state held by the native map engine behind com.SolneVia.Globe (its .so files
// cannot be had): a table of handles to maps, layers, features, geometries, styles and variants,
// and the values computed from them (geodesic length/area, the Web-Mercator view, hit tests).
package com.ralravo.outerhelper.testsupport.globe;

import com.SolneVia.Globe.LSJFieldDefn;
import com.SolneVia.Globe.LSJPoint2d;
import com.SolneVia.Globe.LSJPoint3d;
import com.SolneVia.Globe.LSJRect2d;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;
import net.sf.geographiclib.PolygonArea;

/**
 * Keeps one class-wide table of long handles, counting up from 1 so that 0 can mean none, for
 * maps, layers, features, geometries, styles and variants; put and get are synchronized, and a
 * feature takes its own handle as its id. Copying a geometry, style or feature also copies the
 * geometries and styles it refers to under new handles. The other methods compute values from that
 * state: WGS84 geodesic length and area through GeographicLib, and a Web-Mercator view in which a
 * level spans 256·2^level pixels times ratio18. They also fit a rectangle into the view, hit-test
 * within ten pixels with the memory layer first and each layer's features last to first, and
 * convert WGS84 to GCJ-02 and BD-09.
 */
public final class GlobeState {
  private GlobeState() {}

  private static final Map<Long, Object> HANDLES = new HashMap<>();
  private static long next = 1;
  static String tempPath = "";

  static synchronized long put(Object o) {
    long h = next++;
    HANDLES.put(h, o);
    if (o instanceof Feat) ((Feat) o).id = (int) h;
    return h;
  }

  @SuppressWarnings("unchecked")
  static synchronized <T> T get(long h) {
    return (T) HANDLES.get(h);
  }

  // geometry types (EnumGeometryType) and style types (EnumStyleType)
  static final int POINT = 300, MARKER = 301, LINE = 302, POLYGON = 303, MULTI = 1;

  static final class Geo {
    int type;
    String name = "", text = "";
    int customID, altMode;
    long style;
    List<List<LSJPoint3d>> parts = new ArrayList<>();
    List<Long> children = new ArrayList<>();

    Geo(int type) {
      this.type = type;
      if (type == POINT || type == MARKER) parts.add(new ArrayList<>(List.of(new LSJPoint3d())));
    }

    LSJPoint3d pos() {
      return parts.get(0).get(0);
    }

    Geo copy() {
      Geo g = new Geo(type);
      g.name = name; g.text = text; g.customID = customID; g.altMode = altMode;
      g.style = style == 0 ? 0 : put(((Sty) get(style)).copy());
      g.parts.clear();
      for (List<LSJPoint3d> p : parts) g.parts.add(copyPart(p));
      for (long c : children) g.children.add(put(((Geo) get(c)).copy()));
      return g;
    }
  }

  static List<LSJPoint3d> copyPart(List<LSJPoint3d> p) {
    List<LSJPoint3d> r = new ArrayList<>();
    for (LSJPoint3d q : p) r.add(new LSJPoint3d(q.x, q.y, q.z));
    return r;
  }

  static List<LSJPoint3d> part(Object[] pts) {
    List<LSJPoint3d> r = new ArrayList<>();
    if (pts != null) for (Object o : pts) r.add(new LSJPoint3d(((LSJPoint3d) o).x, ((LSJPoint3d) o).y, ((LSJPoint3d) o).z));
    return r;
  }

  /** A style: its type and a bag of the properties set on it (sub-styles are kept as handles). */
  static final class Sty {
    final int type;
    final Map<String, Object> p = new HashMap<>();

    Sty(int type) {
      this.type = type;
    }

    Sty copy() {
      Sty s = new Sty(type);
      for (Map.Entry<String, Object> e : p.entrySet()) {
        Object v = e.getValue();
        s.p.put(e.getKey(), v instanceof Long ? (Object) put(((Sty) GlobeState.get((Long) v)).copy()) : v);
      }
      return s;
    }

    <T> T get(String k, T dflt) {
      @SuppressWarnings("unchecked") T v = (T) p.get(k);
      return v == null ? dflt : v;
    }
  }

  /** A variant: EnumVariantType code and value (Time is int[6], month as in Calendar). */
  static final class Var {
    int type;
    Object v;

    Var copy() {
      Var c = new Var();
      c.type = type; c.v = v;
      return c;
    }

    String str() {
      if (v == null) return "";
      if (v instanceof int[]) {
        int[] t = (int[]) v;
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", t[0], t[1] + 1, t[2], t[3], t[4], t[5]);
      }
      if (v instanceof byte[]) return new String((byte[]) v);
      if (v instanceof Double || v instanceof Float) {
        double d = ((Number) v).doubleValue();
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
      }
      return v.toString();
    }

    double num() {
      if (v instanceof Number) return ((Number) v).doubleValue();
      try {
        return Double.parseDouble(str().trim());
      } catch (NumberFormatException e) {
        return 0;
      }
    }
  }

  static final class Feat {
    boolean folder, visible = true;
    String name = "", desc = "";
    long customID, geo, layer, features;
    int id;
    final List<LSJFieldDefn> fields = new ArrayList<>();
    final Map<String, Var> values = new HashMap<>();

    Feat copy() {
      Feat f = new Feat();
      f.folder = folder; f.visible = visible; f.name = name; f.desc = desc; f.customID = customID;
      f.geo = geo == 0 ? 0 : put(((Geo) get(geo)).copy());
      f.fields.addAll(fields);
      for (Map.Entry<String, Var> e : values.entrySet()) f.values.put(e.getKey(), e.getValue().copy());
      if (folder) f.features = put(new Feats(((Feats) get(features)).list));
      return f;
    }

    int index(String name) {
      for (int i = 0; i < fields.size(); i++) if (fields.get(i).name.equalsIgnoreCase(name)) return i;
      return -1;
    }
  }

  static final class Feats {
    final List<Long> list = new ArrayList<>();

    Feats(List<Long> items) {
      if (items != null) list.addAll(items);
    }
  }

  // EnumLayerType
  static final int MEMORY_LAYER = 1, IMAGE_LAYER = 3, FEATURE_LAYER = 4;

  static final class Layer {
    String name, caption, alias = "", path, themeField = "";
    int id, type;
    boolean visible = true;
    float opaque = 1f;
    long style, themeStyle, map, dataset;
    final List<Long> feats = new ArrayList<>();
  }

  static final class Dataset {
    long layer, source;
  }

  static final class DataSource {
    final List<Long> datasets = new ArrayList<>();
  }

  static final class Map2D {
    double lon, lat, level;
    int width, height, nextLayerId = 1;
    boolean fresh = true, moved;
    float lastX, lastY;
    long memory;
    final List<Long> layers = new ArrayList<>();
  }

  // ---- values computed from the state ----

  static final Geodesic WGS84 = Geodesic.WGS84;

  /** Geodesic length (m) of every part of a line, with the height change when keepHeight. */
  static double length(Geo g, boolean keepHeight) {
    double sum = 0;
    for (List<LSJPoint3d> p : g.parts)
      for (int i = 1; i < p.size(); i++) {
        LSJPoint3d a = p.get(i - 1), b = p.get(i);
        GeodesicData d = WGS84.Inverse(a.y, a.x, b.y, b.x);
        sum += keepHeight ? Math.hypot(d.s12, b.z - a.z) : d.s12;
      }
    return sum;
  }

  /** Geodesic area (m²): the first part is the outer ring, the others holes. */
  static double area(Geo g) {
    double sum = 0;
    for (int i = 0; i < g.parts.size(); i++) {
      PolygonArea pa = new PolygonArea(WGS84, false);
      for (LSJPoint3d q : g.parts.get(i)) pa.AddPoint(q.y, q.x);
      double a = Math.abs(pa.Compute(false, true).area);
      sum += i == 0 ? a : -a;
    }
    return Math.abs(sum);
  }

  // Web-Mercator view: level z shows the world in 256 * 2^z pixels, times the display ratio the app
  // sets (LSJMap2DControl.setMapRatioIn18Level; 1 shows each level at its own scale).
  static final double R = 6378137.0;
  static float ratio18 = 1f;

  static double metresPerPixel(Map2D m) {
    return 2 * Math.PI * R / (256 * Math.pow(2, m.level) * ratio18);
  }

  static double mx(double lon) {
    return Math.toRadians(lon) * R;
  }

  static double my(double lat) {
    return R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
  }

  static LSJPoint2d screenToMap(Map2D m, double x, double y) {
    double res = metresPerPixel(m);
    double px = mx(m.lon) + (x - m.width / 2.0) * res, py = my(m.lat) - (y - m.height / 2.0) * res;
    return new LSJPoint2d(Math.toDegrees(px / R), Math.toDegrees(2 * Math.atan(Math.exp(py / R)) - Math.PI / 2));
  }

  static LSJPoint2d mapToScreen(Map2D m, double lon, double lat) {
    double res = metresPerPixel(m);
    return new LSJPoint2d(m.width / 2.0 + (mx(lon) - mx(m.lon)) / res, m.height / 2.0 - (my(lat) - my(m.lat)) / res);
  }

  static LSJRect2d bounds(Map2D m) {
    LSJPoint2d a = screenToMap(m, 0, m.height), b = screenToMap(m, m.width, 0);
    return new LSJRect2d(a.x, a.y, b.x, b.y);
  }

  /** Lon/lat bounds of a layer's features, or null when it has none. */
  static LSJRect2d layerBounds(Layer l) {
    double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    for (long f : l.feats) extend(r, get(f));
    return r[0] > r[2] ? null : new LSJRect2d(r[0], r[1], r[2], r[3]);
  }

  private static void extend(double[] r, Feat f) {
    if (f.folder) for (long c : ((Feats) get(f.features)).list) extend(r, get(c));
    if (f.geo == 0) return;
    for (List<LSJPoint3d> p : ((Geo) get(f.geo)).parts)
      for (LSJPoint3d q : p) {
        r[0] = Math.min(r[0], q.x); r[1] = Math.min(r[1], q.y);
        r[2] = Math.max(r[2], q.x); r[3] = Math.max(r[3], q.y);
      }
  }

  /** Centre and level that show the rectangle in the view. */
  static void fit(Map2D m, LSJRect2d r) {
    m.lon = (r.left + r.right) / 2;
    m.lat = Math.toDegrees(2 * Math.atan(Math.exp((my(r.top) + my(r.bottom)) / 2 / R)) - Math.PI / 2);
    double w = Math.max(mx(r.right) - mx(r.left), 1e-6), h = Math.max(my(r.top) - my(r.bottom), 1e-6);
    double res = Math.max(w / Math.max(m.width, 1), h / Math.max(m.height, 1));
    m.level = Math.log(2 * Math.PI * R / (256 * res * ratio18)) / Math.log(2);
  }

  /** Hit tolerance in screen pixels. */
  static final double HIT_PIXELS = 10;

  /** The topmost visible feature drawn within HIT_PIXELS of the screen point, or 0. */
  static long hitTest(Map2D m, int x, int y) {
    List<Long> order = new ArrayList<>(m.layers);
    if (m.memory != 0) order.add(0, m.memory);
    for (long lh : order) {
      Layer l = get(lh);
      if (!l.visible) continue;
      for (int i = l.feats.size() - 1; i >= 0; i--) {
        long hit = hit(m, l.feats.get(i), x, y);
        if (hit != 0) return hit;
      }
    }
    return 0;
  }

  private static long hit(Map2D m, long fh, int x, int y) {
    Feat f = get(fh);
    if (!f.visible) return 0;
    if (f.folder) {
      for (long c : ((Feats) get(f.features)).list) if (hit(m, c, x, y) != 0) return c;
      return 0;
    }
    return f.geo != 0 && hitGeo(m, get(f.geo), x, y) ? fh : 0;
  }

  private static boolean hitGeo(Map2D m, Geo g, int x, int y) {
    for (long c : g.children) if (hitGeo(m, get(c), x, y)) return true;
    boolean inside = false;
    for (List<LSJPoint3d> p : g.parts) {
      List<LSJPoint2d> s = new ArrayList<>();
      for (LSJPoint3d q : p) s.add(mapToScreen(m, q.x, q.y));
      if (g.type == POLYGON && !s.isEmpty()) s.add(s.get(0));
      for (int i = 0; i < s.size(); i++) {
        LSJPoint2d a = s.get(i), b = s.get(i == 0 ? 0 : i - 1);
        if (segDist(x, y, b, a) <= HIT_PIXELS) return true;
        if (i > 0 && (a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) inside = !inside;
      }
    }
    return g.type == POLYGON && inside;
  }

  private static double segDist(double x, double y, LSJPoint2d a, LSJPoint2d b) {
    double dx = b.x - a.x, dy = b.y - a.y, l2 = dx * dx + dy * dy;
    double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / l2));
    return Math.hypot(x - a.x - t * dx, y - a.y - t * dy);
  }

  // WGS84 -> GCJ-02 (the published offset formula; unchanged outside China) and -> BD-09.
  static LSJPoint2d gcj02(double lon, double lat) {
    if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) return new LSJPoint2d(lon, lat);
    double a = 6378245.0, ee = 0.00669342162296594323;
    double x = lon - 105, y = lat - 35;
    double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
        + (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
        + (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
        + (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
    double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
        + (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
        + (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
        + (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
    double rad = Math.toRadians(lat), magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
    dLat = dLat * 180 / ((a * (1 - ee)) / (magic * sq) * Math.PI);
    dLon = dLon * 180 / (a / sq * Math.cos(rad) * Math.PI);
    return new LSJPoint2d(lon + dLon, lat + dLat);
  }

  static LSJPoint2d bd09(double lon, double lat) {
    LSJPoint2d g = gcj02(lon, lat);
    double k = Math.PI * 3000 / 180;
    double z = Math.hypot(g.x, g.y) + 0.00002 * Math.sin(g.y * k), t = Math.atan2(g.y, g.x) + 0.000003 * Math.cos(g.x * k);
    return new LSJPoint2d(z * Math.cos(t) + 0.0065, z * Math.sin(t) + 0.006);
  }
}
