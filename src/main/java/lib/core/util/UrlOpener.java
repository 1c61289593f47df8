package lib.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class UrlOpener
{
    /**
     * Hands the URL to whatever app views it.
     */
    public static void open(Context context, String url)
    {
        // There is no chooser and no fallback. With no app to view the URL, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
