package com.lanretra.application.sign;

import com.lanretra.application.common.LanretraFragment;
import com.lanretra.application.helper.LanretraGoogleAnalyticsHelper;

/**
 * Base of the screens shown while signing up or in. Their analytics events are sign-up events.
 */
public class LanretraSignFragment extends LanretraFragment {

    protected void sendGAEvent(LanretraGoogleAnalyticsHelper.EventAction action,
                               LanretraGoogleAnalyticsHelper.EventName name, long value) {
        LanretraGoogleAnalyticsHelper.sendEvent(LanretraGoogleAnalyticsHelper.EventCategory.AndroidSignUp,
                action, name, value);
    }
}
