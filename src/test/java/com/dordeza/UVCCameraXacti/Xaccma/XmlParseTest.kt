/*
 * Feeds camera replies as byte streams to XmlParse.parseResult, together with the command they
 * answer, and checks the result code and the list of ResponseValue pairs. A reply is Success only
 * with a ccma root, an OK result and an operation named for that command. Other forms map to
 * XmlFormError, XmlParseError or UnknownFailed.
 */
package com.dordeza.UVCCameraXacti.Xaccma

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Wi-Fi camera job reads every camera reply through XmlParse.parseResult. */
@RunWith(RobolectricTestRunner::class)
class XmlParseTest {

    /**
     * parseResult takes a stream, so the string is wrapped as bytes; the command decides which
     * operation name is accepted.
     */
    private fun parse(xml: String, command: Command) = XmlParse.parseResult(xml.byteInputStream(), command)

    @Test
    fun okReplyGivesTheOperationArguments() {
        // Only argument names known to XaccmaArgument are kept, so NoSuchArgument is dropped
        // rather than failing the parse.
        val data = parse(
            """
            <ccma>
              <result>OK</result>
              <operation name="getCameraModelInfo">
                <argument name="ModelName">
                  <value>CX-WEARABLE</value>
                </argument>
                <argument name="NoSuchArgument"><value>1</value></argument>
              </operation>
            </ccma>
            """.trimIndent(), Command.CameraModelInfo
        )
        assertEquals(XaccmaResult.Success, data.result)
        assertEquals(listOf(ResponseValue(XaccmaArgument.ModelName, "CX-WEARABLE")), data.response)
    }

    @Test
    fun oneLineReplyGivesEveryArgument() {
        // The same shape with no whitespace between tags, so reading arguments does not depend on
        // line breaks; all three come back in document order.
        val data = parse(
            "<ccma><result>OK</result><operation name=\"getCameraModelInfo\">" +
                "<argument name=\"ModelName\"><value>CX-WE300</value></argument>" +
                "<argument name=\"Version\"><value>v2.3</value></argument>" +
                "<argument name=\"SerialNumber\"><value>A123</value></argument>" +
                "</operation></ccma>", Command.CameraModelInfo
        )
        assertEquals(XaccmaResult.Success, data.result)
        assertEquals(
            listOf(
                ResponseValue(XaccmaArgument.ModelName, "CX-WE300"),
                ResponseValue(XaccmaArgument.Version, "v2.3"),
                ResponseValue(XaccmaArgument.SerialNumber, "A123")
            ), data.response
        )
    }

    @Test
    fun replyFormsThatAreNotSuccess() {
        // A root other than ccma is a form error even when the result is OK.
        assertEquals(XaccmaResult.XmlFormError, parse("<other><result>OK</result></other>", Command.CameraStatus).result)
        // an operation of another command
        val other = parse("<ccma><result>OK</result><operation name=\"getCameraStatus\"/></ccma>", Command.CameraModelInfo)
        assertEquals(XaccmaResult.XmlFormError, other.result)
        // A form error carries a null response, not an empty list.
        assertNull(other.response)
        // no OK
        assertEquals(XaccmaResult.XmlParseError, parse("<ccma><result>NG</result></ccma>", Command.CameraStatus).result)
        // An empty stream is not even a malformed reply: it falls to UnknownFailed, not
        // XmlParseError.
        assertEquals(XaccmaResult.UnknownFailed, parse("", Command.CameraStatus).result)
    }
}
