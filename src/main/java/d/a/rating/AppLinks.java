/*
 * Reads the app's feedback address and its privacy, website and store URLs from string resources
 * of the given Context, opens the URLs through UrlOpener, and composes feedback emails through
 * EmailSender.
 */
package d.a.rating;

import android.content.Context;

import lib.core.AppStrings;
import app.util.AppInfo;
import app.util.EmailSender;
import lib.core.util.UrlOpener;

public class AppLinks
{
	private AppLinks(Context context)
	{
		this.context = context;
	}

	private final Context context;

	public static AppLinks of(Context context)
	{
		return new AppLinks(context);
	}

	public String getFeedbackAddress()
	{
		return context.getString(AppStrings.feedbackAddress);
	}

	public String getPrivacyUrl()
	{
		return context.getString(AppStrings.privacyUrl);
	}

	public String getWebsiteUrl()
	{
		return context.getString(AppStrings.websiteUrl);
	}

	public String getStoreUrl()
	{
		// The pattern's format specifier receives the lowercased package name, so a package
		// "Com.Sample.App" is inserted as "com.sample.app".
		return String.format(context.getString(AppStrings.storeUrlPattern), context.getPackageName().toLowerCase());
	}

	public void openPrivacy()
	{
		UrlOpener.open(context, getPrivacyUrl());
	}

	public void openWebsite()
	{
		UrlOpener.open(context, getWebsiteUrl());
	}

	public void openStore()
	{
		UrlOpener.open(context, getStoreUrl());
	}

	public void
	sendFeedback(String subject, String feedback) {
		// Null subject and feedback become empty strings so the equals check and the concatenation
		// below work on them.
		subject = subject != null ? subject : "";
		feedback = feedback != null ? feedback : "";

		// An empty subject is replaced with a line naming the app.
		if (subject.equals(""))
			subject = "Message from " + AppInfo.getAppName(context);

		// The body starts with a line naming the app label, then a blank line, then the feedback
		// text.
		String msg =
				"Sent from " + AppInfo.getAppLabel(context) + ".\n\n" +
						feedback;

		EmailSender.create(context)
				.sendEmail(
						getFeedbackAddress(),
						null,
						subject,
						msg);
	}
}
