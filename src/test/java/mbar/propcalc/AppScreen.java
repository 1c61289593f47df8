package mbar.propcalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity started from the launcher, used as a person would: typing into its fields and clicking its views. */
final class AppScreen {
    /**
     * type() fills the fields in this order: 1_1, 1_2, 2_1, 2_2.
     */
    static final int[] FIELDS = {R.id.main_value_1_1, R.id.main_value_1_2, R.id.main_value_2_1, R.id.main_value_2_2};

    final ActivityController<MainActivity> controller;
    MainActivity activity;

    AppScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
    }

    /** Recreates the activity, as a rotation does, and goes on with the new one. */
    void recreate() {
        // Keep only the new activity from here on. The old reference belongs to the destroyed
        // instance.
        activity = controller.recreate().get();
        idle();
    }

    /** Types the four values into the fields, in order. */
    void type(String... values) {
        // values needs at least four entries, or this throws ArrayIndexOutOfBoundsException. Any
        // extra entries are ignored.
        for (int i = 0; i < FIELDS.length; i++) {
            textView(FIELDS[i]).setText(values[i]);
        }
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper lets the work posted by the click run before the caller checks
        // anything.
        idle();
    }

    TextView textView(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return textView(id).getText().toString();
    }

    int image(int id) {
        // This searches the decor view, so views outside the activity's content are found too.
        return imageOf(activity.getWindow().getDecorView(), id);
    }

    /** Pauses, stops and destroys the activity, so the process lifecycle sees it go. */
    void close() {
        // Going through stop and destroy lets the process lifecycle report the app in the
        // background.
        controller.pause().stop().destroy();
        idle();
    }

    static void idle() {
        // Runs every task now due on the main looper. Delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog latestDialog() {
        // Null when no dialog has been shown in the current test.
        return ShadowDialog.getLatestDialog();
    }

    /** The text of a view in the latest dialog. */
    static String dialogText(int id) {
        return textOf(latestDialog().getWindow().getDecorView(), id);
    }

    /** The text of the view with this id inside the given one. */
    static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The drawable resource that the image view with this id inside the given one shows. */
    static int imageOf(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void clickInDialog(int id) {
        // The view is looked up in the dialog itself, not in the activity.
        View view = latestDialog().findViewById(id);
        view.performClick();
        idle();
    }
}
