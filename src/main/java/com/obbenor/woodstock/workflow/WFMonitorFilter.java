/*
 * Carries one workflow query criterion as an integer filter type code with its string values, and
 * maps a code to its constant's name. The codes are not contiguous: 1 to 6, 16 to 25 and 32 to 37,
 * with START_AMPM (19) and END_AMPM (20) declared beside the other start and end fields but
 * numbered after WFD_VERSION (18).
 */
package com.obbenor.woodstock.workflow;

/**
 * Filter criteria used when querying workflow information.
 *
 */
public class WFMonitorFilter {

    public static final transient int WFD_IDS = 1;
    public static final transient int START_DATE = 2;
    public static final transient int START_TIME = 3;
    public static final transient int START_AMPM = 19;
    public static final transient int END_DATE = 4;
    public static final transient int END_TIME = 5;
    public static final transient int END_AMPM = 20;
    public static final transient int WFD_SYSTEM_IDS = 6;
    public static final transient int EXEC_STATUS = 16;
    public static final transient int WF_STATUS  = 17;
    public static final transient int WFD_VERSION = 18;
    public static final transient int SERVICE_NAME = 21;
    public static final transient int WF_STATE = 22;
    public static final transient int WORKFLOW_ID = 23;
    public static final transient int WF_DEADLINE = 24;
    public static final transient int DEADLINE_START_DATE = 25;
    public static final transient int WF_DEADLINE_INTERVAL_LAST = 32;
    public static final transient int WF_DEADLINE_INTERVAL_VALUE_LAST = 33;
    public static final transient int DEADLINE_END_DATE = 34;
    public static final transient int WF_DEADLINE_INTERVAL_VALUE_NEXT = 35;
    public static final transient int WF_DEADLINE_INTERVAL_NEXT = 36;
    public static final transient int WF_LIVE_INLINE_CHECK = 37;
    /**
     * These four strings are not filter type codes, and getFilterType does not map them.
     */
    public static final transient String DEADLINE_ALL = "all";
    public static final transient String DEADLINE_MISSED = "missed";
    public static final transient String DEADLINE_MET = "met";
    public static final transient String DEADLINE_PENDING = "pending";

    private int filterType;
    private String [] filterValues;

    /**
     * Leaves the type at 0 and the values null; 0 matches no constant, so getFilterType(0) gives
     * "Unknown".
     */
    public WFMonitorFilter() {
    }

    /**
     * A single value is wrapped in a one-element array, so getFilterValues returns an array of
     * length 1.
     */
    public WFMonitorFilter(int filterType, String filterValue) {
        this.filterType = filterType;
        filterValues = new String[1];
        filterValues[0] = filterValue;
    }

    public WFMonitorFilter(int filterType, String [] filterValues) {
        this.filterType = filterType;
        // The caller's array is stored as given, so later changes to it show through
        // getFilterValues.
        this.filterValues = filterValues;
    }

    /**
     * Returns the numeric code; the static getFilterType(int) overload turns that code into its
     * name.
     */
    public int getFilterType() {
        return filterType;
    }

    public String [] getFilterValues() {
        return filterValues;
    }

    /**
     *
     * @param filterType one of the filter type constants
     * @return the name of the filter type, or "Unknown".
     */
    public static String getFilterType(int filterType) {
        // Any code without a case keeps this default: getFilterType(19) gives "START_AMPM", while
        // getFilterType(7) or getFilterType(30) gives "Unknown".
        String type = "Unknown";
        // Each returned name is spelled exactly as its constant, so a code and its name stay
        // paired only while each case and constant are edited together.
        switch(filterType) {
            case WFD_IDS: {
                type = "WFD_IDS";
                break;
            }
            case START_DATE: {
                type = "START_DATE";
                break;
            }
            case START_TIME: {
                type = "START_TIME";
                break;
            }
            case END_DATE: {
                type = "END_DATE";
                break;
            }
            case END_TIME: {
                type = "END_TIME";
                break;
            }
            case WFD_SYSTEM_IDS: {
                type = "WFD_SYSTEM_IDS";
                break;
            }
            case EXEC_STATUS: {
                type = "EXEC_STATUS";
                break;
            }
            case WF_STATUS : {
                type = "WF_STATUS";
                break;
            }
            case WFD_VERSION : {
                type = "WFD_VERSION";
                break;
            }
            case START_AMPM : {
                type = "START_AMPM";
                break;
            }
            case END_AMPM : {
                type = "END_AMPM";
                break;
            }
            case SERVICE_NAME : {
                type = "SERVICE_NAME";
                break;
            }
            case WF_STATE : {
                type = "WF_STATE";
                break;
            }
            case WORKFLOW_ID : {
                type = "WORKFLOW_ID";
                break;
            }
            case WF_DEADLINE : {
            	type = "WF_DEADLINE";
            	break;
            }
            case DEADLINE_START_DATE : {
            	type = "DEADLINE_START_DATE";
            	break;
            }
            case WF_DEADLINE_INTERVAL_LAST : {
            	type = "WF_DEADLINE_INTERVAL_LAST";
            	break;
            }
            case WF_DEADLINE_INTERVAL_VALUE_LAST : {
            	type = "WF_DEADLINE_INTERVAL_VALUE_LAST";
            	break;
            }
            case DEADLINE_END_DATE : {
            	type = "DEADLINE_END_DATE";
            	break;
            }
            case WF_DEADLINE_INTERVAL_VALUE_NEXT : {
            	type = "WF_DEADLINE_INTERVAL_VALUE_NEXT";
            	break;
            }
            case WF_DEADLINE_INTERVAL_NEXT : {
            	type = "WF_DEADLINE_INTERVAL_NEXT";
            	break;
            }
            case WF_LIVE_INLINE_CHECK : {
            	type = "WF_LIVE_INLINE_CHECK";
            	break;
            }
        }
        return type;
    }

}
