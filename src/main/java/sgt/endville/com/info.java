/*
 * Shows one device's details, received as string extras in the starting intent, in a screen
 * without a title bar. The back button closes the screen.
 */
package sgt.endville.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class info extends Activity implements View.OnClickListener{
	EditText edt_username;
	EditText edt_psw;
	Button btn_back;
	RelativeLayout Rl_bomup;
	String fcp,fid,fname,fimei,fxh,fadd;
	TextView tvequp,tvcp,tvyx,tvxh,tvimei,tvadd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);
		// Each TextView below shows one extra from this bundle. SID is read but never displayed.
		Bundle bunde = this.getIntent().getExtras();
		fid = bunde.getString("SID");
		fname = bunde.getString("SNAME");
		fcp = bunde.getString("SCP");
		fimei = bunde.getString("SIMEI");
		fxh = bunde.getString("SXH");
		fadd = bunde.getString("SADD");
		tvequp = (TextView)findViewById(R.id.tvequp);
		tvcp = (TextView)findViewById(R.id.tvcp);
		tvyx = (TextView)findViewById(R.id.tvyx);
		tvxh = (TextView)findViewById(R.id.tvxh);
		tvimei = (TextView)findViewById(R.id.tvimei);
		tvadd = (TextView)findViewById(R.id.tvadd);
		tvequp.setText(fname);
		tvcp.setText(fcp);
		// This field always shows the same resource text, not a value from the intent.
		tvyx.setText(getResources().getText(R.string.info_usable));
		tvxh.setText(fxh);
		tvimei.setText(fimei);
		tvadd.setText(fadd);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		// Starts in the selected state so the button's selected appearance shows as soon as the
		// screen opens.
		btn_back.setSelected(true);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
	}

}
