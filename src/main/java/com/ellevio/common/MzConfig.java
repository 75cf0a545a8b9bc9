package com.ellevio.common;

/**
 * Endpoint strings and fixed codes for the SDK, kept as static fields. The non-final ones, such as
 * DOMAIN, the protocol and script URLs and adid, can be reassigned at runtime by any caller. The
 * path suffixes, response formats and codes are constants.
 */
public class MzConfig {

    /* domain */
    public static String DOMAIN = "https://tag.example";
    public static String REALPROTOCOL = "https://";
    public static String TESTPROTOCOL = "http://";

    public static String JS_URL = "https://cdn.example/sdk/js/ver/200/contents.html";
    public static String JS_MOVIE_URL = "https://cdn.example/sdk/js/ver/200/contents_movie.html";
    /* pkg conf url */
    public static String TESTURL = "http://203.0.113.10";
    public static final String URLPKGCONF = "/init_info.mezzo";
    public static final String URLPKGLIST = "/pkg_ag_list.mezzo";
    public static final String RESPONSE_FORMAT = "json";
    public static final String RESPONSE_SSP_MOVIE_FORMAT = "xml";
    public static String adid = "";
    /* OS */
    public static final String OS_CODE = "3";

    /* store browser */
    public static final String STORE_BROWSER = "3";
    /**
     * Written as a regex because String.split takes one and a bare "^" is an anchor; splitting the
     * BROWSER_DEFAULT entry with it yields two dotted names.
     */
    public static final String STORE_BROWSER_DETAIL_SEPARATOR = "\\^";
    public static final String STORE_BROWSER_SEPARATOR = ";";
    public static final String[] BROWSER_DEFAULT = new String[]{"com.android.chrome^com.google.android.apps.chrome.Main"};
}
