package com.evrovan.passportsdk;

/**
 * Base addresses of the passport server; the URL defaults of DynasticConfigPreferences append
 * their paths to them.
 */
public class PassportInternalConstant {
    public static final String HTTPS_PASSPORT_BASE_URL = "https://passport.evrovan.com/";
    public static final String HTTP_PASSPORT_BASE_URL = "http://passport.evrovan.com/";
}
