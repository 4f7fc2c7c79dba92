/*
 * Prints log lines to standard output, tagged with the given class name.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

public class  GPLog {
    public static void GPLOG(Class classz, String log){
        System.out.println("GPWebrtc < " + classz.getName() + " > " + log);
    }
}
