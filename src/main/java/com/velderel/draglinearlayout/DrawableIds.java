/*
 * Holds named int constants read as fields of this final class. The two ab_solid_shadow_holo
 * fields are blank finals assigned in the static initializer, so unlike the others they are not
 * compile-time constants and are read from this class at run time rather than copied into callers.
 */
package com.velderel.draglinearlayout;

public final class DrawableIds {
    public static final int ab_solid_shadow_holo;
    public static final int ab_solid_shadow_holo_flipped;
    public static final int notification_action_background = 2131165493;
    public static final int notification_bg = 2131165494;
    public static final int notification_bg_low = 2131165495;
    public static final int notification_bg_low_normal = 2131165496;
    public static final int notification_bg_low_pressed = 2131165497;
    public static final int notification_bg_normal = 2131165498;
    public static final int notification_bg_normal_pressed = 2131165499;
    public static final int notification_icon_background = 2131165500;
    public static final int notification_template_icon_bg = 2131165501;
    public static final int notification_template_icon_low_bg = 2131165502;
    public static final int notification_tile_bg = 2131165503;
    public static final int notify_panel_notification_icon_bg = 2131165504;

    static {
        ab_solid_shadow_holo = 2131165190;
        ab_solid_shadow_holo_flipped = 2131165191;
    }
}
