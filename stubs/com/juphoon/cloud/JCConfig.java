// Stand-in for the Juphoon cloud SDK (com.juphoon.cloud, not served): the config module.
package com.juphoon.cloud;

public class JCConfig {
    public static JCConfig create() {
        return new JCConfig();
    }
}
