package com.myapp.New.York.City.Hd.Wallpapers;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. onCreate sets the subclass's content view, so a subclass finds its
 * views after super.onCreate. The action bar shows Up only where the screen's parent is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) actionBar.hide();
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected abstract void setContentView();

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    // Named for analytics, which the app does not build.
    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    // The app keeps the theme's window colours.
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** Fully qualified class names of the screens this one returns to. */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isParentReachable() {
        return false;
    }

    // Ads are loaded by AdManager; a screen reloads its own here.
    public void onDelayedAdLoad() {
    }

    protected boolean isDetailActivity() {
        return false;
    }

    public static class ParentChecker {
        /**
         * A parent is reachable when one of the activity's parent class names names a class of
         * the app. The app has a single navigation style, so the style changes nothing.
         */
        public boolean isReachable(AndromoActivity activity, String navigationStyle) {
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    Class.forName(className);
                    return true;
                } catch (ClassNotFoundException e) {
                    // not part of this app
                }
            }
            return false;
        }
    }
}
