/*
 * Converts layer kinds to and from integer codes, in which code 2 is unused.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumLayerType
 *
 */
public enum EnumLayerType {

	Undefined(0),
	MemoryLayer(1),
	ImageLayer(3),
	FeatureLayer(4);
	
	private int m_nValue = 0;
	private EnumLayerType(int value) {
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	
	/**
	 * Searches by code because ImageLayer and FeatureLayer sit at positions 2 and 3 but carry
	 * codes 3 and 4; no match returns Undefined.
	 */
	public static EnumLayerType valueOf(int type){
		
		int num = EnumLayerType.values().length;
		for(int i = 0; i < num; i++)
		{
			if(EnumLayerType.values()[i].getValue() == type)
			{
				return EnumLayerType.values()[i];
			}
		}
		return Undefined;		
	}
 }
