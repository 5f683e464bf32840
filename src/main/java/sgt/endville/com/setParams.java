/*
 * A preferences screen loaded from XML that shows the current car-list and single-car timer
 * choices in their summaries. At creation each stored value is looked up in two parallel resource
 * arrays to find its display label. The activity then registers itself as a shared-preference
 * listener, so later changes rebuild the summaries from the list's selected entry. The same
 * listener reverts the map choice when the required map class cannot be loaded. A nested screen
 * item opens the system wireless settings.
 */
package sgt.endville.com;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import sgt.endville.com.util.ApplicationUtil;

public class setParams extends PreferenceActivity implements  SharedPreferences.OnSharedPreferenceChangeListener,View.OnClickListener {

	/**
	 * List preferences bound in onCreate and read again by the change listener, so onCreate must
	 * run before any preference change is handled.
	 */
	ListPreference params_cars,params_car ;
	ListPreference params_map ;
	ImageButton btn_sp_rtn ;
	
	

	String URL ;
	String stimer ;
	
	String imei ;
	
	Context context ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.params_values);

		context = this.getApplicationContext();
		
		
		params_cars = (ListPreference)findPreference("params_carstimer");
		params_car = (ListPreference)findPreference("params_cartimer");
		params_map = (ListPreference)findPreference("params_map");
		// Parallel arrays: timervalue[i] is a stored value and timerstring[i] is its label, so the
		// loops below index timerstring with positions found in timervalue.
		String[] timervalue = getResources().getStringArray(R.array.paramsvalues_list_preference);
		String[] timerstring =   getResources().getStringArray(R.array.params_list_preference);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// "30" is used when nothing is stored. If timervalue[k] equals the stored value, the
		// summary shows timerstring[k]; if no entry matches, the raw value itself is shown.
		String sparams_timer = prefs.getString("params_carstimer","30");
		String sparams_timershow = sparams_timer ;
		for(int i=0 ; i < timervalue.length ; i++)
		{
			if (timervalue[i].equals(sparams_timer))
			{
				sparams_timershow = timerstring[i] ;
				break ;
				
			}
		}
		if(sparams_timer != null){
			params_cars.setSummary(getResources().getText(R.string.Preference_cars_sum) + ApplicationUtil.getResourcesText(context, R.string.setParams_dq) + sparams_timershow);
		}
		
		// Same lookup for the single-car timer, with a default of "10".
		sparams_timer = prefs.getString("params_cartimer","10");
		sparams_timershow = sparams_timer ;
		for(int i=0 ; i < timervalue.length ; i++)
		{
			if (timervalue[i].equals(sparams_timer))
			{
				sparams_timershow = timerstring[i] ;
				break ;
				
			}
		}
		if(sparams_timer != null){
			params_car.setSummary(getResources().getText(R.string.Preference_car_sum) + ApplicationUtil.getResourcesText(context, R.string.setParams_dq) + sparams_timershow);
		}
		
		
		
		 
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
		// From here on, every change to a default preference calls onSharedPreferenceChanged,
		// including changes made by setValue inside that method.
		setting.registerOnSharedPreferenceChangeListener(this);
	 
		
		
		
		PreferenceScreen preference_web = (PreferenceScreen) findPreference("screen_preference");
		preference_web.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {
		    	Intent intent ;
	        	// Above API level 10 the settings action is used; older systems get an explicit
	        	// component for the wireless settings screen.
	        	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
	        		intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
	        	} else {
	        		intent = new Intent();
	        		ComponentName component = new ComponentName(
	        				"com.android.settings",
	        				"com.android.settings.WirelessSettings");
	        		intent.setComponent(component);
	        		intent.setAction(Intent.ACTION_VIEW);
	        	}

	        	startActivity(intent);
		        // Returning false leaves the click unconsumed, so the preference's default click
		        // handling still runs after the intent is started.
		        return false;
		    }
		});

		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
 

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("params_carstimer"))
		{
			// getEntry already gives the label for the new value, so the array lookup used in
			// onCreate is not needed here.
			params_cars.setSummary(getResources().getText(R.string.Preference_cars_sum) + ApplicationUtil.getResourcesText(context, R.string.setParams_dq) + params_cars.getEntry());
		}else if(key.equals("params_cartimer"))
		{
			params_car.setSummary(getResources().getText(R.string.Preference_car_sum)+ ApplicationUtil.getResourcesText(context, R.string.setParams_dq) + params_car.getEntry());
		}
		else if(key.equals("params_map"))
		{
			// Value "0" selects the map that needs the com.google.android.maps library. Loading
			// MapView by name tests whether it is present. If the lookup throws, the choice is set
			// back to "1", which triggers this method again with a value that skips the check.
			if (params_map.getValue().equals("0"))
			{
				try{
					Class.forName("com.google.android.maps.MapView");
				}catch(Exception e){
					Toast.makeText(this,ApplicationUtil.getResourcesText(context, R.string.setParams_ggdtbky), Toast.LENGTH_SHORT).show();
					params_map.setValue("1");
				}
			}
			
		}
		
	}
	

	public void onClick(View v) {
	}

	
	
	
}
