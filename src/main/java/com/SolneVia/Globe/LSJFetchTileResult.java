/*
 * Plain holder for one fetched tile: its bytes, an integer result code and a file extension,
 * filled through the setters.
 */
package com.SolneVia.Globe;

//终端抓取离线切片包的结果
public class LSJFetchTileResult 
{
	//切片文件数据
	public byte[] pTileData = null;
	//返回值
	public int bReturnValue = 0;
	/**
	 * Starts as an empty string rather than null, so callers can read it without a null check.
	 */
	public String strFileExt = "";
	
	public LSJFetchTileResult()
	{
		
	}
	
	public String getFileExt() {
		return strFileExt;
	}
	public int getReturnValue() {
		return bReturnValue;
	}
	public byte[] getTileData() {
		return pTileData;
	}
	public void setFileExt(String strFileExt) {
		this.strFileExt = strFileExt;
	}
	public void setReturnValue(int bReturnValue) {
		this.bReturnValue = bReturnValue;
	}
	public void setTileData(byte[] pTileData) {
		this.pTileData = pTileData;
	}


}
