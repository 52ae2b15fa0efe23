/*
 * This is a plain bean whose fields all start as null, each with a getter and setter. The
 * application turns whole lists of these to and from JSON for its saved copy.
 */
package com.android.volley.cookies;

import java.util.Date;

/**
 * One cookie of the forum's session: key, value, domain, path and expiry.
 */
public class Cookie {

    /**
     * The application's loadCookiesHeader reads only key and value, joined as key=value. The other
     * fields are just kept.
     */
    private String key;
    private String value;
    private String domain;
    private String path;
    private Date expires;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }
}
