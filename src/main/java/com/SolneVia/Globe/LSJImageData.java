/*
 * Holds raw image bytes with their width and height in public fields, starting as null and 0;
 * setData keeps the given array by reference rather than copying it.
 */
package com.SolneVia.Globe;

public class LSJImageData {
	public byte[] pImageData;
	public int nWidth;  
	public int nHeight;
	
	public LSJImageData() {
		pImageData = null;
		nWidth = 0;
		nHeight = 0;
	}

	public byte[] getData() {
		return pImageData;
	}

	public int getHeight() {
		return nHeight;
	}

	public int getWidth() {
		return nWidth;
	}

	public void setData(byte[] szImgData) {
		pImageData = szImgData;
	}

	public void setHeight(int nH) {
		nHeight = nH;
	}

	public void setWidth(int nW) {
		nWidth = nW;
	}	

}
