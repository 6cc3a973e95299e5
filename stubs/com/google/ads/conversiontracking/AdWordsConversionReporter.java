/*
 * Stand-in for the AdWords conversion reporter, which these machines cannot reach: it keeps the
 * reports.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {

    static final String TAG = "ConversionStandIn";
    static final List<String> sReports = new ArrayList<>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        String report = conversionId + "/" + label + " " + value + (isRepeatable ? " repeatable" : "");
        sReports.add(report);
        Log.d(TAG, "conversion " + report);
    }
}
