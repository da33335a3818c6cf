/*
 * Wraps one document URI inside a granted tree and turns each file operation into a
 * DocumentsContract or content-resolver call on that URI. Documents that createFile makes and
 * children that listFiles finds become new instances that keep this one as parent and share its
 * context, so a subtree is reached by walking down from a root instance. Provider failures in
 * create, delete, list and name lookup are caught and turned into null, false or an empty array.
 */
package documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * A document inside a tree the user granted (androidx's TreeDocumentFile, package-private there):
 * children are listed and created through DocumentsContract.
 */
class TreeDocumentFile extends DocumentFile {
  private final Context context;
  private final Uri uri;

  TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
    super(parent);
    this.context = context;
    this.uri = uri;
  }

  @Override
  public DocumentFile createFile(String mimeType, String displayName) {
    Uri result;
    try {
      // The provider returns the new document's URI, or null if it could not create one; an
      // exception also becomes null, so callers see one null result for both cases.
      result = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, displayName);
    } catch (Exception e) {
      result = null;
    }
    return result != null ? new TreeDocumentFile(this, context, result) : null;
  }

  @Override
  public DocumentFile createDirectory(String displayName) {
    // A directory is a document with the directory MIME type, so it returns null on failure just
    // as createFile does.
    return createFile(DocumentsContract.Document.MIME_TYPE_DIR, displayName);
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public String getName() {
    return DocumentQueries.getDisplayName(context, uri);
  }

  @Override
  public boolean delete() {
    try {
      return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public DocumentFile[] listFiles() {
    ContentResolver resolver = context.getContentResolver();
    // The children URI is built from this document's own id, so listing works for any directory
    // inside the tree, not only its root.
    Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri,
        DocumentsContract.getDocumentId(uri));
    List<DocumentFile> results = new ArrayList<>();
    Cursor c = null;
    try {
      c = resolver.query(childrenUri,
          new String[] {DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
      while (c != null && c.moveToNext()) {
        // Only the id column is read, and each child URI is rebuilt under this tree URI.
        results.add(new TreeDocumentFile(this, context,
            DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0))));
      }
    } catch (Exception e) {
      // An unreachable provider lists as empty.
    } finally {
      if (c != null) {
        c.close();
      }
    }
    // Children read before a failure are still returned, so the result can be a partial list.
    return results.toArray(new DocumentFile[0]);
  }
}
