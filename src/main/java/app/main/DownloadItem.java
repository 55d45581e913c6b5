package app.main;

/**
 * One saved file. isImage picks how the grid loads it and how it opens.
 */
public class DownloadItem {
    public String path;
    public boolean isImage;

    public DownloadItem(String path, boolean isImage) {
        this.path = path;
        this.isImage = isImage;
    }
}
