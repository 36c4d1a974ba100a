package com.utility.app.lock.messaging;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when
     * the InstanceID token is initially generated so this is where you would
     * retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.a().c();
        // Only the event is logged, never the token value.
        Log.d(TAG, "Refreshed token");
        // Runs on every token change, including the first time a token is generated.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Hook for passing the refreshed token on; currently does nothing.
     *
     * @param token
     *            The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
