/*
 * Every record method funnels into add, which builds the JSON at once with the current time and
 * appends it to the shared pending list. Page and refer page live in static fields, so each record
 * built after recordPage carries them. flush hands a copy of the list to EventSender.store, and
 * emptying the list is left to clear. EventSender.init must have run before any record, because
 * build takes its header context from there.
 */
package com.telnovel.statInterface.statsdk.data.store;

import android.content.Context;

import com.telnovel.statInterface.statsdk.config.StatConfig;
import com.telnovel.statInterface.statsdk.core.HeaderBuilder;
import com.telnovel.statInterface.statsdk.model.CommonData;
import com.telnovel.statInterface.statsdk.model.UpdateData;
import com.telnovel.statInterface.statsdk.model.header.AppInfo;
import com.telnovel.statInterface.statsdk.model.header.DeviceInfo;
import com.telnovel.statInterface.statsdk.model.header.HeaderSet;
import com.telnovel.statInterface.statsdk.model.header.NetworkInfos;
import com.telnovel.statInterface.statsdk.storage2.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds each record (an UpdateData as JSON: ats, common from HeaderBuilder's header, event_name,
 * event_param) and holds it until flush stores it, encrypted, in T_Statistics.
 */
public class EventRecorder {
    /**
     * Each access in add, flush and clear holds this list's own lock, so threads that record,
     * flush and clear do not corrupt it.
     */
    private static final List<String> pending = new ArrayList<String>();
    private static String page;
    private static String referPage;

    /** An app action: StatConfig.STRATEGY_NONE (first start), _TYPE_1 (start), _TYPE_3 (resume), _TYPE_4 (end). */
    public static void recordAction(int action) {
        // The action number is stored as text, so action 3 gives event_param {"action_type":"3"}.
        add("telnovel_action", param("action_type", String.valueOf(action)));
    }

    public static void recordEvent(Context context, String eventName, HashMap<String, String> parameters) {
        // A null map gives no JSON object here, and build then writes an empty event_param.
        add(eventName, parameters == null ? null : new JSONObject(parameters));
    }

    /** A page shown; its refer page is the one given, else the page recorded before it. */
    public static void recordPage(Context context, String pageName, String refer) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        // With no refer given, the page stored by the previous recordPage is used, so after pages
        // A then B, the refer of B is A.
        referPage = refer != null ? refer : prefs.getString("referPage_Id");
        page = pageName;
        // Saved so that the next recorded page can take this one as its refer.
        prefs.putString("referPage_Id", pageName);
        add("telnovel_page", null);
    }

    public static void recordInitEvent(Context context, String eventName) {
        add(eventName, null);
    }

    public static void recordCustom(String key, String value) {
        add("telnovel_custom", param(key, value));
    }

    public static void recordLog(String key, String value) {
        add("telnovel_log", param(key, value));
    }

    /** Stores the held records. */
    public static void flush() {
        List<String> records;
        synchronized (pending) {
            // The copy is made under the lock so that store, which writes to the database, runs
            // without holding it.
            records = new ArrayList<String>(pending);
        }
        EventSender.store(records);
    }

    public static void clear() {
        synchronized (pending) {
            pending.clear();
        }
    }

    private static void add(String eventName, JSONObject param) {
        // Built outside the lock, with the time of the call as ats.
        String record = build(eventName, param, System.currentTimeMillis());
        synchronized (pending) {
            pending.add(record);
        }
    }

    static JSONObject param(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject leaves the key out when the value is null, so a null value
            // gives an empty object.
            json.put(key, value);
        } catch (JSONException e) {
            // a null key: no parameter
        }
        return json;
    }

    /** One record as JSON, its common part from HeaderBuilder's header. */
    static String build(String eventName, JSONObject param, long ats) {
        // The header's context comes from EventSender, which init must have set.
        HeaderSet header = HeaderBuilder.getHeader(EventSender.getContext());
        AppInfo app = header.getAppInfo();
        DeviceInfo device = header.getDeviceInfo();
        NetworkInfos net = header.getNetworkInfo();
        CommonData common = new CommonData();
        // Null until DeviceInfo.requestDeviceId has set it.
        common.setDeviceId(StatConfig.deviceUuid);
        common.setTudcId(app.getOpenId());
        common.setAppId(app.getAppKey());
        common.setAppVersion(app.getAppVersion());
        common.setChannel(app.getChannel());
        common.setSdkVersion(app.getSdkVersion());
        common.setLatlng(net.getLatlng());
        common.setNetType(net.getNetworkGeneration());
        common.setMac(device.getMac());
        common.setOs(device.getOsName());
        common.setOsVersion(device.getOsVersion());
        common.setLocale(device.getLocale());
        common.setPhoneModel(device.getPhoneModel());
        common.setScreenSize(device.getScreenSize());
        common.setImsi(device.getImsi());
        common.setPage(page);
        common.setReferPage(referPage);

        UpdateData data = new UpdateData();
        data.setAts(ats);
        data.setCommonData(common);
        data.setEventName(eventName);
        data.setEventParam(param);
        JSONObject json = new JSONObject();
        try {
            json.put("ats", data.getAts());
            json.put("common", data.getCommonData().toJson());
            json.put("event_name", data.getEventName());
            // Writes {} rather than leaving the key out when there is no parameter.
            json.put("event_param", data.getEventParam() == null ? new JSONObject() : data.getEventParam());
        } catch (JSONException e) {
            // Made unchecked so that add and sendEvent need no JSON handling.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
