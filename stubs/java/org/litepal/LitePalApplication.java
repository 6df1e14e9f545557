// Stand-in for LitePal 1.x (org.litepal.LitePalApplication), which no registry serves. Written from
// the app's calls only: an Application that keeps the context LitePal's tables are opened with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
