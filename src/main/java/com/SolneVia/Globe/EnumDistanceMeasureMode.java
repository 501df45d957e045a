/*
 * Names the distance measuring modes, each with an integer code, and maps codes back to modes.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumDistanceMeasureMode
 *
 */
public enum EnumDistanceMeasureMode {
	GroundPolylineMeasure(0),
	SpacePolylineMeasure(1),
	GroundLineMeasure(2),
	SpaceLineMeasure(3),
	HoriLineMeasure(4),
	VertiLineMeasure(5),
	HVSLineMeasure(6);
	
	private int m_nValue = 0;

    private EnumDistanceMeasureMode(int value)
    {    	
    	this.m_nValue = value;    	
    }
    public int getValue()
    {    	
    	return this.m_nValue;
    }
    /**
     * Uses a linear search on codes rather than indexing, so it still works if codes stop matching
     * positions. Codes 0 to 6 match; any other code, such as 7, returns GroundPolylineMeasure, the
     * same result as code 0, so a caller cannot tell a bad code from that mode.
     */
    public static EnumDistanceMeasureMode valueOf(int nType)
    {
    	int nCount = EnumDistanceMeasureMode.values().length;
    	for(int i=0;i<nCount;i++)
    	{
    		if(EnumDistanceMeasureMode.values()[i].getValue() == nType)
    		{
    			return EnumDistanceMeasureMode.values()[i];
    		}
    	}
    	return EnumDistanceMeasureMode.GroundPolylineMeasure;
    }
}
