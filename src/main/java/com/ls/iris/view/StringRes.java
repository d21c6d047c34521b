/*
 * Holds int constants and no logic; no code shown here reads them. Each static final value is
 * inlined into callers at compile time, so a changed value needs those callers recompiled.
 * Declaration order carries no meaning, since every constant is looked up by name.
 */
package com.ls.iris.view;

public final class StringRes
{
	public static final int Buy = 0x7f0d0008;
	public static final int Delete = 0x7f0d000e;
	public static final int Rename = 0x7f0d005b;
	public static final int abc_action_bar_home_description = 0x7f0d0084;
	public static final int abc_action_bar_up_description = 0x7f0d0085;
	public static final int abc_action_menu_overflow_description = 0x7f0d0086;
	public static final int abc_action_mode_done = 0x7f0d0087;
	public static final int abc_activity_chooser_view_see_all = 0x7f0d0088;
	public static final int abc_activitychooserview_choose_application = 0x7f0d0089;
	public static final int abc_searchview_description_clear = 0x7f0d008a;
	public static final int abc_searchview_description_query = 0x7f0d008b;
	public static final int abc_searchview_description_search = 0x7f0d008c;
	public static final int abc_searchview_description_submit = 0x7f0d008d;
	public static final int abc_searchview_description_voice = 0x7f0d008e;
	public static final int abc_shareactionprovider_share_with = 0x7f0d008f;
	public static final int abc_shareactionprovider_share_with_application = 0x7f0d0090;
	public static final int action_settings = 0x7f0d0091;
	public static final int add_mark = 0x7f0d0092;
	public static final int app_name = 0x7f0d0093;
	public static final int default_band_title = 0x7f0d0094;
	public static final int Hz = 0x7f0d002c;
	public static final int KHz = 0x7f0d002f;
	public static final int eq_default_lower_bound_text = 0x7f0d0097;
	public static final int eq_default_middle_bound_text = 0x7f0d0098;
	public static final int eq_default_upper_bound_text = 0x7f0d0099;
}
