/*
 * A mutable rectangle given by start and end x/y integers. Nothing here checks that the start
 * values come before the end values.
 */
package com.altario.CircularData.p2g.data;

public class AreaCoordinates {

	private int startX;
	private int startY;
	private int endX;
	private int endY;

	public int getStartX() {
		return startX;
	}
	public void setStartX(int startX) {
		this.startX = startX;
	}
	public int getStartY() {
		return startY;
	}
	public void setStartY(int startY) {
		this.startY = startY;
	}
	public int getEndX() {
		return endX;
	}
	public void setEndX(int endX) {
		this.endX = endX;
	}
	public int getEndY() {
		return endY;
	}
	public void setEndY(int endY) {
		this.endY = endY;
	}

}
