/*
 * Plain holder for one projection result: x and y coordinates plus an integer return code in
 * bReturnValue, each with a getter and setter.
 */
package com.SolneVia.Globe;

public class LSJProTransResult {
	public double x = 0;
	public double y = 0;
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

	public void setReturnValue(int value) {
		bReturnValue = value;
	}

	public void setX(double value) {
		x = value;
	}

	public void setY(double value) {
		y = value;
	}
}
