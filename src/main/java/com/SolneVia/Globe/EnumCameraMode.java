/*
 * Converts the four camera modes to and from integer codes 0 to 3.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumCameraMode
 *
 */
public enum EnumCameraMode {

	Navigation(0),
	Walk(1),
	Fly(2),
	UnderGround(3);
	
	private int m_nValue = 0;
	private EnumCameraMode(int nValue) {
       this.m_nValue = nValue;	
	}
	
	public int getValue() {
		return this.m_nValue;		
	}
	
	/**
	 * Indexes values() by code, which works because codes equal ordinals; anything else, such as
	 * 4, gives Navigation.
	 */
	public static EnumCameraMode valueOf(int nType){
		int count = EnumCameraMode.values().length;		
		if(nType >=0 && nType < count)
		{
			return EnumCameraMode.values()[nType];		
		}
		return EnumCameraMode.Navigation;
	}
}
