/*
 * Copies mode and tag from a Builder once, at construction. An untouched builder gives mode 0 and
 * tag "download", the same tag EventReporter falls back to when there are no options.
 */
package app.download.core.api.download.model;

/**
 * The options used when the caller set none.
 */
public class DefaultDownloadOptions implements DownloadOptions {
    public final int mode;
    public final String tag;

    public static class Builder {
        public int mode;
        public String tag = "download";
    }

    public DefaultDownloadOptions(Builder builder, Object unused) {
        this.mode = builder.mode;
        this.tag = builder.tag;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public String getTag() {
        return tag;
    }
}
