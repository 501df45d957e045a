// Stand-in for the file side of the native map engine behind com.SolneVia.Globe: reads and writes
// ESRI shapefiles (shp/shx/dbf + .prj, small hand-written codec), KML/KMZ, and turns EPSG codes
// and proj4 strings into proj4 text and ESRI .prj WKT through proj4j (+ proj4j-epsg).
package com.ralravo.outerhelper.testsupport.globe;

import static com.ralravo.outerhelper.testsupport.globe.GlobeState.*;

import com.SolneVia.Globe.EnumFieldType;
import com.SolneVia.Globe.LSJFieldDefn;
import com.SolneVia.Globe.LSJPoint3d;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.xml.parsers.DocumentBuilderFactory;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.datum.Ellipsoid;
import org.locationtech.proj4j.proj.Projection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class GlobeFiles {
  private GlobeFiles() {}

  static final CRSFactory CRS = new CRSFactory();
  static final String WGS84_PROJ4 = "+proj=longlat +datum=WGS84 +no_defs";

  // ---- projections ----

  static String epsgToProj4(int code) {
    try {
      return CRS.createFromName("EPSG:" + code).getParameterString();
    } catch (Exception e) {
      return "";
    }
  }

  /** ESRI WKT of a proj4 definition, or null for a projection this writer does not know. */
  static String esriWkt(String name, String proj4) {
    CoordinateReferenceSystem crs = CRS.createFromParameters(name, proj4);
    Ellipsoid e = crs.getDatum().getEllipsoid();
    double a = e.getA(), b = e.getB(), invf = a == b ? 0 : a / (a - b);
    String datum = e.getShortName().equals("WGS84") ? "WGS_1984" : e.getShortName();
    String geogcs = String.format(Locale.ROOT,
        "GEOGCS[\"GCS_%s\",DATUM[\"D_%s\",SPHEROID[\"%s\",%s,%s]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]",
        datum, datum, datum, num(a), num(invf));
    Projection p = crs.getProjection();
    if (proj4.contains("+proj=longlat") || proj4.contains("+proj=latlong")) return geogcs;
    String method;
    StringBuilder params = new StringBuilder();
    if (proj4.contains("+proj=tmerc") || proj4.contains("+proj=utm")) method = "Transverse_Mercator";
    else if (proj4.contains("+proj=merc")) method = "Mercator";
    else if (proj4.contains("+proj=lcc")) {
      method = "Lambert_Conformal_Conic";
      param(params, "Standard_Parallel_1", p.getProjectionLatitude1Degrees());
      param(params, "Standard_Parallel_2", p.getProjectionLatitude2Degrees());
    } else return null;
    param(params, "False_Easting", p.getFalseEasting());
    param(params, "False_Northing", p.getFalseNorthing());
    param(params, "Central_Meridian", p.getProjectionLongitudeDegrees());
    param(params, "Scale_Factor", p.getScaleFactor());
    param(params, "Latitude_Of_Origin", p.getProjectionLatitudeDegrees());
    return String.format("PROJCS[\"%s\",%s,PROJECTION[\"%s\"]%s,UNIT[\"Meter\",1.0]]",
        name.replaceAll("\\W+", "_"), geogcs, method, params);
  }

  private static void param(StringBuilder sb, String k, double v) {
    sb.append(",PARAMETER[\"").append(k).append("\",").append(num(v)).append(']');
  }

  private static String num(double v) {
    return v == Math.rint(v) ? String.format(Locale.ROOT, "%.1f", v) : String.valueOf(v);
  }

  static boolean writeText(String path, String text) {
    try {
      Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  // ---- save (saveFeatures) ----

  /**
   * Writes the features (lon/lat) to .shp (+shx/dbf/cpg/prj) or .kml. format is an EPSG code
   * (used with projIndex 4); projIndex 3 is Web Mercator, any other keeps WGS84 lon/lat; projIndex
   * 0 writes the .prj as proj4 text, the others as ESRI WKT.
   */
  static boolean save(List<Feat> feats, String file, String format, int projIndex) {
    try {
      if (file.toLowerCase(Locale.ROOT).endsWith(".kml")) return writeKml(feats, file);
      String name = projIndex == 4 ? "EPSG:" + (format.isEmpty() ? "4326" : format) : projIndex == 3 ? "EPSG:3857" : "EPSG:4326";
      CoordinateReferenceSystem dst = CRS.createFromName(name);
      CoordinateTransform tr = name.equals("EPSG:4326") ? null
          : new CoordinateTransformFactory().createTransform(CRS.createFromParameters("WGS84", WGS84_PROJ4), dst);
      String proj4 = dst.getParameterString();
      String prj = projIndex == 0 ? proj4 : esriWkt(name, proj4);
      if (prj == null) return false;
      writeShp(feats, file, tr);
      return writeText(base(file) + ".prj", prj) && writeText(base(file) + ".cpg", "UTF-8");
    } catch (IOException | RuntimeException e) {
      return false;
    }
  }

  static String base(String file) {
    int dot = file.lastIndexOf('.');
    return dot > file.lastIndexOf('/') ? file.substring(0, dot) : file;
  }

  private static List<Feat> flat(List<Feat> feats) {
    List<Feat> out = new ArrayList<>();
    for (Feat f : feats) {
      if (f.folder) for (long c : ((Feats) get(f.features)).list) out.addAll(flat(List.of((Feat) get(c))));
      else if (f.geo != 0) out.add(f);
    }
    return out;
  }

  private static void writeShp(List<Feat> all, String file, CoordinateTransform tr) throws IOException {
    List<Feat> feats = flat(all);
    // The shape type of the whole file comes from the first feature alone. Later features of
    // another kind are still written in that type's record layout, and only x and y are written,
    // so the output never uses the Z or M shape types the shapefile format has.
    int type = feats.isEmpty() ? 0 : ((Geo) get(feats.get(0).geo)).type;
    int shpType = type == LINE ? 3 : type == POLYGON ? 5 : 1;
    List<byte[]> recs = new ArrayList<>();
    double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    for (Feat f : feats) {
      Geo g = get(f.geo);
      List<double[]> pts = new ArrayList<>();
      List<Integer> starts = new ArrayList<>();
      for (List<LSJPoint3d> part : g.parts) {
        if (part.isEmpty()) continue;
        starts.add(pts.size());
        List<LSJPoint3d> ring = new ArrayList<>(part);
        if (shpType == 5 && !part.get(0).equals(part.get(part.size() - 1))) ring.add(part.get(0));
        double signed = 0;
        for (int i = 1; i < ring.size(); i++) signed += (ring.get(i).x - ring.get(i - 1).x) * (ring.get(i).y + ring.get(i - 1).y);
        if (shpType == 5 && (signed < 0) == (starts.size() == 1)) java.util.Collections.reverse(ring);
        for (LSJPoint3d q : ring) {
          ProjCoordinate c = tr == null ? new ProjCoordinate(q.x, q.y) : tr.transform(new ProjCoordinate(q.x, q.y), new ProjCoordinate());
          pts.add(new double[] {c.x, c.y});
          box[0] = Math.min(box[0], c.x); box[1] = Math.min(box[1], c.y);
          box[2] = Math.max(box[2], c.x); box[3] = Math.max(box[3], c.y);
        }
      }
      ByteBuffer b;
      if (shpType == 1) {
        b = le(20).putInt(1).putDouble(pts.get(0)[0]).putDouble(pts.get(0)[1]);
      } else {
        double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (double[] p : pts) {
          r[0] = Math.min(r[0], p[0]); r[1] = Math.min(r[1], p[1]); r[2] = Math.max(r[2], p[0]); r[3] = Math.max(r[3], p[1]);
        }
        b = le(44 + 4 * starts.size() + 16 * pts.size()).putInt(shpType);
        for (double d : r) b.putDouble(d);
        b.putInt(starts.size()).putInt(pts.size());
        for (int s : starts) b.putInt(s);
        for (double[] p : pts) b.putDouble(p[0]).putDouble(p[1]);
      }
      recs.add(b.array());
    }
    ByteArrayOutputStream shp = new ByteArrayOutputStream(), shx = new ByteArrayOutputStream();
    int len = 100;
    for (byte[] r : recs) len += 8 + r.length;
    shp.write(header(len, shpType, box));
    shx.write(header(100 + 8 * recs.size(), shpType, box));
    int off = 100;
    for (int i = 0; i < recs.size(); i++) {
      byte[] r = recs.get(i);
      shp.write(ByteBuffer.allocate(8).putInt(i + 1).putInt(r.length / 2).array());
      shp.write(r);
      shx.write(ByteBuffer.allocate(8).putInt(off / 2).putInt(r.length / 2).array());
      off += 8 + r.length;
    }
    String b = base(file);
    Files.write(new File(b + ".shp").toPath(), shp.toByteArray());
    Files.write(new File(b + ".shx").toPath(), shx.toByteArray());
    Files.write(new File(b + ".dbf").toPath(), dbf(feats));
  }

  private static ByteBuffer le(int n) {
    return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
  }

  private static byte[] header(int fileBytes, int type, double[] box) {
    ByteBuffer h = ByteBuffer.allocate(100);
    h.putInt(9994).position(24);
    h.putInt(fileBytes / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type);
    for (double d : box[0] > box[2] ? new double[4] : box) h.putDouble(d);
    return h.array();
  }

  /** dBASE III table: one column per field defined on the features (first definition wins). */
  private static byte[] dbf(List<Feat> feats) {
    List<LSJFieldDefn> cols = new ArrayList<>();
    List<String> names = new ArrayList<>();
    for (Feat f : feats)
      for (LSJFieldDefn d : f.fields)
        if (!names.contains(d.name)) { names.add(d.name); cols.add(d); }
    char[] kind = new char[cols.size()];
    int[] width = new int[cols.size()], dec = new int[cols.size()];
    int recLen = 1;
    for (int i = 0; i < cols.size(); i++) {
      LSJFieldDefn d = cols.get(i);
      EnumFieldType t = d.type == null ? EnumFieldType.Text : d.type;
      switch (t) {
        case Byte: case INT16: case INT32: case INT64: kind[i] = 'N'; width[i] = d.width > 0 ? d.width : 18; break;
        case Float: case Double: kind[i] = 'N'; width[i] = d.width > 0 ? d.width : 24; dec[i] = d.precision > 0 ? d.precision : 8; break;
        case Date: kind[i] = 'D'; width[i] = 8; break;
        case Boolean: kind[i] = 'L'; width[i] = 1; break;
        default: kind[i] = 'C'; width[i] = d.width > 0 ? Math.min(d.width, 254) : 254;
      }
      recLen += width[i];
    }
    int hdr = 33 + 32 * cols.size();
    ByteBuffer b = le(hdr + recLen * feats.size() + 1);
    java.time.LocalDate now = java.time.LocalDate.now();
    b.put((byte) 3).put((byte) (now.getYear() - 1900)).put((byte) now.getMonthValue()).put((byte) now.getDayOfMonth()).putInt(feats.size()).putShort((short) hdr).putShort((short) recLen);
    b.position(32);
    for (int i = 0; i < cols.size(); i++) {
      byte[] n = fit(cols.get(i).name, 10);
      int p = b.position();
      b.put(n).position(p + 11);
      b.put((byte) kind[i]).position(p + 16);
      b.put((byte) width[i]).put((byte) dec[i]).position(p + 32);
    }
    b.put((byte) 0x0D);
    for (Feat f : feats) {
      b.put((byte) ' ');
      for (int i = 0; i < cols.size(); i++) {
        Var v = f.values.get(cols.get(i).name);
        String s = "";
        if (v != null && v.v != null) {
          if (kind[i] == 'N') s = dec[i] == 0 ? String.valueOf((long) v.num()) : String.format(Locale.ROOT, "%." + dec[i] + "f", v.num());
          else if (kind[i] == 'D' && v.v instanceof int[]) s = String.format("%04d%02d%02d", ((int[]) v.v)[0], ((int[]) v.v)[1] + 1, ((int[]) v.v)[2]);
          else if (kind[i] == 'L') s = v.num() != 0 || v.str().equalsIgnoreCase("true") ? "T" : "F";
          else s = v.str();
        }
        byte[] bytes = fit(s, width[i]);
        byte[] cell = new byte[width[i]];
        java.util.Arrays.fill(cell, (byte) ' ');
        System.arraycopy(bytes, 0, cell, kind[i] == 'N' ? width[i] - bytes.length : 0, bytes.length);
        b.put(cell);
      }
    }
    b.put((byte) 0x1A);
    return b.array();
  }

  /** UTF-8 bytes of s cut to at most max bytes on a character boundary. */
  private static byte[] fit(String s, int max) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    int n = Math.min(b.length, max);
    while (n < b.length && n > 0 && (b[n] & 0xC0) == 0x80) n--;
    return java.util.Arrays.copyOf(b, n);
  }

  private static boolean writeKml(List<Feat> all, String file) throws IOException {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n");
    for (Feat f : flat(all)) {
      Geo g = get(f.geo);
      sb.append("<Placemark><name>").append(esc(f.name)).append("</name><description>").append(esc(f.desc)).append("</description><ExtendedData>");
      for (LSJFieldDefn d : f.fields) {
        Var v = f.values.get(d.name);
        sb.append("<Data name=\"").append(esc(d.name)).append("\"><value>").append(esc(v == null ? "" : v.str())).append("</value></Data>");
      }
      sb.append("</ExtendedData>");
      if (g.type == LINE) sb.append("<LineString><coordinates>").append(coords(g.parts.get(0))).append("</coordinates></LineString>");
      else if (g.type == POLYGON) {
        sb.append("<Polygon>");
        for (int i = 0; i < g.parts.size(); i++) {
          List<LSJPoint3d> ring = new ArrayList<>(g.parts.get(i));
          if (!ring.isEmpty()) ring.add(ring.get(0));
          String tag = i == 0 ? "outerBoundaryIs" : "innerBoundaryIs";
          sb.append('<').append(tag).append("><LinearRing><coordinates>").append(coords(ring)).append("</coordinates></LinearRing></").append(tag).append('>');
        }
        sb.append("</Polygon>");
      } else sb.append("<Point><coordinates>").append(coords(g.parts.get(0))).append("</coordinates></Point>");
      sb.append("</Placemark>\n");
    }
    return writeText(file, sb.append("</Document></kml>\n").toString());
  }

  private static String coords(List<LSJPoint3d> pts) {
    StringBuilder sb = new StringBuilder();
    for (LSJPoint3d p : pts) sb.append(p.x).append(',').append(p.y).append(',').append(p.z).append(' ');
    return sb.toString().trim();
  }

  private static String esc(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  // ---- load (loadFeatures, AddLayer) ----

  /** Features read from a .shp, .kml, .kmz or .dxf file, or null when it cannot be read. */
  static List<Long> load(String file) {
    String lower = file.toLowerCase(Locale.ROOT);
    try {
      if (lower.endsWith(".shp")) return readShp(file);
      if (lower.endsWith(".kml")) return readKml(new File(file));
      if (lower.endsWith(".kmz")) return readKml(unzipKmz(file));
      if (lower.endsWith(".dxf")) return GlobeDxf.read(file);
    } catch (Exception e) {
      return null;
    }
    return null;
  }

  /** An XML map source description (root element DataDefine). */
  static boolean isDataDefine(String file) {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getDocumentElement().getNodeName().equals("DataDefine");
    } catch (Exception e) {
      return false;
    }
  }

  static String kmzDir(String kmz) {
    String tmp = GlobeState.tempPath.isEmpty() ? System.getProperty("java.io.tmpdir") : GlobeState.tempPath;
    return tmp + "/kmz/" + new File(base(kmz)).getName() + "/files";
  }

  private static File unzipKmz(String kmz) throws IOException {
    File dir = new File(kmzDir(kmz)), doc = null;
    try (ZipFile zip = new ZipFile(kmz)) {
      for (ZipEntry e : java.util.Collections.list(zip.entries())) {
        File out = new File(dir, e.getName());
        if (e.isDirectory() || !out.getCanonicalPath().startsWith(dir.getCanonicalPath())) continue;
        out.getParentFile().mkdirs();
        try (InputStream in = zip.getInputStream(e); OutputStream o = new FileOutputStream(out)) {
          in.transferTo(o);
        }
        if (doc == null && e.getName().toLowerCase(Locale.ROOT).endsWith(".kml")) doc = out;
      }
    }
    if (doc == null) throw new IOException("no kml in " + kmz);
    return doc;
  }

  private static List<Long> readShp(String file) throws IOException {
    ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(file).toPath()));
    if (b.limit() < 100 || b.getInt(0) != 9994) throw new IOException("no shapefile: " + file);
    List<Object[]> rows = readDbf(new File(base(file) + ".dbf"));
    List<LSJFieldDefn> cols = rows.isEmpty() ? List.of() : castDefs(rows.remove(0));
    List<Long> out = new ArrayList<>();
    int pos = 100, rec = 0;
    while (pos + 8 <= b.limit()) {
      int len = b.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
      b.order(ByteOrder.LITTLE_ENDIAN);
      int type = b.getInt(pos + 8), p = pos + 12;
      Geo g = null;
      // Only point, polyline and polygon records, in their plain, Z and M forms, become features.
      // MultiPoint and MultiPatch records, which the shapefile format also defines, are skipped,
      // but they still use up a dbf row through rec.
      if (type == 1 || type == 11 || type == 21) {
        g = new Geo(MARKER);
        g.pos().x = b.getDouble(p); g.pos().y = b.getDouble(p + 8);
        if (type == 11) g.pos().z = b.getDouble(p + 16);
      } else if (type % 10 == 3 || type % 10 == 5) {
        g = new Geo(type % 10 == 3 ? LINE : POLYGON);
        int np = b.getInt(p + 32), n = b.getInt(p + 36), pts = p + 40 + 4 * np, zs = pts + 16 * n + 16;
        for (int i = 0; i < np; i++) {
          int s = b.getInt(p + 40 + 4 * i), e = i + 1 < np ? b.getInt(p + 44 + 4 * i) : n;
          List<LSJPoint3d> part = new ArrayList<>();
          for (int k = s; k < e; k++)
            part.add(new LSJPoint3d(b.getDouble(pts + 16 * k), b.getDouble(pts + 16 * k + 8), type > 10 && type < 20 ? b.getDouble(zs + 8 * k) : 0));
          if (g.type == POLYGON && part.size() > 1 && part.get(0).equals(part.get(part.size() - 1))) part.remove(part.size() - 1);
          g.parts.add(part);
        }
      }
      if (g != null) {
        Feat f = new Feat();
        f.geo = put(g);
        if (rec < rows.size()) {
          Object[] row = rows.get(rec);
          for (int i = 0; i < cols.size(); i++) {
            f.fields.add(cols.get(i));
            if (row[i] != null) f.values.put(cols.get(i).name, (Var) row[i]);
          }
          int ni = f.index("name");
          if (ni >= 0 && row[ni] != null) f.name = ((Var) row[ni]).str();
        }
        out.add(put(f));
      }
      rec++;
      pos += 8 + len;
    }
    return out;
  }

  @SuppressWarnings("unchecked")
  private static List<LSJFieldDefn> castDefs(Object[] o) {
    return (List<LSJFieldDefn>) o[0];
  }

  /** Rows of Var values; the first row holds the list of column definitions. */
  private static List<Object[]> readDbf(File f) throws IOException {
    List<Object[]> rows = new ArrayList<>();
    if (!f.exists()) return rows;
    ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    int n = b.getInt(4), hdr = b.getShort(8), recLen = b.getShort(10);
    List<LSJFieldDefn> defs = new ArrayList<>();
    List<Character> kinds = new ArrayList<>();
    List<Integer> widths = new ArrayList<>();
    for (int p = 32; b.get(p) != 0x0D; p += 32) {
      int e = p;
      while (e < p + 11 && b.get(e) != 0) e++;
      char k = (char) b.get(p + 11);
      int w = b.get(p + 16) & 0xFF, d = b.get(p + 17);
      EnumFieldType t = k == 'N' || k == 'F' ? (d > 0 ? EnumFieldType.Double : w > 9 ? EnumFieldType.INT64 : EnumFieldType.INT32)
          : k == 'D' ? EnumFieldType.Date : k == 'L' ? EnumFieldType.Boolean : EnumFieldType.Text;
      defs.add(new LSJFieldDefn(new String(b.array(), p, e - p, StandardCharsets.UTF_8), w, d, t, "", true));
      kinds.add(k);
      widths.add(w);
    }
    rows.add(new Object[] {defs});
    for (int r = 0; r < n; r++) {
      // The first byte of each record is skipped unread. dBASE sets that byte to '*' for a deleted
      // row, so deleted rows come back like live ones.
      int p = hdr + r * recLen + 1;
      Object[] row = new Object[defs.size()];
      for (int i = 0; i < defs.size(); i++) {
        // Field names and values are always decoded as UTF-8. The .cpg that may sit beside the
        // .dbf is not read, so a table in another code page is not decoded by that code page.
        String s = new String(b.array(), p, widths.get(i), StandardCharsets.UTF_8).trim();
        p += widths.get(i);
        Var v = new Var();
        EnumFieldType t = defs.get(i).type;
        if (s.isEmpty()) { row[i] = null; continue; }
        if (t == EnumFieldType.Double) { v.type = 6; v.v = Double.parseDouble(s); }
        else if (t == EnumFieldType.INT32) { v.type = 3; v.v = (int) Double.parseDouble(s); }
        else if (t == EnumFieldType.INT64) { v.type = 4; v.v = (long) Double.parseDouble(s); }
        else if (t == EnumFieldType.Date && s.length() == 8) {
          v.type = 7;
          v.v = new int[] {Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1, Integer.parseInt(s.substring(6, 8)), 0, 0, 0};
        } else { v.type = 9; v.v = s; }
        row[i] = v;
      }
      rows.add(row);
    }
    return rows;
  }

  private static List<Long> readKml(File file) throws Exception {
    NodeList marks = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("Placemark");
    List<Long> out = new ArrayList<>();
    for (int i = 0; i < marks.getLength(); i++) {
      Element pm = (Element) marks.item(i);
      Feat f = new Feat();
      f.name = text(pm, "name");
      f.desc = text(pm, "description");
      for (String tag : new String[] {"Data", "SimpleData"}) {
        NodeList data = pm.getElementsByTagName(tag);
        for (int k = 0; k < data.getLength(); k++) {
          Element d = (Element) data.item(k);
          String name = d.getAttribute("name");
          Var v = new Var();
          v.type = 9;
          v.v = tag.equals("Data") ? text(d, "value") : d.getTextContent().trim();
          f.fields.add(new LSJFieldDefn(name, 254, 0, EnumFieldType.Text, "", true));
          f.values.put(name, v);
        }
      }
      Geo g = null;
      NodeList polys = pm.getElementsByTagName("Polygon"), lines = pm.getElementsByTagName("LineString"), pts = pm.getElementsByTagName("Point");
      if (polys.getLength() > 0) {
        g = new Geo(POLYGON);
        // Every LinearRing anywhere in the placemark goes into this one polygon in document order,
        // the first as its outer ring and the rest as holes. A MultiGeometry of several polygons
        // therefore becomes a single polygon, and a placemark that holds both polygons and lines
        // keeps only the polygons.
        NodeList rings = pm.getElementsByTagName("LinearRing");
        for (int k = 0; k < rings.getLength(); k++) {
          List<LSJPoint3d> ring = coords(text((Element) rings.item(k), "coordinates"));
          if (ring.size() > 1 && ring.get(0).equals(ring.get(ring.size() - 1))) ring.remove(ring.size() - 1);
          g.parts.add(ring);
        }
      } else if (lines.getLength() > 0) {
        g = new Geo(LINE);
        for (int k = 0; k < lines.getLength(); k++) g.parts.add(coords(text((Element) lines.item(k), "coordinates")));
      } else if (pts.getLength() > 0) {
        g = new Geo(MARKER);
        // Only the first Point of the placemark is kept, although KML lets a MultiGeometry hold
        // several.
        g.parts.set(0, coords(text((Element) pts.item(0), "coordinates")));
      }
      if (g != null) {
        g.name = f.name;
        f.geo = put(g);
      }
      out.add(put(f));
    }
    return out;
  }

  private static String text(Element e, String tag) {
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
      if (tag.equals(c.getNodeName())) return c.getTextContent().trim();
    NodeList l = e.getElementsByTagName(tag);
    return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
  }

  private static List<LSJPoint3d> coords(String s) {
    List<LSJPoint3d> r = new ArrayList<>();
    for (String t : s.trim().split("\\s+")) {
      if (t.isEmpty()) continue;
      String[] c = t.split(",");
      r.add(new LSJPoint3d(Double.parseDouble(c[0]), Double.parseDouble(c[1]), c.length > 2 ? Double.parseDouble(c[2]) : 0));
    }
    return r;
  }
}
