/*
 * Re-exports three layout ids from the app's generated R class so that this package's views can
 * refer to them by short name.
 */
package com.ls.iris.view;

/**
 * Layout resource IDs of the band, separator and scale views that EqualizerView inflates.
 */
public final class LayoutRes
{
	public static final int view_band = com.ls.soundamplifier.R.layout.view_band;
	public static final int view_scale = com.ls.soundamplifier.R.layout.view_scale;
	public static final int view_separator = com.ls.soundamplifier.R.layout.view_separator;
}
