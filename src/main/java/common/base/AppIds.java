/*
 * Gives readable names to the view ids of the shared dialogs, each taken from the core module's R
 * class. Tests use these names to find dialog views, such as the title, the choice message, and
 * the confirm and choice buttons.
 */
package common.base;

import common.core.R;

/**
 * The view ids of the common dialogs.
 */
public final class AppIds
{
    public static final int dialogTitle = R.id.dialog_title;
    public static final int dialogContent = R.id.dialog_content;
    public static final int firstIcon = R.id.dialog_icon_first;
    public static final int secondIcon = R.id.dialog_icon_second;
    public static final int thirdIcon = R.id.dialog_icon_third;
    public static final int choiceMessage = R.id.choice_message;
    public static final int choiceCheckBox = R.id.choice_checkbox;
    public static final int confirmButton = R.id.confirm_button;
    /**
     * HistoryTest expects the first choice button to confirm a delete and the second to decline
     * it.
     */
    public static final int firstChoiceButton = R.id.choice_button_first;
    public static final int secondChoiceButton = R.id.choice_button_second;
    public static final int releaseNotesList = R.id.release_notes_list;
    public static final int releaseNotesOkButton = R.id.release_notes_ok_button;
    public static final int releaseNoteText = R.id.release_note_text;
}
