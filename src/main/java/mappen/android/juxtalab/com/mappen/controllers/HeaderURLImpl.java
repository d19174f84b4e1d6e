/*
 * Wraps a URL string as a HeaderURL and returns it unchanged from headerCustomUrl.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import mappen.android.juxtalab.com.mappen.models.HeaderURL;

public class HeaderURLImpl implements HeaderURL{

    String baseUrl;

    public HeaderURLImpl(String url){
        this.baseUrl = url;
    }
    @Override
    public String headerCustomUrl() {
        return baseUrl;
    }
}
