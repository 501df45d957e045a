package com.SolneVia.Globe;

/**
 * Carries the x, y and z of a three-coordinate projection call plus an integer status.
 */
public class LSJProTransResult3 {
	public double x = 0;
	public double y = 0;
	public double z = 0;
	public int bReturnValue = 0;

	public int getReturnValue() {
		return bReturnValue;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
