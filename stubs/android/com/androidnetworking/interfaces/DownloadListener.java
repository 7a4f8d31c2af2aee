// Part of the com.androidnetworking stand-in (see AndroidNetworking): what a download reports.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
