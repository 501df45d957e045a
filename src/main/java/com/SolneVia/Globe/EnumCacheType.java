/*
 * Converts cache kinds to and from integer codes; the codes skip 1, so they do not match
 * positions.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumCacheType
 *
 */
public enum EnumCacheType {

	RasterCache(0),
	VectorCache(2),
	ModelCache(3),
	ResourceCache(4),
	MaxCache(5);
	
	private int m_nValue = 0;
	private EnumCacheType(int value)
	{
		this.m_nValue = value;
	}
	
	public int getValue() {
		return m_nValue;
	}
	
	/**
	 * Searches by code rather than indexing, because of the gap at 1. A negative code, or an
	 * unmatched code such as 1, returns RasterCache.
	 */
	public static EnumCacheType valueOf(int nType)
	{
		int count = EnumCacheType.values().length;
		
		if(nType >= 0 && nType < count)
		{
		   for(EnumCacheType type : EnumCacheType.values())
		   {
			   if(type.getValue() == nType)
			   {
				   return type;
			   }
		   }
		   return EnumCacheType.RasterCache;
		}
		else
		{
			return EnumCacheType.RasterCache;
		}
	}
	
}
