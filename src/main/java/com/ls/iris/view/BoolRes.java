/*
 * Holds int constants and no code; nothing shown here reads them. Being static final with constant
 * values, each is copied into any class that uses it at compile time, so a changed value only
 * reaches callers that are recompiled.
 */
package com.ls.iris.view;

public final class BoolRes
{
	public static final int abc_action_bar_embed_tabs_pre_jb = 0x7f070000;
	public static final int abc_action_bar_expanded_action_views_exclusive = 0x7f070001;
	public static final int abc_config_actionMenuItemAllCaps = 0x7f070002;
	public static final int abc_config_allowActionMenuItemTextWithIcon = 0x7f070003;
	public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 0x7f070004;
	public static final int abc_split_action_bar_is_narrow = 0x7f070005;
	public static final int default_waveform_axis_visible = 0x7f070007;
}
