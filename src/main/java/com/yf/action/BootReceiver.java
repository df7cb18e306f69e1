/*
 * On the boot-completed broadcast, calls WriteOnOffTime on a MyDialogActivity built from the
 * receiver's context, then starts com.yf.action.loader as a new task.
 */
package com.yf.action;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class BootReceiver extends BroadcastReceiver {

    static final String ACTION = "android.intent.action.BOOT_COMPLETED";
    private File yfsign=null;
    private int fd;
    private MyDialogActivity md;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION)) {


            Log.i("===BOOT_COMPLETED=======","===BOOT_COMPLETED=======");


            // The object is constructed directly rather than launched. Only its WriteOnOffTime is
            // used, and that finishes before the loader starts.
            MyDialogActivity md=new MyDialogActivity(context, 0);
            md.WriteOnOffTime();
            startloader(context);
        }
    }


    public void startloader(Context ctx) {
        Intent i = new Intent();
        ComponentName cn=new ComponentName("com.yf.action","com.yf.action.loader");
        i.setComponent(cn);
        // The context of a receiver is not an activity, so startActivity throws without
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);

    }

}
