/*
 * Shows release notes in a dialog once per major.minor version of the app and records which
 * versions were seen. Flags live in ActivityPreferenceStore when the app has started, otherwise in
 * a private SharedPreferences file, and the seen flag is keyed differently in each.
 * showReleaseNotes skips versions already seen and the first run, marks the version seen, then
 * lists the items separated by '*'. Each path ends by running fetchCallback, either directly or
 * once the dialog is dismissed.
 */
package mbar.platformx.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.base.AppIds;
import common.base.AppLayouts;
import common.base.AppStrings;
import d.a.callback.Action;
import d.a.callback.SafeCalls;
import app.util.AppInfo;
import app.util.Logger;
import app.util.Logs;

import mbar.platformx.data.ActivityPreferenceStore;
import mbar.platformx.ui.PlatformApplication;

public class ReleaseNotes implements Logger {
	private final Activity activity;
	/**
	 * Null when the app has not started; every read and write then goes to the mbar_release_notes
	 * preferences file.
	 */
	private ActivityPreferenceStore store = null;
	
	private Action fetchCallback = null;
	
	/**
	 * forceShow skips both the seen check and the first-run check; a true firstQueryDone skips
	 * only the first-run check.
	 */
	private boolean forceShow = false, firstQueryDone = false;
	
	private ReleaseNotes(Activity activity) {
		this.activity = activity;
		
		if (PlatformApplication.isAppStarted()) 
			store = ActivityPreferenceStore.createDetached();
	}
	
	/**
	 * A missing key or any read error counts as a first run.
	 */
	private boolean isFirstRun() {
		try {
			if (store != null) return store.getBoolean(PrefKeys.FirstQuery.key(), true);
		
			return activity.getSharedPreferences("mbar_release_notes", Context.MODE_PRIVATE)
						   .getBoolean(PrefKeys.FirstQuery.key(), true);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
	}
	
	private void onDialogDismissed(DialogInterface dialog) {
		SafeCalls.runSafely(fetchCallback);
	}
	
	public static ReleaseNotes create(Activity activity) {
		return new ReleaseNotes(activity);
	}
	
	public void showReleaseNotes(String body) {
		String version = AppInfo.getVersionName(activity);
		String[] dotVersion = version.split("\\.");
		
		// Only the first two parts are kept: "2.5.1" becomes "2.5", while "2.5" or "3" stay as
		// they are.
		if (dotVersion.length > 2) version = String.format("%s.%s", dotVersion[0], dotVersion[1]);
		
		info("Display Release Notes requested: version=\"%s\";", version);
		
		if (!forceShow) {
			if (hasSeenVersion(version)) {
				warn("User has already seen Version %s. Fetch aborted.", version);
				
				SafeCalls.runSafely(fetchCallback);
				
				return;
			}
			else {
				// On the first run the version is marked seen without showing notes, and
				// markVersionSeen also clears the first-run flag so notes for later versions
				// appear.
				if (!firstQueryDone && isFirstRun()) {
					warn("First run of App. Fetch aborted.");
					
					markVersionSeen(version);
					
					SafeCalls.runSafely(fetchCallback);
					
					return;
				}
			}
		}
		
		//Mark the version as seen before the dialog is shown.
		markVersionSeen(version);
		
		// The version is already marked, so an empty body still counts as seen.
		if (body == null || body.equals("")) {
			info("Release notes are null or empty. Nothing to display.");
			
			SafeCalls.runSafely(fetchCallback);
		}
		else {
			try {
				info("Opening release notes dialog.");
				
				DialogWrapper dialog = new DialogWrapper(activity, ResId.SECOND, activity.getString(AppStrings.releaseNotesTitle, version), AppLayouts.releaseNotesContent);
				
				LinearLayout container = dialog.getContentView().findViewById(AppIds.releaseNotesList);
				Button btnOk = dialog.getContentView().findViewById(AppIds.releaseNotesOkButton);
				
				//Line breaks are dropped; items are separated by '*'.
				body = body.replace("\n", "");
				
				// Example: "* Fix A", a line break and "* Fix B" join to "* Fix A* Fix B", which
				// splits into "", " Fix A" and " Fix B" and yields two items once blanks are
				// skipped.
				for (final String item : body.split("\\*")) {
					final String content = item.trim();
					if (content.isEmpty()) continue;
					
					// With attachToRoot false, inflate returns the item itself, so it is added
					// here and its text view is found inside it.
					final View view = LayoutInflater.from(activity).inflate(AppLayouts.releaseNoteItem, container, false);
					container.addView(view);
					
					final TextView text = view.findViewById(AppIds.releaseNoteText);
					
					text.setText(content);
				}
				
				btnOk.setOnClickListener(v -> dialog.dismiss());
				
				dialog.setOnDismissListener(this::onDialogDismissed);
				
				dialog.show();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				
				// The callback still runs when building the dialog fails.
				SafeCalls.runSafely(fetchCallback);
			}
		}
	
	}
	
	/**
	 * Store keys are "releaseNotes_" plus the version, while the file uses the bare version as
	 * key; a read error returns true, so the notes are skipped.
	 */
	public boolean hasSeenVersion(String version) {
		try {
			if (store != null) return store.getBoolean(PrefKeys.HasSeenVersion.key() + version, false);
			
			return activity.getSharedPreferences("mbar_release_notes", Context.MODE_PRIVATE)
						   .getBoolean(version, false);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
	}
	
	@Override
	public String getLogTag() {
		return Logs.tagOf(this);
	}
	
	@Override
	public void info(String format, Object... params) {
		Logs.info(this, format, params);
	}
	
	/**
	 * Also clears the first-run flag; write errors are ignored, and apply on the file writes
	 * asynchronously.
	 */
	public void markVersionSeen(String version) {
		try {
			if (store != null) {
				store.putBoolean(PrefKeys.HasSeenVersion.key() + version, true);
				store.putBoolean(PrefKeys.FirstQuery.key(), false);
				
				return;
			}
			
			final SharedPreferences.Editor editor = activity.getSharedPreferences("mbar_release_notes", Context.MODE_PRIVATE).edit();
			
			editor.putBoolean(version, true);
			editor.putBoolean(PrefKeys.FirstQuery.key(), false);
			editor.apply();
		}
		catch (Exception ignored) {}
	}
	
	@Override
	public void error(String format, Object... params) {
		Logs.error(this, format, params);
	}
	
	@Override
	public void logException(Throwable error) {
		Logs.logException(this, error);
	}
	
	@Override
	public void debug(String format, Object... params) {
		Logs.debug(this, format, params);
	}
	
	@Override
	public void warn(String message, Object... params) {
		Logs.warn(this, message, params);
	}
	
	@Override
	public void errorWithCause(Throwable cause, String message, Object... params) {
		Logs.errorWithCause(this, cause, message, params);
	}
	
	/**
	 * HasSeenVersion is a prefix joined with the version; FirstQuery is a complete key.
	 */
	private enum PrefKeys {
		HasSeenVersion("releaseNotes_"),
		FirstQuery("releaseNotes_first_query");
		
		private final String key;
		
		PrefKeys(String key) {
			this.key = key;
		}
		
		public String key() {
			return key;
		}
	}
}
