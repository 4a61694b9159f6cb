// Stand-in for the service library that the app is built with (not served): the share, feedback
// and more-apps actions that the menu calls.
package app.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    public void shareUrl(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    public void sendFeedback(Activity activity) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        activity.startActivity(mail);
    }

    public void moreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?q=pub:app.pnd&c=apps")));
    }
}
