/* Stand-in for the BravoTra SDK (com.bravotra.sdk): no log server is reached. */
package com.bravotra.sdk.networking;

import java.util.List;
import java.util.Map;

public interface AsyncCallback {

    void onComplete(int status, Object data, Map<String, List<String>> headers);

    void onError(Exception e);
}
