/*
 * Runs the app inside Robolectric and drives it from a command script. `main` runs the `run` test
 * through JUnit, and `run` builds `MainActivity`, reads each line, passes it to `command` and then
 * calls `settle`. The `started` and `screens` lists are shared state: `settle` fills `started`
 * with intents the front activity launched and pushes the app's own activities onto `screens`.
 * `open`, `finish` and `permissions` use those entries and hand results back to the activity that
 * asked. Commands that touch views go through `roots` and `find`, which search the front window
 * and showing dialogs, newest first.
 */
package com.sylarix.zjtest.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import com.sylarix.zjtest.MainActivity;

import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The host's part of the app, for a person: starts the app under Robolectric the way Android does (MyApplication from
 * the manifest, then the launcher MainActivity with its Cordova web view), then reads commands, one a line, from the
 * script file given as the first argument or from standard input. README.md lists the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * `JUnitCore` builds the test class itself and passes no arguments, so the script path travels
     * in a system property. Each failure's stack trace goes to standard error, and the exit code
     * is 0 only when the `run` test passed.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("apphost.script", args[0]);
        }
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An intent the app started, and the activity that started it. */
    private static class Started {
        Intent intent;
        /**
         * This is the request code given to `startActivityForResult`. `settle` hands a finishing
         * screen's result back only when this is 0 or more.
         */
        int requestCode;
        Activity requester;
        /**
         * Set once `finish` or a finishing screen has delivered a result. Only the `activities`
         * listing reads it.
         */
        boolean answered;
    }

    /** An activity on screen, and where its result goes. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        /**
         * This is the started intent this screen was opened for. It is null for the launcher
         * screen, so that screen's finish returns no result.
         */
        Started from;
    }

    /**
     * Every intent the app started except permission requests, in order. An entry's index is the N
     * that `open` and `finish` take, and entries are never removed, so the indexes stay fixed.
     */
    private final List<Started> started = new ArrayList<>();
    /**
     * Activities on screen, bottom first, and the last one is the front. `settle` never removes
     * index 0 (the launcher `MainActivity`), so the list is never empty.
     */
    private final List<Screen> screens = new ArrayList<>();
    /**
     * The bridge client built for `pageActivity`. `exec` rebuilds it when the topmost
     * `MainActivity` is a different activity.
     */
    private CordovaPage page;
    private Activity pageActivity;
    /**
     * The permission request that `settle` held back for the `permissions` command. A newer
     * request replaces it.
     */
    private Started asking;

    /**
     * `setup` takes `MainActivity` through create, start and resume, and a first settle runs
     * before any command is read. After every command `settle` runs again, so intents, services
     * and finished screens it caused are handled before the next line. An exception from either is
     * printed and the loop goes on; `quit` or the end of input stops it.
     */
    @Test
    public void run() throws Exception {
        Phone.setUp();
        Screen main = new Screen();
        main.controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        settle();
        String script = System.getProperty("apphost.script");
        // Without a script file, commands are read from standard input, so they can also be typed
        // one by one.
        InputStream input = script != null ? new FileInputStream(script) : System.in;
        BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
                settle();
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    private void command(String line) throws Exception {
        // Only the first word is split off, so `rest` keeps its inner spaces for the text of
        // `type` and the JSON of `finish`.
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "action": {
                String[] a = rest.split("\\s+", 2);
                // Arguments default to an empty array, and anything not already starting with `[`
                // is wrapped, so `action foo 1, "a"` sends `[1, "a"]`.
                String args = a.length > 1 ? a[1].trim() : "[]";
                exec(a[0], args.startsWith("[") ? args : "[" + args + "]");
                break;
            }
            case "screen":
                screen(rest.isEmpty() ? "screen.png" : rest);
                break;
            case "click": {
                View v = find(rest);
                // When the view sits inside a list, the tap goes through the list's item-click
                // path with the row's position and id, the way a tap on a row arrives.
                AdapterView<?> list = adapterViewOf(v);
                if (list != null) {
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
                break;
            }
            case "item": {
                String[] a = rest.split("\\s+");
                AdapterView<?> list = (AdapterView<?>) find(a[0]);
                int position = Integer.parseInt(a[1]);
                // The number given is an adapter position, while `getChildAt` takes an index among
                // the laid-out rows. For example, `item list 12` with first visible position 10
                // clicks child 2.
                View v = list.getChildAt(position - list.getFirstVisiblePosition());
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            case "type": {
                // Everything after the id, spaces included, becomes the text, and an id with
                // nothing after it clears the field.
                String[] a = rest.split("\\s+", 2);
                ((TextView) find(a[0])).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "drag":
                drag(rest.split("\\s+"));
                break;
            case "back": {
                // The back key goes down and up to the top window (a dialog, if one shows), as Android sends it.
                Window.Callback window = topDialog() != null ? topDialog() : front();
                // Both events share one down time, so they read as a single press.
                long down = SystemClock.uptimeMillis();
                window.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                window.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                break;
            }
            case "activities":
                for (int i = 0; i < started.size(); i++) {
                    Started s = started.get(i);
                    System.out.println(i + ": " + describe(s.intent) + " request " + s.requestCode
                            + " from " + s.requester.getClass().getSimpleName() + (s.answered ? " (answered)" : ""));
                }
                break;
            case "open":
                // `open N` shows started intent N in the app's activity that answers it, and
                // throws when none does.
                open(started.get(Integer.parseInt(rest.trim())));
                break;
            case "screens":
                for (Screen screen : screens) {
                    System.out.println(screen.controller.get().getClass().getName());
                }
                break;
            case "finish":
                finish(rest);
                break;
            case "camera":
                // Only stores the trimmed argument in `ShootingCamera.picture`; this command
                // starts nothing.
                ShootingCamera.picture = rest.trim();
                break;
            case "file":
                chooseFile(rest.trim());
                break;
            case "permissions":
                // Any word other than `allow` denies.
                permissions(rest.trim().equals("allow"));
                break;
            case "home": {
                // `home` pauses and stops the front activity and tells the application its UI is
                // hidden, as leaving for the home screen does. `return` brings the same activity
                // back through restart and resume.
                Screen top = screens.get(screens.size() - 1);
                top.controller.pause().stop();
                RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
                break;
            }
            case "return": {
                Screen top = screens.get(screens.size() - 1);
                top.controller.restart().resume();
                break;
            }
            case "wait":
                waitFor(Long.parseLong(rest.trim()));
                break;
            default:
                // An unknown word is printed, not thrown, so `settle` still runs after it.
                System.out.println("unknown command: " + w[0]);
        }
    }

    /** Runs a plugin action the way the page's cordova.exec does, in the topmost MainActivity (the H5 page). */
    private void exec(String action, String args) throws Exception {
        // Searches from the top down, so the action reaches the topmost `MainActivity` even when
        // other screens lie above it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).controller.get();
            if (activity instanceof MainActivity) {
                // Each activity has its own bridge and secret, so a page built for another
                // activity cannot be reused.
                if (page == null || pageActivity != activity) {
                    page = new CordovaPage((CordovaActivity) activity);
                    pageActivity = activity;
                }
                // Prints the callback id; the results `settle` prints later carry the same id.
                System.out.println("sent " + page.exec("SignaPlugin", action, args));
                return;
            }
        }
    }

    /**
     * Runs what is due on the main thread, then does what Android would with what the app started or finished: an
     * intent that one of the app's screens answers opens it on top; any other (camera, gallery, QQ, browser) waits
     * for the person's answer (finish N). A finished screen hands its result to the screen below.
     */
    private void settle() throws Exception {
        // Runs pending main-thread work first, so intents started by the last command are recorded
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each pass asks the current front activity. Once `open` has pushed a new screen, intents
        // that screen started while being set up are picked up in this same `settle`.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(front()).getNextStartedActivityForResult()) != null; ) {
            Started s = new Started();
            s.intent = next.intent;
            s.requestCode = next.requestCode;
            // The activity in front when the intent is seen is the one that receives its result
            // later.
            s.requester = front();
            // A permission request is kept in `asking` instead of `started`, so it gets no N and
            // is never opened.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                asking = s;
                System.out.println("asks for permissions: answer with permissions allow|deny");
                continue;
            }
            started.add(s);
            System.out.println("started " + (started.size() - 1) + ": " + describe(s.intent) + " request " + s.requestCode);
            // Only intents answered by one of the app's own activities open at once. Others stay
            // listed until `finish N` answers them.
            if (screenOf(s.intent) != null) {
                open(s);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A started service runs, as Android runs it.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            System.out.println("service " + service.getComponent().getShortClassName());
            // The service class is loaded by the name in the intent's component. An
            // `IntentService` is created, handles the intent once and is destroyed. Any other
            // service is created, sent one start command with flags 0 and start id 1, and left
            // running.
            Class<?> type = Class.forName(service.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent().destroy();
            } else {
                Robolectric.buildService(type.asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Scans from the top down and stops above index 0, so the launcher screen is never
        // removed. Several finishing screens are handled in one pass.
        for (int i = screens.size() - 1; i > 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            // The screens are switched through the system, which takes a moment (an activity transition's time);
            // the app's other threads go on meanwhile.
            waitFor(300);
            ShadowActivity sa = shadowOf(activity);
            System.out.println("finished " + activity.getClass().getSimpleName() + " with result " + sa.getResultCode());
            screens.remove(i);
            screen.controller.pause();
            // After the removal, `i` equals the size only when the finished screen was on top.
            // Only then is the screen below restarted, given the result and resumed. A finishing
            // screen in the middle of the stack is just torn down.
            if (i == screens.size()) {
                ActivityController<? extends Activity> below = screens.get(i - 1).controller;
                below.restart();
                // A result is delivered only to a screen opened for a result, meaning one with a
                // request code of 0 or more.
                if (screen.from != null && screen.from.requestCode >= 0) {
                    screen.from.answered = true;
                    shadowOf(screen.from.requester).callOnActivityResult(screen.from.requestCode, sa.getResultCode(), sa.getResultIntent());
                }
                below.resume();
            }
            // The finished screen is stopped and destroyed only after the screen below has
            // resumed, the order Android uses when going back.
            screen.controller.stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs after every command, so results from background work that finished during a `wait`
        // are printed too.
        if (page != null) {
            for (CordovaPage.Result result : page.results()) {
                System.out.println("result " + result);
            }
        }
    }

    private Activity front() {
        return screens.get(screens.size() - 1).controller.get();
    }

    /**
     * Returns the newest dialog in the shown list that is still showing, or null. The `isShowing`
     * check skips dialogs dismissed since they were shown.
     */
    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * The front activity's decor view comes first, then each showing dialog in the order shown.
     * `screen` draws them in that order and `find` searches them from the end, so the newest
     * dialog wins.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(front().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /**
     * Prints each root's view tree, then draws all roots into one bitmap the size of the
     * activity's window, each centred over it, and writes that bitmap as a PNG. The size is at
     * least 1×1, so a window not yet laid out still gives a file.
     */
    private void screen(String png) throws Exception {
        System.out.println("screen " + front().getClass().getName());
        List<View> roots = roots();
        for (View root : roots) {
            print(root, "  ");
        }
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            canvas.save();
            // Centres each root on the activity's window: a 1080×1920 window and a 900×600 dialog
            // give an offset of (90, 660).
            canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture " + new File(png).getAbsolutePath());
    }

    /**
     * A GONE view is skipped along with its children. Each line shows the class, id name, text,
     * checked state and disabled or invisible marks, and children are indented two more spaces.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) {
            line.append(" #").append(id);
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof Checkable) {
            line.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
        }
        if (!v.isEnabled()) {
            line.append(" [disabled]");
        }
        if (v.getVisibility() == View.INVISIBLE) {
            line.append(" [invisible]");
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        // An id whose top byte is 0 is not a resource id (for example, one from
        // `View.generateViewId`), so its number is shown. The number is also shown for any id the
        // resources cannot name.
        if (v.getId() >>> 24 == 0) {
            return String.valueOf(v.getId());
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }

    /** A view by its id name, or by its text in quotes; the top dialog first. */
    private View find(String key) {
        // Roots are searched newest first, and the key is trimmed once here so the recursive
        // search compares it exactly.
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), key.trim());
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no view " + key);
    }

    /**
     * Searches depth-first in child order, and a view that is not VISIBLE hides its whole subtree.
     * A key in double quotes must equal a `TextView`'s whole text, so `"OK"` does not match `OK!`.
     * Any other key is compared to `idName`, so numeric ids work too.
     */
    private static View find(View v, String key) {
        if (v.getVisibility() == View.VISIBLE) {
            // The length check makes a lone `"` count as an id, not as empty quoted text.
            boolean byText = key.startsWith("\"") && key.endsWith("\"") && key.length() > 1;
            if (byText ? v instanceof TextView && ((TextView) v).getText().toString().equals(key.substring(1, key.length() - 1))
                    : key.equals(idName(v))) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), key);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the nearest `AdapterView` ancestor, or null. The loop ends at the view root, whose
     * parent is not a `View`.
     */
    private static AdapterView<?> adapterViewOf(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof AdapterView) {
                return (AdapterView<?>) p;
            }
        }
        return null;
    }

    /** drag ID x,y x,y ...: a touch from the first point through the others, each a fraction of the view's size. */
    private void drag(String[] a) {
        View v = find(a[0]);
        // All events share one down time, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        float[] last = null;
        for (int i = 1; i < a.length; i++) {
            String[] xy = a[i].split(",");
            // The fractions are scaled by the view's size: `0.5,0.25` on a 400×200 view is (200,
            // 50).
            float[] point = {Float.parseFloat(xy[0]) * v.getWidth(), Float.parseFloat(xy[1]) * v.getHeight()};
            if (last == null) {
                touch(v, down, MotionEvent.ACTION_DOWN, point);
            } else {
                // Each segment becomes 10 moves ending exactly on the next point; from x 0 to 100
                // the moves go 10, 20 … 100.
                for (int step = 1; step <= 10; step++) {
                    touch(v, down, MotionEvent.ACTION_MOVE, new float[]{
                            last[0] + (point[0] - last[0]) * step / 10, last[1] + (point[1] - last[1]) * step / 10});
                }
            }
            last = point;
        }
        // The gesture is released at the last point given.
        touch(v, down, MotionEvent.ACTION_UP, last);
    }

    /**
     * Coordinates are relative to the view, because the event goes straight to its
     * `dispatchTouchEvent`. The event is recycled once dispatched.
     */
    private static void touch(View v, long down, int action, float[] point) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The app's screen that answers the intent, or null. */
    private static String screenOf(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit component counts only when it belongs to this app's package. Otherwise the
        // intent is resolved as an implicit launch, and it counts only if the match is one of the
        // app's own activities.
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName().equals(app.getPackageName()) ? intent.getComponent().getClassName() : null;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo.packageName.equals(app.getPackageName()) ? info.activityInfo.name : null;
    }

    /** Opens a started intent on the app's screen that answers it, on top of the others. */
    private void open(Started s) throws ClassNotFoundException {
        String name = screenOf(s.intent);
        if (name == null) {
            throw new IllegalStateException("no screen of the app answers this intent: answer it with finish");
        }
        // The screen below is paused before the new one is set up and stopped after it, the order
        // Android uses when one activity covers another.
        ActivityController<? extends Activity> below = screens.get(screens.size() - 1).controller;
        below.pause();
        Screen screen = new Screen();
        // The new activity is built with the started intent, so it reads the same action, data and
        // extras; `setup` takes it to resumed.
        screen.controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), s.intent).setup();
        screen.from = s;
        screens.add(screen);
        below.stop();
        System.out.println("opened " + name);
    }

    /**
     * finish N CODE [EXTRAS-JSON] [IMAGE]: answers a started intent that no screen of the app shows (camera, gallery,
     * card scan, QQ). The image goes to the camera's EXTRA_OUTPUT, or is the gallery's picked data.
     */
    private void finish(String rest) throws Exception {
        // Splits into at most three parts, so the JSON and image path keep their spaces. For
        // example, in `finish 2 -1 {"k":1} /tmp/a.jpg`, 2 is the index in `started` and -1 the
        // result code.
        String[] a = rest.trim().split("\\s+", 3);
        Started s = started.get(Integer.parseInt(a[0]));
        int code = Integer.parseInt(a[1]);
        Intent data = new Intent();
        String more = a.length > 2 ? a[2].trim() : "";
        String image = null;
        if (more.startsWith("{")) {
            // The JSON runs up to the last `}`, and whatever follows it is the image path.
            int end = more.lastIndexOf('}') + 1;
            JSONObject extras = new JSONObject(more.substring(0, end));
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = extras.get(key);
                // Integers and booleans keep their types and arrays become string lists. Every
                // other value is put as its string form, so 1.5 arrives as "1.5".
                if (value instanceof Integer) {
                    data.putExtra(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    data.putExtra(key, (Boolean) value);
                } else if (value instanceof JSONArray) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        list.add(((JSONArray) value).getString(i));
                    }
                    data.putStringArrayListExtra(key, list);
                } else {
                    data.putExtra(key, String.valueOf(value));
                }
            }
            more = more.substring(end).trim();
        }
        if (!more.isEmpty()) {
            image = more;
        }
        if (image != null) {
            // When the started intent carries `EXTRA_OUTPUT`, the image is written to that URI
            // through the content resolver. Otherwise the image file's URI becomes the result
            // data, the way a gallery pick returns it.
            Uri output = s.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                copy(image, output);
                // What a card says, for the business-card stand-in, lies beside its picture (same name, ".txt").
                String words = image.replaceFirst("\\.[^./]*$", "") + ".txt";
                if (new File(words).exists()) {
                    copy(words, Uri.parse(output.toString().replaceFirst("\\.[^./]*$", "") + ".txt"));
                }
            } else {
                data.setData(Uri.fromFile(new File(image)));
            }
        }
        s.answered = true;
        // The result goes to the activity that started the intent, even when another screen is now
        // in front.
        shadowOf(s.requester).callOnActivityResult(s.requestCode, code, data);
    }

    /**
     * Copies the file's bytes to the URI, closing both streams even when the copy fails.
     */
    private static void copy(String file, Uri to) throws Exception {
        try (InputStream from = new FileInputStream(file);
             OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(to)) {
            from.transferTo(out);
        }
    }

    /**
     * permissions allow|deny: answers the app's pending permission request as a person would, and Android hands the
     * names and results back through the activity's result path, which ends the request.
     */
    private void permissions(boolean allow) {
        if (asking == null) {
            throw new IllegalStateException("no permission request");
        }
        // `asking` is cleared before the reply, so a request the app makes while handling this one
        // becomes the new pending request.
        Started request = asking;
        asking = null;
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The array starts at all zeros, which is `PERMISSION_GRANTED`, and a denial fills it with
        // `PERMISSION_DENIED`. Allowing also grants the names in the shadow application, so later
        // permission checks pass.
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent data = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The `@android:requestPermissions:` who-string makes the activity route this reply to
        // `onRequestPermissionsResult` instead of `onActivityResult`.
        shadowOf(request.requester).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
    }

    /**
     * file [ACCEPT,...]: the page's {@code <input type=file accept=...>} tapped: the web view asks its WebChromeClient
     * to choose files, as the WebView does, and what reaches the file callback is printed.
     */
    private void chooseFile(String accept) {
        tapFileInput(front(), accept.split(","), uris -> System.out.println("file input " + Arrays.toString(uris)));
    }

    /** The page's file input with these accept types tapped in the screen's web view; callback gets what is chosen. */
    public static void tapFileInput(Activity screen, String[] types, ValueCallback<Uri[]> callback) {
        WebView webView = webView(screen.getWindow().getDecorView());
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
                    public int getMode() {
                        return MODE_OPEN;
                    }

                    public String[] getAcceptTypes() {
                        return types;
                    }

                    public boolean isCaptureEnabled() {
                        return false;
                    }

                    public CharSequence getTitle() {
                        return null;
                    }

                    public String getFilenameHint() {
                        return null;
                    }

                    public Intent createIntent() {
                        return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(types[0]);
                    }
                });
    }

    /**
     * Searches depth-first in child order and returns the first `WebView` found, or null.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets that many milliseconds pass: the app's background work runs, and what it posted for later is due. */
    private static void waitFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Shows the short class name when the intent names a component, otherwise its action, followed
     * by its data, its type and its extras' keys sorted, without values.
     */
    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder();
        sb.append(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction());
        if (intent.getData() != null) {
            sb.append(" data ").append(intent.getData());
        }
        if (intent.getType() != null) {
            sb.append(" type ").append(intent.getType());
        }
        if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            sb.append(" extras ").append(new TreeSet<>(intent.getExtras().keySet()));
        }
        return sb.toString();
    }
}
