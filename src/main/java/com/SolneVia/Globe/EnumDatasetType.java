/*
 * Converts dataset kinds to and from integer codes 0 to 9.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumDatasetType
 *
 */
public enum EnumDatasetType {
	
	Undefined(0),
	MEMORY(1),
	FEATURE(2),
	Network(3),
	RasterPlugin(4),
	RasterCache(5),
	RasterPyramid(6),
	VectorPlugin(7),
	FeatureCache(8),
	VectorPyramid(9);
	
	private int m_nValue = 0;
	private EnumDatasetType(int value) {
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	/**
	 * Uses the code as an index, relying on each code equaling its position; an out-of-range code
	 * such as 10 or -1 maps to Undefined.
	 */
	public static EnumDatasetType valueOf(int type){
		int num=EnumDatasetType.values().length;
		if(type>=0&&type<num)
			return EnumDatasetType.values()[type];
		else
			return Undefined;
	}
}
