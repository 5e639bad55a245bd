package jp.co.dimage.android;

/**
 * Stand-in for the ad measurement SDK's Conversion: each call is recorded on its BaseAdManager and nothing is sent.
 */
public class Conversion {

    private final BaseAdManager manager;

    public Conversion(BaseAdManager manager) {
        this.manager = manager;
    }

    public void a() {
        manager.calls.add("a()");
    }

    public void a(String slot, boolean flag) {
        manager.calls.add("a(" + slot + "," + flag + ")");
    }

    public void a(String slot) {
        manager.calls.add("a(" + slot + ")");
    }

    public void b(String actionId) {
        manager.calls.add("b(" + actionId + ")");
    }

    public void g() {
        manager.calls.add("g()");
    }
}
