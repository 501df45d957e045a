/*
 * Java wrapper over a native list of 3D points, referenced by the handle in mInnerObject. Each
 * list operation passes the handle plus plain coordinates to a static native method, so LSJPoint3d
 * arguments are unpacked rather than stored. mDisposable records ownership: destroy, run from
 * finalize, frees the native list only when it is set, then zeroes the handle. The copy
 * constructor and clone always produce an owned, independent native list.
 */
package com.SolneVia.Globe;

//3D点数组
public class LSJPoint3ds {
    //内部对象
    protected long mInnerObject = 0;
    /**
     * True only when this object created or copied the native list and must therefore free it.
     */
    protected boolean  mDisposable = false;
	//三维点数组构造
    public LSJPoint3ds() {
        mInnerObject = nativeCreatePoint3ds();
        mDisposable = true;  //需要析构
    }
    //添加点
    public void add(double x, double y, double z) {
        nativeAdd(mInnerObject, x, y, z);
    }
    //添加点对象
    public void add(LSJPoint3d point) {
        // Only the coordinates are passed, so later changes to point do not affect the stored
        // entry; a null point throws NullPointerException.
        add(point.x, point.y, point.z);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	return new LSJPoint3ds(this);
    }

    protected void destroy() {
        // A handle that is wrapped but not owned is left to its owner, and the handle is zeroed in
        // either case.
        if (true == mDisposable) {
            nativeDestroy(mInnerObject);
        }
        mInnerObject = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        destroy();
		super.finalize();
    }
    //获取对应索引上的点对象
    public LSJPoint3d getAt(int index) {
        // Native code returns an object that is cast to LSJPoint3d, and a null result is passed
        // back as null.
        Object ret = nativeGetAt(mInnerObject, index);
        if (null != ret) {
            return (LSJPoint3d) ret;
        } else {
            return null;
        }
    }

    //获取点数量
    public int getSize() {
        return nativeGetSize(mInnerObject);
    }

    //插入点
    public void insertAt(int index, LSJPoint3d point) {
        nativeInsertAt(mInnerObject, index, point.x, point.y, point.z);
    }
    //删除所有点
    public void removeAll() {
        nativeRemoveAll(mInnerObject);
    }
    //删除对应索引上的点
    public void removeAt(int index) {
        nativeRemoveAt(mInnerObject, index);
    }
    //设置对应索引上的点
    public void setAt(int index, LSJPoint3d pnt) {
        nativeSetAt(mInnerObject, index, pnt.x, pnt.y, pnt.z);
    }
    //设置点集大小
    public void setSize(int size) {
        nativeSetSize(mInnerObject, size);
    }

	/**
	 * Wraps an existing native list. bCopy with a non-zero pointer copies the list and owns the
	 * copy, bCopy with pointer 0 keeps a zero handle, and bCopy false borrows pointer without
	 * freeing it on finalize.
	 */
	protected LSJPoint3ds(long pointer, boolean bCopy) {
		mDisposable = false;  //不需要析构

		if (true == bCopy) {
			//复制
			if (pointer != 0) {
				//有对象
				mInnerObject = nativeCopyPoint3ds(pointer);
				mDisposable = true;  //需要析构
			} else {
				//无对象
				mInnerObject = 0;
			}
		} else {
			//直接使用
			mInnerObject = pointer;
		}
	}
	
	/**
	 * A null input or a source with handle 0 yields a new empty native list; otherwise the source
	 * list is copied natively.
	 */
	public LSJPoint3ds(LSJPoint3ds instance) {
		if (null == instance) {
			//没有对象
			mInnerObject = nativeCreatePoint3ds();
		} else {
			//有对象，复制
			if (instance.mInnerObject == 0) {
				//有对象，但不合法
				mInnerObject = nativeCreatePoint3ds();
			} else {
				//有对象，合法，复制一份
				mInnerObject = nativeCopyPoint3ds(instance.mInnerObject);
			}
		}
		
		mDisposable = true;  //需要析构
	}

	private static native void nativeAdd(long handle, double x, double y, double z);
	private static native void nativeAddPoint3d(long handle, Object point);
	private static native long nativeCopyPoint3ds(long handle);
	private static native long nativeCreatePoint3ds();
	private static native void nativeDestroy(long handle);
	private static native Object nativeGetAt(long handle, int index);
	private static native int nativeGetSize(long handle);
	private static native void nativeInsertAt(long handle, int index, double x, double y, double z);
	private static native void nativeRemoveAll(long handle);
	private static native void nativeRemoveAt(long handle, int index);
	private static native void nativeSetAt(long handle, int index, double x, double y, double z);
	private static native void nativeSetSize(long handle, int size);
}
