/*
 * Holds the start address and bundled error page loaded by MainActivity.
 */
package com.lorvimex.app;

public class AppUtils {

    public static String WEB_URL = "https://webapp.example/login";

    public static String ERRORPAGE_URL="file:///android_asset/myerrorpage.html";


}
