/*
 * Pairs an ActionName with a map from ActionParam keys to untyped values, so a receiver must cast
 * each value to the type its parameter needs.
 */
package com.sollario.reader_sdk.component.action;

import java.util.HashMap;

/**
 * A reader action: its name and the parameters it carries.
 */
public class Action {

    public enum ActionName {
        EDITION_LOADED,
        PAGE_CHANGED,
        OPEN_NEXT_PAGE,
        OPEN_PREVIOUS_PAGE,
        SHARE_PAGE,
        ADD_BOOKMARK,
        REMOVE_BOOKMARK,
        PRINT_PAGE,
        PAGEBROWSER_VISBILITY_CHANGED,
        SECTION_SELECTED,
        OPEN_CUSTOM_VIEW
    }

    public enum ActionParam {
        PAGE_NUM,
        VISIBILITY,
        CUSTOM_VIEW,
        URI
    }

    private final ActionName mName;
    /**
     * Stored as the caller passed it: no copy and no null check, and getParams hands back the same
     * map.
     */
    private final HashMap<ActionParam, Object> mParams;

    public Action(ActionName name, HashMap<ActionParam, Object> params) {
        mName = name;
        mParams = params;
    }

    public ActionName getName() {
        return mName;
    }

    public HashMap<ActionParam, Object> getParams() {
        return mParams;
    }
}
