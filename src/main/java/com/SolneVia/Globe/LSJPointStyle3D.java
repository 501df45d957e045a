package com.SolneVia.Globe;

/**
 * Common parent of the 3D point styles (simple and icon point styles, and so the marker style);
 * the native handle and its ownership come from LSJStyle3D.
 */
public class LSJPointStyle3D extends LSJStyle3D {
	public LSJPointStyle3D() {
		super();
	}
}
