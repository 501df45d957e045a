/*
 * Converts the three entity alignment constants to and from integer codes 0 to 2.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumEntityAlign
 *
 */
public enum EnumEntityAlign {

	BottomCenter(0),
	MiddleCenter(1),
	TopCenter(2);
	
	private int m_nValue = 0;
	private EnumEntityAlign(int value) {		
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	
	/**
	 * Indexes by code, since codes equal positions; any code other than 0 to 2 gives BottomCenter.
	 */
	public static EnumEntityAlign valueOf(int type)
	{
		int num=EnumEntityAlign.values().length;
		if(type>=0&&type<num)
			return EnumEntityAlign.values()[type];
		else
			return BottomCenter;
	}
 
}
