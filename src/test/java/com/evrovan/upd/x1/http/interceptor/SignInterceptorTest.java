package com.evrovan.upd.x1.http.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.request.target.ViewTarget;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.http.ApiService;
import com.evrovan.upd.x1.http.Converter.ResponseConverFactory;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The interceptors the app's Retrofit client runs each request through: signing of GET/POST parameters,
 * the server host and the fail-over host. The request that would go out is caught by a last interceptor,
 * which answers it without any network.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInterceptorTest {

    private Request sent;
    private String answer;

    @Before
    public void startApp() throws IOException {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        Host.useServer("127.0.0.1");   // what the app sends at start stays on this machine
        Host.start();
        // LocalVariable is made once a JVM, on the first test's app: made again on this one, as in a new process
        ReflectionHelpers.setStaticField(LocalVariable.class, "instance", ReflectionHelpers.callConstructor(LocalVariable.class));
        LocalVariable.getInstance().setToken("tok123");
        answer = "{\"code\":200}";
    }

    private Response call(Interceptor interceptor, Request request) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(chain -> {
                    sent = chain.request();
                    return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.parse("application/json"), answer)).build();
                })
                .build();
        return client.newCall(request).execute();
    }

    private static Map<String, String> form(FormBody body) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < body.size(); i++) {
            map.put(body.name(i), body.value(i));
        }
        return map;
    }

    /** GET: the query gets the session's common parameters and a sig; empty values are left out. */
    @Test
    public void getQueryIsSignedWithTheCommonParameters() throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1/user/info/get.do?user_id=5&nick=").build();
        Response response = call(SignInterceptor.newInstance(), request);

        HttpUrl url = sent.url();
        assertEquals("/user/info/get.do", url.encodedPath());
        assertEquals("5", url.queryParameter("user_id"));
        assertEquals("tok123", url.queryParameter("token"));
        assertEquals("android", url.queryParameter("device"));
        assertTrue(url.queryParameterNames().contains("stamp"));
        assertTrue(url.queryParameterNames().contains("app_version"));
        assertTrue(url.queryParameterNames().contains("v"));
        assertFalse(url.queryParameter("sig").isEmpty());
        assertFalse(url.queryParameterNames().contains("nick"));

        // the answer carries the path it came from
        JSONObject body = new JSONObject(response.body().string());
        assertEquals(200, body.getInt("code"));
        assertEquals("/user/info/get.do", body.getJSONObject("__tm_ext_info").getString("requestUrl"));
    }

    /** An empty JSON answer still reads as JSON, with the path it came from. */
    @Test
    public void anEmptyAnswerStaysJson() throws Exception {
        answer = "{}";
        Response response = call(SignInterceptor.newInstance(), new Request.Builder().url("http://127.0.0.1/timo/shutdown.do?user_id=9").build());

        JSONObject body = new JSONObject(response.body().string());
        assertEquals("/timo/shutdown.do", body.getJSONObject("__tm_ext_info").getString("requestUrl"));
    }

    /** The large log (TracLog's upload) sends its fields signed in the form body. */
    @Test
    public void theLargeLogsFieldsTravelInItsSignedBody() throws Exception {
        Map<String, String> log = new HashMap<>();
        log.put("message", "m1");
        log.put("platform", "android");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(SignInterceptor.newInstance())
                .addInterceptor(chain -> {
                    sent = chain.request();
                    return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.parse("application/json"), answer)).build();
                })
                .build();
        ApiService api = new Retrofit.Builder().client(client).addConverterFactory(ResponseConverFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).baseUrl("http://127.0.0.1/").build()
                .create(ApiService.class);
        api.tracelogInfoLarge(log).blockingFirst();

        assertEquals("/log/infoLarge.do", sent.url().encodedPath());
        Map<String, String> body = form((FormBody) sent.body());
        assertEquals("m1", body.get("message"));
        assertEquals("android", body.get("platform"));
        assertEquals("tok123", body.get("token"));
        assertTrue(body.containsKey("sig"));
    }

    /** A URL already signed goes out as it is; a body that is not JSON comes back as it is. */
    @Test
    public void aSignedUrlIsLeftAloneAndPlainAnswersAreKept() throws Exception {
        answer = "pong";
        String signed = "http://127.0.0.1/ping.do?a=1&sig=abc";
        Response response = call(SignInterceptor.newInstance(), new Request.Builder().url(signed).build());

        assertEquals(signed, sent.url().toString());
        assertEquals("pong", response.body().string());
    }

    /** POST form: query and fields travel signed in the form body alone; a field wins over a query value. */
    @Test
    public void postFormMovesQueryAndFieldsIntoOneSignedBody() throws Exception {
        FormBody fields = new FormBody.Builder().add("name", "Tom").add("user_id", "7").build();
        Request request = new Request.Builder().url("http://127.0.0.1/user/update.do?user_id=5&family_id=9")
                .post(fields).build();
        call(SignInterceptor.newInstance(), request);

        assertEquals("POST", sent.method());
        assertEquals("http://127.0.0.1/user/update.do", sent.url().toString());
        Map<String, String> body = form((FormBody) sent.body());
        assertEquals("Tom", body.get("name"));
        assertEquals("7", body.get("user_id"));
        assertEquals("9", body.get("family_id"));
        assertEquals("tok123", body.get("token"));
        assertTrue(body.containsKey("sig"));
    }

    /** Every request goes to the configured server (scheme, host, port), but the skipped hosts keep theirs. */
    @Test
    public void requestsAreSentToTheConfiguredServerButSkippedHostsKeepTheirs() throws Exception {
        HttpUrl server = HttpUrl.get(URLs.DOMAIN_NAME);
        call(new HostSelectionInterceptor(), new Request.Builder().url("http://old.example:81/a/b.do?x=1").build());
        assertEquals(server.host(), sent.url().host());
        assertEquals(server.port(), sent.url().port());
        assertEquals("/a/b.do", sent.url().encodedPath());
        assertEquals("1", sent.url().queryParameter("x"));

        String shop = "https://open.youzan.com/api/x";
        call(new HostSelectionInterceptor(), new Request.Builder().url(shop).build());
        assertEquals(shop, sent.url().toString());
    }

    /** The fail-over request alone goes to the fail-over host and port. */
    @Test
    public void onlyTheFailOverRequestGoesToTheFailOverHost() throws Exception {
        call(FailOverInterceptor.newInstance(), new Request.Builder().url("http://a.example/failover/server.do?t=1").build());
        assertEquals(URLs.FAIL_OVER_IP, sent.url().host());
        assertEquals(Integer.parseInt(URLs.FAIL_OVER_PORT), sent.url().port());
        assertEquals("/failover/server.do", sent.url().encodedPath());

        call(FailOverInterceptor.newInstance(), new Request.Builder().url("http://a.example/other.do").build());
        assertEquals("a.example", sent.url().host());
        assertNull(sent.url().queryParameter("t"));
    }
}
