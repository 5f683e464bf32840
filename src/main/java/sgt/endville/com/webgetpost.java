/*
 * Wraps one Apache HttpClient per instance, with 60-second connection and socket timeouts, and
 * offers a GET with query parameters, a URL-encoded form POST and a multipart POST with an
 * optional file. Each request first checks for an active network. Each returns the response body
 * on HTTP 200 and the string "E" when there is no network, the status is anything else, or an
 * exception is thrown. doFilter is a separate text helper that strips certain characters.
 */
package sgt.endville.com;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class webgetpost {
	private HttpParams httpParams;
	private HttpClient httpClient;
	private Context context;
	 
	public webgetpost(Context context) {
		  this.context = context;
		  httpClient = getHttpClient();
	}
	 
	/**
	 * Replaces both the params and client fields each time it is called; the constructor calls it
	 * once, and the request methods reuse that client.
	 */
	public HttpClient getHttpClient() {
		httpParams = new BasicHttpParams(); 
	
		httpClient = new DefaultHttpClient(httpParams);
		// 60 * 1000 = 60000 ms for both the connection and socket timeouts.
		httpClient.getParams().setParameter("http.connection.timeout",60*1000);
		httpClient.getParams().setParameter("http.socket.timeout",60*1000);
	
		return httpClient;
    }
	
	
	public String doGet(String url, Map params) {
		
		if (isConnectNet()) {
				
			// Each entry is appended as "&key=value" using its toString, in the map's iteration
			// order. The first "&" then becomes "?", so {a=1, b=2} yields "?a=1&b=2". An empty map
			// leaves the URL unchanged.
			String paramStr = "";
			
			Iterator iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				paramStr += "&" + key + "=" + val;
			}
			if (!paramStr.equals("")) {
				paramStr = paramStr.replaceFirst("&", "?");
				url += paramStr;
			}
			
			HttpGet httpRequest = new HttpGet(url);
			String strResult = "E";
			try {
				    HttpResponse httpResponse = httpClient.execute(httpRequest);
				    if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}else{strResult = "E";}
	
			} catch (ClientProtocolException e) {
				return "E";
			} catch (IOException e) {
				return "E";
			} catch (Exception e) {
				return "E";
			}
			
			return strResult;
			
		} else {
			return "E";
		}
	}
	 
	public String doPost(String url, List<NameValuePair> params) {
	 
		if (!isConnectNet()) {return "E";}
	 
		String strResult = "E";
			
		try {
	
			HttpPost httpRequest = new HttpPost(url);
			// Parameters are form-encoded as UTF-8.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				
			// Expired pooled connections are dropped before reusing the shared client.
			httpClient.getConnectionManager().closeExpiredConnections();				 
			 HttpResponse httpResponse = httpClient.execute(httpRequest);
	
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
	
			    strResult = EntityUtils.toString(httpResponse.getEntity());
			}
	
		} catch (ClientProtocolException e) {
	
		} catch (IOException e) {
			 
		} catch (Exception e) {
			 
		}
		return strResult;
	}
	 
	 
	public String doPost2(String url, List<NameValuePair> params, String uploadFile) {
		 
		
		if (!isConnectNet()) {return "E";}
		
		String strResult = "E";
		
		try {
	
	
			HttpPost httpRequest = new HttpPost(url);			
			
			
			 MultipartEntity mpEntity = new MultipartEntity();
			
			
			// Each name-value pair becomes a UTF-8 text part under the same name.
			for (int i = 0; i < params.size(); i++) {
				mpEntity.addPart(params.get(i).getName(), new StringBody(params.get(i).getValue(), Charset.forName("UTF-8"))); 
			}
			 
			 // A blank or whitespace-only path sends no file. Otherwise the file is attached as
			 // the part "pic".
			 if(!uploadFile.trim().equals(""))
			 {
				 ContentBody cbFile = new FileBody(new File(uploadFile)); 
				 mpEntity.addPart("pic", cbFile);
				 
			 }
			 
			 
			 
		
			 
			 httpRequest.setEntity(mpEntity);
			 
			 httpClient.getConnectionManager().closeExpiredConnections();				 
			 HttpResponse httpResponse = httpClient.execute(httpRequest);
			 
			 
			 if (httpResponse.getStatusLine().getStatusCode() == 200) {
	
			    strResult = EntityUtils.toString(httpResponse.getEntity());
			}else{strResult = "E";}	
	
		} catch (ClientProtocolException e) {
	
		} catch (IOException e) {
			 
		} catch (Exception e) {
			 
		}
		return strResult;
	}
	
	/**
	 * Removes CR, LF, backslashes, slashes, parentheses and "&nbsp;", so "a/(b)\r\n" becomes "ab".
	 */
	public String doFilter(String Content) {
		return Content.replace("\r", "").replace("\n", "").replace("\\", "")
				.replace("/", "").replace("(", "").replace(")", "")
				.replace("&nbsp;", "");
	}
	 
	 
	private boolean isConnectNet() {
		
		
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false; 
	}
	

}
