/*
 * Converts extrusion kinds to and from integer codes 0 to 3.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumExtrudeType
 *
 */
public enum EnumExtrudeType {
	
	ExtrudeNone(0),
	ExtrudeValue(1),
	ExtrudeToValue(2),
	ExtrudeToGround(3);
	
	private int m_nValue = 0;
	private EnumExtrudeType(int value) {		
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}	
	
	/**
	 * Looks up by position, which depends on codes matching ordinals; a code outside 0 to 3 falls
	 * back to ExtrudeNone.
	 */
	public static EnumExtrudeType valueOf(int type)
	{
		int num=EnumExtrudeType.values().length;
		if(type>=0&&type<num)
			return EnumExtrudeType.values()[type];
		else
			return ExtrudeNone;
	}

}
