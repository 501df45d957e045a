/*
 * Converts style kinds to and from integer codes set in blocks: 0 to 2, 100 to 104, 200 to 201,
 * 300 to 301 and 400 to 402. Because of these blocks, codes do not follow positions.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumStyleType
 *
 */
public enum EnumStyleType {

	None(0),
	MarkerStyle3D(1),
	EntityStyle3D(2),
	PointStyle3D(100),
	SimplePointStyle3D(101),
	IconPointStyle3D(102),
	ModelPointStyle3D(103),
	GeometryPointStyle3D(104),
	LineStyle3D(200),
	SimpleLineStyle3D(201),
	PolygonStyle3D(300),
	SimplePolygonStyle3D(301),
	PipeLineStyle3D(400),
	ElecLineStyle3D(401),
	ExtendSectionLineStyle3D(402);
	
	private int m_nValue = 0;
	private EnumStyleType(int value) {		
		this.m_nValue =value;
	}
	public int getValue(){
	  return this.m_nValue;	
	}
	
	/**
	 * Scans every constant for a matching code. For example, 201 returns SimpleLineStyle3D, and an
	 * unused code such as 3 returns None.
	 */
	public static EnumStyleType valueOf(int type)
	{
		int num=EnumStyleType.values().length;
		for(int i=0;i<num;i++){
			if(EnumStyleType.values()[i].getValue()==type)
				return EnumStyleType.values()[i];
		}
		return None;
	}

}
