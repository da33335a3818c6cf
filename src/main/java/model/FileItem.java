/*
 * Mutable holder for one browser entry: name, size and lastModified as given, plus directory and
 * checked flags, each read and written directly with no checks.
 */
package model;

/**
 * A file or folder shown in the file browser.
 */
public class FileItem {

    private String name;
    /**
     * lastModified and size are longs, the types java.io.File returns from lastModified() and
     * length(), so those values fit without narrowing; both read 0 until set.
     */
    private long lastModified;
    private long size;
    private boolean directory;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
