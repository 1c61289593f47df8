package common.base;

import common.core.R;

/**
 * The strings of the common dialogs.
 */
public final class AppStrings
{
    /**
     * A title with one %s for the version.
     */
    public static final int releaseNotesTitle = R.string.mbar_release_notes_title;
}
