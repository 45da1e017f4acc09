// Stand-in for com.amazonaws.auth.AWSSessionCredentials (AWS SDK for Android, not served).
package com.amazonaws.auth;

public interface AWSSessionCredentials extends AWSCredentials {
    String getSessionToken();
}
