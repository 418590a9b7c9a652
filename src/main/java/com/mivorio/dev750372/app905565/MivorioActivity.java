/*
 * Base screen whose onCreate runs three steps in order. It may layer a detail style over the
 * theme, then has the subclass set its layout, then installs the layout's toolbar as the action
 * bar with an Up arrow when a parent is reachable. The subclass supplies the answers through its
 * abstract hooks. The order matters: the style must be in the theme before super.onCreate, and the
 * layout must exist before the toolbar is looked up.
 */
package com.mivorio.dev750372.app905565;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: lays out the subclass's content and sets up its toolbar. Up
 * navigation goes to the parent activity that the manifest names.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // true lets the style's values override those already in the theme.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            // The view with id toolbar is taken as a support Toolbar, and the cast fails if it is
            // another view type.
            setSupportActionBar(findViewById(R.id.toolbar));
            final ActionBar actionBar = getSupportActionBar();
            // getSupportActionBar can return null, so the Up arrow is enabled only when a bar
            // exists.
            if (actionBar != null && isParentReachable()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /** Sets the subclass's layout as the content view. */
    protected abstract void setContentView();

    public void setToolbarTitle(final int titleResId) {
        setTitle(titleResId);
    }

    /** @return the style applied over the theme of a detail activity */
    protected int getDetailOverridesResId() {
        // Protected and overridable, so a subclass can pick another detail style.
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** Called when ads may be loaded after the screen has shown. */
    public void onDelayedAdLoad() {
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /** @return the class names of the activities that Up may lead to */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Tells whether an activity has a parent to go up to.
     */
    public static class NavigationHelper {

        /**
         * @return true when a class named in the activity's parent class names exists and is not
         * the activity itself
         */
        public boolean isParentReachable(final MivorioActivity activity, final String themeName) {
            // Returns on the first name that loads and is a different class. Names absent from the
            // build are skipped, and an empty array, or names that all fail or all name the
            // activity itself, give false.
            for (final String className : activity.getParentClassNamesArray()) {
                try {
                    if (Class.forName(className) != activity.getClass()) {
                        return true;
                    }
                } catch (ClassNotFoundException e) {
                    // not in this build: try the next name
                }
            }
            return false;
        }
    }
}
