/*
 * Activity that emails the owner of an ad through the server: it reads owner mail, owner name, ad
 * title, post id and ad type from the "tradersettings" preferences, where Search_Mobiles stores
 * the post id. Send runs validate_fields, which shows a dialog for the first failing field or else
 * calls makeStringReq. A successful reply also sends a click record through StringRequestCall and
 * shows a dialog that closes the activity on OK; other replies show an error dialog and keep the
 * form.
 */
package com.garvanex.mobitrader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.garvanex.mobitrader.helper.AppController;
import com.garvanex.mobitrader.helper.StringRequestCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMail extends Activity implements View.OnClickListener {
	EditText txtName,txtEmail,txtSubject,txtMsg;
	Button bttnsend,bttncancel;
	TextView txttitle;
	AlertDialog alert;
	
    /**
     * Loaded once in onCreate; any key not in the preferences stays null.
     */
    String owner_mail,owner_name,adtitle,postid,adtype;
    StringRequestCall  strcall;
    
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_mail);
	    strcall = new StringRequestCall(getApplicationContext());
	    
		SharedPreferences prefs = getSharedPreferences("tradersettings", MODE_PRIVATE);
		owner_mail = prefs.getString("owner_mail", null);
		owner_name = prefs.getString("owner_name", null);
		adtitle = prefs.getString("adtitle", null);
		postid = prefs.getString("postid", null);
		adtype = prefs.getString("adtype", null);
		
		txtName = (EditText)this.findViewById(R.id.txtName);
		txtEmail = (EditText)this.findViewById(R.id.txtEmail);
		txtSubject = (EditText)this.findViewById(R.id.txtSubject);
		// The subject is prefilled from the ad title and disabled, so the user cannot edit it.
		txtSubject.setText("Inquiry on - "+adtitle);
		txtSubject.setEnabled(false);
		txtMsg = (EditText)this.findViewById(R.id.txtMsg);
		bttnsend = (Button)this.findViewById(R.id.bttnsend);
		bttncancel = (Button)this.findViewById(R.id.bttncancel);
		
		bttnsend.setOnClickListener(this);
		bttncancel.setOnClickListener(this);
		
		txttitle = (TextView)this.findViewById(R.id.txttitle);
		txttitle.setText("Send an email to "+owner_name);
	
	}
    /**
     * Sends the form with tag "ademail" and the owner's address as "semail", with no progress
     * dialog. A JSON parse failure only shows a toast, leaving the form open for another try.
     */
    private void makeStringReq() {
      String url = "http://shop.example/mobile_api/";    		 

        

    	StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {               
            	Log.d("Got the Respose1", response);
            	
            		try {
            			
            			JSONObject jobj = new JSONObject(response);
     	      		 // contains, not equals, so any success value with a "1" in it counts as sent.
     	      		 if(jobj.getString("success").contains("1")){
     	    				// The click record carries post id, ad type, the code "4" and the
     	    				// message text, and is sent only after the server reports success.
     	    				strcall.makeStringReqAppClicks(postid, adtype, "4",txtMsg.getText().toString());
     		  			
     		  			AlertDialog.Builder builder = new AlertDialog.Builder(SendMail.this);
     		            builder.setMessage("Your Message has been sent successfully.")
     		                 .setCancelable(false)
     		                 .setTitle("Success")
     		                 .setNegativeButton("OK", new DialogInterface.OnClickListener() {
     		                    public void onClick(DialogInterface dialog, int id) {
     		                         alert.dismiss();
     		                         finish();
     		                    }
     		                });
     		            // Stored in the field so the OK handler can dismiss this same dialog;
     		            // setCancelable(false) leaves OK as the only way out.
     		            alert = builder.create();
     		            alert.show();
     	     		 }else{
     	     			AlertDialog.Builder builder = new AlertDialog.Builder(SendMail.this);
    		            builder.setMessage("Something went wrong, Please try again.")
    		                 .setCancelable(false)
    		                 .setTitle("Error")
    		                 .setNegativeButton("OK", new DialogInterface.OnClickListener() {
    		                    public void onClick(DialogInterface dialog, int id) {
    		                         alert.dismiss();
    		                    }
    		                });
    		            alert = builder.create();
    		            alert.show();
     	     		 } 					 			    
     			} catch (JSONException e) {
     				e.printStackTrace();
     				Toast.makeText(getApplicationContext(),"Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
     			}
           
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),"Connection Error", Toast.LENGTH_LONG).show();
            }
        }) {

            // Called by Volley when the body is built, so it sends the field contents at that
            // moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "ademail");
                params.put("name",txtName.getText().toString());
                params.put("uemail",txtEmail.getText().toString());
                params.put("xsubject",txtSubject.getText().toString());
                params.put("message",txtMsg.getText().toString());
                params.put("semail",owner_mail);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
        
    }
	@Override
	public void onClick(View v) {
		
	    switch (v.getId()) {
	    	case R.id.bttnsend:
	    		validate_fields();
	    		break;
	    	case R.id.bttncancel:
	    		finish();
	    		break;
	    }
	}
	
	/**
	 * Checks in order name, email, email format, subject, message, and shows a dialog only for the
	 * first one that fails; the request is sent only if all pass. matches("") is true only for
	 * empty text, so whitespace counts as filled.
	 */
	public void validate_fields(){
		String email = txtEmail.getText().toString();  
		String  emailreg = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Boolean b = email.matches(emailreg);
		if (txtName.getText().toString().matches("")){
			final AlertDialog ad = new AlertDialog.Builder(this).create(); 
			ad.setCancelable(true);
			ad.setTitle("Empty Fields"); 
			ad.setMessage("Please Enter Your Name");
			ad.show();
		} else if (txtEmail.getText().toString().matches("")){
			final AlertDialog ad = new AlertDialog.Builder(this).create(); 
			ad.setCancelable(true);
			ad.setTitle("Empty Fields"); 
			ad.setMessage("Please Enter Your Email");
			ad.show();
		} else if (b == false){
			final AlertDialog ad = new AlertDialog.Builder(this).create(); 
			ad.setCancelable(true);
			ad.setTitle("Incorrect Fields"); 
			ad.setMessage("Please Enter a Valid Email");
			ad.show();
		} else if (txtSubject.getText().toString().matches("")){
			final AlertDialog ad = new AlertDialog.Builder(this).create(); 
			ad.setCancelable(true);
			ad.setTitle("Empty Fields"); 
			ad.setMessage("Please Enter The Subject");
			ad.show();
		} else if (txtMsg.getText().toString().matches("")){
			final AlertDialog ad = new AlertDialog.Builder(this).create(); 
			ad.setCancelable(true);
			ad.setTitle("Empty Fields"); 
			ad.setMessage("Please Enter The Message");
			ad.show();
		}else {
			makeStringReq();
		}
	}

}
