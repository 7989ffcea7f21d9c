/*
 * Holds two string keys in a class that cannot be created from outside, exposing one shared
 * INSTANCE built at class load.
 */
package com.prinevo.adkx.http;

public final class HttpConstants{
    private HttpConstants(){

    }

    public final static HttpConstants INSTANCE = new HttpConstants();

    public final static String KEY_BASE_HOST_GROUP = "key_base_host_group";
    public final static String IDENTIFICATION_IGNORE = "#url_ignore";
}
