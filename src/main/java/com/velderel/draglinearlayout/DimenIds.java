/*
 * Holds named int constants. All but downwards_drop_shadow_height are set in their declarations,
 * which makes them compile-time constants that the Java compiler copies into any class reading
 * them. That one field is assigned in the static initializer instead, so readers fetch it from
 * this class at run time, which first runs that initializer.
 */
package com.velderel.draglinearlayout;

public final class DimenIds {
    public static final int compat_button_inset_horizontal_material = 2131099750;
    public static final int compat_button_inset_vertical_material = 2131099751;
    public static final int compat_button_padding_horizontal_material = 2131099752;
    public static final int compat_button_padding_vertical_material = 2131099753;
    public static final int compat_control_corner_material = 2131099754;
    public static final int compat_notification_large_icon_max_height = 2131099755;
    public static final int compat_notification_large_icon_max_width = 2131099756;
    /**
     * A blank final: Java requires the static block below to assign it exactly once before class
     * initialization ends, and a read from another class is a real field access rather than an
     * inlined value.
     */
    public static final int downwards_drop_shadow_height;
    public static final int notification_action_icon_size = 2131099872;
    public static final int notification_action_text_size = 2131099873;
    public static final int notification_big_circle_margin = 2131099874;
    public static final int notification_content_margin_start = 2131099875;
    public static final int notification_large_icon_height = 2131099876;
    public static final int notification_large_icon_width = 2131099877;
    public static final int notification_main_column_padding_top = 2131099878;
    public static final int notification_media_narrow_margin = 2131099879;
    public static final int notification_right_icon_size = 2131099880;
    public static final int notification_right_side_padding_top = 2131099881;
    public static final int notification_small_icon_background_padding = 2131099882;
    public static final int notification_small_icon_size_as_large = 2131099883;
    public static final int notification_subtext_size = 2131099884;
    public static final int notification_top_pad = 2131099885;
    public static final int notification_top_pad_large_text = 2131099886;
    public static final int subtitle_corner_radius = 2131099887;
    public static final int subtitle_outline_width = 2131099888;
    public static final int subtitle_shadow_offset = 2131099889;
    public static final int subtitle_shadow_radius = 2131099890;

    static {
        // Runs once, when the class is initialized; it is the only place this blank final field
        // may be assigned.
        downwards_drop_shadow_height = 2131099804;
    }
}
