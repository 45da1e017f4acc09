/*
 * Pushes a firmware file to a wired camera over a pair of USB bulk endpoints and reports progress
 * to a listener. uploadFirmware first runs a fixed preamble of command, data and status exchanges
 * built from the byte arrays in the companion object. It then reads the file in blocks, copies
 * each block behind a header into the shared sendFwData3 buffer, sends it with the same exchange
 * pattern, and checks one acknowledgement byte per block. Progress goes to 51 after the preamble
 * and to at most 90 over the file; updateProgress then ramps it from 91 to 99 over about ten
 * seconds before onUpdateFinish. All buffers live in the companion object, so every caller shares
 * and patches the same arrays, and the whole upload blocks the calling thread.
 */
package com.dordeza.UVCCameraXacti.utils

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.math.min

/**
 * Callers that use getInstance share one object, so stopProgress called from anywhere reaches the
 * ramp running on it.
 */
@Suppress("FunctionName")
class WiredCameraFirmwareUpdate {

    interface Listener

    /**
     * Receives progress, errors, connection checks and the finish event; it stays null until
     * setEventListener is given a non-null value.
     */
    private var listener: IWiredCameraFirmwareUpdate? = null

    /**
     * A null argument is ignored, so the previous listener stays in place and cannot be cleared
     * through this method.
     */
    fun setEventListener(listener: IWiredCameraFirmwareUpdate?) {
        if (listener != null) {
            this.listener = listener
        }
    }

    /**
     * Set by stopProgress and read between ticks of updateProgress, which clears it on exit; a
     * request made while no ramp runs ends the next ramp after its first sleep.
     */
    @Volatile
    private var stopProgressRequest: Boolean = false

    /**
     * Runs the whole update synchronously: the preamble, then the per-block file transfer with a
     * connection check before each block, then the final ramp and onUpdateFinish. A lost
     * connection or a caught exception makes it return early, without the ramp or the finish
     * event.
     */
    fun uploadFirmware(connection: UsbDeviceConnection, inputEndpoint: UsbEndpoint, outputEndpoint: UsbEndpoint, file: File)
    {
        var openedStream: FileInputStream? = null
        try
        {
            isMscComProc = true
            // One byte larger than the biggest read, which is SET_VAR_LEN_DATA_SIZE_8K bytes from
            // the second block on.
            val bufferRead = ByteArray(SET_VAR_LEN_DATA_SIZE_8K + 1)
            var readSize: Int = 0
            // In the preamble, each step sends a command array and then reads the 13-byte phaseEnd
            // status before moving on; every transfer may wait up to 5000 ms, and the same order
            // of pairs is repeated for each file block below.
            connection.bulkTransfer(outputEndpoint, sendCom1, sendCom1.size, 5000)
            connection.bulkTransfer(outputEndpoint, sendCom2, sendCom2.size, 5000)
            connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
            connection.bulkTransfer(outputEndpoint, sendData1, sendData1.size, 5000)
            connection.bulkTransfer(outputEndpoint, sendData2, sendData2.size, 5000)
            connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
            connection.bulkTransfer(outputEndpoint, rcvResp1, rcvResp1.size, 5000)
            connection.bulkTransfer(inputEndpoint, rcvResp2, rcvResp2.size, 5000)
            connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
            connection.bulkTransfer(outputEndpoint, sendCom1, sendCom1.size, 5000)
            connection.bulkTransfer(outputEndpoint, sendCom2, sendCom2.size, 5000)
            connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
            connection.bulkTransfer(outputEndpoint, rcvSize1, rcvSize1.size, 5000)
            connection.bulkTransfer(inputEndpoint, rcvSize2, rcvSize2.size, 5000)
            connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
            connection.bulkTransfer(outputEndpoint, rcvData1, rcvData1.size, 5000)
            connection.bulkTransfer(inputEndpoint, rcvDataAck, rcvDataAck.size, 5000)
            connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
            connection.bulkTransfer(outputEndpoint, rcvResp1, rcvResp1.size, 5000)
            connection.bulkTransfer(inputEndpoint, rcvResp2, rcvResp2.size, 5000)
            connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.

            // The preamble accounts for the first 51 percent; the block loop moves progress on
            // from here.
            listener?.onUpdateProgress(51.0)

            val fileInputStream = FileInputStream(file)
            openedStream = fileInputStream

            var totalReadSize = 0L
            var sendTimes = 0
            val fileSize = file.length()
            // Starts as the full 8262-byte buffer length and changes only for the last block,
            // where it becomes the shortened transfer length.
            var size = sendFwData3.size.toLong()
            sendFwData1[SEND_COM_SIZE_LOW] = (size and 0x000000FF).toByte()
            sendFwData1[SEND_COM_SIZE_HIGH] = ((size shr 8) and 0x000000FF).toByte()
            sendFwData1[SEND_COM_SIZE2_LOW] = (size and 0x000000FF).toByte()
            sendFwData1[SEND_COM_SIZE2_HIGH] = ((size shr 8) and 0x000000FF).toByte()

            // The first block uses the 70-byte sendFwData2 header, so its data starts at offset
            // 70.
            System.arraycopy(sendFwData2, 0, sendFwData3, 0, sendFwData2.size)
            // Runs until the running total of bytes read reaches the file length; sendTimes counts
            // blocks from 0 and picks the header and block size.
            while (totalReadSize < fileSize)
            {
                // Abort if the camera has been disconnected
                if (!listener?.onCheckDeviceConnection()!!)
                {
                    // The stream is closed here because the early return skips the close after the
                    // loop.
                    fileInputStream.close()
                    listener?.onErrorNotice(FirmwareUpdateProcedure.Reason.DeviceConnectionError.toString())
                    return
                }

                var readSizeFile: Long
                var offsetData: Int
                when (sendTimes)
                {
                    // 70 header bytes + 8190 data bytes + 2 DATA_SUM bytes = 8262, which exactly
                    // fills sendFwData3.
                    0 -> {
                        // first Time
                        readSizeFile = SET_VAR_LEN_DATA_1ST_SIZE.toLong()
                        offsetData = sendFwData2.size
                    }

                    // Overwrites the first 68 bytes with the shorter sendFwData31 header; 68 +
                    // 8192 + 2 = 8262, so the buffer is again exactly full. Later blocks reuse
                    // this header and only patch single bytes in it.
                    1 -> {
                        // second time
                        System.arraycopy(sendFwData31, 0, sendFwData3, 0, sendFwData31.size)
                        offsetData = sendFwData31.size
                        readSizeFile = SET_VAR_LEN_DATA_SIZE_8K.toLong()
                    }

                    else -> {
                        offsetData = sendFwData31.size
                        var sendDataSize: Long = file.length() - totalReadSize
                        // Byte 65 carries sendTimes - 1, so the third block writes 1 and the
                        // fourth writes 2; the cast keeps only the low 8 bits.
                        sendFwData3[DATA_STATUS + 1] = (sendTimes - 1).toByte()
                        // A remainder of exactly 8192 still takes the last-block path, because the
                        // test is strictly greater.
                        if (sendDataSize > SET_VAR_LEN_DATA_SIZE_8K)
                        {
                            sendDataSize = SET_VAR_LEN_DATA_SIZE_8K.toLong()
                        }
                        else
                        {
                            // Last block: shorten the transfer to header + data + checksum
                            size = sendFwData31.size.toLong() + sendDataSize + DATA_SUM.size.toLong()
                            // For a 1000-byte remainder, size = 68 + 1000 + 2 = 1070 = 0x042E, so
                            // the low bytes written below are 0x2E and the high bytes 0x04; byte
                            // 64 is set to 0x03 only on this path.
                            sendFwData3[DATA_STATUS] = 0x03

                            // The data length goes low byte first into bytes 66 and 67 of the
                            // block header.
                            sendFwData3[DATA_SIZE_LOW] = (sendDataSize and 0x000000FF).toByte()
                            sendFwData3[DATA_SIZE_HIGH] = ((sendDataSize shr 8) and 0x000000FF).toByte()

                            // The transfer length is written into the command sent before the
                            // block, at 8 and 9 low byte first and again at 24 then 23; these
                            // patches stay in the shared array after the call.
                            sendFwData1[SEND_COM_SIZE_LOW] = (size and 0x000000FF).toByte()
                            sendFwData1[SEND_COM_SIZE_HIGH] = ((size shr 8) and 0x000000FF).toByte()

                            // Bytes 0 and 1 of the block buffer carry the same transfer length.
                            sendFwData3[SEND_SIZE_LOW] = (size and 0x000000FF).toByte()
                            sendFwData3[SEND_SIZE_HIGH] = ((size shr 8) and 0x000000FF).toByte()

                            sendFwData1[SEND_COM_SIZE2_LOW] = (size and 0x000000FF).toByte()
                            sendFwData1[SEND_COM_SIZE2_HIGH] = ((size shr 8) and 0x000000FF).toByte()
                        }
                        // From the third block on, the block number (and for the last block status and size) is filled in.
                        readSizeFile = sendDataSize
                    }
                }
                // Reads at most readSizeFile bytes; totalReadSize advances by the count read
                // returns, and that count is what ends the loop.
                readSize = fileInputStream.read(bufferRead, 0, readSizeFile.toInt())
                totalReadSize += readSize.toLong()
                System.arraycopy(bufferRead, 0, sendFwData3, offsetData, readSizeFile.toInt())
                // The two DATA_SUM bytes always go right after the data: at offset 70 + 8190 for
                // the first block and at 68 + the data length otherwise.
                System.arraycopy(DATA_SUM, 0, sendFwData3, offsetData + readSizeFile.toInt(), DATA_SUM.size)

                // The per-block exchange follows the preamble pattern: command, then sendFwData1
                // and the block, then the rcvResp, rcvSize and rcvData queries, each followed by a
                // phaseEnd read.
                connection.bulkTransfer(outputEndpoint, sendCom1, sendCom1.size, 5000)
                connection.bulkTransfer(outputEndpoint, sendCom2, sendCom2.size, 5000)
                connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
                connection.bulkTransfer(outputEndpoint, sendFwData1, sendFwData1.size, 5000)
                // Only the first size bytes go out, so for the last block anything left in the
                // buffer past the header, data and DATA_SUM is not sent.
                connection.bulkTransfer(outputEndpoint, sendFwData3, size.toInt(), 5000)
                connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
                connection.bulkTransfer(outputEndpoint, rcvResp1, rcvResp1.size, 5000)
                connection.bulkTransfer(inputEndpoint, rcvResp2, rcvResp2.size, 5000)
                connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
                connection.bulkTransfer(outputEndpoint, sendCom1, sendCom1.size, 5000)
                connection.bulkTransfer(outputEndpoint, sendCom2, sendCom2.size, 5000)
                connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
                connection.bulkTransfer(outputEndpoint, rcvSize1, rcvSize1.size, 5000)
                connection.bulkTransfer(inputEndpoint, rcvSize2, rcvSize2.size, 5000)
                connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
                connection.bulkTransfer(outputEndpoint, rcvData1, rcvData1.size, 5000)
                val ackLength = connection.bulkTransfer(inputEndpoint, rcvDataAck, rcvDataAck.size, 5000)
                connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
                // Byte 64 of the 65-byte reply must be 0x06; any other value, or a reply too short
                // to hold it, is reported through onErrorNotice and ends the upload.
                if (ackLength <= DATA_STATUS || rcvDataAck[DATA_STATUS].toInt() != 0x06)
                { // Failed.
                    listener?.onErrorNotice("mscCommunication not ACK")
                    return
                }
                connection.bulkTransfer(outputEndpoint, rcvResp1, rcvResp1.size, 5000)
                connection.bulkTransfer(inputEndpoint, rcvResp2, rcvResp2.size, 5000)
                connection.bulkTransfer(inputEndpoint, phaseEnd, phaseEnd.size, 5000) // wait for Ok.
                // Sending the file moves the progress from 51 to 90
                val progress = 39L * totalReadSize / fileSize + 51L
                // Long integer arithmetic truncates. For a 100000-byte file, after the first 8190
                // bytes 39 * 8190 / 100000 = 3, giving 54; after the whole file the result is
                // exactly 90.
                listener?.onUpdateProgress(progress.toDouble())
                // Sends the next pass to the 8K branch, and every pass after that to the numbered
                // branch.
                sendTimes++
            }
            fileInputStream.close()
        }
        catch (e: InterruptedException)
        {
            // Each caught failure reports its message and returns, so the 91 to 99 ramp and
            // onUpdateFinish run only after the loop completes.
            listener?.onErrorNotice("mscCommunication NullPointerException : ${e.message}")
            return
        }
        catch (ne: NullPointerException)
        {
            listener?.onErrorNotice("mscCommunication NullPointerException : ${ne.message}")
            return
        }
        catch (e: IOException)
        {
            listener?.onErrorNotice("mscCommunication IOException : ${e.message}")
            return
        }
        finally
        {
            openedStream?.close()
        }

        // Blocks for about WAIT_DURATION while reporting 91 up to 99; stopProgress can cut it
        // short.
        updateProgress(INITIAL_PROGRESS, FINAL_PROGRESS_WAIT, WAIT_DURATION)

        // Sent after the ramp ends, whether it reached 99 or was stopped.
        listener?.onUpdateFinish()
    }

    /**
     * Moves the reported value in fixed steps every INTERVAL ms, so the whole range takes about
     * duration ms; it sleeps on the calling thread.
     */
    private fun updateProgress(startProgress: Float, endProgress: Float, duration: Long)
    {
        // With 91, 99, 500 and 10000, the step is (99 - 91) * 500 / 10000 = 0.4 per tick, which
        // takes about 20 ticks.
        val progressStep = (endProgress - startProgress) * INTERVAL / duration
        var currentProgress = startProgress
        while (currentProgress < endProgress)
        {
            // The stop flag is checked after each sleep, so a stop takes effect within one
            // INTERVAL and the last reported value is kept.
            Thread.sleep(INTERVAL)

            if (stopProgressRequest)
            {
                break
            }
            // The clamp makes the final report exactly endProgress even when the float steps don't
            // add up evenly.
            currentProgress = min(currentProgress + progressStep, endProgress)
            listener?.onUpdateProgress(currentProgress.toDouble())
        }
        // Cleared on every exit, so the next ramp starts without a pending stop.
        stopProgressRequest = false
    }

    /**
     * Only ends a running or upcoming updateProgress; the block transfer loop never reads this
     * flag.
     */
    fun stopProgress() {
        stopProgressRequest = true
    }

    companion object {

        private const val TAG = "WiredCameraFirmwareUpdate"

        @Volatile private var instance: WiredCameraFirmwareUpdate? = null

        /**
         * Creates the shared object on the first call; the second null check inside the lock stops
         * two threads from both creating one.
         */
        fun getInstance(): WiredCameraFirmwareUpdate {
            return instance ?: synchronized(this) {
                instance ?: WiredCameraFirmwareUpdate().also { instance = it }
            }
        }

        private var isMscComProc: Boolean = false

        /**
         * Tick length in ms for updateProgress.
         */
        private const val INTERVAL = 500L
        private const val WAIT_DURATION = 10000L // 10 seconds

        /**
         * The ramp starts one above the 90 at which the block loop ends.
         */
        private const val INITIAL_PROGRESS = 91f
        private const val FINAL_PROGRESS_WAIT = 99f

        /**
         * Data bytes per block from the second block on.
         */
        private const val SET_VAR_LEN_DATA_SIZE_8K: Int = 8 * 1024

        /**
         * Block buffer length: 70 + 8190 + 2 for the first block, and 68 + 8192 + 2 for later
         * ones.
         */
        private const val SET_VAR_LEN_BUFF_SIZE_8K: Int = 8262

        private const val SET_VAR_LEN_DATA_SIZE: Int = SET_VAR_LEN_DATA_SIZE_8K * 4
        /**
         * Two less than 8K because the first block's header is two bytes longer.
         */
        private val SET_VAR_LEN_DATA_1ST_SIZE: Int = 8190
        private const val SET_VAR_LEN_BUFF_SIZE: Int = 32838

        private const val DEBUG_COM: Boolean = false
        /**
         * Two bytes appended after the data of every block.
         */
        private val DATA_SUM = byteArrayOf(0xff.toByte(), 0xff.toByte())

        /**
         * Length of the status reply read into phaseEnd after every exchange.
         */
        private const val PHASE_END_BUFF_SIZE = 13

        /**
         * Sent, followed by sendCom2, to open the preamble's first and fourth steps and each
         * block's first and fourth steps.
         */
        private val sendCom1 = byteArrayOf(
            0x55, 0x53, 0x42, 0x43,
            0xc0.toByte(), 0xf2.toByte(), 0x33, 0xce.toByte(),
            0x10, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x10, 0xf8.toByte(),
            0x00, 0x00, 0x50, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x10, 0x00, 0x00, 0x01,
            0x00, 0x00, 0x00
        )

        private val sendCom2 = byteArrayOf(
            0x10, 0x00, 0x00, 0x00,
            0x01, 0x00, 0xff.toByte(), 0x9f.toByte(),
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
        )

        /**
         * One receive buffer reused for every status read, so each read overwrites the previous
         * contents.
         */
        private var phaseEnd = ByteArray(PHASE_END_BUFF_SIZE)

        /**
         * Used only once, in the preamble, followed by sendData2.
         */
        private val sendData1 = byteArrayOf(
            0x55, 0x53, 0x42, 0x43,
            0xc0.toByte(), 0xf2.toByte(), 0x33, 0xce.toByte(),
            0x4c, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x10, 0xf8.toByte(),
            0x00, 0x00, 0x51, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x4c, 0x00, 0x00, 0x01,
            0x00, 0x00, 0x00
        )

        private val sendData2 = byteArrayOf(
            0x4c, 0x00, 0x00, 0x00,
            0x02, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x1b, 0x43, 0x06, 0x00,
            0x00, 0x20, 0xbe.toByte(), 0xbe.toByte(),
            0xed.toByte(), 0x0f, 0x98.toByte(), 0x02
        )

        /**
         * Sent before each 65-byte read into rcvDataAck.
         */
        private val rcvData1 = byteArrayOf(
            0x55, 0x53, 0x42, 0x43,
            0xc0.toByte(), 0xf2.toByte(), 0x33, 0xce.toByte(),
            0x41, 0x00, 0x00, 0x00,
            0x80.toByte(), 0x00, 0x10, 0xf8.toByte(),
            0x00, 0x00, 0x52, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x41, 0x00, 0x00, 0x01,
            0x00, 0x00, 0x00
        )

        /**
         * Filled by the reply to rcvData1; byte DATA_STATUS is the one tested for 0x06.
         */
        private val rcvDataAck = ByteArray(RCV_ACK_BUFF_SIZE)

        /**
         * Sent before each 14-byte read into rcvResp2.
         */
        private val rcvResp1 = byteArrayOf(
            0x55, 0x53, 0x42, 0x43,
            0xc0.toByte(), 0xf2.toByte(), 0x33, 0xce.toByte(),
            0x0e, 0x00, 0x00, 0x00,
            0x80.toByte(), 0x00, 0x10, 0xf8.toByte(),
            0x00, 0x00, 0x53, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x0e, 0x00, 0x00, 0x01,
            0x00, 0x00, 0x00
        )

        private val rcvResp2 = ByteArray(RCV_RESP_BUFF_SIZE)

        /**
         * Sent before each 16-byte read into rcvSize2.
         */
        private val rcvSize1 = byteArrayOf(
            0x55, 0x53, 0x42, 0x43,
            0xc0.toByte(), 0xf2.toByte(), 0x33, 0xce.toByte(),
            0x10, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x10, 0xf8.toByte(),
            0x00, 0x00, 0x54, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x10, 0x00, 0x00, 0x01,
            0x00, 0x00, 0x00
        )

        private val rcvSize2 = ByteArray(RCV_SIZE_BUFF_SIZE)

        /**
         * Sent before every file block; its length fields are rewritten for the last block.
         */
        private val sendFwData1 = byteArrayOf(
            0x55, 0x53, 0x42, 0x43,
            0xc0.toByte(), 0xf2.toByte(), 0x33, 0xce.toByte(),
            0x46, 0x20, 0x00, 0x00,
            0x00, 0x00, 0x10, 0xf8.toByte(),
            0x00, 0x00, 0x51, 0x00,
            0x00, 0x00, 0x00, 0x20,
            0x46, 0x00, 0x00, 0x01,
            0x00, 0x00, 0x00
        )

        /**
         * Index of the length bytes in sendFwData3.
         */
        private const val SEND_SIZE_LOW = 0
        private const val SEND_SIZE_HIGH = SEND_SIZE_LOW + 1

        private const val SEND_COM_SIZE_LOW = 8
        private const val SEND_COM_SIZE_HIGH = SEND_COM_SIZE_LOW + 1

        private const val SEND_COM_SIZE2_LOW = 24
        /**
         * One below LOW, so this pair is stored high byte first, unlike the other length pairs.
         */
        private const val SEND_COM_SIZE2_HIGH = SEND_COM_SIZE2_LOW - 1

        /**
         * Index 64 is used in both sendFwData3 and rcvDataAck; in sendFwData3, indexes 64 to 67
         * are the last four bytes of the 68-byte header.
         */
        private const val DATA_STATUS = 64

        private const val DATA_SIZE_LOW = 66
        private const val DATA_SIZE_HIGH = DATA_SIZE_LOW + 1

        private const val RCV_ACK_BUFF_SIZE: Int = 65
        private const val RCV_RESP_BUFF_SIZE: Int = 14
        private const val RCV_SIZE_BUFF_SIZE: Int = 16

        /**
         * The 70-byte header used for the first block only.
         */
        private val sendFwData2 = byteArrayOf(
            0x46, 0x20, 0x00, 0x00,
            0x02, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x1b, 0x43, 0x00, 0x20,
            0x05, 0x1d
        )

        /**
         * The 68-byte header for the second and later blocks; it is copied in once, on the second
         * block.
         */
        private var sendFwData31 = byteArrayOf(
            0x46, 0x20, 0x00, 0x00,
            0x02, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x02, 0x00, 0x00, 0x20
        )

        /**
         * Shared block buffer whose header bytes carry over between blocks and between calls.
         */
        private var sendFwData3 = ByteArray(SET_VAR_LEN_BUFF_SIZE_8K)
    }
}
