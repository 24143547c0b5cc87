package app.download.core.api.download.info;

/**
 * A model's deep link: the url to open and the package that handles it.
 */
public class DeepLinkInfo {
    public String packageName;
    /**
     * DeepLinkStore keeps the link only when this url is non-empty.
     */
    public String openUrl;
}
