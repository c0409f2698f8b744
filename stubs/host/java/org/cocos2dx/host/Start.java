/*
 * The start: the engine's and the host's stand-in. Runs AppActivity, the launcher activity,
 * under Robolectric with the SDK's server stand-in up, and plays the game's JS side: each line
 * of standard input is one call of a static method, as JS makes it through the engine's bridge,
 *   requestShare("twitter", "t", "c", "/sdcard/a.png")      (AppActivity's methods)
 *   com.teltavel.VideoAward.EarnedReward()                  (another class, named in full)
 * and two host actions:
 *   back                                  the back key on the top activity
 *   result <code> [json extras]           answers the last startActivityForResult
 * It prints every evalString (the bridge stand-in does), every activity started, each view
 * added to or removed from the top activity's content, each file written to the app's cache
 * directory, and every error the app logs, and opens
 * the app's own activities (the community screen) on top. "result" answers a permission request
 * too: -1 grants all, anything else denies.
 * Run by stubs/start through JUnit's runner, not by surefire.
 */
package org.cocos2dx.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.misarel.stub.server.SdkServer;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final Pattern CALL = Pattern.compile("^([\\w.$]+?)(?:\\((.*)\\))?;?$");
    private static final Pattern ARG = Pattern.compile("\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|'((?:[^'\\\\]|\\\\.)*)'|[^,\\s]+)\\s*(,|$)");

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private IntentForResult lastForResult;
    private Activity lastStarter;
    private int logsSeen;
    private List<String> views = new ArrayList<>();
    private final java.util.Map<String, Long> cacheFiles = new java.util.HashMap<>();

    @Test
    public void run() throws Exception {
        SdkServer.start();
        stack.push(Robolectric.buildActivity(AppActivity.class).setup());
        settle();
        System.out.println("started AppActivity; one call per line (back, result <code> [json extras])");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.equals("back")) {
                    Activity top = stack.peek().get();
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (line.startsWith("result")) {
                    answer(line.substring("result".length()).trim());
                } else {
                    call(line);
                }
            } catch (Throwable t) {
                Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                System.out.println("error: " + cause);
            }
            settle();
        }
    }

    /** Runs the main looper until it has had nothing to do for a while (HTTP answers included). */
    private void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            reportStarted();
            if (System.currentTimeMillis() - quietSince > 600) {
                break;
            }
            Thread.sleep(30);
        }
    }

    private void reportStarted() {
        while (!stack.isEmpty() && stack.peek().get().isFinishing() && stack.size() > 1) {
            System.out.println("finished " + stack.peek().get().getClass().getSimpleName());
            stack.pop().pause().stop().destroy();
        }
        Activity top = stack.peek().get();
        for (IntentForResult started; (started = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
            Intent intent = started.intent;
            System.out.println("startActivity" + (started.requestCode >= 0 ? "ForResult(" + started.requestCode + ")" : "")
                    + ": " + intent + describe(intent));
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(top.getPackageName())
                    && !component.getClassName().equals(AppActivity.class.getName())) {
                open(component.getClassName(), intent);
            } else if (started.requestCode >= 0) {
                lastForResult = started;
                lastStarter = top;
            }
            top = stack.peek().get();
        }
        List<String> now = new ArrayList<>();
        ViewGroup content = top.findViewById(android.R.id.content);
        for (int i = 0; content != null && i < content.getChildCount(); i++) {
            now.add(content.getChildAt(i).getClass().getSimpleName());
        }
        for (String view : now) {
            if (!views.remove(view)) {
                System.out.println("view added: " + view);
            }
        }
        for (String view : views) {
            System.out.println("view removed: " + view);
        }
        views = now;
        java.io.File[] files = top.getCacheDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            long stamp = files[i].lastModified() * 31 + files[i].length();
            Long before = cacheFiles.put(files[i].getName(), stamp);
            if (files[i].isFile() && (before == null || before != stamp)) {
                System.out.println("file written: cache/" + files[i].getName() + " (" + files[i].length() + " bytes)");
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            if (logs.get(logsSeen).type >= Log.ERROR) {
                System.out.println("log E/" + logs.get(logsSeen).tag + ": " + logs.get(logsSeen).msg);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(String className, Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.push(controller);
            System.out.println("opened " + type.getSimpleName() + (controller.get().isFinishing() ? " (finishing)" : ""));
        } catch (Exception e) {
            System.out.println("cannot open " + className + ": " + e);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                text.append(' ').append(key).append('=')
                        .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
            }
        }
        return text.toString();
    }

    /** result <code> [json extras]: the answer of the screen the last startActivityForResult opened. */
    private void answer(String args) throws Exception {
        if (lastForResult == null) {
            System.out.println("no activity was started for a result");
            return;
        }
        String[] parts = args.split("\\s+", 2);
        int code = Integer.parseInt(parts[0]);
        Intent data = null;
        if (parts.length > 1) {
            data = new Intent();
            JSONObject extras = new JSONObject(parts[1]);
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = extras.get(key);
                if (value instanceof Boolean) {
                    data.putExtra(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    data.putExtra(key, (Integer) value);
                } else if (value instanceof Long) {
                    data.putExtra(key, (Long) value);
                } else {
                    data.putExtra(key, String.valueOf(value));
                }
            }
        }
        IntentForResult request = lastForResult;
        lastForResult = null;
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(request.intent.getAction())) {
            String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] results = new int[names.length];
            Arrays.fill(results, code == Activity.RESULT_OK ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (code == Activity.RESULT_OK) {
                shadowOf(lastStarter.getApplication()).grantPermissions(names);
            }
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            ReflectionHelpers.callInstanceMethod(Activity.class, lastStarter, "dispatchActivityResult",
                    ClassParameter.from(String.class, "@android:requestPermissions:"),
                    ClassParameter.from(int.class, request.requestCode), ClassParameter.from(int.class, code),
                    ClassParameter.from(Intent.class, answer), ClassParameter.from(String.class, "permissions"));
            return;
        }
        shadowOf(lastStarter).receiveResult(request.intent, code, data);
    }

    /** [Class.]method(args): a static method with that many parameters, args converted to them. */
    private void call(String line) throws Exception {
        Matcher m = CALL.matcher(line);
        if (!m.matches()) {
            throw new IllegalArgumentException("not a call: " + line);
        }
        String name = m.group(1);
        Class<?> type = AppActivity.class;
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            type = Class.forName(name.substring(0, dot));
            name = name.substring(dot + 1);
        }
        List<String> args = new ArrayList<>();
        String list = m.group(2) == null ? "" : m.group(2).trim();
        Matcher a = ARG.matcher(list);
        int at = 0;
        while (at < list.length() && a.find(at) && a.start() == at) {
            String raw = a.group(1);
            args.add(a.group(2) != null ? unescape(a.group(2)) : a.group(3) != null ? unescape(a.group(3)) : raw);
            at = a.end();
        }
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (!method.getName().equals(name) || !java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            if (params.length == 1 && params[0] == String[].class) {
                method.invoke(null, (Object) args.toArray(new String[0]));
                return;
            }
            if (params.length != args.size()) {
                continue;
            }
            Object[] values = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                values[i] = convert(args.get(i), params[i]);
            }
            method.invoke(null, values);
            return;
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + name + " with " + args.size() + " arguments");
    }

    private static Object convert(String value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(value);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(value);
        }
        if (type == double.class || type == float.class) {
            return type == double.class ? (Object) Double.parseDouble(value) : (Object) Float.parseFloat(value);
        }
        return "null".equals(value) ? null : value;
    }

    private static String unescape(String text) throws Exception {
        return new JSONArray("[\"" + text.replace("'", "\\u0027") + "\"]").getString(0);
    }
}
