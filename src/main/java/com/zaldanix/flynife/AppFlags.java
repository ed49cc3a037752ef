/*
 * Holds one process-wide static flag, false until assigned.
 */
package com.zaldanix.flynife;

public class AppFlags {
    public static boolean userInfoLoaded;
}
