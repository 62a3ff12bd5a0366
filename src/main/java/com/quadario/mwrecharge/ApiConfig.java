package com.quadario.mwrecharge;

public class ApiConfig {
    /**
     * Package-private, so only classes in this package can read it. The system property
     * mwrecharge.baseUrl points it at another server.
     */
    String baseUrl = System.getProperty("mwrecharge.baseUrl", "https://recharge.example/android_api/");
}
