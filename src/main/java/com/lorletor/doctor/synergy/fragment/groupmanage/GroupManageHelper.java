/*
 * Process-wide broadcaster that tells registered listeners the friend groups changed, for example
 * after the group editor saves.
 */
package com.lorletor.doctor.synergy.fragment.groupmanage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 好友分组变化（新建、修改、删除）的通知中心。监听器以弱引用保存，关闭的页面不会被留住。
 */
public class GroupManageHelper {
    private static final GroupManageHelper instance = new GroupManageHelper();
    /**
     * Held weakly, so a listener that nothing else references can vanish at any time; adding the
     * same listener twice keeps one entry.
     */
    private final Set<GroupChangeListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<GroupChangeListener, Boolean>());

    public static GroupManageHelper getInstance() {
        return instance;
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyGroupChanged() {
        // Iterates over a copy, so a listener may add or remove listeners during its callback.
        for (GroupChangeListener listener : new ArrayList<>(listeners)) {
            listener.onGroupChanged();
        }
    }

    public interface GroupChangeListener {
        void onGroupChanged();
    }
}
