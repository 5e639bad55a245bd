package example;

import android.app.Application;

import com.galratix.asdk.R;
import com.galratix.asdk.api.DmmSdk;

/** The host game's Application: it sets up the SDK from its configuration XML. */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DmmSdk.initialize(this, R.xml.dmm_asdk_configuration);
    }
}
