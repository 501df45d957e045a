/*
 * Converts layer operation kinds to and from integer codes 0 to 3.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumLayersOperationType
 *
 */
public enum EnumLayersOperationType {

	None(0),
	Modify(1),
	Add(2),
	Delete(3);
	
	private int m_nValue = 0;
	private EnumLayersOperationType(int value) {
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	/**
	 * Scans for a constant whose code equals type; a code outside 0 to 3 returns None, the same
	 * result as code 0.
	 */
	public static EnumLayersOperationType valueOf(int type){
    int num=EnumLayersOperationType.values().length;
		for(int i=0;i<num;i++)
		{
			if(EnumLayersOperationType.values()[i].getValue()==type)
				return EnumLayersOperationType.values()[i];
		}
		return None;
	}
   
}
