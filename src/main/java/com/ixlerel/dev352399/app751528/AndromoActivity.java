package com.ixlerel.dev352399.app751528;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate sets the screen's layout through the no-arg setContentView()
 * hook, puts the layout's Toolbar in the action bar's place and offers Up navigation to the first
 * class of getParentClassNamesArray() when isParentReachable() says so.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen can navigate Up: its first parent class name must name an activity of
     * this package. The style family names the look of the Up arrow; only "material" has one.
     */
    public static class ReachabilityChecker {
        public boolean isReachable(Activity activity, String style) {
            if (!"material".equals(style) || !(activity instanceof AndromoActivity)) {
                return false;
            }
            Intent parent = ((AndromoActivity) activity).getParentIntent();
            return parent != null && parent.resolveActivity(activity.getPackageManager()) != null;
        }
    }

    protected Toolbar toolbar;

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return "";
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /** The style laid over the theme of a detail screen. */
    protected int getDetailOverridesResId() {
        return 0;
    }

    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isParentReachable() {
        return false;
    }

    /** Called with the toolbar's colours once known; -1 means no colour. */
    protected void onToolbarSwatchReady(int statusBarColor, int toolbarAccentColor) {
    }

    /** Called once the screen is shown, for ads that load after the content. */
    public void onDelayedAdLoad() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity() && getDetailOverridesResId() != 0) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(AppConfig.getThemeColor(this));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isToolbarEnabled() && toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null && isParentReachable()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onDelayedAdLoad();
                }
            }
        });
    }

    /** The title shows in the toolbar, which stands as the action bar. */
    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /** The base adds no items of its own to the screen's menu. */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addBaseItems) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            startActivity(getParentIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    Intent getParentIntent() {
        String[] parents = getParentClassNamesArray();
        if (parents == null || parents.length == 0 || parents[0].isEmpty()) {
            return null;
        }
        return new Intent().setClassName(this, parents[0]);
    }
}
