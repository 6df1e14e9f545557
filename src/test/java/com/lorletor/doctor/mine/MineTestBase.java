package com.lorletor.doctor.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * The mine screens start from the main screen's last tab (我的), with a seeded account logged in.
 */
public abstract class MineTestBase extends AppTestBase {

    /** the session a login of this seeded account leaves */
    protected static void logIn(String logonAcct) throws Exception {
        String info = server.store.account("logonAcct", logonAcct).getJSONObject("info").toString();
        UserSession.setUserInfo(JsonUtils.fromJson(info, UserInfo.class));
    }

    /** opens the main screen, touches the mine tab (我的), then the item so named, scrolled into view */
    protected static MainActivity tapMineItem(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Touch.tap(main.findViewById(R.id.main_tab_mine));
        RecyclerView items = (RecyclerView) main.findViewById(R.id.main_mine);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            View item = Touch.row(items, i);
            if (name.equals(((TextView) item.findViewById(R.id.tv_mineItemName)).getText().toString())) {
                Touch.tap(item);
                return main;
            }
        }
        throw new AssertionError("no mine item " + name);
    }

    /** the screen that the mine item starts, created */
    protected static <T extends Activity> T openFromMine(String name, Class<T> type) throws Exception {
        return started(tapMineItem(name), type);
    }

    /** the screen of this type that the activity started next, created */
    protected static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }
}
