/*
 * Checks for a new release and can download it. onCreate starts a background thread that posts the
 * server reply to the UI-thread handler as message 1. If the reply names a different version, the
 * handler stores purl and shows the update button. A tap on that button starts a second thread
 * that streams the file to disk and posts progress (2), completion (3) or failure (4). All view
 * updates happen in the handler, never on the worker threads.
 */
package sgt.endville.com;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import sgt.endville.com.util.ApplicationUtil;

/**
 * Asks the server (m=ver) for the released version. When it differs from the installed
 * versionName the version, date and notes are shown with an update button that downloads purl
 * into the app's files directory. The FLAG/INFO extras of the notification are not read.
 */
public class update extends Activity implements View.OnClickListener{
	Context context;
	Button btn_update, btn_cancle;
	TextView tv_updateinfo, Tv_rq_seek;
	View Rl_seekbar;
	/**
	 * Stays empty unless the reply names a different version. The update button, and so the
	 * download, is reachable only after that.
	 */
	String purl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update);
		context = this.getApplicationContext();
		tv_updateinfo = (TextView)findViewById(R.id.tv_updateinfo);
		btn_update = (Button)findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		// Hidden until message 1 reports a version that differs from the installed one.
		btn_update.setVisibility(View.GONE);
		btn_cancle = (Button)findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(this);
		Rl_seekbar = findViewById(R.id.Rl_seekbar);
		Rl_seekbar.setVisibility(View.GONE);
		Tv_rq_seek = (TextView)findViewById(R.id.Tv_rq_seek);

		// The network request runs off the UI thread. Its result, possibly null, goes to the
		// handler as what 1 with the JSON in obj.
		new Thread() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				message.obj = getVersion();
				handler.sendMessage(message);
			}
		}.start();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancle) {
			finish();
		} else if (v.getId() == R.id.btn_update) {
			final URL url;
			Rl_seekbar.setVisibility(View.VISIBLE);
			try {
				// If purl cannot be parsed, the progress row shows an error and the button stays
				// enabled, so no thread is started.
				url = new URL(purl);
			} catch (MalformedURLException e) {
				Tv_rq_seek.setText(ApplicationUtil.getResourcesText(context, R.string.update_cwurl));
				return;
			}
			// Disabled so a second tap cannot start a parallel download. Only a failure (message
			// 4) enables it again.
			btn_update.setEnabled(false);
			Tv_rq_seek.setText(ApplicationUtil.getResourcesText(context, R.string.update_jd) + "0%");
			new Thread() {
				public void run() {
					download(url);
				}
			}.start();
		}
	}

	/**
	 * The server's reply as JSON, or null when the request or the JSON failed. Runs off the UI
	 * thread.
	 */
	private JSONObject getVersion() {
		webgetpost wp = new webgetpost(context);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "ver"));
		// Any failure to turn the reply into JSON is caught below and becomes null.
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		try {
			return new JSONObject(result);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Saves the file under its last path segment in getFilesDir(), sending what 2 (arg1 = percent)
	 * while it reads, 3 when done and 4 on failure.
	 */
	private void download(URL url) {
		try {
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(60*1000);
			conn.setReadTimeout(60*1000);
			// A non-200 status counts as a failure and ends up as message 4 in the catch.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// The length is -1 when the server does not send one. The percentage then stays 0
			// until message 3 sets 100%.
			int total = conn.getContentLength();
			// The last path segment becomes the file name, so a path ending in /app.apk is saved
			// as app.apk. An empty segment falls back to update.apk.
			String name = new File(url.getPath()).getName();
			if (name.length() == 0) name = "update.apk";
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(new File(getFilesDir(), name));
			byte[] buf = new byte[8192];
			int n, done = 0, last = -1;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				// The multiplication is done in long so done*100 cannot overflow int on large
				// files. For example, 4096 of 8192 bytes gives 50.
				int percent = total > 0 ? (int)(done * 100L / total) : 0;
				// Only changed values are posted, so there are at most about 101 progress messages
				// however small the reads are.
				if (percent != last) {
					last = percent;
					handler.sendMessage(handler.obtainMessage(2, percent, 0));
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			handler.sendEmptyMessage(3);
		} catch (Exception e) {
			handler.sendEmptyMessage(4);
		}
	}

	private String getVersionName() throws Exception {
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}

	/**
	 * The handler is created while the activity is constructed on the main thread. It therefore
	 * handles messages on that thread, where changing views is allowed.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null obj from a failed request throws NullPointerException at getString and
				// lands in the same catch.
				JSONObject json = (JSONObject)msg.obj;
				try {
					// A missing pver throws here, while purl, pdate and pinfo use optString and
					// become empty strings when absent.
					String pver = json.getString("pver");
					// This is an exact string comparison, so any difference, older or newer,
					// offers the update.
					if (pver.equals(getVersionName())) {
						throw new Exception("same version");
					}
					purl = json.optString("purl");
					tv_updateinfo.setText(ApplicationUtil.getResourcesText(context, R.string.update_fbbb) + pver + "\n"
							+ ApplicationUtil.getResourcesText(context, R.string.update_fbrq) + json.optString("pdate") + "\n"
							+ ApplicationUtil.getResourcesText(context, R.string.update_bbsm) + "\n" + json.optString("pinfo"));
					btn_update.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					// no reply, bad JSON or the installed version
					tv_updateinfo.setText(ApplicationUtil.getResourcesText(context, R.string.update_zwgx));
					btn_update.setVisibility(View.GONE);
				}
				break;
			case 2:
				Tv_rq_seek.setText(ApplicationUtil.getResourcesText(context, R.string.update_jd) + msg.arg1 + "%");
				break;
			case 3:
				Tv_rq_seek.setText(ApplicationUtil.getResourcesText(context, R.string.update_jd) + "100%");
				break;
			case 4:
				Tv_rq_seek.setText(ApplicationUtil.getResourcesText(context, R.string.update_hqwjcc));
				// Lets the user retry after a failed download.
				btn_update.setEnabled(true);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
