/*
 * Converts the nine alignment positions to and from integer codes 0 to 8.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumAlign
 *
 */
public enum EnumAlign {
	
	TopLeft(0),
	TopCenter(1),
	TopRight(2),
	MiddleLeft(3),
	MiddleCenter(4),
	MiddleRight(5),
	BottomLeft(6),
	BottomCenter(7),
	BottomRight(8);
	            
	private int m_nValue = 0;
	private EnumAlign(int value) {		
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	
	/**
	 * Looks the constant up by position, which is valid because codes equal ordinals; any code
	 * outside 0 to 8 yields TopLeft.
	 */
	public static EnumAlign valueOf(int type)
	{
		int num=EnumAlign.values().length;
		if(type>=0&&type<num)
			return EnumAlign.values()[type];
		else
			return TopLeft;
	}
    
}
