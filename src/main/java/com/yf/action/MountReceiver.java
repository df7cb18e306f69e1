package com.yf.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * A stick or card is mounted or unmounted. Records its path as "usbpath", which the player reads
 * when Access is 1 or 2 ("null" while nothing is mounted), then starts the copy or the password
 * check that mainmenu's and setlist2's settings ask for.
 */
public class MountReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences addata = context.getSharedPreferences("addata", Context.MODE_MULTI_PROCESS);
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            String path = intent.getData().getPath();
            addata.edit().putString("usbpath", path).commit();
            int copy = Integer.parseInt(addata.getString("copy", "1"));
            if (Integer.parseInt(addata.getString("baohu", "0")) == 1) {
                // password and autopassword go on to autocopy, or to the file explorer when copying
                // is off.
                Class<?> check = Integer.parseInt(addata.getString("jiami", "0")) == 1
                        ? autopassword.class : password.class;
                start(context, check, copy != 0 ? "autocopy" : "explore", path);
            } else if (copy != 0) {
                start(context, autocopy.class, path, null);
            }
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
            addata.edit().putString("usbpath", "null").commit();
        }
    }

    private void start(Context ctx, Class<?> activity, String extra, String extra1) {
        Intent i = new Intent(ctx, activity);
        i.putExtra("extra", extra);
        i.putExtra("extra1", extra1);
        // A receiver's Context is not an Activity, so it needs NEW_TASK, as in BootReceiver.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }
}
