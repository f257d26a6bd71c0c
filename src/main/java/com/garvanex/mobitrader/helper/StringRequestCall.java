/*
 * Sends two kinds of POST reports through the AppController queue: click counts for a post, and
 * the on-screen position of a named button. Both add the device, ip, lat and lng values read from
 * "tradersettings", with defaults when they are missing. findXY measures a button and hands its
 * coordinates to makeStringReqXY. Replies are parsed and logged, but neither success nor error
 * changes any state.
 */
package com.garvanex.mobitrader.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class StringRequestCall
{
    /**
     * Used by getParams when Volley builds the request body, so it has to stay usable until the
     * request is sent.
     */
    Context context;
    public  StringRequestCall(Context ct)
    {
        context=ct;
    }

    /**
     * Reports one click: the four arguments go into the body as adid, type, clicktype and message,
     * alongside the stored device data.
     */
    public void makeStringReqAppClicks(final String postid,final String postType,final String clickType,final String message){
        // Request a string response from the provided URL.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/mobile_api/", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.d("Got the Respose1",response);

                try {
                    JSONObject jobj = new JSONObject(response);

                    // A missing "success" or "error" key throws JSONException, which the catch
                    // below only logs.
                    boolean success =jobj.getString("success").equals("1");

                    if(success)
                    {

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
                String device, ip, lat, lng, vname;

                SharedPreferences prefs = context.getSharedPreferences("tradersettings", Context.MODE_PRIVATE);
                device = prefs.getString("device", "na");
                ip = prefs.getString("ip", "0.0.0.0");
                lat = prefs.getString("lat", "0.0");
                lng= prefs.getString("lng", "0.0");
                // Unlike the update check in the receiver, the version name here comes from
                // preferences, with "0.0" when it is absent.
                vname= prefs.getString("vname", "0.0");


                Map<String, String> params = new HashMap<String, String>();

                params.put("tag", "appcountclicks");
                // The postid argument is sent under the key "adid".
                params.put("adid",postid);
                params.put("type",postType);
                params.put("clicktype",clickType);
                params.put("device",device);
                params.put("ip",ip);
                params.put("lat",lat);
                params.put("lng",lng);
                params.put("vname",vname);
                params.put("message",message);

                return params;
            }
        };

        // A single attempt with a 20-second timeout and no retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
    }

    /**
     * getLocationOnScreen fills the array with the button's top-left corner in screen pixels,
     * index 0 being x and index 1 being y, and the values are sent as strings with the given name.
     */
    public void findXY(Button btn,final String name)
    {
        // get the x,y position of the clicked button
        int[] locationOfButton = new int[2];
        btn.getLocationOnScreen(locationOfButton);
        int btnOriginX = locationOfButton[0];
        int btnOriginY = locationOfButton[1];
        Log.d("X and Y",String.valueOf(btnOriginX)+","+String.valueOf(btnOriginY));
        makeStringReqXY(String.valueOf(btnOriginX),String.valueOf(btnOriginY),name);
    }

    /**
     * Posts tag "getxy" with the coordinates, the name and the stored device, ip, lat and lng; the
     * reply is only logged.
     */
    public void makeStringReqXY(final String x,final String y,final String name){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/mobile_api/", new Response.Listener<String>()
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
                // No version name is sent with this report, unlike the click report.
                String device, ip, lat, lng;

                SharedPreferences prefs = context.getSharedPreferences("tradersettings", Context.MODE_PRIVATE);
                device = prefs.getString("device", "na");
                ip = prefs.getString("ip", "0.0.0.0");
                lat = prefs.getString("lat", "0.0");
                lng= prefs.getString("lng", "0.0");

                Map<String, String> params = new HashMap<String, String>();

                params.put("tag", "getxy");
                params.put("x",x);
                params.put("y",y);
                params.put("name",name);
                params.put("device",device);
                params.put("ip",ip);
                params.put("lat",lat);
                params.put("lng",lng);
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
