/*
 * Drives one fingerprint prompt on Android M and later: startAuthentication asks
 * FingerprintManager to authenticate, and the system then calls the four callback methods, which
 * update the icon and status text and, after a short delay, tell the ResultListener. Every
 * drawable, colour and string is looked up by name in FingerprintAuth.packageName rather than
 * through generated ids. showMessage shows a warning and schedules resetHintRunnable to restore
 * the hint 1600 ms later, and success removes that pending reset. cancel sets a flag so that a
 * later error callback is neither shown nor passed on. The Factory holds the context and manager,
 * so callers supply only the views and a listener.
 */
package app.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.FingerprintManager.AuthenticationResult;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrinix.digx.mobile.android.plugins.fingerprintauth.FingerprintAuth;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback
{

    public final FingerprintManager fingerprintManager;
    public final ImageView icon;
    public final TextView statusText;
    public final ResultListener listener;
    public final Context context;

    /**
     * Created anew by each startAuthentication and cleared by cancel; null means there is nothing
     * to cancel.
     */
    public CancellationSignal cancellationSignal;
    /**
     * Set by cancel so that onAuthenticationError stays silent; each startAuthentication clears it
     * again.
     */
    public boolean cancelled;
    /**
     * Counts rejected fingerprints; no method here resets it, so the count carries across
     * startAuthentication calls on the same handler.
     */
    public int failedAttempts = 0;


    /**
     * Static, so it is shared by every handler; the success callback stores the result here and
     * its delayed runnable reads it back.
     */
    public static AuthenticationResult lastResult;

    public interface ResultListener
    {
        void onSuccess(AuthenticationResult result);

        void onError(CharSequence error);
    }

    public static class Factory {
        public final FingerprintManager fingerprintManager;
        public final Context context;

        public Factory(Context context, FingerprintManager fingerprintManager)
        {
            this.fingerprintManager = fingerprintManager;
            this.context = context;
        }

        public FingerprintHandler create(ImageView icon, TextView statusText, ResultListener listener)
        {
            return new FingerprintHandler(context, fingerprintManager, icon, statusText, listener);
        }
    }

    public FingerprintHandler(Context context, FingerprintManager mgr, ImageView icon,
                               TextView statusText, ResultListener listener)
    {
        this.fingerprintManager = mgr;
        this.icon = icon;
        this.statusText = statusText;
        this.listener = listener;
        this.context = context;
    }

    public static AuthenticationResult getLastResult()
    {
        return lastResult;
    }

    public void startAuthentication(FingerprintManager.CryptoObject crypto)
    {
        // Without hardware or an enrolled fingerprint, nothing starts and the listener is never
        // called, so the caller gets no result at all.
        if (!isAvailable())
        {
            return;
        }
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        // This handler is passed as the callback object, so the system reports progress through
        // the methods overridden below.
        fingerprintManager.authenticate(crypto, cancellationSignal, 0 , this, null);
        // getIdentifier returns 0 when no resource of that name and type exists in the given
        // package.
        int imageResourceId = context.getResources().getIdentifier("ic_fp_40px", "drawable", FingerprintAuth.packageName);
        icon.setImageResource(imageResourceId);
    }

    /**
     * Puts back the hint colour, the hint text and the default icon after a message has been
     * shown.
     */
    public Runnable resetHintRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            int colorResourceId = context.getResources().getIdentifier("hint_color", "color", FingerprintAuth.packageName);
            statusText.setTextColor(statusText.getResources().getColor(colorResourceId, null));
            int hintResourceId = context.getResources().getIdentifier("fingerprint_hint", "string", FingerprintAuth.packageName);
            statusText.setText(statusText.getResources().getString(hintResourceId));
            int imageResourceId = context.getResources().getIdentifier("ic_fp_40px", "drawable", FingerprintAuth.packageName);
            icon.setImageResource(imageResourceId);

        }
    };

    public final void showMessage(CharSequence message)
    {
        int errorImageResourceId = context.getResources().getIdentifier("ic_fingerprint_error", "drawable", FingerprintAuth.packageName);
        icon.setImageResource(errorImageResourceId);
        statusText.setText(message);
        int colorResourceId = context.getResources().getIdentifier("warning_color", "color", FingerprintAuth.packageName);
        statusText.setTextColor(statusText.getResources().getColor(colorResourceId, null));
        // Removing any pending reset first restarts the 1600 ms wait from the newest message, so
        // each message stays visible for the full time.
        statusText.removeCallbacks(resetHintRunnable);
        statusText.postDelayed(resetHintRunnable, 1600);
    }

    public boolean isAvailable()
    {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }


    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString)
    {
        // After cancel, errors are dropped, so neither the message nor the listener fires.
        if (!cancelled)
        {
            showMessage(errString);
            // The listener gets the error 1600 ms later, after the message has been on screen as
            // long as showMessage keeps it there.
            icon.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onError(errString);
                }
            }, 1600);
        }
    }

    @Override
    public void onAuthenticationFailed()
    {
        failedAttempts++;
        int failedResourceId = context.getResources().getIdentifier("fingerprint_not_recognized",
                "string", FingerprintAuth.packageName);
        final int tooManyAttResourceId = context.getResources().getIdentifier("fingerprint_too_many_attempts",
                "string", FingerprintAuth.packageName);
        String error = icon.getResources().getString(tooManyAttResourceId);
        // For example, with maxAttempts at 3, the first two failures show the not-recognised text
        // and the third reports the limit; because the count keeps rising, every later failure
        // reports the limit again.
        if (failedAttempts >= FingerprintAuth.maxAttempts)
        {
            FingerprintAuth.onTooManyAttempts();
            showMessage(error);
            icon.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The listener receives a fixed code here instead of the localized text that
                    // was shown.
                    listener.onError("MAX_ATTEMPTS_EXCEEDED");
                }
            }, 1600);
        }
        else
        {
            showMessage(icon.getResources().getString(failedResourceId));
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
    {
        showMessage(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(AuthenticationResult result)
    {
        // Stored before the delay; the runnable below reads it back through getLastResult, not
        // from the parameter.
        lastResult = result;
        // Cancels a pending hint reset so that the success icon and text are not replaced by the
        // hint.
        statusText.removeCallbacks(resetHintRunnable);
        int drawableSuccessId = context.getResources().getIdentifier("ic_fingerprint_success", "drawable", FingerprintAuth.packageName);
        icon.setImageResource(drawableSuccessId);
        int startColorResourceId = context.getResources().getIdentifier("success_color", "color", FingerprintAuth.packageName);
        statusText.setTextColor(statusText.getResources().getColor(startColorResourceId, null));
        int successResourceId = context.getResources().getIdentifier("fingerprint_success", "string", FingerprintAuth.packageName);
        statusText.setText(statusText.getResources().getString(successResourceId));

        // Success reaches the listener after 1300 ms, a little sooner than the 1600 ms used for
        // errors.
        icon.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onSuccess(getLastResult());
            }
        }, 1300);
    }

}
