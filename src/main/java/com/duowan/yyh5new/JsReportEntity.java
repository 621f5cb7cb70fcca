/*
 * Holds one game event parsed from the page's report call. It has only getters, so Gson fills the
 * fields from JSON keys of the same names. A key missing from the JSON leaves its getter returning
 * null.
 */
package com.duowan.yyh5new;

/**
 * Game event from the page's "report" call, read by Gson from its JSON keys.
 */
public class JsReportEntity {
    private String roleid;
    private String rolename;
    private String gser;
    private String servername;
    private String action;      // access | creterole | levelup | onscene
    private String actionvalue;

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getGser() {
        return gser;
    }

    public String getServername() {
        return servername;
    }

    public String getAction() {
        return action;
    }

    public String getActionvalue() {
        return actionvalue;
    }
}
