package com.dordeza.UVCCameraXacti.webrtc.awslab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import org.junit.Test;

public class AwsV4SignerTest {

    private static final long MAY_24_2013 = 1369353600000L; // 2013-05-24T00:00:00Z

    /** The pre-signed URL example of the SigV4 documentation (query-string authentication, GET test.txt). */
    @Test
    public void presignReproducesThePublishedExample() {
        URI signed = AwsV4Signer.presign(URI.create("https://examplebucket.s3.amazonaws.com/test.txt"),
                "AKIAIOSFODNN7EXAMPLE", "wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY", null,
                "examplebucket.s3.amazonaws.com", "us-east-1", "s3", "UNSIGNED-PAYLOAD", 86400, MAY_24_2013);
        assertEquals("https://examplebucket.s3.amazonaws.com/test.txt"
                + "?X-Amz-Algorithm=AWS4-HMAC-SHA256"
                + "&X-Amz-Credential=AKIAIOSFODNN7EXAMPLE%2F20130524%2Fus-east-1%2Fs3%2Faws4_request"
                + "&X-Amz-Date=20130524T000000Z&X-Amz-Expires=86400&X-Amz-SignedHeaders=host"
                + "&X-Amz-Signature=aeeed9bbccd4d02ee5c0109b86d86835f995330da4c265957d157751f604d404", signed.toString());
    }

    /** The signaling URL keeps the channel ARN and the session token among the sorted, signed parameters. */
    @Test
    public void signingTheChannelUrlSignsArnAndToken() {
        String wss = "wss://v-1234.kinesisvideo.ap-northeast-1.amazonaws.com";
        URI signed = AwsV4Signer.sign(URI.create(wss + "?X-Amz-ChannelARN=arn:aws:kinesisvideo:ap-northeast-1:123:channel/c/1"),
                "AKID", "SECRET", "TOKEN/+=", URI.create(wss), "ap-northeast-1", MAY_24_2013);
        String s = signed.toString();
        assertTrue(s, s.startsWith(wss + "/?X-Amz-Algorithm=AWS4-HMAC-SHA256"
                + "&X-Amz-ChannelARN=arn%3Aaws%3Akinesisvideo%3Aap-northeast-1%3A123%3Achannel%2Fc%2F1"
                + "&X-Amz-Credential=AKID%2F20130524%2Fap-northeast-1%2Fkinesisvideo%2Faws4_request"
                + "&X-Amz-Date=20130524T000000Z&X-Amz-Expires=299&X-Amz-Security-Token=TOKEN%2F%2B%3D"
                + "&X-Amz-SignedHeaders=host&X-Amz-Signature="));
    }
}
