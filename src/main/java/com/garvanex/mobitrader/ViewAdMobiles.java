/*
 * Shows one phone ad and lets the user contact the owner or place an offer on it. onCreate reads
 * the ad id from the "tradersettings" preferences into postid, which every request and image URL
 * then uses. It queues Volley POSTs for the ad details, a view count and the list of bids. A
 * worker thread probes up to four image URLs in order and builds the pager from the ones found.
 * The details response fills the text views and places a map marker, and the offer popup can hand
 * off to an SMS-code popup that confirms the bid with confirmBid. Pressing back stamps TimeOut and
 * sends a visit report that pairs it with TimeIn from onCreate.
 */
package com.garvanex.mobitrader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.garvanex.mobitrader.helper.AppController;
import com.garvanex.mobitrader.helper.ConnectionDetector;
import com.garvanex.mobitrader.helper.CustomListAdapterBids;
import com.garvanex.mobitrader.helper.DBHelper;
import com.garvanex.mobitrader.helper.DateDiff;
import com.garvanex.mobitrader.helper.SearchBid;
import com.garvanex.mobitrader.helper.StringRequestCall;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the call, SMS and mail buttons. Its
 * OnItemSelectedListener methods do nothing; the offer spinner uses the spinner_confirmation field
 * instead.
 */
public class ViewAdMobiles   extends FragmentActivity implements OnClickListener, OnItemSelectedListener {
    /**
     * Shared formatter that several methods replace with a new one, always with the pattern
     * "yyyy-M-dd HH:mm:ss". Only onCreate and onBackPressed set its time zone before using it.
     */
    SimpleDateFormat simpleDateFormat;
    /**
     * TimeIn is stamped in onCreate and TimeOut in onBackPressed, and makeStringReqAppViews sends
     * both as strings in the formatter's pattern.
     */
    String TimeIn,TimeOut;

    TextView txtTitle,txtTitle2, txtpostDays, txtDesc, txtCondition,txtAge,txtOwnerMail,txtOwnerContactNo,txtOwnerName,owner_name;
    TextView txtdistrict,txttown,txtAdress;
    EditText popoffer,popmobile,popmail,popfname;
    Spinner confirmation_method;
    Bitmap bit1,bit2,bit3,bit4;
    /**
     * Ad id read from preferences in onCreate, or null when nothing is stored there. It is used
     * for the image URLs, every request and the click reports.
     */
    String postid;
    TextView txtccity1,txtcdistrict1,txtcname1,txtxcadress1,phone_details,txtprice;
    private ProgressDialog pDialog;
    Button bttnCall,bttnoffer,popSubmit,popCancel,bttnMail,bttnsms;
    LinearLayout company1,offer_details;
    TextView txtpreferx;
    /**
     * Turns a pair of dates into the "posted" text for the ad and for each bid row.
     */
    DateDiff dateDiff;
    DBHelper dbhelper;
    String dis_name;
    String tow_name;
    /**
     * Backing list for the bids adapter. makeStringReqGetBids clears it and refills it on each
     * response.
     */
    private List<SearchBid> searchList = new ArrayList<SearchBid>();
    /**
     * Offer popup. initiatePopupWindow replaces it each time the offer button is pressed, so the
     * submit and cancel listeners always act on the newest one.
     */
    private PopupWindow pwindo;
    /**
     * SMS verification popup, created only after an offer is submitted with confirmation method 2.
     */
    private PopupWindow pwindoSms;
    private Vibrator myVib;
    /**
     * Reports contact-button clicks for postid before the matching intent is started.
     */
    StringRequestCall strcall;
    /**
     * Owner details copied from the details response. They stay null until that response has been
     * parsed, and the call, SMS and mail buttons read them.
     */
    String owner_email,adtitle,owner_contact,owner_namex;
    ConnectionDetector cd;
    /**
     * Boxed coordinates set from the details response. The marker click listener unboxes them, so
     * they must be set before any marker exists, which holds because the marker is added in the
     * same response.
     */
    Double Lat,Lng;
    ViewPager pager;
    private GoogleMap googleMap;
    String url1,url2,url3,url4;
    /**
     * pagerPosition is the page to show when the pager is built. It is restored from saved state.
     * code holds the last number made by randInt for SMS verification.
     */
    int pagerPosition=0,code ;
    boolean loaded=false;
    /**
     * Timer that polls stored preferences for the verification code while the SMS popup is open.
     */
    CountDownTimer countdown;
    /**
     * Bundle key under which onSaveInstanceState stores the current pager page.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    Button sms_verify_submit,sms_verify_cancel;
    EditText sms_verify_code;
    LinearLayout sms_verify_details;
    /**
     * Offer id returned by the addBids response when SMS confirmation is chosen. sms_submit sends
     * it with the entered code.
     */
    String offer_id;

    /**
     * URLs of the images that exist, in order. The worker thread in onCreate sets this before the
     * pager adapter is created from it.
     */
    String[] imageUrls;
    /**
     * Image display options. They are built on the worker thread before the pager is set up, so
     * every page the adapter loads uses them.
     */
    DisplayImageOptions options;


    ListView list;
    private CustomListAdapterBids adapter;
    /**
     * The dialog shown last, kept so the dialog's OK button can dismiss it.
     */
    AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved page index is restored before the worker thread builds the pager, so
        // pager.setCurrentItem can use it.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        setContentView(R.layout.viewad_mobiles);

        strcall = new StringRequestCall(getApplicationContext());
        myVib = (Vibrator) this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        dbhelper = new DBHelper(getApplicationContext());
        // The district and town lookups in the details response depend on this database. A failure
        // here is only logged, and the activity carries on.
        try {
            dbhelper.createDataBase();
        }

        catch(Exception e) {
            String msg=e.getMessage();
            Log.d("Database Error", msg);
        }
        dateDiff = new DateDiff();

        // The adapter starts on the empty searchList and shows rows only after
        // makeStringReqGetBids adds bids and notifies it.
        list = (ListView) findViewById(R.id.bidList);
        adapter = new CustomListAdapterBids(this, searchList);
        list.setAdapter(adapter);



        bttnoffer = (Button) findViewById(R.id.bttnoffer);
        // The offer button opens the offer popup centred over the clicked view.
        bttnoffer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initiatePopupWindow(v);

            }
        });


        txtprice=(TextView)findViewById(R.id.txtprice);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle2 = (TextView) findViewById(R.id.txtTitle2);
        txtpostDays = (TextView) findViewById(R.id.txtpostDays);
        owner_name=(TextView)findViewById(R.id.owner_name);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        txtCondition = (TextView) findViewById(R.id.txtCondition);
        txtAge = (TextView) findViewById(R.id.txtAge);
        txtOwnerName = (TextView) findViewById(R.id.txtOwnerName);

        txtOwnerMail = (TextView) findViewById(R.id.txtOwnerMail);

        txtOwnerContactNo = (TextView) findViewById(R.id.txtOwnerContactNo);

        txtdistrict=(TextView)findViewById(R.id.txtdistrict);
        txttown=(TextView)findViewById(R.id.txttown);
        txtAdress=(TextView)findViewById(R.id.txtAdress);
        txtpreferx = (TextView) findViewById(R.id.txtpreferx);
        phone_details = (TextView) findViewById(R.id.phone_details);


        // One non-cancelable progress dialog is shared by the details, bids and offer requests.
        // Each success and failure path dismisses or hides it, because the user cannot close it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);


        SharedPreferences prefs = getApplicationContext().getSharedPreferences("tradersettings",MODE_PRIVATE);
        // Null when no ad id was stored. The image URLs and request parameters then carry "null"
        // as the id.
        postid = prefs.getString("postid", null);

        bttnMail = (Button) findViewById(R.id.bttnMail);
        bttnMail.setOnClickListener(this);
        bttnCall = (Button) findViewById(R.id.bttnCall);
        bttnCall.setOnClickListener(this);
        bttnsms = (Button) findViewById(R.id.bttnsms);
        bttnsms.setOnClickListener(this);


        txtprice = (TextView) findViewById(R.id.txtprice);


        // Each LinkCheck.execute(...).get() blocks until its AsyncTask returns, which is why the
        // probing runs on this worker thread and not on the main thread. Probing stops at the
        // first missing image. For example, if img1 and img2 answer 200 and img3 does not,
        // imageUrls becomes {url1, url2} and img4 is never requested.
        new Thread(new Runnable(){
                    public void run() {
                         url1 = "http://trader-host.example/uploads/adverts/"+postid+"/img1.jpg";
                         url2 ="http://trader-host.example/uploads/adverts/"+postid+"/img2.jpg";
                         url3 ="http://trader-host.example/uploads/adverts/"+postid+"/img3.jpg";
                         url4 ="http://trader-host.example/uploads/adverts/"+postid+"/img4.jpg";
                        Boolean status1;
                        try {
                            // keep only the leading images that exist on the server
                            status1 = new LinkCheck().execute(url1).get();
                            if(status1==false){
                                // When the first image is missing, the array holds one empty
                                // string. The pager then shows a single page, and the loader shows
                                // img_def for it through showImageForEmptyUri.
                                url1="";
                                imageUrls = new String[]{url1};
                            }else {
                                Boolean status2 = new LinkCheck().execute(url2).get();
                                if (status2 == false) {
                                    imageUrls = new String[]{url1};
                                }else {
                                    Boolean status3 = new LinkCheck().execute(url3).get();
                                    if (status3 == false) {
                                        imageUrls = new String[]{url1, url2};
                                    } else {
                                        Boolean status4 = new LinkCheck().execute(url4).get();
                                        if (status4 == false) {

                                            imageUrls = new String[]{url1, url2, url3};
                                        } else {

                                            imageUrls = new String[]{url1, url2, url3, url4};

                                        }
                                    }

                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }


                        // Images are cached on disk, scaled exactly to the view, decoded as
                        // RGB_565 with EXIF rotation applied, and faded in over 300 ms. img_def is
                        // shown for empty URIs and for failed loads.
                        options = new DisplayImageOptions.Builder()
                                .showImageForEmptyUri(R.drawable.img_def)
                                .showImageOnFail(R.drawable.img_def)
                                .resetViewBeforeLoading(true)
                                .cacheOnDisk(true)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .considerExifParams(true)
                                .displayer(new FadeInBitmapDisplayer(300))
                                .build();
                        // The ViewPager is a view, so finding it and setting its adapter must
                        // happen on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                               public void run() {
                                pager = (ViewPager)findViewById(R.id.vpager);
                                pager.setClipToPadding(false);
                                // With padding clipping off and a margin of -20 px, neighbouring
                                // pages are drawn 20 px closer and can overlap the edges of the
                                // current page.
                                pager.setPageMargin(-20);
                                pager.setAdapter(new ViewAdMobiles.ImagePagerAdapter(imageUrls));
                                pager.setCurrentItem(pagerPosition);
                             }
                           });

                    }
        }).start();



        // These requests run asynchronously through Volley. Their responses arrive on the main
        // thread after onCreate returns, so the map set up below already exists when the details
        // response adds its marker.
        makeStringReq();
        makeStringReqAddViews();
        // TimeIn is stamped in the Asia/Colombo zone, and onBackPressed stamps TimeOut in the same
        // zone so the two can be compared.
        simpleDateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Colombo"));
        TimeIn=simpleDateFormat.format(new Date());




        //MAPS
        try {
            // If no map can be created, googleMap stays null and the next call throws. The catch
            // below then skips all the map settings and the marker listener.
            initilizeMap();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

            // Tapping the marker opens an external maps intent at the ad's location. For example,
            // Lat 6.9, Lng 79.8 and the title "Phone X" give
            // "geo:6.9,79.8?q=6.9%2C79.8(Phone%20X)&z=16", because Uri.encode escapes the comma
            // and the space but keeps the parentheses.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker arg0) {

                    double latitude = Lat;
                    double longitude = Lng;
                    String label = txtTitle.getText().toString();

                    String uriBegin = "geo:" + latitude + "," + longitude;
                    String query = latitude + "," + longitude + "(" + label + ")";
                    String encodedQuery = Uri.encode(query);
                    String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                    Uri uri = Uri.parse(uriString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    // Returning false lets the map also run its default marker behaviour, which
                    // shows the info window and centres on the marker.
                    return false;





                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bids are loaded after the map setup. Their response shares pDialog with the details
        // request.
        makeStringReqGetBids(postid);

        Window window = this.getWindow();
        // The keyboard is kept hidden when the screen opens, even though the screen contains text
        // fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
    @Override
    public void onBackPressed() {

        // TimeOut is stamped before the report is queued, because getParams reads TimeIn and
        // TimeOut when Volley builds the request.
        simpleDateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Colombo"));
        TimeOut=simpleDateFormat.format(new Date());
        // The report is queued before super.onBackPressed finishes the activity. Its response
        // handler still runs later on the main thread.
        makeStringReqAppViews();
        super.onBackPressed();

    }

    /**
     * Fetches the ad details with tag "viewad" and fills every detail view. It also sets the owner
     * fields, Lat and Lng that the buttons and the map use later.
     */
    private void makeStringReq() {

        // The dialog is shown here, and both the success path and the JSON-error path of the
        // response dismiss it.
        pDialog.show();
        //requesting string for details of ad
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://trader-host.example/mobile_api/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Got the Respose1", response);
                try {

                    JSONObject jobj = new JSONObject(response);
                    // The price is shown as returned, prefixed with "Rs.".
                    txtprice.setText("Rs."+jobj.getString("price"));
                    txtTitle.setText(jobj.getString("title"));
                    txtTitle2.setText(jobj.getString("title"));
                    String date = jobj.getString("added_date");

                    // The post age comes from parsing added_date and a "now" string with the same
                    // pattern and device default zone. Formatting now and parsing it back drops
                    // the milliseconds, so both dates have whole-second precision. If added_date
                    // does not parse, date1 stays null and is passed as null.
                    simpleDateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");

                    Date date1 = null;
                    try {
                        date1 = simpleDateFormat.parse(date);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    String datestr = simpleDateFormat.format(new Date());

                    Date date2 = null;
                    try {
                        date2 = simpleDateFormat.parse(datestr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    txtpostDays.setText("Posted : "+dateDiff.printDifference(date1, date2));
                    txtDesc.setText(jobj.getString("description"));
                    // Condition codes "1" to "6" map to fixed labels. Any other value leaves
                    // txtCondition with its layout text.
                    if (jobj.getString("condition").equals("1")) {
                        txtCondition.setText("Condition : Brand New");
                    } else if (jobj.getString("condition").equals("2")) {
                        txtCondition.setText("Condition : Slightly Used (As New)");
                    } else if (jobj.getString("condition").equals("3")) {
                        txtCondition.setText("Condition : Good");
                    } else if (jobj.getString("condition").equals("4")) {
                        txtCondition.setText("Condition : Average");
                    } else if (jobj.getString("condition").equals("5")) {
                        txtCondition.setText("Condition : Poor");
                    } else if (jobj.getString("condition").equals("6")) {
                        txtCondition.setText("Condition : Not Working");
                    }

                    // Age codes "1" to "6" map to month ranges in the same way, and other values
                    // leave txtAge unchanged.
                    if (jobj.getString("age").equals("1")) {
                        txtAge.setText("Age : less than 3 months");
                    } else if (jobj.getString("age").equals("2")) {
                        txtAge.setText("Age : 3 to 6 months");
                    } else if (jobj.getString("age").equals("3")) {
                        txtAge.setText("Age : 6 to 12 months");
                    } else if (jobj.getString("age").equals("4")) {
                        txtAge.setText("Age : 12 to 18 months");
                    } else if (jobj.getString("age").equals("5")) {
                        txtAge.setText("Age : 18 months to 2 years");
                    } else if (jobj.getString("age").equals("6")) {
                        txtAge.setText("Age : over 2 years");
                    }

                    // "did" and "cid" are ids resolved to names through the local database, which
                    // is why createDataBase must run in onCreate first.
                    dis_name = dbhelper.getDistrictname(jobj.get("did").toString());
                    tow_name = dbhelper.gettownname(jobj.get("cid").toString());

                    txtdistrict.setText("District : " + dis_name);
                    txttown.setText("Area : " + tow_name);


                    // Lat and Lng are parsed here. The marker added below and the marker click
                    // listener both depend on them.
                    Lat = Double.parseDouble(jobj.getString("lat"));
                    Lng = Double.parseDouble(jobj.getString("lng"));
                    txtAdress.setText(tow_name + ", " + dis_name);

                    owner_email = jobj.getString("email");
                    owner_contact = jobj.getString("phone");
                    owner_namex = jobj.getString("name");
                    owner_name.setText(jobj.getString("name"));
                    txtOwnerName.setText("Name : "+jobj.getString("name"));

                    txtOwnerMail.setText("E-mail : "+ jobj.getString("email"));


                    txtOwnerContactNo.setText("Contact No. : "+jobj.getString("phone"));

                    // pref_contact "1" means email and "2" means phone. Any other value, including
                    // a missing or empty one, shows both.
                    if (jobj.getString("pref_contact").equals("1")) {
                        txtpreferx.setText("Preferrable contact method : Email");
                    } else if (jobj.getString("pref_contact").equals("2")) {
                        txtpreferx.setText("Preferrable contact method : Phone");
                    } else {
                        txtpreferx.setText("Preferrable contact method : Email and Phone");
                    }

                    // An access_id other than "0" is shown as accessory details. "0" keeps the
                    // plain "Phone Details" heading.
                    if (!jobj.getString("access_id").equals("0")) {

                        phone_details.setText("Accesory Details : " + jobj.getString("access_id"));
                    }

                       else{
                        phone_details.setText("Phone Details");

                    }

                    // The marker and the camera move happen only if initilizeMap produced a map.
                    // The camera centres on the ad at zoom 15.
                    if (googleMap != null) {
                        MarkerOptions marker = new MarkerOptions().position(
                                new LatLng(Lat,Lng)).title(jobj.getString("title"));
                        marker.icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                        googleMap.addMarker(marker);

                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(Lat, Lng)) // Sets the center of the map
                                .zoom(15) // Sets the zoom
                                .build(); // Creates a CameraPosition from the builder
                        googleMap.animateCamera(CameraUpdateFactory
                                .newCameraPosition(cameraPosition));
                    }
                    // The dialog is dismissed only after all the views are filled, so it covers
                    // the whole update.
                    pDialog.dismiss();



                } catch (JSONException e) {
                    e.printStackTrace();

                    pDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                // On a network or server error the dialog is closed and a toast is shown. The
                // detail views keep their layout text.
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "viewad");
                params.put("adid", postid);

                return params ;
            }
        };

        // A 20 second timeout with zero retries means one attempt per call. Every request in this
        // activity uses the same policy.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is queued on the app-wide queue with a null tag.
        AppController.getInstance().addToRequestQueue(strReq, null);
    }

    /**
     * Stores a number from 0 to 100000 inclusive in code. It is compared later as
     * String.valueOf(code), with no leading zeros, so 4821 must be entered as "4821".
     */
    public void randInt() {
        int max = 100000;
        code = new SecureRandom().nextInt(max + 1);

    }

    @Override
    public void onClick(View v) {
        myVib.vibrate(50);
        switch (v.getId()) {
            case R.id.bttnCall:
                strcall.makeStringReqAppClicks(postid,"1","2","n/a");
                // ACTION_CALL dials owner_contact directly instead of opening the dialer, which
                // requires the call-phone permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+owner_contact));
                startActivity(callIntent);
                return;


            case R.id.bttnsms:
                strcall.makeStringReqAppClicks(postid,"1","3","n/a");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + owner_contact
                )));
                return;

            case R.id.bttnMail:

                strcall.makeStringReqAppClicks(postid,"1","1","n/a");

                // The owner's mail and name, adtype "1" and the shown title are committed under
                // these keys before SendMail starts. commit writes synchronously, so the values
                // are in place before startActivity.
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("tradersettings",MODE_PRIVATE).edit();

                editor.putString("owner_mail",owner_email);
                editor.putString("owner_name",owner_namex);
                editor.putString("adtype","1");
                editor.putString("adtitle",txtTitle.getText().toString());

                editor.commit();
                Intent myIntent2 = new Intent(this, SendMail.class);
                myIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent2);
                return;

        }
    }




    /**
     * Builds the offer popup over anchorView. The popup is focusable so its EditTexts can take
     * input. The field views are reassigned on each call, so submit_button_click_listener reads
     * the popup that is currently shown.
     */
    private void initiatePopupWindow(View anchorView) {
        try {

            LayoutInflater inflater = (LayoutInflater) ViewAdMobiles.this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.offer_pop_up,
                    (ViewGroup) findViewById(R.id.popup_element));

            pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pwindo.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

            popoffer = (EditText) layout.findViewById(R.id.popoffer);
            popmobile = (EditText) layout.findViewById(R.id.popmobile);
            popmail = (EditText) layout.findViewById(R.id.popmail);
            popfname = (EditText) layout.findViewById(R.id.popfname);
            confirmation_method = (Spinner) layout.findViewById(R.id.confirmation_method);

            confirmation_method.setOnItemSelectedListener(spinner_confirmation);

            popSubmit = (Button) layout.findViewById(R.id.popSubmit);
            popSubmit.setOnClickListener(submit_button_click_listener);
            popCancel = (Button) layout.findViewById(R.id.popCancel);
            popCancel.setOnClickListener(cancel_button_click_listener);


        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a fixed 600 by 570 px popup for the SMS code. It starts a 10 second timer that ticks
     * every 2 seconds, the first tick right away, so the stored code is checked at most five
     * times. Once the value matches, it is written into the field and the timer stops.
     */
    private void initiateSmsVerifyPopupWindow() {
        try {



            LayoutInflater inflater = (LayoutInflater) ViewAdMobiles.this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.offer_pop_up_second,
                    (ViewGroup) findViewById(R.id.popup_elementx));

            pwindoSms = new PopupWindow(layout, 600, 570,
                    true);
            pwindoSms.showAtLocation(layout, Gravity.CENTER, 0, 0);



            sms_verify_code = (EditText) layout.findViewById(R.id.sms_verify_code);

            sms_verify_submit = (Button) layout.findViewById(R.id.sms_verify_submit);
            sms_verify_submit.setOnClickListener(sms_submit);

            sms_verify_cancel = (Button) layout.findViewById(R.id.sms_verify_cancel);
            sms_verify_cancel.setOnClickListener(sms_cancel);
            // poll the stored verification code and fill it in when it matches
             countdown = new CountDownTimer(10000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    SharedPreferences prefs = getSharedPreferences("tradersettings", MODE_PRIVATE);
                    // Reads whatever string is stored under "vcode". The default "" never equals
                    // String.valueOf(code), so nothing is filled in until a matching value is
                    // present.
                    String vcode = prefs.getString("vcode", "");

                    if (vcode.equals(String.valueOf(code))) {
                        sms_verify_code.setText(vcode);
                        Log.d("countdown", "vcode is" + vcode);
                        countdown.cancel();
                    }

                }
                @Override
                public void onFinish() {
                    Log.d("countdown", "finished" );
                    return;
                }
            }.start();

        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The checks run in this order: first name, email, mobile, offer and then method. Only the
     * first failing one is reported. Spinner position 0 means no method was chosen, and position 2
     * starts the SMS flow with a new code. Any other position sends the offer with code 0 and just
     * closes the popup.
     */
    private View.OnClickListener submit_button_click_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String opoffer = popoffer.getText().toString();
            String opmobile = popmobile.getText().toString();
            String opmail = popmail.getText().toString();
            String opfname = popfname.getText().toString();
            int confirm_method = confirmation_method.getSelectedItemPosition();

            if (opfname.equals("")) {
                Toast.makeText(getApplicationContext(), "Please enter the First name", Toast.LENGTH_LONG).show();
            } else if (opmail.equals("")) {
                Toast.makeText(getApplicationContext(), "Please enter your email", Toast.LENGTH_LONG).show();
            } else if (opmobile.equals("")) {
                Toast.makeText(getApplicationContext(), "Please enter your mobile number", Toast.LENGTH_LONG).show();
            } else if (opoffer.equals("")) {
                Toast.makeText(getApplicationContext(), "Please eneter your offer amount", Toast.LENGTH_LONG).show();
            } else if (confirm_method == 0) {
                Toast.makeText(getApplicationContext(), "Please select the confirmation method", Toast.LENGTH_LONG).show();
            } else if (confirm_method == 2){
                   // A fresh code is generated before the request, so each SMS-confirmed offer
                   // carries its own number. The same value is later checked in sms_submit.
                   randInt();
                   makeofferStringReq(postid,opfname,opmail,opmobile,opoffer,confirm_method,code);
                   // The offer popup is closed before the verification popup opens, so only one
                   // popup is shown at a time.
                   pwindo.dismiss();

                 initiateSmsVerifyPopupWindow();

            }

                else {

                makeofferStringReq(postid,opfname,opmail,opmobile,opoffer,confirm_method,0);
                pwindo.dismiss();
            }
        }

    };


    private View.OnClickListener cancel_button_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the offer popup without sending anything. The values typed into it are lost.
            pwindo.dismiss();
        }
    };

    /**
     * An empty field and a wrong code each show a toast and leave the popup open for another try.
     * Only an exact match with String.valueOf(code) sends confirmBid with offer_id and closes the
     * popup.
     */
    private View.OnClickListener sms_submit = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

                if(sms_verify_code.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "Please enter the verification code", Toast.LENGTH_LONG).show();
                }

                else if(!String.valueOf(code).equals(sms_verify_code.getText().toString())){
                    Toast.makeText(getApplicationContext(), "Incorrect verification code. Please try again", Toast.LENGTH_LONG).show();
                }

                else if(String.valueOf(code).equals(sms_verify_code.getText().toString())){
                    sms_verified(sms_verify_code.getText().toString(),offer_id);
                    pwindoSms.dismiss();
                }

            }
    };


    private View.OnClickListener sms_cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pwindoSms.dismiss();
        }
    };


    /**
     * Selection changes are ignored here. The submit listener reads the spinner's selected
     * position when it runs.
     */
    AdapterView.OnItemSelectedListener spinner_confirmation = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Posts confirmBid with the entered code as confirm_status and the given offer id. Null values
     * become "" through checkParams. A success value of "1" shows a confirmation dialog, and
     * anything else shows an error toast.
     */
    private void sms_verified(final String status, final String offer_idx) {


        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://trader-host.example/mobile_api/", new Response.Listener<String>() {




            @Override
            public void onResponse(String response) {


                try {
                    Log.d("Got the Respose", response);
                    JSONObject jobj = new JSONObject(response);
                    // get(...).toString() accepts the success value as either a JSON number 1 or
                    // the string "1".
                    String status = jobj.get("success").toString();

                    if (status.equals("1"))
                    {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ViewAdMobiles.this);
                        builder.setTitle("Success..!!");
                        builder.setMessage("You have successfully verified your number.");
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        alert.dismiss();
                                    }
                                });
                        alert = builder.create();
                        alert.show();



                    } else
                        Toast.makeText(getApplicationContext(), "Error..", Toast.LENGTH_LONG).show();

                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e("My App",
                            "Could not parse malformed JSON: \"" + response
                                    + "\"");
                    Toast.makeText(getApplicationContext(), "Result Error..",
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("VolleyErr", "Error: " + error.getMessage());
                // Hides the shared progress dialog, although this flow never shows it.
                pDialog.hide();
                Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG)
                        .show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "confirmBid");
                params.put("confirm_status", status);
                params.put("offer_id", offer_idx);

                params = checkParams(params);
                return params;
            }

            // Replaces null values with "". It calls put on keys that already exist while
            // iterating, which does not change the HashMap's structure, so the iteration can
            // continue.
            private Map<String, String> checkParams(Map<String, String> map) {
                Iterator<Map.Entry<String, String>> it = map.entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }
        };


        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
    }


    /**
     * Sends the offer with tag "addBids". On success, method 1 shows a dialog whose OK button
     * starts ActivitySplash, and method 2 stores the returned offer id for SMS confirmation. Any
     * other method shows nothing. A success value other than "1" shows an error toast and hides
     * the dialog.
     */
    private void makeofferStringReq(final String postid, final String opfname, final String opmail , final String opmobile, final String opoffer, final int confirm_method, final int code) {



        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://trader-host.example/mobile_api/", new Response.Listener<String>() {




            @Override
            public void onResponse(String response) {


                try {
                    Log.d("Got the Respose", response);
                    JSONObject jobj = new JSONObject(response);
                    String status = jobj.get("success").toString();

                    if (status.equalsIgnoreCase("1")) {
                        if(confirm_method==1) {
                            pDialog.hide();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ViewAdMobiles.this);
                            builder.setTitle("Success..!!");
                            builder.setMessage("Thank you for bidding. Please check your email and confirm.");
                            builder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {


                                            // The splash activity is started with
                                            // FLAG_ACTIVITY_NEW_TASK. This activity is not
                                            // finished first.
                                            Intent myIntent1 = new Intent(
                                                    ViewAdMobiles.this,
                                                    ActivitySplash.class);
                                            myIntent1
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(myIntent1);
                                        }
                                    });

                            alert = builder.create();
                            alert.show();

                        }else if(confirm_method==2) {

                            // The cast needs "offerid" to be a JSON string. Any other type throws
                            // here and the catch below reports "Result Error..".
                            offer_id = (String) jobj.get("offerid");

                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Image Upload Error..", Toast.LENGTH_LONG).show();
                        pDialog.hide();
                    }
                } catch (Throwable t) {
                    pDialog.hide();
                    Log.e("My App",
                            "Could not parse malformed JSON: \"" + response
                                    + "\"");

                    Toast.makeText(getApplicationContext(), "Result Error..",
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("VolleyErr", "Error: " + error.getMessage());
                pDialog.hide();
                Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG)
                        .show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "addBids");
                params.put("post_id", postid);
                params.put("name", opfname);
                params.put("email", opmail);
                params.put("contact", opmobile);
                params.put("offer", opoffer);

                // The method and code are sent as decimal strings. The code is "0" for every
                // method except the SMS one.
                params.put("confirm_method", String.valueOf(confirm_method));
                params.put("code", String.valueOf(code));

                // Null values, such as an empty postid from preferences, are sent as "".
                params = checkParams(params);
                return params;
            }

            private Map<String, String> checkParams(Map<String, String> map) {
                Iterator<Map.Entry<String, String>> it = map.entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // pager is set only after the worker thread finishes. If the state is saved earlier, the
        // access throws and the catch skips storing the page.
        super.onSaveInstanceState(outState);
        try {
            outState.putInt(STATE_POSITION, pager.getCurrentItem());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes one page per URL in images. Each page has an ImageView loaded through the shared
     * loader with the activity's options, and a progress bar that is visible while the load is
     * running.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        ImageLoader imageLoader = ImageLoader.getInstance();
        private String[] images;
        private LayoutInflater inflater;


        ImagePagerAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are plain views, so removing the view is all that is needed to destroy one.
            container.removeView((View) object);

        }

        @Override
        public int getCount() {
            // The count comes from the array handed in at construction. A one-element array gives
            // a single default-image page.
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The page is inflated without attaching it, then added to the container below, so the
            // same view is returned as the page key.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // The listener shows the progress bar when loading starts and hides it whether loading
            // fails or completes.
            imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {




                    spinner.setVisibility(View.GONE);
                }
            });

            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so identity equality
            // matches a page to its view.
            return view.equals(object);
        }

        /**
         * The adapter keeps no state of its own. The activity saves the current page index
         * instead.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
    /**
     * Checks whether a URL answers with HTTP 200. It returns false when no network is connected,
     * when the status is anything else, or when any exception is thrown. onCreate calls it with
     * get(), so it blocks the calling thread.
     */
    public class LinkCheck extends AsyncTask<String, Void, Boolean> {




        protected Boolean doInBackground(String... params) {
            URL url;
            HttpURLConnection urlc;

            try {
                ConnectivityManager cm = (ConnectivityManager)
                        getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // Without an active, connected network the request is skipped and the method falls
                // through to return false.
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {

                        url = new URL(params[0]);
                        urlc = (HttpURLConnection) url.openConnection();

                        // The connection is asked to close after the reply, and connecting is
                        // limited to 2 seconds. No read timeout is set.
                        urlc.setRequestProperty("Connection", "close");
                        urlc.setConnectTimeout(2000);
                        urlc.connect();
                        if (urlc.getResponseCode() == 200) {
                            Log.d("INTERNET", String.valueOf(urlc.getResponseCode()));
                            return true ;
                        }else{
                            Log.d("INTERNET", "NO INTERNET");
                            return false;
                        }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return  false ;
        }
        @Override
        protected void onPostExecute(Boolean result){


        }

    }
    /**
     * Loads the offers for postid with tag "getBids" into searchList. Each row gets the bidder's
     * name, the offer and how long ago the bid was made. The list is then resized to fit all rows.
     */
    private void makeStringReqGetBids(final String id) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://trader-host.example/mobile_api/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Got the Respose", response);
                // The old rows are cleared and the adapter notified before parsing, so stale bids
                // disappear even when the new response cannot be parsed.
                searchList.clear();
                adapter.notifyDataSetChanged();
                list.requestFocus();
                try {

                    JSONObject jobj = new JSONObject(response);
                    JSONArray jsonArr = jobj.getJSONArray("ads");

                    for (int i = 0; i < jsonArr.length(); i++) {

                        JSONObject obj = (JSONObject) jsonArr.get(i);

                        try {

                            // An entry missing name, offer or date throws JSONException at these
                            // reads. The entry is skipped and the loop goes on to the next one.
                            String name = obj.getString("name");
                            String offer = obj.getString("offer");
                            String date = obj.getString("date");
                            SearchBid sitem = new SearchBid();

                            // The bid's age is worked out the same way as the ad's: the date and a
                            // re-parsed "now" in one pattern and the default zone, turned into
                            // text by dateDiff.
                            simpleDateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");

                            try {
                                Date date1 = simpleDateFormat.parse(date);
                                String datestr = simpleDateFormat.format(new Date());

                                Date date2 = simpleDateFormat.parse(datestr);
                                sitem.setDate(dateDiff.printDifference(date1, date2));
                                sitem.setPrice(offer);
                                sitem.setName(name);
                            } catch (android.net.ParseException e) {
                                e.printStackTrace();
                            }

                            searchList.add(sitem);
                        } catch (JSONException ex) {
                            ex.printStackTrace();

                        }
                    }

                    int size = jsonArr.length();

                    // The height is 80 raw pixels per entry in the JSON array. For example, 3 bids
                    // give a list 240 px tall. Entries that failed to parse still count toward the
                    // height.
                    list.getLayoutParams().height = size * 80 ;
                    adapter.notifyDataSetChanged();
                    // This dialog is shared with the details request, so the first response to
                    // finish closes it for both.
                    pDialog.dismiss();


                } catch (Throwable t) {
                    t.printStackTrace();
                    pDialog.dismiss();
                    Log.e("My App",
                            "Could not parse malformed JSON: \"" + response
                                    + "\"");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed bids request is only logged. The list stays empty and pDialog is not
                // touched here.
                VolleyLog.d("TAG", "Error: " + error.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "getBids");
                params.put("adid",postid);

                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, null);
    }


    /**
     * Reports a view of this ad with tag "countviews" and type "1". Success is silent. Only an
     * "error" value of "1" shows a toast.
     */
    private void makeStringReqAddViews() {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://trader-host.example/mobile_api/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Got the Respose1", response);
                try {

                    JSONObject jobj = new JSONObject(response);
                    // When success is not "1", the "error" key is read. If it is missing, a
                    // JSONException is thrown, which is only printed.
                    if(jobj.getString("success").equals("1")){

                    }else if(jobj.getString("error").equals("1")){
                        Toast.makeText(ViewAdMobiles.this, "error", Toast.LENGTH_SHORT).show();
                    }





                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "countviews");
                params.put("adid", postid);
                params.put("type", "1");

                return params ;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, null);

    }

    /**
     * Sends the visit report with tag "appcountviews": ad id, type "1", device, IP, location and
     * the TimeIn/TimeOut pair. The responses are handled the same way as in makeStringReqAddViews.
     */
    private void makeStringReqAppViews() {


        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://trader-host.example/mobile_api/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Got the Respose1", response);
                try {

                    JSONObject jobj = new JSONObject(response);
                    if(jobj.getString("success").equals("1")){

                    }else if(jobj.getString("error").equals("1")){
                        Toast.makeText(ViewAdMobiles.this, "error", Toast.LENGTH_SHORT).show();
                    }





                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                SharedPreferences prefs = getApplicationContext().getSharedPreferences("tradersettings",MODE_PRIVATE);
                String device = prefs.getString("device", "na");
                String ip = prefs.getString("ip", "0.0.0.0");
                String lat = prefs.getString("lat", "0.0");
                String lng = prefs.getString("lng", "0.0");

                Map<String, String> params = new HashMap<String, String>();

                params.put("tag", "appcountviews");
                params.put("adid",postid);
                params.put("type", "1");
                params.put("device", device);
                params.put("ip", ip);
                params.put("lat", lat);
                params.put("lng", lng);
                params.put("timein", TimeIn);
                params.put("timeout", TimeOut);

                return params ;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, null);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Trying again on resume lets a map that could not be created in onCreate be created
        // later. The guard inside makes this do nothing once a map exists.
        initilizeMap();
    }
    /**
     * function to load map If map is not created it will create it for you
     * */
    private void initilizeMap() {
        // The lookup runs only while googleMap is null, so the map instance set up in onCreate is
        // never replaced.
        if (googleMap == null) {
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(
                    R.id.map)).getMap();

            // check if map is created successfully or not
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
