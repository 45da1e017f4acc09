/*
 * Connects a WebRtc instance to a Kinesis Video signaling channel: it fetches the channel's ICE
 * servers over HTTPS, builds the peer ICE server list, creates the peer connection factory and
 * local media, then opens a SigV4-signed WebSocket. The ICE result goes into the caller's Ref
 * holders and then into mPeerIceServerList. The factory built here produces mVideoSource and the
 * local tracks. The signaling listener answers offers and applies answers and candidates using
 * mLocalPeer and mPeerConnectionFoundMap. If the ICE request fails, setup stops at once and
 * reports SignalingError through mStatusListener.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import android.content.Context
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.kinesisvideosignaling.AWSKinesisVideoSignalingClient
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigRequest
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigResult
import com.amazonaws.services.kinesisvideosignaling.model.IceServer
import com.dordeza.UVCCameraXacti.utils.H264HwEncoderInspector
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.webrtc.awslab.model.Event
import com.dordeza.UVCCameraXacti.webrtc.awslab.signaling.SignalingListener
import com.dordeza.UVCCameraXacti.webrtc.awslab.tyrus.SignalingServiceWebSocketClient
import com.dordeza.UVCCameraXacti.webrtc.awslab.utils.AwsV4Signer
import com.dordeza.UVCCameraXacti.webrtc.awslab.webrtc.KinesisVideoSdpObserver
import java.net.URI
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.HardwareCustomVideoEncoderFactory
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoEncoderFactory

fun WebRtc.connectSetup(credentials: BasicSessionCredentials, getIceServerConfigResult: Ref.ObjectRef<GetIceServerConfigResult>,
                        channelARN:String, iceServerList :Ref.ObjectRef<MutableList<IceServer>>, paramAwsRegionValue: String,
                        context:Context, videoformat: WebRtc.VideoFormat?, paramWssURLText: String, paramHttpsURLText: String) {

    // Region, signer region, service name and endpoint are all set before the first request, so
    // getIceServerConfig is sent to paramHttpsURLText and signed for paramAwsRegionValue.
    val client = AWSKinesisVideoSignalingClient(credentials)
    client.setRegion(Region.getRegion(paramAwsRegionValue))
    client.setSignerRegionOverride(paramAwsRegionValue)
    // Service name used when signing the requests
    client.setServiceNameIntern("kinesisvideo")
    client.setEndpoint(paramHttpsURLText)
    try {
        // Get ICE server list
        getIceServerConfigResult.element = client.getIceServerConfig(
            GetIceServerConfigRequest().withChannelARN((channelARN))
                .withClientId(mRole.name)
        )
    } catch (e: Exception) {
        // Returning here means no EGL, factory, track or signaling object is created in this call.
        mStatusListener?.onError(WebRtc.ErrorDetail.SignalingError)
        return
    }

    // iceServerList.element must already be non-null or the !! throws. The servers are appended,
    // so entries already in the list stay and are also turned into peer servers below.
    iceServerList.element!!.addAll(getIceServerConfigResult.element!!.iceServerList)


    // Add public STUN server
    mPeerIceServerList.add(
        PeerConnection.IceServer.builder(
            String.format(
                "stun:stun.kinesisvideo.%s.amazonaws.com:443",
                paramAwsRegionValue
            )
        )
            .createIceServer()
    )

    // These four lists are filled in step, so index i in each refers to the same server: its
    // username, password, ttl and URI list.
    val strArray1 = ArrayList<String>()
    val strArray2 = ArrayList<String>()
    val intArray3 = ArrayList<Int>()
    val strArray4 = ArrayList<List<String>>()

    for (iceServer in iceServerList.element!!) {
        strArray1.add(iceServer.username)
        strArray2.add(iceServer.password)
        intArray3.add(iceServer.ttl)
        strArray4.add(iceServer.uris)
    }

    // Each server's URI list is passed whole, so every URI stays a separate address, and is
    // paired with the same index's username and password.
    strArray4.forEachIndexed{index, strings ->
        mPeerIceServerList.add(
            PeerConnection.IceServer.builder(strings)
                .setUsername(strArray1[index])
                .setPassword(strArray2[index])
                .createIceServer()
        )
    }

    // Initialise WebRTC
    mRootEglBase = EglBase.create()
    // The WebRTC library must be initialized before PeerConnectionFactory.builder() is used below.
    PeerConnectionFactory.initialize(
        PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions()
    )
    val encoderFactory: VideoEncoderFactory
    // With H.264 hardware encoding enabled, the custom hardware factory is used. Otherwise the
    // default factory is used with the Intel VP8 encoder on and H.264 High Profile off.
    if (H264HwEncoderInspector.isH264HwEncodeEnable) {
        encoderFactory = HardwareCustomVideoEncoderFactory(
            mRootEglBase!!.eglBaseContext,
            true,
            true
        )
    } else {
        encoderFactory = DefaultVideoEncoderFactory(
            mRootEglBase!!.eglBaseContext,
            true,
            false
        )
    }

    mPeerConnectionFactory = PeerConnectionFactory.builder()
        .setVideoDecoderFactory(
            DefaultVideoDecoderFactory(mRootEglBase!!.eglBaseContext)
        )
        .setVideoEncoderFactory(
            encoderFactory
        )
        .createPeerConnectionFactory()

    // The source is not a screencast. With a null videoformat, no output adaptation is applied and
    // mTempVideoSettingInfo.videoFormat keeps its previous value.
    mVideoSource = mPeerConnectionFactory!!.createVideoSource(false)
    videoformat?.let {
        mVideoSource?.adaptOutputFormat(
            it.width,
            it.height,
            it.fps
        )

        mTempVideoSettingInfo.videoFormat = it
    }

    val surfaceTextureHelper = SurfaceTextureHelper.create(
        Thread.currentThread().name,
        mRootEglBase?.getEglBaseContext()
    )
    surfaceTextureHelper?.dispose()

    mP2pStreamAudioTrack = null
    mLocalVideoTrack = mPeerConnectionFactory?.
    createVideoTrack("KvsVideoTrack", mVideoSource)
    // New tracks take the current enable flags, so an audio or video toggle made before setup
    // still applies.
    mLocalVideoTrack?.setEnabled(isLocalVideoEnabled)
    mLocalVideoTrack?.contentHint = SettingManager.LiveStreamingContentHint.ContentHint_None.ordinal

    val audioConstraints = MediaConstraints()
    val audioSource = mPeerConnectionFactory!!.createAudioSource(audioConstraints)
    mLocalAudioTrack = mPeerConnectionFactory!!.createAudioTrack("AUDIO", audioSource)
    mLocalAudioTrack?.setEnabled(isLocalAudioEnabled)

    initSpeakerSetting(context)


    // Create Signaling client
    val signedUri: URI
    // The channel ARN is added as a query parameter before presigning, and the bare WSS URL is
    // passed separately as the endpoint to sign against.
    val wssUrl = String.format("%s?X-Amz-ChannelARN=%s", paramWssURLText, channelARN)
    signedUri = AwsV4Signer.sign(
        URI.create(wssUrl),
        credentials.awsAccessKeyId,
        credentials.awsSecretKey,
        credentials.sessionToken,
        URI.create(paramWssURLText),
        paramAwsRegionValue
    );

    // This runs after the ICE list, factory and tracks exist and before the signaling socket
    // opens, so no offer can arrive before it.
    createLocalPeerConnection()



    maxBitRate = maxBitRate
    mTempVideoSettingInfo.bitRate = maxBitRate
    // The status is Connecting before the client is constructed. A constructor failure below
    // leaves it at that value.
    mStatus = WebRtc.Status.Connecting
    try {
        mSignalingClient = SignalingServiceWebSocketClient(
            signedUri.toString(),  object : SignalingListener() {


                override fun onSdpOffer(offerEvent: Event?) {
                    // The order is: parse the SDP, drop this sender's old map entry, maybe build a
                    // per-sender peer, register it, optionally reorder codecs, set the remote
                    // offer, record the recipient, then answer.
                    var sdpString:String? = Event.parseOfferEvent(offerEvent)
                    mPeerConnectionFoundMap.remove(offerEvent?.senderClientId)


                    offerEvent?.let {

                        offerEvent.senderClientId?.let{
                            // If checkMultiBySameId returns true, the offer gets no answer, and
                            // the sender's earlier map entry has already been removed.
                            if(checkMultiBySameId(it)) {


                                return
                            }
                            createLocalPeerConnection(it)
                        }
                    }

                    // Both offerEvent and mLocalPeer must be non-null here, or the !! throws.
                    mPeerConnectionFoundMap.put(offerEvent!!.senderClientId, mLocalPeer!!)

                    // When we get the SDP Offer, we set it as the remote description
                    // and create answer

                    if(H264HwEncoderInspector.isH264HwEncodeEnable) {
                        // A null SDP becomes an empty string so that changePriorityH264HWCodec
                        // always receives a non-null value.
                        sdpString = sdpString?:""
                        sdpString = changePriorityH264HWCodec(sdpString)

                    }

                    // The observer does nothing, so a failure to set the offer is not reported.
                    mLocalPeer?.setRemoteDescription(
                        object : SdpObserver {
                            override fun onCreateSuccess(sessionDescription: SessionDescription?) {}

                            override fun onSetSuccess() {}

                            override fun onCreateFailure(error: String?) {}

                            override fun onSetFailure(error: String?) {}
                        },
                        object : SessionDescription(SessionDescription.Type.OFFER, sdpString) {}
                    )
                    // The recipient is stored before createSdpAnswer, which is called right after.
                    mRecipientClientId = offerEvent.senderClientId


                    createSdpAnswer()

                }

                override fun onSdpAnswer(answerEvent: Event?) {
                    // When we get the SDP answer, we set it as the remote description
                    val sdpString = Event.parseSdpEvent(answerEvent)

                    val answer = SessionDescription(SessionDescription.Type.ANSWER, sdpString)
                    mLocalPeer?.setRemoteDescription(KinesisVideoSdpObserver(), answer)

                    // The sender is mapped to the current peer before its queued candidates are
                    // handled.
                    mPeerConnectionFoundMap.put(answerEvent!!.senderClientId, mLocalPeer!!)

                    // Check if we have any ICE candidates waiting for this client
                    handlePendingIceCandidates(answerEvent.senderClientId)
                }

                override fun onIceCandidate(message: Event?) {
                    // When ICE candidate is received from the remote peer, we add it to the local peer.
                    Event.parseIceCandidate(message)?.let {
                        // Candidates that fail to parse are dropped without notice.
                        checkAndAddIceCandidate(message,it)
                    }
                }

                // Signaling errors and exceptions after connection are ignored and do not reach
                // mStatusListener.
                override fun onError(error: Event?) {
                }

                override fun onException(e: Exception?) {
                }
            }, Executors.newFixedThreadPool(10)
        )
    } catch (e: Exception) {
            // Only failures while constructing the client are reported.
            mStatusListener?.onError(WebRtc.ErrorDetail.SignalingError)
    }
}
