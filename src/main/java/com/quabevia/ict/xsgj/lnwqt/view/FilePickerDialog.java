/*
 * Keeps one list, files, that open() refills and FileAdapter reads, so the list view mirrors the
 * current folder. A tap on a row either reopens the dialog on that folder, which includes the
 * parent entry, or dismisses the dialog and reports the file. The listener has to be set before a
 * file can be tapped, because the click handler calls it directly.
 */
package com.quabevia.ict.xsgj.lnwqt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses folders from the external storage root; the title shows the folder, ".." leads up.
 * Tapping a file closes the dialog and hands the file to the listener.
 */
public class FilePickerDialog extends Dialog {

	public interface OnFileSelectListener {
		void onFileSelect(File currentFile);
	}

	/**
	 * Rows in display order; index 0 is the parent folder whenever the current folder has one.
	 */
	private final List<File> files = new ArrayList<File>();
	private final FileAdapter adapter = new FileAdapter();
	/**
	 * Read by getView to tell the parent entry apart and label it "..".
	 */
	private File currentDir;
	private OnFileSelectListener listener;

	public FilePickerDialog(Context context, int themeResId) {
		super(context, themeResId);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					open(file);
				} else {
					dismiss();
					listener.onFileSelect(file);
				}
			}
		});
		setContentView(listView);
		// The root is listed during construction, so the rows are filled before the dialog is
		// first shown.
		open(Environment.getExternalStorageDirectory());
	}

	public void setOnFileSelectListener(OnFileSelectListener listener) {
		this.listener = listener;
	}

	/** Lists a folder: its parent first, then its folders, then its files, each by name. */
	private void open(File dir) {
		currentDir = dir;
		setTitle(dir.getPath());
		files.clear();
		File[] children = dir.listFiles();
		// listFiles returns null when the folder cannot be read, and that leaves only the parent
		// entry.
		if (children != null) {
			files.addAll(Arrays.asList(children));
		}
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Folders sort before files, and names compare case-insensitively within each
				// group, e.g. "b" after "A".
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// The parent is inserted after sorting so it stays first; a filesystem root has no parent
		// and gets no ".." row.
		if (dir.getParentFile() != null) {
			files.add(0, dir.getParentFile());
		}
		adapter.notifyDataSetChanged();
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_choosefile, parent, false);
			}
			File file = files.get(position);
			((ImageView) convertView.findViewById(R.id.iv_file_type))
					.setImageResource(file.isDirectory() ? R.drawable.folder : R.drawable.file);
			((TextView) convertView.findViewById(R.id.tv_file_name))
					.setText(file.equals(currentDir.getParentFile()) ? ".." : file.getName());
			return convertView;
		}
	}
}
