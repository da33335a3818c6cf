// Stand-in for Android's external-storage documents provider (com.android.externalstorage.ExternalStorageProvider,
// authority "com.android.externalstorage.documents"), which Robolectric does not have. A plain DocumentsProvider
// over a folder: document ids are "<volume>:<relative path>" and every volume maps to the primary external storage
// directory (Environment.getExternalStorageDirectory()). It serves what DocumentFile and the storage picker need:
// document and children queries, create (file or directory), open for read/write, delete, isChildDocument.
// The picker itself is the test (or the start), which returns the document or tree uri as the activity result.
// Register it as an exported provider with grantUriPermissions and MANAGE_DOCUMENTS read/write permissions, e.g.
// Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info).
package com.android.externalstorage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageProvider extends DocumentsProvider {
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
        c.newRow().add(Document.COLUMN_DOCUMENT_ID, docId).add(Document.COLUMN_DISPLAY_NAME, name)
                .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_LAST_MODIFIED, f.lastModified()).add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, f.length());
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor c = new MatrixCursor(projection != null ? projection : ROOT_COLS);
        c.newRow().add(Root.COLUMN_ROOT_ID, "primary").add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD)
                .add(Root.COLUMN_TITLE, "Internal storage").add(Root.COLUMN_DOCUMENT_ID, "primary:");
        return c;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor c = new MatrixCursor(projection != null ? projection : DOC_COLS);
        addRow(c, documentId);
        return c;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor c = new MatrixCursor(projection != null ? projection : DOC_COLS);
        String[] names = file(parentDocumentId).list();
        for (int i = 0; names != null && i < names.length; i++) {
            addRow(c, childId(parentDocumentId, names[i]));
        }
        return c;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    /** Like the real provider, an existing name gets a " (n)" suffix. */
    @Override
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

    @Override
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

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/");
    }
}
