/*
 * Listens once for a spoken confirmation after a QR safety alert (Japanese speech recognition) and
 * reports the outcome to the callback: confirmed, not a confirmation, an error, or that it is
 * already listening. start and stop may be called from any thread; the recognizer runs on the
 * main thread.
 */
package com.dordeza.UVCCameraXacti.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * summary 音声認識(安全確認の発声)
 */
public class VoiceRecognition {

    private static final String TAG = "VoiceRecognition";

    /** summary 確認とみなす発声 */
    private static final List<String> CONFIRM_WORDS = Arrays.asList("ヨシ", "よし", "良し", "確認", "OK", "オーケー");

    /** summary 認識結果 */
    public enum Action {
        /** 確認の発声あり */
        ACTION_CONFIRM_OK,
        /** 確認ではない発声 */
        ACTION_NOT_APPLICABLE,
        /** 認識エラー */
        ACTION_ERROR,
        /** 認識中 */
        ACTION_RUNNING
    }

    /** summary 認識結果の通知先 */
    public interface Callback {
        /**
         * Every call comes either from a Runnable posted to the main looper or from the
         * recognizer's listener, so the callback runs on the main thread.
         */
        void onAction(Action action);
    }

    private final Context mContext;
    private final Callback mCallback;
    /**
     * start and stop hand their work to this handler, so mRecognizer and isListening are only
     * touched on the main thread and need no lock.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private SpeechRecognizer mRecognizer;
    /**
     * True from startListening until a result, an error or stop. While it is true, start only
     * reports ACTION_RUNNING.
     */
    private boolean isListening = false;

    public VoiceRecognition(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * summary 認識開始(認識中なら ACTION_RUNNING を通知)
     */
    public void start() {
        // Posting lets start be called from any thread, since the recognizer must be created and
        // used on the main thread.
        mMainHandler.post(() -> {
            if (isListening) {
                mCallback.onAction(Action.ACTION_RUNNING);
                return;
            }
            // The recognizer is created once and reused by later starts until stop destroys it and
            // clears the field.
            if (mRecognizer == null) {
                mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
                mRecognizer.setRecognitionListener(new Listener());
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Free-form model with Japanese as the language, so the Japanese confirmation words
            // can appear among the candidates.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ja-JP");
            // Set before startListening so that a start posted right after this one sees the
            // session as running.
            isListening = true;
            mRecognizer.startListening(intent);
        });
    }

    /**
     * summary 認識停止
     */
    public void stop() {
        // Cancel then destroy releases the recognizer, and clearing the field makes the next start
        // build a new one. The flag is cleared so that start is accepted.
        mMainHandler.post(() -> {
            isListening = false;
            if (mRecognizer != null) {
                mRecognizer.cancel();
                mRecognizer.destroy();
                mRecognizer = null;
            }
        });
    }

    private class Listener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            // Cleared first so that a start made from inside the callback can begin a new session.
            isListening = false;
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts != null) {
                for (String text : texts) {
                    for (String word : CONFIRM_WORDS) {
                        // The first candidate that contains a word ends the search, so the
                        // callback gets exactly one action per result.
                        if (text.contains(word)) {
                            mCallback.onAction(Action.ACTION_CONFIRM_OK);
                            return;
                        }
                    }
                }
            }
            // Also reached when the result holds no candidate list at all.
            mCallback.onAction(Action.ACTION_NOT_APPLICABLE);
        }

        @Override
        public void onError(int error) {
            // The error code is only logged. The callback gets the same ACTION_ERROR whatever the
            // code.
            isListening = false;
            LogUtil.w(TAG, "onError: " + error);
            mCallback.onAction(Action.ACTION_ERROR);
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
