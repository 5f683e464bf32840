/*
 * Plays back a vehicle's recorded track on a Baidu map for a time range picked in
 * SettingMapTimeActivity. onCreate opens that picker. onActivityResult resets all state through
 * setMapView and starts getDataTask and getDatajzTask, which ask the server for a record count and
 * then fetch the range in 30-minute slices through getData and getjzData, appending parsed records
 * to synchronized lists that the UI thread reads. A Timer posts a message every 500 ms; on every
 * delaymax-th message the handler advances the playback index pitem, redraws the track up to that
 * point through MyOverlay and adds marker views for fetched jz points. onStop cancels the timer
 * and drops the lists, and onRestart schedules a new timer.
 */
package sgt.endville.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;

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
import sgt.endville.com.util.GeoPoint;

/**
 * Expects the launching intent to carry the SID, SNAME, SCP, SIMEI and SXH extras. Leaving by the
 * back button or back key finishes with result code 98.
 */
public class rebackbaidu  extends Activity{
	private MapView mapView;
	ImageView ItemImage;
	Context context;
	/**
	 * Filled from the intent extras in onCreate; fimei is sent as the id parameter of every server
	 * query, and fname becomes the title line of the info panel.
	 */
	String fid,fname,fcp,fimei,fxh;
	/**
	 * Rebuilt by each getData call with one entry per record of that response, so each call
	 * replaces the array left by the previous one.
	 */
	TGetLoc[] loc;
	Button btn_back;
	/**
	 * Set only once the map has loaded; setMapCenter and setMapCenterjz use it to turn screen
	 * corners into coordinates, and it is null before that.
	 */
	private Projection projection;
	/**
	 * A single view shared by every stop and jz marker: a marker click fills its three text fields
	 * and shows it in an InfoWindow, and a click on its ItemImage hides it again.
	 */
	View popViewinfo; //气泡View
	private InfoWindow mInfoWindow;
	private BaiduMap mBaiduMap;
	// The load tasks fill the point, time and speed lists while playback reads them on the UI
	// thread, so they are synchronized lists, and a record's point goes in last.
	private List<GeoPoint> points;
	/**
	 * The range returned by the picker. The tasks append ":00" and parse the result with
	 * yyyy-MM-dd HH:mm:ss, so each value has to be of the form yyyy-MM-dd HH:mm to parse.
	 */
	private String beg,end;
	/**
	 * One timestamp string per track point, at the same index as points and speed. It is also the
	 * lock for adding and clearing records: a synchronized list locks on itself, so holding it
	 * also blocks the list's own calls.
	 */
	private List<String> datetimes= Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Formatted speed text such as 36.0km/h; index i belongs to points.get(i).
	 */
	private List<String> speed= Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Indexes of track points that already have a stop marker view, so a later redraw of a longer
	 * prefix adds no second view for the same gap; it is touched only on the UI thread, hence a
	 * plain list.
	 */
	private List<Integer> listpop= new ArrayList<Integer>();

	/**
	 * Points from the c query, with jzdatetimes at the same index; getjzData skips a point equal
	 * to the one before it.
	 */
	private List<GeoPoint> jzpoints;
	/**
	 * myOverlaygps holds the current track prefix. myOverlayjz is built with no list, so its draw
	 * only adds jz marker views.
	 */
	private MyOverlay myOverlayjz,myOverlaygps;
	private List<String> jzdatetimes= Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Same role as listpop for jzpoints: an index in it already has its marker view.
	 */
	private List<Integer> jzlistpop= new ArrayList<Integer>();
	/**
	 * Loading panel, shown when getDataTask starts and hidden when a slice succeeds or the task
	 * ends.
	 */
	RelativeLayout Rl_ms_bomup;
	/**
	 * Every marker view added to mapView. They are child views of the map view rather than map
	 * overlays, so setMapView removes them one by one before a new range is drawn.
	 */
	private List<View> viewsinmap=new ArrayList<View>();
	Button     btn_rq_play ;
	private TextView Tv_rq_id,Tv_rq_rq,Tv_rq_sd,Tv_rq_lc,Tv_rq_time;
	/**
	 * Disabled for touch; its max is the server's record count and its progress is the number of
	 * points played.
	 */
	private SeekBar sk_seekBar;
	/**
	 * Number of track points already played, which is also the index of the next one to play;
	 * every reset sets it back to 0.
	 */
	private int pitem=0;
	
	/**
	 * A daemon timer whose task only posts message 1 to handler, so all drawing happens on the UI
	 * thread and the timer thread never blocks app exit.
	 */
	private Timer timer = new Timer(true);
	private int delay = 0;//1.计时器中delay 为 信号量每次计数周期上一次计时信号 的延时计数
	private int delaymax = 3;//2.每一个历史采点 播放持续时间 （delaymax*500ms）
	                          //  delaymax 为3 就是 每次采点播放持续3次timer 时间为500ms 就是1.5秒 
	private int hiddenRate = 0;
	private boolean isShowRate=true;   //控制百分比
	/**
	 * While true the handler advances playback. setMapView sets it, so a newly loaded range starts
	 * playing as soon as points arrive; onStop clears it.
	 */
	private boolean isPlay=false;


	

		 /**
		  * Screen-dim wake lock, taken in onCreate and onResume and released in onPause, so the
		  * screen stays on while the track plays.
		  */
		 PowerManager.WakeLock wl  =null;

		 private boolean isDrawAllPath=false;
		 // The load tasks of the range shown; a newly picked range cancels them.
		 private AsyncTask<Object, Object, Object> dataTask,jzTask;
	 /**
	  * Wires the views, seeds the range preferences, opens the range picker with request code 1
	  * and starts the 500 ms timer. No track is loaded here; loading starts only when the picker
	  * returns through onActivityResult.
	  */
	 @Override
     public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           requestWindowFeature(Window.FEATURE_NO_TITLE);  //取消标题栏
           this.setContentView(R.layout.gmapviewsbaidu);
   		   context = rebackbaidu.this.getApplicationContext();
   		   // onResume calls this again right after; acquireWakeLock releases the lock taken here
   		   // before creating the next, so only one lock is held.
   		   this.acquireWakeLock();

   		   //接收从上一activity 传递过来的参数(id  imei)
   		   Bundle bundle = this.getIntent().getExtras();
   		   // getExtras returns null when the intent has no extras, so the launching activity has
   		   // to supply this bundle.
   		   fid = bundle.getString("SID");
   		   fname= bundle.getString("SNAME");
   		   fcp = bundle.getString("SCP");
   		   fimei = bundle.getString("SIMEI");
   		   fxh = bundle.getString("SXH");

   		   //变更界面
   		   Rl_ms_bomup = (RelativeLayout)findViewById(R.id.Rl_bomup);
   		   // Hidden until a load task's onPreExecute shows it.
   		   Rl_ms_bomup.setVisibility(View.GONE);
   		   //事件
   		   btn_back=(Button)findViewById(R.id.btn_back);
   		   btn_back.setOnClickListener(button_listener);
   		   btn_back.setSelected(true);
   		   //播放历史动画
		   btn_rq_play=(Button)findViewById(R.id.btn_rq_play);
		   btn_rq_play.setOnClickListener(button_listener);
		   //历史运行线路
		   Tv_rq_id= (TextView)findViewById(R.id.Tv_rq_id);
		   Tv_rq_rq= (TextView)findViewById(R.id.Tv_rq_rq);
		   Tv_rq_sd= (TextView)findViewById(R.id.Tv_rq_sd);
		   Tv_rq_lc= (TextView)findViewById(R.id.Tv_rq_lc);
		   Tv_rq_time= (TextView)findViewById(R.id.Tv_rq_time);
		   sk_seekBar=(SeekBar)findViewById(R.id.sk_seekBar);
		   // Playback moves the bar, not the user.
		   sk_seekBar.setEnabled(false);
   		   //取地图面板
		   mapView = (MapView)findViewById(R.id.mvmapview);
		   mBaiduMap = mapView.getMap();
		   // The projection can only be read once the map has loaded, so it is captured in this
		   // callback rather than directly in onCreate.
		   mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			   @Override
			   public void onMapLoaded() {
		    		 projection = mBaiduMap.getProjection();
			   }
		   });
		   //动态获取 开始日期 时间
		   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
		   SharedPreferences.Editor editor = prefs.edit();
		   editor.putString("textBegDate", ApplicationUtil.getDate());
		   editor.commit();
		   editor.putString("textBegTime", "00:00");
		   editor.commit();
		   editor.putString("textEndTime", ApplicationUtil.getTime());
		   editor.commit();	   	   	   

		   Intent intent = new Intent(this,SettingMapTimeActivity.class);
		   // onActivityResult checks only the result code, so any RESULT_OK return carrying beg
		   // and end extras starts a load.
		   this.startActivityForResult(intent,1);   //异步方式获取时间参数

		   // First tick after 500 ms, then one every 500 ms for as long as the timer lives.
		   timer.schedule(task, 500, 500);   
		   //气泡View
		   popViewinfo = super.getLayoutInflater().inflate(R.layout.bubinfo, null);
		   popViewinfo.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		   popViewinfo.setVisibility(View.GONE);
		   ItemImage=(ImageView)popViewinfo.findViewById(R.id.ItemImage);
		   ItemImage.setOnClickListener(button_listener);
  		   //地图初始化
		   setMapView();
     }
     /**
      * One listener for the back button, the play button and the bubble's ItemImage, told apart by
      * view id.
      */
     private OnClickListener button_listener = new OnClickListener(){
         public void onClick(View v) {
             // 按钮监听器
             if(v.getId()==R.id.btn_back)
             {
		  			 Intent intent = new Intent();  
		 			 // Empty result intent with code 98, the same result onKeyDown gives for the
		 			 // hardware back key.
		 			 rebackbaidu.this.setResult(98, intent); 
		 			 rebackbaidu.this.finish();  
             }
		  	 else if(v.getId()==R.id.ItemImage)
		  	 {
		  		 popViewinfo.setVisibility(View.GONE);
		  	 }
		  	 else if(v.getId()==R.id.btn_rq_play)
		  	 {
		  		   // No list exists only between onStop and the next range, so the toast asks for
		  		   // a range to be picked. With one point nothing happens. When every point has
		  		   // been played, which includes an empty list since 0 >= 0, playback restarts
		  		   // from the first point. Otherwise play and pause are toggled.
		  		   if(points==null)
		  		   {
      	 			  Toast.makeText(rebackbaidu.this, ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_wsjqcxxz), Toast.LENGTH_LONG).show();
		  		   } 
		  		   else  if(  (points!=null)  && (points.size()==1))
		  		   {
		  		   				  			
		  		   }
		  		   else  if(  (points!=null)  &&  (pitem>= points.size()) )
		  		   {  			  
		  			  	btn_rq_play.setBackgroundResource(R.drawable.pausebutton);
		  			  	// Restart: the next tick on which delay reaches delaymax draws point 0
		  			  	// again, from a one-point prefix.
		  			  	pitem=0;	   	
		  			    if(isPlay==false)
		  			    {
		  			       isPlay=true;
		  			    }
		  		   }
		  		   else
		  		   {
		  			   	// Toggles isPlay; the icon shows the action the next press will take.
		  			   	isPlay= isPlay==false?true:false;		  			    
		  			   	if(isPlay==true)
		  			   	{
		  			   	btn_rq_play.setBackgroundResource(R.drawable.pausebutton);		
		  			   	} 
		  			   	else
		  			   	{
		  			   		btn_rq_play.setBackgroundResource(R.drawable.playbutton);		
		  			   	} 
		  		   }
		  	 }
         }
     };
    /**
     * Created while the activity is constructed on the UI thread, so messages sent from the timer
     * thread are handled there. Each message 1 is one 500 ms tick.
     */
    final Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 1:  
            	// Counts the first ticks; at the tenth tick isShowRate becomes false and counting
            	// stops.
            	if(isShowRate==true)
            	{
            		//控制百分比
            		hiddenRate++;
            		if(hiddenRate==10)
            		{
            			isShowRate=false;
            		}	
            		if(hiddenRate>100) hiddenRate=100;
            	}            	
            	// delay counts ticks and a point is played on every delaymax-th tick, so the
            	// menu's values 1, 2 and 3 give 0.5 s, 1 s and 1.5 s per point.
            	if(isPlay==true)
            	{           		
            		delay++;
            		if(delay>=delaymax)
            		{
            		delay=0;
            		//恢复默认值
            		//播放历史采点
            		if(points!=null)
            		{
            		// The jz block below sits inside the same delay check, so jz markers are also
            		// only added on playback ticks while isPlay is true.
            		if(points.size()>0)
            		{
            			// At the end the reload icon is shown but isPlay stays true, so playback
            			// carries on by itself when a load task appends more points.
            			if(pitem<points.size())
            			{
            				btn_rq_play.setBackgroundResource(R.drawable.pausebutton);
            				// Centres on the point about to be drawn, before pitem moves past it.
            				setMapCenter(pitem);
            				List<GeoPoint> poly=new ArrayList<GeoPoint>();
            				double mdis=0;
            				// Progress counts points played: after point 0 it is 1. Its max is the
            				// server count, so the bar is full only if every counted record was
            				// loaded.
            				sk_seekBar.setProgress(pitem+1);
            		
            				// The prefix 0..pitem and its length are rebuilt from the start on
            				// every tick. Example: hops of 400 m to point 1 and 700 m to point 2
            				// give mdis 0.4 + 0.7 at pitem 2, shown as 1.1km.
            				for(int i=0;i<=pitem;i++)
            				{
            					poly.add(points.get(i));
            					 
            					double dnewlng=points.get(i).getLongitudeE6()/1E6;
            					double dnewlat=points.get(i).getLatitudeE6()/1E6;
            					if(i>0)
            					{
            					double doldlng=points.get(i-1).getLongitudeE6()/1E6;
           					    double doldlat=points.get(i-1).getLatitudeE6()/1E6;
            					// getDis is taken to return metres, since the sum is divided by
            					// 1000 and shown as km.
            					double curdistance=ApplicationUtil.getDis(doldlng,doldlat,dnewlng,dnewlat);
            					mdis+=curdistance/1000;		
            					}
            				}
            			Tv_rq_lc.setText(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_lc)+String.format("%.1fkm", mdis));               			
            			pitem++;
            			// Removes the previous tick's polyline and latest-point marker before the
            			// longer prefix is drawn. Stop markers are map child views and are kept by
            			// listpop, so they are not drawn again.
            			mBaiduMap.clear();            			
            			myOverlaygps=new MyOverlay(poly);      			
            			myOverlaygps.draw();  
            			            				            			
            			}
            			else
            			{
            				// Reached when pitem equals the loaded point count; the tick leaves
            				// pitem unchanged.
            				btn_rq_play.setBackgroundResource(R.drawable.runreloadbutton);
            				
            			}
            		}
            		}

            		if(jzpoints!=null)
            		{                		
            		if(jzpoints.size() >0)
            		{
                			//绘制集中点
            			if(myOverlayjz==null)
                		{
            				 // The first time jz points exist and no track points do, the map
            				 // centres on the first jz point; index 0 always recentres in
            				 // setMapCenterjz.
            				 myOverlayjz = new MyOverlay(null);  
            				 if(points==null || points.size()==0)
            				 {
            					 mapView.invalidate();
            					 setMapCenterjz(0);
            				 }
                		}
            			else
            			{            				
                			myOverlayjz = new MyOverlay(null);  
            			} 
            			         				      			 
            			// draw adds views only for jz indexes not yet in jzlistpop, so each marker
            			// is added once however many ticks run.
            			myOverlayjz.draw();             		
            		}
            		}            		
            		

                		}
            	}
                break;  
            }  
            super.handleMessage(msg);  
        }  
    };  
    //循环任务
       TimerTask task = new TimerTask() {   
           public void run() {        
                  Message message = new Message();        
                  message.what =1;        
                  handler.sendMessage(message);        
           }    
       };

   /**
    * Only the first press of back, not auto-repeats, finishes with code 98; the event is still
    * passed to super afterwards.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
  		  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
 			 Intent intent = new Intent();  
 			 rebackbaidu.this.setResult(98, intent); 
 			 rebackbaidu.this.finish();  	
	      }
	      return super.onKeyDown(keyCode, event);
   }
    //获得点中事件触发 方法
  @Override  
   public boolean dispatchTouchEvent(MotionEvent event)  
   {  
        return super.dispatchTouchEvent(event);
   }  
    
    /**
     * Recentres on point n only when it lies outside the map area inset 60 pixels from every edge,
     * so the view stays still while the moving point is well inside. Points 0 and 1 always
     * recentre. For n above 1 it needs projection, which is set once the map has loaded.
     */
    private void setMapCenter(int n)
    {
    	     boolean isInMap=false;
   		     if(n<=1)
   		     {
   		    	LatLng cenpt = new LatLng(points.get(n).getLatitudeE6()/1E6,points.get(n).getLongitudeE6()/1E6);
   		        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
   		     }
   		     else
   		     {
   		     // The top-left inset corner gives the largest visible latitude lat0 and the smallest
   		     // longitude lng0; the bottom-right corner below gives lat1 and lng1. This ordering
   		     // holds for a north-up map.
   		     LatLng ll = projection.fromScreenLocation(new Point(60,60)); 
  			 GeoPoint gp=new GeoPoint(ll.latitude,ll.longitude);	    		        		
  		     int lat0=gp.getLatitudeE6();
  			 int lng0=gp.getLongitudeE6();

    		 // Example: on a 1080 by 1920 view the two corners used are (60,60) and (1020,1860).
    		 ll = projection.fromScreenLocation(new Point(mapView.getWidth()-60,mapView.getHeight()-60)); 
    		 gp=new GeoPoint(ll.latitude,ll.longitude);	        		
    		 int lat1=gp.getLatitudeE6();
  		     int lng1=gp.getLongitudeE6();
  		     //maxx-60 maxy-60
  		     isInMap= ((  (points.get(n).getLatitudeE6()>lat1)  && (points.get(n).getLatitudeE6()<lat0)   )
  		    		&& (  (points.get(n).getLongitudeE6()>lng0)  && (points.get(n).getLongitudeE6()<lng1) )    );
  		    // The bounds are strict and compared in E6 integers, so a point exactly on an inset
  		    // edge also counts as outside and recentres.
  		    if(isInMap==false)
  		    {
  		    	LatLng cenpt = new LatLng(points.get(n).getLatitudeE6()/1E6,points.get(n).getLongitudeE6()/1E6);
  		        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
  		    }
   		        		
   		     }
    	
    }
    
    /**
     * Same inset test as setMapCenter, applied to jzpoints. The handler calls it only with index
     * 0, which takes the always-recentre branch.
     */
    private void setMapCenterjz(int n)
    {
    	     boolean isInMap=false;
   		     if(n<=1)
   		     {
   		    	LatLng cenpt = new LatLng(jzpoints.get(n).getLatitudeE6()/1E6,jzpoints.get(n).getLongitudeE6()/1E6);
   		        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
   			    		   		    
   		     }
   		     else
   		     {
   		     LatLng ll = projection.fromScreenLocation(new Point(60,60)); 
  			 GeoPoint gp=new GeoPoint(ll.latitude,ll.longitude);	    		        		
  		     int lat0=gp.getLatitudeE6();
  			 int lng0=gp.getLongitudeE6();

    		 ll = projection.fromScreenLocation(new Point(mapView.getWidth()-60,mapView.getHeight()-60)); 
    		 gp=new GeoPoint(ll.latitude,ll.longitude);	        		
    		 int lat1=gp.getLatitudeE6();
  		     int lng1=gp.getLongitudeE6();
  		     //maxx-60 maxy-60
  		     isInMap= ((  (jzpoints.get(n).getLatitudeE6()>lat1)  && (jzpoints.get(n).getLatitudeE6()<lat0)   )
  		    		&& (  (jzpoints.get(n).getLongitudeE6()>lng0)  && (jzpoints.get(n).getLongitudeE6()<lng1) )    );
  		    if(isInMap==false)
  		    {
  		    	LatLng cenpt = new LatLng(jzpoints.get(n).getLatitudeE6()/1E6,jzpoints.get(n).getLongitudeE6()/1E6);
  		        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
  		    }
   		        		
   		     }
    	
    }
    
    //地图初始化 清除原有数据和覆盖物
    private void setMapView()
    {
    	// Resets everything for a new range: zoom, point and text lists, playback index, overlays,
    	// marker views and the bubble. onActivityResult holds the datetimes lock around it so no
    	// load task adds a record half-way through the reset; the call from onCreate runs before
    	// any task exists.
    	mapView.setClickable(true);
    	// Each reset zooms back to level 16.
    	mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
    	// After onStop the lists are null, so the first new range recreates them as synchronized
    	// lists; otherwise the existing lists are emptied.
    	if(points!=null)
    	{
    		points.clear();
    	}
    	else
    	{
    		points=Collections.synchronizedList(new ArrayList<GeoPoint>());
    	}
    	if(jzpoints!=null)
    	{
    		jzpoints.clear();
    	}
    	else
    	{
    		jzpoints=Collections.synchronizedList(new ArrayList<GeoPoint>());
    	}
    	pitem=0;
    	datetimes.clear();
    	jzdatetimes.clear();
    	listpop.clear();
    	jzlistpop.clear();
    	speed.clear();
    	//清除所有覆盖物
    	mBaiduMap.clear();
    	// These views are map children, not overlays, so they are removed one by one.
    	if(viewsinmap.size()>0)
    	{
    		for(int i=0;i<viewsinmap.size();i++)
    		{
    			mapView.removeView(viewsinmap.get(i));
    		}
    	}
    	viewsinmap.clear();
    	// Nulled so the handler's first jz draw after a reset runs its first-time branch again.
    	myOverlayjz=null;
    	myOverlaygps=null;
    	popViewinfo.setVisibility(View.GONE);
    	// Playback is armed here, so the points of the new range start playing as soon as the
    	// first slice arrives.
    	isPlay=true;
    }
    
    /**
     * Extends OverlayOptions only to carry a point list. In this class it is never passed to the
     * map; draw adds the real overlays and views itself.
     */
    class MyOverlay extends OverlayOptions{
    	
	 private List<GeoPoint> mypoints;
 
	 public MyOverlay(List<GeoPoint> list)
	 {
		 mypoints=list;
	 }
    
	 /**
	  * With a track list, adds the polyline, the latest-point marker, stop markers for gaps of
	  * more than one hour and the info panel text; then, whatever the list, adds markers for jz
	  * points not shown yet. It reads datetimes and speed at the list's indexes, so the list has
	  * to be a prefix of points, as the handler and drawAllPath build it.
	  */
	 public void draw(){
		//轨迹
		List<LatLng> llpoints=new ArrayList<LatLng>(); 
    	if((mypoints!=null)&&(mypoints.size()>0))
		  {
			Paint paint = new Paint();
	        paint.setColor(Color.rgb(69, 139, 0));
	    	paint.setDither(true);
	    	paint.setStyle(Paint.Style.STROKE);
	    	paint.setStrokeJoin(Paint.Join.ROUND);
	    	paint.setStrokeCap(Paint.Cap.ROUND);
	    	paint.setStrokeWidth(5);
	    	paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	    	
	    	Paint mPaint= new Paint();
	    	mPaint.setAntiAlias(true); 
	    	mPaint.setColor(Color.BLACK);
	    	
		  	  // Each point is converted from E6 integers back to degrees; every point is added to
		  	  // the line.
		  	  for(int i=0; i<mypoints.size(); i++) {
		  		  if(i==0)
		  		  {
		  			llpoints.add(new LatLng(mypoints.get(i).getLatitudeE6()/1E6,mypoints.get(i).getLongitudeE6()/1E6)); 
		  	  		  
		  		  }
		  		  else
		  		  {
		  			
		  			double dnewlng=mypoints.get(i).getLongitudeE6()/1E6;
		  			double dnewlat=mypoints.get(i).getLatitudeE6()/1E6;
		  			double doldlng=mypoints.get(i-1).getLongitudeE6()/1E6;
      		  			    double doldlat=mypoints.get(i-1).getLatitudeE6()/1E6;    					    					    					
      					double curdistance=ApplicationUtil.getDis(doldlng,doldlat,dnewlng,dnewlat); 
      					if((curdistance/1000)>2)
      					{
      						  		//新的轨迹点 
		  		  			llpoints.add(new LatLng(mypoints.get(i).getLatitudeE6()/1E6,mypoints.get(i).getLongitudeE6()/1E6));
      					}
      					else
      					{
		  		  			llpoints.add(new LatLng(mypoints.get(i).getLatitudeE6()/1E6,mypoints.get(i).getLongitudeE6()/1E6));
      					}
		  		  }
		  		  //判断上接时间长度 然后加显示点
		  		  if(i>0)
		  		  {
		  			// Valid because a record's point is added after its date and speed, so
		  			// datetimes is never shorter than points.
		  			String sbg=datetimes.get(i-1);
		  			String sed=datetimes.get(i);
		  		    //获取时间段        						
					ParsePosition pos1 = new ParsePosition(0);
					SimpleDateFormat simpledateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dbeg = simpledateformat.parse(sbg,pos1);
					ParsePosition pos2 = new ParsePosition(0);
					Date ded= simpledateformat.parse(sed,pos2);
      				// Gap in milliseconds; both strings use the same pattern, so the difference is
      				// a plain span.
      				long ln = ded.getTime()-dbeg.getTime();
      				// Strictly more than one hour: a gap of exactly 3,600,000 ms gets no stop
      				// marker.
      				if(ln>(1000*60*60))
      				{
      					//加集中点标注
      					if(listpop.indexOf(i)<0)
      					{
      					// The index is recorded before the view is built, so later redraws with
      					// longer prefixes skip this gap.
      					listpop.add(i);  //加入列表,下次重绘时候 忽略
      					// Example: ln of 5,430,000 ms is 5430 s, giving 1 hour, (5430 % 3600) / 60
      					// = 30 minutes and 5430 % 60 = 30 seconds.
      					int nhour=Math.round(ln/1000/3600);
      					int nminu=Math.round((ln/1000%3600)/60);
      					int nsec=Math.round((ln/1000%60));
      					final String sdis=ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_tl)+String.valueOf(nhour)+ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_xs)+String.valueOf(nminu)+ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_f)+String.valueOf(nsec)+ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_m); 							
						//给点赋予相关属性
						View popView1 = rebackbaidu.this.getLayoutInflater().inflate(R.layout.bubpoint, null);
						viewsinmap.add(popView1);
						popView1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
						// mapMode ties the view to a geographic position, so it moves with the map
						// as it pans and zooms.
						mapView.addView(popView1, new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(new LatLng(mypoints.get(i).getLatitudeE6()/1E6,mypoints.get(i).getLongitudeE6()/1E6)).build());
						TStopinfo stopinfo=new TStopinfo();
						stopinfo.setPoint(mypoints.get(i));
						stopinfo.sets1(sdis);
			      		stopinfo.sets2(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_ks)+sbg);
			      		stopinfo.sets3(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_js)+sed);							
						// The tag carries the stop's point and three texts, so each click handler
						// reads its own marker's data from the clicked view.
						popView1.setTag(stopinfo);
						   //赋值
					    popView1.setVisibility(View.VISIBLE);
						popView1.setOnClickListener(new OnClickListener() {  							
							public void onClick(View v) {
								//气泡弹出
								TStopinfo stopinfo= (TStopinfo)v.getTag();
								GeoPoint  p = stopinfo.getPoint();
									String s1=stopinfo.gets1();
									String s2=stopinfo.gets2();
									String s3=stopinfo.gets3();
									TextView title = (TextView)popViewinfo.findViewById(R.id.map_bubbleTitle);
									title.setText(s1);
									TextView map_bubblebg = (TextView)popViewinfo.findViewById(R.id.map_bubblebg);
									map_bubblebg.setText(s2);
									TextView map_bubbleed = (TextView)popViewinfo.findViewById(R.id.map_bubbleed);
									map_bubbleed.setText(s3);						

								  // The shared bubble is filled and shown as an InfoWindow at the
								  // marker's point with a y offset of -47.
								  mInfoWindow = new InfoWindow(popViewinfo,new LatLng(p.getLatitudeE6()/1E6, p.getLongitudeE6()/1E6),-47);
								  mBaiduMap.showInfoWindow(mInfoWindow);					
								  popViewinfo.setVisibility(View.VISIBLE);												
							}  															
						});

      					}	      					
      				}	
		  		  }
		  	  }
		  	//绘制轨迹
		  	if(llpoints.size()>1)
		  	mBaiduMap.addOverlay(new PolylineOptions().width(8).color(Color.rgb(69, 139, 0)).points(llpoints));
		  	//最新点
		  	if(mypoints.size()>0)
		  	{
		  		//绘制最新点
		  		mBaiduMap.addOverlay(new MarkerOptions().position(new LatLng(mypoints.get(mypoints.size()-1).getLatitudeE6()/1E6,mypoints.get(mypoints.size()-1).getLongitudeE6()/1E6))
		  				.icon(BitmapDescriptorFactory.fromResource(R.drawable.locicon))
		  				.perspective(false)		  				
		  				.zIndex(7)
		  				);  

				  //获取字体高度 
					Paint.FontMetrics fm = mPaint.getFontMetrics(); 
					// Font height from mPaint.
					int  i1= (int) Math.ceil(fm.descent-fm.top );  
				//加参数 最新时间 速度 状态					
					//开始时间 
		    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
		    		// The label is built from the preference keys, not from the beg and end
		    		// fields, which the locals below hide. The date's dashes become slashes and
		    		// the start time is appended directly after it.
		    		String sbgdate=prefs.getString("textBegDate", "");
		    		sbgdate=sbgdate.replace('-','/');
		    		String beg=sbgdate+prefs.getString("textBegTime", "");
		    		//结束时间 
		    		String end=prefs.getString("textEndTime", "");
					//加车牌号
					Tv_rq_id.setText(fname);
					// Range label as beg-end, where end is only the end time from preferences.
					Tv_rq_rq.setText(beg+"-"+end);
					//加速度
					Tv_rq_sd.setText(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_sdm)+speed.get(mypoints.size()-1));
					//加时间
					String sDate=datetimes.get(mypoints.size()-1);
					int npos1=sDate.indexOf(" ");
					if(npos1>0)
					{
						// For a value of the form yyyy-MM-dd HH:mm:ss this keeps the text from the
						// space on, so the time part is shown with a leading space; without a
						// space the whole string is shown.
						sDate=sDate.substring(npos1, sDate.length());
					}
					Tv_rq_time.setText(sDate);	
		  	}  				  		                 		                                           
		  } 
    	//绘制静止点
    	if(jzpoints!=null)
    	{
    	// jz markers are drawn from the shared jzpoints list, not from mypoints, so this part runs
    	// the same for the track overlay and the jz overlay.
    	if(jzpoints.size()>0)
    	{
    		for(int i=0; i<jzpoints.size(); i++) 
    		{    			   			
      			//加集中点标注
      		if(jzlistpop.indexOf(i)<0)
      		{
      			// Recorded first, as with listpop, so each jz index gets one view.
      			jzlistpop.add(i);  //加入列表,下次重绘时候 忽略
      			String sdis=ApplicationUtil.getResourcesText(context,R.string.rebackbaidu_jzdw);        							
				//给点赋予相关属性
				View popView1 = rebackbaidu.this.getLayoutInflater().inflate(R.layout.bubpoint, null);
				viewsinmap.add(popView1);
				popView1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				mapView.addView(popView1, new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(new LatLng(jzpoints.get(i).getLatitudeE6()/1E6,jzpoints.get(i).getLongitudeE6()/1E6)).build());
				TStopinfo stopinfo=new TStopinfo();
				stopinfo.setPoint(jzpoints.get(i));
				stopinfo.sets1(sdis);
	      		stopinfo.sets2(ApplicationUtil.getResourcesText(context,R.string.rebackbaidu_sjm));
	      		// jzdatetimes is filled before jzpoints for each record, so index i is present
	      		// here.
	      		stopinfo.sets3(jzdatetimes.get(i));	      							
				popView1.setTag(stopinfo);
				   //赋值
			    popView1.setVisibility(View.VISIBLE);	 			    
				popView1.setOnClickListener(new OnClickListener() {  							
					public void onClick(View v) {
						//气泡弹出
						TStopinfo stopinfo= (TStopinfo)v.getTag();
						GeoPoint  p = stopinfo.getPoint();
							String s1=stopinfo.gets1();
							String s2=stopinfo.gets2();
							String s3=stopinfo.gets3();
							TextView title = (TextView)popViewinfo.findViewById(R.id.map_bubbleTitle);
							title.setText(s1);
							TextView map_bubblebg = (TextView)popViewinfo.findViewById(R.id.map_bubblebg);
							map_bubblebg.setText(s2);
							TextView map_bubbleed = (TextView)popViewinfo.findViewById(R.id.map_bubbleed);
							map_bubbleed.setText(s3);						

						  mInfoWindow = new InfoWindow(popViewinfo,new LatLng(p.getLatitudeE6()/1E6, p.getLongitudeE6()/1E6),-47);
						  mBaiduMap.showInfoWindow(mInfoWindow);					
						  popViewinfo.setVisibility(View.VISIBLE);																	
					}  															
				});
      		}
    		}  
    	}
    	}		  
    }  
   }


    protected boolean isRouteDisplayed() {
          return false;
    }
    /**
     * Shifts the drawable's bounds up and left by half its intrinsic size. Example: a 40 by 60
     * drawable with bounds (0,0,40,60) ends with bounds (-20,-30,20,30), centred on the origin.
     */
    protected Drawable boundCenterBottom(Drawable balloon) {
         int markerWidth = balloon.getIntrinsicWidth();
         int markerHeight = balloon.getIntrinsicHeight();
         Rect srcRect = balloon.getBounds();
         srcRect.offset(-markerWidth/2, -markerHeight/2);//在原来的Bounds基础上偏移，使图标居中
         balloon.setBounds(srcRect); 
         return balloon; 
    }
    /**
     * Runs when the range picker returns. RESULT_OK starts a fresh load of beg to end; every other
     * result leaves the screen as it was. The request code is not checked.
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) //这个方法是用来接受其他Activity返回时的参数
    {  
       switch(resultCode)  
       {  
           case RESULT_OK:  
               // data is read only in the RESULT_OK branch, so a cancelled picker with no intent
               // never reaches this line.
               Bundle b = data.getExtras(); //data为回传的Intent  
               beg=b.getString("beg");//回传的开始时间
               end=b.getString("end");
               //不变更视图 执行新的查询 
               //1.删除原来的
               // The tasks of the earlier range are cancelled, and the lists are cleared under the
               // lock that getData and getjzData add under, so nothing of that range is added after.
               if(dataTask!=null)
               {
            	   // Both tasks are created together, so a non-null dataTask means jzTask exists
            	   // as well. cancel(false) does not interrupt a fetch in progress: the task stops
            	   // at its next isCancelled check, and getData and getjzData stop adding records.
            	   dataTask.cancel(false);
            	   jzTask.cancel(false);
               }
               synchronized(datetimes)
               {
               setMapView();
               }
               isDrawAllPath=true;
               // Arguments are the operation code 1 and the range ends; the tasks run the slice
               // loop only for code 1.
               dataTask=new getDataTask().execute(1,beg,end);		
               jzTask=new getDatajzTask().execute(1,beg,end);		
               break;  
           default:  
               break;  
       }  
    }     
    
    /**
     * Draws the whole loaded track and all jz markers in one pass, with the total length computed
     * as in the handler, then clears every list and resets pitem.
     */
    private void drawAllPath() 
    {
		if(points!=null)
		{
			if(points.size()>0)
			{
				
				List<GeoPoint> poly=new ArrayList<GeoPoint>();
				double mdis=0;
				//循环点							
				for(int i=0;i<points.size();i++)
				{
					poly.add(points.get(i));
					 
					double dnewlng=points.get(i).getLongitudeE6()/1E6;
					double dnewlat=points.get(i).getLatitudeE6()/1E6;
					if(i>0)
					{
					double doldlng=points.get(i-1).getLongitudeE6()/1E6;
   				    double doldlat=points.get(i-1).getLatitudeE6()/1E6;
					double curdistance=ApplicationUtil.getDis(doldlng,doldlat,dnewlng,dnewlat);
					mdis+=curdistance/1000;		
					}
				}		
					if(myOverlaygps==null)
					{
						myOverlaygps=new MyOverlay(poly);
					}
				    myOverlaygps=null;
				    myOverlaygps=new MyOverlay(poly);
			    	myOverlaygps.draw();      
			}
		} 
		
		 if(jzpoints!=null)
		 {
		 if(jzpoints.size() >0)
		 {
		     //绘制集中点
		     if(myOverlayjz==null)
			 {
				 myOverlayjz = new MyOverlay(null);  
				 if(points==null || points.size()==0)
				 {
					 mapView.invalidate();
				 }
			 }
		 	else
		 	{            				
		     	myOverlayjz = null; 		     	
		     	myOverlayjz = new MyOverlay(null);  		     	
		 	}             				      			 
		  myOverlayjz.draw();             		
		 }
		 }
		 
		// Once drawn, the data is dropped, so the handler has nothing left to replay.
		points.clear();
		jzpoints.clear();	
		pitem=0;		
		datetimes.clear();//重点     	        		
		jzdatetimes.clear();
		listpop.clear();
		jzlistpop.clear();
        speed.clear();//重点           
		    
	}
     /**
      * The MapView lifecycle calls are forwarded as the map SDK requires, along with taking the
      * wake lock.
      */
     @Override
     protected void onResume() 
     {
          super.onResume();
          mapView.onResume();
          this.acquireWakeLock();
     }
     /**
      * Releasing here lets the screen dim again while the activity is not in front.
      */
     @Override
     protected void onPause() 
     {
          super.onPause();
          mapView.onPause();
          this.releaseWakeLock();
     }
     /**
      * A new TimerTask is made as well, because a TimerTask can be scheduled only once.
      */
     @Override
     protected void onRestart() 
     {
          super.onRestart();
          // onStop cancelled the timer, and a cancelled Timer cannot be scheduled again.
          timer=new Timer(true);
          timer.schedule(new TimerTask() {   
              public void run() {        
                  handler.sendEmptyMessage(1);        
              }    
          }, 500, 500);
     }
     /**
      * Stops playback and drops the data. The lists become null, so the play button shows its
      * toast until a new range is picked and setMapView recreates them. getData and getjzData
      * check the point lists for null before adding, so a task still running after this adds no
      * points.
      */
     @Override
     protected void onStop() 
     {
    	        try 
    	        {
    		     isPlay =false;
    		     //重点
    		     pitem=0;
    		     datetimes.clear();
    		     speed.clear();
    		     jzdatetimes.clear();
    		     //清除所有覆盖物
    		     mBaiduMap.clear();
    		     if (timer!=null)
    		     {
    				// A cancelled Timer cannot be scheduled again, so onRestart schedules a new one.
    				timer.cancel();
    				timer=null;				
    		     }
    		     if(points!=null)
    		     {
    		    	 points=null;
    		     }
    		     	     
    		     if(jzpoints!=null)
    		     {
    		    	 jzpoints=null;		
    		     }
    	        }
    	        catch(Exception ex)
    	        {
    	        	// Any exception is only printed; super.onStop still runs after the catch.
    	        	ex.printStackTrace();
    	        }
    	        super.onStop();         
     }
    /**
     * The map view is destroyed after super.onDestroy, and only when it was found in onCreate.
     */
    @Override
     protected void onDestroy() {
          super.onDestroy();
          // 销毁地图
          if (mapView != null) {
                mapView.onDestroy();
          }
     }
     
     
     /**
      * Item 0 reopens the range picker. Submenu 1 holds items 3, 4 and 5 in group 1, which is made
      * single-choice, with the slow item checked to match delaymax's starting value 3.
      */
     @Override
	public boolean onCreateOptionsMenu(Menu menu) 
     {
    	 
    	 menu.add(0, 0, 0, ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_qj)).setIcon(R.drawable.menu_batch_sit);  
         SubMenu mi2 = menu.addSubMenu(0, 1, 1, ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_sd)).setIcon(R.drawable.menu_batch_speed);  
        
         mi2.add(1, 3, 0, ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_ksbf)).setCheckable(true).setChecked(false);  
         mi2.add(1, 4, 1, ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_zcbf)).setCheckable(true).setChecked(false); 
         mi2.add(1, 5, 2, ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_msbf)).setCheckable(true).setChecked(true); 
                
     
         mi2.setGroupCheckable(1, true, true);
        
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        int item_id = item.getItemId();       
        // Items 3, 4 and 5 set ticks per point to 1, 2 and 3, which means 0.5 s, 1 s and 1.5 s per
        // point at the 500 ms tick.
        switch(item_id)
        {       
              case 0://切换
                      //获取数据样式            	
                      Intent intent = new Intent(this,SettingMapTimeActivity.class);
                      // Same request as in onCreate, so a new RESULT_OK range clears the map and
                      // loads again through onActivityResult.
                      this.startActivityForResult(intent,1);          	 
                      break;
              case 1://速度
            	  break;
              case 2://退出    		
                      this.finish(); 
              case 3://快速播放速度
        		    delaymax=1;
        		    item.setChecked(true);
        		    break;
              case 4://正常播放速度
          		    delaymax=2;
          		    item.setChecked(true);
          		    break;
              case 5://慢速播放速度
        		    delaymax=3;
        		    item.setChecked(true);
        		    break;

        }
		return true;
	}
	 
	 /**
	  * Fetches one span of track records with m=h and appends each record's date, speed and point
	  * to the shared lists. Fcode in the result is "0" once a reply is parsed, "-1" when the
	  * server sends its no-data text, and stays "1" for an "E" reply or a failed request, which
	  * makes the callers retry.
	  */
	 private TParams getData(String sbeg,String send,AsyncTask<?, ?, ?> task)
	 {
			 //初始化
			 TParams Equipparams = new TParams();
			 webgetpost wp =new webgetpost(this.getApplicationContext());
	 	 	 //初始化
			 List<NameValuePair>	 params = new ArrayList<NameValuePair>();
			 //h:获取历史数据
			 params.add(new BasicNameValuePair("m", 	"h"));
			 //车辆主机代码
			 params.add(new BasicNameValuePair("id", fimei));
			 //查询开始时间
			 params.add(new BasicNameValuePair("beg", sbeg));
			 //查询结束时间
			 params.add(new BasicNameValuePair("end", send));
			 params.add(new BasicNameValuePair("t", "baidu"));

			 String Fcode; 
			 String Ferr; 
			 Fcode="1";   //不成功
			 Ferr=ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_sjhqsbqcs);
			 Equipparams.setFerr(Ferr);
			 try
			 {
					 //获取查询的结果	
				 	 String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(),params);	
					 //"E"表示一个错误
				 	 if(!result.equals("E"))
				 	 {
				 		 // The reply is trimmed and compared with the no-data resource text, so
				 		 // the server has to send that exact text.
				 		 if(result.trim().equals(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_myzbxx)))
				 		 {
				 			Fcode="-1";  //无数据
				 			Ferr=ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_wsj);
				 		 }
				 		 else
				 		 {
						      Fcode="0";   				   					      
						      // Strips quotes and square brackets and turns slashes into dashes,
						      // so dates come out in the yyyy-MM-dd form that MyOverlay.draw
						      // parses.
						      String s1=result.replace("\'", ""); 
						      s1=s1.replace("[", ""); 
						      s1=s1.replace("]", ""); 
						      s1=s1.replace("/", "-"); 
						      // Records are separated by semicolons and fields by commas; the
						      // field order is listed below.
						      String arr[] = s1.split(";");
						      loc = new TGetLoc[arr.length];
						      for(int i = 0; i < arr.length; i++) 
						      {
				                 String arr1[] = arr[i].split(",");
				                 loc[i] = new TGetLoc(); 
				                 //字段:
				                 //0	location_addr
				                 //1	city_name
				                 //2	lat
				                 //3	lng
				                 //4	upddate
				                 //5	stname
				                 //6	speed
				                 //7	uptype
				                 //8	travel_time
				                 
						        loc[i].setFdate(arr1[4]);   
						        loc[i].setFlat(arr1[2]);
						        loc[i].setFlng(arr1[3]);
				                loc[i].setFspeed(arr1[6]);                                  
						        //添加到点中列
						        double lat=Double.parseDouble(loc[i].getFlat());
						        double lng=Double.parseDouble(loc[i].getFlng());
						        // Degrees are stored as E6 integers, truncated by the cast;
						        // latitude 30.5 becomes 30500000.
						        GeoPoint p = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
						        //获取日期
						        String sdate=arr1[4];
								// Numbers are parsed before the lock is taken, so a bad number
								// throws before any list grows and the lists stay in step.
								double dspeed=Double.parseDouble(arr1[6]);
								// The whole record is read before any list grows. It is added under
								// the lock that a new range clears under, and not at all once that
								// range has cancelled this task.
								synchronized(datetimes)
								{
								if(task.isCancelled()) break;
						        datetimes.add(sdate);	
								// Example: a speed field of 36 is stored as 36.0km/h.
								speed.add(String.format("%.1fkm/h", dspeed));						        
						        if(points!=null) points.add(p);		
								}
						      }
  						 					      
				 		 }
				 	 }
	 			}
			 	catch(Exception e)
			 	{
			 		// An exception after Fcode became "0" leaves it at "0", so the slice counts as
			 		// fetched and keeps the records added before the bad one.
			 		e.printStackTrace() ;		    				 		
			 	}
	 		 
	 	    Equipparams.setFcode(Fcode);
	 	    Equipparams.setFerr(Ferr);     		 		
			return Equipparams;
	 }
	 
	 /**
	  * Asks for the number of track records in the range with m=hc. Returns that number, or -1 for
	  * an "E" reply, a failed request or a reply that is not an integer.
	  */
	 private int getCount(String sbeg,String send)
	 {
			 //初始化
			 webgetpost wp =new webgetpost(this.getApplicationContext());
	 	 	 //初始化
			 List<NameValuePair>	 params = new ArrayList<NameValuePair>();
			 //hc:获取历史数据count
			 params.add(new BasicNameValuePair("m", 	"hc"));
			 //车辆主机代码
			 params.add(new BasicNameValuePair("id", fimei));
			 //查询开始时间
			 params.add(new BasicNameValuePair("beg", sbeg));
			 //查询结束时间
			 params.add(new BasicNameValuePair("end", send));
			 // This query sends t=google, while getData sends t=baidu.
			 params.add(new BasicNameValuePair("t", "google"));

			 int nCount=-1;
			 try
			 {
				 String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(),params);	
				 if(!result.equals("E"))
				 {
					 nCount=Integer.parseInt(result);
				 }					 
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
				 nCount=-1;		    	  
			 }
			 return nCount;
	 }

	 
	 /**
	  * Same as getCount for jz records, using m=cc; -1 on any failure.
	  */
	 private int getjzCount(String sbeg,String send)
	 {
			 //初始化
			 webgetpost wp =new webgetpost(this.getApplicationContext());
	 	 	 //初始化
			 List<NameValuePair>	 params = new ArrayList<NameValuePair>();
			 //cc:获取数据count
			 params.add(new BasicNameValuePair("m", 	"cc"));
			 //车辆主机代码
			 params.add(new BasicNameValuePair("id", fimei));
			 //查询开始时间
			 params.add(new BasicNameValuePair("beg", sbeg));
			 //查询结束时间
			 params.add(new BasicNameValuePair("end", send));
			 params.add(new BasicNameValuePair("t", "google"));

			 int nCount=-1;
			 try
			 {
				 String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(),params);	
				 if(!result.equals("E"))
				 {
					 nCount=Integer.parseInt(result);
				 }	
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
				 nCount=-1;		    	  
			 }
			 return nCount;
	 } 
	 
	 
	 /**
	  * Same parsing and Fcode rules as getData for the m=c query, filling jzdatetimes and
	  * jzpoints; there is no speed list for these points.
	  */
	 private TParams getjzData(String sbeg,String send,AsyncTask<?, ?, ?> task)
	 {
			 //初始化
			 TParams Equipparams = new TParams();
			 webgetpost wp =new webgetpost(this.getApplicationContext());
	 	 	 //初始化
			 List<NameValuePair>	 params = new ArrayList<NameValuePair>();
			 //c:获取数据
			 params.add(new BasicNameValuePair("m", 	"c"));
			 //车辆主机代码
			 params.add(new BasicNameValuePair("id", fimei));
			 //查询开始时间
			 params.add(new BasicNameValuePair("beg", sbeg));
			 //查询结束时间
			 params.add(new BasicNameValuePair("end", send));
			 params.add(new BasicNameValuePair("t", "baidu"));

			 String Fcode; 
			 String Ferr; 
			 Fcode="1";   //不成功
			 Ferr=ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_sjhqsbqcs);
			 Equipparams.setFerr(Ferr);
			 try
			 {
					 //获取查询的结果	
				 	 String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(),params);	
					 //"E"表示一个错误
				 	 if(!result.equals("E"))
				 	 {
				 		 if(result.trim().equals(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_myzbxx)))
				 		 {
				 			Fcode="-1";  //无数据
				 			Ferr=ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_wsj);
				 		 }
				 		 else
				 		 {
						      Fcode="0";   				   					      
						      String s1=result.replace("\'", ""); 
						      s1=s1.replace("[", ""); 
						      s1=s1.replace("]", ""); 
						      s1=s1.replace("/", "-"); 
						      String arr[] = s1.split(";");
						          for(int i = 0; i < arr.length; i++) 
						      {
				                 String arr1[] = arr[i].split(","); 
				                 //此时是百度坐标
				                 //添加到点中列
						        double lat=Double.parseDouble(arr1[2]);
						        double lng=Double.parseDouble(arr1[3]);
						        GeoPoint p = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
						        if(jzpoints!=null)
						        {
						    	    // The duplicate test applies only once two points are loaded
						    	    // and uses GeoPoint.equals; with one point loaded, a second
						    	    // equal point is still added.
						    	    if((jzpoints.size()>1)&&(jzpoints.get(jzpoints.size()-1).equals(p)))
						    	    {
						    	    	//与上一个点相同 跳过
						    	    	continue;
						    	    }
						        }		
						        //获取日期
						        String sdate=arr1[4];
						        // Added as in getData: under the lock, not after a cancel, and the
						        // point after its date.
						        synchronized(datetimes)
						        {
						        // A break here keeps Fcode "0", so the calling task treats a
						        // cancelled fetch as a success.
						        if(task.isCancelled()) break;
						        jzdatetimes.add(sdate);	
						        if(jzpoints!=null) jzpoints.add(p);
						        }
						      }
				 		 }
				 	 }
	 			}
			 	catch(Exception e)
			 	{
			 		e.printStackTrace() ;		    				 		
			 	}
	 		 
	 	    Equipparams.setFcode(Fcode);
	 	    Equipparams.setFerr(Ferr);     		 		
			return Equipparams;
	 }  

	 /**
	  * Releases any lock it already holds before creating a new one, so repeated calls from
	  * onCreate and onResume leave one lock held.
	  */
	 private void acquireWakeLock()
	 {
		 if(wl!=null)
		 {
			 wl.release();
		 }
		 wl=((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SPT");
		 if(wl!=null)
		 {
			 wl.acquire();
			 // Not reference-counted, so the single release in releaseWakeLock frees it however it
			 // was acquired.
			 wl.setReferenceCounted(false);
		 }
	 }

	 /**
	  * Nulls the field, so a second call does nothing.
	  */
	 private void releaseWakeLock()
	 {
		 if(wl!=null)
		 {
			 wl.release();
			 wl=null;
		 }
	 }
	 
    /**
     * Loads the whole range with one getData request rather than in slices, with the same count
     * check and up to two tries, and shows the loading panel while it runs.
     */
    private class drawAllTask extends AsyncTask<Object, Object, Object> 
    {
   	  @Override
   	  protected void onProgressUpdate(Object... progress) 
   	  {
			 if(((String)progress[0]).equals("2")) //结束
			 {
   		         Rl_ms_bomup.setVisibility(View.GONE);
			 }
   	  }
   	  
   	  @Override
   	  protected void onPostExecute(Object result)
   	  {
   		  try 
   		  {
        		  Rl_ms_bomup.setVisibility(View.GONE); 
        		  TParams params=(TParams) result;
       			  if(!(params.getFcode()).equals("0"))
       			  {
       				  Toast.makeText(rebackbaidu.this, params.getFerr(), Toast.LENGTH_LONG).show();
       			  }
   		  } 
   		  catch (Exception e) 
   		  {
   			  e.printStackTrace();
   		  }
   	  }
	
	  @Override
	  protected void onPreExecute() 
	  {
      	   Rl_ms_bomup.setVisibility(View.VISIBLE);
	  }
	
	  /**
	   * Arguments are the operation code, then begin and end as yyyy-MM-dd HH:mm; ":00" is
	   * appended before parsing.
	   */
	  @Override
	  protected Object doInBackground(Object... arg0) 
	  {
    	 TParams params = new TParams();
       try 
       {
            	      //类型判断
                      int nOper = (Integer)arg0[0];
                      if(nOper==1)
                      {
                    	    	//时间转换
                    	    	String sbeg=(String)arg0[1]+":00";     //begtime
                    	    	String send=(String)arg0[2]+":00";     //endtime                 	    		
								ParsePosition pos1 = new ParsePosition(0);
								SimpleDateFormat simpledateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									
								Date dbeg = simpledateformat.parse(sbeg,pos1);
								pos1.setIndex(0);
								Date dend= simpledateformat.parse(send,pos1);
						    	params.setFcode("0");
								int nCount=0;
								// Tries the count up to twice and stops at the first non-negative
								// answer.
								for(int i=0;i<=1;i++)
								{
								nCount=getCount(sbeg,send);
								if(nCount>=0)
								{
									 break;
								}						
								}
								if(nCount>0)
								{
									long lbeg=dbeg.getTime();
									long lend=dend.getTime();
									publishProgress("0",String.valueOf(nCount));								
											//一次性获取整个时间段的数据
											if(lbeg<=lend)
											{											
											 Date datetempbeg=new Date(lbeg);
											 Date datetempend=new Date(lend);
											 //格式化
											 String sdatetempbeg=simpledateformat.format(datetempbeg);											
											 String sdatetempend=simpledateformat.format(datetempend);											
											 TParams params1 = new TParams();
											 // Up to two tries: "0" or "-1" stops, and "1" tries
											 // once more.
											 for(int i=0;i<=1;i++)
											 {											 										 
											  params1 = getData(sdatetempbeg,sdatetempend,this);
											   if(params1.getFcode().equals("0"))
											   {
												     break;  
											   }
											   else if (params1.getFcode().equals("1"))
											   {
											   
											   }
											   else if (params1.getFcode().equals("-1"))
											   {												   
												   break;
											   }														   											 							
											 }
											   // Only a fetch still failing after both tries is
											   // reported; a "-1" result leaves Fcode "0", so no
											   // toast is shown.
											   if (params1.getFcode().equals("1"))
											   {
												   params.setFcode("-1");
												   params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));												   
											   }
											}	
											publishProgress("2","");
								}
								else //-1 or 0；
								{
									if(nCount==0)
									{
										 params.setFcode("1");
										 params.setFerr(ApplicationUtil.getResourcesText(context,R.string.rebackbaidu_csjdnwgpssj));
									}
									else if(nCount==-1)
									{
										  params.setFcode(String.valueOf(nCount));
										  params.setFerr(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_hqsjccqcs));
									}
								}
                     }
       }
       catch(Exception e)
       {
            e.printStackTrace();
            params.setFerr(e.getMessage());
       }
                           
  		return params;	  	       	  	  	  
	  }  		  
      }  
	 
    /**
     * jz version of drawAllTask, with no panel. On success it only invalidates the map view, since
     * markers are added by the handler.
     */
    private class drawAlljzTask extends AsyncTask<Object, Object, Object> 
    {
   	  @Override
   	  protected void onProgressUpdate(Object... progress) 
   	  {
   	  } 	
   	  @Override
   	  protected void onPostExecute(Object result)
   	  {
   		  try 
   		  {
    		  TParams params=(TParams) result;
   			  if((params.getFcode()).equals("0"))
   			  {
						    	//绘制点
						    	mapView.invalidate();
   			  }
   		  } 
   		  catch (Exception e) 
   		  {
   			  e.printStackTrace();
   		  }
   	  }
	
	  @Override
	  protected void onPreExecute() 
	  {
	  }
	  @Override
	  protected Object doInBackground(Object... arg0) 
	  {
    	 TParams params = new TParams();
       try 
       {
            	      //类型判断
                      int nOper = (Integer)arg0[0];
                      if(nOper==1)
                      {
                    	    	//时间转换
                    	    	String sbeg=(String)arg0[1]+":00";     //begtime
                    	    	String send=(String)arg0[2]+":00";     //endtime                 	    		
								ParsePosition pos1 = new ParsePosition(0);
								SimpleDateFormat simpledateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									
								Date dbeg = simpledateformat.parse(sbeg,pos1);
								pos1.setIndex(0);
								Date dend= simpledateformat.parse(send,pos1);
						    	params.setFcode("0");
								int nCount=0;
								for(int i=0;i<=1;i++)
								{
								nCount=getjzCount(sbeg,send);
								if(nCount<0)
								{								    
									 
								}
								else
								{
									 break;
								}						
								}
								if(nCount>0)
								{
									long lbeg=dbeg.getTime();
									long lend=dend.getTime();
									publishProgress("0",String.valueOf(nCount));								
											//一次性获取整个时间段的数据
											if(lbeg<=lend)
											{											
											 Date datetempbeg=new Date(lbeg);
											 Date datetempend=new Date(lend);
											 //格式化
											 String sdatetempbeg=simpledateformat.format(datetempbeg);											
											 String sdatetempend=simpledateformat.format(datetempend);											
											 TParams params1 = new TParams();
											 for(int i=0;i<=1;i++)
											 {											 										 
											  params1 = getjzData(sdatetempbeg,sdatetempend,this);
											   if(params1.getFcode().equals("0"))
											   {
												     break;  
											   }
											   else if (params1.getFcode().equals("1"))
											   {
											   
											   }
											   else if (params1.getFcode().equals("-1"))
											   {												   
												   break;
											   }														   											 							
											 }
											   if(params1.getFcode().equals("0"))
											   {
												   params.setFcode("0");										
												   
											   }
											   else if (params1.getFcode().equals("1"))
											   {
												   params.setFcode("-1");
												   params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));												   
											   }
											   else if (params1.getFcode().equals("-1"))
											   {										   
												   
											   }										   
											}	
											publishProgress("2","");
								}
								else //-1 or 0；
								{
									if(nCount==0)
									{
										 params.setFcode("1");
										 params.setFerr(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_csjdnwsj));
									}
									else if(nCount==-1)
									{
										  params.setFcode(String.valueOf(nCount));
										  params.setFerr(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_hqsjccqcs));
									}
								}
                     }
       }
       catch(Exception e)
       {
            e.printStackTrace();
            params.setFerr(e.getMessage());
       }
                           
  		return params;	  	       	  	  	  
	  }  		  
      }  

    private class getDataTask extends AsyncTask<Object, Object, Object> 
    {
   	  /**
   	   * Progress codes: "0" with the count sets the seek bar's max, "1" marks the start of a slice
   	   * and changes nothing on screen, and "2" means a slice succeeded or the task ended, which
   	   * hides the loading panel.
   	   */
   	  @Override
   	  protected void onProgressUpdate(Object... progress) 
   	  {
   		  
   		  String sOper=(String)progress[0];			 
			 
			 if(sOper.equals("0")) //开始
			 {
   			     String sCount=(String)progress[1];
   			     int ncount=Integer.parseInt(sCount);
   		         sk_seekBar.setMax(ncount);
			 }
			 else  if(sOper.equals("2")) //结束
			 {
   		         Rl_ms_bomup.setVisibility(View.GONE);
			 }
   	  }  	
   	  
   	  /**
   	   * A cancelled AsyncTask gets onCancelled instead of this, so a range replaced by a newer one
   	   * shows no toast.
   	   */
   	  @Override
   	  protected void onPostExecute(Object result)
   	  {
   		  try 
   		  {
        		  Rl_ms_bomup.setVisibility(View.GONE); 
        		  TParams params=(TParams) result;
       			  if(!(params.getFcode()).equals("0"))
       			  {
       				  Toast.makeText(rebackbaidu.this, params.getFerr(), Toast.LENGTH_LONG).show();
       			  }
   		  } 
   		  catch (Exception e) 
   		  {
   			  e.printStackTrace();
   		  }
   	  }
	
	  @Override
	  protected void onPreExecute() 
	  {
      	   Rl_ms_bomup.setVisibility(View.VISIBLE);
      	   
	  }
	
	  /**
	   * Counts the records first and then fetches the range in 30-minute slices, so points reach
	   * the lists and playback while later slices are still loading.
	   */
	  @Override
	  protected Object doInBackground(Object... arg0) 
	  {
    	 TParams params = new TParams();
       try 
       {
            	      //类型判断
                      int nOper = (Integer)arg0[0];
                      if(nOper==1)
                      {
                    	    	//30分钟 时间粒度 分段获取
                    	    	//时间转换
                    	    	String sbeg=(String)arg0[1]+":00";     //begtime
                    	    	String send=(String)arg0[2]+":00";     //endtime                 	    		
								ParsePosition pos1 = new ParsePosition(0);
								SimpleDateFormat simpledateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									
								Date dbeg = simpledateformat.parse(sbeg,pos1);
								pos1.setIndex(0);
								Date dend= simpledateformat.parse(send,pos1);
						    	params.setFcode("0");
								int nCount=0;
								// Tries the count up to twice and stops at the first non-negative
								// result.
								for(int i=0;i<=1;i++)
								{
								nCount=getCount(sbeg,send);
								if(nCount<0)
								{								    
									 
								}
								else
								{
									 break;
								}						
								}
								// A count of 0 or -1 skips fetching and is reported below.
								if(nCount>0)
								{
									//1.根据进度发布初始值
									long lbeg=dbeg.getTime();
									long lend=dend.getTime();
									long lbt=lbeg;
									// Passes the count to the UI thread, where it becomes the seek
									// bar's max.
									publishProgress("0",String.valueOf(nCount));								
											//最多48段 每段30分钟
											for(int i=0;i<48;i++)
											{
												// A task cancelled for a newer range fetches no further slice.
												if(isCancelled()) return params;
												// At most 48 slices of 30 minutes, so only the first
												// 24 hours of a longer range are fetched. Example:
												// 08:00 to 09:10 fetches 08:00-08:30 and
												// 08:30-09:00, and then, since 09:30 is past the
												// end, 09:00-09:10 in the last-slice branch.
												long lbtold=lbt;
												lbt=lbt+30*60*1000; //30分钟 ms 							
												publishProgress("1",String.valueOf(i));					
												// A slice is full while its end does not pass the
												// range end; the first slice to pass it is clipped
												// to the range end and is the last one.
												if(lbt<=lend)	
												{
												Date datetempbeg=new Date(lbtold);
												Date datetempend=new Date(lbt);
												 //格式化
												String sdatetempbeg=simpledateformat.format(datetempbeg);												
												String sdatetempend=simpledateformat.format(datetempend);												
												TParams params1 = new TParams();
												 // Up to two tries per slice: "0" or "-1" stops, and
												 // "1" retries.
												 for(int j=0;j<=1;j++)
												 {													 
													  params1 = getData(sdatetempbeg,sdatetempend,this);
													   if(params1.getFcode().equals("0"))
													   {
										                     publishProgress("2",String.valueOf(i));
														 break;  
													   }
													   else if (params1.getFcode().equals("1"))
													   {
													   }
													   else if (params1.getFcode().equals("-1"))
													   {												   
														   break;
													   }														   											 							
												 }
												   // A slice still failing after both tries ends the
												   // whole task with an error, and later slices are not
												   // fetched; a slice with no data just moves on.
												   if(params1.getFcode().equals("0"))
												   {
												   }
												   else if (params1.getFcode().equals("1"))
												   {
													   params.setFcode("-1");
													   params.setFerr(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_hqsjccqcs));
													   return params;

												   }
												   else if (params1.getFcode().equals("-1"))
												   {
												   } 
												 }												 												 			
												else
												{
													//剩余的不足30分钟的时间段
													Date datetempbeg=new Date(lbtold);
													// The last slice ends at the range end. When the
													// range is an exact number of slices, for example
													// 08:00 to 09:00, this slice runs from 09:00 to
													// 09:00.
													Date datetempend=new Date(lend);
													 //格式化
													 String sdatetempbeg=simpledateformat.format(datetempbeg);
													 String sdatetempend=simpledateformat.format(datetempend);
													 TParams params1 = new TParams();
													 for(int j=0;j<=1;j++)
													 {											 										 
														  params1 = getData(sdatetempbeg,sdatetempend,this);
														   if(params1.getFcode().equals("0"))
														   {
												                 publishProgress("2",String.valueOf(i));
																 break;  
														   }
														   else if (params1.getFcode().equals("1"))
														   {
														   
														   }
														   else if (params1.getFcode().equals("-1"))
														   {												   
															   break;
														   }														   											 							
													 }
													   // Every outcome of the last slice breaks out of the
													   // slice loop; only a failure after both tries
													   // changes Fcode, to "-1".
													   if(params1.getFcode().equals("0"))
													   {
														   params.setFcode("0");
								                           publishProgress("2",String.valueOf(i));
								                           break;
													   }
													   else if (params1.getFcode().equals("1"))
													   {
														   params.setFcode("-1");
														   params.setFerr(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_hqsjccqcs));
														   break;
													   }
													   else if (params1.getFcode().equals("-1"))
													   {										   
														   break;
													   }										   
 												}										
											}
									publishProgress("2","");
								}
								else //-1 or 0；
								{
									// A count of 0 reports no GPS data with Fcode "1"; a count of
									// -1 reports a fetch error with Fcode "-1". Both show a toast
									// in onPostExecute.
									if(nCount==0)
									{
										 params.setFcode("1");
										 params.setFerr(ApplicationUtil.getResourcesText(context,R.string.rebackbaidu_csjdnwgpssj));
									}
									else if(nCount==-1)
									{
										  params.setFcode(String.valueOf(nCount));
										  params.setFerr(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_hqsjccqcs));
									}
								}
                     }
       }
       catch(Exception e)
       {
            // An unparseable time leaves a null Date, and the exception it causes lands here; only
            // the message is set, so Fcode keeps whatever value it had.
            e.printStackTrace();
            params.setFerr(e.getMessage());
       }
                           
  		return params;	  	       	  	  	  
	  }  		  
      }  

    /**
     * Slices the range the same way as getDataTask, using getjzCount and getjzData, but shows no
     * panel or progress. On success it invalidates the map view, and the handler adds the markers
     * on its next playback tick.
     */
    private class getDatajzTask extends AsyncTask<Object, Object, Object> 
    {
   	  @Override
   	  protected void onProgressUpdate(Object... progress) 
   	  {
   	  } 	
   	  @Override
   	  protected void onPostExecute(Object result)
   	  {
   		  try 
   		  {
    		  TParams params=(TParams) result;
   			  if((params.getFcode()).equals("0"))
   			  {
						    	//绘制点
						    	mapView.invalidate();
   			  }
   		  } 
   		  catch (Exception e) 
   		  {
   			  e.printStackTrace();
   		  }
   	  }
	
	  @Override
	  protected void onPreExecute() 
	  {
	  }
	
	  @Override
	  protected Object doInBackground(Object... arg0) 
	  {
    	 TParams params = new TParams();
       try 
       {
            	      //类型判断
                      int nOper = (Integer)arg0[0];
                      if(nOper==1)
                      {
                    	    	//30分钟 时间粒度 分段获取
                    	    	//时间转换
                    	    	String sbeg=(String)arg0[1]+":00";     //begtime
                    	    	String send=(String)arg0[2]+":00";     //endtime                 	    		
								ParsePosition pos1 = new ParsePosition(0);
								SimpleDateFormat simpledateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									
								Date dbeg = simpledateformat.parse(sbeg,pos1);
								pos1.setIndex(0);
								Date dend= simpledateformat.parse(send,pos1);
						    	params.setFcode("0");
								int nCount=0;
								for(int i=0;i<=1;i++)
								{
								nCount=getjzCount(sbeg,send);
								if(nCount<0)
								{								    
									 
								}
								else
								{
									 break;
								}						
								}
								if(nCount>0)
								{
									long lbeg=dbeg.getTime();
									long lend=dend.getTime();
									long lbt=lbeg;
									publishProgress("0",String.valueOf(nCount));								
											//最多48段 每段30分钟
											for(int i=0;i<48;i++)
											{
												// A task cancelled for a newer range fetches no further slice.
												if(isCancelled()) return params;
												long lbtold=lbt;
												lbt=lbt+30*60*1000; //30分钟 ms 							
												publishProgress("1",String.valueOf(i));					
												if(lbt<=lend)	
												{
												Date datetempbeg=new Date(lbtold);
												Date datetempend=new Date(lbt);
												 //格式化
												String sdatetempbeg=simpledateformat.format(datetempbeg);												
												String sdatetempend=simpledateformat.format(datetempend);												
												TParams params1 = new TParams();
												 for(int j=0;j<=1;j++)
												 {													 
													  params1 = getjzData(sdatetempbeg,sdatetempend,this);
													   if(params1.getFcode().equals("0"))
													   {
										                     publishProgress("2",String.valueOf(i));
														 break;  
													   }
													   else if (params1.getFcode().equals("1"))
													   {
													   }
													   else if (params1.getFcode().equals("-1"))
													   {												   
														   break;
													   }														   											 							
												 }
												   if(params1.getFcode().equals("0"))
												   {
												   }
												   else if (params1.getFcode().equals("1"))
												   {
													   params.setFcode("-1");
													   params.setFerr(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_hqsjccqcs));
													   return params;

												   }
												   else if (params1.getFcode().equals("-1"))
												   {
												   } 
												 }												 												 			
												else
												{
													//剩余的不足30分钟的时间段
													Date datetempbeg=new Date(lbtold);
													Date datetempend=new Date(lend);
													 //格式化
													 String sdatetempbeg=simpledateformat.format(datetempbeg);
													 String sdatetempend=simpledateformat.format(datetempend);
													 TParams params1 = new TParams();
													 for(int j=0;j<=1;j++)
													 {											 										 
														  params1 = getjzData(sdatetempbeg,sdatetempend,this);
														   if(params1.getFcode().equals("0"))
														   {
												                 publishProgress("2",String.valueOf(i));
																 break;  
														   }
														   else if (params1.getFcode().equals("1"))
														   {
														   
														   }
														   else if (params1.getFcode().equals("-1"))
														   {												   
															   break;
														   }														   											 							
													 }
													   if(params1.getFcode().equals("0"))
													   {
														   params.setFcode("0");
								                           publishProgress("2",String.valueOf(i));
								                           break;
													   }
													   else if (params1.getFcode().equals("1"))
													   {
														   params.setFcode("-1");
														   params.setFerr(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_hqsjccqcs));
														   break;
													   }
													   else if (params1.getFcode().equals("-1"))
													   {										   
														   break;
													   }										   
 												}										
											}
									publishProgress("2","");
								}
								else //-1 or 0；
								{
									if(nCount==0)
									{
										 params.setFcode("1");
										 params.setFerr(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_csjdnwsj));
									}
									else if(nCount==-1)
									{
										  params.setFcode(String.valueOf(nCount));
										  params.setFerr(ApplicationUtil.getResourcesText(context,R.string.jzrebackbaidu_hqsjccqcs));
									}
								}
                     }
       }
       catch(Exception e)
       {
            e.printStackTrace();
            params.setFerr(e.getMessage());
       }
                           
  		return params;	  	       	  	  	  
	  }  		  
      }  
    
}
