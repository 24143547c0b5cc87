/*
 * An immutable ad event setting: callers fill the mutable Builder and call build(), which copies
 * its three fields into a new model read through the EventModel getters.
 */
package app.download.core.base.impl.model;

import app.download.core.api.download.model.EventModel;

/**
 * The ad's event settings; the default (all 0) neither opens deep links nor the market.
 */
public class AdEventModel implements EventModel {
    public final int linkMode;
    public final int downloadMode;
    public final boolean showManageTip;

    public static class Builder {
        public int linkMode;
        public int downloadMode;
        public boolean showManageTip;

        public EventModel build() {
            return new AdEventModel(this);
        }
    }

    /**
     * Package-private, so code outside the package gets instances only from Builder.build(); later
     * changes to the builder do not reach a model already built.
     */
    AdEventModel(Builder builder) {
        this.linkMode = builder.linkMode;
        this.downloadMode = builder.downloadMode;
        this.showManageTip = builder.showManageTip;
    }

    @Override
    public int getLinkMode() {
        return linkMode;
    }

    @Override
    public int getDownloadMode() {
        return downloadMode;
    }

    @Override
    public boolean shouldShowManageTip() {
        return showManageTip;
    }
}
