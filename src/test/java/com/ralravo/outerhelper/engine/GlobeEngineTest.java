/*
 * Calls the map engine's classes the way the app does and checks their results by numbers.
 * Geometry tests compare length and area with closed forms for a sphere of radius a and for the
 * WGS84 ellipsoid. Storage tests write features to shapefile and KML and read them back. They also
 * turn an EPSG code into Proj4 and then into an ESRI prj file. Map tests place a LSJMap2DControl
 * in an activity and check screen and map transforms, layers, custom IDs, hit tests and the tap
 * listener. Each file goes to a temporary folder.
 */
package com.ralravo.outerhelper.engine;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Point;
import com.SolneVia.Globe.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The map engine wrapper, called as the app calls it, over the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GlobeEngineTest {
  /**
   * JUnit creates a new folder per test and deletes it afterwards.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Builds a point at height 0, so only longitude and latitude matter.
   */
  private static LSJPoint3d p(double x, double y) {
    return new LSJPoint3d(x, y, 0);
  }

  @Test
  public void lineLengthAndPolygonAreaAreGeodesic() {
    LSJGeoPolyline3D line = new LSJGeoPolyline3D();
    // Three points on the equator, two degrees apart in all.
    line.setPart(0, new LSJPoint3d[] {p(0, 0), p(1, 0), p(2, 0)});
    // along the equator: a * pi / 180 per degree of longitude
    assertEquals(2 * 6378137.0 * Math.PI / 180, line.getSpaceLength(true, 6378137.0), 1e-6);

    LSJGeoPolygon3D octant = new LSJGeoPolygon3D();
    octant.setPart(0, new LSJPoint3d[] {p(0, 0), p(90, 0), p(0, 90)});
    // one eighth of the WGS84 ellipsoid's surface: 2 pi a^2 (1 + (1 - e^2) / e * atanh(e)) / 8
    double a = 6378137.0, f = 1 / 298.257223563, e = Math.sqrt(f * (2 - f));
    // The ellipsoid's full surface with atanh(e) written as 0.5 ln((1 + e) / (1 - e)); about
    // 5.1e14 square metres.
    double surface = 2 * Math.PI * a * a * (1 + (1 - e * e) / e * 0.5 * Math.log((1 + e) / (1 - e)));
    // The triangle from (0,0) to (90,0) to (0,90) covers one octant, about 6.38e13 square metres,
    // checked to within 1 square metre.
    assertEquals(surface / 8, octant.getArea(), 1.0);
  }

  @Test
  public void featuresSavedToShpAreReadBackWithFields() throws Exception {
    LSJFeatures features = new LSJFeatures();
    // Two features at longitudes 116.1 and 117.1, each with a text field and a double field.
    for (int i = 0; i < 2; i++) {
      LSJFeature feature = new LSJFeature();
      feature.setGeometry(new LSJGeoMarker(116.1 + i, 39.5, 0));
      // Text field 名称 with width 255.
      LSJFieldDefn text = new LSJFieldDefn("名称", 255, 0, EnumFieldType.Text, "", true);
      // Double field HEIGHT with 3 decimals.
      LSJFieldDefn num = new LSJFieldDefn("HEIGHT", 0, 3, EnumFieldType.Double, "", true);
      feature.addField(text);
      feature.addField(num);
      LSJVariant name = new LSJVariant();
      name.setString("点" + i);
      LSJVariant height = new LSJVariant();
      height.setDouble(12.5 + i);
      // setValue returns true once the named field exists on the feature.
      assertTrue(feature.setValue("名称", name));
      assertTrue(feature.setValue("HEIGHT", height));
      features.Add(feature);
    }
    String shp = new File(tmp.getRoot(), "点_EPSG.shp").getPath();
    // Writes with EPSG code 4326; the .shp name holds non-ASCII text.
    assertTrue(LSJDataStorageUtility.saveFeatures(features, shp, "4326", 4));
    // A shapefile needs its .shx index and .dbf attribute table beside the .shp.
    for (String ext : new String[] {".shx", ".dbf"}) assertTrue(new File(shp.replace(".shp", ext)).exists());
    // The .prj holds the WKT of geographic WGS 1984, which matches code 4326.
    assertTrue(new String(Files.readAllBytes(new File(shp.replace(".shp", ".prj")).toPath())).startsWith("GEOGCS[\"GCS_WGS_1984\""));

    LSJFeatures back = LSJDataStorageUtility.loadFeatures(shp);
    assertEquals(2, back.GetCount());
    LSJFeature second = back.GetAt(1);
    // Points come back as markers.
    assertEquals(EnumGeometryType.GeoMarker, second.getGeometry().getType());
    // The second feature's x is 116.1 + 1.
    assertEquals(117.1, ((LSJGeoMarker) second.getGeometry()).getX(), 1e-9);
    assertEquals("点1", second.getValue("名称").getString());
    // The height comes back as 12.5 + 1, and the field keeps the Double type.
    assertEquals(13.5, second.getValue("HEIGHT").getDouble(), 1e-9);
    assertEquals(EnumFieldType.Double, second.getFieldDefn("HEIGHT").getType());

    String kml = new File(tmp.getRoot(), "点.kml").getPath();
    // KML is written without a code string and with -1 as the last argument.
    assertTrue(LSJDataStorageUtility.saveFeatures(features, kml, "", -1));
    // The Chinese text value survives a KML round trip.
    assertEquals("点1", LSJDataStorageUtility.loadFeatures(kml).GetAt(1).getValue("名称").getString());
  }

  @Test
  public void epsgCodeGivesProj4AndEsriPrj() throws Exception {
    String proj4 = LSJGeoTransform.ConvertEPSGToProj4(4527);
    // The Proj4 text must be transverse Mercator with central meridian 117 and false easting
    // 39,500,000.
    assertTrue(proj4, proj4.contains("+proj=tmerc") && proj4.contains("+lon_0=117") && proj4.contains("+x_0=39500000"));
    File prj = new File(tmp.getRoot(), "plan.prj");
    // Writes the Proj4 definition as an ESRI prj file.
    assertTrue(LSJGeoTransform.ConvertProj4ToEsriPrjFile(proj4, prj.getPath()));
    String wkt = new String(Files.readAllBytes(prj.toPath()));
    // The WKT must carry the same projection, central meridian and false easting as the Proj4
    // text.
    assertTrue(wkt, wkt.startsWith("PROJCS[") && wkt.contains("PROJECTION[\"Transverse_Mercator\"]")
        && wkt.contains("PARAMETER[\"Central_Meridian\",117.0]") && wkt.contains("PARAMETER[\"False_Easting\",39500000.0]"));
  }

  /** A map control inside an activity, its surface made as the system makes it. */
  private LSJMap2DControl mapInActivity(boolean[] created) {
    // Builds an activity through its lifecycle so the control is attached to a real window.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LSJMap2DControl control = new LSJMap2DControl(activity);
    // The flag is set from inside the surface-created callback, so the caller can check that it
    // fired.
    control.setOnSurfaceCreated(() -> created[0] = true);
    activity.setContentView(control);
    // Lets the surface creation and its callback run before the control is returned.
    ShadowLooper.idleMainLooper();
    return control;
  }

  @Test
  public void screenPointToMapAndBackAtTwoLevels() {
    // An array so the lambda can write to it.
    boolean[] created = {false};
    LSJMap2DControl control = mapInActivity(created);
    LSJMap2D map = control.getMap2D();
    assertNotNull(map);
    assertTrue(created[0]);
    // Bounds before any jump, compared after the loop.
    LSJRect2d view = map.getMapBounds();
    for (double level : new double[] {10, 15}) {
      // Centres on 116.39E 39.9N at the level.
      map.jumpTo(116.39, 39.9, level);
      assertEquals(level, map.getMapLevel(), 0);
      LSJPoint2d centre = map.getMapBounds().getCenter();
      assertEquals(116.39, centre.x, 1e-9);
      // Screen origin to map and back must give pixel (0, 0) again.
      LSJPoint2d c = map.screenToMap(0, 0);
      Point back = map.mapToScreen(c.x, c.y);
      assertEquals(new Point(0, 0), back);
      // Web Mercator: 256 pixels span 360 / 2^level degrees of longitude
      LSJPoint2d a = map.screenToMap(100, 200), b = map.screenToMap(356, 200);
      // At level 10 that is 360 / 1024 = 0.3515625 degrees for the 256 pixels from x 100 to x 356.
      assertEquals(360 / Math.pow(2, level), b.x - a.x, 1e-9);
      assertEquals(new Point(100, 200), map.mapToScreen(a.x, a.y));
    }
    // The jumps changed the width of the map bounds.
    assertNotEquals(view.getWidth(), map.getMapBounds().getWidth(), 1e-9);
  }

  @Test
  public void featureIsFoundByCustomIdAndHitAfterAddingToLayer() {
    LSJMap2DControl control = mapInActivity(new boolean[1]);
    LSJMap2D map = control.getMap2D();
    // Adds a layer by file name; the same name a second time returns null.
    LSJLayer layer = map.getLayers().AddLayer("绘制图层.kml");
    assertNotNull(layer);
    assertNull(map.getLayers().AddLayer("绘制图层.kml"));
    LSJFeature feature = new LSJFeature();
    LSJGeoMarker marker = new LSJGeoMarker();
    marker.setPosition(116.39, 39.9, 0);
    feature.setGeometry(marker);
    feature.setName("node");
    // The custom ID is the key for the lookups and removal below.
    feature.setCustomID(42);
    layer.addFeature(feature);

    LSJFeature found = layer.getFeatureByCustomID(42);
    assertEquals("node", found.getName());
    // An ID no feature has gives null.
    assertNull(layer.getFeatureByCustomID(7));
    map.jumpTo(116.39, 39.9, 16);
    Point at = map.mapToScreen(116.39, 39.9);
    // A point 3 pixels beside the marker hits it; 40 pixels away hits nothing.
    assertEquals(found.getID(), map.hitTest(at.x + 3, at.y, false).getID());
    assertNull(map.hitTest(at.x + 40, at.y, false));
    LSJFeature[] clicked = {null};
    // The listener keeps the feature it is given, so the tap can be checked.
    control.setOnFeatureClick((f, coords, x, y) -> clicked[0] = f);
    long t = android.os.SystemClock.uptimeMillis();
    control.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at.x, at.y, 0));
    // Down and up 50 ms apart at the marker make a tap, which must reach the listener with the
    // same feature.
    control.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at.x, at.y, 0));
    assertEquals(found.getID(), clicked[0].getID());
    // With one marker, the layer's west edge is the marker's longitude.
    assertEquals(116.39, layer.getLatLonBounds().left, 1e-9);
    // Removal by custom ID returns true, and the feature can no longer be found.
    assertTrue(layer.removeFeatureByCustomID(42));
    assertNull(layer.getFeatureByCustomID(42));
  }
}
