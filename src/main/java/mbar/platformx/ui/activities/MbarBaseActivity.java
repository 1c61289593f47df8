package mbar.platformx.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import d.a.callback.Consumer;
import d.a.callback.SafeCalls;
import d.a.event.TriggerEvent;
import app.util.Logger;
import app.util.Logs;
import d.a.rating.RatingPrompt;

import java.util.ArrayList;
import java.util.List;

import mbar.platformx.data.ActivityPreferenceStore;
import mbar.platformx.data.ActivitySettings;
import mbar.platformx.ui.AppStateListener;
import mbar.platformx.ui.LifecycleTriggers;
import mbar.platformx.ui.PlatformApplication;
import mbar.platformx.ui.theme.Theme;
import mbar.platformx.ui.theme.ThemeManager;

/**
 * Base class for all activities in Platform X apps.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class MbarBaseActivity extends AppCompatActivity implements Logger, AppStateListener {

    private boolean optionsReady = false;
    /**
     * The settings for this activity, used to store information.
     */
    private ActivitySettings dataStore = null;
    /**
     * The preference store for this activity, to read the user's preferences.
     */
    private ActivityPreferenceStore settingsStore = null;
    /**
     * The theme that was applied last.
     */
    private Theme appliedState = null;

    //
    // PLATFORM X THEME
    //

    /**
     * Synchronize the theme.
     *
     * @param switchTheme If {@code true}, the current theme is switched to, else it is applied.
     */
    private void syncTheme(boolean switchTheme) {
        // The theme objects are compared by identity, so the theme is re-applied only when
        // ThemeManager hands back a different instance from the one applied last.
        if (ThemeManager.getTheme() != appliedState) {
            // This field is recorded before the switch is applied, so a switch that fails or
            // restarts the activity does not make the next sync try the same theme again.
            appliedState = ThemeManager.getTheme();
            // onCreate passes false, which applies the theme before the window is built. onResume
            // passes true, which switches an already visible activity to a theme that changed
            // while it was paused.
            if (switchTheme) {
                ThemeManager.switchTheme(this, ThemeManager.getTheme());
            } else {
                ThemeManager.applyTheme(this);
            }
        }
    }

    /**
     * The theme state.
     */
    @NonNull
    private Theme state = ThemeManager.getTheme();

    /**
     * Return the state.
     *
     * @return The state.
     */
    @NonNull
    public final Theme getState() {
        return state;
    }

    //
    // PERMISSIONS
    //

    /**
     * All mandatory permissions.
     */
    private final List<String> mandatoryPermissions = new ArrayList<>();
    /**
     * All permissions.
     */
    private final List<String> allPermissions = new ArrayList<>();
    /**
     * The list of mandatory permissions that were denied.
     */
    private final List<String> deniedMandatoryPermissions = new ArrayList<>();

    /**
     * If {@code true}, the warning about a request code conflict is skipped for the next permission result.
     */
    private boolean permissionConflictWarned = false;

    /**
     * The list of optional permissions that were denied.
     */
    private final List<String> deniedOptionalPermissions = new ArrayList<>();
    /**
     * The callback which is triggered if permissions have been granted (or not).
     */
    private Consumer<Boolean> permissionsState = null;

    //
    // INITIALIZATION
    //

    /**
     * Get the app as an {@link PlatformApplication} object.
     *
     * @return The application.
     */
    @NonNull
    public PlatformApplication getMbarApplication() {
        return (PlatformApplication) getApplication();
    }

    //
    // MBAR OVERRIDES
    //

    /**
     * Return the bar style for the current theme.
     *
     * @return The style.
     * @see ThemeManager
     * @see Theme
     */
    public int getBarStyle() {
        return getState().getDefaultBarStyle();
    }

    /**
     * Check if the current application is a {@link PlatformApplication}.
     *
     * @return {@code true} if it is, else {@code false}.
     */
    public boolean isMbarApplication() {
        // The instanceof check is false for null on its own, so the null check in front of it only
        // skips a second call to getApplication.
        return getApplication() != null && getApplication() instanceof PlatformApplication;
    }

    //
    // UI UPDATES
    //

    /**
     * Report missing permissions to the user and react in an appropriate way answering the given parameters.
     *
     * @param mandatory The list of mandatory permission which are missing.
     * @param optional  The list of optional permissions which are missing.
     */
    protected void reportMissingPermissions(@NonNull List<String> mandatory, @NonNull List<String> optional) {
        if (!optional.isEmpty()) {
            warn("Missing one or more optional permissions. Prompt the user and explain.");
        }
        if (!mandatory.isEmpty()) {
            warn("Missing one or more mandatory permissions. App must quit.");
        }
    }

    /**
     * Do some work after a layout has been set up.
     */
    @CallSuper
    protected void onLayoutReady() {
        // Do nothing
    }

    //
    // INITIALIZATION
    //

    /**
     * Initialize all required views for the current activity (to get them via {@code findViewById}).
     */
    @SuppressWarnings({"EmptyMethod", "WeakerAccess"})
    protected abstract void initViews();

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);

        // Every way of attaching content goes through setupLayout, so the action bar and views are
        // set up again each time content changes.
        setupLayout();
    }

    @Override
    public void onScreenOn() {
        debug("%s: Screen On.", getClass().getSimpleName());
    }

    /**
     * Set up the window to match all requirements of this app.
     */
    protected void setupWindow() {
        // Both features are requested, so the bar comes from the support action bar rather than
        // the window title. Both calls throw if content has already been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public String getLogTag() {
        return Logs.tagOf(this);
    }

    /**
     * Check whether the current intent is <strong>NOT</strong> a launcher intent.
     * If the current intent is
     * <ul>
     * <li>{@code null} OR</li>
     * <li>any of the extracted action or categories is {@code null} OR</li>
     * <li>the action does not equal {@link Intent#ACTION_MAIN} OR</li>
     * <li>the categories does not contain {@link Intent#CATEGORY_LAUNCHER}</li>
     * </ul>
     * this method returns {@code true}, else {@code false}.
     *
     * @return {@code true} if the current intent is <strong>NOT</strong> a launcher intent, else {@code false}.
     */
    protected boolean isNotLauncherIntent() {
        // The null checks come before equals and contains, so an intent with no action or no
        // categories counts as a non-launcher intent and does not throw.
        return getIntent() == null || getIntent().getAction() == null || getIntent().getCategories() == null || !getIntent().getAction().equals(Intent.ACTION_MAIN) || !getIntent().getCategories().contains(Intent.CATEGORY_LAUNCHER);
    }

    @Override
    public void onBackground() {
        debug("%s: In background.", getClass().getSimpleName());
    }

    /**
     * Configure the action bar after it has been gotten.
     *
     * @param actionBar The action bar.
     */
    @CallSuper
    protected void configureActionBar(@NonNull ActionBar actionBar) {
    }

    @Override
    public void info(String format, Object... vararg) {
        Logs.info(this, format, vararg);
    }

    @Override
    public void error(String format, Object... vararg) {
        Logs.error(this, format, vararg);
    }

    @Override
    public void logException(Throwable exception) {
        Logs.logException(this, exception);
    }

    @Override
    public void onForeground() {
        debug("%s: In foreground.", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only the root of the task gets the transition suppressed, so leaving the last activity
        // back to the home screen shows no animation. Other back navigations keep the default
        // animation.
        if (isTaskRoot()) {
            info("Returning to desktop.");
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes handled in place reuse the same layout pass, so
        // configureActionBar, initViews and onLayoutReady may run many times per activity and must
        // be safe to repeat.
        setupLayout();
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info("Creating %s", getClass().getSimpleName());
        registerTriggers();
        // The stores are created only once the app has started. If it has not, dataStore and
        // settingsStore stay null for the whole life of this activity.
        if (PlatformApplication.isAppStarted()) {
            dataStore = ActivitySettings.forActivity(this);
            settingsStore = ActivityPreferenceStore.forActivity(this);
        }
        syncTheme(false);
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        info("Destroying %s", getClass().getSimpleName());
        unregisterTriggers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();
        info("Pausing %s", getClass().getSimpleName());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The application is checked first, so a host application that is not a
        // PlatformApplication never reaches the cast in getMbarApplication.
        if(isMbarApplication() && getMbarApplication().isRatingEnabled()) {
            RatingPrompt.of(this).showIfDue();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 10 belongs to this class. The error is logged for every such result unless
        // permissionConflictWarned was set, and the flag is reset after every result, so it
        // suppresses the warning only once.
        if (!permissionConflictWarned && requestCode == 10) {
            error("Usage of request code %d causes a conflict between the platform library and your code! Change the request code for permissions to a value of 1000 or greater!", 10);
        }
        permissionConflictWarned = false;
        if (requestCode == 10) {
            deniedMandatoryPermissions.clear();
            deniedOptionalPermissions.clear();
            // The loop assumes grantResults has the same length as permissions, one entry for
            // each. Any permission that is not listed as mandatory, including one that was never
            // registered, counts as optional.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (mandatoryPermissions.contains(permissions[i])) {
                        deniedMandatoryPermissions.add(permissions[i]);
                    } else {
                        deniedOptionalPermissions.add(permissions[i]);
                    }
                }
            }
            // The callback runs before reportMissingPermissions. It receives true only when
            // nothing was denied, and an empty result also gives true. permissionsState may be
            // null, which is why the call goes through SafeCalls.
            SafeCalls.acceptSafely(permissionsState, deniedMandatoryPermissions.isEmpty() && deniedOptionalPermissions.isEmpty());
            reportMissingPermissions(deniedMandatoryPermissions, deniedOptionalPermissions);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        info("Resuming %s", getClass().getSimpleName());
        syncTheme(true);
    }

    /**
     * Sets up the layout (or its updates) for the current state of the current theme. This function must only be called
     * after a layout has been set up using {@link #setContentView(int)} or a similar function.
     */
    private void setupLayout() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A subclass may configure the action bar first. The up-button flag is then forced on
            // for any activity that was not started from the launcher.
            configureActionBar(actionBar);

            if (isNotLauncherIntent()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // initViews runs after the action bar is set up, and onLayoutReady runs after initViews,
        // so the hook sees views that are already bound.
        initViews();

        onLayoutReady();
    }


    @CallSuper
    @Override
    protected void onStart() {
        super.onStart();
        info("Starting %s", getClass().getSimpleName());
    }


    @CallSuper
    @Override
    protected void onStop() {
        super.onStop();
        info("Stopping %s", getClass().getSimpleName());
    }

    @Override
    public void debug(String format, Object... vararg) {
        Logs.debug(this, format, vararg);
    }

    @Override
    public void warn(String format, Object... vararg) {
        Logs.warn(this, format, vararg);
    }

    @Override
    public void errorWithCause(Throwable exception, String format, Object... vararg) {
        Logs.errorWithCause(this, exception, format, vararg);
    }

    @CallSuper
    @Override
    public void onTrigger(TriggerEvent event) {
        LifecycleTriggers.dispatch(this, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        setupLayout();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        setupLayout();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        setupLayout();
    }

    @Override
    public void onScreenOff() {
        debug("%s: Screen Off.", getClass().getSimpleName());
    }

    @Override
    public void unregisterTriggers() {
        LifecycleTriggers.unregister(this);
    }

    @Override
    public void registerTriggers() {
        LifecycleTriggers.register(this);
    }
}
