/*
 * Native-backed geometry with a placement: position, rotation, scale, offset in meters and
 * alignment, plus read-only bounding-box corners. Setters pass plain numbers to the native object
 * by handle. Point getters return an LSJPoint3d made by the native side, or null when none is
 * returned. The default constructor leaves the handle at 0, and subclasses assign the native
 * object they create.
 */
package com.SolneVia.Globe;

public class LSJGeoEntity extends LSJGeometry
{
	public LSJGeoEntity()
	{
		// No native object is made here; a subclass constructor sets mInnerObject.
		mInnerObject = 0; 
	}

	public EnumEntityAlign getAlign()
	{
		// Alignment travels as its integer code and is converted back to the enum here.
		return EnumEntityAlign.valueOf(nativeGetAlign(mInnerObject));
	}

	public LSJPoint3d getBBoxMax()
	{
		// A null from the native side is passed through as null; otherwise the object is used as
		// an LSJPoint3d.
		Object obj = nativeGetBBoxMax( mInnerObject);
		if( obj != null)
			return (LSJPoint3d)obj;
		else
			return null;
	}
	
	public LSJPoint3d getBBoxMin()
	{
		Object obj = nativeGetBBoxMin( mInnerObject);
		if( obj != null)
			return (LSJPoint3d)obj;
		else
			return null;
	}
	
	public LSJPoint3d getOffsetMeters()
	{
		Object obj = nativeGetOffsetMeters( mInnerObject);
		if( obj != null)
			return (LSJPoint3d)obj;
		else
			return null;
	}
	
	public LSJPoint3d getPosition()
	{
		Object obj = nativeGetPosition( mInnerObject);
		if( obj != null)
			return (LSJPoint3d)obj;
		else
			return null;
	}
	
	public LSJPoint3d getRotation()
	{
		Object obj = nativeGetRotation( mInnerObject);
		if( obj != null)
			return (LSJPoint3d)obj;
		else
			return null;
	}
	
	public LSJPoint3d getScale()
	{
		// Per-axis scale, as set by any of the setScale overloads.
		Object obj = nativeGetScaleXYZ( mInnerObject);
		if( obj != null)
			return (LSJPoint3d)obj;
		else
			return null;
	}
	
	public void setAlign(EnumEntityAlign align)
	{
		// Sent as the enum's integer code; a null align throws NullPointerException.
		nativeSetAlign( mInnerObject, align.getValue());
	}
	
	public void setOffsetMeters(double x, double y, double z)
	{
		nativeSetOffsetMeters( mInnerObject, x, y, z);
	}
	
	public void setPosition(double x, double y, double z)
	{
		nativeSetPosition( mInnerObject, x, y, z);
	}
	
	public void setRotation(double heading, double tilt, double roll)
	{
		// Heading, tilt and roll go in that order, so getRotation reports heading in x, tilt in y
		// and roll in z.
		nativeSetRotation( mInnerObject, heading, tilt, roll);
	}
	
	public void setScale(double scale)
	{
		// Uniform scale: setScale(2) stores 2, 2, 2.
		nativeSetScaleXYZ( mInnerObject, scale, scale, scale);
	}
	
	public void setOffsetMeters(LSJPoint3d offsetMeters)
	{
		nativeSetOffsetMeters( mInnerObject, offsetMeters.x, offsetMeters.y, offsetMeters.z);
	}
	
	public void setPosition(LSJPoint3d position)
	{
		nativeSetPosition( mInnerObject, position.x, position.y, position.z);
	}
	
	public void setRotation(LSJPoint3d rotation)
	{
		// Expects the same layout getRotation returns: x heading, y tilt, z roll.
		nativeSetRotation( mInnerObject, rotation.x, rotation.y, rotation.z);
	}
	
	public void setScale(double xScale, double yScale, double zScale)
	{
		nativeSetScaleXYZ( mInnerObject, xScale, yScale, zScale);
	}
	
	public void setScale(LSJPoint3d scale)
	{
		nativeSetScaleXYZ( mInnerObject, scale.x, scale.y, scale.z);
	}
	
	private static native int nativeGetAlign( long object);
	private static native long nativeCreateGeoEntity();
	private static native Object nativeGetBBoxMax( long object);
	private static native Object nativeGetBBoxMin( long object);
	private static native Object nativeGetOffsetMeters( long object);
	private static native Object nativeGetPosition( long object);
	private static native Object nativeGetRotation( long object);
	private static native Object nativeGetScaleXYZ( long object);
	private static native void nativeSetAlign( long object, int align);
	private static native void nativeSetOffsetMeters( long object, double OffsetMeters_X,double OffsetMeters_Y,double OffsetMeters_Z);
	private static native void nativeSetPosition( long object, double Position_X,double Position_Y,double Position_Z);
	private static native void nativeSetRotation( long object, double Rotation_X,double Rotation_Y,double Rotation_Z);
	private static native void nativeSetScaleXYZ( long object, double Scale_X,double Scale_Y,double Scale_Z);
}
