/*
 * Runs the main screen: it reads the user name and type from the launching intent, starts
 * RuntimeService, and shows a five-cell function grid above a device list. The list comes from the
 * server on background tasks: getlist (whole tree) or getQueryList (keyword search) posts a
 * request, parses the JSON reply into the fields cars, _cars1 and _cars2, and setList then copies
 * cars into lv_carlist on the UI thread. Grid taps and the long-press dialog both go through oper,
 * which reads the selected row and starts another screen with that device's fields as extras.
 * cars[0] holds whichever array is shown: _cars1 with group rows first, or _cars2 with devices
 * only while multi-select is open. level together with listmap and listmap2 forms a history that
 * back navigation walks down, and iscomplete blocks list taps while a load runs.
 */
package sgt.endville.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.endville.com.util.ApplicationUtil;

/**
 * Every button of the screen is handled in the single onClick below, told apart by view id; list
 * rows and grid cells use their own listeners.
 */
public class SPTActivity extends Activity implements View.OnClickListener {

	ListViewcarlist lv_carlist;
	RelativeLayout rlbottomcars;
	RelativeLayout Rl_bomup;
	Button btn_reload, btn_back, btn_select, btn_switch, cars_back, cars_selall, cars_reall, cars_look;

	GridView gridview;
	/**
	 * Both getlist and getQueryList replace this with a one-element array, so cars[0] is the only
	 * group; setList still loops over every element, while oper and onClick read cars[0] alone.
	 */
	Tcars[] cars;
	/**
	 * After getlist this holds the group rows first and the device rows after them; after a search
	 * it holds the found devices only. It is the array restored when multi-select closes.
	 */
	Tcar[] _cars1;
	/**
	 * Device rows alone, with no group rows; operation 2 shows it for multi-select. Only getlist
	 * and getBack assign it, so a search leaves it holding the last loaded devices.
	 */
	Tcar[] _cars2;

	NotificationManager notiManager;
	Notification notification;

	PendingIntent contentIntent;

	db _dbgps;
	Context context;
	EditText edt_select;
	/**
	 * Request type for searches; getQueryList fills it from the LOGTYPE preference on first use
	 * and keeps it for the life of the activity.
	 */
	String stype = null;
	String finlog = "1";
	// 列表备份
	HashMap<Integer, Object> listmap = new HashMap<Integer, Object>();
	/**
	 * listmap and listmap2 map a level number to the _cars1 and _cars2 arrays shown at that level;
	 * GetListTask stores into them on success and getBack reads them back.
	 */
	HashMap<Integer, Object> listmap2 = new HashMap<Integer, Object>();
	/**
	 * Depth of the list history: a reload resets it to 0, every successful GetListTask adds one,
	 * and getBack takes one away. Back navigation steps down the history only while it is above 1.
	 */
	Integer level = 0;
	/**
	 * Cleared by a list tap before it decides what to do, and set again on each path that starts
	 * no load or in the finally block of either task, so taps made during a load are ignored.
	 */
	boolean iscomplete = true;
	/**
	 * Defaults only; onCreate overwrites both from the launching intent, and logintype is sent as
	 * the type of every getlist request.
	 */
	String loginuser = "", logintype = "3";

	/**
	 * Builds the screen, wires the listeners and starts two background jobs: the version check and
	 * the first list load for the user from the intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 不显示标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main);

		// The activity expects Username1 and Type1 extras; getExtras returns null when the intent
		// carries none, so starting it without them fails on the next line.
		Bundle bundles = getIntent().getExtras();
		loginuser = bundles.getString("Username1");
		logintype = bundles.getString("Type1");

		ApplicationUtil.USERID = loginuser;
		startService(new Intent(this, RuntimeService.class).putExtra("USER", loginuser));

		// The application context is kept for resource text lookups throughout the class,
		// including from the background tasks.
		context = this.getApplicationContext();

		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		btn_reload.setSelected(true);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);

		btn_select = (Button) findViewById(R.id.btn_select);
		btn_select.setOnClickListener(this);
		btn_select.setSelected(true);

		edt_select = (EditText) findViewById(R.id.edt_select);
		edt_select.setText("");

		// Runs getVersion off the UI thread; when the server reports a different version,
		// onPostExecute posts notification id 2.
		new getUpdate().execute();

		// 功能（Item）按钮显示
		gridview = (GridView) findViewById(R.id.gridview);

		// The grid position of each cell is passed straight to oper as the operation code, so this
		// order must match oper's branches: 0 runtimegoogle2 or runtimebaidu, 1 rebackbaidu, 2
		// multi-select, 3 wlbaidu, 4 more. Reordering or inserting a cell changes what every later
		// cell does.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.tracking_selected);
		map.put("ItemText", ApplicationUtil.getResourcesText(context, R.string.SPTActivity_ssgz));
		lstImageItem.add(map);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.reback_selected);
		map2.put("ItemText", ApplicationUtil.getResourcesText(context, R.string.SPTActivity_lshf));
		lstImageItem.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.cars_selected);
		map3.put("ItemText", ApplicationUtil.getResourcesText(context, R.string.SPTActivity_dcjk));
		lstImageItem.add(map3);

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage", R.drawable.wl_selected);
		map4.put("ItemText", ApplicationUtil.getResourcesText(context, R.string.SPTActivity_dzwl));
		lstImageItem.add(map4);

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("ItemImage", R.drawable.more_selected);
		map5.put("ItemText", ApplicationUtil.getResourcesText(context, R.string.SPTActivity_gdgn));
		lstImageItem.add(map5);

		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.gridviewitem, new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });

		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());

		cars_back = (Button) findViewById(R.id.cars_back);
		cars_back.setOnClickListener(this);

		cars_selall = (Button) findViewById(R.id.cars_selall);
		cars_selall.setOnClickListener(this);

		cars_reall = (Button) findViewById(R.id.cars_reall);
		cars_reall.setOnClickListener(this);

		cars_look = (Button) findViewById(R.id.cars_look);
		cars_look.setOnClickListener(this);

		Rl_bomup = (RelativeLayout) findViewById(R.id.Rl_bomup);
		// Rl_bomup is the panel shown while a task runs: each task's onPreExecute makes it visible
		// and onPostExecute hides it again.
		Rl_bomup.setVisibility(View.GONE);

		// 设置多选时按钮布局不显示
		rlbottomcars = (RelativeLayout) findViewById(R.id.rlbottomcars);
		rlbottomcars.setVisibility(View.GONE);
		// 车列表展示
		lv_carlist = (ListViewcarlist) findViewById(R.id.lv_carlist);

		// A group row reloads the list for that group by passing its title to GetListTask, which
		// sends it as the u parameter of getlist; a device row only becomes the selected row.
		lv_carlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				if (iscomplete) {
					iscomplete = false;
					HashMap<String, Object> map = (HashMap<String, Object>) lv_carlist.listItems.get(position);
					if (map.get("isGroup").toString().equals("1")) {
						String text = map.get("title").toString();
						if (text.equals("")) {
							iscomplete = true;
						} else {
							// The load starts only when the list shows every entry of cars[0] and
							// the entry at the tapped position carries the same name, so position
							// and array index agree. With 2 groups and 5 devices, cars[0] has 7
							// entries and the list must count 7.
							if (cars[0].getcars().length == lv_carlist.getCount()) {
								if (cars[0].getcars()[position].getFname().equals(text)) {
									new GetListTask().execute(1, text);
								} else {
									iscomplete = true;
								}
							} else {
								iscomplete = true;
							}
						}
					} else {
						// The selected position is what ItemClickListener later reads with
						// getSelectItem, so a grid action runs on the row selected last.
						lv_carlist.listItemAdapter.setSelectItem(position);
						lv_carlist.listItemAdapter.notifyDataSetInvalidated();
						iscomplete = true;
					}
				}
			}
		});
		// Group rows return false and get no menu; a device row is selected and opens the action
		// dialog, and returning true marks the event as consumed.
		lv_carlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = false;
				if (position >= 0) {
					HashMap<String, Object> map = (HashMap<String, Object>) lv_carlist.listItems.get(position);
					if (map.get("isGroup").toString().equals("1")) {
						result = false;
					} else {
						lv_carlist.listItemAdapter.setSelectItem(position);
						lv_carlist.listItemAdapter.notifyDataSetInvalidated();

						showdialog(position);
						result = true;
					}
				}
				return result;
			}
		});

		// The first load uses the name from the intent; its success raises level from 0 to 1 and
		// stores this list as the root of the history.
		new GetListTask().execute(1, loginuser);

		_dbgps = new db(this);
		_dbgps.open();
		_dbgps.deletelist();
		_dbgps.close();

	}

	/**
	 * Offers four actions for the long-pressed row and maps each dialog row to an oper code: rows
	 * 0 and 1 keep their number, row 2 runs code 5 and row 3 runs code 3. Codes 2 and 4 are not
	 * offered here.
	 */
	@SuppressWarnings("rawtypes")
	public void showdialog(final int nindex) {
		String[] slist = { ApplicationUtil.getResourcesText(context, R.string.SPTActivity_ssgz), ApplicationUtil.getResourcesText(context, R.string.SPTActivity_gpslshf), ApplicationUtil.getResourcesText(context, R.string.SPTActivity_jzlshf),
				ApplicationUtil.getResourcesText(context, R.string.SPTActivity_dzwl) };

		new AlertDialog.Builder(this).setTitle(ApplicationUtil.getResourcesText(context, R.string.SPTActivity_qxz)).setItems(slist, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					oper(0, nindex);
				} else if (which == 1) {
					oper(1, nindex);
				} else if (which == 2) {
					oper(5, nindex);
				} else if (which == 3) {
					oper(3, nindex);
				}
			}
		}).show();

	}

	/**
	 * Runs the tapped grid cell's action on the row last selected in the device list; the branches
	 * of oper that need a row reject a negative index with a prompt.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// 按当前选中的车辆执行点击的功能
			int index = lv_carlist.listItemAdapter.getSelectItem();
			oper(position, index);
		}
	}

	/**
	 * Runs one action on the row at selectIndex. Codes 0, 1, 3 and 5 need a device row and start a
	 * screen for result with request codes 5, 4, 3 and 4; code 2 opens multi-select in place and
	 * code 4 starts more with request code 2. Any other code does nothing.
	 */
	@SuppressWarnings("rawtypes")
	private void oper(int operation, int selectIndex) {
		if (operation == 0) {
			// params_map chooses the map screen: a missing or empty value counts as "1", and only
			// "0" picks the Google Maps class, after checking that its library loads.
			String sparams_map = ApplicationUtil.getSPValue("params_map", this.getApplication());
			if (sparams_map == null || sparams_map.equals("")) {
				sparams_map = "1";
			}

			// An empty list does nothing, with no prompt.
			if (lv_carlist.listItems.size() != 0) {
				int nSel = selectIndex;
				// selectIndex indexes listItems, which setList fills from cars[0] in order, so it reads
				// the shown entry of cars[0]: all of _cars1, or the devices alone in multi-select.
				if (nSel < 0 || cars[0].getcars().length <= nSel) {
					Toast.makeText(this, ApplicationUtil.getResourcesText(context, R.string.SPTActivity_qxzgz), Toast.LENGTH_LONG).show();
				} else {
					HashMap<String, Object> map = (HashMap<String, Object>) lv_carlist.listItems.get(nSel);

					String fid = map.get("Id").toString();
					// Group rows and rows with an empty Id start nothing; getlist gives every
					// group row an empty Fid, so either test alone excludes them.
					if (!(map.get("isGroup").toString().equals("1")) && !(fid.equals(""))) {
						String fname = map.get("title").toString();

						String cp = cars[0].getcars()[nSel].getFcp();
						String xh = cars[0].getcars()[nSel].getFxh();
						String Fkind = cars[0].getcars()[nSel].getFkind();
						Intent intent = new Intent();
						intent.putExtra("SID", fid);
						intent.putExtra("SNAME", fname);
						intent.putExtra("SCP", cp);
						intent.putExtra("SIMEI", fid);
						intent.putExtra("SXH", xh);
						intent.putExtra("SKIND", Fkind);
						if (sparams_map.equals("0")) {
							try {
								// Probes for the Google Maps MapView class; if it cannot be loaded
								// the user sees a prompt and no screen starts.
								Class.forName("com.google.android.gms.maps.MapView");
							} catch (Exception es) {
								Toast.makeText(SPTActivity.this, ApplicationUtil.getResourcesText(context, R.string.SPTActivity_ggdtbky), Toast.LENGTH_SHORT).show();
								return;
							}
							intent.setClass(SPTActivity.this, runtimegoogle2.class);
						} else {
							intent.setClass(SPTActivity.this, runtimebaidu.class);
						}
						startActivityForResult(intent, 5);
					}
				}
			}
		} else if (operation == 1) {
			// Same checks as code 0; this screen gets the same extras except SKIND.
			String sparams_map = ApplicationUtil.getSPValue("params_map", this.getApplication());
			if (sparams_map == null || sparams_map.equals("")) {
				sparams_map = "1";
			}

			if (lv_carlist.listItems.size() != 0) {
				int nSel = selectIndex;
				if (nSel < 0 || cars[0].getcars().length <= nSel) {
					Toast.makeText(this, ApplicationUtil.getResourcesText(context, R.string.SPTActivity_qxzhf), Toast.LENGTH_LONG).show();
				} else {
					HashMap<String, Object> map = (HashMap<String, Object>) lv_carlist.listItems.get(nSel);

					String fid = map.get("Id").toString();
					if (!(map.get("isGroup").toString().equals("1")) && !(fid.equals(""))) {
						String fname = map.get("title").toString();

						String cp = cars[0].getcars()[nSel].getFcp();
						String xh = cars[0].getcars()[nSel].getFxh();
						Intent intent = new Intent();
						intent.putExtra("SID", fid);
						intent.putExtra("SNAME", fname);
						intent.putExtra("SCP", cp);
						intent.putExtra("SIMEI", fid);
						intent.putExtra("SXH", xh);
						if (sparams_map.equals("0")) {
							try {
								Class.forName("com.google.android.gms.maps.MapView");
							} catch (Exception es) {
								Toast.makeText(SPTActivity.this, ApplicationUtil.getResourcesText(context, R.string.SPTActivity_ggdtbky), Toast.LENGTH_SHORT).show();
								return;
							}
							intent.setClass(SPTActivity.this, rebackbaidu.class);
						} else {
							intent.setClass(SPTActivity.this, rebackbaidu.class);
						}
						startActivityForResult(intent, 4);
					}
				}
			}

		} else if (operation == 2) {
			// Shows the device-only array so multi-select has no group rows; cars_back, btn_back
			// and the back key all undo this by restoring _cars1 and showing the grid again. If
			// _cars2 is null the current list stays.
			if (_cars2 != null) {
				cars[0].setcars(_cars2);
				setList();
			}
			lv_carlist.setSelVisible(true);
			rlbottomcars.setVisibility(View.VISIBLE);
			btn_reload.setVisibility(View.INVISIBLE);
			gridview.setVisibility(View.INVISIBLE);
		} else if (operation == 3) {
			// 电子围栏功能
			if (lv_carlist.listItems.size() != 0) {
				int nSel = selectIndex;
				// This branch reads only listItems, so it checks just for a negative index, and
				// wlbaidu receives only SID and SNAME.
				if (nSel < 0) {
					Toast.makeText(this, ApplicationUtil.getResourcesText(context, R.string.SPTActivity_qxzszdzwl), Toast.LENGTH_LONG).show();
				} else {
					HashMap<String, Object> map = (HashMap<String, Object>) lv_carlist.listItems.get(nSel);

					String fid = map.get("Id").toString();
					if (!(map.get("isGroup").toString().equals("1")) && !(fid.equals(""))) {
						String fname = map.get("title").toString();
						Intent intent = new Intent();
						intent.putExtra("SID", fid);
						intent.putExtra("SNAME", fname);
						intent.setClass(this, wlbaidu.class);
						startActivityForResult(intent, 3);
					}
				}
			}
		} else if (operation == 4) {
			// Needs no selected row.
			Intent intent = new Intent();
			intent.setClass(SPTActivity.this, more.class);

			startActivityForResult(intent, 2);
		} else if (operation == 5) {
			// Same as code 1 except for the target class jzrebackbaidu, which the dialog's third
			// row reaches.
			String sparams_map = ApplicationUtil.getSPValue("params_map", this.getApplication());
			if (sparams_map == null || sparams_map.equals("")) {
				sparams_map = "1";
			}

			if (lv_carlist.listItems.size() != 0) {
				int nSel = selectIndex;
				if (nSel < 0 || cars[0].getcars().length <= nSel) {
					Toast.makeText(this, ApplicationUtil.getResourcesText(context, R.string.SPTActivity_qxzhf), Toast.LENGTH_LONG).show();
				} else {
					HashMap<String, Object> map = (HashMap<String, Object>) lv_carlist.listItems.get(nSel);

					String fid = map.get("Id").toString();
					if (!(map.get("isGroup").toString().equals("1")) && !(fid.equals(""))) {
						String fname = map.get("title").toString();

						String cp = cars[0].getcars()[nSel].getFcp();
						String xh = cars[0].getcars()[nSel].getFxh();
						Intent intent = new Intent();
						intent.putExtra("SID", fid);
						intent.putExtra("SNAME", fname);
						intent.putExtra("SCP", cp);
						intent.putExtra("SIMEI", fid);
						intent.putExtra("SXH", xh);
						if (sparams_map.equals("0")) {
							try {
								Class.forName("com.google.android.gms.maps.MapView");
							} catch (Exception es) {
								Toast.makeText(SPTActivity.this, ApplicationUtil.getResourcesText(context, R.string.SPTActivity_ggdtbky), Toast.LENGTH_SHORT).show();
								return;
							}
							intent.setClass(SPTActivity.this, jzrebackbaidu.class);
						} else {
							intent.setClass(SPTActivity.this, jzrebackbaidu.class);
						}
						startActivityForResult(intent, 4);
					}
				}
			}
		}

	}

	/**
	 * One handler for all buttons, chosen by view id; any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_reload) {
			// Resetting level to 0 means the reload's success stores the new list as level 1, the
			// root of the history again; the user name comes from ApplicationUtil rather than from
			// loginuser.
			level = 0;
			edt_select.setText("");
			String slogUser = ApplicationUtil.getUSERID();

			new GetListTask().execute(1, slogUser);
		} else if (v.getId() == R.id.cars_back) {
			// Leaves multi-select: restores the array with group rows and shows the reload button
			// and grid again.
			if (_cars1 != null) {
				cars[0].setcars(_cars1);
				setList();
			}
			rlbottomcars.setVisibility(View.GONE);
			btn_reload.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.cars_selall) {
			lv_carlist.selAll(true);
		} else if (v.getId() == R.id.cars_reall) {
			lv_carlist.selAll(false);
		} else if (v.getId() == R.id.cars_look) {
			// The first three characters of getChecked's result are dropped and the rest is read
			// as a comma-separated list of ids, each looked up by Fid in cars[0]; an empty result
			// only shows a prompt.
			String schecked = lv_carlist.getChecked();
			if (!schecked.equals("")) {
				_dbgps.open();
				_dbgps.deletegps();
				_dbgps.close();
				Intent intent = new Intent();
				String simeis = schecked.substring(3);
				// Each list starts with the placeholder "-1" so every match can be appended as a
				// comma plus a value; substring(3) later removes "-1,". Example: ids matching
				// names A and B give "-1,A,B", then "A,B".
				String snames = "-1";
				String sxhs = "-1";
				String scps = "-1";
				String skinds = "-1";

				String[] imeiarr = simeis.split(",");
				for (int i = 0; i < imeiarr.length; i++) {
					String simei = imeiarr[i];
					for (int j = 0; j < cars[0].getcars().length; j++) {
						// The first entry with an equal Fid wins; an id with no match adds
						// nothing, so these lists can be shorter than IMEIS.
						if (simei.equals(cars[0].getcars()[j].getFid())) {
							snames += "," + cars[0].getcars()[j].getFname();
							sxhs += "," + cars[0].getcars()[j].getFxh();
							scps += "," + cars[0].getcars()[j].getFcp();
							skinds += "," + cars[0].getcars()[j].getFkind();
							break;
						}
					}
				}
				snames = snames.substring(3);
				sxhs = sxhs.substring(3);
				scps = scps.substring(3);
				skinds = skinds.substring(3);
				intent.putExtra("IMEIS", simeis);
				intent.putExtra("NAMES", snames);
				intent.putExtra("XHS", sxhs);
				intent.putExtra("CPS", scps);
				intent.putExtra("KINDS", skinds);

				String sparams_map = ApplicationUtil.getSPValue("params_map", this.getApplication());
				if (sparams_map == null || sparams_map.equals("")) {
					sparams_map = "1";
				}
				if (sparams_map.equals("0")) {
					try {
						Class.forName("com.google.android.gms.maps.MapView");
					} catch (Exception es) {
						Toast.makeText(SPTActivity.this, ApplicationUtil.getResourcesText(context, R.string.SPTActivity_ggdtbky), Toast.LENGTH_SHORT).show();
						return;
					}
					intent.setClass(SPTActivity.this, carsruntimegoogle2.class);
				} else {
					intent.setClass(SPTActivity.this, carsruntimebaidu.class);
				}
				startActivityForResult(intent, 6);
			} else {
				Toast toast = Toast.makeText(this, ApplicationUtil.getResourcesText(context, R.string.SPTActivity_qxzgz), Toast.LENGTH_LONG);
				toast.show();
			}
		} else if (v.getId() == R.id.btn_back) {
			// Behaves like the back key in onKeyDown: leave multi-select first, otherwise go back
			// one level while level is above 1, otherwise ask whether to exit.
			if (rlbottomcars.getVisibility() == View.VISIBLE) {
				if (_cars1 != null) {
					cars[0].setcars(_cars1);
					setList();
				}
				rlbottomcars.setVisibility(View.GONE);
				btn_reload.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.VISIBLE);
			} else {
				if (level > 1) {
					getBack();
				} else {
					Exitdialog();
				}
			}
		} else if (v.getId() == R.id.btn_select) {
			String keyword = edt_select.getText().toString().trim();
			// Searches need at least three characters after trimming; shorter keywords only show a
			// prompt.
			if (keyword.length() < 3) {
				Toast.makeText(this, ApplicationUtil.getResourcesText(context, R.string.SPTActivity_keywordlength), Toast.LENGTH_LONG).show();
			} else {
				new GetQueryListTask().execute(keyword);
			}
		}

	}

	/**
	 * Rebuilds lv_carlist from cars, adding every entry whose bv is true inside a group whose bv
	 * is true, in array order, with the group index as the last argument. Both loaders set bv true
	 * on each group and entry they create, so all their rows are shown.
	 */
	private void setList() {
		lv_carlist.reBulid();

		for (int i = 0; i < cars.length; i++) {
			if (cars[i].getbv()) {
				for (int j = 0; j < cars[i].getcars().length; j++) {
					if (cars[i].getcars()[j].getbv()) {
						String sStatus = cars[i].getcars()[j].getFkind();
						// Round-trips Fkind through an int so it is stored in plain decimal form,
						// e.g. "007" becomes "7"; a value that is not a number throws
						// NumberFormatException here.
						int nkind = Integer.parseInt(sStatus);
						String skind = String.valueOf(nkind);
						cars[i].getcars()[j].setFkind(skind);
						lv_carlist.addItem(cars[i].getcars()[j].getFkind(), cars[i].getcars()[j].getFid(), cars[i].getcars()[j].getFname(), cars[i].getcars()[j].getFcp(), cars[i].getcars()[j].getisGroup(),
								cars[i].getcars()[j].getFimei(), String.valueOf(i));
					}
				}
			}
		}
		// Invalidating is skipped when cars[0] is empty.
		if (cars[0].getcars().length > 0) {
			lv_carlist.listItemAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Posts an m=ls2 request for the given name and returns the outcome as a TParams: Fcode "0" on
	 * success, "1" with the default error text when the reply is E, and "-1" when the reply is
	 * empty or cannot be parsed. The reply must be a JSON array whose first object holds chedui
	 * and shebei, each a string containing a JSON array. It runs on GetListTask's worker thread
	 * and stores the parsed arrays in the fields there.
	 */
	@SuppressWarnings("unchecked")
	private TParams getlist(String sloginname) {
		TParams Equipparams = new TParams();
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "ls2"));
		params.add(new BasicNameValuePair("u", sloginname));
		params.add(new BasicNameValuePair("type", logintype));
		params.add(new BasicNameValuePair("isall", "0"));
		params.add(new BasicNameValuePair("t", ApplicationUtil.getDatetimeforid()));
		String sUrl = ApplicationUtil.getWEB_SER_URLc();

		String result = wp.doPost(sUrl, params);
		String Fcode = "1";
		String Ferr = ApplicationUtil.getResourcesText(context, R.string.SPTActivity_lbhqsb);
		Equipparams.setFerr(Ferr);

		if (result.equals("E")) {
		} else {
			if (!result.equals("")) {
				try {
					// Success is assumed up front. Any JSONException below switches to code -1 and
					// returns early. The lists are built in locals that hide the fields and are
					// stored in them only once the whole reply has parsed, so a failed reply leaves
					// the shown lists as they were.
					Fcode = "0";
					Ferr = "";
					Tcars[] cars;
					Tcar[] _cars1, _cars2;

					JSONArray array = new JSONArray(result);
					if (array.length() < 1) {
						// An empty array is treated as a parse failure so it takes the same catch
						// path and code -1.
						throw new JSONException(Ferr);
					}
					JSONObject jsonobj = array.getJSONObject(0);
					String chedui_str = jsonobj.getString("chedui");
					String shebei_str = jsonobj.getString("shebei");
					// 初始化，只有一个车队
					cars = new Tcars[1];
					// 设置第一个车队为默认车队
					cars[0] = new Tcars();
					cars[0].setgroupname(ApplicationUtil.getResourcesText(context, R.string.SPTActivity_mrz));
					cars[0].setFkind("1");
					cars[0].setindex(0);
					cars[0].setbv(true);

					// 车队与车辆json对象数组
					JSONArray chedui_array = new JSONArray(chedui_str);
					JSONArray shebei_array = new JSONArray(shebei_str);

					// 车队与车辆数组长度
					int chedui_length = chedui_array.length();
					// Group rows fill indexes 0 to chedui_length-1 of _cars1 and devices follow,
					// so with 2 groups and 3 devices the array has 5 entries and device 0 sits at
					// index 2.
					int shebei_length = shebei_array.length();
					// 创建车辆数组对象，前面是车队分组，后面是车辆
					_cars1 = new Tcar[chedui_length + shebei_length];
					// 只含车辆的数组
					_cars2 = new Tcar[shebei_length];
					// 遍历一级车辆分组名称
					if (chedui_length > 0) {
						for (int i = 0; i < chedui_length; i++) {
							Tcar car = new Tcar();
							JSONObject obj = chedui_array.getJSONObject(i);
							String Fname = obj.getString("text");

							// Group rows carry fixed kind 21, empty Fid, Fimei and Fcp, and
							// isGroup "1"; oper and the list listeners rely on the empty Fid and
							// the isGroup flag to skip them.
							car.setFkind("21");
							car.setFid("");
							car.setFname(Fname);
							car.setFimei("");
							car.setFcp("");

							car.setbv(true);
							car.setisGroup("1");

							_cars1[i] = car;

						}
					}
					// 遍历所有车辆信息
					if (shebei_length > 0) {
						for (int i = 0; i < shebei_length; i++) {
							Tcar car = new Tcar();
							JSONObject obj = shebei_array.getJSONObject(i);
							// 车辆状态
							String Fkind = obj.getString("cico");

							String Fid = obj.getString("cid");
							String Fname = obj.getString("cname");
							String Fimei = obj.getString("cimei");
							String Fcp = obj.getString("ccarid");
							String Fstatus = obj.getString("czhuangtai");
							String Ftel = obj.getString("ctel");
							String Flink = obj.getString("clink");
							// 去除不必要信息的空格
							if (Fname.equals("null")) {
								Fname = "";
							} else {
								Fname = Fname.replace("&nbsp;", "");
							}
							if (Fimei.equals("null")) {
								Fimei = "";
							} else {
								Fimei = Fimei.replace("&nbsp;", "");
							}
							if (Fcp.equals("null")) {
								Fcp = "";
							} else {
								Fcp = Fcp.replace("&nbsp;", "");
							}
							String Fendtime = obj.getString("cendtime");
							// 型号
							String Fxh = obj.getString("cvar");
							if (Fxh.equals("null")) {
								Fxh = "";
							} else {
								Fxh = Fxh.replace("&nbsp;", "");
							}

							// 取到设备状态图标计算status
							int nkind = Integer.parseInt(Fkind);

							if (nkind > 8) {
								nkind = 8;
							}
							if (Fstatus.equals("0")) {// 运行状态 status:0
								nkind += 9;

							} else if (Fstatus.equals("10"))// 掐线车状态图标
							{
								nkind += 18;

							}

							Fkind = String.valueOf(nkind);

							car.setFkind(Fkind);
							car.setFid(Fid);
							car.setFname(Fname);
							car.setFimei(Fimei);
							car.setFcp(Fcp);
							car.setFendtime(Fendtime);
							car.setFxh(Fxh);
							car.setFStaus(Fstatus);
							car.setFtel(Ftel);
							car.setFlink(Flink);
							car.setbv(true);
							car.setisGroup("0");
							// The same Tcar object goes into both arrays, so a change made through
							// one, such as setList rewriting Fkind, shows in the other.
							_cars1[chedui_length + i] = car;
							_cars2[i] = car;
						}
					}

					// 添加默认分组车辆
					cars[0].setcars(_cars1);
					// Only now are the parsed arrays stored in the fields; onPostExecute reads
					// them through setList.
					this.cars = cars;
					this._cars1 = _cars1;
					this._cars2 = _cars2;

				} catch (JSONException ee) {
					Ferr = ApplicationUtil.getResourcesText(context, R.string.SPTActivity_lbjgcc);
					Equipparams.setFcode("-1");
					Equipparams.setFerr(Ferr);

					return Equipparams;
				}

			} else {
				// An empty reply gives code -1 with Ferr set to that empty reply.
				Fcode = "-1";
				Ferr = result;
			}
		}
		Equipparams.setFcode(Fcode);
		Equipparams.setFerr(Ferr);

		return Equipparams;
	}

	/**
	 * Intercepts only the first back-key event, not repeats, and follows the same order as
	 * btn_back; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (rlbottomcars.getVisibility() == View.VISIBLE) {
				if (_cars1 != null) {
					cars[0].setcars(_cars1);
					setList();
				}
				rlbottomcars.setVisibility(View.GONE);
				btn_reload.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.VISIBLE);
				// Returning without calling super keeps the activity open after leaving
				// multi-select.
				return false;
			} else {
				if (level > 1) {
					getBack();
					return false;
				} else {
					// The dialog decides; returning skips super.onKeyDown, which would finish the
					// activity under it.
					Exitdialog();
					return false;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks how to leave, and since it is not cancelable only a button closes it. The first button
	 * brings up the home screen and then ends the process with System.exit(0); the second sets the
	 * FINLOG preference to "false" and opens userlogin without finishing this activity; the last
	 * only closes the dialog.
	 */
	private void Exitdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ApplicationUtil.getResourcesText(context, R.string.SPTActivity_tcts));
		builder.setIcon(R.drawable.icon);
		builder.setMessage(ApplicationUtil.getResourcesText(context, R.string.SPTActivity_sftc)).setCancelable(false).setPositiveButton("退出程序", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				System.exit(0);
			}
		}).setNeutralButton("重新登录", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent();
				ApplicationUtil.setSPValue("FINLOG", "false", getApplication());
				intent.setClass(SPTActivity.this, userlogin.class);
				startActivity(intent);

			}
		}).setNegativeButton(ApplicationUtil.getResourcesText(context, R.string.SPTActivity_qx), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Steps the history back one level and shows the arrays stored there. Example: the first load
	 * stores level 1, a group tap stores level 2, and back then restores level 1. level drops even
	 * when nothing is stored for the new level, leaving the list unchanged. Callers use it only
	 * while level is above 1.
	 */
	private void getBack() {
		level--;
		if (listmap.containsKey(level) && listmap2.containsKey(level)) {
			_cars1 = (Tcar[]) listmap.get(level);
			_cars2 = (Tcar[]) listmap2.get(level);
			cars[0].setcars(_cars1);
			setList();
		}
	}

	/**
	 * Searches by keyword with an m=e request and isall 1, using the same outcome codes as
	 * getlist. The reply is a flat JSON array of device objects with no group rows, and on success
	 * only cars and _cars1 are replaced.
	 */
	@SuppressWarnings("unchecked")
	private TParams getQueryList(String keyword) {
		// stype is worked out once: LOGTYPE "1" gives "2" and any other value gives "3";
		// GetQueryListTask later uses stype to choose the level.
		if (stype == null) {
			String slogtype = ApplicationUtil.getSPValue("LOGTYPE", this.getApplication());
			if (slogtype.equals("1")) {
				stype = "2";
			} else {
				stype = "3";
			}
		}
		TParams Equipparams = new TParams();
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "e"));
		params.add(new BasicNameValuePair("u", ApplicationUtil.getUSERID()));
		params.add(new BasicNameValuePair("type", stype));
		params.add(new BasicNameValuePair("isall", "1"));
		params.add(new BasicNameValuePair("keyword", keyword));
		params.add(new BasicNameValuePair("t", ApplicationUtil.getDatetimeforid()));
		String sUrl = ApplicationUtil.getWEB_SER_URLc();

		String result = wp.doPost(sUrl, params);
		String Fcode = "1";
		String Ferr = ApplicationUtil.getResourcesText(context, R.string.SPTActivity_lbhqsb);
		Equipparams.setFerr(Ferr);

		if (result.equals("E")) {
		} else {
			if (!result.equals("")) {
				try {
					Fcode = "0";
					Ferr = "";
					// Built in locals as in getlist, so a failed reply leaves the shown list as it was.
					Tcars[] cars;
					Tcar[] _cars1;

					JSONArray array = new JSONArray(result);
					if (array.length() < 1) {
						throw new JSONException(Ferr);
					}

					// 初始化
					cars = new Tcars[1];
					// 设置第一个车队为默认车队
					cars[0] = new Tcars();
					cars[0].setgroupname(ApplicationUtil.getResourcesText(context, R.string.SPTActivity_mrz));
					cars[0].setFkind("1");
					cars[0].setindex(0);
					cars[0].setbv(true);

					_cars1 = new Tcar[array.length()];

					for (int i = 0; i < array.length(); i++) {
						Tcar car = new Tcar();
						JSONObject obj = array.getJSONObject(i);
						String Fkind = obj.getString("cico");
						String Fid = obj.getString("cid");
						String Fname = obj.getString("cname");
						String Fimei = obj.getString("cimei");
						String Fcp = obj.getString("ccarid");
						String Fstatus = obj.getString("czhuangtai");
						String Ftel = obj.getString("ctel");
						String Flink = obj.getString("clink");
						String Finfo = obj.getString("equinfo");
						if (Fimei.equals("null")) {
							Fimei = "";
						} else {
							Fimei = Fimei.replace("&nbsp;", "");
						}
						if (Fcp.equals("null")) {
							Fcp = "";
						} else {
							Fcp = Fcp.replace("&nbsp;", "");
						}
						String Fendtime = obj.getString("cendtime");
						String Fxh = obj.getString("cvar");
						if (Fxh.equals("null")) {
							Fxh = "";
						} else {
							Fxh = Fxh.replace("&nbsp;", "");
						}

						// Icon code for search rows: cico capped at 6. Unless both ctel and clink
						// are set, the code becomes 23 when czhuangtai is "0" and 22 otherwise.
						// With both set, status "0" adds 7, otherwise an equinfo whose second
						// character is "0" adds 14, else the capped value stays. Examples: cico 9
						// with status "0" gives 13; cico 2, status "1", equinfo "10" gives 16;
						// ctel "null" with status "1" gives 22.
						int nkind = Integer.parseInt(Fkind);
						if (nkind > 6) {
							nkind = 6;
						}
						if ((Ftel.equals("null") || Ftel.equals("")) || (Flink.equals("null") || Flink.equals(""))) {
							if (Fstatus.equals("0"))// 运行状态 status:0
							{
								nkind = 23;
							} else // 停止状态 status:1
							{
								nkind = 22;
							}
						} else {
							if (Fstatus.equals("0"))// 运行状态 status:0
							{
								nkind += 7;

							} else if ((Finfo.length() > 1) && (Finfo.substring(1, 2).equals("0"))) {
								nkind += 14;// 掐线车状态图标

							}

						}
						Fkind = String.valueOf(nkind);

						car.setFkind(Fkind);
						car.setFid(Fid);
						car.setFname(Fname);
						car.setFimei(Fimei);
						car.setFcp(Fcp);
						car.setFendtime(Fendtime);
						car.setFxh(Fxh);
						car.setFStaus(Fstatus);
						car.setFtel(Ftel);
						car.setFlink(Flink);

						car.setbv(true);
						car.setisGroup("0");

						_cars1[i] = car;

					}

					// 添加默认分组车辆
					cars[0].setcars(_cars1);
					this.cars = cars;
					this._cars1 = _cars1;

				} catch (JSONException ee) {
					Ferr = ApplicationUtil.getResourcesText(context, R.string.SPTActivity_lbjgcc);
					Equipparams.setFcode("-1");
					Equipparams.setFerr(Ferr);

					return Equipparams;
				}

			} else {
				Fcode = "-1";
				Ferr = result;
			}
		}
		Equipparams.setFcode(Fcode);
		Equipparams.setFerr(Ferr);

		return Equipparams;
	}

	/**
	 * Reads the installed versionName from PackageManager; a lookup failure propagates to
	 * getVersion, which turns it into an empty result.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * Asks the server for its version with m=ver and returns the pver value when it differs from
	 * the installed versionName, otherwise an empty string. An E reply, a bad JSON reply or any
	 * other exception also yields an empty string. The test is plain string inequality, so any
	 * different value counts, not only a higher one.
	 */
	@SuppressWarnings("unchecked")
	private String getVersion() {
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "ver"));
		String sUrl = ApplicationUtil.getWEB_SER_URLc();
		String result = wp.doPost(sUrl, params);
		boolean err = result.equals("E");
		try {
			if (!err) {
				JSONObject jsonobj = new JSONObject(result);
				String sversion = jsonobj.getString("pver");
				String sNowversion = getVersionName();
				if (!sversion.equals(sNowversion)) {
					return sversion;
				} else {
					return "";
				}
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * id is used both as the notification id and as the PendingIntent request code, so each id
	 * keeps its own intent. nShow 0 makes it clear on tap, play the R.raw.msg sound and show
	 * nUnread as its number; any other value makes it ongoing. Id 2 opens update, id 3 opens
	 * AlertList and any other id reopens this activity, each with FLAG and INFO extras.
	 */
	private void showNotification(int id, String sTitle, String sText, String Flag, String info, int nShow, int icon, int nUnread) {
		notiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(icon, sTitle, System.currentTimeMillis());
		if (nShow == 0) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.msg);
			notification.number = nUnread;
		} else {
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		}
		Intent intent;
		if (id == 2) {
			intent = new Intent(this, update.class);
		} else if (id == 3) {
			intent = new Intent(this, AlertList.class);
		} else {
			intent = new Intent(this, SPTActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putString("FLAG", Flag);
		bundle.putString("INFO", info);
		intent.putExtras(bundle);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same id,
		// so the latest FLAG and INFO win.
		contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, sTitle, sText, contentIntent);
		notiManager.notify(id, notification);
	}

	/**
	 * Cancels notification ids 1 to 3, which include the ids that showNotification routes to
	 * update and AlertList.
	 */
	public void delnotification() {
		android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		manager.cancel(1);
		manager.cancel(2);
		manager.cancel(3);
	}

	/**
	 * Loads the device tree in the background from an Integer operation and a String name. Only
	 * operation 1 does any work; any other returns null, whose getFcode call in onPostExecute
	 * throws into the empty catch, while finally still clears iscomplete.
	 */
	private class GetListTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				Rl_bomup.setVisibility(View.GONE);
				TParams params = (TParams) result;
				// On failure nothing changes: the old list, level and history stay and no prompt
				// is shown.
				if (params.getFcode().equals("0")) {
					setList();
					// Success adds a history level and stores the arrays just loaded under it for
					// getBack.
					level++;
					listmap.put(level, _cars1);
					listmap2.put(level, _cars2);
				}
			} catch (Exception e) {
			} finally {
				iscomplete = true;
			}
		}

		@Override
		protected void onPreExecute() {
			Rl_bomup.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			int nOper = (Integer) params[0];
			if (nOper == 1) {
				String sloginid = (String) params[1];

				TParams listParams = new TParams();
				// At most two attempts, stopping at the first code "0"; the last attempt's result
				// is returned either way.
				for (int i = 0; i <= 1; i++) {
					listParams = getlist(sloginid);
					if (listParams.getFcode().equals("0")) {
						break;
					}
				}
				return listParams;
			}

			return null;

		}
	}

	/**
	 * Runs a keyword search in the background with up to two attempts, like GetListTask, and shows
	 * the found devices on success.
	 */
	private class GetQueryListTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				Rl_bomup.setVisibility(View.GONE);
				TParams params = (TParams) result;
				if (params.getFcode().equals("0")) {
					setList();
					// A search result sets level instead of adding to it: with stype "2" level
					// becomes 2, so back runs getBack and restores the level-1 list; otherwise
					// level becomes 0 and back opens the exit dialog.
					if ("2".equals(stype)) {
						level = 2;
					} else {
						level = 0;
					}

				} else {
					// A failed search keeps the current list and only shows a no-result prompt.
					Toast.makeText(SPTActivity.this, ApplicationUtil.getResourcesText(SPTActivity.this.context, R.string.SPTActivity_noresult), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			} finally {
				iscomplete = true;
			}
		}

		@Override
		protected void onPreExecute() {
			Rl_bomup.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... params) {
			String keyword = (String) params[0];

			TParams queryParams = new TParams();
			for (int i = 0; i <= 1; i++) {
				queryParams = getQueryList(keyword);
				if (queryParams.getFcode().equals("0")) {
					break;
				}
			}
			return queryParams;
		}
	}

	/**
	 * Started once from onCreate to compare the installed version with the server's.
	 */
	private class getUpdate extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				String sresult = (String) result;
				// A non-empty result is the server version; it is appended to the text of
				// notification 2, which opens update, plays the sound and shows an unread count of
				// 1.
				if (!sresult.equals("")) {
					showNotification(2, ApplicationUtil.getResourcesText(context, R.string.RuntimeService_bbsj), ApplicationUtil.getResourcesText(context, R.string.RuntimeService_yddwxbbfb)
							+ sresult, "2", "2", 0, R.drawable.icon, 1);
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(Object... params) {

			return getVersion();
		}
	}

}
