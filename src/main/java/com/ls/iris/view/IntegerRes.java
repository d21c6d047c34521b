/*
 * Three int constants with no logic; none is read by the code shown here.
 */
package com.ls.iris.view;

public final class IntegerRes
{
	public static final int abc_max_action_buttons = 0x7f0b0000;
	public static final int default_band_value_max = 0x7f0b0001;
	public static final int default_band_value_min = 0x7f0b0002;
}
