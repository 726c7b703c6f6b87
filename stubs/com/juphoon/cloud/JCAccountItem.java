// Stand-in for the Juphoon cloud SDK (com.juphoon.cloud, not served): status of one account.
package com.juphoon.cloud;

public class JCAccountItem {
    public String userId;
    public int status;
}
