/*
 * A CheckBox that picks its label font from the saved language: each constructor runs init after
 * the superclass setup, and init loads the iskpota asset when the "tradersettings" value for
 * "selected_language" contains "si".
 */
package com.garvanex.mobitrader.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CustomCheckbox extends CheckBox
{
	public CustomCheckbox(Context context)
	{
		super(context);
		// isInEditMode is true in the layout editor preview, where init is skipped and the default
		// typeface shows.
		if (!isInEditMode())
		{
			this.init();
		}
	}

	public CustomCheckbox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode())
		{
			this.init();
		}
	}

	public CustomCheckbox(Context context, AttributeSet attrs, int defStyle)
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
    	// When nothing is saved, the default "en" fails this test, so the checkbox keeps its
    	// themed font.
    	if(selectedLang.contains("si")){
	        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/iskpota.ttf");
	        setTypeface(font);
    	}
	}
}
