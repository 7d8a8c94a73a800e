package com.norroren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MdotmReceiver extends BroadcastReceiver {
   
    @Override
    public void onReceive(Context context, Intent intent) {
        String ref;
       
        try {
            // Get referrer from the broadcast intent
            ref = intent.getStringExtra("referrer");            
           
            if (ref == null) {
                ref = "null_referrer_found";
            }
        }
        catch (Exception e) {
            ref = "exception_found_retrieving_referrer";
        }
      
        try {
            // Get device id (from Android 10 apps may not read it: the SecurityException ends here)
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceid = manager.getDeviceId();
            if (deviceid == null)
                {
                    deviceid = "null_deviceid";
                }

            // Make the HTTP call to referrer server
            String package_name = context.getPackageName();
            if (package_name == null)
                {
                    package_name = "null_package";
                }

            String url = "http://ads.mdotm.com/ads/receiver.php?referrer=" + URLEncoder.encode(ref) + "&package=" + URLEncoder.encode(package_name) + "&deviceid=" + URLEncoder.encode(deviceid);
            final HttpClient client = new DefaultHttpClient();
            final HttpGet request = new HttpGet(url);
            // Android refuses network calls on the main thread: the call runs on its own thread,
            // and the broadcast stays open until it is done.
            final PendingResult result = goAsync();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        client.execute(request);
                    } catch (Exception e) {
                    } finally {
                        client.getConnectionManager().shutdown();
                        result.finish();
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }
}
