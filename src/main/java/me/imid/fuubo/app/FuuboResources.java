/*
 * Wraps an existing Resources so that color and drawable lookups follow the theme the user picked.
 * Color requests go through changeThemeColor, which swaps a generic color id such as theme_color
 * for the variant that matches the current theme flag. That flag is set in update when the Themes
 * observable reports a theme entry name. Drawable requests either tint a fixed set of icons or
 * pass through unchanged. Tint colors are read through the overridden getColor, so tinting and
 * color mapping always agree on the same theme state.
 */
package me.imid.fuubo.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;

import java.util.Observable;
import java.util.Observer;

import me.imid.fuubo.R;
import me.imid.fuubo.vendor.themes.Themes;

/**
 * Acts as a Resources replacement that also listens to theme changes. The theme flag is shared by
 * every lookup method, so any thread calling update changes what all later getColor and
 * getDrawable calls return.
 */
public class FuuboResources extends Resources implements Observer {
    /**
     * Display names of the themes, loaded from the resource array in the constructor. getThemeId
     * matches incoming names against them by position, so the array order decides which flag each
     * name gets.
     */
    private final String[] themes;
    /**
     * Current theme flag, which starts at 0 until update first runs. With 0, theme_color and its
     * dark and light ids fall to their switch defaults and come back unchanged, while the
     * day/night pairs resolve to their daily variant.
     */
    private int mThemeId;

    /**
     * Icon ids that both getDrawable overloads tint with the resolved theme_color_tint color.
     * Adding an id here is enough to make that icon follow the theme.
     */
    private static int[] TINT_COLOR_FILTER_DRAWABLE_IDS = {
            R.mipmap.ic_retweet_fuubo,
            R.mipmap.ic_comment_fuubo,
            R.mipmap.ic_more_fuubo,

            R.mipmap.sidebar_fav_fuubo,
            R.mipmap.sidebar_draft_fuubo,
            R.mipmap.sidebar_search_fuubo,
            R.mipmap.sidebar_setting_fuubo,

            R.mipmap.toast_comment_fuubo,
            R.mipmap.toast_mention_fuubo,
            R.mipmap.toast_follower_fuubo,
            R.mipmap.toast_success_fuubo,
            R.mipmap.toast_fail_fuubo,
            R.mipmap.toast_none_fuubo,

            R.mipmap.ic_image,

            R.drawable.theme_color_edittext_bg_reference,
    };

    /**
     * Builds a new Resources over the same assets, display metrics and configuration as the given
     * one, then loads the theme names, which needs the superclass to be set up first.
     */
    public FuuboResources(Context context, Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        themes = getStringArray(R.array.pref_entries_theme);
        // An instance made for the Application context never registers, so its theme flag stays 0
        // and it always serves daily and default colors.
        if (!(context instanceof Application)) {
            Themes.addObserver(this);
        }
    }

    /**
     * Wraps the drawable with DrawableCompat and applies a single tint color. With SRC_IN the tint
     * color fills the drawable's own opaque shape and keeps its alpha, so the icon outline stays
     * and only its color changes.
     */
    private static Drawable tintDrawable(Drawable drawable, int tint) {
        Drawable compatDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(compatDrawable, tint);
        DrawableCompat.setTintMode(compatDrawable, PorterDuff.Mode.SRC_IN);
        return compatDrawable;
    }

    /**
     * Looks up a drawable without an explicit theme, in three cases. The listed icons get the
     * general tint color. The detail retweet and comment icons get the selected or unselected tab
     * text color. Everything else loads normally.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        Drawable drawable = null;
        // A linear scan over the fixed id list, which returns as soon as a match is tinted, so
        // later branches never see these ids.
        for (int index : TINT_COLOR_FILTER_DRAWABLE_IDS) {
            if (index == id) {
                Drawable bmpDrawable = super.getDrawable(id);
                // The tint color goes through the overridden getColor. For example, with flag 4,
                // theme_color_tint maps through theme_color to orange_xiaomi, while with flag 2048
                // it maps to nightly_ic_tint.
                drawable = bmpDrawable != null ? tintDrawable(bmpDrawable, getColor(R.color.theme_color_tint)) : null;
                return drawable;
            }
        }

        // The unselected and selected detail-tab icons are tinted to match the tab text colors,
        // which themselves switch between nightly and daily in changeThemeColor.
        if (R.mipmap.wb_detail_ic_retweet == id || R.mipmap.wb_detail_ic_comment == id) {
            Drawable bmpDrawable = super.getDrawable(id);
            drawable = bmpDrawable != null ? tintDrawable(bmpDrawable, getColor(R.color.weibodetail_tab_text_color_unselected)) : null;
        } else if (R.mipmap.wb_detail_ic_retweet_selected == id || R.mipmap.wb_detail_ic_comment_selected == id) {
            Drawable bmpDrawable = super.getDrawable(id);
            drawable = bmpDrawable != null ? tintDrawable(bmpDrawable, getColor(R.color.weibodetail_tab_text_color_selected)) : null;
        } else {
            // From API 21 the themed overload is used, with the theme of the context returned by
            // AppData.getContext(). Older platforms only have the untyped lookup.
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = super.getDrawable(id, AppData.getContext().getTheme());
            } else {
                drawable = super.getDrawable(id);
            }
        }
        return drawable;
    }

    /**
     * Follows the same three cases as the one-argument overload, but passes the caller's theme to
     * every lookup instead of choosing one by API level.
     */
    @Nullable
    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        Drawable drawable = null;
        for (int index : TINT_COLOR_FILTER_DRAWABLE_IDS) {
            if (index == id) {
                Drawable bmpDrawable = super.getDrawable(id, theme);
                drawable = bmpDrawable != null ? tintDrawable(bmpDrawable, getColor(R.color.theme_color_tint)) : null;
                return drawable;
            }
        }

        if (R.mipmap.wb_detail_ic_retweet == id || R.mipmap.wb_detail_ic_comment == id) {
            Drawable bmpDrawable = super.getDrawable(id, theme);
            drawable = bmpDrawable != null ? tintDrawable(bmpDrawable, getColor(R.color.weibodetail_tab_text_color_unselected)) : null;
        } else if (R.mipmap.wb_detail_ic_retweet_selected == id || R.mipmap.wb_detail_ic_comment_selected == id) {
            Drawable bmpDrawable = super.getDrawable(id, theme);
            drawable = bmpDrawable != null ? tintDrawable(bmpDrawable, getColor(R.color.weibodetail_tab_text_color_selected)) : null;
        } else {
            // Unlisted ids are returned as loaded, with no tinting.
            drawable = super.getDrawable(id, theme);
        }
        return drawable;
    }

    /**
     * Every color request, including the ones made by the tinting code, is first remapped for the
     * current theme. Ids the mapping does not know are passed through unchanged.
     */
    @Override
    public int getColor(int id) throws NotFoundException {
        return super.getColor(changeThemeColor(id));
    }

    // Maps a theme entry name to its theme flag; 2048 is the nightly theme.
    private int getThemeId(String theme) {
        // A name that matches none of the compared entries keeps this default of 1, the same flag
        // as the first entry.
        int theme_id = 1;
        if (theme.equals(themes[0])) {
            theme_id = 1;
        } else if (theme.equals(themes[1])) {
            theme_id = 128;
        } else if (theme.equals(themes[2])) {
            theme_id = 8;
        } else if (theme.equals(themes[3])) {
            theme_id = 1024;
        } else if (theme.equals(themes[4])) {
            theme_id = 256;
        } else if (theme.equals(themes[5])) {
            theme_id = 512;
        } else if (theme.equals(themes[6])) {
            theme_id = 16;
        } else if (theme.equals(themes[7])) {
            theme_id = 4;
        } else if (theme.equals(themes[8])) {
            theme_id = 2;
        } else if (theme.equals(themes[9])) {
            theme_id = 32;
        } else if (theme.equals(themes[10])) {
            theme_id = 64;
        } else if (theme.equals(themes[11])) {
            theme_id = 2048;
        }
        return theme_id;
    }

    private int getThemeId() {
        return mThemeId;
    }

    /**
     * Maps a generic color id to its theme-specific id. The theme_color, theme_color_dark and
     * theme_color_light ids each pick one of twelve palette colors by flag. The other known ids
     * choose a nightly variant for flag 2048 and a daily one otherwise. The flags are powers of
     * two but are compared by equality here, never combined as bits.
     */
    private int changeThemeColor(int id) {
        if (id == R.color.theme_color) {
            switch (getThemeId()) {
                case 128:
                    id = R.color.blue_apec;
                    break;
                case 2:
                    id = R.color.yellow_dansui;
                    break;
                case 512:
                    id = R.color.cyan_douban;
                    break;
                case 1:
                    id = R.color.blue_fuubo;
                    break;
                case 256:
                    id = R.color.black_gaoduan;
                    break;
                case 1024:
                    id = R.color.red_china;
                    break;
                case 64:
                    id = R.color.purple_mensao;
                    break;
                case 32:
                    id = R.color.pink_naocan;
                    break;
                case 16:
                    id = R.color.green_wandou;
                    break;
                case 4:
                    id = R.color.orange_xiaomi;
                    break;
                case 8:
                    id = R.color.grey_wumai;
                    break;
                case 2048:
                    id = R.color.nightly;
                    break;
                // An unknown flag, such as the initial 0, leaves theme_color unresolved, so the
                // base resource value is used.
                default:
                    break;
            }
        } else if (id == R.color.theme_color_dark) {
            switch (getThemeId()) {
                case 128:
                    id = R.color.blue_apec_dark;
                    break;
                case 2:
                    id = R.color.yellow_dansui_dark;
                    break;
                case 512:
                    id = R.color.cyan_douban_dark;
                    break;
                case 1:
                    id = R.color.blue_fuubo_dark;
                    break;
                case 256:
                    id = R.color.black_gaoduan_dark;
                    break;
                case 1024:
                    id = R.color.red_china_dark;
                    break;
                case 64:
                    id = R.color.purple_mensao_dark;
                    break;
                case 32:
                    id = R.color.pink_naocan_dark;
                    break;
                case 16:
                    id = R.color.green_wandou_dark;
                    break;
                case 4:
                    id = R.color.orange_xiaomi_dark;
                    break;
                case 8:
                    id = R.color.grey_wumai_dark;
                    break;
                case 2048:
                    id = R.color.nightly_dark;
                    break;
                default:
                    break;
            }
        } else if (id == R.color.theme_color_light) {
            switch (getThemeId()) {
                case 128:
                    id = R.color.blue_apec_light;
                    break;
                case 2:
                    id = R.color.yellow_dansui_light;
                    break;
                case 512:
                    id = R.color.cyan_douban_light;
                    break;
                case 1:
                    id = R.color.blue_fuubo_light;
                    break;
                case 256:
                    id = R.color.black_gaoduan_light;
                    break;
                case 1024:
                    id = R.color.red_china_light;
                    break;
                case 64:
                    id = R.color.purple_mensao_light;
                    break;
                case 32:
                    id = R.color.pink_naocan_light;
                    break;
                case 16:
                    id = R.color.green_wandou_light;
                    break;
                case 4:
                    id = R.color.orange_xiaomi_light;
                    break;
                case 8:
                    id = R.color.grey_wumai_light;
                    break;
                case 2048:
                    id = R.color.nightly_light;
                    break;
                default:
                    break;
            }
        } else if (R.color.window_background_color == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.window_background_color_nightly;
                    break;
                default:
                    id = R.color.window_background_color_daily;
                    break;
            }
        } else if (R.color.timeline_text_color == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.timeline_text_color_nightly;
                    break;
                default:
                    id = R.color.timeline_text_color_daily;
                    break;
            }
        } else if (R.color.timeline_text_color_count == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.timeline_text_color_count_nightly;
                    break;
                default:
                    id = R.color.timeline_text_color_count_daily;
                    break;
            }
        } else if (R.color.timeline_text_color_source == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.timeline_text_color_source_nightly;
                    break;
                default:
                    id = R.color.timeline_text_color_source_daily;
                    break;
            }

        } else if (R.color.timeline_text_color_status == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.timeline_text_color_status_nightly;
                    break;
                default:
                    id = R.color.timeline_text_color_status_daily;
                    break;
            }
        } else if (R.color.timeline_text_color_retweet == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.timeline_text_color_retweet_nightly;
                    break;
                default:
                    id = R.color.timeline_text_color_retweet_daily;
                    break;
            }
        } else if (R.color.timeline_markline == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.timeline_markline_nightly;
                    break;
                default:
                    id = R.color.timeline_markline_daily;
                    break;
            }
        } else if (R.color.divider_color == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.divider_color_nightly;
                    break;
                default:
                    id = R.color.divider_color_daily;
                    break;
            }
        } else if (R.color.weibodetail_header_background == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.weibodetail_header_background_nightly;
                    break;
                default:
                    // In day themes the detail header uses the palette color. This recursive call
                    // resolves theme_color, so with flag 16 it returns green_wandou.
                    id = changeThemeColor(R.color.theme_color);
                    break;
            }
        } else if (R.color.weibodetail_comment == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.weibodetail_comment_nightly;
                    break;
                default:
                    id = R.color.weibodetail_comment_daily;
                    break;
            }
        } else if (R.color.weibodetail_comment_name == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.weibodetail_comment_name_nightly;
                    break;
                default:
                    id = R.color.weibodetail_comment_name_daily;
                    break;
            }
        } else if (R.color.weibodetail_comment_source == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.weibodetail_comment_source_nightly;
                    break;
                default:
                    id = R.color.weibodetail_comment_source_daily;
                    break;
            }
        } else if (R.color.preference_title_color == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.preference_title_color_nightly;
                    break;
                default:
                    id = R.color.preference_title_color_daily;
                    break;
            }
        } else if (R.color.preference_summary_color == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.preference_summary_color_nightly;
                    break;
                default:
                    id = R.color.preference_summary_color_daily;
                    break;
            }
        } else if (R.color.weibodetail_tab == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.weibodetail_tab_color_nightly;
                    break;
                default:
                    id = R.color.weibodetail_tab_color_daily;
                    break;
            }
        } else if (R.color.timeline_link_color == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.timeline_link_color_nightly;
                    break;
                default:
                    id = R.color.timeline_link_color_daily;
                    break;
            }
        } else if (R.color.weibodetail_tab_text_color_selected == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.weibodetail_tab_text_color_selected_nightly;
                    break;
                default:
                    id = R.color.weibodetail_tab_text_color_selected_daily;
                    break;
            }
        } else if (R.color.weibodetail_tab_text_color_unselected == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.weibodetail_tab_text_color_unselected_nightly;
                    break;
                default:
                    id = R.color.weibodetail_tab_text_color_unselected_daily;
                    break;
            }
        } else if (R.color.theme_color_tint == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.nightly_ic_tint;
                    break;
                default:
                    // Outside nightly mode, icons are tinted with the palette color itself, so the
                    // listed icons take on the selected theme's main color.
                    id = changeThemeColor(R.color.theme_color);
                    break;
            }
        } else if (R.color.menu_text == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.menu_text_nightly;
                    break;
                default:
                    id = R.color.menu_text_daily;
                    break;
            }
        }else if (R.color.key_fuubo == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.key_fuubo_nightly;
                    break;
                default:
                    // In day themes this key color uses the darker palette shade. For example,
                    // flag 1024 resolves to red_china_dark.
                    id = changeThemeColor(R.color.theme_color_dark);
                    break;
            }
        } else if (R.color.weiboeditor_bottom_bar == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.weiboeditor_bottom_bar_nightly;
                    break;
                default:
                    id = R.color.weiboeditor_bottom_bar_daily;
                    break;
            }
        } else if (R.color.default_text_color == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.default_text_color_nightly;
                    break;
                default:
                    id = R.color.default_text_color_daily;
                    break;
            }
        } else if (R.color.drawer_text == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.drawer_text_nightly;
                    break;
                default:
                    id = R.color.drawer_text_daily;
                    break;
            }
        } else if (R.color.drawer_group_unselected == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.drawer_group_unselected_nightly;
                    break;
                default:
                    id = R.color.drawer_group_unselected_daily;
                    break;
            }
        } else if (R.color.drawer_group_selected == id) {
            switch (getThemeId()) {
                case 2048:
                    id = R.color.drawer_group_selected_nightly;
                    break;
                default:
                    // A selected drawer group is shown in the palette color in day themes, while
                    // the unselected one uses a fixed daily color.
                    id = changeThemeColor(R.color.theme_color);
                    break;
            }
        }
        // Ids that match no branch, such as any non-theme color, come back unchanged.
        return id;
    }

    /**
     * True only when the last theme name received matched the nightly entry.
     */
    public boolean isNightlyMode() {
        return getThemeId() == 2048;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Reacts only to the theme observable with a non-null payload. Other observables, or a
        // null payload, leave the current flag untouched.
        if (Themes.THEME_OBSERVABLE.equals(observable) && data != null) {
            // The payload must be a String theme name, and the cast throws if it is anything else.
            // A name outside the known entries results in flag 1.
            String themeName = (String) data;
            mThemeId = getThemeId(themeName);
        }
    }
}
