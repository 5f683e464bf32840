/*
 * Shows one stored alert on a Baidu map and can optionally track the device and the phone's own
 * GPS position beside it. onCreate reads an "id" extra, getData loads that alert row from the
 * local db, and showAlert places a dot, an alert marker, two circles and an info bubble at its
 * Baidu-coordinate position. The getLoc task polls a web service through getloc and GetAddress,
 * appends new positions to the parallel points and pointtype lists, and adds to the running
 * mileage mdis. Once btn_run registers GPS listeners, fixes go to the server through getPygps,
 * which sets pointlocpy and shows its distance to the last trail point. A dimmed-screen wake lock
 * is held between onResume (also onCreate) and onPause.
 */
package sgt.endville.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sgt.endville.com.util.ApplicationUtil;
import sgt.endville.com.util.GeoPoint;

public class AlertDetails extends Activity implements View.OnClickListener {
    
	
	/**
	 * Tv_rq_sd shows the refresh choice picked in showseldialog; Tv_rq_dis shows the distance from
	 * the converted GPS fix to the last trail point.
	 */
	TextView Tv_rq_sd,Tv_rq_dis;
	TextView Tv_rq_id,Tv_rq_rq;
	Button btn_back,btn_reload ,btn_run;
	RelativeLayout Rl_bomup;
	ImageButton iv_speed,iv_mylocfocus;
	
	View popView;
	View popViewmyloc;
	
	Timer timer;
	int nowtime = 10;
	/**
	 * Refresh choice as an entry of the paramsvalues array; showseldialog matches its text form to
	 * preselect a row, and overwrites it and nowtime on selection.
	 */
	int nspeed = 10;
	/**
	 * Cleared in onCreate and when the dialog row at index 6 is picked; set again after every
	 * getLoc result, success or not.
	 */
	boolean isRefresh = true;
	/**
	 * isIni lets the first onResume skip clearing isStop; onStop sets isStop and each later
	 * onResume clears it.
	 */
	boolean isStop=false;
	boolean isIni=false;
	ImageView ItemImage;
	 
	// 设置百度地图相关参数
	MapView mapView ;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;

	String sspeed="";
	/**
	 * fid holds the alert row's cid; getLoc sends it as the device id and uses it as the bubble
	 * title. The other four are only forwarded as extras when ItemImage is clicked.
	 */
	String fid,fname,fcp,fimei,fxh;
    private static final int DIALOG_YES_NO_MESSAGE = 1;
    private static final int DIALOG_YES_NO2_MESSAGE = 2;//网络
    LocationManager lm;
    GeoPoint pointloc=null;//GPS原始定位点
    GeoPoint pointlocpy=null;//转换为百度坐标的定位点
    /**
     * Parallel lists, so every add to points is paired with one add to pointtype. Type 1 points
     * are drawn as single dots and get the 300 m circle; type 0 points are joined into the green
     * polyline and get the 30 m circle.
     */
    private List<GeoPoint> points;
    private List<Integer> pointtype;
    /**
     * True while configgps's listeners are registered; onStop checks it because lm stays null
     * until configgps runs.
     */
    boolean isgpsini=false;
    
    CheckBox cb_r,cb_a;
    boolean isRun = true;
    /**
     * mparams is the latest getLoc result; mpreparams is the last successful one, whose address is
     * reused when the next fetch reports the same coordinates.
     */
    TGetLoc mparams,mpreparams;
    
    Context context;
    /**
     * Cleared on the first centering; both branches that test it center the map the same way.
     */
    boolean bfirst = true;
    
    EditText edt_username,edt_psw;
    // 唤醒锁
    PowerManager.WakeLock wl = null;
    
    /**
     * getLoc adds each step as the getDis result divided by 1000, and the bubble shows it with
     * "%.1fkm".
     */
    double mdis = 0.0;//总里程
	
	/**
	 * Looks up and wires the controls, hides the reload, run, speed and busy views, sets zoom 16
	 * on a normal map and inflates the two bubble layouts without a parent. It then loads the
	 * alert named by the "id" extra.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alertdetails);
        
        // onResume calls this again; acquireWakeLock releases any lock it already holds first, so
        // the two calls do not leave two locks held.
        acquireWakeLock();
        context = this.getApplicationContext();
        
        Rl_bomup = (RelativeLayout) findViewById(R.id.Rl_bomup);
        Rl_bomup.setVisibility(View.GONE);
        
        btn_back = (Button) findViewById(R.id.btn_back);
     	btn_back.setOnClickListener(AlertDetails.this);
     	btn_back.setSelected(true);
     	
     	btn_reload = (Button) findViewById(R.id.btn_reload);
     	btn_reload.setOnClickListener(AlertDetails.this);
     	btn_reload.setSelected(true);
     	btn_reload.setVisibility(View.GONE);
     	
     	btn_run = (Button) findViewById(R.id.btn_run);
     	btn_run.setOnClickListener(AlertDetails.this);
     	btn_run.setVisibility(View.GONE);
     	
     	Tv_rq_sd = (TextView) findViewById(R.id.Tv_rq_sd);
     	Tv_rq_dis = (TextView) findViewById(R.id.Tv_rq_dis);
     	// nspeed starts at 10, so the else branch runs; sspeed is not put on screen here.
     	if(nspeed==0)
     		sspeed=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wkqsx);
     	else
     		sspeed=String.valueOf(nspeed)+ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_mhsx); 
     	Tv_rq_id = (TextView) findViewById(R.id.Tv_rq_id);
     	Tv_rq_rq = (TextView) findViewById(R.id.Tv_rq_rq);
     	
     	
     	
     	iv_speed = (ImageButton) findViewById(R.id.iv_speed);
     	iv_speed.setOnClickListener(AlertDetails.this);
     	iv_speed.setSelected(true);
     	
     	iv_mylocfocus = (ImageButton) findViewById(R.id.iv_mylocfocus);
     	iv_mylocfocus.setOnClickListener(AlertDetails.this);
     	iv_mylocfocus.setSelected(true);
     	iv_mylocfocus.setVisibility(View.INVISIBLE);
     	
     	Tv_rq_id.setText(fname);
     	
     	mapView = (MapView) findViewById(R.id.MV_rl);  
     	mBaiduMap = mapView.getMap();
     	//设置是否允许定位图层
     	mBaiduMap.setMyLocationEnabled(true);
     	
     	MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
        mBaiduMap.animateMapStatus(u);
        
        //默认为普通地图,MAP_TYPE_NORMAL,MAP_TYPE_SATELLITE
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        
        // Both bubble views are never attached to the layout. They are rendered into InfoWindow
        // bitmaps through BitmapDescriptorFactory.fromView, so their text is filled in before each
        // InfoWindow is created.
        popView = super.getLayoutInflater().inflate(R.layout.bubruntime, null);
        popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popView.setVisibility(View.GONE);
 
        popViewmyloc = super.getLayoutInflater().inflate(R.layout.bubloc, null);
        popViewmyloc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popViewmyloc.setVisibility(View.GONE);

     	
        ItemImage = (ImageView)popView.findViewById(R.id.ItemImage);
     	ItemImage.setOnClickListener(AlertDetails.this);
     	
     	ItemImage.setVisibility(View.GONE);
     	
        isRefresh=false;
        Tv_rq_sd.setVisibility(View.GONE);
        iv_speed.setVisibility(View.GONE);
        
        
        
        
		// Bundle.getInt returns 0 when "id" is absent. Any exception from getData, such as an
		// atype or coordinate parse failure, is swallowed here and leaves the map empty.
		Bundle bundle = this.getIntent().getExtras();
		if( bundle != null) 
		{
			try
			{

				int id = bundle.getInt("id");
			    
			    getData(id);
			}
			catch(Exception err)
			{
				
			}
		}
		
     	
        
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Result code 98 matches the one btn_back sets, so the caller gets the same code either
	    // way.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
	    	Intent intent = new Intent();
			setResult(98, intent);
			finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			Intent intent = new Intent();
			setResult(98, intent);
			finish();
       }
		else if(v.getId() == R.id.iv_speed){
			showseldialog();
		}
		else if(v.getId() == R.id.btn_reload){
			// btn_reload is hidden in onCreate; options item 0 starts the same task.
			new getLoc().execute();
		}
		else if(v.getId() == R.id.iv_mylocfocus){
			// pointlocpy stays null until getPygps has converted a GPS fix, so before that only a
			// toast is shown.
			if(pointlocpy != null){
				// E6 integers become degrees by dividing by 1,000,000, e.g. 39915000 becomes
				// 39.915.
				LatLng cenpt = new LatLng((double)pointlocpy.getLatitudeE6()/1000000, (double)pointlocpy.getLongitudeE6()/1000000);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
			}
			else
			{
				Toast.makeText(this,ApplicationUtil.getResourcesText(context, R.string.runtimebaidu_zswhqdgpssj), Toast.LENGTH_SHORT).show();
			}
		}
		else if(v.getId() == R.id.btn_run){
			// The button's selected state is the toggle: unselected before the click means start
			// tracking, selected means stop.
			boolean bsel = btn_run.isSelected();
			btn_run.setSelected(!bsel);
			
			if(bsel == false)
			{
				// openGPSSettings only prompts when the GPS provider is off; configgps registers
				// the listeners either way, and those fixes take effect once GPS is enabled.
				openGPSSettings();
				configgps();
				isgpsini=true;
				iv_mylocfocus.setVisibility(View.VISIBLE);
				Tv_rq_dis.setVisibility(View.VISIBLE);
			}
			else
			{
				// Both positions are cleared, so the next tracking session starts with a fresh
				// first fix before getPygps runs again.
				pointlocpy=null;
				pointloc = null;
				popViewmyloc.setVisibility(View.GONE);
				iv_mylocfocus.setVisibility(View.INVISIBLE);
				Tv_rq_dis.setText("");
				lm.removeUpdates(ll);
		    	lm.removeGpsStatusListener(statusListener);
		    	
		    	mapView.invalidate();
				isgpsini=false;
			}
			
		} 
		else if(v.getId() == R.id.ItemImage){
			// Passes the device fields and the address from the last getLoc result to the info
			// activity.
			Intent intent = new Intent();
			intent.putExtra("SID", fid);
			intent.putExtra("SNAME", fname);
			intent.putExtra("SCP", fcp);
			intent.putExtra("SIMEI", fimei);
			intent.putExtra("SXH", fxh);
			intent.putExtra("SADD", mparams.getFadd());
			intent.setClass(this, info.class);    
			this.startActivity(intent);   	
			
       }
		
	}

	/**
	 * The location settings screen is started with request code 0, and its result is ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item 0 refreshes the device position; item 1 toggles the map type, and its title records
		// which mode is current.
		menu.add(0, 0, 0, ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_dqwz)).setIcon(R.drawable.location);
		menu.add(0, 1, 5, ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms)).setIcon(R.drawable.wx);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		case 0:
			new getLoc().execute();
			break;
		case 1:
			// A title equal to the satellite label means the map is currently normal, so it
			// switches to satellite and relabels the item to switch back.
			if(item.getTitle().equals(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms)))
			{
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				item.setTitle(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_dtms));
			}
			else
			{
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				item.setTitle(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms));
			}
			break;
		}
		return true;

	}
	/**
	 * Shows the refresh choices from params_list_preference and reads the value at the same index
	 * from paramsvalues_list_preference, so the two arrays must line up. npos stays 0 when nspeed
	 * matches no value.
	 */
	public void showseldialog()
    {
    	int npos = 0;
    	
		String[] timervalue = getResources().getStringArray(R.array.paramsvalues_list_preference);
    	for(int i=0;i<timervalue.length;i++)
    	{
    		if(String.valueOf(nspeed).equals(timervalue[i]))
    		{
    			npos=i;
    			break;
    		}
    	}
    	
    	new AlertDialog.Builder(this).
		   setTitle(ApplicationUtil.getResourcesText(context, R.string.runtimebaidu_sx)).
		   setSingleChoiceItems(R.array.params_list_preference, npos, new DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int which)
              {
            	  String[] timervalue = getResources().getStringArray(R.array.paramsvalues_list_preference);
            	  nspeed = Integer.valueOf(timervalue[which]);
            	  nowtime = nspeed;
            	  
            	  sspeed = String.valueOf(nspeed)+ApplicationUtil.getResourcesText(AlertDetails.this.context, R.string.carsruntimebaidu_hsx); 
            	  
            	  // Index 6, the seventh row, means no refresh: its label replaces the numeric
            	  // text and isRefresh is cleared.
            	  if(which==6)
            	  {
            		  sspeed = ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wkqsx);
            		  isRefresh=false;
            	  }
            	  else
        	      {
        			isRefresh=true;
        	      }
            	  
            	  Tv_rq_sd.setText(sspeed);
            	  dialog.cancel();
              }
		   }).show();
    }
	
	/**
	 * Reads the alert row's columns as strings, maps the numeric atype to its label and passes the
	 * values to showAlert.
	 */
	private void getData(Integer id) {
	    	db _dbalert = new db(this);
	    	_dbalert.open();
	    	
			Cursor cursor = _dbalert.fetchAlert(id);
			
			
			// With an empty cursor nothing is drawn, but the cursor and the database object are
			// still closed.
			if (cursor != null && cursor.moveToFirst()) {
				int iid = cursor.getColumnIndex("id");
				String sid = cursor.getString(iid);
			    
			    int icid = cursor.getColumnIndex("cid");
				String scid = cursor.getString(icid);
				// The alert's cid becomes fid, which getLoc later sends as the device id.
				fid = scid;
			    
				int icretattime = cursor.getColumnIndex("cretattime");
				String scretattime = cursor.getString(icretattime);
				
				int ispe = cursor.getColumnIndex("spe");
				String sspe = cursor.getString(ispe);
				
				int iatype = cursor.getColumnIndex("atype");
				// A non-numeric atype throws here and reaches onCreate's catch.
				int atype = Integer.parseInt(cursor.getString(iatype));
				
				int ilat = cursor.getColumnIndex("lat");
				String slat = cursor.getString(ilat);
				
				int ilng = cursor.getColumnIndex("lng");
				String slng = cursor.getString(ilng);
				
				int iolat = cursor.getColumnIndex("olat");
				String solat = cursor.getString(iolat);
				
				int iolng = cursor.getColumnIndex("olng");
				String solng = cursor.getString(iolng);
				
				int iblat = cursor.getColumnIndex("blat");
				String sblat = cursor.getString(iblat);
				
				int iblng = cursor.getColumnIndex("blng");
				String sblng = cursor.getString(iblng);
				
				// Codes other than 1-7, 99 and 100 leave satype empty, so the bubble shows only
				// the category prefix.
				String satype = new String();
				switch(atype)
				{
					case 1:
						satype = ApplicationUtil.getResourcesText(context,R.string.RuntimeService_csbj);//"超速报警";
						break;
					case 2:
						satype = ApplicationUtil.getResourcesText(context,R.string.RuntimeService_zdyqy);//"自定义区域";
						break;
					case 3:
						satype = ApplicationUtil.getResourcesText(context,R.string.RuntimeService_zdydd);
						break;
					case 4:
						satype = ApplicationUtil.getResourcesText(context,R.string.RuntimeService_dwbj);
						break;
					case 5:
						satype = ApplicationUtil.getResourcesText(context,R.string.RuntimeService_zdyd);
						break;
					case 6:
						satype = ApplicationUtil.getResourcesText(context,R.string.RuntimeService_fftd);
						break;
					case 7:
						satype = ApplicationUtil.getResourcesText(context,R.string.RuntimeService_dcqy);
						break;
					case 99:
						satype = ApplicationUtil.getResourcesText(context,R.string.RuntimeService_cjbj);
						break;
					case 100:
						satype = ApplicationUtil.getResourcesText(context,R.string.RuntimeService_sqbj);
						break;
				}
				
				// blat/blng place the point on the map, olat/olng are sent for the address lookup,
				// and lat/lng are only printed.
				showAlert(scid,scretattime,sspe,satype,slat,slng,solat,solng,sblat,sblng);
				
			}
			cursor.close();
			
			_dbalert.close();
	    }
	 
	 private void showAlert(String cid,String cretattime,String spe,String atype,String lat,String lng,String olat,String olng,String blat,String blng)
	 {
		 
		 // Double.valueOf throws on a null or non-numeric column, which ends showAlert before
		 // anything is drawn.
		 double dlat = Double.valueOf(blat);
		 double dlng = Double.valueOf(blng);
		 // Degrees become E6 integers by multiplying by 1E6 and truncating toward zero, e.g.
		 // 31.2304 becomes 31230400.
		 GeoPoint point = new GeoPoint((int) (dlat * 1E6),(int) (dlng * 1E6));
	     
	     
	     // Both lists are created together so their indexes stay paired.
	     if (points == null) {
	 		points = new ArrayList<GeoPoint>();
	 		pointtype = new ArrayList<Integer>();
		 }
		 if (points != null) {
			
				points.add(point);
				pointtype.add(1);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
				
				// Overlays are rebuilt only for the first point; clear removes everything drawn
				// before.
				if (points.size() ==1) {
					
					mBaiduMap.clear();
					addMyOverLay(points);
					addCircleOverLay(points);
					
					
				}
					
		}
		 
		 if (popView!=null)
		 {
				popView.setVisibility(View.GONE);
		    	
		    	
		    	TextView title =(TextView) popView.findViewById(R.id.map_bubbleTitle);
		    	title.setText(cid+":\n\r");
		        
		    	TextView desc =(TextView) popView.findViewById(R.id.map_bubbleStatus);
		    	desc.setVisibility(View.VISIBLE);
		    	desc.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_sd)+spe+" km/h");
		    	
		    	TextView fdate =(TextView) popView.findViewById(R.id.map_bubbledate);
       	
            	String sfdate = cretattime;
           	
            	// Drops the last three characters, e.g. "12:30:45" becomes "12:30"; strings of
            	// three characters or fewer are kept whole.
            	if(sfdate.length()>3)
            		sfdate = sfdate.substring(0, sfdate.length()-3);
            	fdate.setText(sfdate);
            	
            	TextView desc2 =(TextView) popView.findViewById(R.id.map_bubbleStatus2);
		    	desc2.setVisibility(View.VISIBLE);
		    	desc2.setText(ApplicationUtil.getResourcesText(context, R.string.AlertDetails_bjlb)+atype);
		    	
		    	// The address is looked up by the original coordinates, not the Baidu ones used
		    	// for drawing.
		    	String addr = GetAddress(olat,olng);
		    	TextView add1 =(TextView) popView.findViewById(R.id.map_bubbleAdd);
		    	add1.setText(addr);
		    	
		    	TextView lc =(TextView) popView.findViewById(R.id.map_bubblelc);
		    	lc.setText(ApplicationUtil.getResourcesText(context, R.string.AlertDetails_jwd)+lat+","+lng);
		    	
		    	LatLng popll = new LatLng((double)point.getLatitudeE6()/1000000, (double)point.getLongitudeE6()/1000000);
		    	
		    	// The bubble is anchored at the point with a -47 pixel y offset; tapping it hides
		    	// it.
		    	mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView), popll, -47, new InfoWindow.OnInfoWindowClickListener() {
					
					@Override
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				                  
					});      
					                   
					mBaiduMap.showInfoWindow(mInfoWindow);
					                   
					popView.setVisibility(View.VISIBLE);
				
		 }
		 
		 // Both branches center on the alert point; bfirst is cleared on the first call.
		 if(this.bfirst)
	        {
	        	bfirst = false;
	        	
	        	LatLng cenpt = new LatLng((double)point.getLatitudeE6()/1000000, (double)point.getLongitudeE6()/1000000);
	        	// 直接移动到指定经纬度位置
	        	mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
	        	
	        }
	        else 
	        {
	        	LatLng cenpt = new LatLng((double)point.getLatitudeE6()/1000000, (double)point.getLongitudeE6()/1000000);
	        	// 直接移动到指定经纬度位置
	        	mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
	        }
		 
	 }
	
	
	/**
	 * Posts m=zt with the device cid and the UI language. "E" keeps Fcode "1" with the generic
	 * error, "" gives Fcode "-1" with no coordinates, and any other reply is parsed. A parsed
	 * reply is stripped of its first 14 and last characters, then of quotes, brackets and
	 * semicolons, and split on commas. Fields are read by position: 2-3 Baidu lat/lng, 4-5
	 * original lat/lng, 6 time, 7 speed, 11-12 statuses.
	 */
	private TGetLoc getloc(String sid){
		
		TGetLoc Equipparams = new TGetLoc();
		
		webgetpost wp = new webgetpost(getApplicationContext());

		List<NameValuePair> params = new ArrayList<NameValuePair>();  
  
		params.add(new BasicNameValuePair("m", "zt"));
		params.add(new BasicNameValuePair("cid", sid));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		String Fcode="1",Ferr = ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_hqzbsbqcs);
		Equipparams.setFerr(Ferr);
		if(!result.equals("E"))
		{
			if(result.equals(""))
			{
				Equipparams.setFcode("-1");
				Ferr = ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_myzbxx);
				Equipparams.setFerr(Ferr);
				return Equipparams;
			}
			else
			{
				// A reply shorter than 15 characters throws outside the try, so the exception
				// reaches getLoc's doInBackground, which returns null.
				String s1 = result.substring(14, result.length()-1);
				
				s1 = s1.replace("'", "");
				s1 = s1.replace("[", "");
				s1 = s1.replace("]", "");
				s1 = s1.replace(";", "").trim();
				
				String[] arr = s1.split(",");
				
				try
				{
					// Fcode is set before parsing; a missing field (array index error) or a bad
					// speed jumps to the catch, which returns "-1" with the parse-error text.
					Fcode = "0";
					String cretattime = arr[6];
					String blat = arr[2];
					String blng = arr[3];
					
					String olat = arr[4];
					String olng = arr[5];
					
					String speed = arr[7];
					String status = arr[11];
					String status2 = arr[12];
				
					Equipparams.setFadd("");
					Equipparams.setFdate(cretattime);
					Equipparams.setFlat(blat);
					Equipparams.setFlng(blng);
					Equipparams.setFglat(olat);
					Equipparams.setFglng(olng);
					Equipparams.setFStaus(status);
					Equipparams.setFStaus2(status2);
					
					double dspeed = 0;
					// The literal text "null" counts as 0. With the default locale, 12.34 formats
					// as "12.3km/h".
					if(!speed.equals("null"))
					{
						dspeed = Double.parseDouble(speed);
					}
					Equipparams.setFspeed(String.format("%.1fkm/h", dspeed));
					
					
				}
				catch(Exception e)
				{
					Equipparams.setFcode("-1");
					Ferr = ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_jgccqcs);
					Equipparams.setFerr(Ferr);
					return Equipparams;
				}
		    	
				
				
			}
		}
		
		// Reached on success with Fcode "0", or on an "E" reply with "1". On success Ferr still
		// holds the generic error, but callers only read it when Fcode is not "0".
		Equipparams.setFcode(Fcode);
		Equipparams.setFerr(Ferr);
		return Equipparams;
		
	}
	
	/**
	 * Sends the raw GPS fix in degrees with map=baidu and returns the reply, or "" when it is "E".
	 * getPygps expects the reply as "lat,lng".
	 */
	private String getpygps(GeoPoint point)
	{
		webgetpost wp = new webgetpost(getApplicationContext());
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
  
		params.add(new BasicNameValuePair("m", "py"));
		params.add(new BasicNameValuePair("map", "baidu"));
		params.add(new BasicNameValuePair("la", String.valueOf((double)point.getLatitudeE6()/1000000)));
		params.add(new BasicNameValuePair("lg", String.valueOf((double)point.getLongitudeE6()/1000000)));
		
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		String Result="";
		if(!result.equals("E"))
		{
			if(result.equals(""))
			{
				Result = "";
			}
			else
			{	
		    	Result = result;
			}
		}
		
		return Result;
		
		
		
	}
	private String getadd(String sid,String slat,String slng){
		 String sAdd = "";
		  
		 // sAdd is empty on entry, so every call goes to getaddbyweb.
		 if(sAdd.equals(""))
		 {
			 sAdd = getaddbyweb(sid,slat,slng); 
		 }
		    
		 return sAdd;
		 
	}
	
	/**
	 * Returns the reply body as the address with no check, unlike getloc and getpygps, which test
	 * for "E".
	 */
	public String GetAddress(String lat,String lng){
		  webgetpost wp = new webgetpost(getApplicationContext());
		  List<NameValuePair> params = new ArrayList<NameValuePair>();  
		  
		  params.add(new BasicNameValuePair("m", "addr"));
		  params.add(new BasicNameValuePair("la", lat));
		  params.add(new BasicNameValuePair("lg", lng));
		  params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		  
		  return wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		}
	
	private String getAddbybaidu(String lat,String lng)
	{
		String sAdd="";
		
		double latitude = Double.parseDouble(lat);  
		double longitude = Double.parseDouble(lng);  
		
		return sAdd;
		
	}

	/**
	 * Sends a CSV-format GET to GGADD with q=lat,lng and keeps the text between the first two
	 * double quotes, e.g. 200,8,"Main St" gives Main St. With no quote, or only one, the whole
	 * reply is returned.
	 */
	private String getaddbyweb(String sid,String slat,String slng)
	{
		String sAdd = "";
		
		webgetpost wp = new webgetpost(getApplicationContext());
	    HashMap<String, Object> map = new HashMap<String, Object>();
	    map.put("output", "csv");
	    map.put("key","abcdef");
	    map.put("q", slat+","+slng);
	
	    String result = wp.doGet(ApplicationUtil.GGADD, map);
	    if(!result.equals("E"))
	    {
	    	
	    	int n1 = result.indexOf("\"", 0);
	    	int n2 = result.indexOf("\"", n1+1);
	    	
	    	if(n2 > n1)
	    	{
	    		sAdd = result.substring(n1+1, n2);
	    	}
	    	else
	    	{
	    		sAdd = result;
	    	}
	    		
	    }
		
		return sAdd;
		
	}
  
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The first resume only marks initialisation; later resumes clear isStop set by onStop. The
	 * map view is resumed and the wake lock taken again.
	 */
	@Override 
	protected void onResume() 
	{ 
		if(isIni==false)
		{
			isIni=true;
		}
		else{
			isStop=false;
		}
		super.onResume();
		mapView.onResume();
		acquireWakeLock();
	} 
	
	@Override
	protected void onPause() {
		super.onPause();
		// The map view is paused and the wake lock released, so the screen can sleep while the
		// activity is in the background.
		mapView.onPause();
		releaseWakeLock();
	}
    
    @Override 
    protected void onStop() 
    {
    	// GPS listeners are removed only when btn_run registered them, since lm is assigned only
    	// in configgps.
    	isStop=true;
    	
    	if(this.isgpsini)
    	{
    		lm.removeUpdates(ll);
    		lm.removeGpsStatusListener(statusListener);
    	}
    	super.onStop();
    	
    }
    
	protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
	}
    
    
    
    /**
     * Walks points and pointtype by the same index. Type 1 becomes a blue dot of radius 1, and
     * type 0 points are collected in order and drawn as one green polyline only when at least two
     * exist. With pointlocpy set, a red line joins it to the last point. For types [1,0,0] this
     * gives one dot and one green segment.
     */
    private void addMyOverLay(List<GeoPoint> points) {
    	
    	List<LatLng> llpoints = new ArrayList<LatLng>();
    	
    	
    	boolean bgpsfirst = false;
    	
    	for(int i=0;i<points.size();i++)
    	{
    		
    		if(pointtype.get(i)==1)
    		{
    			//创建点Dot覆盖物
    			mBaiduMap.addOverlay(new DotOptions()
    	        .center(new LatLng((double)points.get(i).getLatitudeE6()/1000000, (double)points.get(i).getLongitudeE6()/1000000))
    	        .radius(1)
    	        .color(0xFF0000FF));
    		}
    		else
    		{
    			// Both branches add the point the same way, so bgpsfirst has no effect on the
    			// result.
    			if(!bgpsfirst)
    			{
    				bgpsfirst = true;
    				llpoints.add(new LatLng((double)points.get(i).getLatitudeE6()/1000000, (double)points.get(i).getLongitudeE6()/1000000));
    			}
    			else
    			{
    				llpoints.add(new LatLng((double)points.get(i).getLatitudeE6()/1000000, (double)points.get(i).getLongitudeE6()/1000000));
    			}
    		}
    	}
    	
    	if(llpoints.size()>1)
    	{
	    	//通过PolylineOptions设置宽度、颜色等参数；构建完成后调用BaiduMap的addOverlay方法绘制。
	    	mBaiduMap.addOverlay(new PolylineOptions().width(5).color(Color.rgb(69, 139, 0)).points(llpoints));
    	}
    	
    	
    	llpoints.clear();
    	if(pointlocpy!=null)
    	{
    		if(points.size()>=1)
    		{
    			llpoints.add(new LatLng((double)pointlocpy.getLatitudeE6()/1000000,(double)pointlocpy.getLongitudeE6()/1000000));
    			llpoints.add(new LatLng((double)points.get(points.size()-1).getLatitudeE6()/1000000, (double)points.get(points.size()-1).getLongitudeE6()/1000000));
    		
    			mBaiduMap.addOverlay(new PolylineOptions().width(3).color(Color.rgb(145, 0, 0)).points(llpoints));
    		}
    	}
		
	}
    
    // 在最后一个点上画报警图标和范围圆
    private void addCircleOverLay(List<GeoPoint> points) {
    	// Only the last point is used: type 1 gets a 300 m radius and type 0 gets 30 m. One marker
    	// is added above two circles with the same center and radius that differ only in colors.
    	List<GeoPoint> mypoints = points;
    	if(mypoints!=null && mypoints.size()>0)
    	{
    		int n = mypoints.size();
    		// The radius is given in metres on the ground; the map scales it for the latitude.
    		int mRadis;
    		Drawable balloon;
    		if(pointtype.get(n-1)==1)
    		{
    			mRadis = 300;
    			balloon = getResources().getDrawable(R.drawable.alert);
    		}
    		else
    		{
    			mRadis = 30;
    			balloon = getResources().getDrawable(R.drawable.alert);
    		}
    		boundCenterBottom(balloon);
    		
    		mBaiduMap.addOverlay(new MarkerOptions()
    		.position(new LatLng((double)mypoints.get(n-1).getLatitudeE6()/1000000, (double)mypoints.get(n-1).getLongitudeE6()/1000000))
    		.icon(BitmapDescriptorFactory.fromResource(R.drawable.alert))
    		.perspective(false)
    		.zIndex(7));
    		
    		mBaiduMap.addOverlay(new CircleOptions()
    		.fillColor(0x3A5FCD19)
    		.center(new LatLng((double)mypoints.get(n-1).getLatitudeE6()/1000000, (double)mypoints.get(n-1).getLongitudeE6()/1000000))
    		.stroke(new Stroke(1, 0xAA000000))
    		.radius(mRadis));
    		
    		mBaiduMap.addOverlay(new CircleOptions()
    		.fillColor(0x3A5FCD64)
    		.center(new LatLng((double)mypoints.get(n-1).getLatitudeE6()/1000000, (double)mypoints.get(n-1).getLongitudeE6()/1000000))
    		.stroke(new Stroke(1, 0xAA888888))
    		.radius(mRadis));
    	}
    }
    
    /**
     * Canvas version of the trail. It draws type 1 points as black points, joins type 0 points
     * into one path, then adds a red segment from the last point to pointlocpy. It reads pointtype
     * at the same indexes as its own list, so the list passed in must be points.
     */
    class MyOverlay extends OverlayOptions 
	{
    	private List<GeoPoint> mypoints;
    	public MyOverlay(List<GeoPoint> list) {
    		mypoints=list;
		}
    	
		public void draw(Canvas canvas, MapView mapView, boolean shadow) 
		{
			//画轨迹图
	    	Paint paint = new Paint();
	    	paint.setColor(Color.rgb(69, 139, 0));
	    	paint.setDither(true);
	    	paint.setStyle(Paint.Style.STROKE);
	    	paint.setStrokeJoin(Paint.Join.ROUND);
	    	paint.setStrokeCap(Paint.Cap.ROUND);
	    	paint.setStrokeWidth(5);
	    	paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	    	
	    	Paint mPaint = new Paint();
	        mPaint.setAntiAlias(true);
	        mPaint.setColor(Color.BLACK);
	    	
	        
	        Projection projection = mBaiduMap.getProjection();
	        
	        boolean bgpsfirst = false;
	        Path path = new Path();
			for (int i = 0; i < mypoints.size(); i++) {
				
				Point p1 = projection.toScreenLocation(new LatLng(mypoints.get(i).getLatitudeE6(), mypoints.get(i).getLongitudeE6()));
				
				
				if(pointtype.get(i)==1)
	    		{
	        		canvas.drawPoint(p1.x, p1.y, mPaint);
	    		}
	    		else
	    		{
	    			// The first type 0 point starts the path with moveTo and each later one
	    			// extends it with lineTo, so a single type 0 point draws nothing.
	    			if(!bgpsfirst)
	    			{
	    				bgpsfirst = true;
	    				path.moveTo(p1.x, p1.y);
	    			}
	    			else
	    			{
	    				path.lineTo(p1.x, p1.y);
	    			}
	    			
	    		}
				
			}
			
			canvas.drawPath(path, paint);
			
			if(pointlocpy!=null)
	    	{
				if(mypoints.size()>=1)
				{
					Paint paintloc = new Paint();
			    	paintloc.setColor(Color.rgb(145, 0, 0));
			    	paintloc.setDither(true);
			    	paintloc.setStyle(Paint.Style.STROKE);
			    	paintloc.setStrokeJoin(Paint.Join.ROUND);
			    	paintloc.setStrokeCap(Paint.Cap.ROUND);
			    	paintloc.setStrokeWidth(3);
			    	paintloc.setFlags(Paint.ANTI_ALIAS_FLAG);
			    	
			    	Path pathloc = new Path();
			    	
			    	Point ploc1 = projection.toScreenLocation(new LatLng(pointlocpy.getLatitudeE6(), pointlocpy.getLongitudeE6()));
			    	
			    	Point ploc2 = projection.toScreenLocation(new LatLng(mypoints.get(mypoints.size()-1).getLatitudeE6(), mypoints.get(mypoints.size()-1).getLongitudeE6()));
			    	

			    	// The segment runs from the last trail point to the converted GPS position.
			    	pathloc.moveTo(ploc2.x, ploc2.y);
			    	pathloc.lineTo(ploc1.x, ploc1.y);
			    	
			    	canvas.drawPath(pathloc, paintloc);
				}
	    		
	    	}
			
			
			
			
		}
	}
    
    /**
     * Canvas version of addCircleOverLay: the alert drawable plus a filled circle and an outline
     * circle around the last point.
     */
    class CircleOverlay extends OverlayOptions 
	{
    	private List<GeoPoint> mypoints;
    	public CircleOverlay(List<GeoPoint> list) {
    		mypoints=list;
		}
		public void draw(Canvas canvas, MapView mapView, boolean shadow) 
		{
			if(mypoints!=null)
			{
				if(mypoints.size()>0)
				{
					
					//画点 
			    	Paint paint = new Paint(); 
			    	paint.setStyle(Paint.Style.FILL);
			    	paint.setARGB(25, 58, 95, 205);
			        paint.setDither(true);
			        paint.setStrokeJoin(Paint.Join.ROUND);
			        paint.setStrokeCap(Paint.Cap.ROUND);
			        paint.setStrokeWidth(5);
			        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			        
			        Paint paint2 = new Paint();
			        paint2.setStyle(Paint.Style.STROKE);
			    	paint2.setARGB(100, 58, 95, 205);
			        paint2.setDither(true);
			        paint2.setStrokeJoin(Paint.Join.ROUND);
			        paint2.setStrokeCap(Paint.Cap.ROUND);
			        paint2.setStrokeWidth(1);
			        paint2.setFlags(Paint.ANTI_ALIAS_FLAG);
			        
			        
			        
			        Projection projection = mBaiduMap.getProjection();
			        
			        
			        int n = 0;
			        
			        //画图标
			        //画圆
			        
			        Point p1 = new Point();
			        n = mypoints.size();
			        p1 = projection.toScreenLocation(new LatLng(mypoints.get(n-1).getLatitudeE6(), mypoints.get(n-1).getLongitudeE6()));
					// metersToEquatorPixels measures at the equator, so the ground radius is
					// divided by cos(latitude). At 60 degrees cos is 0.5, so 300 m becomes 600
					// equator metres before the pixel conversion.
					double mercator = Math.cos(Math.toRadians((double)mypoints.get(n-1).getLatitudeE6()/1000000));
					int mRadis = 30;
					//圆点CirclePoint
					Drawable balloon = null;
					if(pointtype.get(n-1)==1)
					{
						mRadis = 300;
						balloon = getResources().getDrawable(R.drawable.alert);
						// For type 1 the drawable sits 4 pixels lower than for type 0.
						balloon.setBounds(p1.x, p1.y+4, p1.x
								+ balloon.getIntrinsicWidth(), p1.y
								+ balloon.getIntrinsicHeight()+4);
					}
					else
					{
						mRadis = 30;
						balloon = getResources().getDrawable(R.drawable.alert);
						balloon.setBounds(p1.x, p1.y, p1.x
								+ balloon.getIntrinsicWidth(), p1.y
								+ balloon.getIntrinsicHeight());
					}
					
					// boundCenterBottom shifts the bounds left by half the width and up by half
					// the height, which centres the drawable on the point.
					balloon = boundCenterBottom(balloon);
					balloon.draw(canvas);
					
			        
			        canvas.drawCircle(p1.x, p1.y, projection.metersToEquatorPixels(Math.round(mRadis/mercator)), paint2);
			        canvas.drawCircle(p1.x, p1.y, projection.metersToEquatorPixels(Math.round(mRadis/mercator)), paint);
				}
			}		
			
		}
		
	}

    

    

  
    /**
     * Offsets the drawable's current bounds in place, e.g. a 40x60 drawable at (100,200)-(140,260)
     * moves to (80,170)-(120,230). It centres the drawable on its old top-left corner rather than
     * aligning its bottom.
     */
    protected Drawable boundCenterBottom(Drawable balloon) 
  	{ 
	     final int markerWidth = balloon.getIntrinsicWidth(); 
	     final int markerHeight = balloon.getIntrinsicHeight();  
	     Rect srcRect = balloon.getBounds(); 
	     srcRect.offset(-markerWidth/2, -markerHeight/2); 
	     balloon.setBounds(srcRect); 
	     return balloon; 
  	}
    
    /**
     * 申请设备电源锁
     */
    private void acquireWakeLock() {
    	// Any held lock is released before a new one is made, so repeated calls from onCreate and
    	// onResume hold only one.
    	if (null != wl) {
    		wl.release();
    	}
    	PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
    	// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the activity runs.
    	wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SPT");
    	if (null != wl) {
    		wl.acquire();
    		// Once reference counting is off, a single release frees the lock however often it was
    		// acquired.
    		wl.setReferenceCounted(false);
    	}
    }

    private void releaseWakeLock() {
    	if (null != wl) {
    		wl.release();
    		// The field is nulled so a later acquireWakeLock does not release this lock a second
    		// time.
    		wl = null;
    	}
    }
    
    /**
     * doInBackground converts pointloc through the server into pointlocpy. onPostExecute then
     * shows the own-location bubble there and the distance from pointlocpy to the last trail point
     * in Tv_rq_dis.
     */
    private class getPygps extends AsyncTask<Object,Object, Object>
    {
		@Override
		protected void onProgressUpdate(Object[] values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			
			try
			{
				String s = (String)result;
				
				// Until a conversion succeeds pointlocpy is null and nothing is shown. Any
				// exception below, including one when no trail list exists yet, is swallowed by
				// the catch.
				if(pointlocpy!=null)
				{
					popViewmyloc.setVisibility(View.GONE);
			    	
					LatLng ll = new LatLng((double)pointlocpy.getLatitudeE6()/1000000, (double)pointlocpy.getLongitudeE6()/1000000);
					
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popViewmyloc), ll, -47, new InfoWindow.OnInfoWindowClickListener() {
						
						@Override
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					                  
						});      
						                   
						mBaiduMap.showInfoWindow(mInfoWindow);
						                   
						popViewmyloc.setVisibility(View.VISIBLE);
					mapView.invalidate();
					
					if(points.size()>=1)
					{
						double dnewlng = (double)points.get(points.size()-1).getLongitudeE6()/1e6;
				    	double dnewlat = (double)points.get(points.size()-1).getLatitudeE6()/1e6;
				    	double doldlng = (double)pointlocpy.getLongitudeE6()/1e6;
				    	double doldlat = (double)pointlocpy.getLatitudeE6()/1e6;
				    	// This local mdis hides the field, so the total mileage shown in the
				    	// bubble is not changed here.
				    	double mdis = ApplicationUtil.getDis(doldlng, doldlat, dnewlng, dnewlat);
				    	
				    	// runtimebaidu_fm is used as the format string for the distance value.
				    	Tv_rq_dis.setText(ApplicationUtil.getResourcesText(context, R.string.runtimebaidu_jsbzxjl)
				    			+String.format(ApplicationUtil.getResourcesText(context, R.string.runtimebaidu_fm), mdis));
					}
				}
				
				
				
			}
			catch(Exception err)
			{
				
			}
			
			
			
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(Object... arg0) 
		{
			String gps="";
			try
			{
				
				if(pointloc!=null)
				{
					gps = getpygps(pointloc);
					if(!gps.equals(""))
					{
						String[] sgpss = gps.split(",");
						// Only a reply of exactly two comma-separated parts, "lat,lng", replaces
						// pointlocpy; anything else leaves the previous value.
						if(sgpss.length==2)
						{
							double dlat = Double.valueOf(sgpss[0]);
							double dlng = Double.valueOf(sgpss[1]);
							GeoPoint point = new GeoPoint((int) (dlat * 1E6),(int) (dlng * 1E6));
							pointlocpy = point;
						}
					}
				}
				
					
			}
			catch(Exception err)
			{	
			}
			
			return gps;
		}
    	
    }
  
  
// 加载Alertloc数据；
    
    private class getLoc extends AsyncTask<Object,Object, Object>
    {
		@Override
		protected void onProgressUpdate(Object[] values) {
			super.onProgressUpdate(values);
		}
		
		/**
		 * Hides the busy view first, so it closes even when the result is null or an error; a null
		 * result throws on getFcode and is swallowed by the catch.
		 */
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			
			try
			{
				Rl_bomup.setVisibility(View.GONE);
				
				mparams = (TGetLoc)result;
	    		
	    		if(mparams.getFcode().equals("0"))
	    		{
	    			// Kept so the next doInBackground can reuse this address when the coordinates
	    			// repeat.
	    			mpreparams = mparams;
					
					double dlat = Double.valueOf(mparams.getFlat());
			    	double dlng = Double.valueOf(mparams.getFlng());
	    			
	    			GeoPoint point = new GeoPoint((int) (dlat * 1E6),(int) (dlng * 1E6));
						
	    			
	    			
	    			
	    			if (points == null) {
	    				points = new ArrayList<GeoPoint>();
	    				pointtype = new ArrayList<Integer>();
		    		}
	    			
	    			if (points != null) {
	    				
		    			if(points.size()>=1)
		    			{
		    				{
			    				// A position equal to the last one is skipped, so neither the
			    				// mileage nor the lists grow while the device stands still.
			    				if(!points.get(points.size()-1).equals(point))
				        		{
			    					double doldlng = (double)points.get(points.size()-1).getLongitudeE6()/1e6;
							    	double doldlat = (double)points.get(points.size()-1).getLatitudeE6()/1e6;
							    	
				        			// The step length from the previous point to the new one is
				        			// added after dividing the getDis result by 1000.
				        			mdis = mdis+ApplicationUtil.getDis(doldlng, doldlat, dlng, dlat)/1000.0;
				        			
				        			// A status containing the jzsj label makes the point type 1,
				        			// drawn as a dot; any other status makes it type 0, which
				        			// joins the line.
				        			if(mparams.getFStaus().indexOf(ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_jzsj))>=0)
				    		    	{
				      					pointtype.add(1);
				       				}
				       				else
				       				{
				       					pointtype.add(0);
				       					
				       				}
				        			points.add(point);
				        		}
			    			}
		    				
		    			}
		    			else
		    			{
			    			{
			    				points.add(point);
			    				if(mparams.getFStaus().indexOf(ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_jzsj))>=0)
			    		    	{
			    					pointtype.add(1);
					     		}
					       		else
					       		{
					      		    pointtype.add(0);
					      		 			
					         	}
			    				// On the first point the zoom is 16 for type 1 and 17 for type 0.
			    				if(points.size()==1){	
			    					if(pointtype.get(0)==1){
			    						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
			    					}
			    					else
			    					{
			    						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
			    					}
			    				}
			    			}
			    			
		    			}
	    			}
	    			
	    			// The map is cleared and redrawn only while the list holds exactly one point;
	    			// later points update the bubble and centre but add no overlays here.
	    			if (points.size() ==1) {
		    				mBaiduMap.clear();
		    				addMyOverLay(points);
		    				addCircleOverLay(points);
		    			}
		    			
					
					if (popView!=null)
	    			{
						popView.setVisibility(View.GONE);
				    	
				    	
				    	TextView title =(TextView) popView.findViewById(R.id.map_bubbleTitle);
				    	title.setText(fid+":\n\r");
				        
				    	TextView desc =(TextView) popView.findViewById(R.id.map_bubbleStatus);
				    	desc.setVisibility(View.VISIBLE);
				    	String sContent = mparams.getFStaus();
				    	// "Base Station" is shortened to "BS" to keep the bubble line short.
				    	sContent = sContent.replace("Base Station", "BS");
				    	desc.setText(sContent);
				    	
				    	TextView desc2 =(TextView) popView.findViewById(R.id.map_bubbleStatus2);
				    	desc2.setVisibility(View.VISIBLE);
				    	String sContent2 = mparams.getFStaus2();
				    	desc2.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_zt)+sContent2);
				    	
				    	
				    	TextView add =(TextView) popView.findViewById(R.id.map_bubbleAdd);
				    	sContent = mparams.getFadd();
				    	add.setText(sContent);
				    	
				    	TextView lc =(TextView) popView.findViewById(R.id.map_bubblelc);
				    	
				    	// With mdis 12.345 and the default locale this shows "12.3km".
				    	lc.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_lc)+String.format("%.1fkm", mdis));
				    	
				    	
				    	
				    	TextView speed =(TextView) popView.findViewById(R.id.map_bubblespeed);
				    	speed.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_sd)+mparams.getFSpeed());
				    	
				    	
				    	TextView fdate =(TextView) popView.findViewById(R.id.map_bubbledate);
	        	
		            	String sfdate = mparams.getFdate();
		           	
		            	if(sfdate.length()>3)
		            		sfdate = sfdate.substring(0, sfdate.length()-3);
		            	fdate.setText(sfdate);
		            	
		            	
		    		    
		    		    LatLng popll = new LatLng((double)point.getLatitudeE6()/1000000, (double)point.getLongitudeE6()/1000000);
		    		    
		                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView), popll, -47, new InfoWindow.OnInfoWindowClickListener() {
		        
		                  @Override
		                  public void onInfoWindowClick() {
		                   	mBaiduMap.hideInfoWindow();
		                  }
		                  });   
		                  
		            	
		            	mBaiduMap.showInfoWindow(mInfoWindow);
		            	
		            	popView.setVisibility(View.VISIBLE);
		            	
	    			
	    			}
	    			
	    			
	    			if(bfirst)
	    	        {
	    	        	bfirst = false;
	    	        	
	    	        	LatLng cenpt = new LatLng((double)point.getLatitudeE6()/1000000, (double)point.getLongitudeE6()/1000000);
	    	        	// 直接移动到指定经纬度位置
	    	        	mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
	    	        	
	    	        }
	    	        else 
	    	        {
	    	        	LatLng cenpt = new LatLng((double)point.getLatitudeE6()/1000000, (double)point.getLongitudeE6()/1000000);
	    	        	// 直接移动到指定经纬度位置
	    	        	mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
	    	        }
	    			
	    			
	    			
	    		}
	    		else
	    		{
	    			
	    			Toast.makeText(AlertDetails.this, mparams.getFerr(), Toast.LENGTH_LONG).show();
	    			
	    		}
				
				
			}
			catch(Exception err)
			{
				
			}
			
			// Set after every result, success or failure.
			isRefresh=true;
			
		}
		
		/**
		 * Rl_bomup serves as the busy view between onPreExecute and onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Rl_bomup.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Fetches the latest position for fid. The previous address is reused when the previous
		 * success had the same coordinate strings and a non-empty address; otherwise a new lookup
		 * is made. Any exception, including a null fid reaching the request, returns null.
		 */
		@Override
		protected Object doInBackground(Object... arg0) 
		{
			TGetLoc loc = null;
			try
			{
				loc = getloc(fid);	
				
				if(loc.getFcode().equals("0"))
	    		{
	    			// Coordinates are compared as strings, so the same position written another
	    			// way triggers a new address lookup.
	    			if(mpreparams != null && mpreparams.getFlat().equals(loc.getFlat())&&mpreparams.getFlng().equals(loc.getFlng())&&!mpreparams.getFadd().equals(""))
	    			{
	    				loc.setFadd(mpreparams.getFadd());
	    			}
	    			
	    			if(loc.getFadd().equals(""))
	    			{
	    				String sAdd = GetAddress(loc.getFlat(),loc.getFlng());
	    				loc.setFadd(sAdd);
	    				
	    			}
	    			
	    		}
			}
			catch(Exception err)
			{
				loc = null;
			}
			
			return loc;
		}

    }
    
    // GPS未开启时弹出打开设置的对话框
	private void openGPSSettings() {
		// Prompts only when the GPS provider is disabled; otherwise nothing happens.
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {

		} else {
			showDialog(DIALOG_YES_NO_MESSAGE);
		}
	}

	/**
	 * Shows the network dialog, id 2, only when the network location provider is disabled.
	 */
	private void openNetSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {

		} else {
			showDialog(DIALOG_YES_NO2_MESSAGE);
		}
	}

	/**
	 * Only onLocationChanged acts. The first accepted fix is only stored, and each later fix that
	 * differs from the stored one replaces it and starts a getPygps conversion, so pointlocpy
	 * appears from the second differing fix on.
	 */
	LocationListener ll = new LocationListener() {

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onLocationChanged(Location location) {
			// Fixes are ignored unless the last satellite status listed more than three
			// satellites, i.e. at least four.
			if(numSatelliteList.size()> 3){
				if(popViewmyloc != null)
				{
					double dlat = location.getLatitude();
					double dlng = location.getLongitude();
					
					GeoPoint point = new GeoPoint((int) (dlat * 1E6),(int) (dlng * 1E6));
					if(pointloc!=null)
					{
						if(!pointloc.equals(point))
						{
							pointloc = point;
							new getPygps().execute();
						}
					}
					else
					{
						pointloc = point;
					}	
				}
			        
			}
			
			
			
		}

	};

	/** 卫星数 */
	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();
	/**
	 * Each GPS status event reads the current GpsStatus and hands it to updateGpsStatus, which
	 * refreshes the satellite list that onLocationChanged checks.
	 */
	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			GpsStatus status = lm.getGpsStatus(null);
			updateGpsStatus(event, status);
		}
	};

	private void configgps() {
		// 获取LocationManager服务，通过GPS每5秒、10米注册位置监听
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// lm is assigned here, and the stop branch of onClick and onStop use it to unregister both
		// listeners.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, ll);
		lm.addGpsStatusListener(statusListener);
	}

	private void updateGpsStatus(int event, GpsStatus status) {
		// Only satellite-status events rebuild the list; other events leave the previous count in
		// place.
		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			// 获取最大的卫星数（这个只是一个预设值）
			int maxSatellites = status.getMaxSatellites();
			// 创建一个迭代器保存所有卫星
			Iterator<GpsSatellite> iters = status.getSatellites().iterator();
			numSatelliteList.clear();
			int count = 0;
			// count is checked before it is incremented, so up to maxSatellites + 1 entries are
			// kept: with a maximum of 2, counts 0, 1 and 2 each add one, giving 3.
			while (iters.hasNext() && count <= maxSatellites) {
				count++;
				GpsSatellite s = iters.next();
				numSatelliteList.add(s);
			}
		}
	}

	/**
	 * Dialog 1 opens the location source settings with request code 0. Dialog 2 opens general
	 * settings on API levels above GINGERBREAD_MR1 (10) and wireless settings otherwise. Both
	 * negative buttons only dismiss the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_YES_NO_MESSAGE:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.gpsopen)
					.setMessage(R.string.gpsopen)
					.setPositiveButton(R.string.kjadminsetnew_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(intent, 0);
								}
							})
					.setNegativeButton(R.string.kjadminsetnew_close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */
								}
							}).create();

			break;

		case DIALOG_YES_NO2_MESSAGE:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.netopen)
					.setMessage(R.string.netopen)
					.setPositiveButton(R.string.kjadminsetnew_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									int version = Build.VERSION.SDK_INT;
									if (version > Build.VERSION_CODES.GINGERBREAD_MR1) {
										startActivity(new Intent(
												android.provider.Settings.ACTION_SETTINGS));
									} else {
										startActivity(new Intent(
												android.provider.Settings.ACTION_WIRELESS_SETTINGS));
									}
								}
							})
					.setNegativeButton(R.string.kjadminsetnew_close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */

								}
							}).create();
			break;
		}
		// Any other id returns null.
		return dialog;
	}

}
