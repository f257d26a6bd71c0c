/*
 * Fragment that searches mobile-phone ads: it loads brand names into a spinner, reads the typed
 * keyword, brand position and distance radio choice, and shows matching ads in a grid. Every
 * trigger (Go, brand selection, radio change, arrival of the brand list) runs MakeRequest, which
 * calls getDetails to refresh the shared fields Latitude, Longitude, searchKeyx, spinBrandIdx and
 * distanceTox. If CheckPost reports stored posts, GetSearchResults filters the local post table;
 * otherwise makeStringReq sends the same fields to the server, stores each returned ad with
 * AddPostAds and then runs GetSearchResults. Tapping a cell hands its post id to the ad view
 * through shared preferences.
 */
package com.garvanex.mobitrader;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import java.text.ParseException;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.garvanex.mobitrader.helper.AppController;
import com.garvanex.mobitrader.helper.CustomListAdapter;
import com.garvanex.mobitrader.helper.DBHelper;
import com.garvanex.mobitrader.helper.DateDiff;
import com.garvanex.mobitrader.helper.SearchItem;
import com.facebook.widget.ProfilePictureView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_Mobiles extends Fragment implements Animation.AnimationListener,RadioGroup.OnCheckedChangeListener, View.OnClickListener,AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {


    Button bttnSearch;
	DBHelper dbhelper;
	SimpleDateFormat simpleDateFormat; 
	DateDiff dateDiff;
    private LinearLayout searchLayout;
    
    Button Go;
	EditText txtSearchKey;
	RadioGroup radiogroup;
	RadioButton toggleIslandwide,Radiocheck;
	Spinner spinBrand;
	
	
	ProfilePictureView prof_pic_fb;
	ImageView prof_pic;
	TextView logintxt;
	
	LinearLayout profile_tab_logged;
	
	GridView grid;

	/**
	 * Device coordinates as text; empty until getDetails fills them, and parsed with
	 * Float.parseFloat in GetSearchResults.
	 */
	String Latitude="",Longitude="";

	/**
	 * Current filters: empty keyword means no title filter, brand "0" means every brand, and
	 * distance "0" means no distance limit (any value below 1 disables it in GetSearchResults).
	 */
	String searchKeyx = "",spinBrandIdx = "0",distanceTox= "0";	
	boolean IslandWide=false;
	
	CheckBox checkIgnoreDistance;
	SeekBar seekDistance;
	
	int SeekbarVal=300;
    
    private String tag_string_req = "string_req";
    private String TAG = Search_Mobiles.class.getSimpleName();
    private ProgressDialog pDialog;
    
    private CustomListAdapter adapter;
	
	/**
	 * Backing list of the grid adapter; it is cleared before each search and filled row by row by
	 * GetSearchResults, with notifyDataSetChanged after every change.
	 */
	private List<SearchItem> searchList = new ArrayList<SearchItem>();
	
	HashMap<String, List<String>> listDataChild;
	
	ImageButton home,home2;
	Button sell;
	private Vibrator myVib;
	
    String user_name,user_email,user_id;	
	/** Database Name*/
	private static String DB_NAME = "db.sqlite";
	
	/** Database Path*/
	private String DB_PATH;
	private SQLiteDatabase db;
	
	Animation animAlpha,slide_down_ani,slide_up_ani,move_down_ani,from_down_ani;

	int button = 0;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_search_mobiles, container, false);
       
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    
    	
    	// createDataBase failures are only logged, so the fragment still builds its views when the
    	// database step throws.
    	dbhelper = new DBHelper(getActivity());
 	  
 		try {
 			dbhelper.createDataBase();
 		} catch (Exception e) {
 			String msg = e.getMessage(); 
 			Log.d("Database Error", msg);    			
 		}
 		
 		dateDiff = new DateDiff();

  	    		
        //for animations
        searchLayout = (LinearLayout) rootView.findViewById(R.id.searchLayout);
		
       txtSearchKey = (EditText) rootView.findViewById(R.id.txtSearchKey);
       Go = (Button) rootView.findViewById(R.id.Go);
       Go.setOnClickListener(this);
       toggleIslandwide = (RadioButton) rootView.findViewById(R.id.toggleIslandwide); 
       radiogroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);    
       
       spinBrand = (Spinner) rootView.findViewById(R.id.spinBrand);
       spinBrand.setOnItemSelectedListener(this);
       radiogroup.setOnCheckedChangeListener(this);
             
       // The brand request is asynchronous and Volley delivers its response on the main thread
       // after onCreateView returns, so adapter, grid and pDialog assigned below are ready when
       // that response calls MakeRequest.
       GetAllBrands();
		
   	    //for animations
   	    animAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha);
   	    slide_down_ani = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_down);
   	    slide_up_ani = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_up);
   	    move_down_ani = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_bottom);
   	    from_down_ani = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_bottom_up);
		
   	    animAlpha.setAnimationListener(this);
   	    slide_down_ani.setAnimationListener(this);
   	    slide_up_ani.setAnimationListener(this);
   	    
		// GRID
        grid = (GridView) rootView.findViewById(R.id.grid);
        // The adapter holds searchList itself, so later changes to that list show after
        // notifyDataSetChanged.
        adapter = new CustomListAdapter(getActivity(), searchList);
        grid.setAdapter(adapter);
    	grid.setOnItemClickListener(this); 
    	
    	// Not cancelable, so the user cannot dismiss it while makeStringReq is waiting; both the
    	// response and error callbacks dismiss it.
    	pDialog = new ProgressDialog(getActivity());    	
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		

		
   	    prof_pic_fb = (ProfilePictureView) rootView.findViewById(R.id.prof_pic_fb);
   	    prof_pic = (ImageView) rootView.findViewById(R.id.prof_pic);
   	    logintxt = (TextView) rootView.findViewById(R.id.logintxt);
   	      	    
   	    
		getActivity().getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		return rootView; 
    }
    
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Go:

		  // DeleteAllPost runs before MakeRequest, ahead of the CheckPost count that decides
		  // between the local table and a server fetch.
		  dbhelper.DeleteAllPost();
		  MakeRequest();

		  break;
		
  	   }		
	}

	/**
	 * Clears the grid, refreshes the filter fields from the views and location, then picks the
	 * data source: a CheckPost count above 0 filters stored posts locally, 0 or less fetches from
	 * the server first.
	 */
	public void MakeRequest(){
		  searchList.clear();
		  adapter.notifyDataSetChanged();
		  grid.requestFocus();
		  getDetails();
		  	  int postcount = dbhelper.CheckPost();
		  	  Log.d("Post Count",String.valueOf(postcount));
		  	  if(postcount > 0)
		  	  {  		 	  
		  		  GetSearchResults(Latitude,Longitude,searchKeyx,spinBrandIdx,distanceTox); 
		  	  }else{
		  		  makeStringReq();
		  	  }
		  
	}
	
    /**
     * Posts the search to the server with a blocking progress dialog. On success "1", every ad in
     * "ads" is stored locally and the local query then applies keyword, brand and distance
     * filters; any other success value leaves the grid empty with no message.
     */
    private void makeStringReq() {
    	
    	pDialog.show();
      String url = "http://shop.example/mobile_api/";    		 

        

    	StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {               
            	Log.d("Got the Respose - makeStringReq", response);
            	Log.d("Values", Latitude+"|"+Longitude+"|"+searchKeyx+"|"+spinBrandIdx+"|"+distanceTox);
			
				// The list is cleared again here because the response can arrive after other
				// triggers have already filled it.
				searchList.clear();
			    adapter.notifyDataSetChanged();
			    grid.requestFocus();
            	            
            		try {
            			
            			JSONObject jobj = new JSONObject(response);
     	      		 if(jobj.get("success").toString().equals("1")){
     	      			
     	      			JSONArray jsonArr = jobj.getJSONArray("ads");
     	      			for (int i=0;i<jsonArr.length();i++){
     	      			    JSONObject obj = (JSONObject) jsonArr.get(i);
     	      			    // A JSONException on one ad skips only that ad; the loop continues
     	      			    // with the rest.
     	      			    try {
     	      			    	String lat = obj.getString("lat");
     	      			    	String lng = obj.getString("lng");
     	      			    	String GPostID = obj.getString("id"); 
     		      			    String title = obj.getString("title");
     		      			    String price = obj.getString("price");
     		      			    String date = obj.getString("date");
     		      			    String brand = obj.getString("brand");
     		      			    // An empty or "0" price is stored as the contact-owner text, so
     		      			    // the grid shows that instead of a number.
     		      			    if(price.equals("")||price.equals("0")){
     		      			    	price = "Contact owner to get the price";
     		      			    }
     			      			dbhelper.AddPostAds(GPostID, title, price,date,lat,lng,brand);
     			      			
     	      			    } catch (JSONException e) {
     	      			        e.printStackTrace();
     	      			    }
     	      			}			
     	      			// The stored ads are read back through the same filtered query used for
     	      			// the local path, so both paths give the same results.
     	      			GetSearchResults(Latitude,Longitude,searchKeyx,spinBrandIdx,distanceTox);
     	     		 }
     			} catch (Throwable t) {
     				pDialog.dismiss();
     			    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
     			    Toast.makeText(getActivity(),"Nothing available at the moment", Toast.LENGTH_LONG).show();
     			    t.printStackTrace();
     			}
            // Runs after the try/catch, so the dialog is closed whether parsing succeeded, the
            // success flag was not "1", or an exception was caught.
            pDialog.dismiss();	
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                pDialog.dismiss();
                Toast.makeText(getActivity(),"Connection Error", Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley calls this when it builds the request body, so the filter fields are read at
            // send time, not when the request was created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "allpsearch");
                params.put("Latx",Latitude);
                params.put("Lngx",Longitude);
                params.put("searchKeyx",searchKeyx);
                params.put("spinBrandIdx",spinBrandIdx);
                params.put("distanceTox",distanceTox);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        
    }
   
	/**
	 * Builds a query on the post table from the keyword and brand filters, then checks each row's
	 * distance from the given coordinates before adding it to searchList. The parameters shadow
	 * the fields of the same names; callers pass those fields.
	 */
	public void GetSearchResults(String Latitude,String Longitude,String searchKey,String spinBrandId,String distanceTo){
		

    	// Opens the app's private databases folder read-only; the path is built from the package
    	// name at each call and the connection is closed after the scan.
    	DB_PATH = "/data/data/" + getActivity().getPackageName() + "/databases/";
		String myPath = DB_PATH + DB_NAME;
		
		// Open the database
		 db = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READONLY );		
		
		String sql = "SELECT * FROM post ";	
		// Values bound to the placeholders in the query
		List<String> args = new ArrayList<String>();
	
		// Placeholders and args are appended in the same order, so they line up. Example: keyword
		// "note", brand "3" gives "SELECT * FROM post WHERE title LIKE ? AND brand = ?" with args
		// ["%note%", "3"]; brand "0" alone gives no WHERE clause.
		if (!searchKey.equals("")) {
			sql += "WHERE ";
			sql += "title LIKE ? ";	
			args.add("%" + searchKey + "%");
	
		}
		if(!spinBrandId.equals("0")){
	    			if (!searchKey.equals("")) {
	    				sql += "AND brand = ?";
	    			}else{
	    				sql += "WHERE ";
	    				sql += "brand = ?";
	    			}
	    			args.add(spinBrandId);
		}
		
		try {
		Cursor allrows = db.rawQuery( sql, args.toArray(new String[args.size()]));
			
		System.out.println("ads COUNT : " +allrows.getCount());
		    
		    if(allrows.moveToFirst()) {
		      do {
			
		      SearchItem sitem = new SearchItem(); 
		      
		      // Any value here that does not parse as a float throws NumberFormatException, which
		      // the outer catch takes, ending the whole scan at that row.
		      float slat = Float.parseFloat(Latitude);
		      float slng = Float.parseFloat(Longitude);
    		  float dlat = Float.parseFloat(allrows.getString(4));
    		  float dlng = Float.parseFloat(allrows.getString(5));
    		  float dist = Float.parseFloat(distanceTo);
    		  // Worked example: distanceTox "10" and a computed distance of 7.3 km adds the row,
    		  // 12.1 km skips it; distanceTox "0" adds every row, because any distance below 1
    		  // turns the limit off.
    		  float distance = GetDistance(slat,slng,dlat,dlng);
    		  			      
		      
		      	// Columns are read by position: 0 post id, 1 title, 2 price, 3 date, 4 and 5
		      	// latitude and longitude; the thumbnail URL is built from the post id.
		      	sitem.setPostid(allrows.getString(0));
				sitem.setTitle(allrows.getString(1));
				sitem.setPrice(allrows.getString(2));
				sitem.setThumbnailUrl("http://shop.example/uploads/adverts/"+allrows.getString(0)+"/img1_thumb.jpg");
				 String date = allrows.getString(3);

	    	        // The current time is formatted and parsed back with the same pattern so both
	    	        // dates have second precision before DateDiff compares them; a parse failure
	    	        // leaves the date unset but the item is still added.
	    	        simpleDateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
	                  try{
	                      Date date1 = simpleDateFormat.parse(date);
	                      String datestr = simpleDateFormat.format(new Date());
	                      Date date2 = simpleDateFormat.parse(datestr);
	                      sitem.setDate(dateDiff.printDifference(date1, date2));
	                  }catch(ParseException ex){
	                      ex.printStackTrace();
	                  }
    		  /** Check if within the specified ranges*/
					   if(dist < 1.0){
							searchList.add(sitem);
							adapter.notifyDataSetChanged();
					   }else if ((dist > 0.0) && (distance <= dist)){
							searchList.add(sitem);
							adapter.notifyDataSetChanged();
					   }					
		      }while(allrows.moveToNext());	
		    }
		    
		    allrows.close();
		  //Close Database Connection
			db.close();
			
		}catch(Exception e){
		e.printStackTrace();
		}			
	}
	
	 /**
	  * Distance between two points using Location.distanceTo, which gives meters, divided by 1000
	  * to kilometers; for example 12500 m becomes 12.5.
	  */
	 public float GetDistance(double myLat,double myLong,double destLat,double destLong) {
			Location me   = new Location("");
			Location dest = new Location("");
			me.setLatitude(myLat);
			me.setLongitude(myLong);
			dest.setLatitude(destLat);
			dest.setLongitude(destLong);
			
			double distanceInMeters = me.distanceTo(dest);
			float distanceInKm = (float) (distanceInMeters/1000);
			
			return distanceInKm;
	   }

		/**
		 * The post id is read from the clicked cell's tvPostId text, not from position. commit
		 * writes it synchronously, so ViewAdMobiles and SendMail read it from "tradersettings"
		 * under "postid".
		 */
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			final TextView tv = (TextView) view.findViewById(R.id.tvPostId);
			String selected = tv.getText().toString();
				final SharedPreferences.Editor editor = getActivity().getSharedPreferences("tradersettings", Activity.MODE_PRIVATE).edit();
				editor.putString("postid", selected);
				editor.commit();
				Intent intent = new Intent(getActivity(),ViewAdMobiles.class);
				startActivity(intent);	
		}

		/**
		 * Asks the server for brand names with tag "Brands". On success "1" the names fill the
		 * spinner in server order, which makes a spinner position the brand id sent as
		 * spinBrandIdx, and a search is started. Errors are only logged.
		 */
		public void GetAllBrands(){
			
		   String url = "http://shop.example/mobile_api/";				
	    	
	    	StringRequest strReq = new StringRequest(Request.Method.POST,
	                url, new Response.Listener<String>() {
	            
	            @Override
	            public void onResponse(String response) {               
	            	Log.d("Got the Respose1 - GetAllBrands", response);
	            	JSONObject jobj;
			         try {
			        	 jobj = new JSONObject(response);
		      		 if(jobj.getString("success").equals("1")){
		      			
		      			JSONArray jsonArr = jobj.getJSONArray("names");
		      			ArrayList<String> listdata = new ArrayList<String>();
		      			if (jsonArr != null) { 
		      				for (int i=0;i<jsonArr.length();i++){ 
		      				    listdata.add(jsonArr.get(i).toString());
		      				} 
		      				ArrayAdapter<String> m_adapter = new ArrayAdapter<String>(
		      						getActivity(), R.layout.spin_item, listdata);
		      				spinBrand.setAdapter(m_adapter);
		      				MakeRequest();
		      				Log.d("String call","called");
		      			} 
		      		 }else if(jobj.getString("error").equals("1")){  
			        	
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
	        }) {

	            @Override
	            protected Map<String, String> getParams() {
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("tag", "Brands");
		    		return params;
	            }

	        };

	        // Adding request to request queue
	        AppController.getInstance().addToRequestQueue(strReq, null);
	        
	    
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		/**
		 * Hides the search panel when the slide-up animation ends and shows it when the slide-down
		 * one ends; other animations change nothing.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == slide_up_ani)
			{
				searchLayout.setVisibility(View.GONE);
			}else if(animation == slide_down_ani){
				searchLayout.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		/**
		 * Fills the shared filter fields. Without a usable location, it opens the system location
		 * settings, shows a message and falls back to fixed coordinates so the distance filter
		 * still has numbers to parse.
		 */
		public void getDetails(){
			GPSTracker gpsTracker = new GPSTracker(getActivity());
			if(gpsTracker.canGetLocation() == true){
			  	Latitude = String.valueOf(gpsTracker.latitude);
			  	Longitude = String.valueOf(gpsTracker.longitude);
			}else{
								Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(gpsOptionsIntent);
								Toast.makeText(getActivity(),"Unable to get the current Location, Turn on Location services", Toast.LENGTH_LONG).show();
				
				Latitude = "6.886358";
			    Longitude = "79.864437";
			}
			searchKeyx = txtSearchKey.getText().toString();			
			// The position, not the label, is used as the brand id. Before the brands arrive nothing is
			// selected (-1), which searches every brand as "0" does.
			spinBrandIdx  = String.valueOf(Math.max(0, spinBrand.getSelectedItemPosition()));			
		}
		@Override
	    public void onItemSelected(AdapterView<?> parent, View view, int position,
	        long id) {
			MakeRequest();
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> arg0) {
	    }
	    /**
	     * Maps the radio choice to a distance in kilometers, 10 or 50, and any other button to
	     * "0", which means no limit, then reruns the search with it.
	     */
	    @Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId){
			case R.id.toggle10km:
				distanceTox = String.valueOf(10);	
				break;
			case R.id.toggle50km:
				distanceTox = String.valueOf(50);
				break;
			default:
				distanceTox = String.valueOf(0);
				break;					
			}
			MakeRequest();
		}
}
