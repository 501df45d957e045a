/*
 * Converts value type tags to and from integer codes 0 to 9.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumVariantType
 *
 */
public enum EnumVariantType {
	
	Null(0),
    Byte(1),
    Short(2),
    Integer(3),
    Long(4),
    Float(5),
    Double(6),
    Time(7),
    Binary(8),
    String(9);
	
	
	private int m_nValue = 0;
	private EnumVariantType(int value) {		
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	
	/**
	 * Indexes by code, as codes equal positions; a code outside 0 to 9 gives Null, the same
	 * constant as code 0.
	 */
	public static EnumVariantType valueOf(int type){
		int num=EnumVariantType.values().length;
		if(type>=0&&type<num)
			return EnumVariantType.values()[type];
		else
			return Null;
		
	}

}
