/*
 * Shows the about screen. Each text line is a label string followed by the version name or version
 * date string from resources.
 */
package sgt.endville.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import sgt.endville.com.util.ApplicationUtil;

/**
 * Shows the app's version and release date (the versionName and versionDate strings); the back
 * button closes the screen.
 */
public class about extends Activity implements View.OnClickListener{
	Button btn_back;
	TextView tvversion, tvdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);
		tvversion = (TextView)findViewById(R.id.tvversion);
		// The label and the value are separate resources joined without a separator, so any
		// spacing has to be in the label text.
		tvversion.setText(ApplicationUtil.getResourcesText(this, R.string.xml_about_bb) + ApplicationUtil.getResourcesText(this, R.string.versionName));
		tvdate = (TextView)findViewById(R.id.tvdate);
		tvdate.setText(ApplicationUtil.getResourcesText(this, R.string.xml_about_rq) + ApplicationUtil.getResourcesText(this, R.string.versionDate));
	}

	/**
	 * Only the back button is registered with this listener; any other id is ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
