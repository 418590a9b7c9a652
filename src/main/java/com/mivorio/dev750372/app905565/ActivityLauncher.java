/*
 * Starts an activity from a given activity and intent by handing both straight to startActivity.
 */
package com.mivorio.dev750372.app905565;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts activities on behalf of the screens.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {}

    public static void launch(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
    }
}
