package app.main;

/**
 * One saved file. isVideo picks how the grid loads it and how it opens.
 */
public class DownloadItem {
    public String path;
    public boolean isVideo;

    public DownloadItem(String path, boolean isVideo) {
        this.path = path;
        this.isVideo = isVideo;
    }
}
