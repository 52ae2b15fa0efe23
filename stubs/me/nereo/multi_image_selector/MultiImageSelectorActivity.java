/*
 * Stand-in for me.nereo.multi_image_selector.MultiImageSelectorActivity, the image picker library
 * (not served by any registry here). It lists the image files under the public Pictures and DCIM
 * folders, newest first, and returns the chosen paths. Its UI is built in code, with no resources.
 * The extra keys are the plain strings that UserInfoActivity and ViewPostActivity also use literally.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MultiImageSelectorActivity extends Activity {

    /** boolean; accepted, but this picker offers no camera entry. */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /** int, the most images multi mode may return (default 9). */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /** int, MODE_SINGLE or MODE_MULTI (default MODE_MULTI). */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /** Result: ArrayList&lt;String&gt; of absolute file paths. */
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private ListView listView;
    private Button doneBtn;
    private int maxCount;
    private boolean single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        single = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE;
        maxCount = single ? 1 : Math.max(1, intent.getIntExtra(EXTRA_SELECT_COUNT, 9));

        final List<File> files = new ArrayList<>();
        // Images are found by walking the public Pictures and DCIM folders on disk, not by
        // querying MediaStore as the library does, so pictures kept in other folders never appear
        // in this list.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 0);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 0);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : files) paths.add(f.getAbsolutePath());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText(paths.isEmpty() ? "没有找到图片" : "选择图片");
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        doneBtn = new Button(this);
        doneBtn.setVisibility(single ? View.GONE : View.VISIBLE);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        bar.addView(doneBtn);
        root.addView(bar);

        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        updateDone();
    }

    private void onPick(int position) {
        String path = paths.get(position);
        if (single) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            finishWith(one);
            return;
        }
        if (selected.remove(path)) {
            listView.setItemChecked(position, false);
        } else if (selected.size() >= maxCount) {
            listView.setItemChecked(position, false);
            Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
            listView.setItemChecked(position, true);
        }
        updateDone();
    }

    private void updateDone() {
        doneBtn.setText("完成(" + selected.size() + "/" + maxCount + ")");
        doneBtn.setEnabled(!selected.isEmpty());
    }

    private void finishWith(ArrayList<String> result) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<>(result));
        setResult(RESULT_OK, data);
        finish();
    }

    /** Adds the image files under dir, skipping hidden entries. */
    private static void collect(File dir, List<File> out, int depth) {
        // Folders more than 8 levels below Pictures or DCIM are skipped here, a limit that the
        // MediaStore query of the library does not have.
        File[] children = dir == null || depth > 8 ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) {
                collect(f, out, depth + 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif")) {
                out.add(f);
            }
        }
    }
}
