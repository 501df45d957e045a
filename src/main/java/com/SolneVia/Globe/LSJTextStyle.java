/*
 * Wraps a native text-style object, held as a long handle in mInnerObject. It exposes the style's
 * font, colors, alignment, rotation, scale and effect flags as Java getters and setters, each
 * forwarding the handle to a matching static native method. The mDisposable flag records whether
 * this wrapper owns the native object. The public constructors create or copy one and own it,
 * while the protected constructor can also wrap a handle without taking ownership. destroy frees
 * the native object only when it is owned and then zeroes the handle, and finalize calls destroy
 * when the wrapper is collected.
 */
package com.SolneVia.Globe;

/**
 * 文本风格
 */
public class LSJTextStyle implements Cloneable{



	/**
	 * Wraps an existing native handle. With copy true, a nonzero handle is duplicated natively and
	 * this wrapper owns the duplicate, while a zero handle stays 0 and is not owned. With copy
	 * false the handle is used as given and mDisposable stays false, so destroy never frees it and
	 * its owner keeps responsibility for it.
	 */
	protected LSJTextStyle(long innerObject, boolean copy) {
		this.mDisposable = false;
		if(copy){
			if (innerObject != 0) {
				this.mInnerObject = nativeCopyTextStyle(innerObject);
				this.mDisposable = true;
			} else {
				this.mInnerObject = 0;
			}
		}else{
			this.mInnerObject = innerObject;
		}
	}

	/**
	 * 构造函数
	 */
	public LSJTextStyle() {
		// Allocates a fresh native style with the native side's defaults, and this wrapper owns
		// it.
		this.mInnerObject = nativeCreateTextStyle();
		this.mDisposable = true;
	}

	/**
	 * 拷贝构造函数
	 * @param textStyle - 文本风格
	 */
	public LSJTextStyle(LSJTextStyle textStyle){
		 // A null source, or one whose handle is 0, gives a new default style rather than a copy.
		 // Either way the result has its own native object and is owned.
		 if( textStyle == null ){
			 this.mInnerObject = nativeCreateTextStyle();
		 }else{
			 if( textStyle.mInnerObject == 0 ){
				 this.mInnerObject = nativeCreateTextStyle();
			 }else{
				 this.mInnerObject = nativeCopyTextStyle(textStyle.mInnerObject);
			 }
		 }
		 this.mDisposable = true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Goes through the copy constructor instead of Object.clone, so the clone holds a separate
		// native copy rather than sharing this handle.
		LSJTextStyle result = new LSJTextStyle(this);
	    return result;
	}

	/**
	 * 判断是否相同的InnerObject
	 * @param obj - 对象
	 * @return true表示相同,false表示不相同
	 */
	public boolean IsSameInnerObject(LSJTextStyle obj){
		// Compares native handles, not style contents, so two separately built styles with equal
		// settings return false. obj must not be null, or a NullPointerException is thrown.
		return mInnerObject == obj.mInnerObject;
	}

	protected void destroy() {
		// Frees only an owned native object and leaves borrowed handles to their owner. The handle
		// is reset to 0 in both cases.
		if (this.mDisposable) {
			nativeDestroy(this.mInnerObject);
		}
		this.mInnerObject = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs destroy when the garbage collector finalizes the wrapper, so owned native memory is
		// released without an explicit call.
		destroy();
		super.finalize();
	}

	/**
	 * 文本字体对齐方式
	 * @return 文本字体对齐方式
	 */
	public EnumAlign getAlignment(){
		// The native side reports alignment as an int code, which EnumAlign.valueOf maps back to
		// the enum. setAlignment sends the reverse through getValue.
		return EnumAlign.valueOf(nativeGetAlignment(this.mInnerObject));
	}

	/**
	 * 文本背景颜色
	 * @return 文本背景颜色
	 */
	public String getBackColor(){
		// Every getter reads straight from the native object on each call. Nothing is cached in
		// Java, so the result reflects changes made through any wrapper of the same handle.
		return nativeGetBackColor(this.mInnerObject);
	}

	/**
	 * 字符额外间距
	 * @return 字符额外间距
	 */
	public double getCharacterExtraGap(){
		return nativeGetCharacterExtraGap(this.mInnerObject);
	}

	/**
	 * 字体高度
	 * @return 字体高度
	 */
	public double getFontHeight(){
		return nativeGetFontHeight(this.mInnerObject);
	}

	/**
	 * 字体名称
	 * @return 字体名称
	 */
	public String getFontName(){
		return nativeGetFontName(this.mInnerObject);
	}

	/**
	 * 字体尺寸
	 * @return 字体尺寸
	 */
	public double getFontSize(){
		return nativeGetFontSize(this.mInnerObject);
	}

	/**
	 * 字体宽度
	 * @return 字体宽度
	 */
	public double getFontWidth(){
		return nativeGetFontWidth(this.mInnerObject);
	}

	/**
	 * 文本颜色(字符串格式ARGB)
	 * @return 文本颜色
	 */
	public String getForeColor(){
		return nativeGetForeColor(this.mInnerObject);
	}

	/**
	 * 获取斜体角度
	 * @return 斜体角度
	 */
	public double getItalicAngle(){
		return nativeGetItalicAngle(this.mInnerObject);
	}

	/**
	 * 文本旋转角度
	 * @return 文本旋转角度
	 */
	public double getRotation(){
		return nativeGetRotation(this.mInnerObject);
	}

	/**
	 * 屏幕缩放值
	 * @return 屏幕缩放值
	 */
	public double getScale(){
		return nativeGetScale(this.mInnerObject);
	}

	/**
	 * 文本字体粗细
	 * @return 文本字体粗细
	 */
	public int getWeight(){
		return nativeGetWeight(this.mInnerObject);
	}

	/**
	 * 是否有描边效果
	 * @return 是否有描边效果
	 */
	public boolean hasOutline(){
		return nativeHasOutline(this.mInnerObject);
	}

	/**
	 * 是否有阴影效果
	 * @return 是否有阴影效果
	 */
	public boolean hasShadow(){
		return nativeHasShadow(this.mInnerObject);
	}

	/**
	 * 是否有删除线效果
	 * @return 是否有删除线效果
	 */
	public boolean hasStrikeout(){
		return nativeHasStrikeout(this.mInnerObject);
	}


	/**
	 * 是否有下划线效果
	 * @return 是否有下划线效果
	 */
	public boolean hasUnderline(){
		return nativeHasUnderline(this.mInnerObject);
	}

	/**
	 * 是否粗体
	 * @return 是否粗体
	 */
	public boolean isBold(){
		return nativeIsBold(this.mInnerObject);
	}


	/**
	 * 是否使用斜体
	 * @return 是否使用斜体
	 */
	public boolean isItalic(){
		return nativeIsItalic(this.mInnerObject);
	}

	/**
	 * 判断文本大小是否是固定的
	 * @return true表示文本大小是固定的,false表示不固定
	 */
	public boolean isSizeFixed(){
		return nativeIsSizeFixed(this.mInnerObject);
	}

	/**
	 * 设置文本字体对齐方式
	 * @param align - 文本字体对齐方式
	 */
	public void setAlignment(EnumAlign align){
		// align must not be null, because getValue is called on it before the native call.
		nativeSetAlignment(this.mInnerObject, align.getValue());
	}

	/**
	 * 设置文本背景颜色(字符串格式ARGB)
	 * @param backColor - 文本背景颜色
	 */
	public void setBackColor(String backColor){
		// Setters write straight into the native object. Through a borrowing wrapper they change
		// the style its owner sees as well.
		nativeSetBackColor(this.mInnerObject,backColor);
	}

	/**
	 * 设置是否为粗体
	 * @param bold - 是否为粗体
	 */
	public void setBold(boolean bold){
		nativeSetBold(this.mInnerObject,bold);
	}

	/**
	 * 设置字符额外间距
	 * @param characterExtraGap - 字符额外间距
	 */
	public void setCharacterExtraGap(double characterExtraGap){
		nativeSetCharacterExtraGap(this.mInnerObject,characterExtraGap);
	}

	/**
	 * 设置字体高度
	 * @param height - 字体高度
	 */
	public void setFontHeight(double height){
		nativeSetFontHeight(this.mInnerObject,height);
	}

	/**
	 * 设置字体名称
	 * @param fontName - 字体名称
	 */
	public void  setFontName(String fontName){
		nativeSetFontName(this.mInnerObject,fontName);
	}


	/**
	 * 设置字体尺寸
	 * @param size - 字体尺寸
	 */
	public void setFontSize(double size){
		nativeSetFontSize(this.mInnerObject,size);
	}

	/**
	 * 设置字体宽度
	 * @param width - 字体宽度
	 */
	public void setFontWidth(double width){
		nativeSetFontWidth(this.mInnerObject,width);
	}

	/**
	 * 设置文本颜色(字符串格式为ARGB)
	 * @param foreColor - 文本颜色
	 */
	public void setForeColor(String foreColor){
		nativeSetForeColor(this.mInnerObject, foreColor);
	}

	/**
	 * 设置是否为斜体
	 * @param italic - 是否为斜体
	 */
	public void setItalic(boolean italic){
		nativeSetItalic(this.mInnerObject,italic);
	}

	/**
	 * 设置斜体角度
	 * @param itAngle - 斜体角度
	 */
	public void setItalicAngle( double itAngle ){
		nativeSetItalicAngle(this.mInnerObject, itAngle);
	}

	/**
	 * 设置是否有描边效果
	 * @param hasOutline - 是否有描边效果
	 */
	public void setOutline(boolean hasOutline){
		nativeSetOutline(this.mInnerObject, hasOutline);
	}

	/**
	 * 文本旋转角度
	 * @param rotation - 文本旋转角度
	 */
	public void setRotation(double rotation){
		nativeSetRotation(this.mInnerObject,rotation);
	}

	/**
	 * 设置屏幕缩放值
	 * @param scale - 屏幕缩放值
	 */
	public void setScale( double scale ){
		nativeSetScale(this.mInnerObject, scale);
	}

	/**
	 * 设置是否有阴影效果
	 * @param hasShadow - 是否有阴影效果
	 */
	public void setShadow(boolean hasShadow){
		nativeSetShadow(this.mInnerObject, hasShadow);
	}

	/**
	 * 设置文本大小是否固定
	 * @param sizeFixed - 文本大小是否固定
	 */
	public void setSizeFixed(boolean sizeFixed){
		nativeSetSizeFixed(this.mInnerObject, sizeFixed);
	}

	/**
	 * 设置是否有删除线效果
	 * @param hasStrikeout - 是否有删除线效果
	 */
	public void setStrikeout(boolean hasStrikeout){
		nativeSetStrikeout(this.mInnerObject, hasStrikeout);
	}


	/**
	 * 设置是否有下划线效果
	 * @param hasUnderline - 是否有下划线效果
	 */
	public void setUnderlined(boolean hasUnderline){
		// The Java name setUnderlined drives nativeSetUnderline, the counterpart of hasUnderline.
		nativeSetUnderline(this.mInnerObject, hasUnderline);
	}

	/**
	 * 设置文本字体粗细
	 * @param weight - 文本字体粗细
	 */
	public void setWeight(int weight){
		nativeSetWeight(this.mInnerObject,weight);
	}

	/**
	 * 指向内部对象的指针
	 */
	protected long mInnerObject = 0;

	/**
	 * 是否已分配指向内部对象的内存
	 */
	protected boolean mDisposable = false;

	/**
	 * Allocation, copying and release of the native object. Each handle these return or take is
	 * the value kept in mInnerObject.
	 */
	private static native long nativeCreateTextStyle();
	private static native long nativeCopyTextStyle( long handle );
	private static native void nativeDestroy(long handle);

	/**
	 * Getters keyed by handle; alignment comes back as the int code that EnumAlign.valueOf
	 * expects.
	 */
	private static native int nativeGetAlignment(long handle);
	private static native String nativeGetBackColor(long handle);
	private static native double nativeGetCharacterExtraGap(long handle);
	private static native double nativeGetFontHeight(long handle);
	private static native String nativeGetFontName(long handle);
	private static native double nativeGetFontSize(long handle);
	private static native double nativeGetFontWidth(long handle);
	private static native String nativeGetForeColor(long handle);
	private static native double nativeGetItalicAngle(long handle);
	private static native double nativeGetRotation(long handle);
	private static native double nativeGetScale(long handle);
	private static native int nativeGetWeight(long handle);
	private static native boolean nativeHasOutline(long handle);
	private static native boolean nativeHasShadow(long handle);
	private static native boolean nativeHasStrikeout(long handle);
	private static native boolean nativeHasUnderline(long handle);
	private static native boolean nativeIsBold(long handle);
	private static native boolean nativeIsItalic(long handle);
	private static native boolean nativeIsSizeFixed(long handle);

	/**
	 * Setters keyed by handle, one per public setter; alignment goes in as the EnumAlign int
	 * value.
	 */
	private static native void nativeSetAlignment(long handle, int aligment);
	private static native void nativeSetBackColor(long handle, String backColor);
	private static native void nativeSetBold(long handle, boolean bold);
	private static native void nativeSetCharacterExtraGap(long handle, double characterExtraGap);
	private static native void nativeSetFontHeight(long handle, double height);
	private static native void nativeSetFontName (long handle, String fontName);
	private static native void nativeSetFontSize(long handle, double size);
	private static native void nativeSetFontWidth(long handle, double width);
	private static native void nativeSetForeColor(long handle, String foreColor);
	private static native void nativeSetItalic(long handle, boolean italic);
	private static native void nativeSetItalicAngle(long handle, double italicAngle);
	private static native void nativeSetOutline(long handle, boolean hasOutline);

	private static native void nativeSetRotation(long handle, double rotation);
	private static native void nativeSetScale(long handle, double scale);
	private static native void nativeSetShadow(long handle, boolean hasShadow);
	private static native void nativeSetSizeFixed(long handle, boolean sizeFixed);
	private static native void nativeSetStrikeout(long handle, boolean hasStrikeout);
	private static native void nativeSetUnderline(long handle, boolean hasUnderline);
	private static native void nativeSetWeight(long handle, int weight);
}
