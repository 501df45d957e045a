/*
 * Converts the two feature kinds to and from codes 0 and 1.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumFeatureType
 *
 */
public enum EnumFeatureType {

	Feature(0),
	FeatureFolder(1);
	
	private int m_nValue = 0;
	private EnumFeatureType(int value) {		
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	
	/**
	 * Indexes by code; any code other than 0 or 1 returns Feature, just as code 0 does.
	 */
	public static EnumFeatureType valueOf(int type)
	{
		int num=EnumFeatureType.values().length;
		if(type>=0&&type<num)
			return EnumFeatureType.values()[type];
		else
			return Feature;
	}
}
