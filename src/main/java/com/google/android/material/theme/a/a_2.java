package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Wraps a context in a theme overlay named by the view's own attributes before the view inflates
 * with it.
 */
public class a_2
{
	private static final int[] a = new int[] { android.R.attr.theme, R.attr.theme };
	private static final int[] b = new int[] { R.attr.materialThemeOverlay };

	private static int a(
			Context context,
			AttributeSet attrs)
	{
		// Index 0 is android:theme and index 1 is R.attr.theme, matching the order of array a.
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, a);
		int resourceID1 = styledAttributes.getResourceId(0, 0);
		int resourceID2 = styledAttributes.getResourceId(1, 0);

		styledAttributes.recycle();

		// android:theme wins; R.attr.theme is read only when android:theme is absent or zero.
		return resourceID1 == 0 ? resourceID2 : resourceID1;
	}

	private static int b(
			Context context,
			AttributeSet attrs,
			int defStyleAttr,
			int defStyleRes)
	{
		// Unlike a(), this lookup also consults the default style attribute and resource, so a
		// theme can supply the value.
		TypedArray styledAttributes2 = context.obtainStyledAttributes(attrs, b, defStyleAttr, defStyleRes);
		int resourceId = styledAttributes2.getResourceId(0, 0);
		styledAttributes2.recycle();

		return resourceId;
	}

	// Wraps the context in the overlay theme from the attributes, unless it is already wrapped in it.
	public static Context c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		int appearanceId = b(context, attrs, defStyleAttr, defStyleRes);
		// Comparing against the wrapper's c() avoids stacking the same overlay twice when nested
		// views each call this.
		boolean wrappedAlready = context instanceof ContextThemeWrapper &&
								 ((ContextThemeWrapper)context).getThemeResId() == appearanceId;

		boolean skipWrap = appearanceId == 0 || wrappedAlready;

		if (!skipWrap)
		{
			Context wrapped = new ContextThemeWrapper(context, appearanceId);
			// The overlay from a() is applied on top of the appearance, with force true so its
			// values replace those already set.
			int themeOverlayId = a(context, attrs);
			if (themeOverlayId != 0)
			{
				wrapped.getTheme().applyStyle(themeOverlayId, true);
			}

			return wrapped;
		}
		return context;
	}

}
