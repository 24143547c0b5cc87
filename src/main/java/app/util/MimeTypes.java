package app.util;

/**
 * File-name extensions and their MIME types. Callers take the first row whose key occurs in the
 * path, so every key is a whole extension with its dot.
 */
public class MimeTypes {
    /**
     * Row order decides ties: "clip.mp4.zip" gives video/mp4 because .mp4 comes before .zip.
     */
    public static final String[][] TABLE = {
            {".3gp", "video/3gpp"},
            {".avi", "video/x-msvideo"},
            {".flv", "video/x-flv"},
            {".m4v", "video/x-m4v"},
            {".mkv", "video/x-matroska"},
            {".mov", "video/quicktime"},
            {".mp4", "video/mp4"},
            {".mpeg", "video/mpeg"},
            {".webm", "video/webm"},
            {".wmv", "video/x-ms-wmv"},
            {".bmp", "image/bmp"},
            {".gif", "image/gif"},
            {".jpeg", "image/jpeg"},
            {".jpg", "image/jpeg"},
            {".png", "image/png"},
            {".webp", "image/webp"},
            {".txt", "text/plain"},
            {".htm", "text/html"},
            {".pdf", "application/pdf"},
            {".doc", "application/msword"},
            {".xls", "application/vnd.ms-excel"},
            {".zip", "application/zip"},
            {".mp3", "audio/mpeg"},
    };

    /** The MIME type of the first row whose key occurs in path, else any type. */
    public static String typeOf(String path) {
        // path must not be null.
        for (String[] mapping : TABLE) {
            // A case-sensitive substring test: ".PNG" does not match, and "/page.html" matches
            // .htm.
            if (path.contains(mapping[0])) {
                return mapping[1];
            }
        }
        return "*/*";
    }
}
