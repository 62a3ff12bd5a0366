package com.quadario.mwrecharge;

public class ApiConfig {
    /**
     * Package-private, so only classes in this package can read it.
     */
    String baseUrl = "https://recharge.example/android_api/";
}
