/*
 * Callback that is fired when the user opens a folder row in the list.
 */
package app.filebrowser;

import java.util.ArrayList;

public interface FolderListener {
    public void onFolderOpened(String directoryPath, ArrayList pathStack);
}
