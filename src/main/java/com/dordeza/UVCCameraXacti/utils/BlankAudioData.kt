/*
 * Holds a zero-filled PCM buffer of the given byte size; getData returns that same array, not a
 * copy.
 */
package com.dordeza.UVCCameraXacti.utils

/**
 * 無音音声データ生成クラス
 * @param size 無音データを生成するバッファサイズ
 */
class BlankAudioData(size: Int) {

    private val pcmData: ByteArray = ByteArray(size)

    init {
        pcmData.fill(0)
    }

    /**
     * 無音PCMデータを取得
     * @return 無音PCMデータ
     */
    fun getData(): ByteArray {
        return pcmData
    }
}
