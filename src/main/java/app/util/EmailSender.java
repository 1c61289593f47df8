/*
 * Opens the system chooser with a prepared send intent for email. The two simpler methods narrow
 * down to sendEmailWithAttachments: a single recipient and an optional cc become arrays, and no
 * attachments becomes an empty list. The boolean result reports only whether the chooser could be
 * started, not whether any mail went out.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class EmailSender
{
    private final Context context;

    private EmailSender(Context context) { this.context = context; }

    public static EmailSender create(Context context)
    {
        return new EmailSender(context);
    }

    public boolean sendEmail(String recipient, String cc, String subject, String body)
    {
        // An empty or null cc becomes null, so no CC extra is added further down.
        return sendEmailTo(
                new String[]{recipient},
                !TextUtils.isEmpty(cc) ? new String[]{cc} : null,
                subject,
                body
        );
    }

    public boolean sendEmailTo(String[] recipients, String[] cc, String subject, String body)
    {
        return sendEmailWithAttachments(recipients, cc, subject, body, new ArrayList<>());
    }

    public boolean sendEmailWithAttachments(String[] recipients, String[] cc, String subject, String body, ArrayList<Uri> attachments)
    {
        Intent intent;

        try
        {
            // Two or more attachments need ACTION_SEND_MULTIPLE; zero or one use plain
            // ACTION_SEND.
            boolean multiple = attachments != null && attachments.size() > 1;
            intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            intent.setType("text/xml");
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);

            if (cc != null && cc.length > 0)
            {
                intent.putExtra(Intent.EXTRA_CC, cc);
            }

            // A null subject or body is sent as an empty string.
            intent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
            intent.putExtra(Intent.EXTRA_TEXT, body == null ? "" : body);

            // A single send carries its one Uri, a multiple send the list; an empty list adds no
            // stream extra at all.
            if (multiple)
            {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            }
            else if (attachments != null && attachments.size() > 0)
            {
                intent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
            }

            // Any exception while building or starting the intent, such as no activity to handle
            // it, is printed and the method returns false.
            context.startActivity(Intent.createChooser(intent, "Send Email..."));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return false;
    }
}
