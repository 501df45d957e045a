/*
 * Axis-aligned 3D box stored as a min and max per axis, used for extents, centres, containment and
 * union. All comparisons for equality, emptiness and containment go through LSJMath.isDoubleZeroH
 * on differences, so values within its tolerance count as equal. A 2D rectangle maps left/right to
 * x and bottom/top to y, with z given separately.
 */
package com.SolneVia.Globe;

public class LSJGeoBBox 
{
	public double minx = 0;
	public double maxx = 0;
	
	public double miny = 0;
	public double maxy = 0;
	
	public double minz = 0;
	public double maxz = 0;
	
	public LSJGeoBBox( LSJRect2d rect2d, double dblMinz, double dblMaxz)
	{		
		this.setValue( rect2d.left, rect2d.right, rect2d.bottom, rect2d.top, dblMinz, dblMaxz);
	}
	
	public LSJGeoBBox( double dblMinx, double dblMaxx,  double dblMiny, double dblMaxy, double dblMinz, double dblMaxz)
	{
		this.setValue( dblMinx, dblMaxx, dblMiny, dblMaxy, dblMinz, dblMaxz);
	}

	public boolean equals( Object obj)
	{
		// Any non-box, including null, is unequal; otherwise all six bounds must match within
		// tolerance.
		if( ! (obj instanceof LSJGeoBBox))
			return false;

		LSJGeoBBox other = (LSJGeoBBox) obj;
		
		if( LSJMath.isDoubleZeroH(this.minx - other.minx) && LSJMath.isDoubleZeroH(this.maxx - other.maxx)
				&& LSJMath.isDoubleZeroH(this.miny - other.miny) && LSJMath.isDoubleZeroH(this.maxy - other.maxy)
				&& LSJMath.isDoubleZeroH(this.minz - other.minz) && LSJMath.isDoubleZeroH( this.maxz - other.maxz))
			return true;

		return false;
	}
	
	public LSJPoint3d getBottomCenter()
	{
		// Centre of the x-y footprint at the lowest z; for x 0..10, y 0..4, z 2..8 this is (5, 2,
		// 2).
		return new LSJPoint3d((this.minx + this.maxx) / 2, (this.miny + this.maxy) / 2, this.minz);
	}

	public LSJRect2d getBounds()
	{
		return new  LSJRect2d( minx, miny, maxx, maxy);
	}

	public LSJPoint3d getCenter()
	{
		return new LSJPoint3d( (minx + maxx) / 2, (miny + maxy) / 2, (minz + maxz) / 2);
	}
	
	public LSJPoint2d getCenter2d()
	{
		return new LSJPoint2d( (minx + maxx) / 2, (miny + maxy) / 2);
	}
	
	public double getMinX()
	{
		return minx;
	}

	public double getMinY()
	{
		return miny;
	}

	public double getMinZ()
	{
		return minz;
	}

	public LSJPoint3d getTopCenter()
	{
		return new LSJPoint3d( (minx + maxx) / 2, (miny + maxy) / 2, maxz);
	}
	
	// 判断点是否在GeoBBox内
	public boolean isContains( LSJPoint3d point)
	{
		return isContains( point.x, point.y, point.z);
	}
	
	public boolean isEmpty()
	{
		// Empty only when all three extents are near zero: a flat box of x 0..10, y 0..5, z 0..0
		// is not empty.
		if( LSJMath.isDoubleZeroH(maxx - minx) && LSJMath.isDoubleZeroH(maxy - miny) && LSJMath.isDoubleZeroH(maxz - minz))
			return true;
		else
			return false;
	}

	// 设置二维范围
	public void setBounds( LSJRect2d rect2d)
	{
		// Only x and y change here; minz and maxz keep their values.
		this.minx = rect2d.left;
		this.maxx = rect2d.right;
		
		this.miny = rect2d.bottom;
		this.maxy = rect2d.top;
	}
	
	public void setMinX( double dblMin)
	{
		this.minx = dblMin;
	}

	public void setMinY( double dblMin)
	{
		this.miny = dblMin;
	}

	public void setMinZ( double dblMin)
	{
		this.minz = dblMin;
	}

	public void setValue( double dblMinx, double dblMaxx,  double dblMiny, double dblMaxy, double dblMinz, double dblMaxz)
	{
		this.minx = dblMinx;
		this.maxx = dblMaxx;

		this.miny = dblMiny;
		this.maxy = dblMaxy;

		this.minz = dblMinz;
		this.maxz = dblMaxz;
	}

	/**
	 * Grows each axis to cover both boxes, with no special case for an empty box. Example: a box
	 * of all zeros merged with one spanning 5..6 on each axis becomes 0..6 on each axis, since the
	 * zero corner is kept.
	 */
	public void union( LSJGeoBBox geoBBox)
	{
		this.minx = Math.min( this.minx, geoBBox.minx);
		this.maxx = Math.max( this.maxx, geoBBox.maxx);

		this.miny = Math.min( this.miny, geoBBox.miny);
		this.maxy = Math.max( this.maxy, geoBBox.maxy);

		this.minz = Math.min( this.minz, geoBBox.minz);
		this.maxz = Math.max( this.maxz, geoBBox.maxz);
	}
	
	public boolean isContains( LSJGeoBBox geoBBox)
	{
		// Testing the two extreme corners is enough for axis-aligned boxes whose mins do not
		// exceed their maxes, because both inside means every point between them is inside.
		return isContains( geoBBox.minx, geoBBox.miny, geoBBox.minz) 
				&& isContains( geoBBox.maxx, geoBBox.maxy, geoBBox.maxz);
	}
		
	public boolean isContains( double dx, double dy, double dz)
	{
		// Each axis is tested inclusively: a value below max, or equal within tolerance, passes,
		// then the same against min. Example: for x 0..10, dx = 10 passes through the tolerance
		// check and dx = 10.5 fails.
		if( dx < this.maxx || LSJMath.isDoubleZeroH(dx - this.maxx))
		{
			if( dx > this.minx || LSJMath.isDoubleZeroH(dx - this.minx))
			{
				if( dy < this.maxy || LSJMath.isDoubleZeroH(dy - this.maxy))
				{
					if( dy > this.miny || LSJMath.isDoubleZeroH(dy - this.miny))
					{
						if( dz < this.maxz || LSJMath.isDoubleZeroH(dz - this.maxz))
						{
							if( dz > this.minz || LSJMath.isDoubleZeroH(dz - this.minz))
							{	
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}
}
