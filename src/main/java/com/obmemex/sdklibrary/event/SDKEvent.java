/*
 * Wraps an arbitrary payload together with a string tag that says which SDK event it reports. The
 * tags come from the nested EventType constants. Both fields stay mutable after construction
 * through plain setters.
 */
package com.obmemex.sdklibrary.event;

public class SDKEvent<T> {
    /**
     * Interface fields are implicitly static and final, so these are shared string constants. Only
     * their text tells one event from another, so every value must stay distinct.
     */
    public interface EventType {
    	public String EVENT_ERROR = "error event";
        public String EVENT_INIT = "init finish";
        public String EVENT_VISITOR_LOGIN = "visitor login";
        public String EVENT_COMBINELOGIN_FALES = "combine login fales";
        public String EVENT_COMBINE_LOGIN = "combine login event";
        public String EVENT_COMBINE_LOGOUT = "combine logout event";
        public String EVENT_LOGIN = "login event";
        public String EVENT_MOBILE_LOGIN = "mobile login event";
        public String EVENT_VERIFY_CODE = "verify code event";
        public String EVENT_REGISTER = "register event";
        public String EVENT_LOGOUT = "logout event";
        public String EVENT_BIND_ID = "bind id event";
        public String EVENT_BIND_MOBILE = "bind mobile event";
        public String EVENT_UNBIND_MOBILE = "unbind mobile event";
        public String EVENT_CHANGE_PWD = "change pwd event";
        public String EVENT_SWITCH = "switch check finish";
        public String EVENT_FLOAT = "show float";
        public String EVENT_PAY = "pay result event";
        public String EVENT_REGISTER_GET_ACCOUNT = "register account event";
        public String EVENT_SHARE = "share result event";
        public String EVENT_SUBMIT_ROLE_DATA = "SubmitRoleData event";
    }

    /**
     * Holds one of the EventType strings. The constructor does not check it, so any string is
     * accepted.
     */
    private String mEventType;
    /**
     * The payload type is left to the caller; nothing here checks that it matches the event type.
     */
    private T mEventData;

    public SDKEvent(String eventType, T eventData) {
        mEventType = eventType;
        mEventData = eventData;
    }

    public String getmEventType() {
        return mEventType;
    }

    public void setmEventType(String mEventType) {
        this.mEventType = mEventType;
    }

    public T getmEventData() {
        return mEventData;
    }

    public void setmEventData(T mEventData) {
        this.mEventData = mEventData;
    }
}
