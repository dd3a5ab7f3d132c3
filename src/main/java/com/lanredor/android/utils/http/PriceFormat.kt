/*
 * Turns OPDS prices into display text: EUR goes through OPDSUtilities, and other currencies get a
 * leading symbol or a trailing code.
 */
package com.lanredor.android.utils.http

import android.content.Context
import com.lanredor.android.utils.OPDSUtilities
import org.readium.r2.shared.opds.Price

/**
 * Human readable ISO 4217 currency symbol.
 */
val Price.currencySymbol: String?
    get() = when (currency.uppercase()) {
        "CAD" -> "C$"
        "EUR" -> "€"
        "USD" -> "\$"
        "GBP" -> "￡"
        else -> null
    }

/**
 * Human readable price with currency symbol.
 */
fun Price.toDisplayString(context: Context): String =
    when {
        // This check is case-sensitive, unlike currencySymbol, so "eur" falls through and prints
        // €value.
        currency == "EUR" -> {
            OPDSUtilities.getInstance(context).formatPrice(value)
        }
        else -> {
            val symbol = currencySymbol
            // E.g. USD with value 4.5 gives "$4.5", while JPY with value 500 gives "500 JPY".
            if (symbol != null) "$symbol$value"
            else "$value $currency"
        }
    }
