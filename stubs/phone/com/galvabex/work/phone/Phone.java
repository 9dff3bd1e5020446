// Stands in for a phone (the device): it runs the app under Robolectric as Android would (the launcher activity,
// the activities and service the app starts, the back stack, the clock, a process exit) and plays a user's script
// on its screen. Run: mvn -q test -Dtest=Phone [-Dphone.script=FILE] (see README).
package com.galvabex.work.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvabex.work.server.StubServer;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Phone {

    private static class Exit extends SecurityException {}

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<String> services = new HashSet<>();
    private Toast toast;
    private boolean exited;
    /** The last request handed to another app (the gallery, the crop), with the activity waiting for its result. */
    private Intent handed;
    private ActivityController<? extends Activity> handedFrom;
    /** The canvas every frame is drawn on (one screen-sized bitmap, reused). */
    private Canvas screen;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.instance();
        String script = System.getProperty("phone.script");
        List<String> lines = script == null || script.isEmpty() ? Arrays.asList("shot target/phone.png")
                : Files.readAllLines(Paths.get(script));
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            // Here System.exit in the app throws Exit, which step and run catch to mark the app as
            // exited and skip the rest of the script; on Android it ends the app's process.
            public void checkExit(int status) { throw new Exit(); }
        });
        try {
            ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            for (Field f : Class.forName(pkg + ".R$raw").getFields()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + f.getInt(null)),
                        new ShadowMediaPlayer.MediaInfo());
            }
            launch();
            show();
            for (String line : lines) {
                String[] w = line.trim().split("\\s+", 3);
                if (exited || w[0].isEmpty() || w[0].startsWith("#")) continue;
                System.out.println("> " + line.trim());
                step(w, server);
                run(w[0].equals("wait") ? Long.parseLong(w[1]) : 500);
                if (!w[0].equals("shot")) show();
            }
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Starts the launcher activity and lets the splash pass. */
    private void launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        for (int i = 0; i < 100 && !exited && top().getClass().getName().equals(launch.getComponent().getClassName()); i++) {
            run(100);
        }
    }

    private void step(String[] w, StubServer server) throws Exception {
        try {
            switch (w[0]) {
                case "tap": press(find(w[1]), false); break;
                case "hold": press(find(w[1]), true); break;
                case "swipe": swipe(); break;
                case "pick": pick(new File(w[1]).getAbsolutePath()); break;
                case "relaunch":
                    Activity top = top();
                    while (!stack.isEmpty()) close(stack.remove(stack.size() - 1), top);
                    launch();
                    break;
                case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
                case "code": ((TextView) find(w[2])).setText(server.codeFor(w[1])); break;
                case "back":
                    View d = roots().get(roots().size() - 1);
                    d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "wait": case "show": break;
                case "shot": shot(w[1]); break;
                default: throw new IllegalArgumentException("unknown step: " + w[0]);
            }
        } catch (RuntimeException e) {
            if (!exits(e)) throw e;
        }
    }

    /** Runs the device for ms: the main looper's clock moves with real time while the server answers. */
    private void run(long ms) throws Exception {
        for (long t = 0; t < ms && !exited; t += 10) {
            try {
                // Only this loop moves the device clock, 10 ms per tick. On Android uptime runs on
                // by itself, but here it stands still while a step runs and during each
                // Thread.sleep.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                dispatch();
                if (!exited) frame();
            } catch (RuntimeException e) {
                if (!exits(e)) throw e;
            }
            Thread.sleep(10);
        }
    }

    private boolean exits(Throwable e) {
        for (; e != null; e = e.getCause()) {
            if (e instanceof Exit) {
                System.out.println("[phone] the app has exited");
                return exited = true;
            }
        }
        return false;
    }

    /** Starts what the app asked for (activities, services) and drops finished activities, like Android. */
    @SuppressWarnings("unchecked")
    private void dispatch() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            // A service class is created and started only the first time it is asked for, and
            // later start requests for it are dropped. Android calls onStartCommand again for each
            // start of a running service.
            if (services.add(i.getComponent().getClassName())) {
                Robolectric.buildService((Class<Service>) Class.forName(i.getComponent().getClassName()), i).create().startCommand(0, 1);
            }
        }
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            // Any intent without a component counts as handed to another app, even one the app's
            // own activities could answer, because this device resolves no implicit intents,
            // unlike Android.
            if (i.getComponent() == null) {
                System.out.println("[phone] handed to another app: " + i);
                handed = i;
                handedFrom = stack.get(stack.size() - 1);
            } else {
                // The old top is paused and stopped before the new activity is set up, whereas
                // Android stops it only after the new one has resumed.
                stack.get(stack.size() - 1).pause().stop();
                // Each started activity is pushed as a new instance: launch modes and flags such
                // as FLAG_ACTIVITY_CLEAR_TOP, which Android honours, are not applied.
                open(i);
            }
        }
        Activity top = top();
        for (int k = stack.size() - 1; k >= 0; k--) {
            if (stack.get(k).get().isFinishing()) {
                close(stack.remove(k), top);
            }
        }
        if (stack.isEmpty()) {
            System.out.println("[phone] the app has closed");
            exited = true;
        } else if (top() != top) {
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent i) throws Exception {
        stack.add(Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup());
    }

    private void close(ActivityController<? extends Activity> c, Activity top) {
        (c.get() == top ? c.pause().stop() : c).destroy();
    }

    private Activity top() { return stack.get(stack.size() - 1).get(); }

    /** The top activity's window, then its dialogs and popups, bottom first. */
    private List<View> roots() {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        List<View> out = new ArrayList<>();
        out.add(top().getWindow().getDecorView());
        for (String n : g.getViewRootNames()) {
            View r = g.getRootView(n);
            Context c = r.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (c == top() && r != out.get(0)) out.add(r);
        }
        return out;
    }

    /** Draws the top activity's windows as the screen does each frame (at the frame's time), so scrolls and view animations move on. */
    private void frame() {
        if (screen == null) {
            DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
            screen = new Canvas(Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888));
        }
        for (View r : roots()) {
            if (r.getWidth() > 0 && r.getHeight() > 0) {
                ReflectionHelpers.setField(ReflectionHelpers.getField(r, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                r.draw(screen);
            }
        }
    }

    private void walk(View v, List<View> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private List<View> shown() {
        List<View> out = new ArrayList<>();
        for (View r : roots()) walk(r, out);
        return out;
    }

    /** The topmost shown view with that id name, else one showing exactly that text. */
    private View find(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        List<View> views = shown();
        for (int pass = 0; pass < 2; pass++) {
            for (int k = views.size() - 1; k >= 0; k--) {
                View v = views.get(k);
                if (pass == 0 ? id != 0 && v.getId() == id : v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("nothing shown as " + name + " on " + top().getClass().getSimpleName());
    }

    /** Taps (or long-presses) a view: the nearest clickable (long-clickable) view from it up, or the list row it is in. */
    private void press(View v, boolean hold) {
        while (!(hold ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!(hold ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            if (hold) {
                list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
            } else {
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            }
        } else if (hold) {
            v.performLongClick();
        } else {
            v.performClick();
        }
    }

    /** A finger drags the topmost scrollable view up by three quarters of its height and stops before lifting (no fling). */
    private void swipe() {
        List<View> views = shown();
        for (int k = views.size() - 1; k >= 0; k--) {
            View v = views.get(k);
            if (!v.canScrollVertically(1)) continue;
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() * 7 / 8f, dy = v.getHeight() * 3 / 4f;
            long t = SystemClock.uptimeMillis() - 500;
            View root = v.getRootView();
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
            }
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - dy, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - dy, 0));
            return;
        }
        throw new IllegalArgumentException("nothing to scroll on " + top().getClass().getSimpleName());
    }

    /**
     * Answers the request handed to the gallery with the picture (put in the media store, as a content address),
     * then the crop that follows with the picture scaled to the asked size under "data", each RESULT_OK.
     */
    private void pick(String path) throws Exception {
        for (int n = 0; n < 2 && handed != null; n++) {
            Intent request = handed, result = new Intent();
            handed = null;
            if (Intent.ACTION_PICK.equals(request.getAction())) {
                ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
                result.setData(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
                try (Cursor c = resolver.query(result.getData(), new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                    c.moveToFirst();
                    File copy = new File(c.getString(0));
                    copy.getParentFile().mkdirs();
                    Files.copy(Paths.get(path), copy.toPath());
                }
            } else if ("com.android.camera.action.CROP".equals(request.getAction())) {
                Bitmap b = BitmapFactory.decodeFile(path);
                result.putExtra("data", Bitmap.createScaledBitmap(b, request.getIntExtra("outputX", b.getWidth()),
                        request.getIntExtra("outputY", b.getHeight()), true));
            } else {
                throw new IllegalArgumentException("no picture asked for: " + request);
            }
            handedFrom.pause();
            shadowOf(handedFrom.get()).receiveResult(request, Activity.RESULT_OK, result);
            handedFrom.resume();
            dispatch();
        }
    }

    private void show() {
        if (exited) return;
        System.out.println("== " + top().getClass().getSimpleName());
        for (View v : shown()) {
            if (!(v instanceof TextView)) continue;
            TextView t = (TextView) v;
            String text = t.getText().length() == 0 && v instanceof EditText ? "(" + t.getHint() + ")" : t.getText().toString();
            if (text.trim().isEmpty()) continue;
            String id = v.getId() < 0x01000000 ? "" : "[" + v.getResources().getResourceEntryName(v.getId()) + "] ";
            System.out.println("  " + id + text.replace('\n', ' '));
        }
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Draws what the screen shows as plain boxes, fills and texts into a PNG (a stand-in for the screen's renderer). */
    private void shot(String file) throws Exception {
        View d = top().getWindow().getDecorView();
        BufferedImage img = new BufferedImage(d.getWidth(), d.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        for (View v : shown()) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            Drawable bg = v.getBackground();
            Integer fill = bg instanceof ColorDrawable ? (Integer) ((ColorDrawable) bg).getColor()
                    : bg instanceof GradientDrawable && ((GradientDrawable) bg).getColor() != null
                    ? (Integer) ((GradientDrawable) bg).getColor().getDefaultColor() : null;
            if (fill != null) {
                g.setColor(new java.awt.Color(fill, true));
                g.fillRect(at[0], at[1], v.getWidth(), v.getHeight());
            } else if (!(v instanceof ViewGroup) && !(v instanceof TextView)) {
                g.setColor(java.awt.Color.LIGHT_GRAY);
                g.drawRect(at[0], at[1], v.getWidth() - 1, v.getHeight() - 1);
            }
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                g.setColor(new java.awt.Color(t.getCurrentTextColor(), true));
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, (int) t.getTextSize()));
                g.drawString(t.getText().toString(), at[0] + t.getPaddingLeft(), at[1] + (v.getHeight() + (int) t.getTextSize()) / 2 - 2);
            }
        }
        ImageIO.write(img, "png", new File(file));
        System.out.println("[phone] screenshot: " + file);
    }
}
