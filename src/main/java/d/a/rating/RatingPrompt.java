/*
 * Shows a rate-this-app dialog once the stored AppRatingCounter reaches 5, then sets the counter
 * to -1 so this check no longer passes. Layout, text and buttons are looked up by resource name
 * through ResourceHelper. The rate button dismisses the dialog and opens the store page through
 * AppLinks, and the no button only dismisses it.
 */
package d.a.rating;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import d.a.resources.ResourceHelper;
import mbar.platformx.data.ActivityPreferenceStore;
import mbar.platformx.data.ActivitySettings;
import mbar.platformx.ui.activities.MbarBaseActivity;
import mbar.platformx.ui.dialog.DialogWrapper;

public final class RatingPrompt
{
	private RatingPrompt(MbarBaseActivity activity)
	{
		this.activity = activity;
	}

	private final MbarBaseActivity activity;

	@SuppressWarnings("unused")
	public static RatingPrompt of(MbarBaseActivity activity) {
		return new RatingPrompt(activity);
	}

	@SuppressWarnings("unused")
	public void showIfDue() {
		ActivitySettings settings = ActivityPreferenceStore.createDetached();

		if (settings.getInt("AppRatingCounter", 0) >= 5) {
			String title   = ResourceHelper.getStringByName(activity, "mbar_apprating_helper_default_title");
			String message = ResourceHelper.getStringByName(activity, "mbar_apprating_helper_default_text");

			// The dialog is built on the UI thread through runOnUiThread, while the counter is
			// written right after posting, without waiting for the dialog to appear.
			activity.runOnUiThread(() ->
					showDialog(title, message));

			settings.putInt("AppRatingCounter", -1);
		}
	}

	private void showDialog(String title, String message) {
		DialogWrapper dw = new DialogWrapper(activity, title, ResourceHelper.getResourceId(activity, "mbar_ratinghelper_dialog", "layout")).setCancelable(true);
		View view = dw.getContentView();

		TextView msgView = view.findViewById(ResourceHelper.getResourceId(activity, "mbar_ratinghelper_text", "id"));
		// A view missing from the layout is skipped rather than causing a failure, and the same
		// holds for both buttons below.
		if (msgView != null) {
			msgView.setText(message);
		}

		Button rateButton = view.findViewById(ResourceHelper.getResourceId(activity, "mbar_ratinghelper_button_rate", "id"));
		if (rateButton != null) {
			rateButton.setOnClickListener(v -> onRateClicked(dw, v));
		}

		Button noButton = view.findViewById(ResourceHelper.getResourceId(activity, "mbar_ratinghelper_button_no", "id"));
		if (noButton != null) {
			noButton.setOnClickListener(v -> dw.dismiss());
		}

		dw.show();
	}

	private void onRateClicked(DialogWrapper dw, View v) {
		dw.dismiss();
		AppLinks.of(activity).openStore();
	}
}
