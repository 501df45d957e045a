/*
 * Describes one attribute field: name, width, precision, type, default value and whether nulls are
 * allowed. The type can be set and read as the enum or as its integer code. equals compares every
 * property.
 */
package com.SolneVia.Globe;

public class LSJFieldDefn 
{
	public String name;
	public int width;
	public int precision;
    public EnumFieldType type;
    public String defaultValue;
    public boolean isAllowNull;
    
    public LSJFieldDefn()
    {
    	name = "";
    	width = 0;
    	// Precision -1 and type None act as the unset values for a default-constructed definition.
    	precision = -1;
		type = EnumFieldType.None;
		defaultValue = "";
		isAllowNull = false;
    }
    
    public LSJFieldDefn(String name, int width,int precision, EnumFieldType type, String defaultValue, boolean isAllowNull)
    {
    	this.name = name;
    	this.width = width;
    	this.precision = precision;
		this.type = type;
		this.defaultValue = defaultValue;
		this.isAllowNull = isAllowNull;
    }
    
	public String getDefaultValue() {
		return defaultValue;
	}

	public String getName() {
		return name;
	}

	public int getPrecision() {
		return precision;
	}

	public EnumFieldType getType() {
		return type;
	}
	
	public int getType2() {
		// Integer code of the type, for callers that work with plain ints; type must be non-null.
		return type.getValue();
	}

	public int getWidth() {
		return width;
	}

	public boolean isAllowNull() {
		return isAllowNull;
	}

	public void setAllowNull(boolean isAllowNull) {
		this.isAllowNull = isAllowNull;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setType(EnumFieldType type) {
		this.type = type;
	}
	
	public void setType2( int type) {
		// Converts an integer code back to the enum, the reverse of getType2.
		this.type = EnumFieldType.valueOf(type);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (!(obj instanceof LSJFieldDefn))
			return false;

		LSJFieldDefn other = (LSJFieldDefn) obj;

		// Name is compared with equals, so this.name must be non-null. Types are compared by their
		// integer codes, and defaultValue is null-aware: two null defaults match. Example: two
		// definitions alike except width 10 versus 12 are not equal.
		if (this.name.equals(other.name) && this.width == other.width && this.precision == other.precision
				&& this.type.getValue() == other.getType().getValue() 
				&& (this.defaultValue == null ? other.defaultValue == null : this.defaultValue.equals(other.defaultValue))
				&& this.isAllowNull == other.isAllowNull)
			return true;

		return false;
	}
}
