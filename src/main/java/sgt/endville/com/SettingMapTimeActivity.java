/*
 * Lets the user pick a begin date and time and an end time, then returns them to the calling
 * activity as two text extras. Begin defaults to three hours ago and end to now, but values saved
 * in the default shared preferences by an earlier visit replace those defaults. Every picker
 * choice goes through updateDisplay, which rewrites the three text views and saves their text back
 * to preferences, so the next visit reopens with the last choice. The confirm button builds its
 * result mostly from the text views, so updateDisplay must have run before it.
 */
package sgt.endville.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.util.Calendar;

public class SettingMapTimeActivity extends Activity {

	private TextView textBegDate;
	private TextView textBegTime;
	private TextView textEndTime;

	private Button ButSetmaptime;
	private Button btroomcancel;
	private Button btn_back;
	
	/**
	 * Request ids passed to showDialog and matched in onCreateDialog; each one chooses which
	 * picker is built and which field set it writes.
	 */
	static final int BEG_DATE_DIALOG = 0;
	static final int BEG_TIME_DIALOG = 1;
	static final int END_DATE_DIALOG = 2;
	static final int END_TIME_DIALOG = 3;

	/**
	 * Begin and end moment, stored as separate parts. Months are 0-based as Calendar uses them and
	 * hours run 0 to 23. The end date parts are filled in onCreate, but the returned end date is
	 * derived from the begin date.
	 */
	private int bYear, eYear;
	private int bMonth, eMonth;
	private int bDay, eDay;
	private int bHour, eHour;
	private int bMinute, eMinute;
	
	/**
	 * Each of the four listeners copies the picked values into its fields and calls updateDisplay,
	 * which also saves them. A pick therefore persists even if the screen is left without
	 * confirming.
	 */
	private DatePickerDialog.OnDateSetListener bDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, 
					int monthOfYear, int dayOfMonth) {
				bYear = year;
				bMonth = monthOfYear;
				bDay = dayOfMonth;
				updateDisplay();
			}
	};
	private TimePickerDialog.OnTimeSetListener bTimeSetListener =
		new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				bHour = hourOfDay;
                bMinute = minute;
                updateDisplay();
			}
	};
	
	private DatePickerDialog.OnDateSetListener eDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, 
					int monthOfYear, int dayOfMonth) {
				eYear = year;
				eMonth = monthOfYear;
				eDay = dayOfMonth;
				updateDisplay();
			}
	};
	private TimePickerDialog.OnTimeSetListener eTimeSetListener =
		new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				eHour = hourOfDay;
                eMinute = minute;
                updateDisplay();
			}
	};

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setmaptimeview);
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT , WindowManager.LayoutParams.FILL_PARENT);
		
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
        btn_back.setSelected(true);

		// Calendar.add also rolls the date back when the hour drops below zero. Opened at 01:00,
		// the begin becomes 22:00 on the previous day.
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -3);
		bYear = c.get(Calendar.YEAR);
		bMonth = c.get(Calendar.MONTH);
		bDay = c.get(Calendar.DAY_OF_MONTH);
		
		bHour = c.get(Calendar.HOUR_OF_DAY);
		bMinute = c.get(Calendar.MINUTE);
		
		final Calendar e = Calendar.getInstance();
		
		eYear = e.get(Calendar.YEAR);
		eMonth = e.get(Calendar.MONTH);
		eDay = e.get(Calendar.DAY_OF_MONTH);
		
		eHour = e.get(Calendar.HOUR_OF_DAY);
		eMinute = e.get(Calendar.MINUTE);
		
		ButSetmaptime = (Button)findViewById(R.id.ButSetmaptime);
		btroomcancel = (Button)findViewById(R.id.btroomcancel);
		
		textBegDate = (TextView)findViewById(R.id.textBegDate);
		textBegTime = (TextView)findViewById(R.id.textBegTime);
		textEndTime = (TextView)findViewById(R.id.textEndTime);
		
		textBegDate.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				showDialog(BEG_DATE_DIALOG);
			}
		});

		textBegTime.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				showDialog(BEG_TIME_DIALOG);				
			}
		});
		
		textEndTime.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				showDialog(END_TIME_DIALOG);				
			}
		});

		btroomcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ButSetmaptime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "beg" joins the begin date text with the begin time text. The date text already
				// ends in a space, so the result reads as date, space, HH:mm. "end" joins the begin
				// date, or the day after it when the end time is earlier than the begin time (as
				// when the default three hours cross midnight), with the end time text.
				Intent intent = new Intent();
				Bundle b = new Bundle();
				Calendar end = Calendar.getInstance();
				end.set(bYear, bMonth, bDay);
				// Compares minutes since midnight. With begin 22:30 (1350) and end 01:15 (75), 75
				// < 1350, so the end date moves one day on, and Calendar.add carries into the next
				// month or year. Equal times keep the same day. Only the date fields of this
				// calendar are read, so the current hour it still holds does not matter.
				if (eHour * 60 + eMinute < bHour * 60 + bMinute) end.add(Calendar.DAY_OF_MONTH, 1);
				
				b.putString("beg", textBegDate.getText().toString()
					+ textBegTime.getText().toString()
				);
				// Calendar months are 0-based, hence the +1. No zero padding is applied, which
				// matches the begin date text written by updateDisplay.
				b.putString("end", end.get(Calendar.YEAR) + "-" + (end.get(Calendar.MONTH) + 1) + "-" + end.get(Calendar.DAY_OF_MONTH) + " "
					+ textEndTime.getText().toString()
				);
				intent.putExtras(b);
				SettingMapTimeActivity.this.setResult(RESULT_OK,intent);
				SettingMapTimeActivity.this.finish();
			}
		});
		

		
		// BindDisplay must come after the text views are looked up because it writes to them.
		// updateDisplay then redraws from the fields, rewriting any saved text in the same format
		// and saving it again.
		BindDisplay();
		updateDisplay();
		
    }
    
	/**
	 * Builds the picker for a request id. Under the managed-dialog API the dialog is created on
	 * its first showDialog and reused afterwards, so the starting values given here are the field
	 * values at first opening. The time pickers use 24-hour mode, and an unknown id yields null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
        switch (id) {
        case BEG_DATE_DIALOG:
        	dialog = new DatePickerDialog(this, 
        			   bDateSetListener, 
        			   bYear, bMonth, bDay); 
        	break;
        case BEG_TIME_DIALOG:
        	dialog = new TimePickerDialog(this,
        			bTimeSetListener,
        			bHour, bMinute, true);
        	break;
        case END_DATE_DIALOG:
        	dialog = new DatePickerDialog(this, 
        			   eDateSetListener, 
        			   eYear, eMonth, eDay); 
        	break;
        case END_TIME_DIALOG:
        	dialog = new TimePickerDialog(this,
        			eTimeSetListener,
        			eHour, eMinute, true);
        	break;
    	default:
			dialog = null;
        	break;
		}
        return dialog;
	}
    
    /**
     * 绑定数据显示到界面控件上
     */
    private void BindDisplay(){
    	try {
    		SharedPreferences headerSettings = PreferenceManager.getDefaultSharedPreferences(getApplication());
    		// The saved date has the form year-month-day plus a trailing space, as written by
    		// updateDisplay. The month is stored 1-based and turned back to 0-based, and the space
    		// is stripped before the day is parsed. Times are split on the colon.
    		String temStr = headerSettings.getString("textBegDate", "");
        	if (temStr != ""){
                this.textBegDate.setText(temStr);
                this.bYear=Integer.parseInt(temStr.split("-")[0]);
                this.bMonth=Integer.parseInt(temStr.split("-")[1]) - 1;
                this.bDay= Integer.parseInt(temStr.split("-")[2].replace(" ", ""));
        	}
        	temStr = headerSettings.getString("textBegTime", "");
        	if (temStr != ""){
                this.textBegTime.setText(temStr);
                this.bHour=Integer.parseInt(temStr.split(":")[0]);
                this.bMinute=Integer.parseInt(temStr.split(":")[1]);
        	}
        	temStr = headerSettings.getString("textEndTime", "");
        	if (temStr != ""){
                this.textEndTime.setText(temStr);
                this.eHour=Integer.parseInt(temStr.split(":")[0]);
                this.eMinute=Integer.parseInt(temStr.split(":")[1]);
        	}
        	// At this point temStr holds the end time text, so only a missing end time triggers
        	// this redraw; onCreate redraws afterwards in every case.
        	if (temStr == ""){
            	updateDisplay();
            }
    	} catch (Exception e) {
    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplication());
    		sp.edit().putString("textBegDate", "").commit();
    		sp.edit().putString("textBegTime", "").commit();
    		sp.edit().putString("textEndDate", "").commit();
    		sp.edit().putString("textEndTime", "").commit();
        	updateDisplay();
		}
    }

    /**
     * 显示并保存所选时间
     */
    private void updateDisplay() {
		// The pattern "00" pads hours and minutes to two digits, so 7 becomes 07 and times read
		// HH:mm. The date parts are left unpadded.
		DecimalFormat df = new DecimalFormat("00");
		this.textBegDate.setText(
            new StringBuilder()
                    // Month is 0 based so add 1
                    .append(bYear).append("-").append(bMonth + 1).append("-").append(bDay).append(" "));
		
		this.textBegTime.setText(
			new StringBuilder()
				.append(df.format(bHour)).append(":")
				.append(df.format(bMinute)));

		this.textEndTime.setText(
			new StringBuilder()
				.append(df.format(eHour)).append(":")
				.append(df.format(eMinute)));
		
		// Saves the three texts under the keys BindDisplay reads, using a separate editor and a
		// synchronous commit for each key.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplication());
		sp.edit().putString("textBegDate", (String)this.textBegDate.getText()).commit();
		sp.edit().putString("textBegTime", (String)this.textBegTime.getText()).commit();
		sp.edit().putString("textEndTime", (String)this.textEndTime.getText()).commit();
		
    }

}
