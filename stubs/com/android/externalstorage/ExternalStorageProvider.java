// Stand-in for Android's external-storage documents provider (com.android.externalstorage.ExternalStorageProvider,
// authority "com.android.externalstorage.documents"), which Robolectric does not have. A plain provider over a
// folder that speaks the DocumentsContract protocol the way DocumentsProvider does (Robolectric hands queries to
// the provider's pre-O query(), which DocumentsProvider makes final and unsupported, so it is a ContentProvider):
// document ids are "<volume>:<relative path>" and every volume maps to the primary external storage directory
// (Environment.getExternalStorageDirectory()). It serves what DocumentFile and the storage picker need: document,
// children and roots queries (plain and tree uris), create (file or directory) and delete through call(), and
// openFile for read/write. The picker itself is the test (or the start), which returns the document or tree uri
// as the activity result. Register it, e.g. Robolectric.setupContentProvider(ExternalStorageProvider.class, AUTHORITY).
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String[] ROOT_COLS = {Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID};
    private static final String[] DOC_COLS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    private File file(String docId) throws FileNotFoundException {
        int colon = docId.indexOf(':');
        if (colon < 0) {
            throw new FileNotFoundException(docId);
        }
        File f = new File(Environment.getExternalStorageDirectory(), docId.substring(colon + 1));
        return f;
    }

    private static String childId(String parentId, String name) {
        return parentId.endsWith(":") ? parentId + name : parentId + "/" + name;
    }

    private void addRow(MatrixCursor c, String docId) throws FileNotFoundException {
        File f = file(docId);
        if (!f.exists()) {
            throw new FileNotFoundException(docId);
        }
        int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                | (f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        String name = docId.endsWith(":") ? docId.substring(0, docId.length() - 1) : f.getName();
        // Every file is typed application/octet-stream in this stub, unlike the real provider,
        // which derives the MIME type from the file's extension.
        c.newRow().add(Document.COLUMN_DOCUMENT_ID, docId).add(Document.COLUMN_DISPLAY_NAME, name)
                .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_LAST_MODIFIED, f.lastModified()).add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, f.length());
    }

    /* ---- the DocumentsContract protocol (what DocumentsProvider does) ---- */

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            if (uri.getPathSegments().get(0).equals("root")) {
                return queryRoots(projection);
            }
            String docId = DocumentsContract.getDocumentId(uri);
            return uri.getLastPathSegment().equals("children") ? queryChildDocuments(docId, projection, sortOrder)
                    : queryDocument(docId, projection);
        } catch (FileNotFoundException e) {
            // A missing document throws IllegalArgumentException here, whereas DocumentsProvider
            // logs the FileNotFoundException and returns a null cursor.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        try {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            String docId = DocumentsContract.getDocumentId(uri);
            Bundle out = new Bundle();
            if (method.equals("android:createDocument")) {
                String child = createDocument(docId, extras.getString(Document.COLUMN_MIME_TYPE), extras.getString(Document.COLUMN_DISPLAY_NAME));
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.isTreeUri(uri)
                        ? DocumentsContract.buildDocumentUriUsingTree(uri, child) : DocumentsContract.buildDocumentUri(AUTHORITY, child));
            } else if (method.equals("android:deleteDocument")) {
                deleteDocument(docId);
            } else if (method.equals("android:isChildDocument")) {
                out.putBoolean(DocumentsContract.EXTRA_RESULT, isChildDocument(docId,
                        DocumentsContract.getDocumentId((Uri) extras.getParcelable("android.content.extra.TARGET_URI"))));
            } else {
                // Rename, copy, move and any other method fall to ContentProvider.call, which
                // returns null, unlike DocumentsProvider, which handles android:renameDocument
                // even though every row here advertises FLAG_SUPPORTS_RENAME.
                return super.call(method, arg, extras);
            }
            return out;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openDocument(DocumentsContract.getDocumentId(uri), mode);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, unlike DocumentsProvider, which queries the document and
        // returns its MIME type column.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }

    /* ---- documents over the folder ---- */

    public Cursor queryRoots(String[] projection) {
        MatrixCursor c = new MatrixCursor(projection != null ? projection : ROOT_COLS);
        c.newRow().add(Root.COLUMN_ROOT_ID, "primary").add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD)
                .add(Root.COLUMN_TITLE, "Internal storage").add(Root.COLUMN_DOCUMENT_ID, "primary:");
        return c;
    }

    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor c = new MatrixCursor(projection != null ? projection : DOC_COLS);
        addRow(c, documentId);
        return c;
    }

    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor c = new MatrixCursor(projection != null ? projection : DOC_COLS);
        String[] names = file(parentDocumentId).list();
        for (int i = 0; names != null && i < names.length; i++) {
            addRow(c, childId(parentDocumentId, names[i]));
        }
        return c;
    }

    public ParcelFileDescriptor openDocument(String documentId, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    /** Like the real provider, an existing name gets a " (n)" suffix. */
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File parent = file(parentDocumentId);
        String name = displayName;
        for (int n = 1; new File(parent, name).exists(); n++) {
            int dot = displayName.lastIndexOf('.');
            name = dot > 0 ? displayName.substring(0, dot) + " (" + n + ")" + displayName.substring(dot) : displayName + " (" + n + ")";
        }
        File f = new File(parent, name);
        try {
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !f.mkdirs() : !f.createNewFile()) {
                throw new FileNotFoundException("cannot create " + f);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return childId(parentDocumentId, name);
    }

    public void deleteDocument(String documentId) throws FileNotFoundException {
        delete(file(documentId));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/");
    }
}
