/*
 * A plain holder of one contact-form message. Only the query type and package name can be read
 * back; the other fields are set and never read here.
 */
package com.zalsator.libcommon;

/**
 * What the contact form sends; KPApiManager posts it as JSON.
 */
public class ContactInfo {
    /**
     * If this object is serialized by its fields, as Gson does, these underscore names become the
     * JSON keys, so renaming one changes what is posted even though no accessor changes.
     */
    private String query_type;
    private String user_query;
    private String user_name;
    private String user_email;
    private String user_message;
    private String user_phone;
    private String app_info;
    private String package_name;

    public String getQueryType() {
        return query_type;
    }

    public void setQueryType(String queryType) {
        this.query_type = queryType;
    }

    public void setUserQuery(String userQuery) {
        this.user_query = userQuery;
    }

    public void setUserName(String userName) {
        this.user_name = userName;
    }

    public void setUserEmail(String userEmail) {
        this.user_email = userEmail;
    }

    public void setUserMessage(String userMessage) {
        this.user_message = userMessage;
    }

    public void setUserPhone(String userPhone) {
        this.user_phone = userPhone;
    }

    public void setAppInfo(String appInfo) {
        this.app_info = appInfo;
    }

    public String getPackageName() {
        return package_name;
    }

    public void setPackageName(String packageName) {
        this.package_name = packageName;
    }
}
