/*
 * Stand-in for the Centrixlink video SDK (not served by any registry): only the members the
 * project calls.
 */
package com.centrixlink.SDK;

import java.util.Map;

public interface CentrixlinkVideoADListener {
    void centrixLinkAdPlayability(boolean isPlayable);

    void centrixLinkVideoADWillShow(Map slotInfo);

    void centrixLinkVideoADDidShow(Map slotInfo);

    void centrixLinkVideoADClose(Map slotInfo);

    void centrixLinkVideoADShowFail(Map slotInfo);

    void centrixLinkVideoADAction(Map slotInfo);
}
