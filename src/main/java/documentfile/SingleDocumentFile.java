/*
 * Wraps one document Uri that has no tree around it. Deletion goes through DocumentsContract and
 * the name comes from DocumentQueries, while listing or creating children throws
 * UnsupportedOperationException.
 */
package documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

class SingleDocumentFile extends DocumentFile {
  private Context context;
  private Uri uri;

  SingleDocumentFile(DocumentFile parent, Context context, Uri uri) {
    super(parent);
    this.context = context;
    this.uri = uri;
  }

  /**
   * Child creation is rejected because a single document has no directory to hold children.
   */
  @Override
  public DocumentFile createDirectory(String displayName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public DocumentFile createFile(String mimeType, String displayName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean delete() {
    // Any exception from the content resolver is turned into a false result.
    try {
      return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public String getName() {
    return DocumentQueries.getDisplayName(context, uri);
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public DocumentFile[] listFiles() {
    throw new UnsupportedOperationException();
  }
}
