/*
 * Lists the rows that _dbalert.fetchAlert returns for the user id saved under LOGUSER, shown
 * through lv_note. A tap marks that row read through readAlert and starts AlertDetails with the
 * row id as the "id" extra. A long press asks before deleting that one row. The options menu first
 * makes lv_note show its selection state, then checks all, unchecks all, or deletes every checked
 * row after a prompt. After a successful deletion, and when the reload button is pressed,
 * buildList refills lv_note, and each use of _dbalert sits inside its own open and close pair.
 */
package sgt.endville.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import java.util.Map;

import sgt.endville.com.util.ApplicationUtil;

public class AlertList extends  Activity implements View.OnClickListener{

	/**
	 * Each method opens this right before its calls and closes it right after, so nothing here
	 * relies on it staying open between user actions.
	 */
	db _dbalert;
	
	ListViewnote lv_note;
	Button btn_back;
	Button btn_reload;
	Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alertlist);
		
		context = this.getApplicationContext();
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);
		
		btn_reload = (Button)findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		btn_reload.setSelected(true);
		
		//获得显示list
		lv_note=(ListViewnote) findViewById(R.id.lv_note);
		//设置监听
		lv_note.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				oper(position);
			}
		});
		
		//长按则进行删除
		lv_note.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the short-click listener does not
				// also run for the same touch.
				deleteDialog(position);
				return true;
			}
		});
		
		//生成lv_note
		lv_note.Bulid();
		// Created after lv_note is built and before buildList, which needs both.
		_dbalert = new db(this);
		
		buildList();
	}
	
	//处理listview
	private void oper(int position) {
		// Positions outside listItems are ignored instead of throwing from get.
		if(position>=0 && lv_note.listItems.size()>position){
			Map<String, Object> row=lv_note.listItems.get(position);
			String alertid = row.get("id").toString();
			// The id is kept as text in the row map and parsed back; a row whose id is zero or
			// below opens nothing.
			int id = Integer.parseInt(alertid);
			if(id>0) {
				//标记为已读
				readmsg(id);

				//打开报警详情
				Intent intent = new Intent();
				// AlertDetails receives the id as an int extra under the key "id".
				intent.putExtra("id", id);
			   	intent.setClass(this, AlertDetails.class);
			   	this.startActivity(intent);
			}
		}
	}
	
	private void deleteDialog(int position) {
		if(position>=0 && lv_note.listItems.size()>position){
			Map<String, Object> row=lv_note.listItems.get(position);
			String alertid = row.get("id").toString();
			// Final so the Yes handler can still read it after this method has returned and the
			// dialog is showing.
			final int aid = Integer.parseInt(alertid);
			if(aid>0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(ApplicationUtil.getResourcesText(context, R.string.msg_sfqrsc))
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
		            	//删除
		    	        _dbalert.open();
		        		// The returned flag picks the toast: on true msg_xxscwb is shown and the
		        		// list is rebuilt, otherwise msg_qxzscxx is shown and the rows stay as
		        		// they are.
		        		boolean bdel = _dbalert.deleteAlert(aid);
		        		_dbalert.close();
		        		if (bdel == true){
		    				Toast.makeText(AlertList.this, ApplicationUtil.getResourcesText(context, R.string.msg_xxscwb), Toast.LENGTH_LONG).show();
		    				buildList();
						} else {
		    				Toast.makeText(AlertList.this, ApplicationUtil.getResourcesText(context, R.string.msg_qxzscxx), Toast.LENGTH_LONG).show();
		    			}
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
		}
	}

	public void onClick(View v) {
		// Back closes this screen; reload rebuilds the list without leaving it.
		if (v.getId() == R.id.btn_back) {
			finish();	
		} else if (v.getId() == R.id.btn_reload) {
			buildList();
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // The ids 0, 1 and 2 are the case labels in onOptionsItemSelected; the order values 0, 1
        // and 3 only set where each entry appears.
        menu.add(0, 0, 0, ApplicationUtil.getResourcesText(context, R.string.msg_qx)).setIcon(R.drawable.menu_batch_all);
        menu.add(0, 1, 1, ApplicationUtil.getResourcesText(context, R.string.msg_fx)).setIcon(R.drawable.menu_batch_cancel);
        menu.add(0, 2, 3, ApplicationUtil.getResourcesText(context, R.string.msg_sc)).setIcon(R.drawable.menu_batch_delete);
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Runs every time the menu opens, before any entry is picked, so the selection state is
		// visible while the user chooses what to check.
		lv_note.setSelVisible(true);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		//按钮 全选
		case 0:
			lv_note.selSel(true);
			break;
		// 按钮 反选
		case 1:
			lv_note.selSel(false);
			break;
		// 按钮 删除
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ApplicationUtil.getResourcesText(context, R.string.msg_sfqrsc))
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
	            	//删除
	            	String sid = lv_note.getChecked();
	    			String [] s = sid.split(",");
	    			int i;
	    			boolean bdel = false;
	    			for (i=0;i<s.length;i++){
	    				Integer  idelid = Integer.valueOf(s[i]);
	    				if (idelid > 0){
	        	    		_dbalert.open();
	        	    			// With ids 4 and 9 where only 9 is removed, bdel goes false|false,
	        	    			// then false|true, and ends true.
	        	    			bdel |= _dbalert.deleteAlert(idelid);
	        	    		_dbalert.close();
	    				}
	    			}
	    			// bdel is true when any deletion in the loop removed a row.
	    			if (bdel == true){
	    				Toast.makeText(AlertList.this, ApplicationUtil.getResourcesText(context, R.string.msg_xxscwb), Toast.LENGTH_LONG).show();
						buildList();
					} else {
	    				Toast.makeText(AlertList.this, ApplicationUtil.getResourcesText(context, R.string.msg_qxzscxx), Toast.LENGTH_LONG).show();
	    			}
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
	        });
			AlertDialog alert = builder.create();
			alert.show();
	
			break;
		}
		// True is returned for every item id, including ones not listed in the switch.
		return true;
	}
	
	private void  buildList(){
		String CD, cid;
		CD = ApplicationUtil.getSPValue("LOGTYPE", getApplication());
		// The list is refilled only when LOGTYPE is "0" and LOGUSER is longer than 11 characters;
		// otherwise lv_note keeps whatever rows it already had.
		cid = ApplicationUtil.getSPValue("LOGUSER", getApplication());
		//生成新的listview
		if(CD.equals("0") && cid.length()>11){
			// Both calls reset lv_note before this query's rows are added, so a reload does not
			// show rows twice.
			lv_note.Bulid();
			lv_note.clear();
			
			_dbalert.open();
			// The LOGUSER value is the key passed to fetchAlert; columns are then looked up by
			// name, so their order in the result does not matter.
			Cursor	cursor = _dbalert.fetchAlert(cid);
			if(cursor!=null && cursor.moveToFirst()){ 
			    do {
			    	int iid = cursor.getColumnIndex("id");
			    	String sid = cursor.getString(iid);
			    	int icid = cursor.getColumnIndex("cid");
			    	String scid = cursor.getString(icid);
			    	int icretattime = cursor.getColumnIndex("cretattime");
			    	String scretattime = cursor.getString(icretattime);
			    	int iatype = cursor.getColumnIndex("atype");
			    	// atype arrives as text and is parsed to an int so the switch below can map it
			    	// to a label.
			    	int atype = Integer.parseInt(cursor.getString(iatype));
			    	int iisread = cursor.getColumnIndex("isread");
					int isread = cursor.getInt(iisread);
					String satype = new String();
			    	// Codes 1 to 7, 99 and 100 each map to one string resource; any other code
			    	// gives an empty label, but the row is still added.
			    	switch (atype){
			    	case 1:
			    		satype = ApplicationUtil.getResourcesText(context, R.string.RuntimeService_csbj);
				    	break;
			    	case 2:
			    		satype = ApplicationUtil.getResourcesText(context, R.string.RuntimeService_zdyqy);
			        	break;
			    	case 3:
			    		satype = ApplicationUtil.getResourcesText(context, R.string.RuntimeService_zdydd);
				    	break;
			    	case 4:
			    		satype = ApplicationUtil.getResourcesText(context, R.string.RuntimeService_dwbj);
				    	break;
			    	case 5:
			    		satype = ApplicationUtil.getResourcesText(context, R.string.RuntimeService_zdyd);
				    	break;
			    	case 6:
			    		satype = ApplicationUtil.getResourcesText(context, R.string.RuntimeService_fftd);
				    	break;
			    	case 7:
			    		satype = ApplicationUtil.getResourcesText(context, R.string.RuntimeService_dcqy);
				    	break;
			    	case 99:
			    		satype = ApplicationUtil.getResourcesText(context, R.string.RuntimeService_cjbj);
				    	break;
			    	case 100:
			    		satype = ApplicationUtil.getResourcesText(context, R.string.RuntimeService_sqbj);
				    	break;
			    	default:
			    		satype = "";
			    		break;
			    	}
			    	//加入列表
					lv_note.addItem(sid, scid, scretattime, satype, isread);
			    } while (cursor.moveToNext());
	       }
			// The cursor is closed before _dbalert itself is closed.
			cursor.close();
			
			_dbalert.close();
		}
	}
	
	/**
	 * Marks one row read through readAlert; oper calls it before opening the details screen.
	 */
	private void readmsg(Integer id){
		_dbalert.open();
			_dbalert.readAlert(id);
		_dbalert.close();
	}
	
	/**
	 * Cancels the notification that was posted under id 3 through the system NotificationManager.
	 */
	public void  delnotification(){
		NotificationManager mn;
		mn = (NotificationManager)	this.getSystemService(Context.NOTIFICATION_SERVICE);
		mn.cancel(3);
	}
}
