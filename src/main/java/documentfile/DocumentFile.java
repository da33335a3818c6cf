package documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Base type for a document reached through a Uri. parent is the DocumentFile this one was reached
 * from, and is null for objects built by the static factories.
 */
public abstract class DocumentFile {
  private final DocumentFile parent;

  DocumentFile(DocumentFile parent) {
    this.parent = parent;
  }

  /**
   * Create a DocumentFile representing the single document identified by a
   * {@link Uri}.
   *
   * @param context  Context used to access the document.
   * @param singleDocumentUri The Uri corresponding to a single DocumentFile.
   * @return A representation of a single document.
   */
  public static DocumentFile fromSingleUri(Context context, Uri singleDocumentUri) {
    // Has no parent and no tree access, so listFiles, createFile and createDirectory on the result
    // throw UnsupportedOperationException.
    return new SingleDocumentFile(null, context, singleDocumentUri);
  }

  /**
   * Create a DocumentFile representing the root document of a document tree
   * identified by a {@link Uri}.
   *
   * @param context  Context used to access the documents.
   * @param treeUri The Uri corresponding to a directory selected by a user.
   * @return A representation of the directory tree.
   */
  public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
    // Turns the tree Uri into the document Uri of the tree's root, so the result names the picked
    // directory itself.
    return new TreeDocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(
        treeUri,
        DocumentsContract.getTreeDocumentId(treeUri)));
  }

  /**
   * Get a list of the files contained in the directory represented by this document file.
   * @return array of {@link DocumentFile}.
   */
  public abstract DocumentFile[] listFiles();

  /**
   * Get the Uri that this object points to.
   */
  public abstract Uri getUri();

  /**
   * Look for the first child of this file with the given name.
   * @param displayName the name to look for.
   * @return A documentFile with the supplied name. Null if no such file exists.
   */
  public DocumentFile findFile(String displayName) {
    // Linear scan over one listFiles() result, with the first match winning among duplicate names.
    // A null displayName throws NullPointerException, and children whose name is null never match.
    for (DocumentFile doc : listFiles()) {
      if (displayName.equals(doc.getName())) {
        return doc;
      }
    }
    return null;
  }

  /**
   * Create a new document as a direct child of this directory.
   *
   * @param mimeType The MIME type of the document to be created.
   * @param displayName The name of the new file to create.
   * @return A documentFile representing the created file.
   */
  public abstract DocumentFile createFile(String mimeType, String displayName);

  /**
   * Create a new directory as a direct child of this directory.
   *
   * @param displayName The name of the new directory to create.
   * @return A documentFile representing the created directory.
   */
  public abstract DocumentFile createDirectory(String displayName);

  /**
   * Get a display name for this file.
   *
   * @return The display name of this file.
   */
  public abstract String getName();

  /**
   * Deletes this document.
   *
   * @return true if the document is successfully deleted; false otherwise
   */
  public abstract boolean delete();
}
