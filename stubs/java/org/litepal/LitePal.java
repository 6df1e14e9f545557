// Stand-in for LitePal 1.x (org.litepal.LitePal), which no registry serves. Written from the app's
// calls only: initialize(Context) names the context the tables live in.
package org.litepal;

import android.content.Context;

public class LitePal {

    public static void initialize(Context context) {
        LitePalApplication.sContext = context;
    }
}
