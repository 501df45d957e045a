/*
 * Exposes coordinate-system and datum transformation utilities as static methods, each passing its
 * arguments unchanged to a matching private static native method and returning that result.
 * Projections are handled as proj4 strings, which can come from EPSG codes, Esri prj files or
 * existing data files, and two methods return fixed proj4 strings without calling native code. The
 * Calculate methods return LSJEllipsoidTrans4Param or LSJEllipsoidTrans7Param objects, which can
 * then be passed to the Transform, SrcLocalToDestLatLon and DestLatLonToSrcLocal methods. The
 * class declares no fields, so whatever AddProjection and RemoveProjection change is kept outside
 * this Java class.
 */
package com.SolneVia.Globe;

public class LSJGeoTransform {
    /**
     * 投影转换操作管理类
     */

    /**
     * Add projection 增加投影
     */
    public static boolean AddProjection(String paramString) {
        // Returns the native success flag for the given projection string. RemoveProjection takes
        // the same kind of string.
        return nativeAddProjection(paramString);
    }

    /**
     * Calculate 4 parameters 根据转换前后坐标计算椭球转换四参数
     */
    public static LSJEllipsoidTrans4Param Calculate4Parameters(LSJPoint2d[] paramArrayOfLSJPoint2d1, LSJPoint2d[] paramArrayOfLSJPoint2d2) {
        // Both arrays go to native code as given. Nothing on the Java side checks that they are
        // non-null or of equal length.
        return nativeCalculate4Parameters(paramArrayOfLSJPoint2d1, paramArrayOfLSJPoint2d2);
    }

    public static LSJEllipsoidTrans4Param Calculate4ParametersByLocal2LatLon(LSJPoint3d[] paramArrayOfLSJPoint3d1, LSJPoint3d[] paramArrayOfLSJPoint3d2, String paramString1, String paramString2, boolean paramBoolean) {
        // Unlike Calculate4Parameters, this variant takes 3D points, two strings and a flag, all
        // forwarded unchanged. It still yields the LSJEllipsoidTrans4Param type used by
        // TransformBy4Parameters and the four-parameter local and lat-lon conversions.
        return nativeCalculate4ParametersByLocal2LatLon(paramArrayOfLSJPoint3d1, paramArrayOfLSJPoint3d2, paramString1, paramString2, paramBoolean);
    }

    /**
     * Calculate 7 parameters 根据转换前后坐标计算椭球转换七参数
     */
    public static LSJEllipsoidTrans7Param Calculate7Parameters(LSJPoint3d[] paramArrayOfLSJPoint3d1, LSJPoint3d[] paramArrayOfLSJPoint3d2) {
        return nativeCalculate7Parameters(paramArrayOfLSJPoint3d1, paramArrayOfLSJPoint3d2);
    }

    public static LSJEllipsoidTrans7Param Calculate7ParametersByLocal2LatLon(LSJPoint3d[] paramArrayOfLSJPoint3d1, LSJPoint3d[] paramArrayOfLSJPoint3d2, String paramString1, String paramString2, boolean paramBoolean) {
        // Seven-parameter counterpart of Calculate4ParametersByLocal2LatLon with the same argument
        // list. It returns the LSJEllipsoidTrans7Param consumed by TransformBy7Parameters and the
        // seven-parameter conversions.
        return nativeCalculate7ParametersByLocal2LatLon(paramArrayOfLSJPoint3d1, paramArrayOfLSJPoint3d2, paramString1, paramString2, paramBoolean);

    }

    public static String ConvertEPSGToProj4(int paramInt) {
        // The integer EPSG code is forwarded as is, and the native side builds the returned proj4
        // string.
        return nativeConvertEPSGToProj4(paramInt);
    }

    /**
     * Convert Esri prj file to proj4 坐标系转换prj到proj
     */
    public static String ConvertEsriPrjFileToProj4(String paramString) {
        return nativeConvertEsriPrjFileToProj4(paramString);
    }

    /**
     * Convert proj4 to Esri prj file 坐标系转换proj到prj
     */
    public static boolean ConvertProj4ToEsriPrjFile(String paramString1, String paramString2) {
        // Returns only a boolean success flag, unlike ConvertEsriPrjFileToProj4, which returns the
        // proj4 string itself.
        return nativeConvertProj4ToEsriPrjFile(paramString1, paramString2);
    }

    public static LSJPoint3d DestLatLonToSrcLocal4(double paramDouble1, double paramDouble2, double paramDouble3, String paramString, LSJEllipsoidTrans4Param paramLSJEllipsoidTrans4Param) {
        // Takes the same argument shape as SrcLocalToDestLatLon4, which is three coordinates, one
        // string and a four-parameter set. It returns an LSJPoint3d rather than a result object.
        return nativeDestLatLonToSrcLocal4(paramDouble1, paramDouble2, paramDouble3, paramString, paramLSJEllipsoidTrans4Param);
    }

    public static LSJPoint3d DestLatLonToSrcLocal7(double paramDouble1, double paramDouble2, double paramDouble3, String paramString1, String paramString2, LSJEllipsoidTrans7Param paramLSJEllipsoidTrans7Param) {
        // The seven-parameter form takes two strings instead of one, matching
        // SrcLocalToDestLatLon7.
        return nativeDestLatLonToSrcLocal7(paramDouble1, paramDouble2, paramDouble3, paramString1, paramString2, paramLSJEllipsoidTrans7Param);
    }

    public static LSJProTransResult3 GeocenticToGeodetic(double paramDouble1, double paramDouble2, double paramDouble3, String paramString) {
        // Returns the three-component LSJProTransResult3, like the other geodetic, geocentric and
        // projected conversions here.
        return nativeGeocenticToGeodetic(paramDouble1, paramDouble2, paramDouble3, paramString);
    }

    public static LSJProTransResult3 GeodeticToGeocentic(double paramDouble1, double paramDouble2, double paramDouble3, String paramString) {
        // The Java name uses To while the bound native method is nativeGeodeticTOGeocentic. JNI
        // resolves by that exact name, so it must keep matching the native library's export.
        return nativeGeodeticTOGeocentic(paramDouble1, paramDouble2, paramDouble3, paramString);
    }

    public static LSJProTransResult3 GeodeticToProjected(double paramDouble1, double paramDouble2, double paramDouble3, String paramString) {
        return nativeGeodeticToProjected(paramDouble1, paramDouble2, paramDouble3, paramString);
    }

    /**
     * Get proj4 from data file 根据存在的文件获取proj4
     */
    public static String GetProj4FromDataFile(String paramString) {
        return nativeGetProj4FromDataFile(paramString);
    }

    public static LSJProTransResult3 ProjectedToGeodetic(double paramDouble1, double paramDouble2, double paramDouble3, String paramString) {
        // Goes in the opposite direction to GeodeticToProjected, with the same
        // three-coordinates-plus-string argument list.
        return nativeProjectedToGeodetic(paramDouble1, paramDouble2, paramDouble3, paramString);
    }

    public static void RemoveProjection(String paramString) {
        nativeRemoveProjection(paramString);
    }

    public static LSJPoint3d SrcLocalToDestLatLon4(double paramDouble1, double paramDouble2, double paramDouble3, String paramString, LSJEllipsoidTrans4Param paramLSJEllipsoidTrans4Param) {
        return nativeSrcLocalToDestLatLon4(paramDouble1, paramDouble2, paramDouble3, paramString, paramLSJEllipsoidTrans4Param);
    }

    public static LSJPoint3d SrcLocalToDestLatLon7(double paramDouble1, double paramDouble2, double paramDouble3, String paramString1, String paramString2, LSJEllipsoidTrans7Param paramLSJEllipsoidTrans7Param) {
        return nativeSrcLocalToDestLatLon7(paramDouble1, paramDouble2, paramDouble3, paramString1, paramString2, paramLSJEllipsoidTrans7Param);
    }

    /**
     * Transform by 4 parameters 坐标转换，四参数
     */
    public static LSJProTransResult TransformBy4Parameters(double paramDouble1, double paramDouble2, LSJEllipsoidTrans4Param Ells4Parameters) {

        // Only two coordinates are passed, so the four-parameter transform is two-dimensional and
        // returns LSJProTransResult rather than LSJProTransResult3.
        return nativeTransformBy4Parameters(paramDouble1, paramDouble2, Ells4Parameters);
    }

    /**
     * 获取WGS84经纬度投影坐标系(EPSG:4326)
     */
    public static String GetWGS84LatLonPrj4() {
        // Returns a constant proj4 string without calling native code, so no native state is
        // involved.
        return "+proj=latlong +ellps=WGS84 +units=m +no_defs";
    }

    /**
     * 获取WGS84 web墨卡托投影坐标系(EPSG:3857)
     */
    public static String GetWebMercatorPrj4() {
        // Also a constant. It describes a spherical Mercator with both semi-axes set to 6378137 m
        // and +nadgrids=@null, which in proj4 disables datum grid shifting.
        return "+proj=merc +a=6378137 +b=6378137 +lat_ts=0.0 +lon_0=0.0 +x_0=0.0 +y_0=0 +k=1.0 +units=m +nadgrids=@null +wktext  +no_defs";
    }

    /**
     * Transform by 7 parameters 坐标转换，七参数
     */
    public static LSJProTransResult3 TransformBy7Parameters(double paramDouble1, double paramDouble2, double paramDouble3, LSJEllipsoidTrans7Param Ells7Parameters) {
        // Takes three coordinates and returns LSJProTransResult3, making it the 3D counterpart of
        // TransformBy4Parameters.
        return nativeTransformBy7Parameters(paramDouble1, paramDouble2, paramDouble3, Ells7Parameters);

    }

    /**
     * Each native declaration below is bound by JNI through this package, class and method name,
     * so renaming the class, the package or any method breaks the link.
     */
    private static native boolean nativeAddProjection(String paramString);

    private static native LSJEllipsoidTrans4Param nativeCalculate4Parameters(LSJPoint2d[] paramArrayOfLSJPoint2d1,
            LSJPoint2d[] paramArrayOfLSJPoint2d2);

    private static native LSJEllipsoidTrans4Param nativeCalculate4ParametersByLocal2LatLon(LSJPoint3d[] paramArrayOfLSJPoint3d1, LSJPoint3d[] paramArrayOfLSJPoint3d2, String paramString1, String paramString2, boolean paramBoolean);

    private static native LSJEllipsoidTrans7Param nativeCalculate7Parameters(LSJPoint3d[] paramArrayOfLSJPoint3d1,
            LSJPoint3d[] paramArrayOfLSJPoint3d2);

    private static native LSJEllipsoidTrans7Param nativeCalculate7ParametersByLocal2LatLon(LSJPoint3d[] paramArrayOfLSJPoint3d1, LSJPoint3d[] paramArrayOfLSJPoint3d2, String paramString1, String paramString2, boolean paramBoolean);

    private static native String nativeConvertEPSGToProj4(int paramInt);

    private static native String nativeConvertEsriPrjFileToProj4(String paramString);

    private static native boolean nativeConvertProj4ToEsriPrjFile(String paramString1, String paramString2);

    private static native LSJPoint3d nativeDestLatLonToSrcLocal4(double paramDouble1, double paramDouble2, double paramDouble3, String paramString, LSJEllipsoidTrans4Param paramLSJEllipsoidTrans4Param);

    private static native LSJPoint3d nativeDestLatLonToSrcLocal7(double paramDouble1, double paramDouble2, double paramDouble3, String paramString1, String paramString2, LSJEllipsoidTrans7Param paramLSJEllipsoidTrans7Param);

    private static native LSJProTransResult3 nativeGeocenticToGeodetic(double paramDouble1, double paramDouble2, double paramDouble3, String paramString);

    private static native LSJProTransResult3 nativeGeodeticTOGeocentic(double paramDouble1, double paramDouble2, double paramDouble3, String paramString);

    private static native LSJProTransResult3 nativeGeodeticToProjected(double paramDouble1, double paramDouble2, double paramDouble3, String paramString);

    private static native String nativeGetProj4FromDataFile(String paramString);

    private static native LSJProTransResult3 nativeProjectedToGeodetic(double paramDouble1, double paramDouble2, double paramDouble3, String paramString);

    private static native void nativeRemoveProjection(String paramString);

    private static native LSJPoint3d nativeSrcLocalToDestLatLon4(double paramDouble1, double paramDouble2, double paramDouble3, String paramString, LSJEllipsoidTrans4Param paramLSJEllipsoidTrans4Param);

    private static native LSJPoint3d nativeSrcLocalToDestLatLon7(double paramDouble1, double paramDouble2, double paramDouble3, String paramString1, String paramString2, LSJEllipsoidTrans7Param paramLSJEllipsoidTrans7Param);

    private static native LSJProTransResult nativeTransformBy4Parameters(double paramDouble1, double paramDouble2, LSJEllipsoidTrans4Param Ells4Parameters);

    private static native LSJProTransResult3 nativeTransformBy7Parameters(double paramDouble1, double paramDouble2, double paramDouble3, LSJEllipsoidTrans7Param Ells7Parameters);
}
