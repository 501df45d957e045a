/*
 * Static numeric helpers. They give an exact bit-pattern equality test and tolerance-based zero
 * tests for doubles. They also give coordinate conversions between BD09, GCJ02, WGS84, Web
 * Mercator, Cartesian and spherical forms. The conversions are computed natively and returned as
 * LSJPoint2d or LSJPoint3d, or as null when the native call returns null. The constants at the end
 * of the class set the zero tolerances.
 */
package com.SolneVia.Globe;

public class LSJMath
{
	/**
	 * 将浮点数作为相等比较
	 * @return 结果是否相等
	 */
	public static boolean isDoubleEqual(double h1, double h2)
	{
		// Compares bit patterns and applies no tolerance. 0.0 and -0.0 differ, 0.1 + 0.2 and 0.3
		// differ, and any two NaN values are equal because doubleToLongBits maps every NaN to one
		// pattern.
		long l1 = Double.doubleToLongBits(h1);
		long l2 = Double.doubleToLongBits(h2);
		return l1 == l2;
	}// end isDoubleEqual（）

	/**
	 * 计算浮点数是否为0
	 * @return 是否为0
	 */
	public static boolean isDoubleZero(double value)
	{
		// The bounds are strict: exactly 1E-10 is not zero, while 5E-11 is.
		return value < EP && value > NEP;
	}

	/**
	 * 计算浮点数在给定精度内是否为0
	 * @return 绝对值是否小于EP
	 */
	public static boolean isDoubleZero(double value, double EP)
	{
		// The parameter EP hides the class constant. A negative EP makes the result always false,
		// since no value can be below EP and above -EP at once.
		return value < EP && value > -EP;
	}
	// end isDoubleZero（）

	/**
	 * 计算浮点数是否为0
	 * @return 是否为0
	 */
	public static boolean isDoubleZeroH(double value)
	{
		// Uses the 1E-16 bounds, so 1E-12 counts as zero for isDoubleZero but not here.
		return value < HEP && value > HNEP;
	}
	// end isDoubleZeroH（）
	
	/**
	 * 将BD09坐标转换为GCJ02坐标
	 * @return 经纬度坐标（单位为度）
	 */
	public static LSJPoint2d BD09ToGCJ02(double x,double y){
		// The conversion methods below all work the same way: the native call builds the point
		// object, and the cast gives it the declared return type.
		Object obj = nativeBD09ToGCJ02(x,y);
		if(obj!=null)
			return (LSJPoint2d)obj;
		else
			return null;
	}
	private static native Object nativeBD09ToGCJ02(double x,double y);
	
	/**
	 * 将BD09坐标转换为WGS84坐标
	 * @return 经纬度坐标（单位为度）
	 */
	public static LSJPoint2d BD09ToWGS84(double x,double y){
		Object obj = nativeBD09ToWGS84(x,y);
		if(obj!=null)
			return (LSJPoint2d)obj;
		else
			return null;
	}
	private static native Object nativeBD09ToWGS84(double x,double y);
	
	/**
	 * 将GCJ02坐标转换为BD09坐标
	 * @return 经纬度坐标（单位为度）
	 */
	public static LSJPoint2d GCJ02ToBD09(double x,double y){
		Object obj = nativeGCJ02ToBD09(x,y);
		if(obj!=null)
			return (LSJPoint2d)obj;
		else
			return null;
	}
	private static native Object nativeGCJ02ToBD09(double x,double y);
	
	/**
	 * 将GCJ02坐标转换为WGS84坐标
	 * @return 经纬度坐标（单位为度）
	 */
	public static LSJPoint2d GCJ02ToWGS84(double x,double y){
		Object obj = nativeGCJ02ToWGS84(x,y);
		if(obj!=null)
			return (LSJPoint2d)obj;
		else
			return null;
	}
	private static native Object nativeGCJ02ToWGS84(double x,double y);
	
	/**
	 * 将经纬度坐标转换为Web墨卡托坐标
	 * @return Web墨卡托
	 */
	public static LSJPoint2d LatLon2WebMecator(double x,double y){
		Object obj = nativeLatLon2WebMecator(x,y);
		if(obj!=null)
			return (LSJPoint2d)obj;
		else
			return null;
	}
	private static native Object nativeLatLon2WebMecator(double x,double y);
	
	/**
	 * 将WGS84坐标转换为BD09坐标
	 * @return 经纬度坐标（单位为度）
	 */
	public static LSJPoint2d WGS84ToBD09(double x,double y){
		Object obj = nativeWGS84ToBD09(x,y);
		if(obj!=null)
			return (LSJPoint2d)obj;
		else
			return null;
	}
	private static native Object nativeWGS84ToBD09(double x,double y);
	
	/**
	 * 将WGS84坐标转换为GCJ02坐标
	 * @return 经纬度坐标（单位为度）
	 */
	public static LSJPoint2d WGS84ToGCJ02(double x,double y){
		Object obj = nativeWGS84ToGCJ02(x,y);
		if(obj!=null)
			return (LSJPoint2d)obj;
		else
			return null;
	}
	private static native Object nativeWGS84ToGCJ02(double x,double y);
	
	/**
	 * 将Web墨卡托坐标转换为经纬度坐标
	 * @return 经纬度坐标
	 */
	public static LSJPoint2d WebMecator2LatLon(double x,double y){
		Object obj = nativeWebMecator2LatLon(x,y);
		if(obj!=null)
			return (LSJPoint2d)obj;
		else
			return null;
	}
	private static native Object nativeWebMecator2LatLon(double x,double y);
	
	/**
	 * 将笛卡尔坐标转换为球面坐标
	 * @return 返回球面坐标以及半径
	 */
	public static LSJPoint3d cartesianToSphericalD(double x,double y,double z){
		// The returned point packs the spherical angles and the radius into one LSJPoint3d.
		Object obj = nativeCartesianToSphericalD(x,y,z);
		if(obj!=null)
			return (LSJPoint3d)obj;
		else
			return null;
	}
	private static native Object nativeCartesianToSphericalD(double x,double y,double z);
	
	/**
	 * 将球面坐标转换为笛卡尔坐标
	 * @return 笛卡尔坐标
	 */
	public static LSJPoint3d sphericalToCartesianD(double x,double y,double z){
		Object obj = nativeSphericalToCartesianD(x,y,z);
		if(obj!=null)
			return (LSJPoint3d)obj;
		else
			return null;
	}
	private static native Object nativeSphericalToCartesianD(double x,double y,double z);

	/**
	 * 浮点相等精度
	 */
	static public final double EP = 1E-10;
	/**
	 * 负值精度下限
	 */
	static public final double NEP = -1E-10;
	/**
	 * 浮点等于0精度
	 */
	static public final double HEP = 1E-16;
	/**
	 * 负值高精度数下限
	 */
	static public final double HNEP = -1E-16;
	/**
	 * 浮点低精度
	 */
	static public final double LEP = 1E-16;
	/**
	 * 负值低精度下限
	 */
	static public final double LNEP = -1E-16;
	/**
	 * 度转弧度
	 */
	static public final double DTOR = Math.PI / 180.0;
	/**
	 * 弧度转度
	 */
	static public final double RTOD = 180.0 / Math.PI;
}
