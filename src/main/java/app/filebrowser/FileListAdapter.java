/*
 * Binds the FileItem rows of one folder to list rows that show a name, a modification date, a size
 * and an icon or thumbnail, with a check box for files only. Ticking a box adds the item to the
 * selection list, and unticking removes it. Tapping a folder pushes its path onto the shared path
 * stack and notifies the FolderListener. Tapping a file resolves it against the top of that stack,
 * wraps it in a FileProvider URI and starts a viewer, falling back to a store page or a chooser.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import model.FileItem;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DateFormatter;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends ArrayAdapter {


	private Activity activity;
	int itemLayoutRes;
	ArrayList<FileItem> items;
	/**
	 * Items the user has ticked; getSelectedItems returns this same live list.
	 */
	ArrayList<FileItem> selectedItems;
	AppHelper fileUtils;
	private DateFormatter dateFormatter;
	RemindNoteApp app;
	FolderListener listener;
	/**
	 * Folder paths opened so far, shared with the caller; openFile resolves file names against the
	 * last entry.
	 */
	ArrayList pathStack;
	String rootPath;
	String sortOrder;

	public FileListAdapter(Activity activity, int layoutResourceId, ArrayList<FileItem> items,FolderListener listener,String rootPath,ArrayList pathStack) {
		super(activity, layoutResourceId, items);

		this.activity = activity;
		this.itemLayoutRes = layoutResourceId;
		this.dateFormatter = new DateFormatter(this.activity);

		this.items = items;
		this.selectedItems = new ArrayList<FileItem>();

		app = (RemindNoteApp) this.activity.getApplicationContext();
		fileUtils = new AppHelper(this.activity);
		this.listener = listener;
		this.rootPath = rootPath;
		this.pathStack = pathStack;

	}

	public ArrayList<FileItem> getSelectedItems(){
		return this.selectedItems;

	}

	@Override
	public int getCount() {
		return items.size();
	}


	/**
	 * Each position is its own view type, so a recycled row is handed back only for the same
	 * position. getViewTypeCount must therefore be at least the item count, and Math.max keeps it
	 * at 1 for an empty list because a list view needs a positive count.
	 */
	@Override
	public int getItemViewType(int position) {

		return position;
	}

	@Override
	public int getViewTypeCount() {
		return Math.max(1, getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolder viewHolder;
		// A new row caches its child views in a ViewHolder stored as the view tag, so later binds
		// skip findViewById.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(itemLayoutRes, null);

			sortOrder = app.getToolbarType();
			viewHolder = new ViewHolder();
			viewHolder.setCheckBox((CheckBox) v.findViewById(R.id.cbSelect));
			viewHolder.setNameView((TextView) v.findViewById(R.id.tvFileOrFolder));
			viewHolder.setDetailView((TextView) v.findViewById(R.id.tvLastModified));
			viewHolder.setIcon((ImageView) v.findViewById(R.id.ivFileOpen));
			v.setPadding(5, 5, 5, 5);
			v.setTag(viewHolder);

		}
		else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// The listener is reattached on every bind and reads the row item from the check box tag,
		// which is reset below, so a reused row acts on its current item.
		viewHolder.getCheckBox().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				FileItem rowItem = (FileItem) cb.getTag();
				if(cb.isChecked()) {
					rowItem.setChecked(cb.isChecked());
					selectedItems.add(rowItem);
				}
				else {
					rowItem.setChecked(cb.isChecked());
					selectedItems.remove(rowItem);
				}
			}
		});

		if (position >= 0 && position <= items.size()-1) {
			FileItem row_pos = items.get(position);

			viewHolder.getNameView().setText(row_pos.getName());
			viewHolder.getCheckBox().setChecked(row_pos.isChecked());
			String modDate = dateFormatter.formatDateShort(dateFormatter.formatMillisDateTime(row_pos.getLastModified()));

			// The size is shown in the largest unit whose value is above 1, rounded to two
			// decimals. For example, 1536 bytes gives 1.5 KB, while exactly 1024 bytes is not
			// above 1 KB and shows as 1024 B.
			long length = row_pos.getSize();
			double value = (double) length / 1024; // in KB;
			double value2 = value / 1024; // in MB;
			double value3 = value2 / 1024; // in GB;

			String unit = null;
			if (value3 > 1) {
				value3 = Math.round(value3 * 100.0) / 100.0;
				unit = value3 + " GB";
			}
			else if(value2 > 1) {
				value2 = Math.round(value2*100.0)/100.0;
				unit = value2 + " MB";

			}
			else if (value > 1) {
				value = Math.round(value*100.0)/100.0;
				unit = value + " KB";

			}
			else {
				unit = length + " B";

			}

			String sizeTime = "";
			if(row_pos.isDirectory()) {
				sizeTime = modDate;
			}
			else {
				sizeTime = modDate + "  " + unit;

			}
			viewHolder.getDetailView().setText(sizeTime);
			// All three tags point at the row item, and the click handlers read it back from a tag
			// instead of capturing the position.
			viewHolder.getCheckBox().setTag(row_pos);
			viewHolder.getDetailView().setTag(row_pos);
			viewHolder.getIcon().setTag(row_pos);

			if(row_pos.isDirectory()) {
				// folder icon
				viewHolder.getIcon().setImageResource(2131231051);
				// Folders can't be selected. Files set the box visible again because a reused row
				// may have shown a folder before.
				viewHolder.getCheckBox().setVisibility(View.GONE);
			}
			else {

				if(row_pos.getName().endsWith(".pdf")) {
					// PDF icon
					viewHolder.getIcon().setImageResource(2131231300);
				}
				else if(row_pos.getName().endsWith(".mp4")) {
					// video icon
					viewHolder.getIcon().setImageResource(2131230956);
				}
				else {
					// Other files get a thumbnail from AppHelper.createThumbnail, built from
					// rootPath; an exception or a null result falls back to the generic icon.
					Bitmap thumbNail = null;
					String filePath = rootPath + File.separator + row_pos.getName();
					try {
						thumbNail = fileUtils.createThumbnail(filePath);
					}
					catch(Exception ex){}

					if(thumbNail != null) {
						viewHolder.getIcon().setImageBitmap(thumbNail);
					}
					else {
						// generic file icon
						viewHolder.getIcon().setImageResource(2131231050);
					}
				}
				viewHolder.getCheckBox().setVisibility(View.VISIBLE);
			}

			// The item is read from the tapped row's icon tag at click time. A folder tap pushes
			// the child path built from rootPath and passes the whole stack to the listener.
			v.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					FileItem fileRowList = (FileItem) ((ImageView) v.findViewById(R.id.ivFileOpen)).getTag();

					if(fileRowList.isDirectory()) {
						String path = rootPath + File.separator +fileRowList.getName();
						pathStack.add(path);
						listener.onFolderOpened(path,pathStack);
					}
					else {
						handleOpenClick(FileListAdapter.this,v);
					}
				}
			});

		}

		return v;
	}

	public static class ViewHolder {
		private CheckBox checkBox;
		private ImageView icon;
		private TextView nameView;
		private TextView detailView;


		public CheckBox getCheckBox() {
			return checkBox;
		}

		public ImageView getIcon() {
			return icon;
		}

		public TextView getNameView() {
			return nameView;
		}

		public TextView getDetailView() {
			return detailView;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public void setIcon(ImageView icon) {
			this.icon = icon;
		}

		public void setNameView(TextView nameView) {
			this.nameView = nameView;
		}

		public void setDetailView(TextView detailView) {
			this.detailView = detailView;
		}	
	}

	static void handleOpenClick(FileListAdapter mFileListAdapter, View view) {
		mFileListAdapter.openFile(view);
	}

	/**
	 * Marks the app to skip its lock on return before launching. Returns false only when no
	 * activity can handle the intent, which lets callers try a fallback.
	 */
	private boolean launchIfPossible(Intent intent) {
		try {
			app.setSkipLockOnReturn(true);
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	private void openFile(View view) {

		FileItem fileRowList = (FileItem) ((ImageView) view.findViewById(R.id.ivFileOpen)).getTag();
		ArrayList pathStackList = pathStack;
		// Resolves against the last path-stack entry, so the stack must not be empty, or get
		// throws IndexOutOfBoundsException.
		String filePath = (String) pathStackList.get(pathStackList.size()-1) + File.separator + fileRowList.getName();

		File file = new File(filePath);

		// The authority is the package name plus ".provider". getUriForFile throws
		// IllegalArgumentException if the file lies outside the provider's configured paths.
		Uri fileUri = FileProvider.getUriForFile(activity, (activity.getApplicationContext().getPackageName() + ".provider"), file);

		Intent intent = new Intent(Intent.ACTION_VIEW);

		// The type is chosen by substring, not by extension, so any path containing ".pdf" takes
		// this branch. Each branch grants read access on the URI and returns as soon as a viewer
		// starts.
		if(filePath.toString().contains(".pdf")) {
			intent.setDataAndType(fileUri, "application/pdf");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (launchIfPossible(intent)) {
				return;
			}
		}
		else if(filePath.contains(".jpeg") || filePath.contains(".jpg") ||
				filePath.contains(".png")) {
			intent.setDataAndType(fileUri, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (launchIfPossible(intent)) {
				return;
			}
		}
		else if(filePath.contains(".mp4")) {
			intent.setDataAndType(fileUri, "audio/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (launchIfPossible(intent)) {
				return;
			}
		}

		// No viewer could be started: point to a store or offer a chooser
		String toast = activity.getResources().getString(R.string.install_viewer);
		fileUtils.showTimedToast(activity,toast, 3000L);
		
		if(filePath.contains(".pdf")) {
			Uri mUri = Uri.parse("market://details?id=com.adobe.reader");
			Intent market = new Intent(Intent.ACTION_VIEW, mUri);
			// If no app handles the store link, a second, longer toast asks the user to check the
			// store.
			if(!launchIfPossible(market)) {
				toast = activity.getResources().getString(R.string.check_playstore);
				fileUtils.showTimedToast(activity,toast, 4000L);
			}
		}
		else if(filePath.contains(".jpeg") || filePath.contains(".jpg") ||
				filePath.contains(".png")) {
			
			Uri mUri = Uri.parse("https://play.google.com");
			Intent com = new Intent(Intent.ACTION_VIEW, mUri);
			if(!launchIfPossible(com)) {
				toast = activity.getResources().getString(R.string.check_playstore);
				fileUtils.showTimedToast(activity,toast, 4000L);
			}
		}
		else {
			intent.setDataAndType(fileUri, "*/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(Intent.createChooser(intent,"Open with"));
		}
	}
}
