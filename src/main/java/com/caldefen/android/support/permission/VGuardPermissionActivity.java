/*
 * Hosts the system permission dialog for PermissionRequest: onCreate reads the result receiver,
 * permission list and request code from its intent, and either answers at once when everything is
 * held or calls ActivityCompat.requestPermissions. Both paths end in onComplete, which packs the
 * permissions, grant codes and request code into a Bundle, sends it through the receiver with the
 * request code as result code, and finishes the activity. The intent keys come from
 * decodeActivityString and must equal those PermissionRequest writes.
 */
package com.caldefen.android.support.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.os.ResultReceiver;

public class VGuardPermissionActivity extends Activity
{
	  public static int seed = 200;
	  public ResultReceiver mResultReceiver;

	  public static final byte[] encodedBytes = { 3, -27, 26, 126, -12, 12, -6, -5, 9, -1, -11, 5, -2, 4, -21, 1, 16, -1, -18, 23, -14, 11, 3, -17, 13, 0, -22, 3, 11, -12, 0, -14, 13, 1, -10, 7, -22, 18, -14, -3, 1, 3, 12, -18, 12, 10, -18, 12, 5, -22, 18, -14, 13, 1, -10, 7 };

	  /** Decodes an obfuscated string from encodedBytes. */
	  public static String decodeActivityString(int seedKey, int offset, int lengthKey)
	  {
	    // index starts at 44 - offset and advances before each read, so the first step is data[45
	    // - offset]; each next byte is the previous one plus step plus 1, beginning at 114 -
	    // seedKey, for lengthKey + 12 characters.
	    int index = 44 - offset;
	    byte[] data = encodedBytes;
	    int length = lengthKey + 12;
	    int value = 114 - seedKey;
	    byte[] out = new byte[length];
	    int last = length - 1;
	    int pos;
	    if (data == null)
	    {
	      value = index + value + 1;
	      pos = 0;
	    }
	    else {
	      pos = 0;
	    }
	    while (true){
	      index++;
	      out[pos] = (byte)value;
	      if (pos == last)
	        return new String(out, 0);
	      byte step = data[index];
	      pos++;
	      value = value + step + 1;
	    }
	    
	  }

	  private synchronized boolean hasPermissions(String[] permissions)
	  {
	    // A null or empty list counts as all granted, so onCreate answers at once instead of
	    // showing a dialog.
	    if ((permissions != null) && (permissions.length > 0))
	    {
	      for (String permission : permissions)
	      {
	        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
	        {
	          return false;
	        }
	      }
	    }
	    return true;
	  }

	  private synchronized void onComplete(int requestCode, String[] permissions, int[] grantResults)
	  {
	    Bundle bundle = new Bundle();
	    bundle.putStringArray(decodeActivityString(-encodedBytes[12], 41, encodedBytes[11]).intern(), permissions);
	    bundle.putIntArray(decodeActivityString(encodedBytes[21], encodedBytes[25], encodedBytes[25]).intern(), grantResults);
	    bundle.putInt(decodeActivityString(encodedBytes[25], encodedBytes[25] | 0x19, encodedBytes[25]).intern(), requestCode);
	    // The result code sent equals requestCode, which PermissionResultReceiver forwards only
	    // when it is 127.
	    this.mResultReceiver.send(requestCode, bundle);
	    finish();
	  }

	  @Override
	  public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    if (getIntent() != null)
	    {
	      this.mResultReceiver = getIntent().getParcelableExtra(decodeActivityString(encodedBytes[25], -encodedBytes[20], encodedBytes[0]).intern());
	      String[] permissions = getIntent().getStringArrayExtra(decodeActivityString(-encodedBytes[12], 41, encodedBytes[11]).intern());
	      // Defaults to 127 when the extra is missing, matching the only code
	      // onRequestPermissionsResult and the receiver act on.
	      int requestCode = getIntent().getIntExtra(decodeActivityString(encodedBytes[25], encodedBytes[25] | 0x19, encodedBytes[25]).intern(), Const.DEFAULT_CODE);
	      if (hasPermissions(permissions))
      {
	        onComplete(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
	        return;
	      }
	      ActivityCompat.requestPermissions(this, permissions, requestCode);
	      return;
	    }
	    this.finish();
	  }

	  @Override
	  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	  {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    if (requestCode == Const.DEFAULT_CODE)
	      onComplete(requestCode, permissions, grantResults);
	  }
	}
