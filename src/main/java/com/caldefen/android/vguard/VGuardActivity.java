package com.caldefen.android.vguard;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.caldefen.android.VGuardImpl;

/**
 * Initializes the protection object, forwards pause and resume to it, and listens for one local
 * broadcast action.
 */
public class VGuardActivity extends Activity {
	
	//   Encoded string data
    public static final byte[] encodedBytes;
    /**
     * seed is mutable and selects the filter action in onCreate, so changing it changes which
     * broadcast the receiver hears.
     */
    public static int seed;
    
    static {
        seed = 67;
        encodedBytes = (new byte[] { 3, -120, 0, -53, 14, -47, 19, -18, 13, 34, -35, -18, 10, -14, 12, -12, -6, 10, 5, -21, 74, -52, -14, 9, -15, 2, 5, 4, 53, -73, 14, -15, 19, -18, 13, 53, -25, -36, -6, 4, -11, 10 });
    }

    //   Variables
    public VGuard mVGuard;
    public ActivityLifecycleHook lifecycleHook;
    public VGuardBroadcastReceiver receiver = null;

    /**
     * Size 26 - 12*lengthKey must be positive, so lengthKey is at most 2. The first byte is 86 + 32*valueKey,
     * and each next byte subtracts encodedBytes[index] + 1, with index starting at 4 + 13*indexKey.
     */
    public static String decodeString(int indexKey, int valueKey, int lengthKey) {
        
        int index = (4 + (13 * indexKey));
        final int size = (26  - (12 * lengthKey));
        int value = (86 + (32 * valueKey));
        final byte[] bytes = new byte[size];
        final int last = (size - 1);
        int position = 0;
        
        while(true) {
            
            bytes[position] = (byte) value;
            
            if(position == last)
                return new String(bytes, 0);
            
            value = value - encodedBytes[index] - 1;
            index++;
            position++;
        }
    }

    public void onCreate(Bundle bundle) {
        
        /*
         Called when the activity is first created.
         */
        super.onCreate(bundle);
        
        /*
         Check if the current device version is at least 8
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            
            // Below API 8 nothing is set up, so mVGuard stays null and pause/resume forwarding is
            // skipped.
            try {
                // If this or a later step throws, the remaining fields stay null. A null receiver
                // makes onDestroy skip unregistering.
                this.mVGuard = VGuardImpl.initialize(this);
                this.lifecycleHook = new ActivityLifecycleHook((VGuardImpl) mVGuard);
                
                receiver = new VGuardBroadcastReceiver(this);
                
                
                // seed & 5 is 67 & 5 = 1 and encodedBytes[2] is 0, so this is decodeString(1, 1,
                // 0). It builds 26 bytes, reading encodedBytes[17] through [41], the last element.
                LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(decodeString(seed &5, seed & 5, encodedBytes[2]+0).intern()));
            
                return;
                
            } catch (Exception e) {
                
                decodeString(encodedBytes[2], encodedBytes[2]+0, encodedBytes[2]+1).intern();
                decodeString(encodedBytes[2], encodedBytes[2]+0, encodedBytes[2]+1).intern();
                onVGuardException(e);
                return;
            }
        }
    }
    
    public void onDestroy() {
        

        // Unregisters before super.onDestroy, and only if onCreate got as far as creating the
        // receiver.
        if(receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        
        super.onDestroy();
    }

    public void onPause() {
        
        /*
         Called when an activity goes to the background but is still partially visible.
         */
        super.onPause();
        
        /*
         Notify the VGuard object of the pause
         */
        if (mVGuard != null) {
            
            mVGuard.onPause(lifecycleHook);
        }
    }

    public void onResume() {
        
        /*
         Called when activity is now visible to the user.
         */
        super.onResume();
        
        /*
         Notify the VGuard object of the resume
         */
        if (mVGuard != null) {
            
            mVGuard.onResume(lifecycleHook);
        }
    }

    public void onVGuardException(Exception exception) {

    }
}
