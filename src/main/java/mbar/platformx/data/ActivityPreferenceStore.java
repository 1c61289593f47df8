package mbar.platformx.data;

import android.app.Activity;

/**
 * <p>A specialization of {@link ActivitySettings} that uses the fixed namespace {@code "P"}.</p>
 */
public final class ActivityPreferenceStore extends ActivitySettings {

    private ActivityPreferenceStore(final Activity activity, final String namespace) {

        super(activity, namespace);
    }

    /**
     * <p>Provide a newly-allocated {@link ActivityPreferenceStore} object, detached from an Activity, e.g. for
     * use inside an Application class (or any other class beyond Activities).</p>
     *
     * @return Newly allocated {@code ActivityPreferenceStore} object without an Activity.
     */
    public static ActivityPreferenceStore createDetached() {

        // The Activity is null here, so only the namespace returned by getNamespace is available
        // to identify the store.
        return new ActivityPreferenceStore(null, "");
    }

    /**
     * Provide a ActivityPreferenceStore for an Activity.
     *
     * @param activity The Activity for which to create the ActivityPreferenceStore for.
     * @return The created ActivityPreferenceStore instance.
     */
    public static ActivityPreferenceStore forActivity(Activity activity) {

        return new ActivityPreferenceStore(activity, "");
    }

    /**
     * Overrides the namespace given to the constructor: every instance uses "P", whatever string
     * was passed in.
     */
    @Override
    protected String getNamespace() {

        return "P";
    }
}
