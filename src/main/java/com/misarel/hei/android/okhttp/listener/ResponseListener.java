package com.misarel.hei.android.okhttp.listener;

/**
 * Answer of an HttpRequest: the body and no exception on a 2xx answer, else the exception (and
 * the body, where the server sent one).
 */
public interface ResponseListener {
    void onResponse(String data, Exception e);
}
