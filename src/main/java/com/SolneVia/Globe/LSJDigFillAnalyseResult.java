package com.SolneVia.Globe;

/**
 * A plain value holder with no native handle. Its fields are package-private, so code in this
 * package can set them without the setters.
 */
public class LSJDigFillAnalyseResult
{
	/// <summary>
	/// 填方面积
	/// </summary>
	double m_dFillArea;
	/// <summary>
	/// 挖方面积
	/// </summary>
	double m_dDigArea;
	/// <summary>
	/// 总面积
	/// </summary>
	double m_dTotalArea;
	/// <summary>
	/// 挖方体积
	/// </summary>
	double m_dDigVolume;
	/// <summary>
	/// 填方体积
	/// </summary>
	double m_dFillVolume;
	/**
	 * Both points stay null until they are set.
	 */
	LSJPoint3d m_pntMaxAlt;
	LSJPoint3d m_pntMinAlt;

	/// <summary>
	/// 填方面积
	/// </summary>
	public double getFillArea()
	{
		return m_dFillArea;
	}

	/// <summary>
	/// 挖方面积
	/// </summary>
	public double getDigArea()
	{
		return m_dDigArea;
	}

	/// <summary>
	/// 总面积
	/// </summary>
	public double getTotalArea()
	{
		return m_dTotalArea;
	}

	/// <summary>
	/// 挖方体积
	/// </summary>
	public double getDigVolume()
	{
		return m_dDigVolume;
	}

	/// <summary>
	/// 填方体积
	/// </summary>
	public double getFillVolume()
	{
		return m_dFillVolume;
	}

	public LSJPoint3d getPntMaxAlt()
	{
		return m_pntMaxAlt;
	}

	public LSJPoint3d getPntMinAlt()
	{
		return m_pntMinAlt;
	}

	/// <summary>
	/// 填方面积
	/// </summary>
	public void setFillArea(double value)
	{
		m_dFillArea= value;
	}

	/// <summary>
	/// 挖方面积
	/// </summary>
	public void setDigArea(double value)
	{
		m_dDigArea = value;
	}

	/// <summary>
	/// 总面积
	/// </summary>
	public void setTotalArea(double value)
	{
		m_dTotalArea = value;
	}

	/// <summary>
	/// 挖方体积
	/// </summary>
	public void setDigVolume(double value)
	{
		m_dDigVolume = value;
	}

	/// <summary>
	/// 填方体积
	/// </summary>
	public void setFillVolume(double value)
	{
		 m_dFillVolume = value;
	}

	/**
	 * Stores the reference itself, so later changes to the caller's point show through here.
	 */
	public void setPntMaxAlt(LSJPoint3d value)
	{
		m_pntMaxAlt = value;
	}

	public void setPntMinAlt(LSJPoint3d value)
	{
		m_pntMinAlt = value;
	}


	/**
	 * 设置最高点属性
	 * @param dX X
	 * @param dY Y
	 * @param dZ Z
	 */
	public void  setPntMaxAlt(double dX, double dY, double dZ)
	{
        // Always builds a new point, replacing any reference set earlier.
        this.m_pntMaxAlt = new LSJPoint3d(dX, dY, dZ);
	}

	/**
	 * 设置最低点属性
	 * @param dX X
	 * @param dY Y
	 * @param dZ Z
	 */
	public void setPntMinAlt(double dX, double dY, double dZ)
	{
		this.m_pntMinAlt = new LSJPoint3d(dX, dY, dZ);
	}
}
