/*
 * Shows the saved phone entries in a list and lets the user send a fixed-text SMS to an entry or
 * delete it. Entries are read from the db helper on a background task, and filllist adds them as
 * rows. Tapping a row opens a choice dialog that either sends or asks to delete. A local broadcast
 * can also trigger a send by giving a row index. The set button opens kjadminset_new, and a
 * RESULT_OK reply reloads the list.
 */
package sgt.endville.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import sgt.endville.com.util.ApplicationUtil;

public class kjadmin extends Activity implements View.OnClickListener{
	Context context;
	Button btn_back,btn_set;
	/**
	 * Its listItems maps hold a "phone" key; filllist adds them in the order getData returned
	 * them, so a row position indexes the matching entry.
	 */
	ListViewkjadminlist lv_setlist;
	db dbhelper;
	getphoneBroadcasReceiver myBroadcasReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.kjadmin);
		dbhelper=new db(this);
		context=this.getApplicationContext();
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);
		
		btn_set=(Button)findViewById(R.id.btn_set);
		btn_set.setOnClickListener(this);
		btn_set.setSelected(true);
          
		lv_setlist=(ListViewkjadminlist)this.findViewById(R.id.lv_setlist);
        lv_setlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position,long id) {
	            // The position is used directly as an index into listItems, which relies on the
	            // rows matching the order in which filllist added them.
	            String sphone= lv_setlist.listItems.get(position).get("phone").toString();
	            showdialog(sphone);
			}

        });
        (new getListTask()).execute();
        
        // Broadcasts carry the list index of the phone to send the SMS to
        IntentFilter intentFilter = new IntentFilter("sgt.endville.com.lvkjadmin");
         
        myBroadcasReceiver = new getphoneBroadcasReceiver();
         
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it; the same instance must be passed to unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcasReceiver, intentFilter);
        
	}	
	@Override
	protected void onDestroy() {
		// Without this the manager keeps a reference to the finished activity, and later
		// broadcasts would still call sendmessage on it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcasReceiver);
		super.onDestroy();
	}
	public class getphoneBroadcasReceiver extends BroadcastReceiver{		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The "phone" extra holds a row index, not a number; if the key is absent, getInt
			// yields 0 and the first row is used.
			int nindex = arg1.getExtras().getInt("phone");
			sendmessage(nindex);
		}		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 limits this to the first event of a press, so holding the key does
		// not call finish again for each repeat.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0){
			Intent intent = new Intent();
			this.setResult(98,intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			Intent intent = new Intent();
			this.setResult(98,intent);
			this.finish();
		}else if(v.getId()==R.id.btn_set){
			Intent intent = new Intent();
	        intent.setClass(this,kjadminset_new.class);
	        // The request code is 0, but onActivityResult looks only at the result code.
	        this.startActivityForResult(intent, 0); 
		}
	}
	/**
	 * Sends the same fixed body to whichever number it is given, then shows a toast with the
	 * number placed between two resource strings.
	 */
	private void sendmessage(String sphone){
		String mobile=sphone;
		String content="123";
	    SmsManager smsManager=SmsManager.getDefault();
	   
	    PendingIntent sentIntent=PendingIntent.getBroadcast(this, 0, new Intent(), 0);
	    
	    // A null service-centre address uses the default one; no delivery-report intent is passed.
	    smsManager.sendTextMessage(mobile, null, content, sentIntent, null);
	    Toast.makeText(this, ApplicationUtil.getResourcesText(context, R.string.kjadmin_dwdxfsz)+mobile+ApplicationUtil.getResourcesText(context, R.string.kjadmin_qddhf),Toast.LENGTH_LONG).show();
	}
	/**
	 * Same as the String overload, but first reads the number from listItems; nindex must be below
	 * the list size or get throws.
	 */
	private void sendmessage(int nindex){
        String sphone= lv_setlist.listItems.get(nindex).get("phone").toString();
        
		String mobile=sphone;
		String content="123";
	    SmsManager smsManager=SmsManager.getDefault();
	   
	    PendingIntent sentIntent=PendingIntent.getBroadcast(this, 0, new Intent(), 0);
	    smsManager.sendTextMessage(mobile, null, content, sentIntent, null);
	    Toast.makeText(this, ApplicationUtil.getResourcesText(context, R.string.kjadmin_dwdxfsz)+mobile+ApplicationUtil.getResourcesText(context, R.string.kjadmin_qddhf),Toast.LENGTH_LONG).show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK comes from kjadminset_new after a save; RESULT_CANCELED and any other code
		// leave the list as it is.
		switch (resultCode) {
		case RESULT_OK:
			(new getListTask()).execute();
			break;
		}
	}
	public void showdialog(final String phone){
		// The array order fixes the which values: 0 sends, 1 opens the delete confirmation, and 2
		// only closes the dialog.
		String[] slist=new String[]{ApplicationUtil.getResourcesText(context, R.string.kjadmin_dxhqdz), ApplicationUtil.getResourcesText(context, R.string.kjadmin_scbtsj), ApplicationUtil.getResourcesText(context, R.string.kjadmin_fh) };
		new AlertDialog.Builder(this)
        .setTitle(ApplicationUtil.getResourcesText(context, R.string.kjadmin_qxz))        
        .setItems(slist, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	if(which==0){
                    		sendmessage(phone);
                    	}else if(which==1){
                    		showdeldialog(phone);
                    	}
                    }
        })
        .show();
    }
	public void showdeldialog(final String phone){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(ApplicationUtil.getResourcesText(context, R.string.kjadmin_sfqdscsxsj))
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           // The row is deleted by its phone string, with open and close around the one
		           // call; the list is then reloaded from the database.
		           public void onClick(DialogInterface dialog, int id) {
		        	   dbhelper.open();
		        	   dbhelper.deletephone(phone);
		        	   dbhelper.close();
		        	   (new getListTask()).execute();	            	   
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
    }
	private void filllist(TPhone[] _phone){
		lv_setlist.Bulid();
		// An empty array only shows a toast. Otherwise the rows are added in array order, so row i
		// is _phone[i].
		if(_phone.length==0){
			Toast.makeText(this, ApplicationUtil.getResourcesText(context, R.string.kjadmin_qxszdwzdsjhm), Toast.LENGTH_LONG).show();
		}else{
			for(int i=0;i<_phone.length;i++){
				lv_setlist.addItem(_phone[i].gettitle(), _phone[i].getphone());
			}
		}	
	}
	private TPhone[] getData(){
		// Starts as an empty array rather than null, so filllist's length check also works when
		// fetchphone returns null.
		TPhone[] ss=new TPhone[0];
		dbhelper.open();
		Cursor cur = dbhelper.fetchphone();		
		if(cur!=null){
			String _title="";
			String _phone="";
			
			// Indexes are looked up once by column name; getColumnIndex returns -1 when a column
			// is absent.
			int numColumn1 = cur.getColumnIndex("Fname");
			int numColumn2 = cur.getColumnIndex("Fphone");
			
			// Sized from getCount, and i is incremented once per row, so it stays below the array
			// length.
			ss=new TPhone[cur.getCount()];
			int i=0;
			if (cur.moveToFirst()) {
				do {			
					_title = cur.getString(numColumn1);
					_phone = cur.getString(numColumn2);	
					ss[i]=new TPhone();
					ss[i].settitle(_title);
					ss[i].setphone(_phone);
					i++;
				} while (cur.moveToNext());
			}
			cur.close();
		}
		dbhelper.close();
		return ss;
	}
	private class getListTask extends AsyncTask<Object, Object, Object>{
		@Override
		protected void onProgressUpdate(Object... progress) {
		}
		@Override
		protected void onPostExecute(Object result) {
			try{							
				TPhone[] _phone=(TPhone[])result;
				filllist(_phone);
			}catch(Exception ex){
				  
			}
			
		}
		@Override
		protected void onPreExecute() {	
		}
		@Override
		protected Object doInBackground(Object... params) {
			// Runs on the worker thread, so the open, query and close in getData stay off the UI
			// thread.
			TPhone[] _phone=getData();			
			return _phone;
		}		
	}
}
