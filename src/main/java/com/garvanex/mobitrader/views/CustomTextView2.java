/*
 * A TextView that always chooses a font from the bundled assets once init runs: iskpota when the
 * language saved under "selected_language" in "tradersettings" contains "si", and Exo-Medium for
 * any other value, including the default "en" when nothing has been saved.
 */
package com.garvanex.mobitrader.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView2 extends TextView
{
	public CustomTextView2(Context context)
	{
		super(context);
		// Edit mode skips init, so layout previews show the theme's typeface instead of either
		// asset font.
		if (!isInEditMode())
		{
			this.init();
		}
	}

	public CustomTextView2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode())
		{
			this.init();
		}
	}

	public CustomTextView2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if (!isInEditMode())
		{
			this.init();
		}
	}

	private void init()
	{


	    SharedPreferences settings = getContext().getSharedPreferences("tradersettings", Context.MODE_PRIVATE);
    	String selectedLang = settings.getString("selected_language", "en");
    	if(selectedLang.contains("si")){
	        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/iskpota.ttf");
	        setTypeface(font);
    	} else {
			// Unlike the other views here, a non-matching language still gets a bundled font, so
			// any typeface set in XML is replaced.
			Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo-Medium.ttf");
			setTypeface(font);
		}
	}
}
