/*
 * Converts the three altitude modes to and from their integer codes.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumAltitudeMode
 *
 */
public enum EnumAltitudeMode {

	ClampToGround(0),
	RelativeToGround(1),
	Absolute(2);
	
	private int m_nValue = 0;
	private EnumAltitudeMode(int nValue) {
       this.m_nValue = nValue;	
	}
	
	public int getValue() {
		return this.m_nValue;		
	}
	
	/**
	 * Looks up by position, which is valid because codes 0 to 2 match ordinals; any other code,
	 * such as 3, gives ClampToGround.
	 */
	public static EnumAltitudeMode valueOf(int nType){
		int count = EnumAltitudeMode.values().length;		
		if(nType >=0 && nType < count)
		{
			return EnumAltitudeMode.values()[nType];		
		}
		return EnumAltitudeMode.ClampToGround;
	}
}
