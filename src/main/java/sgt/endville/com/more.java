/*
 * Menu screen with five fixed rows. Each row carries an id string from "0" to "4", which
 * onItemClick maps to a target activity. Only account is started for a result. When it returns
 * RESULT_OK or 99, this activity passes the same code to its own caller and finishes. Back
 * finishes with result 98.
 */
package sgt.endville.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;

import sgt.endville.com.util.ApplicationUtil;

public class more extends Activity implements View.OnClickListener {
	Context context;
	Button btn_back;
	ListViewset lv_setlist;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.more);
		context = this.getApplicationContext();
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);

		lv_setlist = (ListViewset) this.findViewById(R.id.lv_setlist);
		lv_setlist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// Dispatch uses the stored id, not the position, because the rows are
						// added in the order 0, 3, 1, 4, 2; for example, position 1 carries id "3"
						// and opens AlertList.
						String sid = lv_setlist.listItems.get(position).get("id")
								.toString();
						if (sid.equals("0")) {
							Intent intent = new Intent();
							intent.setClass(more.this, setParams.class);
							more.this.startActivity(intent);
						}else if (sid.equals("1")) {
							Intent intent = new Intent();
							intent.setClass(more.this, account.class);
							// Only account is awaited, so onActivityResult only sees replies from
							// it.
							more.this.startActivityForResult(intent, 0);
						} else if (sid.equals("2")) {
							Intent intent = new Intent();
							intent.setClass(more.this, about.class);
							more.this.startActivity(intent);
						}else if (sid.equals("3")) {
							Intent intent = new Intent();
							intent.setClass(more.this, AlertList.class);
							more.this.startActivity(intent);
						}else if (sid.equals("4")) {
							Intent intent = new Intent();
							intent.setClass(more.this, update.class);
							more.this.startActivity(intent);
						}
					}

				});
		// Bulid is called once before the rows are added.
		lv_setlist.Bulid();
		lv_setlist.addItem(ApplicationUtil.getResourcesText(context, R.string.more_setting), "0",0);
		lv_setlist.addItem(ApplicationUtil.getResourcesText(context, R.string.more_message), "3",3);
		lv_setlist.addItem(ApplicationUtil.getResourcesText(context, R.string.more_information), "1", 1);
		lv_setlist.addItem(ApplicationUtil.getResourcesText(context, R.string.more_update), "4",4);
		lv_setlist.addItem(ApplicationUtil.getResourcesText(context, R.string.more_about), "2", 2);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			this.setResult(98, intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			Intent intent = new Intent();
			this.setResult(98, intent);
			this.finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result codes other than RESULT_OK and 99 are ignored, and this screen stays open.
		switch (resultCode) {
		case RESULT_OK:			
			Intent intent = new Intent();
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		// Code 99 is passed on unchanged, so whatever started this screen receives the same code
		// that account returned.
		case 99:			
			Intent intents = new Intent();
			this.setResult(99, intents);
			this.finish();
			break;
		}
	}
}
