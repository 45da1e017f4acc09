// Stand-in for com.amazonaws.auth.AWSCredentials (AWS SDK for Android, not served).
package com.amazonaws.auth;

public interface AWSCredentials {
    String getAWSAccessKeyId();
    String getAWSSecretKey();
}
