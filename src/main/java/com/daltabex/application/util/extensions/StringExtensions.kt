package com.daltabex.application.util.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A server time stamp (yyyy-MM-dd HH:mm:ss) as "HH:mm  dd/MM/yyyy"; any other text, such as an
 * already relative "3 gün önce", comes back unchanged.
 */
fun String.formatDate(): String = try {
    // Parsing uses Locale.US, so reading the server's digits does not depend on the device's
    // locale. Parsing stops after the pattern and ignores any text that follows.
    SimpleDateFormat("HH:mm  dd/MM/yyyy", Locale.getDefault())
            .format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(this)!!)
} catch (e: ParseException) {
    this
}
