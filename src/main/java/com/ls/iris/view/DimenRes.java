/*
 * Holds int ids given to Resources dimension lookups as defaults for when a WaveformView style
 * attribute is absent. Of those shown, only four are read: the tag stroke width, tag text size and
 * tag vertical gap in MarkerView.init, and the play-position stroke width in
 * PlayPositionMarker.init. As static final constants they are inlined into callers, so a changed
 * value reaches only classes that are recompiled.
 */
package com.ls.iris.view;

public final class DimenRes
{
	public static final int abc_action_bar_default_height = 0x7f0a0000;
	public static final int abc_action_bar_icon_vertical_padding = 0x7f0a0001;
	public static final int abc_action_bar_progress_bar_size = 0x7f0a0002;
	public static final int abc_action_bar_stacked_max_height = 0x7f0a0003;
	public static final int abc_action_bar_stacked_tab_max_width = 0x7f0a0004;
	public static final int abc_action_bar_subtitle_bottom_margin = 0x7f0a0005;
	public static final int abc_action_bar_subtitle_text_size = 0x7f0a0006;
	public static final int abc_action_bar_subtitle_top_margin = 0x7f0a0007;
	public static final int abc_action_bar_title_text_size = 0x7f0a0008;
	public static final int abc_action_button_min_width = 0x7f0a0009;
	public static final int abc_config_prefDialogWidth = 0x7f0a000a;
	public static final int abc_dropdownitem_icon_width = 0x7f0a000b;
	public static final int abc_dropdownitem_text_padding_left = 0x7f0a000c;
	public static final int abc_dropdownitem_text_padding_right = 0x7f0a000d;
	public static final int abc_panel_menu_list_width = 0x7f0a000e;
	public static final int abc_search_view_preferred_width = 0x7f0a000f;
	public static final int abc_search_view_text_min_width = 0x7f0a0010;
	public static final int default_eq_band_gap_width = 0x7f0a0016;
	public static final int default_eq_band_master_gap_width = 0x7f0a0017;
	public static final int default_scale_line_width = 0x7f0a001b;
	public static final int default_waveform_axis_stroke_width = 0x7f0a001c;
	/**
	 * Read with getDimensionPixelSize, so the value is rounded to whole pixels (at least one for a
	 * nonzero size) before it becomes the play-position stroke width.
	 */
	public static final int default_waveform_play_pos_marker_stroke_width = 0x7f0a001d;
	public static final int default_waveform_stroke_width = 0x7f0a001e;
	/**
	 * Resolved through res.getDimension even when tagStrokeWidth is set in the style, since the
	 * fallback is evaluated first; an id that does not resolve makes Resources throw
	 * NotFoundException.
	 */
	public static final int default_waveform_tag_stroke_width = 0x7f0a001f;
	public static final int default_waveform_tag_textsize = 0x7f0a0020;
	public static final int default_waveform_tag_vertical_gap = 0x7f0a0021;
}
