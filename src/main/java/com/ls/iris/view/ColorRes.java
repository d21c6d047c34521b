/*
 * Holds int ids that are passed to Resources.getColor as fallback colours. MarkerView.init uses
 * default_waveform_tag_text_color for label text, and PlayPositionMarker.init uses the two
 * play-position ids for its line and its shade.
 */
package com.ls.iris.view;

public final class ColorRes
{
	public static final int abc_search_url_text_holo = 0x7f08000f;
	public static final int abc_search_url_text_normal = 0x7f080000;
	public static final int abc_search_url_text_pressed = 0x7f080001;
	public static final int abc_search_url_text_selected = 0x7f080002;
	public static final int default_scale_line_color = 0x7f080005;
	public static final int default_waveform_axis_color = 0x7f080006;
	public static final int default_waveform_color_normal = 0x7f080007;
	public static final int default_waveform_color_selected = 0x7f080008;
	public static final int default_waveform_tag_text_color = 0x7f080009;
	/**
	 * Read eagerly in PlayPositionMarker.init even when the style sets the colour, because the
	 * fallback argument is evaluated before TypedArray.getColor runs.
	 */
	public static final int waveform_play_pos_marker_shade_color = 0x7f08000d;
	public static final int waveform_play_pos_marker_stroke_color = 0x7f08000e;
}
