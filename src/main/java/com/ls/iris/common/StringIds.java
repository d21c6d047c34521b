/*
 * Integer identifiers of string resources, passed to the platform by Dialogs and
 * RenameDialogFragment as button labels such as Delete and Rename. The platform resolves them
 * against the app's generated resource table, so each value must match the id of the string it
 * names there.
 */
package com.ls.iris.common;

public final class StringIds {
    public static final int Buy = 0x7f0d0008;
    public static final int Delete;
    public static final int Rename;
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
    public static final int app_name = 0x7f0d0093;

    static {
        Delete = 0x7f0d000e;
        Rename = 0x7f0d005b;
    }

    public StringIds() {
    }
}
