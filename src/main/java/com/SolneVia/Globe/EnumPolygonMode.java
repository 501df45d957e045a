/*
 * Converts polygon modes to and from codes 1 to 3; no constant has code 0.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumPolygonMode
 *
 */
public enum EnumPolygonMode {

	Points(1),
	Wireframe(2),
	Solid(3);
	
	/**
	 * Every constructor call overwrites this initializer of 3, so each constant keeps its own
	 * code.
	 */
	private int m_nValue = 3;
	private EnumPolygonMode(int value) {
		this.m_nValue = value;
	}
	public int getValue(){
		return this.m_nValue;
	}
	
	/**
	 * Searches by code because codes start at 1; 0, or any other unmatched code, returns Solid.
	 */
	public static EnumPolygonMode valueOf(int pm)
	{
		int num = EnumPolygonMode.values().length;
		for(int i = 0;i <num; i++)
		{
			if(EnumPolygonMode.values()[i].getValue() == pm)
				return EnumPolygonMode.values()[i];
		}
		return Solid;
	}

}
