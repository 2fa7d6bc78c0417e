// Stand-in for MobPush (not served by any registry): records alias, tags, badge setting and receivers; no push
// service exists here, so nothing is ever delivered.
package com.mob.pushsdk;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class MobPush {

    private static volatile String alias;
    private static final Set<String> TAGS = new CopyOnWriteArraySet<>();
    private static volatile boolean showBadge;
    private static final List<MobPushReceiver> RECEIVERS = new CopyOnWriteArrayList<>();

    private MobPush() {
    }

    public static void setAlias(String newAlias) {
        alias = newAlias;
    }

    public static void addTags(String[] tags) {
        if (tags != null) {
            TAGS.addAll(Arrays.asList(tags));
        }
    }

    public static void setShowBadge(boolean show) {
        showBadge = show;
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null) {
            RECEIVERS.add(receiver);
        }
    }
}
