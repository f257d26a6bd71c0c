/*
 * Reacts to connectivity broadcasts: on the first broadcast that finds an active network, it asks
 * the server for a promotion and, if the stored "OldDate" preference is missing, unreadable or at
 * least seven whole days old, also asks for a version check. The static firstConnect flag is
 * cleared after that first handling and set again only by a broadcast with no active network, so
 * each reconnection triggers one round. Requests go through the AppController queue, and their
 * response callbacks post notifications through the context saved by onReceive. Update
 * notifications (id 1) open the store listing, and promotion notifications (id 2) open
 * ActivitySplash.
 */
package com.garvanex.mobitrader.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.garvanex.mobitrader.ActivitySplash;
import com.garvanex.mobitrader.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver{

    SimpleDateFormat simpleDateFormat;
    String vname;
    Context context;
    private NotificationManager myNotificationManager;
    /**
     * Being static, it is shared by every instance of this receiver in the process, so it carries
     * the connected or disconnected state from one broadcast to the next.
     */
    private static boolean firstConnect = true;
    NotificationCompat.Builder mBuilder;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Kept in a field because the notification helpers and the Volley callbacks and getParams
        // overrides run later and read it from here.
        this.context=context;
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        if (activeNetInfo != null && firstConnect)
        {

            // Sent on every handled reconnection, before and independent of the seven-day check
            // below.
            makeStringGetPromotions();

            Date date1 = null;
            // The stored "OldDate" is written with this same pattern, so both the current time and
            // the stored value parse the same way.
            simpleDateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");

            String NewDate= simpleDateFormat.format(new Date());

            try {
                // Formatting and then parsing drops the milliseconds, so date1 has the same second
                // precision as a stored date.
                date1 = simpleDateFormat.parse(NewDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SharedPreferences prefs = context.getSharedPreferences("tradersettings", Context.MODE_PRIVATE);
            // Null means no check has ever been recorded, which takes the "1st Update" branch
            // below.
            String OldDate = prefs.getString("OldDate", null);

            if(OldDate!=null)
            {
                Date date2 = null;
                try {
                    date2 = simpleDateFormat.parse(OldDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unreadable stored value falls back to the epoch, making the difference
                    // very large, so the version check runs and the value is overwritten.
                    date2 = new Date(0);
                }
                // Whole days only: 6 days and 23 hours gives 6, which is below 7, so no check is
                // made.
                long dateDiff = printDifference(date2, date1);
                if(dateDiff>=7)
                {
                    Log.d("Netowk Available","7 days");
                    makeStringReqCheckUpdates();
                    // Cleared on this path and on both others, so further broadcasts while still
                    // connected do nothing until the network is lost.
                    firstConnect=false;
                    SharedPreferences.Editor editor = context.getSharedPreferences("tradersettings", Context.MODE_PRIVATE).edit();
                    // The date is written only when a check was actually requested, so the
                    // seven-day window counts from the last check and not from the last
                    // connection.
                    editor.putString("OldDate",NewDate);
                    editor.commit();
                }
                else
                {
                    Log.d("Netowk Available","less than 7 days");

                    // No date is written here, so the stored date still marks the last check.
                    firstConnect=false;
                }
            }
            else
            {
                Log.d("Netowk Available","1st Update");

                makeStringReqCheckUpdates();
                firstConnect=false;
                SharedPreferences.Editor editor = context.getSharedPreferences("tradersettings", Context.MODE_PRIVATE).edit();
                editor.putString("OldDate",NewDate);
                editor.commit();
            }
        }

        // Losing the network re-arms the flag so the next connection runs the promotion and update
        // logic again.
        if(activeNetInfo == null)
        {
            firstConnect =true;
            Log.d("No Netowk", "Flag No 1");
        }

    }

    /**
     * Returns the elapsed whole days from startDate to endDate by integer division, truncated
     * toward zero and negative when endDate is earlier; e.g. 172,800,000 ms divided by 86,400,000
     * gives 2.
     */
    public long printDifference(Date startDate, Date endDate){

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        // 86,400,000 fits in an int, so the int product does not overflow before it is widened to
        // long.
        long daysInMilli = 1000 * 60 * 60 * 24;
        long elapsedDays = different / daysInMilli;
        Log.d("Date Diff",String.valueOf(elapsedDays));

        return elapsedDays;
    }

    /**
     * Shows a notification whose tap and whose action button both open the app's store listing via
     * an ACTION_VIEW market URI; a later call with the same notifyID replaces the earlier
     * notification.
     */
    protected void displayNotificationMain(String message1,String message2,int notifyID)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garvanex.mobitrader"));
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);

        mBuilder.setContentTitle(message1);
        mBuilder.setContentText(message2);

        mBuilder.setContentIntent(pi);
        // The notification is dismissed once the user taps it.
        mBuilder.setAutoCancel(true);
        mBuilder.addAction(R.drawable.ic_drawer, "New updates available.Click to update...", pi);

        myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        myNotificationManager.notify(notifyID, mBuilder.build());
    }

    /**
     * Same layout as the update notification, but the tap and the action button launch
     * ActivitySplash.
     */
    protected void displayPromotion(String message1,String message2,int notifyID)
    {
        Intent intent = new Intent(context, ActivitySplash.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(message1);
        mBuilder.setContentText(message2);
        mBuilder.setContentIntent(pi);
        mBuilder.setAutoCancel(true);
        mBuilder.addAction(R.drawable.ic_drawer, "Open Mobile Trader now!", pi);

        myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        myNotificationManager.notify(notifyID, mBuilder.build());
    }


    /**
     * POSTs tag "CheckVersion" with the installed version name; a "success" value of "1" in the
     * JSON reply posts the update notification with id 1.
     */
    public void makeStringReqCheckUpdates(){
        // Request a string response from the provided URL.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://api.example/mobile_api/", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.d("Got the Respose1",response);

                try {
                    JSONObject jobj = new JSONObject(response);
                    // getString throws JSONException when the key is absent; the catch below logs
                    // it and no notification is shown.
                    boolean success =jobj.getString("success").equals("1");

                    if(success)
                    {
                        displayNotificationMain("Mobile Trader","Updates available",1);
                    }
                    else
                    {
                        // An error reply is parsed but leads to no action.
                        boolean error =jobj.getString("error").equals("1");
                        if(error)
                        {
                        }
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                try
                {
                    // Evaluated when the request builds its body, so it reads the version that is
                    // installed at send time.
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // Stored in the vname field and then read back for the parameter map.
                    vname = pInfo.versionName;

                } catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }


                Map<String, String> params = new HashMap<String, String>();

                params.put("tag", "CheckVersion");
                params.put("version",vname);

                return params;
            }
        };

        // A 20-second timeout with zero retries, so each request is tried once and a failure only
        // reaches the error listener's log.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
    }

    /**
     * POSTs tag "CheckPromo" with the last seen promotion id; on success it saves the returned id
     * and shows the promotion notification.
     */
    public void makeStringGetPromotions(){
        // Request a string response from the provided URL.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://api.example/mobile_api/", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.d("Got the Respose1",response);

                try {
                    JSONObject jobj = new JSONObject(response);

                    boolean success =jobj.getString("success").equals("1");

                    if(success)
                    {
                        //setting last id
                        SharedPreferences.Editor editor = context.getSharedPreferences("tradersettings", Context.MODE_PRIVATE).edit();
                        // Saved before the notification is shown, so the next request reports this
                        // id back to the server.
                        editor.putInt("proid", Integer.parseInt(jobj.getString("id")));
                        editor.commit();

                        // Id 2 keeps the promotion separate from the update notification (id 1),
                        // so both can be visible at once.
                        displayPromotion(jobj.getString("title"), jobj.getString("desc"), 2);
                    }
                    else
                    {
                        boolean error =jobj.getString("error").equals("1");
                        if(error)
                        {
                        }
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                int pid;

                SharedPreferences prefs = context.getSharedPreferences("tradersettings", Context.MODE_PRIVATE);
                // 0 is sent when no promotion has been stored yet.
                pid=prefs.getInt("proid",0);

                Map<String, String> params = new HashMap<String, String>();

                params.put("tag", "CheckPromo");
                params.put("pid", String.valueOf(pid));

                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
    }
}
