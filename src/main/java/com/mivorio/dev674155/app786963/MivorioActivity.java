/*
 * Runs every screen's setup in a fixed order in onCreate: theme overrides for detail screens, then
 * the subclass's layout, then the toolbar as action bar with Up shown only when a parent resolves.
 * Up handling and ParentChecker share parentClassName, which returns the first listed name, other
 * than the screen itself, that is declared as an activity of this app.
 */
package com.mivorio.dev674155.app786963;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens: applies a detail screen's theme overrides, lays out the
 * content, makes the layout's toolbar the action bar and offers Up when a parent is reachable.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    /** Names of the activities this screen may go up to, the first one reachable wins. */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** The style laid over a detail screen's theme. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied before super.onCreate so the overrides are in force when the window and
            // views are built from the theme.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            // Subclasses that enable the toolbar must have R.id.toolbar in their layout;
            // setSupportActionBar makes getSupportActionBar non-null for the next line.
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        String parent = ParentChecker.parentClassName(this);
        // No parent resolves, so returning false leaves Up unhandled.
        if (parent == null) {
            return false;
        }
        Intent up = new Intent().setClassName(this, parent);
        // CLEAR_TOP brings an existing parent forward and removes the screens above it instead of
        // stacking a new copy; finish then drops this screen.
        up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(up);
        finish();
        return true;
    }

    /**
     * Tells whether a screen has a parent to go up to: another activity of this app named in
     * its getParentClassNamesArray().
     */
    public static class ParentChecker {
        /** The theme family does not change the answer. */
        public boolean isParentReachable(MivorioActivity activity, String themeFamily) {
            return parentClassName(activity) != null;
        }

        static String parentClassName(MivorioActivity activity) {
            for (String name : activity.getParentClassNamesArray()) {
                if (name.equals(activity.getClass().getName())) {
                    continue;
                }
                try {
                    // Throws NameNotFoundException for a name not declared as an activity in the
                    // manifest, so such names are skipped; e.g. names {this screen, A, B} with
                    // only B declared yield B.
                    activity.getPackageManager().getActivityInfo(
                            new ComponentName(activity, name), 0);
                    return name;
                } catch (PackageManager.NameNotFoundException e) {
                    // Not an activity of this app.
                }
            }
            return null;
        }
    }
}
