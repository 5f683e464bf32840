/*
 * Shows the current user's messages from the local database, then marks the unread ones as read.
 * getMessage loads them on a worker thread with getmessage, and fillmsg shows them. Its
 * onPostExecute then starts readMessage. readMessage posts "closemsg" for each unread message and
 * marks it read locally only after the server confirms. It stops at the first failure, shows a
 * toast in that case, and cancels notification 1. The options menu selects all, selects none, or
 * deletes the checked rows after a confirmation.
 */
package sgt.endville.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sgt.endville.com.util.ApplicationUtil;

public class msg extends Activity implements View.OnClickListener {
	Context context;
	Button btn_back, btn_reload;
	ListViewnote lv_note;
	/**
	 * One helper is shared by the UI-thread delete and by both background tasks; each use opens it
	 * and closes it again.
	 */
	db _dbnote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.msg);
		context = this.getApplicationContext();
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);

		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		btn_reload.setSelected(true);

		lv_note = (ListViewnote)  this.findViewById(R.id.lv_note);
		lv_note.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
					}

				});
		lv_note.Bulid();

		_dbnote = new db(this);
		new getMessage().execute();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			this.finish();
		} else if (v.getId() == R.id.btn_reload) {
			(new getMessage()).execute();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 0, 1 and 2 are what onOptionsItemSelected matches; the order values 0, 1
		// and 3 only affect placement.
		menu.add(0, 0, 0, ApplicationUtil.getResourcesText(context, R.string.msg_qx)).setIcon(
				R.drawable.menu_batch_all);
		menu.add(0, 1, 1, ApplicationUtil.getResourcesText(context, R.string.msg_fx)).setIcon(
				R.drawable.menu_batch_cancel);
		menu.add(0, 2, 3, ApplicationUtil.getResourcesText(context, R.string.msg_sc)).setIcon(
				R.drawable.menu_batch_delete);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		case 0:
			lv_note.selSel(true);
			break;

		case 1:
			lv_note.selSel(false);
			break;
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ApplicationUtil.getResourcesText(context, R.string.msg_sfqrsc))
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// getChecked gives comma-separated ids; "-1" and empty entries
									// are skipped, so "5,-1,7" deletes 5 and then 7.
									String[] ids = lv_note.getChecked().split(",");
									boolean bdel = false;
									for (int i = 0; i < ids.length; i++) {
										if (!ids[i].equals("-1")
												&& !ids[i].equals("")) {
											_dbnote.open();
											bdel = _dbnote.deletenote(ids[i]);
											_dbnote.close();
										}
									}
									// bdel holds only the result of the last delete performed;
									// with "5,7", if 7 fails the error toast shows and no reload
									// happens.
									if (bdel) {
										Toast.makeText(msg.this, ApplicationUtil.getResourcesText(context, R.string.msg_xxscwb), Toast.LENGTH_LONG)
												.show();										
										(new getMessage()).execute();
									} else {
										Toast.makeText(msg.this, ApplicationUtil.getResourcesText(context, R.string.msg_qxzscxx), Toast.LENGTH_LONG)
												.show();
									}
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
		return true;
	}

	private void fillmsg(TMsgrtn msgrtn) {
		lv_note.Bulid();
		lv_note.clear();
		// getmessage leaves Fcode at "0" when the cursor has no rows, and then the msgs array is
		// null, so the loop is skipped.
		if (!msgrtn.getFcode().equals("0")) {
			for (int i = 0; i < msgrtn.getmsgs().length; i++) {
				lv_note.addItem(msgrtn.getmsgs()[i].getid(), msgrtn.getmsgs()[i].getmsgtitle(),msgrtn.getmsgs()[i].getccreatetime(),
						msgrtn.getmsgs()[i].getmeg(), msgrtn.getmsgs()[i].getFread());
			}
		}
	}

	private int readmsg(TMsgrtn msgrtn) {
		_dbnote.open();
		// Only messages with Fread 0 are posted, and readNote runs only after postread returns 0.
		for (int i = 0; i < msgrtn.getmsgs().length; i++) {
			if (msgrtn.getmsgs()[i].getFread() == 0) {
				String sfid = msgrtn.getmsgs()[i].getfid();
				int nR = postread(sfid);
				if (nR != 0) {
					// The helper is closed before the early return so that it is not left open;
					// the failing code is passed back to readMessage.
					_dbnote.close();
					return nR;
				}
				_dbnote.readNote(sfid);
			}
		}
		_dbnote.close();
		return 0;
	}

	/**
	 * Returns 0 only when the response body is exactly "{success:true}"; "E" and any other body
	 * leave Fcode at 1.
	 */
	private int postread(String sid) {
		webgetpost wp = new webgetpost(this.getApplicationContext());
		String action = "closemsg";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", action));
		params.add(new BasicNameValuePair("id", sid));
		int Fcode = 1;  
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URL(), params);

		if (result.equals("E")) {

		} else {
			if (result.equals("{success:true}")) {
				Fcode = 0;
			} else {
				Fcode = 1;
			}
		}
		return Fcode;
	}

	public void delnotification() {
		NotificationManager nm;
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
	}

	private TMsgrtn getmessage(String Fuserid) {
		// Fcode starts at "0" and is replaced by the row count as a string only when the cursor
		// has rows.
		TMsgrtn _msgs = new TMsgrtn();
		_msgs.setFcode("0");
		TMsg[] _msgarr = null;
		_dbnote.open();
		Cursor cur = _dbnote.fetchnote(Fuserid); 
		if (cur != null) { 
			int numColumn1 = cur.getColumnIndex("Fid");
			int numColumn2 = cur.getColumnIndex("Fdate"); 
			int numColumn3 = cur.getColumnIndex("Ftitle"); 
			int numColumn4 = cur.getColumnIndex("Fmessage"); 
			int numColumn5 = cur.getColumnIndex("Fread");  
			int numColumn6 = cur.getColumnIndex("Fsendusername"); 
			// The local row id feeds the list and deletenote, while Fid is what postread and
			// readNote use.
			int numColumn7=cur.getColumnIndex("id");
			if (cur.moveToFirst()) {
				_msgs.setFcode(String.valueOf(cur.getCount()));
				_msgarr=new TMsg[cur.getCount()];
				int i = 0;
				do {
					int id    =cur.getInt(numColumn7);
					String fid		= cur.getString(numColumn1);
					String fdate   	= cur.getString(numColumn2);  
					String Ftitle 	= cur.getString(numColumn3);  
					String Fmessage	= cur.getString(numColumn4);
					int fread   	= cur.getInt(numColumn5);
					String Fsendusername = cur.getString(numColumn6);			
					TMsg _msg = new TMsg();
					_msg.setid(String.valueOf(id));
					_msg.setfid(fid);
					_msg.setccreatetime(fdate);
					_msg.setmsgtitle(Ftitle);
					_msg.setmeg(Fmessage);
					_msg.setFread(fread);
					_msg.setFsendusername(Fsendusername);
					_msgarr[i]=_msg;
					i++;
				} while (cur.moveToNext());
			}
			cur.close();
		}
		_dbnote.close();
		_msgs.setmsgs(_msgarr);
		return _msgs;
	}

	private class getMessage extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				TMsgrtn msgrtn = (TMsgrtn) result;
				fillmsg(msgrtn);
				// readMessage starts only after the list is filled, so the rows show the read
				// flags as they were loaded.
				if (msgrtn != null) {
					(new readMessage()).execute(msgrtn);
				}
			} catch (Exception ex) {
				Toast.makeText(msg.this, ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			TMsgrtn msgrtn = new TMsgrtn();
			// "-1" remains only when getmessage throws, and in that case Ferr carries the
			// exception message.
			msgrtn.setFcode("-1");
			try {				
				msgrtn = getmessage(ApplicationUtil.getUSERID());
			} catch (Exception ex) {
				msgrtn.setFerr(ex.getMessage());
			}
			return msgrtn;
		}
	}

	private class readMessage extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				int n = (Integer) result;
				// A value above 0 means a post failed; the notification is cancelled in either
				// case.
				if (n > 0) {
					Toast.makeText(msg.this, ApplicationUtil.getResourcesText(context, R.string.msg_txsb), Toast.LENGTH_LONG).show();
				}
				delnotification();
			} catch (Exception ex) {
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Stays 0 if readmsg throws, so an exception produces no failure toast.
			int n = 0;
			try {
				TMsgrtn msgrtn = (TMsgrtn) params[0];
				n = readmsg(msgrtn);
			} catch (Exception ex) {
			}
			return n;
		}
	}
}
