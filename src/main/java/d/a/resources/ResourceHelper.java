/*
 * Looks up resources by name in the context's own package and resolves theme color attributes.
 * Resolved colors are cached per attribute id, and PorterDuff color filters per color and mode, so
 * repeated calls reuse the same objects. Each cache is guarded by synchronizing on it. The color
 * cache is keyed only by attribute id, not by context or theme, so a color stays as first resolved
 * until clearAttrCache is called.
 */
package d.a.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class ResourceHelper
{
	private static final SparseIntArray attrCache = new SparseIntArray();
	private static final SparseArray<Map<PorterDuff.Mode, PorterDuffColorFilter>> colorFilters = new SparseArray<>();
	private static final SparseArray<Map<PorterDuff.Mode, PorterDuffColorFilter>> colorFiltersByMode = new SparseArray<>();

	public static void clearAttrCache()
	{
		synchronized (attrCache)
		{
			attrCache.clear();
		}
	}

	public static void clearColorFilters()
	{
		synchronized (colorFiltersByMode)
		{
			colorFiltersByMode.clear();
		}
	}

	public static int getResourceId(Context context, String resourceName, String resourceType)
	{
		// getIdentifier returns 0 when no resource matches; getStringByName then passes 0 to
		// getString, which throws Resources.NotFoundException.
		return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
	}
	public static String getStringByName(Context context, String name)
	{
		return context.getResources().getString(getResourceId(context, name, "string"));
	}


	public static int resolveColor(Context context, int attrId)
	{
		synchronized (attrCache)
		{
			// -1 doubles as the not-cached marker, but -1 is also opaque white (0xFFFFFFFF), so a
			// white color is resolved again on every call, with the same result.
			if (attrCache.get(attrId, -1) == -1)
				attrCache.put(attrId, resolveThemeColor(context, attrId));

			return attrCache.get(attrId);
		}
	}

	public static PorterDuffColorFilter getSrcAtopFilter(Context context, int attrId)
	{
		return getColorFilter(context, attrId, PorterDuff.Mode.SRC_ATOP);
	}

	public static PorterDuffColorFilter getColorFilter(Context context, int attrId, PorterDuff.Mode mode)
	{
		int color = resolveColor(context, attrId);
		synchronized (colorFiltersByMode)
		{
			if(colorFiltersByMode.get(color) == null)
				colorFiltersByMode.put(color, new HashMap<>());

			if(!colorFiltersByMode.get(color).containsKey(mode))
			{
				PorterDuffColorFilter filter = new PorterDuffColorFilter(color, mode);
				colorFiltersByMode.get(color).put(mode, filter);
				return filter;
			}
			else
				return colorFiltersByMode.get(color).get(mode);
		}
	}

	private static int resolveThemeColor(Context context, int attrId)
	{
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(attrId, typedValue, true);
		// For a color attribute, data holds the ARGB int; if the attribute does not resolve, data
		// keeps its initial value 0.
		return typedValue.data;
	}
}
