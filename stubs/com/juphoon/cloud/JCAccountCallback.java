// Stand-in for the Juphoon cloud SDK (com.juphoon.cloud, not served): account callbacks.
package com.juphoon.cloud;

import java.util.List;

public interface JCAccountCallback {
    void onQueryUserStatusResult(int operationId, boolean result, List<JCAccountItem> accountItemList);
}
