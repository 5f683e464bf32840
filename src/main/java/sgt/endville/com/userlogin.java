/*
 * A login screen that restores saved credentials and flags, then fills the form according to the
 * remember and auto-login options. When auto-login is on and FINLOG is "true", it logs in at once.
 * Logins run in LoginTask: the background step posts the form through login() and webgetpost, and
 * on result code "0" it saves the login info and app-wide values. The UI step then opens
 * SPTActivity with the user and server type, or shows the error text. The spinner position (0 or
 * 1) is stored locally, while the server receives type "3" or "2".
 */
package sgt.endville.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sgt.endville.com.util.ApplicationUtil;

public class userlogin extends Activity implements View.OnClickListener {
	
	EditText edt_username ;
	EditText edt_psw ;
	CheckBox cb_r ;
	CheckBox cb_a ;
	Button btn_ok ;
	Button btn_close;
	Button btn_kjadmin ;
	
	TextView tv_kjadmin;
	
	Spinner spn_type ;
	/**
	 * Saved flags are kept as the strings "true" or "false", not booleans; the constructor
	 * defaults are replaced in onCreate.
	 */
	String autologin = "false" ;
	String rememberpwd = "false" ;	
	String loginuser = "" ;
	String loginpwd = "" ;
	String logintype = "0" ;
	/**
	 * Written by LoginTask's background step on success and read by onPostExecute, which runs
	 * after it, to build the extras for the next screen.
	 */
	String successuser = "" ;
	String successtype = "3" ;
	
	String finlog = "false" ;

	/**
	 * Overlay that is visible only while a LoginTask is running: onPreExecute shows it and
	 * onPostExecute hides it.
	 */
	RelativeLayout Rl_bomup ;
	
	Context context ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userlogin);
		context = this.getApplicationContext();
		
		Rl_bomup = (RelativeLayout)findViewById(R.id.Rl_bomup);
		Rl_bomup.setVisibility(View.GONE);
		
		
		
		btn_close = (Button)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		btn_close.setSelected( true );
		
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_ok.setSelected( true );
		
		
		btn_kjadmin = (Button)findViewById(R.id.btn_kjadmin);
		btn_kjadmin.setOnClickListener(this);
		btn_kjadmin.setSelected( true );
		// Hidden, although it still gets the arrow animation set up at the end of onCreate.
		btn_kjadmin.setVisibility(View.GONE);
			
		tv_kjadmin = (TextView)findViewById(R.id.tv_kjadmin);
		tv_kjadmin.setOnClickListener(this);
		tv_kjadmin.setVisibility(View.GONE);
		
		cb_r = (CheckBox)findViewById(R.id.cb_r);
		cb_a = (CheckBox)findViewById(R.id.cb_a);
		
		edt_username = (EditText)findViewById(R.id.edt_username);
		edt_psw = (EditText)findViewById(R.id.edt_psw);
		spn_type = (Spinner)findViewById(R.id.spn_type);
		
		// Order matters: the selected position is what is sent as the login type, so the first
		// entry is "0" and the second is "1".
		String[] getTypes = new String[] {
				ApplicationUtil.getResourcesText(context,R.string.userlogin_gr),
				ApplicationUtil.getResourcesText(context,R.string.userlogin_cd) 
			};
		
			
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, getTypes);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spn_type.setAdapter(adapter);
		spn_type.setSelection(0);
		
		SharedPreferences sharedPre = getSharedPreferences("rememberlogin",  Context.MODE_PRIVATE);
		loginuser = sharedPre.getString("rem_username", "");
		loginpwd = sharedPre.getString("rem_pwd", "");
		// Empty when nothing is saved; it is parsed below only when a saved flag is "true", and
		// saveLoginInfo writes it together with those flags.
		logintype = sharedPre.getString("rem_type", "");
		rememberpwd = sharedPre.getString("rem_rem","");
		autologin = sharedPre.getString("rem_auto", "");
		
		
		finlog = ApplicationUtil.getSPValue("FINLOG", context);
		
		// Auto-login restores everything and ticks both boxes. Remember-password restores
		// everything but leaves auto unticked. Otherwise only the username is kept and the
		// password field is cleared.
		if (autologin.equals("true"))
		{
			spn_type.setSelection(Integer.parseInt(logintype));
			edt_username.setText(loginuser);
			edt_psw.setText(loginpwd);
			cb_r.setChecked(true);
			cb_a.setChecked(true);
			
			// FINLOG is set to "true" by LoginTask after a successful login, so automatic login is
			// only attempted after at least one login has succeeded.
			if(finlog.equals("true")){

				new LoginTask().execute(loginuser,loginpwd,logintype);
			}
			
		}else if (rememberpwd.equals("true")){
			spn_type.setSelection(Integer.parseInt(logintype));
			edt_username.setText(loginuser);
			edt_psw.setText(loginpwd);
			cb_r.setChecked(true);
			cb_a.setChecked(false);
			
		}else{
			spn_type.setSelection(0);
			edt_username.setText(loginuser);
			edt_psw.setText("");
			cb_r.setChecked(false);
			cb_a.setChecked(false);			
		
		}
		
		
		

		// Four frames at 300 ms each give a 1.2 s cycle, repeated because one-shot is turned off.
		int m_Intev = 300;
		Drawable m_D1 = this.getResources().getDrawable(R.drawable.arr_right01);
		Drawable m_D2 = this.getResources().getDrawable(R.drawable.arr_right02);
		Drawable m_D3 = this.getResources().getDrawable(R.drawable.arr_right03);
		Drawable m_D4 = this.getResources().getDrawable(R.drawable.arr_right04);					
		final AnimationDrawable m_AnimaD = new AnimationDrawable();
		m_AnimaD.addFrame(m_D1, m_Intev);
		m_AnimaD.addFrame(m_D2, m_Intev);
		m_AnimaD.addFrame(m_D3, m_Intev);		
		m_AnimaD.addFrame(m_D4, m_Intev);			
		
		m_AnimaD.setOneShot(false);
		
		btn_kjadmin.setBackgroundDrawable(m_AnimaD);   
		btn_kjadmin.setGravity(Gravity.CENTER_HORIZONTAL);   
		
		RelativeLayout.LayoutParams rpInter = new RelativeLayout.LayoutParams(96,32);   
		btn_kjadmin.setLayoutParams(rpInter);   
		// The rule is added to the same params object already set on the button, before the next
		// layout pass.
		rpInter.addRule(RelativeLayout.RIGHT_OF, R.id.tv_kjadmin);   
		// Animation start is delayed 1000 ms after onCreate.
		btn_kjadmin.postDelayed(new Runnable(){   
		   public void run(){   
		   m_AnimaD.start();   
		   }   
		   }, 1000);   
		   

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The activity is finished, and the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			

		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onClick(View view) {
		
		if(view.getId() == R.id.btn_close)
		{
			// Brings up the home screen first, then ends the whole process.
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);
		}else if(view.getId() == R.id.btn_ok)
		{   
			String username = edt_username.getText().toString();
			String psw = edt_psw.getText().toString();
			// Spinner position as text, "0" or "1"; LoginTask turns it into the server type.
			String logtype = String.valueOf(spn_type.getSelectedItemPosition());
			
			// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
			if(username.trim().equals("")){
				Toast.makeText(this, getResources().getText(R.string.userlogin_qsryhm), Toast.LENGTH_SHORT).show();
			}else if(psw.trim().equals(""))
			{
				Toast.makeText(this, getResources().getText(R.string.userlogin_qsrmm), Toast.LENGTH_SHORT).show();
			}else{
				new LoginTask().execute(username,psw,logtype);	
			}
			
			
		}else if(view.getId() == R.id.btn_kjadmin || view.getId() == R.id.tv_kjadmin){
			Intent intent = new Intent();
			intent.setClass(this, kjadmin.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
		}


	}
        
	/**
	 * Stores every value as a string under the "rememberlogin" file; commit writes synchronously
	 * before returning.
	 */
	public static void saveLoginInfo(Context context, String username, String password,
			String logtype, String rememberpwd, String autologin) {
		SharedPreferences sharedPre = context.getSharedPreferences(
				"rememberlogin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();

		editor.putString("rem_username", username);
		// The password is kept only for the remember-password and auto-login options, which read it.
		editor.putString("rem_pwd", "true".equals(rememberpwd) || "true".equals(autologin) ? password : "");
		editor.putString("rem_type", logtype);
		editor.putString("rem_rem", rememberpwd);
		editor.putString("rem_auto", autologin);

		editor.commit();
	}
	  

	/**
	 * Takes arguments in the order username, password, spinner position. The background step does
	 * the network call and saves state; the UI steps toggle the overlay and react to the result.
	 */
	private class LoginTask extends AsyncTask<Object, Object, Object> {   
        
        @Override   
        protected Object doInBackground(Object... args) {   
                    
			String sloginuser,sloginpwd ;
			sloginuser = (String)args[0];
			sloginpwd = (String)args[1];
			String slogintype = "3" ;
			// Position "1" becomes server type "2"; every other value, including "0", becomes "3".
			if("1".equals((String)args[2])){slogintype = "2";}
			
			
			TParams params =  login(sloginuser,sloginpwd,slogintype);

			// Only code "0" is a success. The spinner position (args[2]) is saved as rem_type and
			// LOGTYPE, while the converted server type goes into successtype.
			if(params.getFcode().equals("0")){
				saveLoginInfo(context, sloginuser,
						sloginpwd, (String)args[2],
						String.valueOf(cb_r.isChecked()),
						String.valueOf(cb_a.isChecked()));
				
				successuser = sloginuser;
				successtype = slogintype;
				
				

				ApplicationUtil.setSPValue("LOGUSER", sloginuser, getApplication());
				ApplicationUtil.setSPValue("FINLOG", "true", getApplication());
				// Cleared on each successful login.
				ApplicationUtil.setSPValue("CMDIDS", "", getApplication());
				ApplicationUtil.setSPValue("LOGTYPE", (String)args[2], getApplication());
				
				

			 					
			}

			return params;   
        }   
                
        @Override   
        protected void onProgressUpdate(Object... values) {   
        	
        }   
                
        @Override   
        protected void onPostExecute(Object result) {   
        	
           try   
           {   
                
        	   // The overlay is hidden before the result is checked, so it disappears on both
        	   // success and failure.
        	   Rl_bomup.setVisibility(View.GONE);
        	   
        	   // Any exception in this block is caught and ignored, leaving only the hidden
        	   // overlay.
        	   TParams params = (TParams)result;
        	   if (params.getFcode().equals("0"))
        	   {
        		   Toast.makeText(userlogin.this, getResources().getText(R.string.userlogin_dlcg), Toast.LENGTH_LONG).show();
        		   
        		   Intent intent = new Intent();
        		   Bundle bundle = new Bundle();
        		   bundle.putString("Username1",successuser);
        		   bundle.putString("Type1",successtype);
        		   
        		   
        		   intent.putExtras(bundle);
        		   intent.setClass(userlogin.this, SPTActivity.class);
        		   startActivity(intent);
        		   
        		   
        		   
        	   }else {
        		   Toast.makeText(userlogin.this, params.getFerr(), Toast.LENGTH_LONG).show();
        	   }
           }   
           catch(Exception e)   
           {   
           }   
           
                
        }   
            
        @Override   
        protected void onPreExecute() {   
        	Rl_bomup.setVisibility(View.VISIBLE);
        	
        }   
            
	  
    } 

	/**
	 * Posts m=l2, u, p and type as form fields and maps the reply to a code. "E" gives code "1"
	 * with the preset error text. "0" gives code "0". Any other body gives code "-1" with the body
	 * as the error, so a reply of "abc" yields Fcode "-1" and Ferr "abc".
	 */
	private TParams login(String sloginname,String spassword,String stype){
		TParams Equipparams = new TParams();
		
		webgetpost wp = new webgetpost(this.getApplicationContext());
		List <NameValuePair> params = new ArrayList <NameValuePair>();
		params.add(new BasicNameValuePair("m","l2"));
		params.add(new BasicNameValuePair("u",sloginname));
		params.add(new BasicNameValuePair("p",spassword));
		params.add(new BasicNameValuePair("type",stype));
		
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		
		
		String Fcode = "1" ;
		// Preset error text that stays in place for the "E" and "0" cases.
		String Ferr = getResources().getText(R.string.userlogin_dlsbqcs).toString();
		Equipparams.setFerr(Ferr) ;
		
		if (result.equals("E"))
		{
			Fcode="1";			
			Equipparams.setFcode(Fcode);
			
			Equipparams.setFerr(Ferr) ;
			
		}else if(result.equals("0"))
		{
			Fcode="0";			
			
		}else{
			Fcode="-1";			
			Ferr = result ;
		}
		Equipparams.setFcode(Fcode);			
		Equipparams.setFerr(Ferr) ;
		
		return Equipparams ;
	}
}
