/*
 * Gson body whose threats list is written under the key threats.
 */
package com.caldefen.android;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ThreatList {
    @SerializedName("threats")
    @Expose
    public List threats;
}
