/*
 * Holds int constants and no logic; no code shown here reads any of them. Because each is a static
 * final compile-time constant, the compiler copies its value into every class that names it.
 * Editing a value here therefore changes only classes that are recompiled against this one.
 */
package com.ls.iris.view;

public final class IdRes
{
	public static final int action_bar = 0x7f090020;
	public static final int action_bar_activity_content = 0x7f090018;
	public static final int action_bar_container = 0x7f09001f;
	public static final int action_bar_overlay_layout = 0x7f090023;
	public static final int action_bar_root = 0x7f09001e;
	public static final int action_bar_subtitle = 0x7f090027;
	public static final int action_bar_title = 0x7f090026;
	public static final int action_context_bar = 0x7f090021;
	public static final int action_menu_divider = 0x7f090019;
	public static final int action_menu_presenter = 0x7f09001a;
	public static final int action_mode_close_button = 0x7f090028;
	public static final int activity_chooser_view_content = 0x7f090029;
	public static final int always = 0x7f090011;
	public static final int beginning = 0x7f09000c;
	public static final int checkbox = 0x7f090031;
	public static final int collapseActionView = 0x7f090013;
	public static final int default_activity_button = 0x7f09002c;
	public static final int dialog = 0x7f090016;
	public static final int disableHome = 0x7f090008;
	public static final int dropdown = 0x7f090017;
	public static final int edit_query = 0x7f090034;
	public static final int end = 0x7f09000e;
	public static final int expand_activities_button = 0x7f09002a;
	public static final int expanded_menu = 0x7f090030;
	public static final int home = 0x7f09001b;
	public static final int homeAsUp = 0x7f090005;
	public static final int horizontal = 0x7f090014;
	public static final int icon = 0x7f09002e;
	public static final int ifRoom = 0x7f090010;
	public static final int image = 0x7f09002b;
	public static final int listMode = 0x7f090001;
	public static final int list_item = 0x7f09002d;
	public static final int middle = 0x7f09000d;
	public static final int never = 0x7f09000f;
	public static final int none = 0x7f09000b;
	public static final int normal = 0x7f090000;
	public static final int progress_circular = 0x7f09001c;
	public static final int progress_horizontal = 0x7f09001d;
	public static final int radio = 0x7f090033;
	public static final int root = 0x7f090084;
	public static final int search_badge = 0x7f090036;
	public static final int search_bar = 0x7f090035;
	public static final int search_button = 0x7f090037;
	public static final int search_close_btn = 0x7f09003c;
	public static final int search_edit_frame = 0x7f090038;
	public static final int search_go_btn = 0x7f09003e;
	public static final int search_mag_icon = 0x7f090039;
	public static final int search_plate = 0x7f09003a;
	public static final int search_src_text = 0x7f09003b;
	public static final int search_voice_btn = 0x7f09003f;
	public static final int seekBar1 = 0x7f090083;
	public static final int shortcut = 0x7f090032;
	public static final int showCustom = 0x7f090007;
	public static final int showHome = 0x7f090004;
	public static final int showTitle = 0x7f090006;
	public static final int split_action_bar = 0x7f090022;
	public static final int submit_area = 0x7f09003d;
	public static final int tabMode = 0x7f090002;
	public static final int title = 0x7f09002f;
	public static final int top_action_bar = 0x7f090024;
	public static final int up = 0x7f090025;
	public static final int useLogo = 0x7f090003;
	public static final int vertical = 0x7f090015;
	public static final int withText = 0x7f090012;
	/**
	 * The entries from here on break the alphabetical run above. Declaration order has no effect,
	 * because each constant is reached by name alone.
	 */
	public static final int activity_main_frame_waveform_root = 0x7f090085;
	public static final int activity_main_button_mark_add = 0x7f090086;
	public static final int view_band_seekbar_band = 0x7f090087;
	public static final int view_band_textview_freq = 0x7f090088;
	public static final int view_scale_textview_upperbound = 0x7f09008d;
	public static final int view_scale_textview_zerolevel = 0x7f09008e;
	public static final int view_scale_textview_lowerbound = 0x7f09008f;
}
