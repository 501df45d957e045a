/*
 * Surface view whose surface lifecycle drives an EGL window surface through one LSJEglSupport
 * shared by all instances. surfaceCreated builds the window surface from the holder and makes it
 * current, and surfaceDestroyed releases it. Drawing code calls eglMakeCurrent and swapBuffer in
 * between, while the surface exists.
 */
package com.SolneVia.Globe;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLSurface;

public class LSJGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback 
{
	/**
	 * Static, so every view of this class works through the same EGL support object.
	 */
	public static LSJEglSupport eglSupport = new LSJEglSupport();
	private EGLSurface eglSurface;

	public LSJGLSurfaceView(Context context) 
	{
		super(context);
		InitSurfaceView(context);
	}
	
	public LSJGLSurfaceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		InitSurfaceView(context);
	}
	
	private void InitSurfaceView(Context context)
	{
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// Requests a 32-bit RGBA surface before the surface is created, so the EGL window surface
		// is made against that format.
		holder.setFormat(PixelFormat.RGBA_8888);
	}
	
	public void destroyEglSurface() 
	{
		// The null check lets this run more than once; the second call does nothing.
		if(eglSurface != null)
		{
			eglSupport.DestroyWindowSurface(eglSurface);
			eglSurface = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,int width, int height)
	{
	}

	protected void eglMakeCurrent()
	{
		eglSupport.makeCurrent(eglSurface);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		eglSurface = eglSupport.CreateWindowSurface(holder);
		
		// Making the new surface current right away lets GL calls on this thread target it without
		// a separate step.
		eglMakeCurrent();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		destroyEglSurface();
	}


	protected void swapBuffer()
	{
		eglSupport.swapBuffers(eglSurface);
	}
}
