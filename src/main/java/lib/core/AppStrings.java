package lib.core;

import common.core.R;

/**
 * The strings behind the app's links.
 */
public final class AppStrings
{
    /**
     * The address that feedback is sent to.
     */
    public static final int feedbackAddress = R.string.mbar_feedback_address;
    /**
     * These are resource ids, not the strings. Resolve them through a Context before use.
     */
    public static final int privacyUrl = R.string.mbar_privacy_url;
    public static final int websiteUrl = R.string.mbar_website_url;
    /**
     * A URL with one %s for the package name.
     */
    public static final int storeUrlPattern = R.string.mbar_store_url_pattern;
}
