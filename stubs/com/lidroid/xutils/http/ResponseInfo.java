// Stand-in for xUtils 2's ResponseInfo: the result handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    /**
     * Only the result is carried; xUtils's ResponseInfo also gives the status code, the headers
     * and resultFormCache.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
