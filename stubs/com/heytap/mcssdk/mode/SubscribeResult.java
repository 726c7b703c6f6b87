/* Stand-in for the OPPO (heytap) push SDK's alias/tag result. */
package com.heytap.mcssdk.mode;

public class SubscribeResult {
}
