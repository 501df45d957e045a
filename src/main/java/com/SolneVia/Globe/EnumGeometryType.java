/*
 * Converts geometry kinds to and from integer codes in blocks: 0 and 1, 200, 300 to 307, 400 to
 * 410 and 500 to 521. Because of these blocks, codes do not follow constant positions.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumGeometryType
 *
 */
public enum EnumGeometryType {

	GeoNone(0),
	GeoMultiGeometry(1),
	GeoPolygon2D(200),
	GeoPoint3D(300),
	GeoMarker(301),
	GeoPolyline3D(302),
	GeoPolygon3D(303),
	GeoText3D(304),
	GeoModel(305),
	GeoGroundOverlay(306),
	GeoPit(307),
	GeoDynamicPoint3D(400),
	GeoDynamicMarker(401),
	GeoDynamicModel(402),
	GeoDynamicRoute(403),
	GeoFountain(404),
	GeoWater(405),
	GeoFrameAnimation(406),
	GeoDynamicImagePolygon3D(407),
	GeoFX(408),
	GeoParticle(409),
	GeoSpark(410),
	GeoEntity(500),
    GeoGroupEntity(501),
    GeoPowerLine(502),
    GeoPowerLineNode(503),
    GeoPowerLineLink(504),
    GeoLinkLine(505),
    GeoBoxEntity(506),
    GeoSphereEntity(507),
    GeoEllipsoidEntity(508),
    GeoRangeEllipsoidEntity(509),
    GeoCylinderEntity(510),
    GeoFrustumEntity(511),
    GeoEllipCylinderEntity(512),
    GeoEllipFrustumEntity(513),
    GeoRangeEllipCylinderEntity(514),
    GeoRangeEllipFrustumEntity(515),
    GeoPipeEntity(516),
    GeoPipeFrustumEntity(517),
    GeoEllipPipeEntity(518),
    GeoEllipPipeFrustumEntity(519),
    GeoRangeEllipPipeEntity(520),
    GeoRangeEllipPipeFrustumEntity(521);

	private int m_nValue = 0;
	private EnumGeometryType(int value) {
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	
	/**
	 * Scans every constant for a matching code, since indexing by position would be wrong past
	 * GeoMultiGeometry. For example, 302 yields GeoPolyline3D, while an unused code such as 2
	 * yields GeoNone. A new constant needs only a code no other constant uses; codes need not stay
	 * in order.
	 */
	public static EnumGeometryType valueOf(int type){
		int count = EnumGeometryType.values().length;
		for(int i = 0; i < count; i++)
		{
			if(EnumGeometryType.values()[i].getValue() == type)
			{
				return EnumGeometryType.values()[i];
			}
		}
		return EnumGeometryType.GeoNone;
	}
    
}
