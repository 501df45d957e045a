/*
 * Sets up one EGL display, config and OpenGL ES 2 context at construction. Callers then create
 * window surfaces on that config, bind one with makeCurrent, present it with swapBuffers and free
 * it with DestroyWindowSurface. initEGL fills the egl, eglDisplay, eglConfig and eglContext fields
 * that every other method reads. destroyEGL unbinds, destroys and terminates them in reverse order
 * and nulls them. Surfaces belong to the caller and should be destroyed before destroyEGL
 * terminates the display.
 */
package com.SolneVia.Globe;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL 支持类
 *
 */
public class LSJEglSupport {

    /**
     * 构造方法
     */
    public LSJEglSupport() {
        // shareContext must be set before initEGL runs, because initEGL passes it to
        // eglCreateContext; EGL_NO_CONTEXT means the new context shares objects with no other
        // context.
        this.shareContext = EGL10.EGL_NO_CONTEXT;
        this.shareContextList = new ArrayList<EGLContext>();
        initEGL();
    }

	/**
	 * create eglSurface
	 *
	 * @param eglWindow
	 * @return
	 */
	public EGLSurface CreateWindowSurface(Object eglWindow) {
		// Uses the config chosen in initEGL, so this only works after a successful initialization;
		// a failure comes back to the caller as EGL_NO_SURFACE.
		EGLSurface eglwinSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, eglWindow, null);

		if (EGL10.EGL_NO_SURFACE == eglwinSurface) {
			return EGL10.EGL_NO_SURFACE;
		}

		return eglwinSurface;
	}
	
    public void DestroyWindowSurface(EGLSurface winSurface) {
        // Once destroyEGL has nulled the display this returns without doing anything, so no
        // surface is passed to a terminated display.
        if(null == this.eglDisplay || EGL10.EGL_NO_DISPLAY == this.eglDisplay ) return;

        if(null == winSurface || EGL10.EGL_NO_SURFACE == winSurface) return;
        this.egl.eglDestroySurface(this.eglDisplay, winSurface);
    }
    
    /**
     * 释放EGL相关资源
     */
    public void destroyEGL() {
        // Returning when egl is null makes a second call, such as finalize after an explicit call,
        // do nothing.
        if(null == this.egl) {
            return;
        }

        if(null != this.eglDisplay && EGL10.EGL_NO_DISPLAY != this.eglDisplay) {
        	// Unbinds the context and surfaces from the current thread first, so the destroy and
        	// terminate calls below act on a context that is no longer current.
        	this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

            if(null != this.eglContext && EGL10.EGL_NO_CONTEXT != this.eglContext) {
            	this.egl.eglDestroyContext(this.eglDisplay, this.eglContext);
                this.eglContext = null;
            }

            this.egl.eglTerminate(this.eglDisplay);
            this.eglDisplay = null;
        }
        this.egl = null;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() {
        destroyEGL();
    }

    /**
     * 初始化EGL
     * @return true 成功， false 失败
     */
    protected boolean initEGL() {
        this.egl = (EGL10)EGLContext.getEGL();

        this.eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // Step 1 - Initialize EGL.
        if(EGL10.EGL_NO_DISPLAY == this.eglDisplay) {
            // There is no display to terminate here, so destroyEGL only clears egl.
            destroyEGL();
            return false;
        }

        // eglInitialize writes the major and minor version into these two slots.
        int versions[] = new int[2];

        if(this.egl.eglInitialize(eglDisplay, versions)) {
            String eglVersion = "EGL version = " + versions[0] + "." + versions[1];
            // Key/value pairs ending in EGL_NONE: window surfaces, 8-bit red, green and blue, a
            // 16-bit depth buffer and ES 2 rendering.
            int configsAttributes[] = {
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
            };

            // Asks for at most one config; numconfigs receives the number returned, and zero
            // matches falls through to the cleanup below.
            EGLConfig eglconfigs[] = new EGLConfig[1];
            int numconfigs[] = new int[1];

            if (true == this.egl.eglChooseConfig(this.eglDisplay, configsAttributes, eglconfigs, 1, numconfigs)) {
                if (numconfigs[0] > 0) {
                    this.eglConfig = eglconfigs[0];

                    // Client version 2 matches the ES2 renderable bit requested in the config
                    // attributes.
                    int contextsAttributesLs[] = {
                        EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL10.EGL_NONE
                    };

                    this.eglContext = this.egl.eglCreateContext(this.eglDisplay, this.eglConfig, this.shareContext, contextsAttributesLs);
                    if(EGL10.EGL_NO_CONTEXT == this.eglContext) {
                        destroyEGL();
                        return false;
                    }

                    return true;
                }
            }
            destroyEGL();
            return false;
        }
        destroyEGL();
        return false;
    }
    
    /**
     * 设置绘制表面
     * @param drawSurface 绘制表面
     */
    public void makeCurrent(EGLSurface drawSurface) {
    	this.egl.eglMakeCurrent(this.eglDisplay, drawSurface, drawSurface, this.eglContext);
    }
    
    /**
     * 交换缓冲区
     * @param winSurface 目标表面
     */
    public void swapBuffers(EGLSurface winSurface) {
    	this.egl.eglSwapBuffers(this.eglDisplay, winSurface);
    }
    
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLContext shareContext;
    private List<EGLContext> shareContextList;

    /**
     * EGL10 does not define these tokens, so they are declared here with their standard EGL
     * values.
     */
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
}
