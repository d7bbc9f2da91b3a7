package com.ixlalia.viga.host;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuView;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * One run of the app as a phone would run it, driven by commands typed on standard input (see the
 * README, "Start"). It does the host's part only: the activity stack of Android's activity manager,
 * the gallery's answer to an image pick, and the screen shown to the user, printed and saved as a
 * PNG. Robolectric has already made the manifest's Application and called its onCreate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

    static final String SCREEN = "target/screen.png";
    private static final String USAGE = "commands: tap <id name or shown text>[#n] | tap <id name> <row text> | "
            + "type <id name> <text> | enter <id name> | choose <id name> <shown text> | menu <item id name> | "
            + "back | pick <image file> | date <yyyy-mm-dd> | wait <seconds> | quit";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ActivityController<?>> stopped = new HashSet<>();
    private ActivityController<?> resumed;
    private Application app;
    private Intent pick;
    private Activity pickFrom;
    private Toast toast;

    /** A command the screen cannot carry out (no such view, nothing pending). */
    private static final class Miss extends RuntimeException {
        Miss(String message) {
            super(message);
        }
    }

    @Test
    public void run() throws IOException {
        app = HostSetup.prepareDevice();
        preload();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean echo = System.console() == null;
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty())
                continue;
            if (echo)
                System.out.println("> " + line);
            if (line.equals("quit"))
                break;
            try {
                command(line);
                settle();
            } catch (Miss e) {
                System.out.println("! " + e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("! the app failed: " + e);
                e.printStackTrace();
            }
            show();
        }
        if (stack.isEmpty())
            System.out.println("(no activity left: the app has closed)");
    }

    /**
     * Loads the framework's and the support library's classes and resources before the app starts,
     * as a phone's zygote has them loaded, so that the app's own timings (the splash's 1.5 s) are
     * not spent on the host's first class loading.
     */
    private static void preload() {
        Robolectric.buildActivity(AppCompatActivity.class).setup().pause().stop().destroy();
        HostSetup.settle(null);
    }

    private void command(String line) {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        String[] two = arg.split("\\s+", 2);
        String rest = two.length > 1 ? two[1] : "";
        switch (words[0]) {
            case "tap":
                tap(arg);
                break;
            case "type":
                type((TextView) byId(two[0]), rest);
                break;
            case "enter":
                View field = byId(arg);
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            case "choose":
                choose((Spinner) byId(two[0]), rest);
                break;
            case "menu":
                menu(arg);
                break;
            case "back":
                Dialog dialog = dialog();
                if (dialog != null)
                    dialog.onBackPressed();
                else
                    top().onBackPressed();
                break;
            case "pick":
                pick(new File(arg));
                break;
            case "date":
                date(LocalDate.parse(arg));
                break;
            case "wait":
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
                while (!stack.isEmpty() && System.currentTimeMillis() < end) {
                    HostSetup.runUntil(top(), () -> false, Math.min(100, end - System.currentTimeMillis()));
                    react();
                }
                break;
            default:
                System.out.println(USAGE);
        }
    }

    // The activity stack, as the activity manager keeps it.

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Brings up a started activity over the current one. */
    private void open(Intent intent) {
        ActivityController<?> below = resumed;
        if (below != null)
            below.pause();
        ActivityController<? extends Activity> controller = HostSetup.build(intent).setup();
        if (below != null) {
            below.stop();
            stopped.add(below);
        }
        stack.add(controller);
        resumed = controller;
    }

    /** Answers what the app asked of Android since the last look; true when the stack changed. */
    private boolean react() {
        boolean changed = false;
        Intent intent;
        while ((intent = HostSetup.nextStarted(this::outside)) != null) {
            open(intent);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = stack.get(i);
            if (!controller.get().isFinishing())
                continue;
            if (controller == resumed) {
                controller.pause();
                resumed = null;
            }
            if (!stopped.remove(controller))
                controller.stop();
            controller.destroy();
            stack.remove(i);
            changed = true;
        }
        if (resumed == null && !stack.isEmpty()) {
            resumed = stack.get(stack.size() - 1);
            if (stopped.remove(resumed))
                resumed.restart();
            resumed.resume();
        }
        return changed;
    }

    /** An intent for no activity of the app: only an image pick gets an answer, from the user. */
    private void outside(Intent intent) {
        if (Intent.ACTION_PICK.equals(intent.getAction())) {
            pick = intent;
            pickFrom = top();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()))
            System.out.println("-- would open " + intent.getType() + " " + intent.getData() + " in an outside viewer");
        else
            System.out.println("-- would start outside the app: " + intent);
    }

    /** Runs the app until it is idle and the stack has answered every start and finish. */
    private void settle() {
        for (int i = 0; i < 20 && !stack.isEmpty(); i++) {
            HostSetup.settle(top());
            if (!react())
                break;
        }
    }

    // The commands.

    private void tap(String key) {
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.*)#(\\d+)").matcher(key);
        int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
        if (nth.matches())
            key = nth.group(1);
        List<View> hits = find(key, null);
        String[] two = key.split("\\s+", 2);
        if (hits.isEmpty() && two.length > 1)
            hits = find(two[0], two[1]);
        if (hits.size() < n)
            throw new Miss("nothing shown is called " + key + (n > 1 ? " #" + n : ""));
        View hit = n > 1 ? hits.get(n - 1) : hits.stream().filter(v -> target(v) != null).findFirst().orElse(hits.get(0));
        View target = target(hit) != null ? target(hit) : hit;
        if (target.hasOnClickListeners() || !isList(target.getParent()))
            target.performClick();
        else {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        }
    }

    /** The view a tap on v reaches: the nearest with a click listener, or a list row. */
    private static View target(View v) {
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.hasOnClickListeners() || isList(x.getParent()))
                return x;
        }
        return null;
    }

    /** A list (ListView, GridView), not a spinner. */
    private static boolean isList(Object v) {
        return v instanceof AdapterView && !(v instanceof Spinner);
    }

    private View byId(String name) {
        List<View> hits = new ArrayList<>();
        collect(root(), v -> name.equals(idName(v)), hits);
        if (hits.isEmpty())
            throw new Miss("no shown view has the id " + name);
        return hits.get(0);
    }

    /** Shown views called key (id name, else text), in the row that shows rowText if given. */
    private List<View> find(String key, String rowText) {
        List<View> hits = new ArrayList<>();
        collect(root(), v -> key.equals(handle(v)), hits);
        if (hits.isEmpty() && rowText == null)
            collect(root(), v -> key.equalsIgnoreCase(text(v)), hits);
        if (hits.isEmpty() && rowText == null)
            collect(root(), v -> isList(v.getParent()) && rowText(v).toLowerCase().contains(key.toLowerCase()), hits);
        if (rowText != null)
            hits.removeIf(v -> {
                View row = v;
                while (row.getParent() instanceof View && !isList(row.getParent()))
                    row = (View) row.getParent();
                return !isList(row.getParent()) || !rowText(row).toLowerCase().contains(rowText.toLowerCase());
            });
        return hits;
    }

    private static void collect(View v, Predicate<View> match, List<View> hits) {
        if (v.isAttachedToWindow() ? !v.isShown() : v.getVisibility() != View.VISIBLE)
            return;
        if (match.test(v))
            hits.add(v);
        if (v instanceof ViewGroup && !(v instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), match, hits);
    }

    /** Replaces the field's text as the keyboard does, which also clears an error shown on it. */
    private static void type(TextView field, String text) {
        field.requestFocus();
        InputConnection input = field.onCreateInputConnection(new EditorInfo());
        input.setSelection(0, field.length());
        input.commitText(text, 1);
    }

    private void choose(Spinner spinner, String text) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (rowText(adapter.getView(i, null, spinner)).equalsIgnoreCase(text)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new Miss("the spinner has no entry " + text);
    }

    /** An action bar item, or home (which the activities here take without showing it). */
    private void menu(String name) {
        int id = name.equals("home") ? android.R.id.home : app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> items = new ArrayList<>();
        collect(root(), v -> v instanceof MenuView.ItemView && ((MenuView.ItemView) v).getItemData().getItemId() == id, items);
        if (!items.isEmpty())
            items.get(0).performClick();
        else if (id == android.R.id.home)
            shadowOf(top()).clickMenuItem(id);
        else
            throw new Miss("the action bar shows no item " + name);
    }

    private void pick(File file) {
        if (pick == null)
            throw new Miss("no image pick is pending");
        if (!file.isFile())
            throw new Miss("no file " + file);
        shadowOf(pickFrom).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedImages.uriOf(file)));
        pick = null;
    }

    private void date(LocalDate date) {
        if (!(dialog() instanceof DatePickerDialog))
            throw new Miss("no date picker is open");
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // The screen.

    /** The open dialog of the current activity (a finished activity's dialogs went with it). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity))
                owner = ((ContextWrapper) owner).getBaseContext();
            if (shown.get(i).isShowing() && owner == top())
                return shown.get(i);
        }
        return null;
    }

    /** Where the user's touch goes: an open dialog, else the current activity. */
    private View root() {
        return (dialog() != null ? dialog().getWindow() : top().getWindow()).getDecorView();
    }

    private void show() {
        if (stack.isEmpty())
            return;
        Activity activity = top();
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"\n");
        View decor = activity.getWindow().getDecorView();
        print(decor, out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog\n");
            print(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (pick != null)
            out.append("-- pending image pick (answer: pick <image file>)\n");
        try {
            save(decor, dialog);
            out.append("-- screen: ").append(SCREEN).append('\n');
        } catch (IOException | RuntimeException e) {
            out.append("-- screen not saved: ").append(e).append('\n');
        }
        System.out.print(out);
        System.out.flush();
    }

    private static void print(View v, StringBuilder out) {
        if (!v.isShown())
            return;
        if (isList(v)) {
            AdapterView<?> list = (AdapterView<?>) v;
            out.append(describe(v)).append(": ").append(list.getCount()).append(" rows\n");
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).isShown())
                    out.append("  - ").append(rowText(list.getChildAt(i))).append('\n');
            return;
        }
        String line = describe(v);
        if (line != null)
            out.append(line).append('\n');
        if (v instanceof ViewGroup && !(v instanceof Spinner) && !(v instanceof DatePicker))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), out);
    }

    /** One line for a view worth showing, or null. */
    private static String describe(View v) {
        String id = idName(v);
        String name = v.getClass().getSimpleName() + (id != null ? " " + id : "");
        id = handle(v);
        if (v instanceof MenuView.ItemView) {
            int item = ((MenuView.ItemView) v).getItemData().getItemId();
            return "menu " + v.getResources().getResourceEntryName(item) + " \"" + ((MenuView.ItemView) v).getItemData().getTitle() + "\"";
        }
        if (isList(v))
            return name;
        if (v instanceof Spinner) {
            View selected = ((Spinner) v).getSelectedView();
            return name + " \"" + (selected != null ? rowText(selected) : "") + "\"";
        }
        if (v instanceof DatePicker) {
            DatePicker picker = (DatePicker) v;
            return name + " " + LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
        }
        String label = v.getContentDescription() != null ? " [" + v.getContentDescription() + "]" : "";
        if (v instanceof ImageView)
            return id == null && label.isEmpty() ? null : name + label + (((ImageView) v).getDrawable() != null ? " image" : " no image");
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (id == null && t.getText().length() == 0)
                return null;
            boolean hidden = t.getTransformationMethod() instanceof PasswordTransformationMethod;
            String line = name + " \"" + (hidden ? "*".repeat(t.getText().length()) : flat(t.getText())) + "\"";
            if (t.getText().length() == 0 && t.getHint() != null)
                line += " hint \"" + t.getHint() + "\"";
            return t.getError() != null ? line + " error \"" + t.getError() + "\"" : line;
        }
        if (id == null && label.isEmpty() || v instanceof ViewGroup && !v.hasOnClickListeners())
            return null;
        return name + label;
    }

    /** The texts and images a list row shows, in one line. */
    private static String rowText(View row) {
        List<String> parts = new ArrayList<>();
        List<View> views = new ArrayList<>();
        collect(row, v -> v instanceof TextView || v instanceof ImageView && handle(v) != null, views);
        for (View v : views) {
            if (v instanceof EditText)
                parts.add("[" + describe(v) + "]");
            else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
                parts.add(flat(((TextView) v).getText()));
            else if (v instanceof ImageView)
                parts.add("[" + handle(v) + (((ImageView) v).getDrawable() != null ? " image]" : " no image]"));
        }
        return String.join(" | ", parts);
    }

    private static String flat(CharSequence text) {
        return text.toString().replace("\n", " / ");
    }

    /** What the user names a view by: its id's name, else, when it takes taps, its class's name. */
    private static String handle(View v) {
        String id = idName(v);
        return id != null || !v.hasOnClickListeners() ? id : v.getClass().getSimpleName();
    }

    /** The id's name; android's own ids only on views that show text (dialog titles, buttons). */
    private static String idName(View v) {
        int id = v.getId();
        if (id == View.NO_ID || (id >>> 24) == 0)
            return null;
        try {
            Resources res = v.getResources();
            if ("android".equals(res.getResourcePackageName(id)) && text(v).isEmpty())
                return null;
            return res.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** What a view shows as text: its text, else its description (an action item's title). */
    private static String text(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            return ((TextView) v).getText().toString();
        return v.getContentDescription() != null ? v.getContentDescription().toString() : "";
    }

    /** The screen as a phone shows it: the activity, dimmed under an open dialog. */
    private static void save(View decor, Dialog dialog) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        View window = dialog != null ? dialog.getWindow().getDecorView() : null;
        if (window != null && window.getWidth() > 0) {
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        new File(SCREEN).getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(SCREEN)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}
