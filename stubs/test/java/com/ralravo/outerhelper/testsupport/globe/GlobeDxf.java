// Stand-in for the DXF reader of the native map engine behind com.SolneVia.Globe: the entities a
// drawing holds in the ENTITIES section of an ASCII DXF (POINT, LINE, LWPOLYLINE, POLYLINE with its
// VERTEXes; a closed polyline is a polygon), taken from the coordinate system of the .prj beside it
// (ESRI WKT: transverse Mercator / Gauss-Kruger, Mercator, Lambert conformal conic) to WGS84 lon/lat
// through proj4j. Without a .prj the drawing's own numbers are kept.
package com.ralravo.outerhelper.testsupport.globe;

import static com.ralravo.outerhelper.testsupport.globe.GlobeState.*;

import com.SolneVia.Globe.LSJPoint3d;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

final class GlobeDxf {
  private GlobeDxf() {}

  private static final Map<String, String> PROJECTIONS = Map.of(
      "Transverse_Mercator", "tmerc", "Gauss_Kruger", "tmerc", "Mercator", "merc", "Lambert_Conformal_Conic", "lcc");
  private static final Map<String, String> PARAMETERS = Map.of(
      "False_Easting", "x_0", "False_Northing", "y_0", "Central_Meridian", "lon_0", "Scale_Factor", "k",
      "Latitude_Of_Origin", "lat_0", "Standard_Parallel_1", "lat_1", "Standard_Parallel_2", "lat_2");

  /** The features of the drawing, in lon/lat. */
  static List<Long> read(String file) throws IOException {
    CoordinateTransform tr = transform(file);
    String[] l = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.ISO_8859_1).split("\\r?\\n");
    List<Long> out = new ArrayList<>();
    List<LSJPoint3d> pts = new ArrayList<>();
    String kind = null;
    boolean entities = false, closed = false, vertex = false;
    double x = 0;
    for (int i = 0; i + 1 < l.length; i += 2) {
      int code = Integer.parseInt(l[i].trim());
      String v = l[i + 1].trim();
      if (code == 0) {
        if ("POLYLINE".equals(kind) && v.equals("VERTEX")) { vertex = true; continue; }
        if (kind != null && !pts.isEmpty()) out.add(feature(kind, closed, pts, tr));
        pts = new ArrayList<>();
        closed = vertex = false;
        kind = entities && v.matches("POINT|LINE|LWPOLYLINE|POLYLINE") ? v : null;
        if (v.equals("ENDSEC")) entities = false;
      } else if (code == 2 && v.equals("ENTITIES")) {
        entities = true;
      } else if (kind == null) {
        continue;
      } else if (code == 70 && !vertex) {
        closed = (Integer.parseInt(v) & 1) != 0;
      } else if (kind.equals("POLYLINE") && !vertex) {
        continue; // the polyline's own point only holds its elevation
      } else if (code == 10 || code == 11) {
        x = Double.parseDouble(v);
      } else if (code == 20 || code == 21) {
        pts.add(new LSJPoint3d(x, Double.parseDouble(v), 0));
      } else if ((code == 30 || code == 31) && !pts.isEmpty()) {
        pts.get(pts.size() - 1).z = Double.parseDouble(v);
      }
    }
    return out;
  }

  private static long feature(String kind, boolean closed, List<LSJPoint3d> pts, CoordinateTransform tr) {
    Geo g = new Geo(kind.equals("POINT") ? MARKER : closed && pts.size() > 2 ? POLYGON : LINE);
    for (LSJPoint3d p : pts) {
      if (tr == null) continue;
      ProjCoordinate c = tr.transform(new ProjCoordinate(p.x, p.y), new ProjCoordinate());
      p.x = c.x;
      p.y = c.y;
    }
    if (g.type == MARKER) g.parts.set(0, new ArrayList<>(pts.subList(0, 1)));
    else g.parts.add(pts);
    Feat f = new Feat();
    f.geo = put(g);
    return put(f);
  }

  /** From the .prj's projection to WGS84; null for a geographic .prj or none. */
  private static CoordinateTransform transform(String dxf) throws IOException {
    File prj = new File(GlobeFiles.base(dxf) + ".prj");
    if (!prj.exists()) return null;
    String wkt = new String(Files.readAllBytes(prj.toPath()), StandardCharsets.UTF_8).trim();
    if (!wkt.startsWith("PROJCS")) return null;
    Matcher m = Pattern.compile("PROJECTION\\[\"([^\"]+)\"").matcher(wkt);
    String proj = m.find() ? PROJECTIONS.get(m.group(1)) : null;
    Matcher s = Pattern.compile("SPHEROID\\[\"[^\"]*\",([-+.\\dEe]+),([-+.\\dEe]+)").matcher(wkt);
    if (proj == null || !s.find()) throw new IOException("unknown projection in " + prj);
    double a = Double.parseDouble(s.group(1)), rf = Double.parseDouble(s.group(2));
    StringBuilder proj4 = new StringBuilder("+proj=" + proj + " +a=" + a + " +b=" + (rf == 0 ? a : a * (1 - 1 / rf)));
    Matcher p = Pattern.compile("PARAMETER\\[\"([^\"]+)\",([-+.\\dEe]+)\\]").matcher(wkt);
    while (p.find()) {
      String key = PARAMETERS.get(p.group(1));
      if (key != null) proj4.append(" +").append(key).append('=').append(p.group(2));
    }
    proj4.append(" +units=m +no_defs");
    return new CoordinateTransformFactory().createTransform(
        GlobeFiles.CRS.createFromParameters("prj", proj4.toString()), GlobeFiles.CRS.createFromParameters("WGS84", GlobeFiles.WGS84_PROJ4));
  }
}
