/*
 * Converts edit operation kinds to and from integer codes 0 to 6.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：EnumEditType
 *
 */
public enum EnumEditType {
	
	None(0),
	Modify(1),
	Add(2),
	Delete(3),
	GeometryModify(4),
	AtrributeModify(5),
	SpaceParamModify(6);
	
	private int m_nValue = 0;
	private EnumEditType(int value) {
		this.m_nValue = value;
	}
	public int getValue(){
		return this.m_nValue;
	}
	/**
	 * Returns the constant whose code equals type by scanning all values; a code with no match
	 * gives None, the same result as code 0.
	 */
	public static EnumEditType valueOf(int type){
		int num=EnumEditType.values().length;
		for(int i=0;i<num;i++){
			if(EnumEditType.values()[i].getValue()==type)
				return EnumEditType.values()[i];
		}
		return None;
	}

    
}
