/*
 * Converts georeference kinds to and from integer codes 0 to 3.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumGeoReferenceType
 *
 */
public enum EnumGeoReferenceType {

	Flat(0),
	LatLon(1),
	Project(2),
	WebMercator(3);
	
	private int m_nValue = 0;
	private EnumGeoReferenceType(int value) {
		this.m_nValue =value;
	}
	public int getValue(){
    return this.m_nValue;	
  }
	/**
	 * Indexes by code, but an out-of-range code falls back to LatLon, not to Flat at code 0.
	 */
	public static EnumGeoReferenceType valueOf(int type){
		int count = EnumGeoReferenceType.values().length;
		if(type >= 0 && type < count)
		{
			return EnumGeoReferenceType.values()[type];				
		}
		return EnumGeoReferenceType.LatLon;
	}  
}
