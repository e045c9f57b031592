/*
 * Holds a request's method, base url and params. LinkedHashMap keeps params in the order param was
 * called, and CHttpClient appends them to the query in that order.
 */
package com.zenlanor.cma.clauncher.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    public enum Method {
        GET
    }

    final Method method;

    final String url;

    final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public Request(Method method, String url) {
        this.method = method;
        this.url = url;
    }

    public void param(String key, Object value) {
        params.put(key, value);
    }
}
