package com.SolneVia.Globe;

/**
 * Tile source settings read straight from public fields. Strings default to empty and
 * m_arryHttpHeaders to an empty array rather than null. Levels default to 0 through 20.
 */
public class LSJLRCParam {
	// 影像瓦片类型,值为jpg,png等
	public String m_strTileFileExt = "";
	// 瓦片数据名称
	public String m_strName = "";
	// 影像瓦片数据版本
	public String m_strDataVersion = "";
	// 影像瓦片数据类型,值为map,imgmap,dem等
	public String m_strDataType = "";
	// 瓦片数据本地路径
	public String m_strLocalPath = "";
	// 瓦片数据服务器路径
	public String m_strNetPath = "";
	// 影像瓦片数据Row文件夹类型, l为 "L0X" m为XXXXX h为 "XXXX-XXXX"
	public String m_strTileRowDir = "";
	// 瓦片数据服务器设置
	public String m_strTileServerSets = "";
	// http头信息
	public String m_strHttpHeadUserAgent = "";
	// 自定义http Head
	public String[] m_arryHttpHeaders = new String[0];
	// 瓦片背景色
    public String m_strBackgroundColor = "";
    // 瓦片Lua脚本内容
    public String m_strLuaContent = "";    
    // Url参数顺序
 	public String m_strUrlParamOrder = "";
    // 地图空间类型
    public String m_strMapSpaceType = "";    
    public String m_strGridType = "";
    // 服务器标识字符串
    public String m_strServerParts = "";
    
	// 瓦片显示的最小等级
	public int m_nBeginLevel = 0;
	// 瓦片显示的最大等级
	public int m_nEndLevel = 20;

	public int m_nSampleSize = 256;
	// 影像瓦片数据覆盖的范围
	public LSJRect2d m_rcBounds;
	// 瓦片数据Bag文件包含的瓦片Row行数
	public int m_nBagSubRows = 1; 
	// 瓦片数据Bag文件包含的瓦片Col列数
	public int m_nBagSubCols = 1;
	// 数据级别查找等级差异
	public int m_nLevelDiff = 0;
	// 是否忽略错误
    public boolean m_bIgnoreErrors = false;
	public boolean m_bTileUpdate = false;
	// 是否使用本地缓存
	public boolean m_bCacheUsing = true;
		
	/**
	 * Default bounds are -180, -90, 180, 90, covering the full longitude and latitude range.
	 */
	public LSJLRCParam() {
		m_rcBounds = new LSJRect2d();
		m_rcBounds.setValue(-180, -90, 180, 90);
	}
}
