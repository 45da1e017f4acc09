// Stand-in for com.amazonaws.mobileconnectors.kinesisvideo.client.KinesisVideoAndroidClientFactory (Kinesis Video
// producer SDK, native): one client per process that keeps its registered media sources; the cloud upload is
// not simulated.
package com.amazonaws.mobileconnectors.kinesisvideo.client;

import android.content.Context;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.kinesisvideo.client.KinesisVideoClient;
import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSource;
import com.amazonaws.regions.Regions;
import java.util.ArrayList;
import java.util.List;

/**
 * The context and region are ignored here, while the SDK uses them to build its native client and
 * to reach the service endpoints.
 */
public final class KinesisVideoAndroidClientFactory {
    private static KinesisVideoClient client;

    private KinesisVideoAndroidClientFactory() {}

    public static synchronized KinesisVideoClient createKinesisVideoClient(Context context, Regions region,
            AWSCredentialsProvider credentialsProvider) throws KinesisVideoException {
        if (credentialsProvider.getCredentials() == null) throw new KinesisVideoException("no credentials");
        if (client == null) {
            client = new KinesisVideoClient() {
                private final List<MediaSource> sources = new ArrayList<>();

                @Override
                public synchronized void registerMediaSource(MediaSource mediaSource) throws KinesisVideoException {
                    if (mediaSource == null) throw new KinesisVideoException("media source is null");
                    sources.add(mediaSource);
                }

                @Override
                public synchronized void stopAllMediaSources() throws KinesisVideoException {
                    for (MediaSource source : sources) source.stop();
                    sources.clear();
                }
            };
        }
        return client;
    }

    public static synchronized void freeKinesisVideoClient() throws KinesisVideoException {
        if (client != null) client.stopAllMediaSources();
        client = null;
    }
}
