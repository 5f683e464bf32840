/*
 * Account screen that shows labels built from ApplicationUtil.getUSERID() and offers a back button
 * and a relogin button. Relogin clears the saved login flag and opens userlogin for a result. That
 * result is then passed back up, so a successful login or a code 99 also closes this screen for
 * its own caller.
 */
package sgt.endville.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import sgt.endville.com.util.ApplicationUtil;

public class account extends Activity implements View.OnClickListener{
    Button btn_back; 
    Button btn_relogin;
    ListViewset lv_setlist;
    TextView tvuserid;
    TextView tvusername;
    TextView tvuserkind;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.account);
            
            btn_back = (Button) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(this);
            btn_back.setSelected(true);
            btn_relogin = (Button) findViewById(R.id.btn_relogin);
            btn_relogin.setOnClickListener(this);
            btn_relogin.setSelected(true);
            
            tvuserid = (TextView) findViewById(R.id.tvuserid);
            tvuserid.setText(getResources().getText(R.string.account_username) + ApplicationUtil.getUSERID());
            
            tvusername = (TextView) findViewById(R.id.tvusername);
            tvusername.setText(getResources().getText(R.string.account_name) + ApplicationUtil.getUSERID());
    }
    /**
     * One listener serves both buttons and dispatches on the clicked view's id. Clicks from any
     * other view do nothing.
     */
    @Override
    public void onClick(final View v) {
    	if (v.getId() == R.id.btn_back){
            finish();
    	}else if(v.getId() == R.id.btn_relogin){
            Intent intent = new Intent();
            // Stores the flag as the text "false", not a boolean, through ApplicationUtil's
            // shared-preference helper.
            ApplicationUtil.setSPValue("FINLOG","false", getApplication());//注销
			intent.setClass(this, userlogin.class);
			startActivityForResult(intent, 1);
    	}
    }
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  
        // The request code is not checked, so any child result is handled here. RESULT_OK and 99
        // are forwarded unchanged with an empty intent before finishing. Any other code, including
        // a cancel, leaves this screen open.
        switch (resultCode)  
        {  
        case Activity.RESULT_OK:  
              
                Intent intent = new Intent();  
                setResult(Activity.RESULT_OK,intent);  
                this.finish(); 
            break;  
        case 99:
            Intent intents = new Intent();  
            setResult(99,intents);  
            this.finish(); 	
            break;
		default:  
			break;  
        }  
    }  
}
