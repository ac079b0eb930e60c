/*
 * Subclasses supply the theme check, the layout loading and the title, and setupScreen calls them
 * in a fixed order. getThemeResId picks the style from isDetailActivity. ActivityHelper reads a
 * screen's manifest theme through the package manager.
 */
package com.mivorio.dev623844.app705285;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. setupScreen applies the screen's theme, content view and title in
 * that order; the screens say which theme, layout and title they take.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether the theme that the manifest gives an activity has the given name; "none"
     * stands for no theme at all.
     */
    public static class ActivityHelper {
        public boolean check(Activity activity, String themeName) {
            try {
                // Flags 0 request no extra metadata; a component the package manager does not know
                // lands in the catch and counts as not matching.
                int theme = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
                // A zero theme id is compared as "none"; any other id is compared by its resource
                // entry name, so a theme declared as @style/AppTheme compares as "AppTheme".
                return themeName.equals(theme == 0 ? "none" : activity.getResources().getResourceEntryName(theme));
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /** Class names of the app's screens, the launcher's first. */
    public abstract String[] getActivityClasses();

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    /** True when the manifest gives this screen no theme: setupScreen then leaves the theme alone. */
    protected abstract boolean checkActivityHelper();

    protected abstract void loadContentView();

    protected boolean isRootScreen() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /** The theme setupScreen applies: a detail screen takes the unpinned detail style. */
    @Override
    public int getThemeResId() {
        return isDetailActivity() ? R.style.DetailOverrides_UnpinnedNoImage : R.style.AppTheme;
    }

    /** Screens that show ads load them again here. */
    public void refreshAds() {
    }

    protected void setupScreen() {
        // The theme must be set before loadContentView, because views inflated afterwards take
        // their attributes from it; the title is set last, once the content is in place.
        if (!checkActivityHelper())
            setTheme(getThemeResId());
        loadContentView();
        setTitle(getActivityTitle());
    }
}
