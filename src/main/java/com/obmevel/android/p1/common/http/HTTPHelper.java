/*
 * Sends HTTP GET and POST requests and ranged downloads over HttpURLConnection, with host
 * fallback, a single proxy retry and its own following of redirects. A caller sets up an
 * HTTPHelper instance (hosts, path, query parameters, headers, body, timeout, block listener) and
 * then calls post, get or download. Each call creates a fresh HttpContext that gathers the request
 * id, URLs, remote address and response body as control moves through tryHosts or requestUrl, then
 * doRequest or downloadOnce, then openConnection. Failures come back as Error codes instead of
 * exceptions, and post and get copy the Error and context into an immutable Result that the static
 * accessors read without failing on null. Download data is handed to an OnBlockListener chunk by
 * chunk rather than buffered, and doRequest and downloadOnce release the connection in
 * closeResponse when each attempt ends.
 */
package com.obmevel.android.p1.common.http;

import android.content.Context;
import android.net.Uri;

import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.obmevel.android.p1.common.utils.SystemUtils;
import com.obmevel.android.p1.common.utils.TextUtils;

import shared.text.strings.helper.MessageBuilder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP 帮助类//HttpURLConnection
 */
public class HTTPHelper {

    /**
     * Tag passed to every LOG call made by logInfo, logError and logException.
     */
    public static final String TAG = "HTTPHelper";
    /**
     * Counter shared by all instances in the process. Each new HttpContext takes the next value,
     * so ids start at "1" and rise by one per request, and the "[NO:n]" prefix ties together the
     * log lines of one request.
     */
    public static AtomicLong gCounter = new AtomicLong(1);

    // param
    public final Context mContext;
    /**
     * Connect and read timeout in milliseconds. openConnection applies it to every connection and
     * so replaces the 30 second value set in createHttpURLConnection.
     */
    public int mTimeout = DEFAULT_TIMEOUT;
    /**
     * Off by default, so the three log helpers print nothing until setLogEnabled(true) is called.
     */
    public boolean mLogEnabled = false;
    public String[] mHosts = null;
    public String mPath = null;
    /**
     * A LinkedHashMap keeps insertion order, so the query string lists parameters in the order
     * they were added. buildUrl copies this map before adding t and uuid, which leaves it
     * unchanged between requests.
     */
    public Map<String, String> mQueryParameters = new LinkedHashMap<>();
    /**
     * Merged last by buildHeaders, so a header set here replaces the POST defaults of the same
     * name.
     */
    public Map<String, String> mRequestHeaders = new HashMap<>();
    /**
     * Sent only by post(); get() passes no body.
     */
    public byte[] mRequestBody = null;
    /**
     * Passed by download() to downloadOnce, which calls onStart before any onBlock.
     */
    public OnBlockListener mOnBlockListener = null;

    // consts
    private static final int DEFAULT_TIMEOUT = 30 * 1000; // 30秒

    public static final String CONTENT_TYPE_BINARY = "binary/octet-stream";
    public static final String HEADER_CHARSET = "Charset";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_CONTENT_RANGE = "Content-Range";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String HEADER_RANGE = "Range";
    public static final String P_REQUEST_TIME = "t";
    public static final String P_REQUEST_UUID = "uuid";
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    /**
     * Mutable state of a single request. The public methods create a new one per call, the
     * pipeline fills it in, and Result copies it at the end.
     */
    public static class HttpContext {
        /**
         * The id is taken when the object is built, e.g. the first context gets "1" and the next
         * gets "2".
         */
        public String requestId = "" + gCounter.getAndIncrement(); // request id

        public String url = null; // 请求地址

        /**
         * Set by openConnection. It starts equal to url and differs from it once a 301 or 302 has
         * been followed.
         */
        public String realUrl = null; // 实际请求地址

        /**
         * Filled only by doRequest, and only for a 2xx status.
         */
        public byte[] responseBody = null;

        /**
         * The host string from mHosts or the authority of a given URL, as written by the caller,
         * not a resolved socket address.
         */
        public String remoteAddr = null; // 远程地址

        @Override
        public String toString() {
            // Prints only the id, e.g. "HttpContext(7)".
            StringBuilder b = new StringBuilder();
            b.append("HttpContext(");
            b.append(requestId);
            b.append(")");

            return b.toString();
        }
    }


    /**
     * Holds the open connection and streams that openConnection returns. The caller must pass it
     * to closeResponse once it has read the body.
     */
    public static class HttpResponse {
        public InputStream inputStream = null;
        public OutputStream outputStream = null;
        public HttpURLConnection connection = null;
        /**
         * -1 means no status was read.
         */
        public int code = -1;
        public String message = null;
    }

    /**
     * 获取请求ID
     *
     * @param ret 请求结果
     * @return 请求ID
     */
    public static String ID(Result ret) {
        // A null Result gives an empty id rather than null.
        return null != ret ? ret.ID : "";
    }

    /**
     * 请求是否成功
     *
     * @param ret 请求结果
     * @return 是否成功
     */
    public static boolean SUCCEED(Result ret) {
        // True only when ret and its Error both exist and the code equals Error.OK. A null Result
        // or a null Error counts as failure.
        return null != ret && null != ret.mError && !ret.mError.failed();
    }

    /**
     * 获取请求的错误，如果{@link #SUCCEED(Result)}返回失败，这里返回失败的错误
     *
     * @param ret 请求结果
     * @return 请求错误
     */
    public static Error getError(Result ret) {
        // For a failed request this holds the HTTP status plus EHTTPSTATUSOFFSET, or one of the
        // network codes from toError.
        return null != ret ? ret.mError : null;
    }

    /**
     * 获取请求的url
     *
     * @param ret 请求结果
     * @return 请求的url
     */
    public static String getRequestUrl(Result ret) {
        // The final URL after redirects. It is null when the request failed before openConnection
        // ran.
        return null != ret ? ret.mRealRequestUrl : "";
    }

    /**
     * 获取请求实际连接的主机地址
     *
     * @param ret 请求结果
     * @return 请求实际连接的主机地址
     */
    public static String getTargetHost(Result ret) {
        // For host requests this is the last host tried, because tryHosts overwrites it on each
        // attempt.
        return null != ret ? ret.mRemoteAddr : "";
    }

    /**
     * 获取请求的返回结果
     *
     * @param ret 请求结果
     * @return 返回结果
     */
    public static byte[] getResponseBody(Result ret) {
        // Null unless the final attempt returned a 2xx status.
        return null != ret ? ret.mResponseBody : null;
    }

    /**
     * 构造函数
     */
    public HTTPHelper(Context context) {
        // The context is used only for ProxyUtils.getNode lookups. Unlike get(Context), no
        // User-Agent is set here.
        mContext = context;
    }

    /**
     * 获取http请求句柄
     *
     * @return http请求句柄
     */
    public static HTTPHelper get(Context context) {
        // Fills in the User-Agent header from SystemUtils. If that value is empty, setUserAgent
        // skips it and the request goes out without the header.
        HTTPHelper helper = new HTTPHelper(context);
        helper.setUserAgent(SystemUtils.getUserAgent(context));
        return helper;
    }

    /**
     * 设置请求的主机地址
     *
     * @param hosts 主机地址列表，可以是ip或者域名
     */
    public synchronized void setHosts(String[] hosts) {
        // The array is kept by reference, so changing it afterwards changes the hosts that the
        // next request tries.
        mHosts = hosts;
    }

    /**
     * 设置请求的路径
     *
     * @param path 请求的路径
     */
    public synchronized void setPath(String path) {
        mPath = path;
    }

    /**
     * 设置http request的body部分
     *
     * @param body 二进制数据
     */
    public synchronized void setRequestBody(byte[] body) {
        mRequestBody = body;
    }

    /**
     * 设置是否记录日志
     *
     * @param enabled true，记录
     */
    public void setLogEnabled(boolean enabled) {
        mLogEnabled = enabled;
    }

    /**
     * 请求超时时间
     *
     * @param timeout 毫秒为单位
     */
    public void setTimeout(int timeout) {
        // A value of zero or less is ignored and the timeout set before stays in place, e.g.
        // setTimeout(0) keeps 30000.
        if (timeout > 0) {
            mTimeout = timeout;
        }
    }

    /**
     * 发起一个post请求
     *
     * @return 请求结果
     */
    public Result post() {
        // Runs tryHosts over mHosts with mRequestBody. Any Throwable is caught and becomes
        // EEXCEPTION, so the caller gets a Result instead of an exception.
        HttpContext ctx = new HttpContext();
        logInfo(MessageBuilder.create("[NO:").append(ctx.requestId).append("] http(POST) hosts: ").append(ObjUtils.join(mHosts)).append(", path=").append(mPath).toString());

        Error error;
        try {
            error = tryHosts(ctx, mHosts, METHOD_POST, mRequestBody);
        } catch (Throwable e) {
            logException(MessageBuilder.create("[NO:").append(ctx.requestId).append("] http(POST) failed").toString(), e);
            error = new Error(Error.EEXCEPTION, "" + e);
        }

        // Makes sure the Result always carries a non-null Error, so SUCCEED and getError can rely
        // on one being there.
        if (null == error) {
            error = new Error(Error.EUNKNOWN);
        }

        return new Result(error, ctx);
    }

    /**
     * 发起一个get请求
     *
     * @return 请求结果
     */
    public Result get() {
        // Same flow as post but with GET and no body, although query parameters and headers still
        // apply.
        HttpContext ctx = new HttpContext();
        logInfo(MessageBuilder.create("[NO:").append(ctx.requestId).append("] http(GET) hosts: ").append(ObjUtils.join(mHosts)).append(", path=").append(mPath).toString());

        Error error;
        try {
            error = tryHosts(ctx, mHosts, METHOD_GET, null);
        } catch (Throwable e) {
            logException(MessageBuilder.create("[NO:").append(ctx.requestId).append("] http(GET) failed").toString(), e);
            error = new Error(Error.EEXCEPTION, "" + e);
        }

        if (null == error) {
            error = new Error(Error.EUNKNOWN);
        }

        return new Result(error, ctx);
    }

    /**
     * 对指定url发起一个get请求
     *
     * @param url 请求地址
     * @return 请求结果
     */
    public Result get(String url) {
        // Goes to the URL exactly as given through requestUrl. mPath and mQueryParameters are not
        // used and no t or uuid parameters are added.
        HttpContext ctx = new HttpContext();
        logInfo(MessageBuilder.create("[NO:").append(ctx.requestId).append("] http(GET) url: ").append(url).toString());

        Error error;
        try {
            error = requestUrl(ctx, url, METHOD_GET, null);
        } catch (Throwable e) {
            logException(MessageBuilder.create("[NO:").append(ctx.requestId).append("] http(GET) failed").toString(), e);
            error = new Error(Error.EEXCEPTION, "" + e);
        }

        return new Result(error, ctx);
    }

    /**
     * 增加请求uri参数
     *
     * @param key   参数名
     * @param value 参数值
     */
    public synchronized void putQueryParameter(String key, String value) {
        // Empty keys or values are dropped without notice. Putting an existing key again replaces
        // its value but keeps its first position in the query string.
        if (!ObjUtils.empty(key) && !ObjUtils.empty(value)) {
            mQueryParameters.put(key, value);
        }
    }

    /**
     * 增加请求uri参数
     *
     * @param params 参数
     */
    public synchronized void putQueryParameters(Map<String, String> params) {
        // Unlike putQueryParameter, this applies no empty-value filter: entries are copied as they
        // are.
        mQueryParameters.putAll(params);
    }

    /**
     * 设置请求头
     *
     * @param name  头名
     * @param value 头值
     */
    public synchronized void putRequestHeader(String name, String value) {
        // Empty names or values are dropped. A later value for the same name replaces the earlier
        // one.
        if (!ObjUtils.empty(name) && !ObjUtils.empty(value)) {
            mRequestHeaders.put(name, value);
        }
    }

    /**
     * 设置user agent
     *
     * @param value ua值
     */
    public synchronized void setUserAgent(String value) {
        if (!ObjUtils.empty(value)) {
            mRequestHeaders.put(HEADER_USER_AGENT, value);
        }
    }

    /**
     * 下载
     *
     * @param url    远程文件地址
     * @param offset 下载偏移
     * @return 下载结果
     */
    public synchronized Error download(String url, long offset) {
        // Synchronized, so one helper runs one download at a time. It returns the Error directly,
        // not a Result. An offset greater than zero becomes a Range header in buildRangeHeaders.
        HttpContext ctx = new HttpContext();
        logInfo("[NO:" + ctx.requestId + "] download: url: " + url + ", offset=" + offset);

        Error error;
        try {
            error = downloadUrl(ctx, url, offset, mOnBlockListener);
        } catch (Throwable e) {
            logException("[NO:" + ctx.requestId + "] download failed", e);
            error = new Error(Error.EEXCEPTION, "" + e);
        }

        return error;
    }

    /**
     * 设置下载回调
     *
     * @param listener 回调
     */
    public synchronized void setBlockListener(OnBlockListener listener) {
        mOnBlockListener = listener;
    }

    /**
     * Errors thrown by disconnect are swallowed, so cleanup in finally blocks cannot hide the
     * original error.
     */
    public static void close(HttpURLConnection conn) {
        if (null != conn) {
            try {
                conn.disconnect();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Skips a null array and null elements. Each close error is swallowed, so the remaining
     * closeables are still closed.
     */
    public static void close(Closeable... cls) {
        if (null != cls) {
            for (Closeable c : cls) {
                if (null != c) {
                    try {
                        c.close();
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Goes through an HTTP proxy when proxyAddr is given. Redirects are turned off so that
     * openConnection can follow 301 and 302 itself and record each hop in ctx.realUrl.
     */
    public static HttpURLConnection createHttpURLConnection(String url, InetSocketAddress proxyAddr) throws IOException {
        HttpURLConnection conn;

        if (null != proxyAddr) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
            conn = (HttpURLConnection) new URL(url).openConnection(proxy);
        } else {
            conn = (HttpURLConnection) new URL(url).openConnection();
        }
        conn.setConnectTimeout(DEFAULT_TIMEOUT);
        conn.setReadTimeout(DEFAULT_TIMEOUT);
        conn.setInstanceFollowRedirects(false);

        return conn;
    }

    /**
     * Turns the ProxyNode host and port into a socket address. A null node means a direct
     * connection.
     */
    public static HttpURLConnection getHttpURLConnection(String url, ProxyUtils.ProxyNode node) throws IOException {
        if (null == node) {
            return createHttpURLConnection(url, null);
        } else {
            return createHttpURLConnection(url, new InetSocketAddress(node.mHost, node.mPort));
        }
    }

    public final void onConnected() {
    }


    /**
     * Tries each host in order: first direct, then once through a proxy if the direct try failed
     * with ECONNECT or ETIMEOUT, stopping at the first OK. It returns the last error, e.g. hosts
     * [A, B] where A times out both ways and B answers 404 gives code 1404.
     */
    public final Error tryHosts(HttpContext ctx, String[] hosts, String method, byte[] body) {
        // Fails before any network access when the array is null or empty.
        if (ObjUtils.empty(hosts)) {
            return new Error(Error.EILLEGALPARAMETER, "empty hosts");
        }

        Error error = null;
        for (String host : hosts) {
            // 请求
            ctx.remoteAddr = host;
            // The URL is rebuilt for each host, so every attempt carries its own t timestamp.
            ctx.url = buildUrl(ctx, host);
            error = doRequest(ctx, null, method, body);

            // 如果发生 ETIMEOUT 或者 ECONNECT，尝试代理
            if (shouldRetryWithProxy(error)) {
                ProxyUtils.ProxyNode proxy = ProxyUtils.getNode(mContext);
                if (null != proxy) {
                    logInfo(MessageBuilder.create("[NO:").append(ctx.requestId).append("] http proxy: ").append(proxy).append(", continue: ").append(error).toString());
                    // Rebuilt so that the proxy attempt sends a new t value.
                    ctx.url = buildUrl(ctx, host);

                    error = doRequest(ctx, proxy, method, body);
                }
            }

            // 如果请求失败，则尝试另一个主机
            if (error.equals(Error.OK)) {
                break;
            }

            logInfo(MessageBuilder.create("[NO:").append(ctx.requestId).append("][").append(host).append("] http failed: ").append(error).append(", continue ...").toString());
        }

        return error;

    }

    /**
     * Single-URL version of tryHosts: one direct attempt and, on ECONNECT or ETIMEOUT, one attempt
     * through a proxy.
     */
    public final Error requestUrl(HttpContext ctx, String url, String method, byte[] body) {
        ctx.url = url;
        ctx.remoteAddr = "";
        try {
            ctx.remoteAddr = Uri.parse(url).getAuthority();
        } catch (Throwable e) {
            // ignore
        }

        Error error = doRequest(ctx, null, method, null);

        // 如果发生 ETIMEOUT 或者 ECONNECT，尝试代理
        if (shouldRetryWithProxy(error)) {
            ProxyUtils.ProxyNode proxy = ProxyUtils.getNode(mContext);
            if (null != proxy) {
                logInfo(MessageBuilder.create("[NO:").append(ctx.requestId).append("] http proxy: ").append(proxy).append(", continue: ").append(error).toString());
                ctx.url = url;

                error = doRequest(ctx, proxy, method, null);
            }
        }

        return error;
    }

    /**
     * Adds a Range header only when offset is above zero. For example, offset 100 and size 50 give
     * "bytes=100-149", while a size of zero or less gives the open-ended "bytes=100-". Offset 0
     * sends no Range, so the server returns the whole resource.
     */
    public final Map<String, String> buildRangeHeaders(long offset, long size) {
        Map<String, String> headers = buildHeaders(METHOD_GET, null);
        if (offset > 0) {
            String range;
            if (size > 0) {
                range = MessageBuilder.builder("bytes=", offset, "-").append(size + offset - 1).toString();
            } else {
                range = "bytes=" + offset + "-";
            }
            headers.put(HEADER_RANGE, range);
        }
        return headers;
    }

    /**
     * Uses the same direct-then-proxy pattern with the same offset. A timeout during the transfer
     * can start a proxy retry after blocks have already been delivered, so the listener can get
     * onStart again for the original offset.
     */
    public final Error downloadUrl(HttpContext ctx, String url, long offset, OnBlockListener listener) {
        ctx.url = url;
        Error error = downloadOnce(ctx, null, offset, listener);

        if (shouldRetryWithProxy(error)) {
            ProxyUtils.ProxyNode proxy = ProxyUtils.getNode(mContext);
            if (null != proxy) {
                logInfo(MessageBuilder.create("[NO:").append(ctx.requestId).append("] download proxy: ").append(proxy).append(", continue: ").append(error).toString());
                ctx.url = url;

                error = downloadOnce(ctx, proxy, offset, listener);
            }
        }

        return error;
    }

    /**
     * A single ranged GET attempt. On a 2xx status it reads Content-Range so the listener learns
     * the real offset, length and total, then streams the body to the listener.
     */
    public final Error downloadOnce(HttpContext ctx, ProxyUtils.ProxyNode proxy, long offset, OnBlockListener listener) {
        long respMillis = 0;
        long recvMillis;
        HttpResponse response = null;
        Error error;

        try {
            // 请求
            respMillis = System.currentTimeMillis();
            // A size of -1 asks for everything from offset onward.
            Map<String, String> headers = buildRangeHeaders(offset, -1);
            response = openConnection(ctx, proxy, METHOD_GET, headers, null);
            respMillis = System.currentTimeMillis() - respMillis;

            // 读
            recvMillis = System.currentTimeMillis();
            if (isSuccessCode(response.code)) {
                ContentRange range = parseContentRange(response.connection);
                // Returning false from onStart aborts before any body is read, with
                // ECLIENTCALLBACK.
                boolean onStartOK = listener.onStart(ctx.realUrl, range.offset, range.length, range.total);
                if (!onStartOK) {
                    error = new Error(Error.ECLIENTCALLBACK, "callback error");
                    logError("[NO:" + ctx.requestId + "] download: target: " + ctx.remoteAddr + ", callback failed");
                } else {
                    // range.length is the expected byte count. It is -1 when neither Content-Range
                    // nor Content-Length is usable, and readStream then skips the length check.
                    error = readStream(response, range.length, listener);
                    recvMillis = System.currentTimeMillis() - recvMillis;
                    if (!error.failed()) {
                        logInfo("[NO:" + ctx.requestId + "] download done: target: " + ctx.remoteAddr + ", respMillis: " + respMillis + ", recvMillis: " + recvMillis + ", (" + response.code + " " + response.message + ")");
                    } else {
                        logError("[NO:" + ctx.requestId + "] download failed: target: " + ctx.remoteAddr + ", " + error);
                    }
                }
            } else {
                StringBuilder b = new StringBuilder();
                b.append("[NO:").append(ctx.requestId).append("] download failed: target: ").append(ctx.remoteAddr).append(", respMillis: ").append(respMillis).append("\n");
                b.append(formatHeaders(headers)).append("\n");
                b.append(response.code).append(" ").append(response.message).append("\n");

                Map<String, List<String>> responseHeaders;
                try {
                    responseHeaders = response.connection.getHeaderFields();
                } catch (Throwable e) {
                    responseHeaders = new HashMap<>();
                }

                b.append(formatHeaders(responseHeaders));

                logError(b.toString());

                // The HTTP status is moved into the error code range, e.g. 416 becomes 1416.
                error = new Error(response.code + Error.EHTTPSTATUSOFFSET, response.code + " " + response.message);
            }

        } catch (Exception e) {
            respMillis = System.currentTimeMillis() - respMillis;
            // A failure in parseContentRange and a listener exception also end up here. toError
            // maps them by type, and a plain Exception becomes EEXCEPTION.
            error = toError(e);
            logException("[NO:" + ctx.requestId + "] download failed: respMillis: " + respMillis + ", exception: ", e);
        } finally {
            closeResponse(response);
        }

        return error;
    }

    /**
     * A single request attempt. A 2xx body is buffered into ctx.responseBody and gives OK. Any
     * other status gives status + 1000 and logs both header sets and the start of the error body.
     */
    public final Error doRequest(HttpContext ctx, ProxyUtils.ProxyNode proxy, String method, byte[] body) {
        long respMillis = 0;
        long recvMillis;
        HttpResponse response = null;
        Error error;

        try {
            // 请求
            respMillis = System.currentTimeMillis();
            Map<String, String> headers = buildHeaders(method, body);
            response = openConnection(ctx, proxy, method, headers, body);
            onConnected();
            respMillis = System.currentTimeMillis() - respMillis;

            // 读
            recvMillis = System.currentTimeMillis();
            if (isSuccessCode(response.code)) {
                // readBody unwraps gzip when Content-Encoding says so.
                ctx.responseBody = readBody(response);

                recvMillis = System.currentTimeMillis() - recvMillis;
                error = new Error(Error.OK, "OK");
                logInfo("[NO:" + ctx.requestId + "] http done: target: " + ctx.remoteAddr + ", respMillis: " + respMillis + ", recvMillis: " + recvMillis + ", length: " + getContentLength(response.connection) + ", " + response.code + " " + response.message);
            } else {
                // For example, a 500 gives code 1500 with a message such as "500 Internal Server
                // Error".
                error = new Error(response.code + Error.EHTTPSTATUSOFFSET, response.code + " " + response.message);
                StringBuilder b = new StringBuilder();
                b.append("[NO:").append(ctx.requestId).append("] http failed: target: ").append(ctx.remoteAddr).append(", respMillis: ").append(respMillis).append("\n");
                b.append(formatHeaders(headers)).append("\n");
                b.append(response.code).append(" ").append(response.message).append("\n");

                Map<String, List<String>> responseHeaders;
                try {
                    responseHeaders = response.connection.getHeaderFields();
                } catch (Throwable e) {
                    responseHeaders = new HashMap<>();
                }

                b.append(formatHeaders(responseHeaders)).append("\n\n");
                // Reads the error stream for the log. readBodyText returns the failure as text
                // instead of throwing.
                b.append(readBodyText(response));
                logError(b.toString());
            }

        } catch (Exception e) {
            respMillis = System.currentTimeMillis() - respMillis;
            error = toError(e);
            logException("[NO:" + ctx.requestId + "] http failed: respMillis: " + respMillis + ", exception: ", e);
        } finally {
            // Runs on success, on an error status and on an exception.
            closeResponse(response);
        }

        return error;
    }

    /**
     * Opens a connection to ctx.realUrl and follows 301 and 302 responses itself, opening at most
     * five connections per call. The method, timeouts and headers are applied again, and a POST
     * body is written again, on every hop. Other statuses, including 303, 307 and 308, end the
     * loop and are returned as they are.
     */
    public final HttpResponse openConnection(HttpContext ctx, ProxyUtils.ProxyNode proxy, String method, Map<String, String> headers, byte[] body) throws IOException {
        // 请求
        ctx.realUrl = ctx.url;
        logInfo(MessageBuilder.create("[NO:").append(ctx.requestId).append("] http request: url=").append(ctx.realUrl).toString());

        int code = -1;
        String msg = null;

        HttpURLConnection connection = null;
        OutputStream os = null;
        for (int i = 0; i < 5; ++i) {
            // 连接
            connection = getHttpURLConnection(ctx.realUrl, proxy);
            connection.setRequestMethod(method);
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            connection.setDoInput(true);
            // The caller's header map goes onto every hop, so a redirected request keeps its
            // User-Agent and its POST headers.
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }

            // 发送
            if (TextUtils.equalsIgnoreCase(method, METHOD_POST)) {
                connection.setDoOutput(true);
                if (!ObjUtils.empty(body)) {
                    os = connection.getOutputStream();
                    os.write(body);
                    os.flush();
                } else {
                    // Reset so that the stream of an earlier hop, already closed, is not put into
                    // the response.
                    os = null;
                }
            }

            // 读取响应码
            code = connection.getResponseCode();
            msg = connection.getResponseMessage();

            // 查看是否需要重定向
            boolean redirect = 301 == code || 302 == code;
            if (!redirect) {
                break;
            } else {
                String location = connection.getHeaderField("Location");
                if (null == location) {
                    location = "";
                }

                // A redirect without a Location stops the loop and returns that 301 or 302 as the
                // final status, which callers treat as an error.
                if (ObjUtils.empty(location)) {
                    logInfo(MessageBuilder.create("[NO:").append(ctx.requestId).append("] http redirect: ").append(code).append(" ").append(msg).append(", but empty location").toString());
                    break;
                } else {
                    // The previous stream and connection must be released before the loop opens a
                    // new connection to the Location value. The value is resolved against the
                    // current URL, so a relative path stays on the same server, and the result
                    // becomes ctx.realUrl, which Result reports.
                    close(os);
                    close(connection);

                    logInfo("[NO:" + ctx.requestId + "] http redirect: " + code + " " + msg + ", location=" + location);
                    ctx.realUrl = new URL(new URL(ctx.realUrl), location).toString();
                }
            }
        }

        // response
        HttpResponse response = new HttpResponse();
        response.connection = connection;
        response.outputStream = os;
        response.code = code;
        response.message = msg;
        // A success status reads the normal stream and any other status reads the error stream.
        // getErrorStream can return null when the server sent no error body, and readBodyText
        // catches the failure that follows.
        response.inputStream = isSuccessCode(code) ? connection.getInputStream() : connection.getErrorStream();

        return response;
    }

    /**
     * Does nothing when response is null. It closes the output stream, then the input stream, then
     * disconnects, and clears the fields so that a second call closes nothing again.
     */
    public final void closeResponse(HttpResponse response) {
        if (null != response) {
            close(response.outputStream);
            close(response.inputStream);
            close(response.connection);

            response.outputStream = null;
            response.inputStream = null;
            response.connection = null;
        }
    }

    /**
     * Accepts 200 through 299, so the 206 of a ranged download counts as success while 304 does
     * not.
     */
    public final boolean isSuccessCode(int code) {
        return 200 <= code && code < 300;
    }

    /**
     * Buffers the whole body in memory until end of stream. Gzip is detected by "gzip" appearing
     * anywhere in Content-Encoding.
     */
    public final byte[] readBody(HttpResponse response) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        InputStream in;

        // 判断是否是gzip压缩
        String encoding = response.connection.getContentEncoding();
        boolean gzipStream = TextUtils.contains(encoding, "gzip");
        if (gzipStream) {
            in = new GZIPInputStream(response.inputStream);
        } else {
            in = response.inputStream;
        }

        // 读取数据
        byte[] tmp = new byte[8092];
        int read;
        while (-1 != (read = in.read(tmp))) {
            // Zero-length reads are skipped, and only -1 ends the loop.
            if (read > 0) {
                stream.write(tmp, 0, read);
            }
        }

        return stream.toByteArray();
    }

    public final String buildUrl(HttpContext ctx, String host) {
        // query-parameters
        Map<String, String> queries = new LinkedHashMap<>(mQueryParameters);
        // Put after the copy, so they replace any caller value for t or uuid.
        queries.put(P_REQUEST_TIME, MessageBuilder.create("").append(System.currentTimeMillis()).toString());
        queries.put(P_REQUEST_UUID, ctx.requestId);

        // path
        String path = mPath;

        // url
        if (!host.startsWith("http")) {
            host = MessageBuilder.concat("http://", host);
        }

        // 构建请求uri
        Uri uri = Uri.parse(host);
        Uri.Builder builder = uri.buildUpon();
        // path("") drops any path written in the host string before mPath is added.
        // appendEncodedPath adds mPath without encoding it again, while appendQueryParameter
        // encodes the keys and values.
        builder.path("").appendEncodedPath(path);
        for (Map.Entry<String, String> pair : queries.entrySet()) {
            builder.appendQueryParameter(pair.getKey(), pair.getValue());
        }

        return builder.build().toString();
    }

    /**
     * Only connection failures and timeouts lead to a proxy attempt. Unknown hosts, resets, I/O
     * errors and HTTP statuses do not.
     */
    public final boolean shouldRetryWithProxy(Error error) {
        return error.equals(Error.ECONNECT) || error.equals(Error.ETIMEOUT);
    }

    /**
     * Returns -1 when the header is missing or is not a valid long.
     */
    public final long getContentLength(HttpURLConnection conn) {
        long contentLength = -1;

        String lenStr = conn.getHeaderField(HEADER_CONTENT_LENGTH);
        try {
            if (!ObjUtils.empty(lenStr)) {
                contentLength = Long.parseLong(lenStr);
            }
        } catch (Throwable e) {
            // ignore
        }

        return contentLength;
    }

    /**
     * Example: "bytes 100-199/1000" loses its spaces to become "bytes100-199/1000", which gives
     * offset 100, end 199, length 100 and total 1000. A header that cannot be parsed throws with
     * its text included. Without the header, offset is 0 and length and total are both the
     * Content-Length, or -1.
     */
    public final ContentRange parseContentRange(HttpURLConnection connection) throws Exception {
        String result = connection.getHeaderField(HEADER_CONTENT_RANGE);
        if (!ObjUtils.empty(result)) {
            // 计算前部，后部，总大小
            try {
                String range = result.replaceAll(" ", "");
                int separator = range.indexOf("-");
                long range_off = Long.parseLong(range.substring(range.indexOf("bytes") + 5, separator));
                long range_end = Long.parseLong(range.substring(separator + 1, range.indexOf("/")));
                long total = Long.parseLong(range.substring(range.indexOf("/") + 1));
                long expect = range_end - range_off + 1;

                return new ContentRange(range_off, expect, total);
            } catch (Exception e) {
                throw new Exception("parse range(" + result + ") failed: " + e);
            }
        }

        // 如果这个 header 没有设置
        long contentLength = getContentLength(connection);
        return new ContentRange(0, contentLength, contentLength);
    }

    /**
     * Passes each chunk to the listener. The same 64 KB buffer is reused for every read, so the
     * listener must copy the bytes before onBlock returns. If onBlock returns false, reading stops
     * with ECLIENTCALLBACK.
     */
    public final Error readStream(HttpResponse response, long expectSize, OnBlockListener listener) throws IOException {
        byte[] tmp = new byte[64 * 1024];
        int read;
        long totalRead = 0;
        InputStream is = response.inputStream;
        while (-1 != (read = is.read(tmp))) {
            if (read > 0) {
                totalRead += read;
                boolean onBlockOK = listener.onBlock(tmp, read);
                if (!onBlockOK) {
                    return new Error(Error.ECLIENTCALLBACK, "callback error");
                }
            }
        }

        Error error;
        // The length is checked only when expectSize is positive, e.g. expecting 100 bytes and
        // receiving 80 gives EDATARECEIVED.
        if (expectSize > 0) {
            if (totalRead != expectSize) {
                error = new Error(Error.EDATARECEIVED);
            } else {
                error = new Error(Error.OK);
            }
        } else {
            error = new Error(Error.OK);
        }
        return error;
    }

    /**
     * Writes one "name: value" line per entry. For HttpURLConnection header maps the status line
     * sits under a null key and values are lists, giving lines such as "null: [HTTP/1.1 404 Not
     * Found]".
     */
    public final <T> String formatHeaders(Map<String, T> headers) {
        StringBuffer text = new StringBuffer();

        boolean first = true;
        for (Map.Entry<String, T> pair : headers.entrySet()) {
            if (first) {
                first = false;
            } else {
                text.append("\n");
            }
            text.append(pair.getKey());
            text.append(": ");
            text.append(pair.getValue());
        }

        return text.toString();
    }

    /**
     * The order of the checks matters. ConnectException, SocketTimeoutException,
     * UnknownHostException and MalformedURLException are all IOException subclasses, so they must
     * be tested before the general IOException branch. A reset is detected only by "ECONNRESET" in
     * the message.
     */
    public final Error toError(Exception ex) {
        Error error;
        if (ex instanceof ConnectException) {
            error = new Error(Error.ECONNECT, "" + ex);
        } else if (ex instanceof SocketTimeoutException) {
            error = new Error(Error.ETIMEOUT, "" + ex);
        } else if (ex instanceof UnknownHostException) {
            error = new Error(Error.EUNKNOWNHOST, "" + ex);
        } else if (ex instanceof MalformedURLException) {
            error = new Error(Error.EILLEGALPARAMETER, "" + ex);
        } else if (ex instanceof IOException) {
            boolean econnreset = TextUtils.contains(ex.getMessage(), "ECONNRESET");
            error = new Error(econnreset ? Error.ECONNRESET : Error.EIOEXCEPTION, "" + ex);
        } else {
            error = new Error(Error.EEXCEPTION, "" + ex);
        }
        return error;
    }

    /**
     * POST gets Charset, Content-Type and Content-Length defaults, e.g. a 12-byte body gives "12"
     * and a null body gives "0". mRequestHeaders is merged last, so caller headers win. GET
     * carries only the caller headers.
     */
    public final Map<String, String> buildHeaders(String method, byte[] body) {
        Map<String, String> map = new HashMap<>();

        // 请求体
        if (TextUtils.equalsIgnoreCase(method, METHOD_POST)) {
            map.put(HEADER_CHARSET, CHARSET_UTF8);
            map.put(HEADER_CONTENT_TYPE, CONTENT_TYPE_BINARY);
            map.put(HEADER_CONTENT_LENGTH, null != body ? String.valueOf(body.length) : "0");
        }

        map.putAll(mRequestHeaders);

        return map;
    }

    /**
     * Never throws: a read or decode failure comes back as "exception: ..." text for the log.
     */
    public final String readBodyText(HttpResponse response) {
        String ret;
        try {
            byte[] body = readBody(response);
            ret = bytesToText(body);
        } catch (Throwable e) {
            ret = "exception: " + e;
        }
        return ret;
    }

    /**
     * Keeps log output short. A body over 1024 bytes is cut, e.g. 5000 bytes give the first 1024
     * decoded plus " ...too much(5000)". The cut can fall inside a multi-byte UTF-8 character,
     * which then decodes as a replacement character.
     */
    public final String bytesToText(byte[] text) {
        String ret;
        if (null == text) {
            ret = "";
        } else {
            try {
                if (text.length > 1024) {
                    ret = new String(text, 0, 1024, CHARSET_UTF8) + " ...too much(" + text.length + ")";
                } else {
                    ret = new String(text, CHARSET_UTF8);
                }
            } catch (Throwable e) {
                ret = "exception: " + e;
            }
        }
        return ret;
    }

    /**
     * Every log helper writes only when mLogEnabled is set.
     */
    public final void logInfo(String text) {
        if (mLogEnabled) {
            LOG.i(TAG, text);
        }
    }

    public final void logError(String text) {
        if (mLogEnabled) {
            LOG.e(TAG, text);
        }
    }

    public final void logException(String text, Throwable e) {
        if (mLogEnabled) {
            LOG.e(TAG, text, e);
        }
    }

    /**
     * offset is the first byte of this response, length the number of bytes it should carry (or -1
     * when unknown), and total the size of the whole resource.
     */
    public static class ContentRange {
        public long offset = 0;
        public long length = 0;
        public long total = 0;

        public ContentRange(long offset, long length, long total) {
            this.offset = offset;
            this.length = length;
            this.total = total;
        }
    }

    /**
     * 请求返回结果
     */
    public static class Result {

        /**
         * Fields are final and copied at construction, so a Result does not change once built.
         */
        public final String ID;

        // 错误
        public final Error mError;

        // 实际请求的url
        public final String mRealRequestUrl;

        // 返回的body
        public final byte[] mResponseBody;

        // 请求实际连接的主机地址
        public final String mRemoteAddr;

        /**
         * 构造函数
         *
         * @param error      请求的错误
         * @param ctx       请求的详细数据
         */
        public Result(Error error, HttpContext ctx) {
            // Copies the context after the request finishes. The error is stored as given, and
            // post and get make sure it is not null.
            ID = ctx.requestId;
            mError = error;
            mRealRequestUrl = ctx.realUrl;
            mResponseBody = ctx.responseBody;
            mRemoteAddr = ctx.remoteAddr;
        }

        /**
         * 构造函数
         *
         * @param id             请求ID
         * @param error          请求的错误
         * @param realRequestUrl 请求的实际url
         * @param responseBody   返回的二进制数据
         * @param remoteAddr     请求实际连接的主机ip地址
         */
        public Result(String id, Error error, String realRequestUrl,
                      byte[] responseBody, String remoteAddr) {
            ID = id;
            // A null error is replaced with an EUNKNOWN Error, so mError is never null on this
            // path.
            mError = null != error ? error : new Error();
            mRealRequestUrl = realRequestUrl;
            mResponseBody = responseBody;
            mRemoteAddr = remoteAddr;
        }

        @Override
        public String toString() {
            // Output looks like "Result(id=3, url=..., remote=..., error=Error(code=0, msg=OK))".
            StringBuilder builder = new StringBuilder();
            builder.append("Result(");
            builder.append("id=").append(ID).append(", ");
            builder.append("url=").append(mRealRequestUrl).append(", ");
            builder.append("remote=").append(mRemoteAddr).append(", ");
            builder.append("error=").append(mError);
            builder.append(")");

            return builder.toString();
        }

    }

    /**
     * 请求错误
     */
    public static class Error {

        public static final int OK = 0; // 成功
        /**
         * HTTP failures are stored as status plus this offset, so codes of 1000 and above stand
         * for HTTP statuses, e.g. 1404. The network codes stay below it.
         */
        public static final int EHTTPSTATUSOFFSET = 1000; //  错误的http状态码，加上这个偏移就是错误码
        public static final int EUNKNOWN = 100; // 未知错误
        public static final int EEXCEPTION = 101; // 系统异常
        public static final int EILLEGALPARAMETER = 103; //  输入参数错误
        public static final int EDATARECEIVED = 104; //  返回数据长度错误
        public static final int EIOEXCEPTION = 106; // io错误
        public static final int EUNKNOWNHOST = 107; //  域名无法解析
        public static final int ECONNRESET = 108; //  链接被关闭
        public static final int ECONNECT = 109; //  链接错误
        public static final int ETIMEOUT = 110; //  链接超时
        public static final int ECLIENTCALLBACK = 116; // 上层回调错误

        /**
         * Maps each code to its default message for valueOf. It is a public static map shared
         * across threads.
         */
        public static Map<Integer, String> mTables = new ConcurrentHashMap<>();

        static {
            mTables.put(OK, "OK");
            mTables.put(EUNKNOWN, "unknown error");
            mTables.put(EEXCEPTION, "exception");
            mTables.put(EILLEGALPARAMETER, "illegel parameter");
            mTables.put(EDATARECEIVED, "http receiving error");
            mTables.put(EIOEXCEPTION, "I/O exception");
            mTables.put(EUNKNOWNHOST, "unknown host");
            mTables.put(ECONNRESET, "I/O exception, econnreset");
            mTables.put(ECONNECT, "connection error");
            mTables.put(ETIMEOUT, "socket timeout");
            mTables.put(ECLIENTCALLBACK, "client callback error");
        }

        public final int mCode;
        public final String mMessage;

        /**
         * 构造函数
         * 表示的是没有执行的错误
         */
        public Error() {
            // Gives code EUNKNOWN with the message "unknown error".
            this(EUNKNOWN);
        }

        /**
         * 构造函数
         *
         * @param code 错误的代号
         */
        public Error(int code) {
            // Takes the message from the table, e.g. Error(110) gets "socket timeout". A code that
            // is not in the table, such as 1404, gets its number as text.
            this(code, Error.valueOf(code));
        }

        public Error(int code, String message) {
            mCode = code;
            mMessage = message;
        }

        /**
         * 是否存在
         *
         * @param code 错误代号
         * @return true, 存在
         */
        public static boolean has(int code) {
            // Only the codes put into mTables in the static block are present, so HTTP-status
            // codes such as 1404 give false.
            return mTables.containsKey(code);
        }

        /**
         * 错误代号的文字描述
         *
         * @param code 错误代号
         * @return 错误文字描述
         */
        public static String valueOf(int code) {
            if (mTables.containsKey(code)) {
                return mTables.get(code);
            } else {
                return MessageBuilder.concat("", code);
            }
        }

        /**
         * 获取错误代号
         *
         * @return int
         */
        public int getCode() {
            return mCode;
        }

        /**
         * 获取错误的文字描述
         *
         * @return string
         */
        public String getMessage() {
            return mMessage;
        }

        /**
         * 是否是错误代号
         *
         * @param code 错误代号
         * @return true, 错误代号是
         */
        public boolean equals(int code) {
            // Compares only the code. This is an overload, not an override of Object.equals, so
            // two Error objects are still compared by identity.
            return mCode == code;
        }

        /**
         * 是否失败
         *
         * @return boolean
         */
        public boolean failed() {
            // Every code other than OK counts as failure, including HTTP status codes.
            return mCode != OK;
        }

        @Override
        public String toString() {
            // Gives e.g. "Error(code=110, msg=socket timeout)".
            return MessageBuilder.append(MessageBuilder.create("Error(code=").append(mCode).append(", msg="), mMessage, ")");
        }
    }


    public static class AcceptAllHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    }

    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    /**
     * Used by download: onStart is called once per attempt, before any onBlock. Returning false
     * from either method aborts the attempt with ECLIENTCALLBACK.
     */
    public interface OnBlockListener {
        /**
         * 下载一块文件数据
         *
         * @param block 下载的数据
         * @param size  下载的数据大小
         * @return 返回是否成功。如果返回失败，下载失败
         */
        boolean onBlock(byte[] block, long size);

        /**
         * 本次http真实获取的数据偏移。
         *
         * @param url         最终实际访问的url
         * @param offset      数据的起始位置（支持断点续传）
         * @param size        期望获取的数据大小
         * @param totalLength 文件总大小
         * @return true, 表示上层可以正常处理这个设置
         */
        boolean onStart(String url, long offset, long size, long totalLength);
    }

}
