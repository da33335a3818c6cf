package documentfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Queries of one document's columns through the content resolver (androidx's
 * DocumentsContractApi19, package-private there).
 */
final class DocumentQueries {
  private DocumentQueries() {
  }

  /** The document's display name, or null when the provider has no such document or fails. */
  static String getDisplayName(Context context, Uri self) {
    Cursor c = null;
    try {
      c = context.getContentResolver().query(self,
          new String[] {DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
      if (c != null && c.moveToFirst() && !c.isNull(0)) {
        return c.getString(0);
      }
      return null;
    } catch (Exception e) {
      return null;
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }
}
