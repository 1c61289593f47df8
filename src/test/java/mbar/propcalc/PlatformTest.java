/*
 * Checks the app's platform behaviour end to end under AppTestRunner. It covers the theme toggle
 * and its restore at start, release notes shown once per major and minor version, and the rating
 * counter with its prompt. It also covers the bar's mail, website and store buttons, the
 * background, foreground and screen triggers that both the application and the activity log, and
 * permission results. Stored counters and flags are read and set through a detached preference
 * store. A private field is set by reflection where a test must move time back.
 */
package mbar.propcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import app.util.EmailSender;
import common.base.AppIds;
import d.a.event.TriggerBus;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import mbar.platformx.data.ActivityPreferenceStore;
import mbar.platformx.data.ActivitySettings;
import mbar.platformx.ui.PlatformApplication;
import mbar.platformx.ui.controls.MbarBar;
import mbar.platformx.ui.dialog.ReleaseNotes;
import mbar.platformx.ui.theme.ThemeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class PlatformTest {
    private static PropCalcApplication app() {
        // The Robolectric application is this app's own class, so a test can call onCreate again.
        return (PropCalcApplication) RuntimeEnvironment.getApplication();
    }

    private static ActivitySettings store() {
        // The store holding the release-notes flags and the rating counter; it is kept apart from
        // ActivitySettings.getDefault.
        return ActivityPreferenceStore.createDetached();
    }

    /** Past the delay after which the process lifecycle reports the app in the background. */
    private static void idleIntoBackground() {
        // Advances the main looper's clock by one second and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only each entry's message text, so tests match whole messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void themeButtonStoresTheOtherThemeAndRestartsInItAndAStartRestoresIt() {
        AppScreen screen = new AppScreen();
        // The theme button stores 1 under currentTheme, finishes the activity and starts it again.
        screen.click(R.id.toolbar_button_theme);
        assertEquals(1, ActivitySettings.getDefault().getInt("currentTheme", 0));
        assertTrue(screen.activity.isFinishing());

        Intent restart = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        ActivityController<MainActivity> light = Robolectric.buildActivity(MainActivity.class, restart).setup();
        TypedValue back = new TypedValue();
        // The restart intent builds the new activity, whose theme resolves theme_backColor to the
        // light theme's colour.
        light.get().getTheme().resolveAttribute(R.attr.theme_backColor, back, true);
        assertEquals(0xFFFFFFFF, back.data);
        light.pause().stop().destroy();
        screen.close();

        // Forcing the dark theme and running onCreate again shows that start-up restores the
        // stored light theme.
        ThemeManager.setTheme(ThemeManager.darkTheme);
        app().onCreate();
        assertSame(ThemeManager.lightTheme, ThemeManager.getTheme());
    }

    @Test
    public void releaseNotesAreSilentOnTheFirstRunThenShownOncePerVersion() {
        AppScreen first = new AppScreen();
        // The first run shows no release notes, yet marks version 1.0 as seen.
        assertNull(AppScreen.latestDialog());
        assertTrue(store().getBoolean("releaseNotes_1.0", false));
        first.close();

        // Unmarking 1.0 makes the next start show the notes.
        store().putBoolean("releaseNotes_1.0", false);
        AppScreen second = new AppScreen();
        Dialog notes = AppScreen.latestDialog();
        assertEquals("New in version 1.0", AppScreen.dialogText(AppIds.dialogTitle));
        // The notes list has four rows, and the first text view with that id holds the first note.
        assertEquals(4, ((LinearLayout) notes.findViewById(AppIds.releaseNotesList)).getChildCount());
        assertEquals("Direct and inverse proportions", AppScreen.dialogText(AppIds.releaseNoteText));
        AppScreen.clickInDialog(AppIds.releaseNotesOkButton);
        assertFalse(notes.isShowing());
        second.close();

        // A third start shows nothing new, so the latest dialog is still the earlier notes dialog.
        new AppScreen().close();
        assertSame(notes, AppScreen.latestDialog());
    }

    @Test
    public void releaseNotesCountOnlyMajorAndMinor() {
        AppScreen screen = new AppScreen();
        // With version name 2.3.1, the title and the seen flag use 2.3, without the patch part.
        shadowOf(screen.activity.getPackageManager()).getInternalMutablePackageInfo("mbar.propcalc").versionName = "2.3.1";
        ReleaseNotes notes = ReleaseNotes.create(screen.activity);
        notes.showReleaseNotes("* A fix");
        assertEquals("New in version 2.3", AppScreen.dialogText(AppIds.dialogTitle));
        assertTrue(notes.hasSeenVersion("2.3"));
        assertFalse(notes.hasSeenVersion("2.3.1"));
        screen.close();
    }

    @Test
    public void ratingCounterCountsStartsAndLateReturnsThenPromptsOnce() throws Exception {
        // The application's own start has already counted once, before any activity.
        assertEquals(1, store().getInt("AppRatingCounter", 0));
        AppScreen screen = new AppScreen();
        screen.close();
        idleIntoBackground();
        // Eleven minutes idle after going to the background makes the next start a late return,
        // which brings the counter to 2.
        setLastActiveMinutesAgo(11);
        screen = new AppScreen();
        assertEquals(2, store().getInt("AppRatingCounter", 0));
        // A count of 2 is too low for the prompt.
        assertNull(AppScreen.latestDialog());
        screen.close();

        // A counter of 5 makes the next start show the rating prompt.
        store().putInt("AppRatingCounter", 5);
        screen = new AppScreen();
        assertEquals("Rate PropCalc", AppScreen.dialogText(AppIds.dialogTitle));
        Dialog prompt = AppScreen.latestDialog();
        AppScreen.clickInDialog(R.id.mbar_ratinghelper_button_rate);
        assertFalse(prompt.isShowing());
        Intent store = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=mbar.propcalc", store.getDataString());
        // Rating opens the store page for the package and sets the counter to -1.
        assertEquals(-1, store().getInt("AppRatingCounter", 0));
        screen.close();

        store().putInt("AppRatingCounter", 5);
        screen = new AppScreen();
        prompt = AppScreen.latestDialog();
        AppScreen.clickInDialog(R.id.mbar_ratinghelper_button_no);
        assertFalse(prompt.isShowing());
        // Declining closes the prompt and opens nothing.
        assertNull(shadowOf(screen.activity).getNextStartedActivity());

        setLastActiveMinutesAgo(11);
        TriggerBus.trigger(this, "mbar.trigger.app.lifecycle.foreground");
        // After declining, even a late foreground trigger leaves the counter at -1.
        assertEquals(-1, store().getInt("AppRatingCounter", 0));
        screen.close();
    }

    private static void setLastActiveMinutesAgo(int minutes) throws Exception {
        // lastActiveTime is a private field of PlatformApplication. Setting it to now minus the
        // minutes makes the app seem idle that long.
        Field field = PlatformApplication.class.getDeclaredField("lastActiveTime");
        field.setAccessible(true);
        // The long factor keeps the product in range; 11 minutes gives 660000 ms.
        field.setLong(app(), System.currentTimeMillis() - minutes * 60_000L);
    }

    @Test
    public void mbarBarButtonsOpenMailWebsiteAndStore() {
        AppScreen screen = new AppScreen();
        screen.click(R.id.mbar_contact_button);
        // Contact opens a chooser around a mail intent carrying the feedback address, a subject,
        // and a body that starts with the app name and version.
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@propcalc.invalid", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Message from PropCalc", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sent from PropCalc 1.0."));
        Uri log = Uri.parse("content://mbar.propcalc/log");
        // A list of attachment URIs passed here comes back as the mail intent's EXTRA_STREAM.
        EmailSender.create(screen.activity).sendEmailWithAttachments(new String[] {"a@propcalc.invalid"}, null, "", "", new ArrayList<>(List.of(log)));
        mail = shadowOf(screen.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(log, mail.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.click(R.id.mbar_homepage_button);
        assertEquals("https://propcalc.invalid/", shadowOf(screen.activity).getNextStartedActivity().getDataString());
        // The store and rate buttons both open the store page for the package name.
        for (int button : new int[] {R.id.mbar_playstore_button, R.id.mbar_rate_app_button}) {
            screen.click(button);
            assertEquals("market://details?id=mbar.propcalc", shadowOf(screen.activity).getNextStartedActivity().getDataString());
        }

        // An MbarBar built with barSize 1 has a small title bar, and hiding it sets that view to
        // GONE.
        MbarBar small = new MbarBar(screen.activity, Robolectric.buildAttributeSet().addAttribute(R.attr.barSize, "1").build());
        small.setTitleBarVisibility(false);
        assertEquals(View.GONE, small.findViewById(R.id.mbar_bar_small_title_bar).getVisibility());
        screen.close();
    }

    @Test
    public void backgroundForegroundAndScreenTriggersReachTheAppAndTheActivity() {
        AppScreen screen = new AppScreen();
        // Pausing, stopping, then idling past the delay makes both the application and the
        // activity log the background trigger.
        screen.controller.pause().stop();
        idleIntoBackground();
        assertTrue(logs("PropCalcApplication").contains("PropCalcApplication: In background."));
        assertTrue(logs("MainActivity").contains("MainActivity: In background."));

        ShadowLog.clear();
        // Starting and resuming again makes both log the foreground trigger.
        screen.controller.start().resume();
        AppScreen.idle();
        assertTrue(logs("PropCalcApplication").contains("PropCalcApplication: In foreground."));
        assertTrue(logs("MainActivity").contains("MainActivity: In foreground."));

        // Screen off and on broadcasts reach the application and the activity once the main looper
        // idles.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppScreen.idle();
        assertTrue(logs("PropCalcApplication").contains("PropCalcApplication: Screen Off."));
        assertTrue(logs("MainActivity").contains("MainActivity: Screen Off."));
        assertTrue(logs("PropCalcApplication").contains("PropCalcApplication: Screen On."));
        assertTrue(logs("MainActivity").contains("MainActivity: Screen On."));
        screen.close();
    }

    @Test
    public void permissionResultOfCode10ReportsTheDeniedOnesAsOptional() {
        AppScreen screen = new AppScreen();
        ShadowLog.clear();
        // Request code 10 with CAMERA denied logs the optional-permissions message and not the
        // mandatory one.
        screen.activity.onRequestPermissionsResult(10, new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        List<String> messages = logs("MainActivity");
        assertTrue(messages.contains("Missing one or more optional permissions. Prompt the user and explain."));
        assertFalse(messages.contains("Missing one or more mandatory permissions. App must quit."));

        ShadowLog.clear();
        // With every permission granted, no optional-permissions message is logged.
        screen.activity.onRequestPermissionsResult(10, new String[] {"android.permission.CAMERA"}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(logs("MainActivity").contains("Missing one or more optional permissions. Prompt the user and explain."));
        screen.close();
    }
}
