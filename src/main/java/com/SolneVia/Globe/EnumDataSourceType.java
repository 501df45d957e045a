/*
 * Converts data source kinds to and from integer codes, in which code 2 is not used.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumDataSourceType
 *
 */
public enum EnumDataSourceType {
	
	Undefined(0),
	Memory(1),
	File(3),
	SqlServer(4),
	Oracle(5);
	
	private int m_nValue = 0;
	private EnumDataSourceType(int value) {
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	
	/**
	 * Scans for the constant with a matching code, since codes and positions differ after Memory;
	 * an unmatched code such as 2 returns Undefined.
	 */
	public static EnumDataSourceType valueOf(int type)
	{
		int num=EnumDataSourceType.values().length;
		for(int i=0;i<num;i++)
		{
			if(EnumDataSourceType.values()[i].getValue()==type)
				return EnumDataSourceType.values()[i];
		}
		return Undefined;
	}

}
