package jp.co.dimage.android.ltv;

import jp.co.dimage.android.BaseAdManager;

/**
 * Stand-in for the ad measurement SDK's LTV conversion: the call is recorded on its BaseAdManager and nothing is
 * sent.
 */
public class LtvConversion {

    private final BaseAdManager manager;

    public LtvConversion(BaseAdManager manager) {
        this.manager = manager;
    }

    public void e() {
        manager.calls.add("ltv.e()");
    }
}
