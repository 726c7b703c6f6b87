/*
 * OkHttp interceptor that signs outgoing GET and POST parameters and post-processes responses. GET
 * query parameters go into a key-sorted map and are signed onto the bare URL by SignUtils.signUrl.
 * Multipart uploads get the same URL signing and keep their body. Other POST bodies are merged
 * with query parameters, signed and re-sent as a form body on the bare URL. Responses may be
 * decrypted depending on Constants.HttpVersion, and JSON object bodies gain an __tm_ext_info
 * object naming the request path.
 */
package com.evrovan.upd.x1.http.interceptor;

import android.text.TextUtils;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.http.utils.SignUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.VerifyUtil;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInterceptor implements Interceptor {

    private final static String SIG_KEY = "sig";

    private final static String GET = "GET";
    private final static String POST = "POST";
    /**
     * Shared by all instances and passed to every SignUtils.signUrl call; setSignType changes it
     * for requests signed afterwards.
     */
    private static int signType = 1;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TAG = SignInterceptor.class.getSimpleName();
    private static final String PARTTERN_RULE = "\"[a-z]*\"";
    /**
     * Finds the first double-quoted run of lowercase letters in a part header, e.g. the token in
     * form-data; name="token".
     */
    private static final Pattern PARTTERN = Pattern.compile(PARTTERN_RULE);

    public static void setSignType(int encryptType) {
        signType = encryptType;
    }

    private SignInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String method = request.method();
        // Methods other than GET and POST go out unchanged. Signing runs before the try, so a
        // RuntimeException from buildRequest reaches the caller as is. Only network or
        // response-parsing failures are wrapped in an IOException carrying just the message.
        Request newRequest = request;
        if (GET.equals(method)) {
            newRequest = doGetRequest(request);
        } else if (POST.equals(method)) {
            newRequest = doPostRequest(request);
        }

        Response response;
        try {

            response = chain.proceed(newRequest);
            response = doParseResponse(response);
        } catch (Exception e) {
            Logu.e(e);
            throw new IOException(e.getMessage());
        }

        return response;
    }

    /**
     * Collects every query parameter into a key-sorted map and re-signs the URL; a query that
     * already has sig is left unchanged. For repeated keys queryParameter yields the first value,
     * so a=1&a=2 contributes only a=1.
     */
    private Request doGetRequest(Request request) {
        HttpUrl httpUrl = request.url();
        Set<String> params = httpUrl.queryParameterNames();
        Request newRequest = request;
        if (params != null && (params == null || !params.contains(SIG_KEY))) {
            Map<String, String> paramsMap = new TreeMap<>();
            for (String key : params) {
                paramsMap.put(key, httpUrl.queryParameter(key));
            }
            newRequest = buildRequest(request, httpUrl, paramsMap, false);
        } else {
            Logu.i(TAG, "httpUrl:" + httpUrl);
        }
        return newRequest;
    }

    /**
     * URL query parameters seed postParamsTree; there are none if sig is already present. A
     * multipart body is kept and only the URL is signed. Any other body, including none, is
     * replaced by a signed form body, and the query is dropped from the URL.
     */
    private Request doPostRequest(Request request) {
        HttpUrl httpUrl = request.url();
        RequestBody postBody = request.body();

        TreeMap<String, String> postParamsTree = new TreeMap<>();
        Map<String, String> paramsMap = parseUrlParams(httpUrl);
        postParamsTree.putAll(paramsMap);
        Request newRequest = request;

        if (postBody instanceof MultipartBody) {
            //文件上传 MultipartBody
            Set<String> params = httpUrl.queryParameterNames();
            if (params != null && !params.contains(SIG_KEY)) {
                // This is the same map object as postParamsTree, so the loop re-puts values that
                // parseUrlParams already added.
                Map<String, String> multipartParams = postParamsTree;
                for (String key : params) {
                    multipartParams.put(key, httpUrl.queryParameter(key));
                }
                newRequest = buildRequest(request, httpUrl, multipartParams, true);
            }
            newRequest = newRequest.newBuilder()
                    .post(postBody)
                    .build();
        } else {
            FormBody postBodyBuild = null;
            if (postBody instanceof FormBody) {
                FormBody fbbody = (FormBody) postBody;
                Map<String, String> formParams = parseBodyParams(fbbody);
                // Form fields are put after query parameters, so the form value wins on a shared
                // key.
                postParamsTree.putAll(formParams);
                String baseurl = "";
                String signedUrl = SignUtils.signUrl(baseurl, postParamsTree, signType);
                String[] strArray = signedUrl.split("&");
                FormBody.Builder encodeFormBodyBuilder = new FormBody.Builder();
                for (int i = 0; i < strArray.length; i++) {
                    // The signed text is treated as key=value pairs joined by &. addEncoded takes
                    // each piece as already percent-encoded, and a piece without = becomes a key
                    // with an empty value.
                    String[] kv = strArray[i].split("=");
                    if (kv.length > 1) {
                        encodeFormBodyBuilder.addEncoded(kv[0], kv[1]);
                    } else {
                        encodeFormBodyBuilder.addEncoded(kv[0], "");
                    }
                }
                postBodyBuild = encodeFormBodyBuilder.build();
            } else {
                // A body that is neither form nor multipart, or no body, is discarded; only the
                // URL parameters are signed into the new form body.
                String baseurl = "";
                String signedUrl = SignUtils.signUrl(baseurl, postParamsTree, signType);
                String[] strArray = signedUrl.split("&");
                FormBody.Builder encodeFormBodyBuilder = new FormBody.Builder();

                for (int i = 0; i < strArray.length; i++) {
                    String[] kv = strArray[i].split("=");
                    if (kv.length > 1) {
                        encodeFormBodyBuilder.addEncoded(kv[0], kv[1]);
                    } else {
                        encodeFormBodyBuilder.addEncoded(kv[0], "");
                    }
                }
                postBodyBuild = encodeFormBodyBuilder.build();
            }
            newRequest = buildPostRequest(request, httpUrl, postBodyBuild);

        }
        return newRequest;
    }

    /**
     * Returns an empty map when the query is absent, empty or already holds sig; otherwise each
     * key with its first value, in key order.
     */
    private static Map<String, String> parseUrlParams(HttpUrl httpUrl) {

        Map<String, String> params = new TreeMap<>();
        Set<String> keySet = httpUrl.queryParameterNames();
        if (keySet == null || keySet.isEmpty() || keySet.contains(SIG_KEY)) {
            return params;
        }
        for (String key : keySet) {
            String value = httpUrl.queryParameter(key);
            Logu.e(key + "=" + value);
            params.put(key, value);
        }
        return params;
    }

    /**
     * A repeated field name keeps only its last value, since later puts overwrite earlier ones.
     */
    private static Map<String, String> parseBodyParams(FormBody formBody) {
        Map<String, String> params = new TreeMap<>();
        for (int i = 0; i < formBody.size(); i++) {
            params.put(formBody.name(i), formBody.value(i));
        }
        return params;
    }

    /**
     * Reads a private delegate field by reflection and extracts the multipart or form fields
     * behind it. A missing field or any reflection failure gives an empty map after logging.
     */
    private static Map<String, String> parseCountingRequestBodyParams(RequestBody formBody) {
        Map<String, String> params = new TreeMap<>();
        try {
            Field declaredField = formBody.getClass().getDeclaredField("delegate");
            declaredField.setAccessible(true);
            Object bodyField = declaredField.get(formBody);
            if (bodyField instanceof MultipartBody) {
                MultipartBody delegate = (MultipartBody) bodyField;
                params.putAll(parseMultipartBodyParams(delegate));
            } else if (bodyField instanceof FormBody) {
                FormBody delegate = (FormBody) bodyField;
                params.putAll(parseBodyParams(delegate));
            }
        } catch (Exception ex) {
            Logu.e(TAG, ex.getMessage(), ex);
        }
        return params;
    }

    /**
     * 解析MultipartBody的报文体
     */
    private static Map<String, String> parseMultipartBodyParams(RequestBody formBody) {
        // Reads each part's headers by reflection and takes the first quoted lowercase name from
        // each header value. Parts named file are skipped; for form-data; name="file";
        // filename="a.jpg" the first match is file. Other parts map their name to their body text.
        // Any reflection failure stops the scan and returns what was gathered so far.
        Map<String, String> params = new TreeMap<>();
        try {
            List<MultipartBody.Part> parts = ((MultipartBody) formBody).parts();
            for (MultipartBody.Part part : parts) {
                Field headerField = part.getClass().getDeclaredField("headers");
                headerField.setAccessible(true);
                Headers headers = (Headers) headerField.get(part);
                Map<String, List<String>> multimap = headers.toMultimap();
                Set<String> keys = multimap.keySet();
                Iterator it = keys.iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    List<String> values = multimap.get(key);
                    for (String value : values) {
                        Matcher matcher = PARTTERN.matcher(value);
                        if (matcher.find()) {
                            String s = matcher.group();
                            s = s.trim().replaceAll("\"", "");
                            if ("file".equals(s)) {
                                continue;
                            }
                            Field bodyField = part.getClass().getDeclaredField("body");
                            bodyField.setAccessible(true);
                            Object filed = bodyField.get(part);
                            if (filed instanceof RequestBody) {
                                RequestBody bodyInfo = (RequestBody) filed;
                                params.put(s, bodyToString(bodyInfo));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logu.e(TAG, ex.getMessage(), ex);
        }
        return params;
    }

    /**
     * bytes() and string() consume the original stream, so every path returns a response with a
     * freshly created body.
     */
    private Response doParseResponse(Response response) throws IOException {
        String body = null;
        String path = response.request().url().toString();

        // For the voice endpoint in encrypted mode the raw bytes are decrypted and returned
        // directly, skipping logging and the __tm_ext_info step.
        if (Constants.HttpVersion != 1 && path.contains("/favor/getVoice.do")) {
            byte[] bytes = response.body().bytes();
            byte[] result = VerifyUtil.decryptTCP(bytes);
            return response.newBuilder().body(
                    ResponseBody.create(response.body().contentType(), result)).build();
        } else {
            body = response.body().string();


            // In encrypted mode a JSON body with an r field is replaced by the decrypted text of
            // r. A non-JSON body, or one without r, is kept as is.
            if (Constants.HttpVersion != 1 && !Utils.isEmpty(body) && !path.contains("/ping.gif")) {

                try {
                    JSONObject o = new JSONObject(body);
                    if (o.has("r")) {
                        body = VerifyUtil.decryptHttp(o.getString("r"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        if (!Utils.isEmpty(body)) {
            LogUtil.e(TAG, "["
                    + response.request().url().toString() + "]response code==="
                    + response.code() + ",response content " + body);
        }

        // Cuts the body at the last } and appends a field. With {"a":1} and path /x.do the result
        // is {"a":1,"__tm_ext_info":{"requestUrl":"/x.do"}}. For {} the head ends with {, so no
        // comma is added.
        if (body != null && body.trim().startsWith("{") && body.trim().endsWith("}")) {
            body = body.trim();
            int i = body.lastIndexOf("}");
            String head = body.substring(0, i).trim();
            body = head + (head.endsWith("{") ? "" : ",") +
                    "\"__tm_ext_info\":{" +
                    "\"requestUrl\":" + "\"" + response.request().url().url().getPath() + "\"" +
                    "}" +
                    "}";
        }

        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), body))
                .request(response.request())
                .build();
    }

    /**
     * Samples up to 64 bytes and at most 16 code points; a non-whitespace control character means
     * binary. A code point cut off at the sample's end raises EOFException, which counts as not
     * plaintext.
     */
    private boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16 && !prefix.exhausted(); i++) {
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * True for any Content-Encoding except identity, compared case-insensitively (gzip gives
     * true); false when the header is absent.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Writes the body out as UTF-8 text; null gives an empty string, and a write failure gives the
     * literal text did not work, which then becomes the parameter value.
     */
    private static String bodyToString(final RequestBody request) {

        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            if (copy != null)
                copy.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();

        } catch (final IOException e) {
            return "did not work";
        }
    }

    private static Request buildRequest(Request request, HttpUrl httpUrl, Map<String, String> paramsMap, boolean isPost) {
        // sign the parameters into the url
        URL url = httpUrl.url();
        int port = url.getPort();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url.getProtocol());
        urlBuilder.append("://");
        urlBuilder.append(url.getHost());
        if (port > 0) {
            urlBuilder.append(":").append(port);
        }
        urlBuilder.append(url.getPath());
        String method = isPost ? POST : GET;
        String signedUrl = SignUtils.signUrl(urlBuilder.toString(), paramsMap, signType);
        Logu.i(TAG, method + "|url|" + signedUrl +
                "\n post|params|" + paramsMap);
        if (TextUtils.isEmpty(signedUrl)) {
            throw new RuntimeException("签名url失败异常");
        }
        return request.newBuilder().url(signedUrl).build();
    }

    /**
     * Builds the same bare URL as buildRequest, unsigned; the signature travels in formBody and
     * the original query is dropped.
     */
    private static Request buildPostRequest(Request request, HttpUrl httpUrl, RequestBody formBody) {
        URL url = httpUrl.url();
        int port = url.getPort();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url.getProtocol());
        urlBuilder.append("://");
        urlBuilder.append(url.getHost());
        if (port > 0) {
            urlBuilder.append(":").append(port);
        }
        urlBuilder.append(url.getPath());
        String baseurl = urlBuilder.toString();
        Request newRequest = request.newBuilder().post(formBody).url(baseurl).build();
        Logu.i(TAG, "post |url|" + baseurl);
        return newRequest;
    }

    public static SignInterceptor newInstance() {
        return new SignInterceptor();
    }
}
