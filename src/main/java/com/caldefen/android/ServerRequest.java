package com.caldefen.android;

import android.content.Context;
import android.os.Handler;
import android.text.Html;

public class ServerRequest implements Cloneable, Comparable {
    public String message;
    public String title;
    public String buttonText;
    public int priority;
    public int originalPriority = -1;
    public Handler handler;
    public Runnable dismissTask;
    public int basePriority;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ServerRequest) {
            try {
                ServerRequest serverRequest = (ServerRequest) o;
                boolean flag;
                if (serverRequest.priority == priority || serverRequest.originalPriority == priority)
                    flag = true;
                else
                    flag = false;


                if (flag && serverRequest.title.equals(title) && serverRequest.message.equals(message))
                    return true;
            }
            catch (Exception e) {
                ServerRequest.decodeDialogString(keyBytes[26],
                        keyBytes[17] - 1, keyBytes[17]).intern();
                e.getMessage();
            }
        }

        return false;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int compareTo(Object o) {
        ServerRequest serverrequest = (ServerRequest) o;
        if (serverrequest != null && priority < serverrequest.priority)
            return -1;
        else if (serverrequest != null && priority == serverrequest.priority)
            return 0;
        else
            return 1;
    }


    public static final String TAG = ServerRequest.class.getSimpleName();
    public Context context;

    public ServerRequest(Context context, int priority, String title, String message, String buttonText) {
        this.context = context;
        this.priority = priority;
        basePriority = priority;
        this.title = title;
        if (message != null)
            this.message = Html.fromHtml(message).toString();
        this.buttonText = buttonText;
        handler = new Handler(this.context.getMainLooper());
        dismissTask = new DialogDisplayTask(this);
    }

    @Override
    public int hashCode() {
        // Only title and message: equals also matches requests whose priority differs.
        int prime;

        if (message == null)
            prime = 0;
        else
            prime = message.hashCode();
        int factor = (prime + 31) * 31;

        if (title == null)
            prime = 0;
        else
            prime = title.hashCode();

        return factor + prime;
    }


    @Override
    public String toString() {
        StringBuilder str = new StringBuilder().append(title)
                .append(decodeDialogString(keyBytes[10], keyBytes[9], keyBytes[17] - 1).intern())
                .append(message)
                .append(decodeDialogString(keyBytes[16] - 1, keyBytes[18], keyBytes[17] - 1).intern())
                .append(priority)
                .append(decodeDialogString(keyBytes[17] - 1, keyBytes[9], keyBytes[17] - 1).intern())
                .append(buttonText);
        return str.toString();
    }

    public static Context getContext(ServerRequest request) {
        return request.context;
    }

    public static Handler clearHandler(ServerRequest request, Handler handler) {
        request.handler = null;
        return null;
    }

    public static Runnable clearDismissTask(ServerRequest request, Runnable runnable) {
        request.dismissTask = null;
        return null;
    }

    public static String getTag() {
        return TAG;
    }

    public static String getButtonText(ServerRequest request) {
        return request.buttonText;
    }

    public static Handler getHandler(ServerRequest request) {
        return request.handler;
    }

    public static Runnable getDismissTask(ServerRequest request) {
        return request.dismissTask;
    }

    public static DialogListener getListener(ServerRequest request) {
        return null;
    }

    public static String getMessage(ServerRequest request) {
        return request.message;
    }

    public static String getTitle(ServerRequest request) {
        return request.title;
    }

    public static final byte[] keyBytes = {};

    public static String decodeDialogString(int offset, int lengthSeed, int valueSeed) {
        final int length = 15 - lengthSeed;
        int index = 26 - offset;
        final byte[] keyBytes = ServerRequest.keyBytes;
        int value = valueSeed * 54 + 32;
        final byte[] array = new byte[length];
        int position = 0;
        while(true) {
            index++;
            final int next = position + 1;
            array[position] = (byte) value;
            if (next == length) {
                return new String(array, 0);
            }
            value = value - keyBytes[index] + 12;
            position = next;
        }
    }

    public interface DialogListener {}
}
