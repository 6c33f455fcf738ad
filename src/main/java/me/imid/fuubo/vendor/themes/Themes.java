package me.imid.fuubo.vendor.themes;

import java.util.Observable;
import java.util.Observer;

import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

/**
 * Tells the registered observers (the FuuboResources of each screen) the name of the chosen theme,
 * one of the pref_entries_theme entries.
 */
public class Themes {
    public static final ThemeObservable THEME_OBSERVABLE = new ThemeObservable();

    /**
     * Progress colours of the swipe-refresh spinners, in the current theme.
     */
    public static int[] getThemeColorsArray() {
        return new int[]{
                AppData.getColor(R.color.theme_color),
                AppData.getColor(R.color.theme_color_light),
                AppData.getColor(R.color.theme_color_dark)};
    }

    /**
     * Registers the observer and hands it the stored theme at once, so it starts in that theme.
     */
    public static void addObserver(Observer observer) {
        THEME_OBSERVABLE.addObserver(observer);
        observer.update(THEME_OBSERVABLE, getCurrentThemeName());
    }

    /**
     * Re-reads the stored theme and tells every observer.
     */
    public static void onThemeChanged() {
        onThemeChanged(getCurrentThemeName());
    }

    public static void onThemeChanged(String themeName) {
        THEME_OBSERVABLE.notifyThemeChanged(themeName);
    }

    private static String getCurrentThemeName() {
        return PreferenceUtils.getPrefString(AppData.getString(R.string.pref_key_theme),
                AppData.getString(R.string.pref_entries_theme_default_value));
    }

    public static class ThemeObservable extends Observable {
        private void notifyThemeChanged(String themeName) {
            setChanged();
            notifyObservers(themeName);
        }
    }
}
