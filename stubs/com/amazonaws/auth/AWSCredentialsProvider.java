// Stand-in for com.amazonaws.auth.AWSCredentialsProvider (AWS SDK for Android, not served).
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
    AWSCredentials getCredentials();
    void refresh();
}
