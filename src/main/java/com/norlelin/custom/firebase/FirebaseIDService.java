/*
 * Handles Firebase instance-ID token refreshes: it fetches the current token and passes it to
 * Global.StoreFileToAppCache under the name "device_token". Any exception thrown while fetching or
 * storing is caught with no further action.
 */
package com.norlelin.custom.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.norlelin.custom.Global;

public class FirebaseIDService extends FirebaseInstanceIdService{

    @Override
    public void onTokenRefresh() {
    	
        String refreshedToken="";
        Log.d("myFirebase","myFirebase-onTokenRefresh");
		
    	try {
    		refreshedToken = FirebaseInstanceId.getInstance().getToken();
        	sendRegistrationToServer(refreshedToken);
		} catch (Exception e) {}
    }
    private void sendRegistrationToServer(String devicetoken) {
    	 
    	// The service itself is the Context used for the app cache write.
    	Global.StoreFileToAppCache(this, devicetoken, "device_token");
	}
}
