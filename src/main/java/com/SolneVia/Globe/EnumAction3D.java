/*
 * Maps the 3D interaction modes to fixed integer codes and back. A code becomes a constant through
 * valueOf, and a constant becomes its code through getValue.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumAction3D
 *
 */
public enum EnumAction3D {
	ActionNull(0),
	NormalHit(1),
	MeasureDistance(2),
	MeasureArea(3),
	MeasureHeight(4),
	SelectObject(5),
	MoveObject(6),
	ScaleObject(7),
	ElevateObject(8),
	RotateObject(9),
	DrawPolyline(10),
	DrawPolygon(11),
	DrawWater(12),
	ViewshedAnalysis(13),
	ViewEnvelopeAnalysis(14),
	VisibilityAnalysis(15),
	TrackPolyline(16),
	TrackPolygon(17),
	TrackRect(18),
	MoveXObject(19),
	MoveYObject(20),
	MoveZObject(21),
	RotateXObject(22),
	RotateYObject(23),
	RotateZObject(24),
	ScaleXObject(25),
	ScaleYObject(26),
	ScaleZObject(27);
	
	private int m_nValue = 0;
	private EnumAction3D(int nValue) {
       this.m_nValue = nValue;	
	}
	
	public int getValue() {
		return this.m_nValue;		
	}
	
	/**
	 * Indexes values() by the code, which works because each constant's code equals its position.
	 * For example, 5 gives SelectObject, while -1 or 28 fall back to ActionNull.
	 */
	public static EnumAction3D valueOf(int nType){
		int count = EnumAction3D.values().length;		
		if(nType >=0 && nType < count)
		{
			return EnumAction3D.values()[nType];		
		}
		return EnumAction3D.ActionNull;
	}
}
