/*
 * Form for adding one phone entry. A blank phone is refused with a toast, and a blank name falls
 * back to a resource string. The entry is saved with createfphone, and the activity finishes with
 * RESULT_OK, which makes kjadmin reload its list; close finishes with RESULT_CANCELED.
 */
package sgt.endville.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import sgt.endville.com.util.ApplicationUtil;

public class kjadminset_new extends Activity implements View.OnClickListener  {
	Context context;
	Button btn_close,btn_ok;
	EditText textname,textphone;
	db dbhelper;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Called before setContentView so that the theme applies when the layout is inflated.
		setTheme(R.style.Transparent); 
		setContentView(R.layout.kjadminset_new);
		context=this.getApplicationContext();
		btn_ok=(Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_ok.setSelected(true);	
		
		btn_close=(Button)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		btn_close.setSelected(true);		
		
		textname=(EditText)findViewById(R.id.textname);
		textphone=(EditText)findViewById(R.id.textphone);
		
		dbhelper=new db(this);
	}	

	public void onClick(View v) {
		if(v.getId()==R.id.btn_close){
			Intent intent = new Intent();
			this.setResult(RESULT_CANCELED,intent);
			this.finish();
		}else if(v.getId()==R.id.btn_ok){
			String stxtname=textname.getText().toString();
			String stxtphone=textphone.getText().toString();
			// Whitespace-only input counts as empty here, but the stored phone keeps its
			// surrounding spaces because the untrimmed text is saved.
			if(stxtphone.trim().equals("")){
				Toast.makeText(this, ApplicationUtil.getResourcesText(context, R.string.kjadminset_new_qsrsjhm),Toast.LENGTH_LONG).show();
			}else{
				if(stxtname.trim().equals("")){
					stxtname=ApplicationUtil.getResourcesText(context, R.string.kjadminset_new_mr);
				}
				dbhelper.open();
				// The helper is opened and closed around this single insert.
				dbhelper.createfphone(stxtname, stxtphone);
				dbhelper.close();
				Intent intent = new Intent();
				this.setResult(RESULT_OK,intent);
				this.finish();
			}
		}
	}
}
