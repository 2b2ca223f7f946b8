// Stand-in for the Play Games sign-in helper (playgames.helper.ApiClient): no sign-in is done; it holds the
// GoogleApiClient handle that the games calls are given.
package playgames.helper;

import com.google.android.gms.common.api.GoogleApiClient;

public class ApiClient {

    private final GoogleApiClient client = new GoogleApiClient();

    public GoogleApiClient getClient() {
        return client;
    }
}
