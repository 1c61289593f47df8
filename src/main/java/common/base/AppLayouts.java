/*
 * Names the layout resources of the shared dialogs: one frame, the content of the confirm, choice
 * and release-notes dialogs, and one release-note row.
 */
package common.base;

import common.core.R;

/**
 * The layouts of the common dialogs.
 */
public final class AppLayouts
{
    public static final int dialogFrame = R.layout.dialog_frame;
    public static final int confirmContent = R.layout.dialog_confirm;
    public static final int choiceContent = R.layout.dialog_choice;
    public static final int releaseNotesContent = R.layout.dialog_release_notes;
    public static final int releaseNoteItem = R.layout.dialog_release_note_item;
}
