/*
 * Names the two ways MarkerView turns a tag's time into an x position.
 */
package com.ls.iris.view;

public enum DisplayMode
{
	/**
	 * CONTINUOUS anchors the end of the data at the right edge; STATIC spreads the whole duration
	 * across the width.
	 */
	STATIC, CONTINUOUS
}
