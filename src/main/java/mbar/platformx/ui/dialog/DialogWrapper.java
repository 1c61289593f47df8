/*
 * Builds an AlertDialog from a shared frame layout that holds a title, an optional icon and a
 * content layout inflated into its container. The dialog is created in the constructor, so
 * getContentView and setCancelable work right after construction; setCancelable needs the dialog,
 * which dismiss clears. show posts to the UI thread, and the one external dismiss listener is
 * called from the internal listener installed at build time.
 */
package mbar.platformx.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import common.base.AppIds;
import common.base.AppLayouts;

public class DialogWrapper {
	private final Activity activity;
	@ResId
	private final int iconId;
	
	private final String title;
	private AlertDialog dialog;
	private TextView titleView;
	
	private final int contentLayoutId;
	private View contentView;
	
	private DialogInterface.OnDismissListener dismissListener = null;
	
	private boolean cancelable = true;
	
	private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
	
	public DialogWrapper(Activity activity, @ResId int iconId, String title, int contentLayoutId) {
		this.activity = activity;
		this.title = title;
		this.contentLayoutId = contentLayoutId;
		this.iconId = iconId;
		
		// Called last because it reads title, contentLayoutId and iconId.
		buildDialog();
	}
	
	public DialogWrapper(Activity activity, String title, int contentLayoutId) {
		this.activity = activity;
		this.title = title;
		this.contentLayoutId = contentLayoutId;
		// 0 means no icon view is made visible.
		this.iconId = 0;
		
		buildDialog();
	}
	
	private void buildDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		final LayoutInflater inflater = activity.getLayoutInflater();
		final View mainView = inflater.inflate(AppLayouts.dialogFrame, null);
		
		builder.setView(mainView);
		
		final LinearLayout container = mainView.findViewById(AppIds.dialogContent);
		
		// With a non-null root, inflate attaches the layout and returns the root, so contentView
		// is the container itself; findViewById on it still reaches the inflated children.
		contentView = inflater.inflate(contentLayoutId, container);
		
		dialog = builder.create();
		
		titleView = mainView.findViewById(AppIds.dialogTitle);
		
		titleView.setText(title);
		
		// iconId is a view id inside the frame, such as ResId.SECOND; if the frame has no such
		// view, nothing changes.
		if (iconId != 0) {
			final ImageView icon = mainView.findViewById(iconId);
			if (icon != null) icon.setVisibility(View.VISIBLE);
		}
		
		dialog.setOnDismissListener(this::onDismissed);
	}
	
	private void onDismissed(DialogInterface dlg) {
		// With softInputMode UNCHANGED, show requests the keyboard in the dialog and dismissal
		// hides it in the activity window.
		if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		if (dismissListener != null) dismissListener.onDismiss(dlg);
	}
	
	private void showDialog() {
		try {
			if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED &&
					dialog.getWindow() != null)
				dialog.getWindow()
					  .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			
			dialog.show();
		}
		catch (Exception ignored) {}
	}
	
	public void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
				
				// Cleared only if dismiss did not throw; after that, show and dismiss do nothing.
				dialog = null;
			}catch (Exception ignored) {}
		}
	}
	
	public View getContentView() {
		return contentView;
	}
	
	public DialogWrapper setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		// A dialog that may not be cancelled does not close on a touch outside it either.
		dialog.setCancelable(cancelable);
		
		// Returning true consumes BACK so it cannot close the dialog; other keys return false and
		// get default handling.
		if (!cancelable)
			dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
		else
			dialog.setOnKeyListener(null);
		
		return this;
	}
	
	public DialogWrapper setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
		return this;
	}
	
	public void show() {
		if (dialog != null) activity.runOnUiThread(this::showDialog);
	}
}
