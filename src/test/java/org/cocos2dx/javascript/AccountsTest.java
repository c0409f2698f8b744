/*
 * Covers sign-in and account flows end to end: Google Play and LINE login requested from JS, guest
 * and phone login, account binding, real-name verification, role reports and logout, all through
 * AppActivity and HeSDKAccountHelper. A channel's sign-in screen is answered by taking the next
 * activity started for a result and handing it a result intent; dialogs are filled by setting
 * their text fields and clicking their buttons. Listener calls go into a list that await() polls
 * and consumes, while the harness's JS list, the stub user center and the DC collector are polled
 * against ten-second deadlines. Several tests depend on the login cache in HeSharedPreferences,
 * keyed by channel uid and channel name.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.helper.HeSDKAccountHelper;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.view.MobileLoginDialog;
import com.misarel.hei.android.view.NameVarifyDialog;
import com.misarel.hei.core.R;
import com.misarel.stub.server.DcCollector;
import com.misarel.stub.server.UserCenterServer;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Google Play and LINE login from JS (F, A, O, I), and HeSDKAccountHelper's public calls (X). */
public class AccountsTest extends AppHarness {
    /**
     * A copy-on-write list lets await() remove entries while it iterates, and accepts additions
     * from other threads at the same time.
     */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    /** The game's account listener: records each call as {kind, code, detail}. */
    private final HeSDKAccountListener listener = new HeSDKAccountListener() {
        public void onLogin(int code, UserInfo user, String message) {
            calls.add(new Object[]{"login", code, user});
        }

        public void onSwitchAccount(int code, UserInfo user, String message) {
            calls.add(new Object[]{"switch", code, user});
        }

        // Logout and limit notices are not recorded; logout is checked through the helper's user
        // and the cleared cache instead.
        public void onLogout(int code, String message) {
        }

        public void onBindAccount(int code, String message, String bindOpenId) {
            calls.add(new Object[]{"bind", code, bindOpenId});
        }

        public void onLimitNotify(AntiAddictInfo antiAddictInfo) {
        }
    };

    @Test
    public void googleLoginAnswersTheUserThenTheCacheUntilItExpires() throws Exception {
        JSONObject user = googleLogin("g1");
        assertEquals("g1", user.getString("channelUid"));
        assertEquals("alice", user.getString("channelUserName"));
        assertFalse(user.getString("heiToken").isEmpty());
        assertFalse(user.getString("unionid").isEmpty());

        // Clearing js makes sure the awaited script comes from this second request and not the
        // first.
        js.clear();
        AppActivity.requestLoginGoogleplay();
        assertEquals(user.toString(), userOf(awaitJs("gpLoginSuccess")).toString());
        // No sign-in screen was started, so the user JS received came from the cache.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Putting the expiry one millisecond in the past makes the cached login stale, so the next
        // request opens the sign-in screen again, and cancelling it gives gpLoginCancel.
        HeSharedPreferences.put(activity, "he_login_g1_expireTime_googleplay", System.currentTimeMillis() - 1);
        AppActivity.requestLoginGoogleplay();
        answer(Activity.RESULT_CANCELED, null);
        awaitJs("gpLoginCancel");
    }

    @Test
    public void switchingAccountsAsksTheChannelEvenWithACachedLogin() throws Exception {
        googleLogin("g1");
        // The true flag makes this a switch: the channel screen opens despite the cached g1, and
        // the listener gets a switch call with code 1 carrying the new user.
        helper().login(activity, true, "googleplay");
        answer(Activity.RESULT_OK, google("g2"));
        assertEquals("g2", ((UserInfo) await("switch", 1)[2]).getChannelUid());
    }

    @Test
    public void lineLoginAnswersTheTokenOrCancel() throws Exception {
        AppActivity.requestLogin();
        // A LINE success hands JS only the token extra, as a quoted string.
        answer(Activity.RESULT_OK, new Intent().putExtra("token", "line-token"));
        assertEquals("window['lineLoginSuccess'](\"line-token\");", awaitJs("lineLoginSuccess"));
        AppActivity.requestLogin();
        answer(Activity.RESULT_CANCELED, null);
        awaitJs("lineLoginCancel");
        // The earlier lineLoginCancel is still in js, so it has to be cleared for the wait below
        // to see the new one.
        js.clear();
        AppActivity.requestLogin();
        // An OK result carrying an error extra still counts as a cancel.
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "server down"));
        awaitJs("lineLoginCancel");
    }

    @Test
    public void logoutSignsOutAndClearsTheLoginCache() throws Exception {
        googleLogin("g1");
        AppActivity.requestLogout();
        settle();
        // Logout resets the cached expiry to 0 and the cached user info to an empty string, as
        // well as the helper's login flag.
        assertFalse(HeSDKAccountHelper.getInstance().getUser().isLogin());
        assertEquals(0, HeSharedPreferences.getLong(activity, "he_login_g1_expireTime_googleplay"));
        assertEquals("", HeSharedPreferences.getString(activity, "he_login_g1_userInfo_googleplay"));
    }

    @Test
    public void gameUserReachesTheUserCenterAsEnterServer() throws Exception {
        googleLogin("g1");
        // Clearing reports first lets awaitReport's exactly-one check count only this call.
        UserCenterServer.reports().clear();
        // Setting the game user id reaches the user center as a login action for that user id.
        AppActivity.setGameUserIdForGSP("1001", "alice");
        Map<String, String> report = awaitReport();
        assertEquals("1001", report.get("userId"));
        assertEquals("login", report.get("action"));
    }

    @Test
    public void guestAndPhoneLoginWithItsCache() throws Exception {
        // The device's ANDROID_ID becomes the guest's channel uid.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "guest-1");
        HeSDKAccountHelper helper = helper();
        helper.loginByGuest(activity);
        assertEquals("guest-1", ((UserInfo) await("login", 1)[2]).getChannelUid());

        helper.loginByPhoneNum(activity);
        phoneLogin("13800000001");
        assertEquals("13800000001", ((UserInfo) await("login", 1)[2]).getUnionid());
        // The phone number is cached under heLogin_phoneNum, and that is what lets the next phone
        // login skip the dialog.
        assertEquals("13800000001", HeSharedPreferences.getString(activity, "heLogin_phoneNum"));

        // The dialog on screen is remembered: with the number cached, a second phone login must
        // answer from the cache, open no new dialog, and hand back the helper's own user object.
        Dialog shown = ShadowDialog.getLatestDialog();
        helper.loginByPhoneNum(activity);
        UserInfo cached = (UserInfo) await("login", 1)[2];
        assertEquals("13800000001", cached.getChannelUid());
        assertSame(helper.getUser(), cached);
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bindAccountByPhoneAndChannelButNotTheCurrentOne() throws Exception {
        HeSDKAccountHelper helper = helper();
        // With mobile as the current login channel, binding mobile fails with code 0, and so does
        // an unknown channel; binding googleplay then succeeds with the new uid.
        HeSDKBuilder.getInstance().setLoginChannelName("mobile");
        helper.bindAccount(activity, "mobile");
        await("bind", 0);
        helper.bindAccount(activity, "nochannel");
        await("bind", 0);

        helper.bindAccount(activity, "googleplay");
        settle();
        answer(Activity.RESULT_OK, google("g2"));
        assertEquals("g2", await("bind", 1)[2]);

        // After the login channel changes to googleplay, mobile is no longer the current channel,
        // so it can be bound.
        HeSDKBuilder.getInstance().setLoginChannelName("googleplay");
        helper.bindAccount(activity, "mobile");
        phoneLogin("13800000002");
        assertEquals("13800000002", await("bind", 1)[2]);
    }

    @Test
    public void realNameThroughTheDialogThenFromCertificationAdultAt18() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "guest-17");
        helper().loginByGuest(activity);
        // The answer array stays all zeros until the callback fires; assertAnswer waits on its
        // first slot.
        int[] verified = verify();
        NameVarifyDialog dialog = (NameVarifyDialog) ShadowDialog.getLatestDialog();
        LocalDate today = LocalDate.now();
        // Born one day short of eighteen years ago, so the person is 17 today.
        String id17 = id(today.minusYears(18).plusDays(1));
        fill(dialog, R.id.he_verify_et_name, "张三");
        // The check digit is swapped for 1 if it was 0 and for 0 otherwise, which always gives a
        // different digit, so the number is invalid; the dialog toasts and stays open.
        fill(dialog, R.id.he_verify_et_id, id17.substring(0, 17) + (id17.charAt(17) == '0' ? '1' : '0'));
        click(dialog, R.id.he_verify_btn_confirm);
        assertEquals("请输入正确的身份信息", ShadowToast.getTextOfLatestToast());

        fill(dialog, R.id.he_verify_et_id, id17);
        click(dialog, R.id.he_verify_btn_confirm);
        // Expected: verified 1, adult 0, age 17.
        assertAnswer(verified, 1, 0, 17);

        // Asking again for the same user answers from certification without a dialog, which is why
        // only one NameVarifyDialog was ever shown.
        int[] again = verify();
        assertAnswer(again, 1, 0, 17);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NameVarifyDialog).count());

        // A new ANDROID_ID logs in a different guest, who has no certification yet and needs the
        // dialog.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "guest-18");
        helper().loginByGuest(activity);
        int[] adult = verify();
        dialog = (NameVarifyDialog) ShadowDialog.getLatestDialog();
        fill(dialog, R.id.he_verify_et_name, "李四");
        // Eighteen years to the day makes the person an adult: adult 1, age 18.
        fill(dialog, R.id.he_verify_et_id, id(today.minusYears(18)));
        click(dialog, R.id.he_verify_btn_confirm);
        assertAnswer(adult, 1, 1, 18);
    }

    @Test
    public void submitUserReportsEnterExitAndLevelUpAndRefusesAMissingField() throws Exception {
        helper().loginByGuest(activity);
        HeSDKBuilder.getInstance().setLoginChannelName("googleplay");
        HeSDKBuilder.getInstance().setUserId("u7");
        // Consent is needed for the level_up event to reach the DC collector.
        GspDcAgent.getInstance().setConsent(true);
        UserCenterServer.reports().clear();
        // A role with an empty name is refused, so only the named enterServer produces a report,
        // and awaitReport's exactly-one check confirms this.
        helper().submitUser(activity, role("", "enterServer"));
        helper().submitUser(activity, role("bob", "enterServer"));
        assertEquals("login", awaitReport().get("action"));
        UserCenterServer.reports().clear();
        helper().submitUser(activity, role("bob", "exitServer"));
        assertEquals("logout", awaitReport().get("action"));
        helper().submitUser(activity, role("bob", "levelUp"));
        // Polls the collector for up to ten seconds for u7's level_up event, then checks that its
        // level is the role's 12.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; settle()) {
            for (JSONObject event : DcCollector.events()) {
                if (event.optString("ac_type").equals("level_up") && event.optString("user_id").equals("u7")) {
                    assertEquals("12", event.getString("level"));
                    return;
                }
            }
        }
        fail("no level_up event");
    }

    private HeSDKAccountHelper helper() {
        // The helper is a singleton, so the listener is set again on every use to make sure this
        // test's listener receives the calls.
        HeSDKAccountHelper.getInstance().setAccountListener(listener);
        return HeSDKAccountHelper.getInstance();
    }

    private static UserInfo role(String name, String type) {
        // type chooses what submitUser reports: enterServer, exitServer or levelUp in these tests.
        return UserInfo.getEntry("{\"userID\":\"u7\",\"userName\":\"" + name + "\",\"level\":\"12\",\"type\":\"" + type + "\"}");
    }

    /** Logs in with Google from JS and answers the sign-in screen; the user JS receives. */
    private JSONObject googleLogin(String id) throws Exception {
        AppActivity.requestLoginGoogleplay();
        answer(Activity.RESULT_OK, google(id));
        return userOf(awaitJs("gpLoginSuccess"));
    }

    private static Intent google(String id) {
        return new Intent().putExtra("id", id).putExtra("email", "alice@example.com").putExtra("idToken", "tok-" + id);
    }

    private static JSONObject userOf(String script) throws Exception {
        // Takes the text between the first ( and the last ), which is a JSON string literal;
        // JSONTokener unquotes it and the result is parsed again as an object. For example,
        // window['x']("{\"a\":1}"); gives "{\"a\":1}" and then {"a":1}.
        String arg = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        return new JSONObject((String) new JSONTokener(arg).nextValue());
    }

    private void answer(int resultCode, Intent data) throws Exception {
        // The settle() before lets the sign-in screen be started, and the one after lets the
        // result be handled before callers look at its effects.
        settle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        settle();
    }

    /** Fills the phone login dialog: number, get code, the code texted, confirm. */
    private void phoneLogin(String phone) throws Exception {
        settle();
        MobileLoginDialog dialog = (MobileLoginDialog) ShadowDialog.getLatestDialog();
        fill(dialog, R.id.he_mobile_et_phone, phone);
        click(dialog, R.id.he_mobile_btn_code);
        // The code is sent asynchronously, so this waits until the stub user center has recorded a
        // code for the number.
        for (long end = System.currentTimeMillis() + 10000; UserCenterServer.smsCode(phone) == null && System.currentTimeMillis() < end; ) {
            settle();
        }
        fill(dialog, R.id.he_mobile_et_code, UserCenterServer.smsCode(phone));
        click(dialog, R.id.he_mobile_btn_confirm);
    }

    private int[] verify() throws Exception {
        int[] answer = new int[3];
        helper().getVerifiedInfo(activity, (isVerified, adult, age) -> {
            answer[0] = isVerified ? 1 : 0;
            answer[1] = adult;
            answer[2] = age;
        });
        settle();
        return answer;
    }

    private void assertAnswer(int[] answer, int... expected) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; answer[0] == 0 && System.currentTimeMillis() < end; ) {
            settle();
        }
        assertEquals(Arrays.toString(expected), Arrays.toString(answer));
    }

    private static void fill(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private void click(Dialog dialog, int id) throws Exception {
        // performClick answers true only when the view has a click listener, so this also asserts
        // that the button is wired.
        assertTrue(dialog.findViewById(id).performClick());
        settle();
    }

    private Object[] await(String kind, int code) throws Exception {
        // Each pass scans every recorded call and removes the first of the wanted kind, so the
        // next await sees the following call; calls of other kinds stay in the list.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; settle()) {
            for (Object[] call : calls) {
                if (call[0].equals(kind)) {
                    calls.remove(call);
                    assertEquals(code, call[1]);
                    return call;
                }
            }
        }
        fail("no " + kind + " call");
        return null;
    }

    private Map<String, String> awaitReport() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; UserCenterServer.reports().isEmpty() && System.currentTimeMillis() < end; ) {
            settle();
        }
        // Exactly one report must have arrived, so an extra report, such as one from a refused
        // role, fails here.
        assertEquals(1, UserCenterServer.reports().size());
        return UserCenterServer.reports().get(0);
    }

    /** An 18-digit ID number born on that day, with its check digit. */
    private static String id(LocalDate birth) {
        // The 17-character body is a fixed six-digit prefix, the birth date as yyyyMMdd, and 123.
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The weighted sum modulo 11 picks the check character from the table: remainder 0 gives
        // 1, and remainder 2 gives X.
        return body + "10X98765432".charAt(sum % 11);
    }
}
