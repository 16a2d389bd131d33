package com.caldefen.android.secure.net;

import java.util.List;
import java.util.Map;

/**
 * A server's answer: status code, headers and body.
 */
public class Response {
    public int responseCode;
    public Map<String, List<String>> headers;
    public byte[] response;
}
