// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks.FirebaseDynamicLinks):
// resolves a long dynamic link in the intent's data locally, with no link service: its "link"
// query parameter is the deep link, which takes over the link's utm_* parameters. An intent
// without one gives a null result.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
        // A short link, or one without a link parameter, gives null here, where the real service
        // would resolve it over the network.
        if (link == null) {
            return Tasks.forResult(null);
        }
        Uri deepLink = Uri.parse(link);
        Uri.Builder builder = deepLink.buildUpon();
        for (String name : data.getQueryParameterNames()) {
            if (name.startsWith("utm_") && deepLink.getQueryParameter(name) == null) {
                builder.appendQueryParameter(name, data.getQueryParameter(name));
            }
        }
        return Tasks.forResult(new PendingDynamicLinkData(builder.build()));
    }
}
