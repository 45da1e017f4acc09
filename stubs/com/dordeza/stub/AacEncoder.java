/*
 * Stand-in for the devices' hardware AAC encoders (the wired camera's, used by the UVCCameraHelper
 * stand-in, and the phone's MediaCodec "audio/mp4a-latm" encoder, which StartTest registers with the
 * host): encodes 16-bit little-endian mono PCM with FFmpeg's AAC encoder (org.bytedeco:ffmpeg) into
 * AAC-LC frames of 1024 samples, each with its ADTS header.
 */
package com.dordeza.stub;

import static org.bytedeco.ffmpeg.global.avcodec.*;
import static org.bytedeco.ffmpeg.global.avutil.*;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.javacpp.FloatPointer;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class AacEncoder {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private final AVCodecContext context;
    private final AVFrame frame = av_frame_alloc();
    private final AVPacket packet = av_packet_alloc();
    private final int sampleRateIndex;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private long samples;

    public AacEncoder(int sampleRate, int bitRate) {
        AVCodec codec = avcodec_find_encoder_by_name("aac");
        context = avcodec_alloc_context3(codec);
        context.sample_rate(sampleRate).channels(1).channel_layout(AV_CH_LAYOUT_MONO)
                .sample_fmt(AV_SAMPLE_FMT_FLTP).bit_rate(bitRate);
        if (avcodec_open2(context, codec, (AVDictionary) null) < 0) {
            throw new IllegalStateException("AAC encoder at " + sampleRate + " Hz");
        }
        frame.nb_samples(context.frame_size()).format(AV_SAMPLE_FMT_FLTP).channel_layout(AV_CH_LAYOUT_MONO);
        av_frame_get_buffer(frame, 0);
        sampleRateIndex = Arrays.stream(SAMPLE_RATES).boxed().toList().indexOf(sampleRate);
    }

    /**
     * Takes the given PCM and returns the next AAC frame (ADTS header first), or null while the
     * encoder waits for more samples; with no PCM (length 0) it returns the frames still waiting.
     */
    public byte[] encode(byte[] pcm, int offset, int length) {
        pending.write(pcm, offset, length);
        int frameSize = frame.nb_samples();
        while (avcodec_receive_packet(context, packet) < 0) {
            if (pending.size() < frameSize * 2) {
                return null;
            }
            byte[] waiting = pending.toByteArray();
            float[] floats = new float[frameSize];
            for (int i = 0; i < frameSize; i++) {
                floats[i] = (short) ((waiting[2 * i] & 0xFF) | (waiting[2 * i + 1] << 8)) / 32768f;
            }
            pending.reset();
            pending.write(waiting, frameSize * 2, waiting.length - frameSize * 2);
            av_frame_make_writable(frame);
            new FloatPointer(frame.data(0)).put(floats);
            avcodec_send_frame(context, frame.pts(samples));
            samples += frameSize;
        }
        int size = packet.size() + 7;
        byte[] adts = new byte[size];
        packet.data().get(adts, 7, packet.size());
        av_packet_unref(packet);
        // ADTS: MPEG-4, no CRC, AAC LC, the sample rate's index, one channel, the frame's length
        adts[0] = (byte) 0xFF;
        adts[1] = (byte) 0xF1;
        adts[2] = (byte) (0x40 | (sampleRateIndex << 2));
        adts[3] = (byte) (0x40 | (size >> 11));
        adts[4] = (byte) (size >> 3);
        adts[5] = (byte) ((size << 5) | 0x1F);
        adts[6] = (byte) 0xFC;
        return adts;
    }
}
