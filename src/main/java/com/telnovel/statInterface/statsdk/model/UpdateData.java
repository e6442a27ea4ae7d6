/*
 * Wraps one upload record: the shared CommonData values, an event name with its JSON parameters,
 * and the ats value. All four fields start null and the setters store references as given, so
 * edits to a passed CommonData or JSONObject after setting show up here.
 */
package com.telnovel.statInterface.statsdk.model;

import org.json.JSONObject;

public class UpdateData {

	private Long ats;
	/** 常规数据 */
	private CommonData common;
	
	private String event_name;
	private JSONObject event_param;
	
	public UpdateData(){
		
	}
	public Long getAts() {
		return ats;
	}
	public CommonData getCommonData() {
		return common;
	}
	public String getEventName() {
		return event_name;
	}
	public JSONObject getEventParam() {
		return event_param;
	}
	public void setAts(Long ats) {
		this.ats = ats;
	}
	public void setCommonData(CommonData commonData) {
		this.common = commonData;
	}
	public void setEventName(String eventName) {
		this.event_name = eventName;
	}
	public void setEventParam(JSONObject eventParam) {
		this.event_param = eventParam;
	}
}
