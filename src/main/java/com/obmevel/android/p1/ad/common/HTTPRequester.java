/*
 * Performs one JSON POST to a list of hosts with a gzip-compressed body and unpacks the server's
 * code, msg and data envelope. Callers set hosts, path and body, call execute, then read
 * getResponseBody or one of the parse methods, which work on mResponseBody and so need execute to
 * have filled it. Failures come out as plain Exceptions, thrown undeclared from execute and
 * getResponseData through @SneakyThrows.
 */
package com.obmevel.android.p1.ad.common;

import android.content.Context;

import com.obmevel.android.p1.ad.model.DataResult;
import com.obmevel.android.p1.ad.model.ListDataResult;
import com.obmevel.android.p1.common.http.HTTPHelper;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.GzipUtils;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.obmevel.android.p1.common.utils.SystemUtils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.SneakyThrows;

public class HTTPRequester {

    public final String TAG;

    /**
     * Null until setTargetHosts runs, and that setter accepts only a non-empty array.
     */
    public String[] mTargetHosts = null;
    public String mRequestPath = null;
    public String mRequestBody = null;
    public String mResponseBody = null;

    public final Context mContext;

    public HTTPRequester(Context context, String logTAG) {
        this.mContext = context;
        this.TAG = logTAG;
    }

    @SneakyThrows
    public void execute() {
        // Hosts are checked before network state, so an instance with no hosts fails the same way
        // offline or online.
        if (ObjUtils.empty(mTargetHosts)) {
            throw new Exception("empty hosts");
        }

        if (!SystemUtils.isNetworkAvailable(mContext)) {
            throw new Exception("network unavailable");
        }

        HTTPHelper httpHelper = HTTPHelper.get(mContext);
        httpHelper.setHosts(mTargetHosts);
        httpHelper.setPath(mRequestPath);
        // These headers are set even when no body was given, in which case no body is handed to
        // HTTPHelper.
        httpHelper.putRequestHeader("Content-Type", "application/json");
        //--服务器解压
        httpHelper.putRequestHeader("Content-Encoding", "gzip");
        //--服务器压缩
        httpHelper.putRequestHeader("Accept", "application/json");
        httpHelper.putRequestHeader("Accept-Encoding", "gzip");

        if (mRequestBody != null) {
            LOG.i(TAG, "request: hosts=" + ObjUtils.join(mTargetHosts) + ", path=" + mRequestPath + ", body=" + mRequestBody);
            byte[] reqUncompressed = mRequestBody.getBytes(StandardCharsets.UTF_8);
            // The body is compressed from its UTF-8 bytes to match the Content-Encoding header set
            // above.
            byte[] reqCompressed = GzipUtils.compress(reqUncompressed);
            httpHelper.setRequestBody(reqCompressed);
        }

        long begin = System.currentTimeMillis();
        HTTPHelper.Result result = httpHelper.post();
        long cost = System.currentTimeMillis() - begin;

        if (HTTPHelper.SUCCEED(result)) {
            String host = HTTPHelper.getTargetHost(result);

            byte[] respCompressed = HTTPHelper.getResponseBody(result);
            if (!ObjUtils.empty(respCompressed)) {
                // The bytes from HTTPHelper are decoded as UTF-8 text as they stand.
                mResponseBody = new String(respCompressed, StandardCharsets.UTF_8);
                if (ObjUtils.empty(mResponseBody)) {
                    throw new Exception("no response from server");
                }

                LOG.i(TAG, "response: hosts=" + ObjUtils.join(mTargetHosts) + ", path=" + mRequestPath + ", body=" + mResponseBody);
                // Long bodies are shortened in the debug line: a 5000-character reply logs as too
                // large(5000), while one of 4096 characters or fewer is logged whole.
                LOG.d(TAG, "[" + mRequestPath + "] http(POST JSON) done, host=" + host + ", ms=" + cost + ", resp="
                        + (mResponseBody.length() > 4096 ? ("too large(" + mResponseBody.length() + ")") : mResponseBody));
            } else {
                // An empty reply is not an error here; mResponseBody keeps its previous value,
                // which is null on a fresh instance.
                LOG.d(TAG, "[" + mRequestPath + "] http(POST JSON) done, host=" + host + ", ms=" + cost + ", resp=none");
            }
        } else {
            // Any unsuccessful result throws, with the result's text appended to the message.
            throw new Exception("http(POST JSON) failed: " + result);
        }
    }

    public String getResponseBody() {
        return mResponseBody;
    }

    @SneakyThrows
    public <T> T getResponseData(Type type) {
        // A null response body yields a null DataResult, which fails as no response.
        DataResult<T> dataResult = GSONUtils.fromJson(mResponseBody, type);

        if (dataResult == null) {
            throw new Exception("no response from server");
        }
        // Code 0 means success; any other code throws, so code 1001 with msg busy gives remote
        // server error(1001 busy).
        if (dataResult.code != 0) {
            throw new Exception("remote server error(" + dataResult.code + " " + dataResult.msg + ")");
        }
        // data can still be null when the code is 0, and callers get that null back.
        return dataResult.data;
    }

    public <T> List<T> getResponseListData(Type type) throws Exception {
        // type has to describe a ListDataResult, because the parsed value is assigned to one; a
        // Type for another class makes that assignment throw ClassCastException.
        ListDataResult<T> dataResult = GSONUtils.fromJson(mResponseBody, type);

        if (dataResult == null) {
            throw new Exception("no response from server");
        }
        if (dataResult.code != 0) {
            throw new Exception("remote server error(" + dataResult.code + " " + dataResult.msg + ")");
        }
        return dataResult.data;
    }

    public void setRequestBody(String body) {
        this.mRequestBody = body;
    }

    public void setRequestPath(String path) {
        this.mRequestPath = path;
    }

    /**
     * An empty array is rejected here, so a host list set through this method is never empty.
     */
    public void setTargetHosts(String[] targetHosts) {
        if (ObjUtils.empty(targetHosts)) {
            throw new IllegalArgumentException("empty target hosts");
        }

        this.mTargetHosts = targetHosts;
    }

}
