/*
 * Pre-signs a signaling WebSocket URL with AWS Signature Version 4 (query-string form, service
 * kinesisvideo): the URL's own query parameters and the X-Amz-* parameters are sorted into the
 * canonical request, which is hashed with the host header and the empty payload's hash, signed
 * with the key derived from the secret, date, region and service, and the signature is appended.
 */
package com.dordeza.UVCCameraXacti.webrtc.awslab.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AwsV4Signer {

    private static final String ALGORITHM_AWS4_HMAC_SHA_256 = "AWS4-HMAC-SHA256";
    private static final String AWS4_REQUEST_TYPE = "aws4_request";
    private static final String SERVICE = "kinesisvideo";
    // Validity of a signed URL in seconds
    private static final int EXPIRES_SECONDS = 299;

    /**
     * Signs uri (whose query holds e.g. X-Amz-ChannelARN) for the host (and port) of wssUri, valid from now.
     */
    public static URI sign(URI uri, String accessKey, String secretKey, String sessionToken, URI wssUri, String region) {
        // The signing time comes from the system clock, so the URL is valid for EXPIRES_SECONDS
        // from this call. The overload below takes the time as an argument, so a signature can be
        // reproduced for a fixed moment.
        return sign(uri, accessKey, secretKey, sessionToken, wssUri, region, System.currentTimeMillis());
    }

    static URI sign(URI uri, String accessKey, String secretKey, String sessionToken, URI wssUri, String region, long dateMilli) {
        // The host is wssUri's raw authority, so a port is kept. The payload hash is the hash of
        // the empty string, because the signed request is a GET without a body.
        return presign(uri, accessKey, secretKey, sessionToken, wssUri.getRawAuthority(), region, SERVICE,
                sha256Hex(""), EXPIRES_SECONDS, dateMilli);
    }

    /**
     * Query-string SigV4 for any service and payload hash. The session token, when given, is
     * signed as X-Amz-Security-Token.
     */
    static URI presign(URI uri, String accessKey, String secretKey, String sessionToken, String host, String region,
                       String service, String payloadHash, int expiresSeconds, long dateMilli) {
        String amzDate = format("yyyyMMdd'T'HHmmss'Z'", dateMilli);
        // The first eight characters are the yyyyMMdd day, which both the scope and the key
        // derivation use.
        String date = amzDate.substring(0, 8);
        // With region us-west-2 this gives <day>/us-west-2/kinesisvideo/aws4_request, and the same
        // string follows the access key in X-Amz-Credential.
        String scope = date + "/" + region + "/" + service + "/" + AWS4_REQUEST_TYPE;

        // TreeMap keeps the keys sorted, as the canonical query needs. A key repeated in the URL
        // keeps only its last value, and a URL parameter with the name of one of the X-Amz-*
        // parameters below is overwritten.
        Map<String, String> params = new TreeMap<>();
        String rawQuery = uri.getRawQuery();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                // A pair without '=' gets an empty value. Decoding here and encoding again below
                // give ':' and '%3A' in the input the same canonical form.
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }
        params.put("X-Amz-Algorithm", ALGORITHM_AWS4_HMAC_SHA_256);
        params.put("X-Amz-Credential", accessKey + "/" + scope);
        params.put("X-Amz-Date", amzDate);
        params.put("X-Amz-Expires", Integer.toString(expiresSeconds));
        if (sessionToken != null && !sessionToken.isEmpty()) {
            params.put("X-Amz-Security-Token", sessionToken);
        }
        params.put("X-Amz-SignedHeaders", "host");

        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }

        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        // Method, path, sorted query, the host header line and an empty line, the signed header
        // names, then the payload hash, one per line.
        String canonicalRequest = "GET\n" + path + "\n" + query + "\n" + "host:" + host + "\n\n" + "host\n" + payloadHash;
        String stringToSign = ALGORITHM_AWS4_HMAC_SHA_256 + "\n" + amzDate + "\n" + scope + "\n" + sha256Hex(canonicalRequest);

        // The key is a chain of HMACs over the day, region, service and terminator, so it differs
        // for each UTC day and each region.
        byte[] key = hmacSha256(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        key = hmacSha256(key, region);
        key = hmacSha256(key, service);
        key = hmacSha256(key, AWS4_REQUEST_TYPE);
        String signature = hex(hmacSha256(key, stringToSign));

        // The signature is appended after the signed query, since it cannot cover itself. Scheme
        // and path come from uri and the host from wssUri; a fragment of uri is dropped.
        return URI.create(uri.getScheme() + "://" + host + path + "?" + query + "&X-Amz-Signature=" + signature);
    }

    private static String format(String pattern, long dateMilli) {
        // Locale.US keeps the digits ASCII under any device locale, and UTC matches the Z in the
        // pattern.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(dateMilli));
    }

    // RFC 3986 encoding: unreserved characters stay, everything else is %XX
    private static String encode(String value) {
        try {
            // URLEncoder does form encoding: "a b*~" comes out as a+b*%7E, and the replacements
            // turn it into a%20b%2A~. A literal '+' is already %2B at this point, so only spaces
            // become %20.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmacSha256(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256Hex(String data) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Formatter adds 256 to a negative byte, so -1 prints as ff; a 32-byte digest gives 64
        // characters.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
