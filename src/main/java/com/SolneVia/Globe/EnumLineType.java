/*
 * Converts line styles to and from integer codes 0 to 5.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumLineType
 *
 */
public enum EnumLineType {

	Solid(0),
	Dash(1),
	Dot(2),
	DashDot(3),
	DashDotDot(4),
	Custom(5);
	
	private int m_nValue = 0;
	private EnumLineType(int value) {
		this.m_nValue =value;
	}
	public int getValue(){
    return this.m_nValue;	
  }
	/**
	 * Indexes by code, which is valid since codes match positions; any other code gives Solid.
	 */
	public static EnumLineType valueOf(int type)
	{
		int num=EnumLineType.values().length;
		if(type>=0&&type<num)
			return EnumLineType.values()[type];
		else
			return Solid;
	}
    
}
