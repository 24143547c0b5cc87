/*
 * Base ad contract: every ad type takes a slot ID and a new-user-protect switch.
 */
package com.obmevel.android.api;

public interface IAd {
    /**
     * 设置广告位的id
     */
    public void setSlotId(String slotId);

    public void setNewUserProtect(boolean enable);
}
