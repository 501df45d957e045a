/*
 * Converts the two fly repeat value kinds to and from codes 0 and 1.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumFlyRepeatValueType
 *
 */
public enum EnumFlyRepeatValueType {

	MiliSeconds(0),
	Degrees(1);
	
	private int m_nValue = 0;
	private EnumFlyRepeatValueType(int value) {		
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	
	/**
	 * Indexes by code, which is valid while codes equal positions; any code other than 0 or 1
	 * returns MiliSeconds.
	 */
	public static EnumFlyRepeatValueType valueOf(int type)
	{
		int num=EnumFlyRepeatValueType.values().length;
		if(type>=0&&type<num)
			return EnumFlyRepeatValueType.values()[type];
		else
			return MiliSeconds;
	}
    
}
