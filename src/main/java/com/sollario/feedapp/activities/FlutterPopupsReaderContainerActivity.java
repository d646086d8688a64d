/*
 * Extends the SDK popup reader container to handle edition loads and page changes. On either one,
 * the visible page group is turned into a list of page numbers, which goes to the metering access
 * check when metering is present but not yet enabled. The change is then reported to the Flutter
 * side as a "pageChanged" event, and each action is passed on to the parent handler. On destroy, a
 * "closeReader" call goes over the shared plugin channel, carrying the metering map only when
 * metering is enabled.
 */
package com.sollario.feedapp.activities;

import android.text.TextUtils;
import android.util.Log;

import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.metering.MeteringSingleton;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity;
import com.sollario.reader_sdk.component.action.Action;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlutterPopupsReaderContainerActivity extends PSPopupContainerActivity {
    /**
     * FIRED WHENEVER A READER EVENT/ACTION IS TRIGGERED...
     */
    @Override
    public boolean handleAction(Action action) {
        if(action != null) {
            try {
                Action.ActionName actionName = action.getName();
                HashMap<Action.ActionParam, Object> paramMap = action.getParams();

                if(paramMap != null) {
                    // Only these two action names get local handling; all other actions go
                    // straight to the parent handler.
                    switch (actionName) {
                        case EDITION_LOADED:
                        case PAGE_CHANGED:


                            Object pageNumberObj = paramMap.get(Action.ActionParam.PAGE_NUM);
                            if (pageNumberObj instanceof Integer) {
                                if (mReaderFragment != null) {
                                    int currentPageNumber = (Integer) pageNumberObj;
                                    if (mReaderFragment.getPageGroups() != null) {
                                        // The page number maps to its page group, whose label
                                        // lists the pages shown together, as in a spread.
                                        int pageGroupIndex = mReaderFragment.getPageGroups().getIndexForPnum(currentPageNumber);
                                        String pageRangeLabel = mReaderFragment.getPageNumberString(pageGroupIndex);


                                        JSONObject jsonParam = new JSONObject();
                                        jsonParam.put("editionguid", mCurrentEdition.getEditionGuid());

                                        if (!TextUtils.isEmpty(pageRangeLabel)) {
                                            JSONArray pagesViewedJSON = new JSONArray();
                                            // A label like "4 & 5" loses its spaces to become
                                            // "4&5" and splits into 4 and 5, while a single label
                                            // like "7" gives [7]. A non-numeric part makes
                                            // parseInt throw, which skips both the access check
                                            // and the event below.
                                            if (pageRangeLabel.contains("&")) {
                                                String[]  pageRanges = pageRangeLabel.replace(" ", "").split("&");

                                                for (String pageNumber : pageRanges) {
                                                    pagesViewedJSON.put(Integer.parseInt(pageNumber));
                                                }
                                            } else {
                                                pagesViewedJSON.put(Integer.parseInt(pageRangeLabel));
                                            }
                                            jsonParam.put("pagesViewed", pagesViewedJSON);
                                        }

                                        Log.d("MyActivity", String.valueOf(UserMetering.hasMetering));
                                        Log.d("MyActivity", String.valueOf(MeteringSingleton.getInstance().getMapLength()));
                                        // The check runs only while metering applies to the user
                                        // and is not yet enabled.
                                        if (UserMetering.hasMetering && !UserMetering.meteringEnabled) {
                                            UserMetering.checkAccess(jsonParam, this);
                                        }


                                        // The event carries only true, not the page data built
                                        // above.
                                        ReaderPluginLauncher.sendEvent("pageChanged", true);
                                    }
                                }
                            }

                            break;
                    }
                }
            } catch (Exception ex) {
                // Any failure, such as an unparsable label, is printed and swallowed so the parent
                // handler still receives the action.
                ex.printStackTrace();
            }
        }
        return super.handleAction(action);
    }

    @Override
    public void onDestroy() {
        try {
            if (UserMetering.meteringEnabled) {
                // Before closing, the metering flag is reset to false and its string form is
                // stored in the shared map that is sent to Flutter.
                UserMetering.setMyMeteringBoolean(false);
                MeteringSingleton.getInstance().put("meteringBool", String.valueOf(UserMetering.getMeteringBoolean()));
                ReaderPluginLauncher.channel.invokeMethod("closeReader", MeteringSingleton.getInstance().getMeteringHashMap());
            } else {
                ReaderPluginLauncher.channel.invokeMethod("closeReader", null);
            }
        } catch (Exception e) {
            // A failure in the channel call is swallowed so super.onDestroy still runs.
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
