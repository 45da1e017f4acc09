/*
 * Turns an XML reply into XaccmaResultData using Android's pull parser. parseResult requires the
 * root element to be "ccma" and then walks every event. A result element whose text is "OK" sets
 * Success. An operation element whose name attribute equals the command's string is read into
 * ResponseValue pairs. Each helper consumes an element from its start tag through its end tag and
 * leaves the parser on that end tag for the caller to step past.
 */
package com.dordeza.UVCCameraXacti.Xaccma

import android.util.Xml
import com.dordeza.UVCCameraXacti.utils.LogUtil
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

object XmlParse {

    private const val TAG = "XmlParse"
    /**
     * A null namespace makes require skip the namespace check, which fits because namespace
     * processing is turned off.
     */
    private val ns: String? = null

    private const val RESULT_OK = "OK"

    private const val KEY_RESULT = "result"
    private const val KEY_OPERATION = "operation"
    private const val KEY_NAME = "name"
    private const val KEY_ARGUMENT = "argument"
    private const val KEY_VALUE = "value"
    private const val KEY_OUTPUT = "output"

    fun parseResult(inputStream: InputStream, command: Command): XaccmaResultData {

        // The result starts as XmlParseError, so it becomes Success only after an explicit OK and
        // otherwise keeps that value even when values were read.
        var result = XaccmaResult.XmlParseError
        var response: List<ResponseValue>? = null

        val parser = Xml.newPullParser()

        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(inputStream, null)
            // nextTag moves to the root start tag; any failure during setup or at this first tag
            // is reported as UnknownFailed.
            parser.nextTag()
        } catch (e: Exception) {
            return XaccmaResultData(XaccmaResult.UnknownFailed, null)
        }

        if (parser.name != "ccma") {
            return XaccmaResultData(XaccmaResult.XmlFormError, null)
        }

        while (parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    KEY_RESULT -> {
                        // Only the exact text "OK" counts; any other text, including an empty
                        // element, leaves the result unchanged.
                        if (read(parser, KEY_RESULT) == RESULT_OK) {
                            result = XaccmaResult.Success
                        }
                    }
                    KEY_OPERATION -> {
                        // An operation for a different command stops parsing with XmlFormError and
                        // replaces any Success seen earlier. Exceptions thrown by the helpers
                        // inside this loop are not caught here and reach the caller.
                        if (parser.getAttributeValue(null, KEY_NAME) == command.commandString()) {
                            response = readOperationName(parser)
                        } else {
                            result = XaccmaResult.XmlFormError
                            break
                        }
                    }
                }
            }
            // The helpers stop on their element's end tag, so this call moves on to the next
            // event.
            parser.next()
        }
        return XaccmaResultData(result, response)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readOperationName(parser: XmlPullParser): List<ResponseValue> {
        val output = ArrayList<ResponseValue>()
        // Must be called while the parser is on the operation start tag.
        parser.require(XmlPullParser.START_TAG, ns, KEY_OPERATION)
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            if (parser.name == KEY_ARGUMENT) {
                // The name is read while the parser is still on the argument start tag, because
                // readArgument moves past it.
                val name = parser.getAttributeValue(null, KEY_NAME)
                val argument = getXaccmaArgumentFromString(name)
                // The value is read even for unknown names so that the parser still steps over the
                // whole element.
                val value = readArgument(parser)
                if (argument == null) {
                    LogUtil.d(TAG, "unexpected argument name")
                }
                else {
                    output.add(ResponseValue(argument, value))
                }
            }
            else if (parser.name == KEY_VALUE) {
                val value = read(parser, KEY_VALUE)
                output.add(ResponseValue(XaccmaArgument.OnlyValue, value))
            }
        }
        return output
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readArgument(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, ns, KEY_ARGUMENT)
        // The value is empty when the argument has no value child; with several value children,
        // the last one wins.
        var output = ""
        // The first END_TAG reached here is the argument's own, because read consumes each value
        // through its end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            if (parser.name == KEY_VALUE) {
                output = read(parser, KEY_VALUE)
            }
        }
        return output
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun read(parser: XmlPullParser, string: String): String {
        // Fails with XmlPullParserException unless the element holds only text and then closes,
        // for example when it contains a child element.
        parser.require(XmlPullParser.START_TAG, ns, string)
        val value = readText(parser)
        parser.require(XmlPullParser.END_TAG, ns, string)
        return value
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readText(parser: XmlPullParser): String {
        var result = ""
        // For an empty element this next() already lands on the end tag, so "" is returned and the
        // parser stays there.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            // Moves from the text to the closing tag and throws if anything other than whitespace
            // comes before it.
            parser.nextTag()
        }
        return result
    }

}
