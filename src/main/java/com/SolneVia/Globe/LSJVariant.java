/*
 * Wraps a native variant, a slot holding one typed value (byte, byte array, 16-, 32- or 64-bit
 * integer, float, double, string or time), through a long handle in mInnerObject. Each getter and
 * setter forwards the handle to a static native method, and Calendar values are split into, and
 * rebuilt from, six int fields. The public constructors create or copy a native object, while the
 * protected constructor wraps a given handle. destroy, run from finalize, passes the handle to
 * nativeDestroy and zeroes it.
 */
package com.SolneVia.Globe;

import java.util.Calendar;

/**
 * 可变参数
 */
public class LSJVariant implements Cloneable{

	/**
	 * 构造函数
	 */
	public LSJVariant(){
		this.mInnerObject= nativeCreateVariant();
	}

	/**
	 * 拷贝构造函数
	 * @param source - 可变参数
	 */
	public LSJVariant(LSJVariant source){
		// source must not be null. A source with handle 0 yields a fresh variant instead of a
		// copy, so the new wrapper never shares a handle with source.
		if( source.mInnerObject == 0 ){
			this.mInnerObject = nativeCreateVariant();
		}else{
			this.mInnerObject = nativeCopyVariant( source.mInnerObject );
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Uses the copy constructor, so the clone holds its own native copy.
		LSJVariant result = new LSJVariant(this);
	    return result;
	}

	/**
	 * 判断是否相同的InnerObject
	 * @param obj - 对象
	 * @return true表示相同,false表示不相同
	 */
	public boolean IsSameInnerObject(LSJVariant obj){
		// Compares handles, not stored values. obj must not be null.
		return mInnerObject == obj.mInnerObject;
	}

	protected void destroy(){
		// There is no ownership check here. Every wrapper passes its handle to nativeDestroy and
		// then sets it to 0.
		nativeDestroy(this.mInnerObject);
		this.mInnerObject = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	/**
	 * 获取Byte值
	 * @return byte值
	 */
	public byte getByte(){
		return nativeGetByte( this.mInnerObject );
	}

	/**
	 * 获取byte[]值
	 * @return byte[]值
	 */
	public byte[] getBytes(){
		return nativeGetBytes( this.mInnerObject );
	}

	/**
	 * 获取double值
	 * @return double值
	 */
	public double getDouble(){
		return nativeGetDouble( this.mInnerObject );
	}

	/**
	 * 获取float值
	 * @return float值
	 */
	public float getFloat(){
		return nativeGetFloat( this.mInnerObject );
	}

	/**
	 * 获取int值
	 * @return int值
	 */
	public int getInt(){
		return nativeGetInt32( this.mInnerObject );
	}

	/**
	 * 获取long值
	 * @return long值
	 */
	public long getLong(){
		return nativeGetInt64( this.mInnerObject );
	}

	/**
	 * 取16位int值
	 * @return 16位int值
	 */
	public short getShort(){
		return nativeGetInt16(this.mInnerObject);
	}

	/**
	 * 获取字符串值
	 * @return 字符串值
	 */
	public String getString(){
		return nativeGetString( this.mInnerObject );
	}

	/**
	 * 获取时间
	 * @return 时间
	 */
	public Calendar getTime(){
		// The native side returns the time as an int array read as year, month, day, hour, minute
		// and second at indices 0 to 5.
		int [] Times = nativeGetTime( this.mInnerObject );
		Calendar cl = Calendar.getInstance();
		// A null array, or one with fewer than six entries (for example length 5), makes the
		// method return null, and entries past index 5 are ignored. Times[1] goes into
		// Calendar.set unchanged, so it is a zero-based Calendar month, which is what setTime
		// sends.
		if( Times != null && Times.length>5  ){
			cl.set( Times[0], Times[1], Times[2], Times[3], Times[4], Times[5]);
		}else{
			cl = null;
		}
		return cl;
	}

	/**
	 * 获取可变参数的参数类型
	 * @return 参数类型
	 */
	public EnumVariantType getType(){
		// The native int type code is mapped to the enum by EnumVariantType.valueOf.
		int nType = nativeGetType( this.mInnerObject );
		return EnumVariantType.valueOf(nType);
	}


	/**
	 * 设置Byte值
	 * @param value - byte值
	 */
	public void setBype(byte value){
		nativeSetByte( this.mInnerObject, value );
	}

	/**
	 * 设置byte[]值
	 * @param value - byte[]值
	 */
	public void setBytes(byte[] value){
		nativeSetBytes( this.mInnerObject, value );
	}

	/**
	 * 设置double值
	 * @param value - double值
	 */
	public void setDouble(double value){
		nativeSetDouble( this.mInnerObject, value );
	}

	/**
	 * 设置float值
	 * @param value - float值
	 */
	public void setFloat(float value){
		nativeSetFloat( this.mInnerObject, value );
	}

	/**
	 * 设置 16位的int值
	 * @param value - 16位的int值
	 */
	public void setInt16(short value){
		nativeSetInt16(this.mInnerObject, value);
	}

	/**
	 * 设置int值
	 * @param value - int值
	 */
	public void setInt32(int value){
		nativeSetInt32( this.mInnerObject, value );
	}

	/**
	 * 设置long值
	 * @param value - long值
	 */
	public void setInt64(long value){
		nativeSetInt64( this.mInnerObject, value );
	}

	/**
	 * 设置字符串值
	 * @param value - 字符串值
	 */
	public void setString(String value){
		nativeSetString( this.mInnerObject, value );
	}

	/**
	 * 设置时间
	 * @param value - 时间
	 */
	public void setTime(Calendar value){
		// A null Calendar is ignored and leaves the stored value unchanged. Month is Calendar's
		// zero-based MONTH and the hour is HOUR_OF_DAY (0 to 23), matching how getTime rebuilds
		// the Calendar. Milliseconds and time zone are not sent.
		if( value != null ){
			nativeSetTime( this.mInnerObject , value.get( Calendar.YEAR ), value.get( Calendar.MONTH ),
					value.get( Calendar.DATE ),  value.get( Calendar.HOUR_OF_DAY ),
				 value.get( Calendar.MINUTE ),  value.get( Calendar.SECOND ));
		}
	}

	protected LSJVariant( long innerObject ){
		// Wraps the given handle as is, without copying, and destroy will still pass it to
		// nativeDestroy.
		this.mInnerObject = innerObject;
	}

	/**
	 * 指向内部对象的指针
	 */
	protected long mInnerObject = 0;


	private static native long nativeCreateVariant();
	private static native long nativeCopyVariant( long handle ); 
	private static native void nativeDestroy(long handle);

	private static native byte nativeGetByte(long handle);
	private static native byte[] nativeGetBytes(long handle);
	private static native double nativeGetDouble(long handle);
	private static native float nativeGetFloat(long handle);
	private static native int nativeGetInt32(long handle);
	private static native long nativeGetInt64(long handle);
	private static native short nativeGetInt16(long handle);
	private static native String nativeGetString(long handle);
	/**
	 * Returns the six time fields that getTime consumes.
	 */
	private static native int[] nativeGetTime(long handle);
	private static native int nativeGetType(long handle);

	private static native void nativeSetByte(long handle, byte value);
	private static native void nativeSetBytes(long handle, byte[] value);
	private static native void nativeSetDouble(long handle, double value);
	private static native void nativeSetFloat(long handle, float value);
	private static native void nativeSetInt32(long handle, int value);
	private static native void nativeSetInt64(long handle, long value);
	private static native void nativeSetInt16(long handle, short value);
	private static native void nativeSetString(long handle, String value );
	/**
	 * Takes the six fields in the order in which getTime reads them back.
	 */
	private static native void nativeSetTime(long handle, int y, int m, int d, int h, int min, int s );
}
