/*
 * Converts flying modes to and from integer codes 0 to 3.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumFlyingMode
 *
 */
public enum EnumFlyingMode {

	FlyingTo(0),
	JumpTo(1),
	FlyingPlay(2),
	FlyingCircle(3);
	
	private int m_nValue = 0;
	private EnumFlyingMode(int value) {		
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	
	/**
	 * Looks up by index, which is valid while codes equal positions; any other code returns
	 * FlyingTo.
	 */
	public static EnumFlyingMode valueOf(int type)
	{
		int num=EnumFlyingMode.values().length;
		if(type>=0&&type<num)
			return EnumFlyingMode.values()[type];
		else
			return FlyingTo;
	}
	
}
