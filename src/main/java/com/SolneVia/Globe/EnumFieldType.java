/*
 * Converts field data types to and from integer codes that are sparse and out of order; for
 * example, INT64 is 16 while Float is 6.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumFieldType
 *
 */
public enum EnumFieldType {

	None(0),
	Boolean(1),
	Byte(2),
	INT16(3),
	INT32(4),
	INT64(16),
	Float(6),
	Double(7),
	Date(8),
	Binary(9),
	Text(10),
	LongBinary(11),
	Char(18),
	Time(22),
	TimeStamp(23),
	NText(127),
	Geometry(128);
	
	private int m_nValue = 0;
	private EnumFieldType(int value) {		
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}	
   
	/**
	 * Must search by code because codes do not follow positions. For example, 16 finds INT64, and
	 * an unused code such as 5 returns None.
	 */
	public static EnumFieldType valueOf(int type)
	{
		int num=EnumFieldType.values().length;
		for(int i=0;i<num;++i)
		{
			if(EnumFieldType.values()[i].getValue()==type)
				return EnumFieldType.values()[i];
		}
		return None;
	}

	
}
