package callbacks;

import android.content.Context;

import java.util.ArrayList;

/**
 * Results a screen (BaseActivity or BaseFragment) receives from its server requests.
 */
public interface FragmentCallback {
    void onError(int method, String response);

    void onList(int method, ArrayList<?> response, String res);

    void onServerResponse(int method, Object response, String res);

    Context getAppContext();
}
