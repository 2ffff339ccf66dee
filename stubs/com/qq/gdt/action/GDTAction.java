// Stand-in for the GDT ad-tracking SDK (outside SDK that cannot be had here): it records the
// actions it is given since its init.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    private static List<String> actions;

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.d("GDTAction", "init:" + userActionSetId);
        actions = new ArrayList<String>();
    }

    /**
     * Only listed here; the real SDK reports actions to Tencent's ad service.
     */
    public static void logAction(String actionType, JSONObject actionParam) {
        if (actions != null) {
            actions.add(actionType + actionParam);
        }
    }

    /** The actions recorded since init, each its type followed by its parameters. */
    public static List<String> getActions() {
        return actions;
    }
}
