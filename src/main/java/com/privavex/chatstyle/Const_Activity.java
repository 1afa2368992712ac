package com.privavex.chatstyle;

public class Const_Activity {

    /**
     * A process-wide mutable flag that is true again on every process start.
     */
    public static boolean enabled = true;

}
