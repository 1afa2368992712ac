package com.privavex.chatstyle;

public class Const_Activity {

    /**
     * A process-wide mutable flag that is true again on every process start.
     */
    public static boolean enabled = true;

    /**
     * Base address of the promo server that the exit screen fetches its apps from and reports taps
     * to.
     */
    public static String adServerBase = "http://ads.example";

}
