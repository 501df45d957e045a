/*
 * Gives modification states the bit-style codes 1, 2, 4 and 8, plus None at 0, and converts
 * between codes and constants.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumModifyFlag
 *
 */
public enum EnumModifyFlag {

	None(0),
	Exist(1),
	Modified(2),
	Add(4),
	Delete(8);
	
	private int m_nValue = 0;
	private EnumModifyFlag(int value) {		
		this.m_nValue =value;
	}
	public int getValue(){
		return this.m_nValue;
	}
	/**
	 * Matches only a single exact code, so a combined mask such as 6 (Modified plus Add) returns
	 * None rather than either flag.
	 */
	public static EnumModifyFlag valueOf(int mask){
		int count = EnumModifyFlag.values().length;
		
		for(int i = 0; i < count; i++)
		{
			if(EnumModifyFlag.values()[i].getValue() == mask)
				return EnumModifyFlag.values()[i];
		}
		return None;
	}
    
}
