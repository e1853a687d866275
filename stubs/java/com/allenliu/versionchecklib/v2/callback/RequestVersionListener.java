// Stand-in for AllenVersionChecker v2 (not served by any registry here): told the version answer or the failure.
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {

    /** Returning a UIData would ask for the library's own dialog, which this stand-in does not have. */
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
