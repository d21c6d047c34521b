/*
 * A mutable tag record; MarkerView keys its map by time, so time shouldn't change after insertion.
 */
package com.ls.iris.view;

class Tag
{
	public long time;
	public float x;
	public float y;
	public String label;
}
