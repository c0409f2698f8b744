/*
 * Checks the SDK pieces the larger flows are built on: AES sealing with the configured
 * certification secret, ID number validation, HttpRequest's error path, channel adapter lookup,
 * and the certification helper's add, search and update calls against the test server. Callbacks
 * are collected in bounded blocking queues and read with a ten-second poll, so a callback that
 * never arrives fails the test with a NullPointerException rather than hanging it. The
 * certification test depends on call order: addInfo has to reach the server before searchInfo
 * reads the record back, and updateInfo then targets that same open_id.
 */
package com.misarel.hei;

import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.AESCbcUtil;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.certification.HeSDKUserCertHelper;

import org.cocos2dx.javascript.AppHarness;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the SDK's jobs rest on, and its certification calls against their server. */
public class SdkFoundationTest extends AppHarness {

    @Test
    public void aesRoundTripsWithTheStoredThirteenByteIv() {
        // The secret comes from the builder configured at app start, and the same value must go to
        // both encrypt and decrypt for the round trip to hold.
        String secret = HeSDKBuilder.getInstance().getCertification();
        String sealed = AESCbcUtil.encrypt("{\"open_id\":\"u1\"}", "YOUR_CERT_KEY", secret);
        assertEquals("{\"open_id\":\"u1\"}", AESCbcUtil.decrypt(sealed, "YOUR_CERT_KEY", secret));
        // With a different key, decrypt answers null instead of throwing, so callers have to test
        // the result for null.
        assertNull(AESCbcUtil.decrypt(sealed, "YOUR_CERT_KEY", "another key"));
    }

    @Test
    public void idCardNeedsEighteenCharactersEndingInItsCheckDigit() {
        // The first two inputs differ only in their last character, so the second fails on its
        // check digit alone; the third is one character short of eighteen.
        assertTrue(RegexUtils.checkIdCard("110105199003071239"));
        assertFalse(RegexUtils.checkIdCard("110105199003071238"));
        assertFalse(RegexUtils.checkIdCard("11010519900307123"));
    }

    @Test
    public void httpRequestHandsOnRefusedAndFailedRequestsAsErrors() throws Exception {
        // A capacity of two covers the two requests below; add throws IllegalStateException if a
        // third answer arrives while both slots are still full.
        final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(2);
        // Nothing listens on loopback port 1, so the connection is refused and the callback gets
        // null data with a non-null error.
        HttpRequest.POST(activity, "http://127.0.0.1:1/", new Parameter(), new Parameter().add("a", "1"),
                (data, e) -> answers.add(new Object[]{data, e}));
        Object[] refused = answers.poll(10, TimeUnit.SECONDS);
        assertNull(refused[0]);
        assertNotNull(refused[1]);
        // This is the host and port the builder's dc host also uses, so the server answers, but
        // the unknown path must still reach the callback as an error.
        HttpRequest.StringPOST(activity, "http://127.0.0.1:18931/no/such/path", "x",
                (data, e) -> answers.add(new Object[]{data, e}));
        assertNotNull(answers.poll(10, TimeUnit.SECONDS)[1]);
    }

    @Test
    public void channelFactoryHasNoAdapterForAnUnknownChannel() {
        // A known channel name gives an adapter that carries a pay adapter; an unknown name gives
        // null, not some default adapter.
        assertNotNull(ChannelAdapterFactory.getInstance().getChannelAdapter("googleplay").getPayAdapter());
        assertNull(ChannelAdapterFactory.getInstance().getChannelAdapter("nochannel"));
    }

    @Test
    public void certificationAddsSearchesAndUpdatesUserInfo() throws Exception {
        String secret = HeSDKBuilder.getInstance().getCertification();
        HeSDKUserCertHelper cert = HeSDKUserCertHelper.getInstance();
        // user holds only the identity fields; addInfo gets a copy with user_info added, so the
        // later search sends just open_id and app_id.
        JSONObject user = new JSONObject().put("open_id", "cert-user").put("app_id", "100");
        cert.addInfo(activity, new JSONObject(user.toString())
                .put("user_info", new JSONObject().put("id_card", "110105199003071239").put("name", "张三")), secret);
        // addInfo takes no callback, so a fixed half-second pause gives its request time to reach
        // the server before the search reads it.
        Thread.sleep(500);

        // Three slots for the three callbacks below: the found search, the failed search and the
        // update.
        final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(3);
        HeSDKNetCallback into = (code, data) -> answers.add(new Object[]{code, data});
        cert.searchInfo(activity, user, secret, into);
        Object[] found = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(HeSDKNetCallback.ResultCode.SUCCESS, found[0]);
        JSONObject info = new JSONObject((String) found[1]);
        assertEquals("110105199003071239", info.getString("id_card"));
        // The answer also carries an age; only a lower bound is checked, so the assertion keeps
        // holding as time passes.
        assertTrue(info.getInt("age") >= 36);

        // An open_id with no stored record answers FAILED through the same callback rather than an
        // exception.
        cert.searchInfo(activity, new JSONObject().put("open_id", "nobody"), secret, into);
        assertEquals(HeSDKNetCallback.ResultCode.FAILED, answers.poll(10, TimeUnit.SECONDS)[0]);

        // An update names its kind in update_type and the new value in update_open_id, on top of
        // the user's identity fields.
        cert.updateInfo(activity, new JSONObject(user.toString()).put("update_type", "mobile")
                .put("update_open_id", "13800000000"), secret, into);
        assertEquals(HeSDKNetCallback.ResultCode.SUCCESS, answers.poll(10, TimeUnit.SECONDS)[0]);
    }
}
