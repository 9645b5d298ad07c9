/*
 * Holds syncPush, which returns without calling the given KPInterface.
 */
package com.zalsator.libcommon;

public class KPPushUtils  {


    public static void syncPush(KPInterface kpi) {

    }


}
