// Stand-in for the ad and prompt engine that the app is built with (not served): only the rate
// prompt that the menu calls, as a plain dialog.
package app.pnd.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class PromptHander {

    /**
     * Shows a rate dialog with the given icon; its button opens the app's store listing.
     */
    public void ratee(final Activity activity, Drawable icon) {
        new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle("Rate us")
                .setMessage("Enjoying the app? Please rate it on the store.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
