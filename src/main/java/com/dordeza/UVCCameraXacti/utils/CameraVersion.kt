/*
 * Turns raw camera firmware version strings into short display versions, and compares display
 * versions. Strings already in display form pass straight through toDisplay. Other strings are
 * rescaled against the model's base from the table below. convertVersionStringToInt packs a
 * display version into an integer, and isVersionSupportThanBase compares those integers.
 */
package com.dordeza.UVCCameraXacti.utils

import java.util.Locale

object CameraVersion {
    private const val CameraBaseVersion: Double = 73.0
    // Firmware base version per camera model; models not listed use CameraBaseVersion.
    private val CameraModelBasedVersion: List<Pair<String, Double>> = listOf(
        Pair("CX-WE500",   73.0),
        Pair("CX-WE100",   73.0),
        Pair("CX-WE110",   73.0),
        Pair("CX-WE300",   73.0),
        Pair("CX-WE310",   73.0),
        Pair("CX-WL100",   72.0),
        Pair("CX-MT100",   73.0),
        Pair("CX-MT500",   73.0)
    )

    /**
     * Example: "x75.0b" on a "CX-WE500" model fails genPattern and gives base 75.0 against 73.0,
     * display 1.2 and suffix "b", so the result is "v1.2b". A raw number below the model base
     * always shows as v1.0.
     */
    fun toDisplay(original: String, model: String): String {
        // Without a hyphen the whole string is kept.
        val stripped = original.substringAfter('-')

        val genPattern = Regex("^v\\d+\\.\\d+($|[a-z])$")
        if (genPattern.matches(stripped)) {
            return stripped
        }

        // Throws NumberFormatException if no parsable number remains once everything but digits
        // and dots is dropped.
        val base = stripped.replace("[^0-9.]".toRegex(), "").toDouble()
        val entry = CameraModelBasedVersion.find { (pref, _) -> model.contains(pref)}

        val baseByModel = entry?.second ?: CameraBaseVersion
        val dispVer = if (base >= baseByModel) {
            toDisplayVersion(base, baseByModel)
        } else {
            1.0
        }

        val v = stripped.substring(1)
        val genSub = v.replace("[^a-z]".toRegex(), "")
        return "v${String.format(Locale.ROOT, "%.1f", dispVer)}${genSub}"
    }

    /**
     * Compares display versions part by part, the digits of each part as a number and the letters
     * after them as text: "v10.0" is above "v2.8g", and "v2.5h" above "v2.5g".
     */
    fun compareFwVersion(a: String, b: String): Int {
        val pa = a.removePrefix("v").split(".")
        val pb = b.removePrefix("v").split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrElse(i) { "" }
            val y = pb.getOrElse(i) { "" }
            val dx = x.takeWhile { it.isDigit() }
            val dy = y.takeWhile { it.isDigit() }
            val nx = dx.trimStart('0')
            val ny = dy.trimStart('0')
            if (nx.length != ny.length) return nx.length - ny.length
            if (nx != ny) return nx.compareTo(ny)
            val s = x.substring(dx.length).compareTo(y.substring(dy.length))
            if (s != 0) return s
        }
        return 0
    }

    fun isVersionSupportThanBase(version: String, baseVersion: String?): Boolean {
        if (baseVersion.isNullOrEmpty()) return true

        return convertVersionStringToInt(version) >= convertVersionStringToInt(baseVersion)
    }

    /**
     * Example: "v1.2b" gives 1000 + 200 + 2 = 1202. The minor part must be a single digit, so
     * "v1.10" throws.
     */
    fun convertVersionStringToInt(versionString: String): Int {
        val regex = Regex("^v(\\d+)\\.(\\d)([a-z]?)$")

        val match = regex.matchEntire(versionString)
            ?: throw IllegalArgumentException("Invalid version string format: $versionString")

        val (majorStr, minorStr, patchChar) = match.destructured

        return try {
            val major = majorStr.toInt()
            val minor = minorStr.toInt()
            val patchValue = patchChar.firstOrNull()?.let { it - 'a' + 1 } ?: 0

            major * 1_000 + minor * 100 + patchValue
        } catch (_: NumberFormatException) {
            throw IllegalArgumentException("Error parsing numbers in version string: $versionString")
        }
    }

    private fun toDisplayVersion(displayVersion: Double, base: Double): Double {
        return ((displayVersion - base)/10) + 1.0
    }
}
