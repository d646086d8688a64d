/*
 * Extends the SDK reader container to forward reader actions to the Flutter side as
 * ReaderPluginLauncher events and to enforce page metering. handleAction maps each action name to
 * an event name. Most events carry the string map built by onPageChanged, which also runs the
 * page-limit and access checks and may close the reader. getSectionByPageNumber supplies the
 * section name for that map. onDestroy reports the close with the edition id and, when metering is
 * enabled, the shared metering map.
 */
package com.sollario.feedapp.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.metering.MeteringSingleton;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.feedapp.webview;
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.ReaderSection;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlutterReaderContainerActivity extends PSReaderContainerActivity {


    /**
     * FIRED WHENEVER A READER EVENT/ACTION IS TRIGGERED...
     */
    @Override
    public boolean handleAction(Action action) {
        if (action != null) {
            try {
                Action.ActionName actionName = action.getName();
                HashMap<Action.ActionParam, Object> paramMap = action.getParams();
                // Starts empty and is filled only by the branches that merge page data into it, so
                // "pageBrowserOpen" is sent with an empty map.
                HashMap<String, Object> paramJsonMap = new HashMap<>();

                if (paramMap != null) {
                    switch (actionName) {

                        case EDITION_LOADED:
                            // Edition load reports the same page fields as a page change plus the
                            // edition name, and it also runs the metering checks inside
                            // onPageChanged.
                            paramJsonMap.putAll(onPageChanged(paramMap));

                            paramJsonMap.put("editionName", mCurrentEdition.getName());
                            ReaderPluginLauncher.sendEvent("editionLoaded", paramJsonMap);
                            break;
                        case PAGE_CHANGED:
                            ReaderPluginLauncher.sendEvent("pageChanged", onPageChanged(paramMap));
                            break;
                        case OPEN_NEXT_PAGE:
                            ReaderPluginLauncher.sendEvent("nextPageClicked", onPageChanged(paramMap));
                            break;
                        case OPEN_PREVIOUS_PAGE:
                            ReaderPluginLauncher.sendEvent("previousPageClicked", onPageChanged(paramMap));
                            break;
                        case SHARE_PAGE:
                            this.onActionClicked("share", paramMap);
                            break;
                        // Both bookmark actions send the same "save" event. Only bookmarkState
                        // differs, given as the string "true" or "false" rather than a boolean.
                        case REMOVE_BOOKMARK:
                            paramJsonMap.putAll(onPageChanged(paramMap));

                            paramJsonMap.put("navigationName", "save");
                            paramJsonMap.put("bookmarkState", "false");

                            ReaderPluginLauncher.sendEvent("save", paramJsonMap);
                            break;
                        case ADD_BOOKMARK:
                            paramJsonMap.putAll(onPageChanged(paramMap));

                            paramJsonMap.put("navigationName", "save");
                            paramJsonMap.put("bookmarkState", "true");

                            ReaderPluginLauncher.sendEvent("save", paramJsonMap);
                            break;

                        case PRINT_PAGE:
                            this.onActionClicked("print", paramMap);
                            break;

                        case PAGEBROWSER_VISBILITY_CHANGED:
                            // Only a visibility value whose string form parses to 0 sends the
                            // event. Other numbers send nothing, and a non-numeric value throws
                            // and is caught below.
                            Object value = paramMap.get(Action.ActionParam.VISIBILITY);

                            if (value != null) {
                                if (Integer.parseInt(value.toString()) == 0) {
                                    ReaderPluginLauncher.sendEvent("pageBrowserOpen", paramJsonMap);
                                }
                            }
                            break;

                        case SECTION_SELECTED:
                            ReaderPluginLauncher.sendEvent("sectionClicked", onPageChanged(paramMap));
                            break;

                        case OPEN_CUSTOM_VIEW:
                            Object customView = paramMap.get(Action.ActionParam.CUSTOM_VIEW);

                            // Only the custom view named "puzzleWebBrowser", in any letter case,
                            // with a non-empty URI string opens the in-app web view.
                            if ((customView instanceof String) && ("puzzleWebBrowser".equalsIgnoreCase(((String) customView)))) {
                                Object urlObj = paramMap.get(Action.ActionParam.URI);

                                if ((urlObj instanceof String) && !TextUtils.isEmpty(((String) urlObj))) {
                                    String url = ((String) urlObj);
                                    Intent intent = new Intent(FlutterReaderContainerActivity.this, webview.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("customNavBar", true);
                                    intent.putExtra("webBrowser", true);
                                    startActivity(intent);

                                }
                            }
                            break;
                        default:
                            break;
                    }


                }


            } catch (Exception ex) {
                // Failures in any branch, including number parsing inside onPageChanged, are
                // printed and swallowed. No event is sent for that action, but the parent still
                // handles it.
                ex.printStackTrace();
            }
        }

        return super.handleAction(action);
    }


    /**
     * Sends an event named after the action, such as "share" or "print", with the page fields plus
     * navigationName set to that same name.
     */
    void onActionClicked(String navigationName, HashMap<Action.ActionParam, Object> paramMap) {
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.putAll(onPageChanged(paramMap));

        jsonParams.put("navigationName", navigationName);
        ReaderPluginLauncher.sendEvent(navigationName, jsonParams);

    }

    /**
     * Returns the page number, total page count, section name and the edition name under
     * "editionDate", all as strings. The map stays empty when the action has no Integer page
     * number or the fragment or its page groups are missing. Alongside, it builds a separate JSON
     * object holding the edition id and viewed pages for the access check.
     */
    HashMap<String, String> onPageChanged(HashMap<Action.ActionParam, Object> paramMap) {
        HashMap<String, String> jsonParam = new HashMap<>();

            Object pageNumberObj = paramMap.get(Action.ActionParam.PAGE_NUM);


            if (pageNumberObj instanceof Integer) {
                if (mReaderFragment != null) {
                    if (mReaderFragment.getPageGroups() != null) {


                        JSONObject jsonParamNew = new JSONObject();

                        int currentPageNumber = (Integer) pageNumberObj;
                        int pageGroupIndex = mReaderFragment.getPageGroups().getIndexForPnum(currentPageNumber);
                        String pageRangeLabel = mReaderFragment.getPageNumberString(pageGroupIndex);


                        jsonParam.put("editionDate", mCurrentEdition.getName());

                        jsonParam.put("pageNumber", currentPageNumber + "");
                        jsonParam.put("totalPageCount", mCurrentEdition.getPageCount() + "");
                        jsonParam.put("pageSection", getSectionByPageNumber(currentPageNumber));


                        // With an empty label jsonParamNew stays empty, yet it is still passed to
                        // checkAccess below.
                        if (!TextUtils.isEmpty(pageRangeLabel)) {
                            JSONArray pagesViewedJSON = new JSONArray();


                            // A spread label such as "4 & 5" becomes the two numbers 4 and 5; a
                            // single label gives one number.
                            if (pageRangeLabel.contains("&")) {
                                String[]  pageRanges = pageRangeLabel.replace(" ", "").split("&");

                                for (String pageNumber : pageRanges) {
                                    pagesViewedJSON.put(Integer.parseInt(pageNumber));
                                }
                            } else {
                                pagesViewedJSON.put(Integer.parseInt(pageRangeLabel));
                            }


                            try {
                                jsonParamNew.put("editionguid", mCurrentEdition.getEditionGuid());
                                jsonParamNew.put("pagesViewed", pagesViewedJSON);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        try {
                            Log.d("MyActivity", String.valueOf(UserMetering.hasMetering));
                            Log.d("MyActivity", String.valueOf(MeteringSingleton.getInstance().getMapLength()));
                            // A nonzero maxPageCount takes priority. When it is set, only the page
                            // limit is checked, and checkAccess is skipped even if hasMetering is
                            // true. Neither check runs once metering is enabled.
                            if ((UserMetering.maxPageCount != 0) && (!UserMetering.meteringEnabled)) {
                                if (UserMetering.exceedsMaxPageCount(UserMetering.maxPageCount, currentPageNumber)) {
                                    // Finishing leads to onDestroy, which sends "closeReader". The
                                    // map returned below is still sent as this action's event.
                                    this.finish(); //close reader activity
                                }
                            } else if (UserMetering.hasMetering && !UserMetering.meteringEnabled) {
                                UserMetering.checkAccess(jsonParamNew, this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }
            }


        return jsonParam;
    }

    /**
     * Returns the name of the section whose range holds the page, or "" when there are no sections
     * or no range matches. Each section runs from its startPage up to the page before the next
     * section's start, so the check relies on sections being listed in ascending startPage order.
     */
    String getSectionByPageNumber(int pageNumber){
        List<ReaderSection> psSections = mCurrentEdition.getSections();
        if((psSections != null) && !psSections.isEmpty()){
            for(int i=0;i < psSections.size();i++){
                int sectionStartPage = psSections.get(i).startPage;
                int sectionNextStartPage;

                if(i+1 < psSections.size()){
                    sectionNextStartPage = psSections.get(i+1).startPage;
                }else{
                    // The last section runs to the edition's last page.
                    sectionNextStartPage = mCurrentEdition.getPageCount() + 1;
                }

                // Example: sections starting at 1, 5 and 9 in a 12-page edition give ranges 1–4,
                // 5–8 and 9–12. Page 6 returns the second name, and page 13 returns "".
                if((pageNumber >= sectionStartPage) && (pageNumber < sectionNextStartPage)){
                    return psSections.get(i).name;
                }
            }
        }

        return "";
    }

    @Override
    protected void onDestroy() {
        try {
            HashMap<String,Object> map = new HashMap<>();
            // When metering is enabled, the flag is reset and the shared metering map replaces the
            // empty one. If that step fails, the empty map is sent without any metering fields.
            if (UserMetering.meteringEnabled) {

                try {
                    UserMetering.setMyMeteringBoolean(false);
                    MeteringSingleton.getInstance().put("meteringBool", String.valueOf(UserMetering.getMeteringBoolean()));
                    map = MeteringSingleton.getInstance().getMeteringHashMap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without metering, Flutter gets an explicit isMetering false.
                map.put("isMetering", false);
            }
            // The edition id is added in both cases, so Flutter knows which edition was closed.
            map.put("editionguid", mCurrentEdition.getEditionGuid());
            ReaderPluginLauncher.channel.invokeMethod("closeReader", map);
        } catch (Exception e) {
            // A failure here is swallowed so super.onDestroy still runs.
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
