package ua.com.vassiliev.androidfilebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for vassiliev's Android File Browser activity: a small file and folder chooser with its views built in
 * code. It lists the current folder (folders first), goes up or into a folder on request, and returns RESULT_OK
 * with the chosen file's path (SELECT_FILE_ACTION: tap a file) or the current folder's path (SELECT_DIRECTORY_ACTION:
 * the select button); back leaves it with RESULT_CANCELED. A "themeResourceId" int extra is applied as its theme.
 */
public class FileBrowserActivity extends Activity {

	private static final String INTENT_ACTION_SELECT_DIR = "ua.com.vassiliev.androidfilebrowser.SELECT_DIRECTORY_ACTION";
	private static final String startDirectoryParameter = "ua.com.vassiliev.androidfilebrowser.directoryPath";
	private static final String returnDirectoryParameter = "ua.com.vassiliev.androidfilebrowser.directoryPathRet";
	private static final String returnFileParameter = "ua.com.vassiliev.androidfilebrowser.filePathRet";

	private boolean selectDirectory;
	private File path;
	private final ArrayList<File> entries = new ArrayList<File>();
	private final ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView pathView;
	private Button upButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent.hasExtra("themeResourceId"))
			setTheme(intent.getIntExtra("themeResourceId", 0));
		super.onCreate(savedInstanceState);

		selectDirectory = INTENT_ACTION_SELECT_DIR.equals(intent.getAction());
		String start = intent.getStringExtra(startDirectoryParameter);
		path = (start != null) ? new File(start) : Environment.getExternalStorageDirectory();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(this);
		int pad = Math.round(8 * getResources().getDisplayMetrics().density);
		pathView.setPadding(pad, pad, pad, pad);
		root.addView(pathView);

		LinearLayout buttons = new LinearLayout(this);
		upButton = new Button(this);
		upButton.setText("Up");
		upButton.setOnClickListener(v -> { path = path.getParentFile(); loadList(); });
		buttons.addView(upButton);
		if (selectDirectory) {
			Button selectButton = new Button(this);
			selectButton.setText("Select this folder");
			selectButton.setOnClickListener(v -> returnPath(returnDirectoryParameter, path));
			buttons.addView(selectButton);
		}
		root.addView(buttons);

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			File f = entries.get(position);
			if (f.isDirectory()) {
				path = f;
				loadList();
			} else if (!selectDirectory) {
				returnPath(returnFileParameter, f);
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
		loadList();
	}

	/** Fills the list with the current folder's folders (marked with a trailing "/") and, when choosing a file, its files. */
	private void loadList() {
		pathView.setText(path.getAbsolutePath());
		upButton.setEnabled(path.getParentFile() != null);
		entries.clear();
		names.clear();
		File[] files = path.listFiles();
		if (files != null) {
			Arrays.sort(files, (a, b) -> (a.isDirectory() != b.isDirectory()) ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
			for (File f : files) {
				if (f.isDirectory() || !selectDirectory) {
					entries.add(f);
					names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void returnPath(String key, File f) {
		Intent result = new Intent();
		result.putExtra(key, f.getAbsolutePath());
		setResult(RESULT_OK, result);
		finish();
	}
}
