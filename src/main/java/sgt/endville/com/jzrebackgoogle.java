/*
 * Plays back a recorded track on a map: it asks a range picker for a time range, fetches that
 * range's points from a web service in a background task, and animates them onto the map one at a
 * time. onCreate seeds the range preferences and opens SettingMapTimeActivity. onActivityResult
 * resets the shared lists through setMapView and starts getjzDataTask, which counts the records,
 * then fetches half-hour windows through getjzData and appends them to jzdatetimes, speed and
 * jzpoints. A timer posts a message every 500 ms, and the handler draws one more point on every
 * delaymax-th tick while isPlay is set. MyOverlay draws the played points as a line, adds a marker
 * for each gap of over an hour and fills the status texts from the last point.
 */
package sgt.endville.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sgt.endville.com.util.ApplicationUtil;

/**
 * Extends MapActivity, which a MapView needs as its host; the activity owns the timer, the wake
 * lock and the lists that the load task, the handler and the overlay share.
 */
public class jzrebackgoogle extends MapActivity {
	private MapView mapView;  
    private MapController mapController; 
    /**
     * A daemon timer, so it does not keep the process alive; its tasks only post messages, so all
     * playback work runs in handleMessage on the main thread, where the handler was created.
     */
    private Timer timer = new Timer(true);  
    /**
     * delay counts ticks since the last drawn point, and delaymax is how many 500 ms ticks pass
     * per point. The speed menu sets it to 1, 2 or 3, giving 0.5 s, 1 s or 1.5 s per point; 3
     * matches the item checked at start.
     */
    private int delay = 0;
    private int delaymax = 3;
    /**
     * hiddenRate counts ticks from the start, and isShowRate turns false on the tenth tick, about
     * 5 s in; only the handler reads and writes them.
     */
    private int hiddenRate = 0;
    private boolean isShowRate = true;
    /**
     * While true, each delaymax-th tick draws the next point. setMapView sets it, so a newly
     * loaded range starts playing by itself; the play button and onStop also change it.
     */
    private boolean isPlay = false;
    private SeekBar sk_seekBar;
    /**
     * Range bounds returned by the picker without seconds; doInBackground appends ":00" before
     * parsing them as yyyy-MM-dd HH:mm:ss.
     */
    private String beg;
    private String end;
    /**
     * Screen-dim wake lock held between onResume and onPause, so the screen stays on during
     * playback.
     */
    PowerManager.WakeLock wl = null; 
    /**
     * Read from the starting intent's extras: fimei is sent as the id of every request, and fname
     * is shown in Tv_rq_id.
     */
    String fid;
    String fname;
    String fcp;
    String fimei;
    String fxh;
    Button btn_back;
    Context context;
	Button btn_rq_play;
	RelativeLayout Rl_ms_bomup;
	private TextView Tv_rq_id;
    private TextView Tv_rq_rq;
    private TextView Tv_rq_sd;
    private TextView Tv_rq_lc;
    private TextView Tv_rq_time;
    TextView Tv_rq_loading;
    //gps
    // The load task fills jzpoints, jzdatetimes and speed while playback and drawing read them, so
    // they are synchronized lists, and a record's point goes in last.
    private List<GeoPoint> jzpoints;
    /**
     * Entry i is the time of jzpoints entry i as text; MyOverlay.draw parses it as yyyy-MM-dd
     * HH:mm:ss and shows its time part.
     */
    private List<String> jzdatetimes = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Indices that already have a stop marker, so that repeated draws add each marker once.
     */
    private List<Integer> jzlistpop = new ArrayList<Integer>();
    /**
     * Stop marker views added to the map, kept so that setMapView can remove them for a new range.
     */
    private List<View> viewsinmap = new ArrayList<View>();
    /**
     * The overlay on the map, rebuilt by each playback step with the points drawn so far; it is
     * null until the first step after a reset.
     */
    private MyOverlay myOverlayjz;
    /**
     * One entry per point, parallel to jzpoints; getjzData adds "0" for each record, and draw
     * shows the last one in Tv_rq_sd.
     */
    private List<String> speed = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Number of points already played, which is also the index of the next one; it equals
     * jzpoints.size() once playback reaches the end.
     */
    private int pitem = 0;
    // the load task of the range shown; a newly picked range cancels it
    private AsyncTask<Object, Object, Object> jzTask;
    /**
     * One info bubble shared by all stop markers: a marker tap moves it to that stop and fills it,
     * and a tap on ItemImage hides it.
     */
    View popViewinfo;
    ImageView ItemImage;
    // ticks the playback handler every 500 ms
    TimerTask task = new TimerTask(){
        public void run() {  
         // what = 1 is the only code the handler acts on.
         Message message = new Message();   
         message.what = 1;   
         handler.sendMessage(message);
      }   
   };
	
   /**
    * MapActivity requires this; the screen reports that it shows no route.
    */
   protected boolean isRouteDisplayed() {  
      return false;  
   }  
    
   /**
    * Reads the extras, wires the views, seeds the range preferences and opens the range picker.
    * The picker's result comes back through onActivityResult only after onCreate has returned, so
    * the map, timer and bubble set up below are ready by then.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jzgmapviews); 
        acquireWakeLock();
        // The caller must pass these five strings as extras; fimei and fname are the ones this
        // screen uses.
        Bundle bundle = this.getIntent().getExtras();
        fid = bundle.getString("SID");
        fname = bundle.getString("SNAME");
        fcp = bundle.getString("SCP");
        fimei = bundle.getString("SIMEI");
        fxh = bundle.getString("SXH");
	   context = this.getApplicationContext();
	   Rl_ms_bomup = (RelativeLayout)findViewById(R.id.Rl_bomup);
	   // Hidden until the load task's onPreExecute shows it; it is hidden again when a window
	   // returns data or the task ends.
	   Rl_ms_bomup.setVisibility(View.GONE);
	   btn_back=(Button)this.findViewById(R.id.btn_back);
	   btn_back.setOnClickListener(button_listener);
	   btn_back.setSelected(true);
	   btn_rq_play=(Button)this.findViewById(R.id.btn_rq_play);
	   btn_rq_play.setOnClickListener(button_listener);
	   Tv_rq_loading=(TextView)this.findViewById(R.id.Tv_rq_loading);
	   Tv_rq_id = (TextView)findViewById(R.id.Tv_rq_id);
       Tv_rq_rq = (TextView)findViewById(R.id.Tv_rq_rq);
       Tv_rq_sd = (TextView)findViewById(R.id.Tv_rq_sd);
       Tv_rq_time = (TextView)findViewById(R.id.Tv_rq_time);
       Tv_rq_lc = (TextView)findViewById(R.id.Tv_rq_lc);
       sk_seekBar=(SeekBar)this.findViewById(R.id.sk_seekBar);
       // Only playback moves the seek bar: the load task sets its maximum to the record count, and
       // each step sets its progress to the number of points drawn.
       sk_seekBar.setEnabled(false);
	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
       // These three values feed the range text that MyOverlay.draw puts in Tv_rq_rq.
       prefs.edit().putString("textBegDate", ApplicationUtil.getDate()).commit();
       prefs.edit().putString("textBegTime", ApplicationUtil.getTimebefore(3)).commit();
       prefs.edit().putString("textEndTime", ApplicationUtil.getTime()).commit();
       Intent intent = new Intent(this, SettingMapTimeActivity.class);
       // Request code 1; onActivityResult looks only at the result code.
       startActivityForResult( intent, 1);
       mapView = (MapView)findViewById(R.id.mvmapview);
       mapController = mapView.getController();
       // The first tick comes after 500 ms, then one every 500 ms until onStop cancels the timer;
       // onRestart schedules a new one.
       timer.schedule(task, 500, 500);
       // Inflated before setMapView, which hides this view and would fail on a null one.
       popViewinfo = super.getLayoutInflater().inflate(R.layout.bubinfo, null);
	   setMapView();
       // Added with no map point; a stop marker tap sets the point before showing the bubble.
       mapView.addView(popViewinfo, new MapView.LayoutParams(
	                    MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
	                    MapView.LayoutParams.BOTTOM_CENTER));
       popViewinfo.setVisibility(View.GONE);
       ItemImage = (ImageView)findViewById(R.id.ItemImage);
       ItemImage.setOnClickListener(button_listener);
   }
   
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
			Intent intent = new Intent();			
			setResult(98, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
   
   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      return super.dispatchTouchEvent(ev);
   }
   
   /**
    * Keeps the point at index nitem in view: the first two points are always animated to, and
    * later ones only when they fall outside the inset box.
    */
   private void setMapCenter(int nitem)  {
      // Ends any running animation at its target first, so the new animateTo does not run against
      // it.
      mapController.stopAnimation(true);
      if (nitem <= 1) {
          mapController.animateTo(jzpoints.get(nitem));
      } else {
           // only recenter when the point leaves the visible area minus a 60px margin
           GeoPoint pointLT = mapView.getProjection().fromPixels(60, 60);
           // The top-left inset corner has the greater latitude and the smaller longitude, so
           // jzlatMin here holds the upper latitude bound and jzlatMax below holds the lower one.
           int jzlatMin = pointLT.getLatitudeE6();
           int jzlngMin = pointLT.getLongitudeE6();
           GeoPoint pointRB = mapView.getProjection().fromPixels(mapView.getWidth()-60, mapView.getHeight()-60);
           int jzlatMax = pointRB.getLatitudeE6();
           int jzlngMax = pointRB.getLongitudeE6();
	       // Inside means strictly between both pairs of bounds. For a 480x800 view the box spans
	       // pixels 60..420 across and 60..740 down, and a point on its edge counts as outside and
	       // recenters the map.
	       boolean flg = (jzpoints.get(nitem).getLatitudeE6() > jzlatMax
				&& jzpoints.get(nitem).getLatitudeE6() < jzlatMin
				&& jzpoints.get(nitem).getLongitudeE6() > jzlngMin
				&& jzpoints.get(nitem).getLongitudeE6() < jzlngMax);
	      if (!flg) {
	    	  mapController.animateTo(jzpoints.get(nitem));
	      }
      }
   }
   
   /**
    * Resets all playback state for a new range: it empties the shared lists, clears the overlays
    * and stop markers, hides the bubble and sets isPlay so points play as soon as they load.
    * onActivityResult calls it under the jzdatetimes lock, and onCreate calls it before any task
    * exists.
    */
   private void setMapView() {
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);
        // Zoom returns to 15 on every new range.
        mapController.setZoom(15);
        mapView.setTraffic(false);
        // A list nulled by onStop is recreated here, so a range picked after returning loads into
        // a fresh list.
        if (jzpoints != null) {
        	jzpoints.clear();
        } else {
        	jzpoints = Collections.synchronizedList(new ArrayList<GeoPoint>());
        }
        pitem = 0;
        jzdatetimes.clear();
        jzlistpop.clear();
        speed.clear();
        mapView.getOverlays().clear();
        
        if (viewsinmap.size() > 0) {
        	for (int i=0; i<viewsinmap.size(); i++) {
        		mapView.removeView(viewsinmap.get(i));
        	}
        }
        viewsinmap.clear();
        // Cleared so that the next playback step builds a new overlay instead of reusing one that
        // holds old points.
        myOverlayjz = null;
        popViewinfo.setVisibility(View.GONE);
        isPlay = true;
   }
   
   /**
    * Shifts the drawable's bounds left by half its width and up by half its height, centering it
    * on the point where it was placed: a 32x40 icon at (100,200)-(132,240) moves to
    * (84,180)-(116,220).
    */
   protected Drawable boundCenterBottom(Drawable balloon) {  
      int markerWidth = balloon.getIntrinsicWidth();  
      int markerHeight = balloon.getIntrinsicHeight();  
      Rect srcRect = balloon.getBounds();  
      srcRect.offset(-markerWidth / 2, -markerHeight / 2);   
      balloon.setBounds(srcRect);   
      return balloon;  
   }  
   
   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data) {
   	  switch (resultCode) {
   	    case RESULT_OK:
   	       // The picker returns beg and end as extras; data must be present on RESULT_OK.
   	       Bundle b = data.getExtras();
   	       beg = b.getString("beg");
   	       end = b.getString("end");
   	       // The reset must happen before the task starts, because getjzData appends to these same
   	       // lists. The task of the earlier range is cancelled, and the lists are cleared under the
   	       // lock that getjzData adds under, so nothing of that range is added after.
   	       if (jzTask != null) {
   	    	   jzTask.cancel(false);
   	       }
   	       synchronized (jzdatetimes) {
   	    	   setMapView();
   	       }
   	       // The first argument 1 selects the only case in doInBackground; the task handle is kept
   	       // so that a later range can cancel it.
   	       jzTask = new getjzDataTask().execute(1,beg,end);
   	       break;
   	    default:
   	       break;
   	  }
   }
   
   @Override
   protected void onResume() {  
      super.onResume();
      // acquireWakeLock releases any lock still held before taking a new one, so the call in
      // onCreate followed by this one leaves a single lock.
      acquireWakeLock();
   }  
   @Override
   protected void onPause() {
      super.onPause();
      releaseWakeLock();
   }
   @Override
   protected void onRestart() {
      super.onRestart();
      // onStop cancelled the timer, and a cancelled Timer cannot be scheduled again.
      timer = new Timer(true);
      // The same 500 ms ticks as in onCreate, posted as empty messages with what = 1.
      timer.schedule(new TimerTask() {
         public void run() {
            handler.sendEmptyMessage(1);
         }
      }, 500, 500);
   }
   /**
    * Stops playback and drops the loaded points, times and overlays before the screen goes out of
    * view.
    */
   @Override
   protected void onStop() {
   	  try {
   	     // A cancelled Timer cannot be scheduled again, so onRestart schedules a new one.
   	     isPlay = false;
   	     pitem = 0;
	     jzdatetimes.clear();
	     speed.clear();
	     mapView.getOverlays().clear();
	  	 if(timer!= null) {
	  		timer.cancel();
	  		timer=null;
	     }
	  	 // With jzpoints null, the handler skips every step and the play button shows its no-data
	  	 // toast until setMapView creates a new list.
	  	 if (jzpoints != null) {
	  		 jzpoints=null;
	  	 }
   	  } catch (Exception e) {
	  }
      super.onStop();
   }
   @Override
   protected void onDestroy() {
      super.onDestroy();
      // The map is kept while the screen is stopped, since a range picked on return draws on it.
	  if (mapController != null) {
		 mapController=null;
	  }
	  if (mapView != null) {
		 mapView=null;
	  }
   }


   /**
    * Item 0 reopens the range picker. Submenu 1 holds the three speed items 3, 4 and 5 in group 1,
    * which setGroupCheckable makes exclusive; item 5 starts checked to match delaymax = 3.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
	 menu.add(Menu.NONE, 0, Menu.NONE, ApplicationUtil.getResourcesText(this.context, R.string.jzrebackbaidu_qj)).setIcon(R.drawable.menu_batch_sit);
     SubMenu tools = menu.addSubMenu(Menu.NONE, 1, 1, ApplicationUtil.getResourcesText(this.context, R.string.jzrebackbaidu_sd)).setIcon(R.drawable.menu_batch_speed);
     tools.add(1, 3, 0, ApplicationUtil.getResourcesText(this.context, R.string.jzrebackbaidu_ksbf)).setCheckable(true).setChecked(false);
     tools.add(1, 4, 1, ApplicationUtil.getResourcesText(this.context, R.string.jzrebackbaidu_zcbf)).setCheckable(true).setChecked(false);
     tools.add(1, 5, 2, ApplicationUtil.getResourcesText(this.context, R.string.jzrebackbaidu_msbf)).setCheckable(true).setChecked(true);
     tools.setGroupCheckable(1, true, true);
     return true;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
   // Handle all of the possible menu actions.
	 int item_id = item.getItemId();
     switch (item_id){
       case 0: {
    	 Intent intent = new Intent(this, SettingMapTimeActivity.class);
         startActivityForResult(intent, 1);
         break;
       }
       case 2:{
    	 finish();
       }
       case 3: {
    	 delaymax = 1;
    	 item.setChecked(true);
    	 break;
       }
       case 4: {
    	 delaymax = 2;
    	 item.setChecked(true);
    	 break;
       }
       case 5: {
    	 delaymax = 3;
    	 item.setChecked(true);
    	 break;
       }
     }//end switch
     return true;
   }//end onOptionsItemSelected
   
   /**
    * Created on the main thread, so the timer's messages run here on that thread. Each what = 1
    * tick advances the hidden-rate count and, while playing, draws one more point every delaymax
    * ticks.
    */
   final Handler handler = new Handler() {   
      public void handleMessage(Message msg) {   
        switch (msg.what) {
        case 1:
          if (isShowRate) {
    	     hiddenRate++;
    	     if (hiddenRate==10) isShowRate = false;
    	     if (hiddenRate >100) hiddenRate=100;
         }
          if (isPlay) {
        	 // With delaymax 3, the ticks at 0.5 s and 1 s only count, and the tick at 1.5 s
        	 // resets delay and draws.
        	 delay++;
        	 if (delay >= delaymax) {
        		 delay = 0;
        		 if (jzpoints != null && jzpoints.size() > 0) {
	   	           // At the end the button shows the reload image and nothing more is drawn; ticks
	   	           // keep arriving until pitem is reset.
	   	           if (pitem >= jzpoints.size()) {
	   	        	  btn_rq_play.setBackgroundResource(R.drawable.runreloadbutton);
	   	           } else {
	   		         // poly is a new list of points 0..pitem, so the overlay holds only the played
	   		         // prefix while the load task goes on appending to jzpoints.
	   		         List<GeoPoint> poly = new ArrayList<GeoPoint>();
		             btn_rq_play.setBackgroundResource(R.drawable.pausebutton);
		             setMapCenter(pitem);
	   	             double mdis=0.0;
	   		         // Progress is the count of points drawn, measured against the maximum the
	   		         // load task set from the record count.
	   		         sk_seekBar.setProgress(pitem+1);
	   		         // The distance is summed again from the first point on each step. E6 integers
	   		         // are divided by 1e6 back to degrees, so 31500000 becomes 31.5, and each
	   		         // getDis result is divided by 1000 and shown as km, so it is treated as
	   		         // metres.
	   		         for (int i=0; i<=pitem; i++) {
	   			        poly.add(jzpoints.get(i));
	   			        double dnewlng = jzpoints.get(i).getLongitudeE6()/1000000.0;
	                    double dnewlat = jzpoints.get(i).getLatitudeE6()/1000000.0;
	                    if (i>0) {
	                       double doldlng = jzpoints.get(i-1).getLongitudeE6()/1000000.0;
	                       double doldlat = jzpoints.get(i-1).getLatitudeE6()/1000000.0;
	                       double dismet = ApplicationUtil.getDis(doldlng,doldlat,dnewlng,dnewlat);
	                       mdis = mdis + dismet/1000;
	                    }
	   		         }
	   		         Tv_rq_lc.setText(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_lc)+String.format("%.1fkm", mdis));
	   		         // Advanced before the overlay is built, so on the step that draws the last
	   		         // point pitem reaches jzpoints.size(), and the next step shows the reload
	   		         // image.
	   		         pitem++;
	   		         // After a reset the overlay is null, so it is built and added; on later steps
	   		         // the old one is removed and a new one with the longer poly takes its place.
	   		         if (myOverlayjz == null) {
	   	    	       myOverlayjz = new MyOverlay(poly);
	   		         }
	   		         if (mapView.getOverlays().indexOf(myOverlayjz) < 0) {
	   	       	       mapView.getOverlays().add(myOverlayjz);
	   		         } else {
	   	    	       mapView.getOverlays().remove(myOverlayjz);
	   	    	       myOverlayjz = null;
	   	    	       myOverlayjz = new MyOverlay(poly);
	   	   	           mapView.getOverlays().add(myOverlayjz);
	   		         }
	   	           }
	        	 }
        	 }
          }
          break;
        }
        super.handleMessage(msg);
      }  
   }; 
   
   /**
    * Draws its list as a green 5 px polyline with stop markers and the current-position icon. The
    * handler passes a prefix of jzpoints, so index i here also indexes jzdatetimes and speed.
    */
   class MyOverlay extends Overlay {
	  private List<GeoPoint> mypoints;
	  public MyOverlay(List<GeoPoint> list) {
	       this.mypoints = list;
      }
	  @Override
      public void draw(Canvas canvas, MapView mapView, boolean shadow) {   
        super.draw(canvas, mapView, shadow);   
        Projection projection = mapView.getProjection();
        // An empty or null list draws nothing and leaves the status texts as they are.
        if ((mypoints != null && mypoints.size() > 0)) {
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
           
           Point p = new Point();
           Path path = new Path();   
           // Points are projected to pixels on every draw, since the projection changes with each
           // pan and zoom.
           for (int i=0; i<mypoints.size(); i++)   {
              Point p1 = new Point();   
              projection.toPixels(mypoints.get(i), p1);   
              if (i==0)   {   
                 path.moveTo(p1.x, p1.y);   
              } else {
                 path.lineTo(p1.x, p1.y);   
              }
              // a gap of more than one hour between two points is marked as a stop
              if (i>0) {
            	  // Compares consecutive times: with the pattern yyyy-MM-dd HH:mm:ss, a gap from
            	  // 10:00:00 to 11:30:15 gives ln = 5415000 ms, which is over 3600000.
            	  String sbg = jzdatetimes.get(i-1);
            	  String sed = jzdatetimes.get(i);
            	  ParsePosition pos1 = new ParsePosition(0);
                  SimpleDateFormat simpledateformat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
                  Date dbeg = simpledateformat.parse(sbg, pos1);
                  ParsePosition pos2 = new ParsePosition(0);
                  Date dend =  simpledateformat.parse(sed, pos2);
                  long ln = dend.getTime()-dbeg.getTime();
                  // jzlistpop blocks a second marker for the same index, since draw runs many
                  // times while a track is shown.
                  if (ln > 3600000 && jzlistpop.indexOf(i) < 0) {
                	  jzlistpop.add(i);
                	  // Integer arithmetic splits the gap: for 5415 s, hours are 5415/3600 = 1,
                	  // minutes are (5415%3600)/60 = 1815/60 = 30, and seconds are 5415%60 = 15.
                	  int nhour = Math.round(ln/1000/3600);
                	  int nminu = Math.round((ln/1000%3600)/60);
                	  int nsec = Math.round(ln/1000%60);
               	      String sdis = ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_tl)+String.valueOf(nhour)+ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_xs)+String.valueOf(nminu)+ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_f)+String.valueOf(nsec)+ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_m);
               	      // The marker is anchored at the stop point with BOTTOM_CENTER, so its bottom
               	      // center sits on the point and it moves with the map.
               	      View popView1 = getLayoutInflater().inflate(R.layout.bubpoint, null);
                      viewsinmap.add(popView1);
                      mapView.addView(popView1, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
                      MapView.LayoutParams geoLP = (MapView.LayoutParams) popView1.getLayoutParams();
				      geoLP.point = mypoints.get(i);	
				      // The stop's point and three texts are kept on the view as its tag, so the
				      // listener below can read them back from whichever marker is tapped.
				      TStopinfogg stopinfo = new TStopinfogg();
				      stopinfo.setPoint(mypoints.get(i));
                	  stopinfo.sets1(sdis);
                	  stopinfo.sets2(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_ks)+sbg);
                	  stopinfo.sets3(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_js)+sed);
                      popView1.setTag(stopinfo);
                      popView1.setVisibility(View.VISIBLE);
                      popView1.setOnClickListener(new View.OnClickListener() {
                         // Moves the single shared bubble to this stop and fills its three texts;
                         // tapping another marker moves it there instead.
                         public void onClick(View v) {
                        	 TStopinfogg stopinfo = (TStopinfogg) v.getTag();
				             GeoPoint p = stopinfo.getPoint();
				             String s1 = stopinfo.gets1();
				             String s2 = stopinfo.gets2();
				             String s3 = stopinfo.gets3();
           	                 MapView.LayoutParams geoLP = (MapView.LayoutParams) popViewinfo.getLayoutParams();
				             geoLP.point = p;
				             TextView title =(TextView) popViewinfo.findViewById(R.id.map_bubbleTitle);
				             title.setText(s1);
				             TextView map_bubblebg =(TextView) popViewinfo.findViewById(R.id.map_bubblebg);
			                 map_bubblebg.setText(s2);
			                 TextView map_bubbleed =(TextView) popViewinfo.findViewById(R.id.map_bubbleed);
				             map_bubbleed.setText(s3);
				             popViewinfo.setVisibility(View.VISIBLE);
                         }
                      });
            	  }  
              }
		   }   
	       canvas.drawPath(path, paint);   
	       if (mypoints.size() > 0)  {     
	          // The last point is the latest played position; the icon is placed there and then
	          // centered on it by boundCenterBottom.
	          projection.toPixels(mypoints.get(mypoints.size()-1), p);   
           	  Drawable drawable = getResources().getDrawable(R.drawable.locicon);  
           	  drawable.setBounds(p.x, p.y, p.x + drawable.getIntrinsicWidth(),
               p.y + drawable.getIntrinsicHeight());  
           	  boundCenterBottom(drawable);  
           	  drawable.draw(canvas);
           	  Paint.FontMetrics fm = mPaint.getFontMetrics(); 
               int m_iFontHeight = (int)Math.ceil(fm.descent - fm.top);
               p.x = p.x + 10;
               p.y = p.y - 2*m_iFontHeight;
           	   // The range text is rebuilt from the preferences seeded in onCreate: dashes in the
           	   // date become slashes, and the begin and end times follow.
           	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
	           String sbgdate = prefs.getString("textBegDate", "");
	           sbgdate = sbgdate.replace('-', '/');
               String beg = sbgdate+prefs.getString("textBegTime", "");
	           String end = prefs.getString("textEndTime", "");
               Tv_rq_id.setText(fname);
               Tv_rq_rq.setText(beg+"-"+end);
               // mypoints.size()-1 is the last played index, which is also valid in speed and
               // jzdatetimes because getjzData fills the three lists together.
               Tv_rq_sd.setText(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_sdm)+speed.get(mypoints.size()-1));
               String sDate = jzdatetimes.get(mypoints.size()-1);
               // Keeps the part from the first space on, so a yyyy-MM-dd HH:mm:ss time shows as "
               // HH:mm:ss" with its leading space.
               int npos1 = sDate.indexOf(" ");
               if (npos1 >0) {
            	   sDate = sDate.substring(npos1, sDate.length());
               }
               Tv_rq_time.setText(sDate);
	       }
        }
      }  
   };
   
   
   /**
    * Handles the back button, the bubble's close image and the play button.
    */
   private View.OnClickListener button_listener  = new View.OnClickListener(){
		public void onClick(View view) {
			if(view.getId() == R.id.btn_back){
				Intent intent = new Intent();			
				setResult(98, intent);
				jzrebackgoogle.this.finish();
			} else if (view.getId() == R.id.ItemImage) {
				popViewinfo.setVisibility(View.GONE);
			    return;
			} else if (view.getId() == R.id.btn_rq_play) {
				// A missing list, as after onStop, shows the no-data toast; a single point cannot
				// be played and is ignored.
				if (jzpoints == null) {
					Toast.makeText(jzrebackgoogle.this, ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_wsjqcxxz),Toast.LENGTH_LONG).show();
	                return;
				}
				if (jzpoints !=null && jzpoints.size()==1) {
					return;
				}
				// At the end of the track, or with an empty list where 0 >= 0 holds, playback
				// restarts from the first point and is forced on.
				if (jzpoints != null && pitem >= jzpoints.size()) {
					pitem = 0;
					if (!isPlay) isPlay = !isPlay;
					btn_rq_play.setBackgroundResource(R.drawable.pausebutton);
				} else {
					// toggle play / pause
					isPlay = !isPlay;
					if (isPlay) {
						btn_rq_play.setBackgroundResource(R.drawable.pausebutton);
					} else {
						btn_rq_play.setBackgroundResource(R.drawable.playbutton);
					}
				}
			}
		}
   };
   
   /**
    * Asks the service for the number of records in the range with m=cc. It returns the parsed
    * count, or -1 when the reply is "E", cannot be parsed or the request throws; a null reply
    * fails on equals and is caught the same way.
    */
   private int getjzCount(String sbeg, String send) {
       String sCount = null;
       int nCount;
       webgetpost wp = new webgetpost(getApplicationContext());
       List <NameValuePair> params = new ArrayList <NameValuePair>();
       params.add(new BasicNameValuePair("m", "cc"));
       params.add(new BasicNameValuePair("id", this.fimei));
       params.add(new BasicNameValuePair("beg", sbeg));
       params.add(new BasicNameValuePair("end", send));
       params.add(new BasicNameValuePair("t", "google"));
       nCount = -1;
	   try {
	      sCount = wp.doPost(ApplicationUtil.getWEB_SER_URL(), params);
	      if (!sCount.equals("E")) {
	    	 nCount = Integer.parseInt(sCount);
	      }
	   } catch (Exception e) {
		   nCount = -1;
		   e.printStackTrace();
	   }
	   return nCount;
   }
   
   /**
    * Fetches one window's records with m=c and appends them to the shared lists. The preset Fcode
    * "1" with the fetch-error text stays when doPost throws or replies "E". A trimmed reply equal
    * to the no-data resource text gives "-1", and any other reply gives "0" and is parsed.
    */
   private TParams getjzData(String sbeg,String send,AsyncTask<?, ?, ?> task) {
	   TParams Equipparams = new TParams();
 	   String sCode;
 	   String Fcode;
 	   String Ferr;
       webgetpost wp = new webgetpost(getApplicationContext());
       List <NameValuePair> params = new ArrayList <NameValuePair>();
       params.add(new BasicNameValuePair("m", "c"));
       params.add(new BasicNameValuePair("id", this.fimei));
       params.add(new BasicNameValuePair("beg", sbeg));
       params.add(new BasicNameValuePair("end", send));
       params.add(new BasicNameValuePair("t", "google"));
       // Fcode: "0" success, "1" request failed, "-1" no data
       Fcode = "1";
       Ferr = ApplicationUtil.getResourcesText(this.context, R.string.jzrebackbaidu_sjhqsbqcs);
       Equipparams.setFerr(Ferr);
 	   try {
	       sCode = wp.doPost(ApplicationUtil.getWEB_SER_URL(), params);
	       if (!sCode.equals("E")) {
	    	  if (sCode.trim().equals(ApplicationUtil.getResourcesText(this.context, R.string.jzrebackbaidu_myzbxx))) {
	              Fcode="-1";
	              Ferr = ApplicationUtil.getResourcesText(this.context, R.string.jzrebackbaidu_wsj);
	    	  } else {
	              Fcode="0";
	              // records are separated by ';', fields by ','; fields 2..4 are lat, lng and time
	              sCode = sCode.replace("'", "");
	              sCode = sCode.replace("[", "");
	              sCode = sCode.replace("]", "");
	    	 
	              // Example record after stripping: fields x,y,31.5,120.25,time give lat 31.5 and
	              // lng 120.25, which are multiplied by 1E6 and cast, truncating toward zero, to
	              // 31500000 and 120250000.
	              String [] arr = sCode.split(";");
	              double lat=0;
                  double lng=0;
	              for (int i=0; i< arr.length; i++) {
	        	     String [] arr1 = arr[i].split(",");
	        	     lat = Double.parseDouble(arr1[2]);
	        	     lng = Double.parseDouble(arr1[3]);
	        	     GeoPoint p = new GeoPoint((int)(lat*1E6), (int)(lng*1E6));
	        	     String sdate = arr1[4];
	        	     // The record goes in under the lock that a new range clears under, the point
	        	     // last, and not at all once that range has cancelled this task.
	        	     synchronized (jzdatetimes) {
	        	        // break leaves only the record loop; Fcode stays "0", and the cancelled
	        	        // task stops at its next isCancelled check.
	        	        if (task.isCancelled()) break;
	        	        jzdatetimes.add(sdate);
	        	        speed.add("0");
	        	        jzpoints.add(p);
	        	     }
	              }
	    	  }
	       }
      } catch (Exception e) {
	      e.printStackTrace();
      }
      Equipparams.setFcode(Fcode);
	  Equipparams.setFerr(Ferr);
	  return Equipparams;
   }
   
   /**
    * Loads the picked range off the main thread. Each progress message is a code and a value: "0"
    * sets the seek bar maximum to the record count, "1" marks a window as started and changes
    * nothing, and "2" hides the loading panel once a window has data or the load ends.
    */
   private class getjzDataTask extends AsyncTask <Object, Object, Object>{
       @Override
       protected void onPreExecute(){
    	  Rl_ms_bomup.setVisibility(View.VISIBLE);
       }
       @Override
       protected void onProgressUpdate(Object... progress) {        
    	  String sOper = (String) progress[0];
    	  if (sOper.equals("0")) {
    		  String sCount = (String) progress[1];
    		  int ncount = Integer.parseInt(sCount);
    		  sk_seekBar.setMax(ncount);
    	  } else if (sOper.equals("2")) {
    		  Rl_ms_bomup.setVisibility(View.GONE);
    	  }
       }
       @Override
       protected void onPostExecute(Object result){
    	  try {
    		 Rl_ms_bomup.setVisibility(View.GONE);
    	     TParams params = (TParams) result;
    	     if (!params.getFcode().equals("0")) {
    	    	 Toast.makeText(jzrebackgoogle.this, params.getFerr(), Toast.LENGTH_LONG).show();
    	     }
    	  } catch (Exception e)  {
    	  }
       }
       @Override
	   protected Object doInBackground(Object... arg0) {
    	  TParams params = new TParams();
    	  String sbeg;
       	  String send;
       	  ParsePosition pos;
          SimpleDateFormat simpledateformat;
       	  Date dbeg;
       	  Date dend;
          long lbeg;
          long lend;
          int nCount;
          TParams params1;
          try {
    	     int nOper = (Integer)arg0[0];
    	     switch(nOper) {
               case 1:
                  // The picker's values lack seconds, so ":00" is added before parsing; the same
                  // ParsePosition is reset to 0 for the second parse.
                  sbeg=(String)arg0[1]+":00";  
                  send=(String)arg0[2]+":00";
                  pos = new ParsePosition(0);
                  simpledateformat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
                  dbeg = simpledateformat.parse(sbeg, pos);
                  pos.setIndex(0);
                  dend =  simpledateformat.parse(send, pos);
                  params.setFcode("0");
                  nCount=0; 
                  for (int i=0; i<=1; i++) {
                     nCount = getjzCount(sbeg, send);
                     if (nCount >= 0) break;
                  }
                  if (nCount > 0) {
        		         lbeg = dbeg.getTime();
    		             lend = dend.getTime();
    		             long lbt = lbeg;
    		             // fetch the range in half-hour segments, at most 48
    		             publishProgress("0",String.valueOf(nCount));
    		             // Example for 10:00 to 11:10: windows 10:00-10:30 and 10:30-11:00 are
    		             // full, and at i = 2 the window end 11:30 passes 11:10, so 11:00-11:10 is
    		             // fetched and the loop stops. With at most 48 windows, only the first 24
    		             // hours of a longer range are fetched.
    		             for (int i=0; i<48; i++) {
    		        	 // a task cancelled for a newer range fetches no further segment
    		        	 if (isCancelled()) return params;
    			         long lbtold = lbt;
    			         lbt = lbt + 1000*60*30;
    			         publishProgress("1",String.valueOf(i));
    			         if (lbt <= lend) {
    			        	Date datetempbeg = new Date(lbtold);
        				    Date datetempend = new Date(lbt);
        				    String sdatetempbeg = simpledateformat.format(datetempbeg);
        				    String sdatetempend = simpledateformat.format(datetempend);
        				    params1 = new TParams();
        				    // A window that answers "1" twice fails the whole load with the
        				    // fetch-error text; "-1" means the window had no records, and the next
        				    // window follows.
        				    for (int j=0; j<=1; j++) {
        				       params1 = getjzData(sdatetempbeg,sdatetempend,this);
        				       if (params1.getFcode().equals("0")) {
        					      publishProgress("2",String.valueOf(i));
        					      break;
        				       } else if (params1.getFcode().equals("1")) {
        				       } else if (params1.getFcode().equals("-1")) {
        					      break;
        				       }
        				    }//end for
        				    if (!params1.getFcode().equals("0")) {
        					   if (params1.getFcode().equals("1")) {
        						  params.setFcode("-1");
        						  params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));
        						  return params;
        					   } else if (params1.getFcode().equals("-1")) {
        					
        					   }
        				    }
    			         } else {
    			        	// Last, partial window up to lend. Whatever it answers ends the loop,
    			        	// and a second failure turns the result into an error.
    			        	Date datetempbeg = new Date(lbtold);
   			                Date datetempend = new Date(lend);
   			                String sdatetempbeg = simpledateformat.format(datetempbeg);
   			                String sdatetempend = simpledateformat.format(datetempend);
    			            TParams params2 = new TParams();
   			                for (int j=0; j<=1; j++) {
   				              params2 = getjzData(sdatetempbeg,sdatetempend,this);
   				              if (params2.getFcode().equals("0")) {
   					              publishProgress("2",String.valueOf(i));
   					              break;
   				              } else if (params2.getFcode().equals("1")) {
   				              } else if (params2.getFcode().equals("-1")) {
   					              break;
   				              }
   			                }//end for
   			                if (params2.getFcode().equals("0")) {
   				               params.setFcode("0");
   				               publishProgress("2",String.valueOf(i));
   				               break;
   			                } else if (params2.getFcode().equals("1")) {
   				                params.setFcode("-1");
   				                params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));
   				                break;
   			                } else if (params2.getFcode().equals("-1")) {
   				                break;
   			                }
    			         }
    		         }//end for
    		         // Hides the loading panel whatever the last window answered.
    		         publishProgress("2","");
    		         return params;
                  } else if (nCount == 0) {
                	 // No records in the range: Fcode "1" makes onPostExecute show the empty-range
                	 // text.
                	 params.setFcode("1");
   		             params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_csjdnwsj));
   		             return params;
                  } else if (nCount == -1) {
   					 // The count request failed twice: Fcode "-1" with the fetch-error text.
   					 params.setFcode(String.valueOf(nCount));
   		             params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));  
   				  }	 
                  return params;       
       		}// end swtich
    	 } catch(Exception e){
    		 e.printStackTrace();
    	     // An exception, such as a range string that does not parse, puts its message in Ferr.
    	     params.setFerr(e.getMessage());
    	 }//end try
    	 return params;
       }
   }
   
   /**
    * Runs the same count-then-windows load as getjzDataTask, without the isCancelled check between
    * windows and without any progress display; when Fcode is "0", its onPostExecute redraws the
    * map.
    */
   private class getDatajzTask extends AsyncTask <Object, Object, Object> {
       @Override
       protected void onPreExecute(){
       }
       @Override
       protected void onProgressUpdate(Object... progress) {        
       }
       @Override
       protected void onPostExecute(Object result){
    	  try {
    	      TParams params = (TParams) result;
    	      if (params.getFcode().equals("0")) {
    	    	  mapView.invalidate();
	          }
    	  }catch (Exception e) {
    		  e.printStackTrace();
    	  }
       }
       @Override
	   protected Object doInBackground(Object... arg0) {
    	  TParams params = new TParams();
    	  String sbeg;
      	  String send;
      	  ParsePosition pos;
          SimpleDateFormat simpledateformat;
      	  Date dbeg;
      	  Date dend;
          long lbeg;
          long lend;
          int nCount;
          TParams params1;
          try {
    	      int nOper = (Integer) arg0[0];
    	      switch(nOper) {
              case 1:
            	 sbeg=(String)arg0[1]+":00";  
                 send=(String)arg0[2]+":00";
                 pos = new ParsePosition(0);
                 simpledateformat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
                 dbeg = simpledateformat.parse(sbeg, pos);
                 pos.setIndex(0);
                 dend =  simpledateformat.parse(send, pos);
                 params.setFcode("0");
                 nCount=0; 
                 for (int i=0; i<=1; i++) {
                     nCount = getjzCount(sbeg, send);
                     if (nCount >= 0) break;
                 }
                 if (nCount > 0) {
                     lbeg = dbeg.getTime();
                     lend = dend.getTime();
                     long lbt = lbeg;
                     // fetch the range in half-hour segments, at most 48
                     publishProgress("0",String.valueOf(nCount));
                     for (int i=0; i<48; i++) {
                        long lbtold = lbt;
                        lbt = lbt + 1000*60*30;
                        publishProgress("1",String.valueOf(i));
                        if (lbt <= lend) {
                           Date datetempbeg = new Date(lbtold);
 				           Date datetempend = new Date(lbt);
 				           String sdatetempbeg = simpledateformat.format(datetempbeg);
 				           String sdatetempend = simpledateformat.format(datetempend);
 				           params1 = new TParams();
 				           for (int j=0; j<=1; j++) {
 				               params1 = getjzData(sdatetempbeg,sdatetempend,this);
 				               if (params1.getFcode().equals("0")) {
 				            	  publishProgress("2",String.valueOf(i));
 					              break;
 				               } else if (params1.getFcode().equals("1")) {
 				               } else if (params1.getFcode().equals("-1")) {
 					              break;
 				               }
 				           }//end for
 				           if (!params1.getFcode().equals("0")) {
 					           if (params1.getFcode().equals("1")) {
 						          params.setFcode("-1");
 						          params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));
 						          return params;
 					           } else if (params1.getFcode().equals("-1")) {
 				
 					           }
 				           }
                        } else {
                        	Date datetempbeg = new Date(lbtold);
                            Date datetempend = new Date(lend);
                            String sdatetempbeg = simpledateformat.format(datetempbeg);
                            String sdatetempend = simpledateformat.format(datetempend);
                            TParams params2 = new TParams();
	                        for (int j=0; j<=1; j++) {
		                       params2 = getjzData(sdatetempbeg,sdatetempend,this);
		                       if (params2.getFcode().equals("0")) {
		                    	  publishProgress("2",String.valueOf(i));
			                      break;
		                       } else if (params2.getFcode().equals("1")) {
		                       } else if (params2.getFcode().equals("-1")) {
			                      break;
		                       }
	                        }//end for
	                        if (params2.getFcode().equals("0")) {
		                       params.setFcode("0");
		                       publishProgress("2",String.valueOf(i));
		                       break;
	                        } else if (params2.getFcode().equals("1")) {
		                       params.setFcode("-1");
		                       params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));
		                       break;
	                        } else if (params2.getFcode().equals("-1")) {
		                       break;
	                        }
                        }
                     }//end for
                     publishProgress("2","");
                     return params;
                  } else if (nCount == 0) {
   	     	          params.setFcode("1");
   		              params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_csjdnwsj));
   		              return params;
   	              } else if (nCount == -1) {
   					  params.setFcode(String.valueOf(nCount));
   		              params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));  
   				  }	 
                  return params;       
    		}//end swtich
          }catch(Exception e){
    	      e.printStackTrace();
    	      params.setFerr(e.getMessage());
          }//end try
          return params;
       }
   }

	/**
	 * Releases any lock still held, then takes a new screen-dim lock. With reference counting off,
	 * the single release in releaseWakeLock frees it however often it was acquired.
	 */
	private void acquireWakeLock() { 
		if (wl != null) {
			wl.release();
		}
		PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"SPT");
		if (wl != null) {
			wl.acquire();
			wl.setReferenceCounted(false);
		}
	}
	
	/**
	 * Releases the lock and forgets it, so a second call does nothing.
	 */
	private void releaseWakeLock () {
		if (wl != null) {
			wl.release();
			wl = null;
		}
	}
}
