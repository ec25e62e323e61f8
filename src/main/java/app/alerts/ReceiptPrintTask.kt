/*
 * Builds and sends either a sales receipt or a shift-close report, chosen by kind, from a loosely
 * typed parameter map. Each kind first normalizes the payload to pick a printer type. Network or
 * Bluetooth ESC/POS printers get a buffer composed with EscPosWriter and handed to the activity's
 * sendToPrinter. Any other type drives the bound AIDL printer service one command at a time. Local
 * Hub printers are refused before anything is printed, and printed text is always read from the
 * original params while the normalized map only picks the printer type, line width and send
 * target.
 */
package app.alerts

import android.graphics.BitmapFactory
import android.util.Log
import com.zalsaria.kedaimakan.kedaimakan_device.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.Locale
import printer.aidl.AidlPrinterProxy

// kind 0 prints a sales receipt, any other kind a shift-close report.
internal class ReceiptPrintTask(
  val activity: MainActivity,
  val params: Map<String, Any?>,
  val kind: Int,
) : () -> Any? {
  /**
   * Runs the whole job synchronously when called; the returned map is the only result and any
   * failure propagates to the caller as an exception.
   */
  override fun invoke(): Any? =
    when (kind) {
      0 -> {
        // The normalized copy decides routing only; every printed field below still comes from
        // params.
        val normalized = MainActivity.printerSelection(params)
        val method = MainActivity.printerProfile(normalized)
        // check throws IllegalStateException with this message, so a Local Hub receipt stops here
        // with nothing written.
        check(method != "local_hub") { "Local Hub printing is handled by printer-agent jobs." }
        if (method == "network_escpos" || method == "bluetooth_escpos") {
          // Line width comes from the normalized payload so dividers, paragraphs and left/right
          // rows are laid out for the target printer.
          val raw = EscPosWriter(MainActivity.paperColumns(normalized))
          // A missing or non-list lines entry yields an empty item section rather than an error.
          val items = params["lines"] as? List<*> ?: emptyList<Any?>()
          // Ticket layout is chosen when the payment method is exactly Kitchen Ticket in any case,
          // or ends with " Ticket", so a value like "Bar Ticket" also prints as a ticket.
          val isTicket = MainActivity.stringParam(params, "paymentMethod").equals("Kitchen Ticket", ignoreCase = true) ||
            MainActivity.stringParam(params, "paymentMethod")?.endsWith(" Ticket", ignoreCase = true) == true
          raw.initialize()
          // The Printed time is the device clock at build time, separate from paidAt, which comes
          // from the payload.
          val paidLabel = MainActivity.timestampFormat().format(Date())
          raw.setBold(true)
          raw.printCentered(MainActivity.stringParam(params, "outletName") ?: "KedaiMakan")
          raw.setBold(false)
          raw.printCentered(if (isTicket) "SERVICE TICKET" else "PAYMENT RECEIPT")
          raw.writeDivider()
          MainActivity.stringParam(params, "receiptNumber")?.let { raw.writeLine("Receipt : $it") }
          raw.writeLine("Order   : ${MainActivity.stringParam(params, "orderNumber") ?: "-"}")
          MainActivity.stringParam(params, "checkNumber")?.let { raw.writeLine("Bill    : $it") }
          MainActivity.stringParam(params, "tableLabel")?.let { raw.writeLine("Table   : $it") }
          MainActivity.stringParam(params, "customerName")?.let { raw.writeParagraph("Customer: ", it) }
          // Tickets replace the payment line with a fixed purpose line, so the method name never
          // appears on a ticket.
          if (!isTicket) MainActivity.stringParam(params, "paymentMethod")?.let { raw.writeLine("Payment : $it") } else raw.writeLine("Purpose : Send/check items")
          MainActivity.stringParam(params, "paidAt")?.let { raw.writeLine("Paid    : ${MainActivity.formatPaidAt(it)}") }
          raw.writeLine("Printed : $paidLabel")
          raw.writeDivider()
          for (rawItem in items) {
            // Entries that are not maps are skipped instead of failing the whole receipt.
            val lineItem = rawItem as? Map<String, Any?> ?: continue
            val name = MainActivity.stringParam(lineItem, "name") ?: "Item"
            // Zero, negative or missing quantity becomes 1, so unitPriceCents 350 with quantity 0
            // prints 1x and 350 cents, while quantity 3 gives 1050 cents.
            val quantity = MainActivity.intParam(lineItem, "quantity", 1).coerceAtLeast(1)
            val price = MainActivity.formatCents(MainActivity.intParam(lineItem, "unitPriceCents", 0) * quantity)
            if (isTicket) raw.writeParagraph("[ ] ", "${quantity}x $name") else raw.writeParagraph("", "${quantity}x $name")
            MainActivity.stringParam(lineItem, "notes")?.let { raw.writeParagraph("   Note: ", it) }
            if (!isTicket) {
              // The price goes on its own line under the item with a different alignment, and
              // alignment is set back to 0 afterwards so the next item name is not affected.
              raw.setAlignment(2)
              raw.writeLine(price)
              raw.setAlignment(0)
            }
          }
          raw.writeDivider()
          if (isTicket) {
            raw.setBold(true); raw.printCentered("CHECK BEFORE SERVING"); raw.setBold(false)
          } else {
            // The default of -1 marks a missing subtotal, so the row is skipped when absent but a
            // real subtotal of 0 still prints.
            val subtotal = MainActivity.intParam(params, "subtotalCents", -1)
            if (subtotal >= 0) raw.writeLeftRight("Subtotal", MainActivity.formatCents(subtotal))
            // Service, tax and discount rows appear only for positive amounts; zero or negative
            // values are omitted.
            val service = MainActivity.intParam(params, "serviceChargeCents", 0)
            if (service > 0) raw.writeLeftRight("Service", MainActivity.formatCents(service))
            val tax = MainActivity.intParam(params, "taxCents", 0)
            if (tax > 0) raw.writeLeftRight("Tax", MainActivity.formatCents(tax))
            val discount = MainActivity.intParam(params, "discountCents", 0)
            // Discount is shown with a leading minus added here, so the payload amount is read as
            // a positive number.
            if (discount > 0) raw.writeLeftRight("Discount", "-${MainActivity.formatCents(discount)}")
            raw.writeDivider()
            raw.setBold(true)
            // TOTAL always prints, falling back to 0 cents when totalCents is missing.
            raw.writeLeftRight("TOTAL", MainActivity.formatCents(MainActivity.intParam(params, "totalCents", 0)))
            raw.setBold(false)
            val paid = MainActivity.intParam(params, "amountPaidCents", 0)
            if (paid > 0) raw.writeLeftRight("CASH PAID", MainActivity.formatCents(paid))
            // As with subtotal, -1 means absent, so an exact payment with change 0 still prints a
            // CHANGE row.
            val change = MainActivity.intParam(params, "changeCents", -1)
            if (change >= 0) raw.writeLeftRight("CHANGE", MainActivity.formatCents(change))
          }
          raw.printCentered(if (isTicket) "KedaiMakan" else "Terima kasih")
          // finish yields the composed buffer, and the normalized payload tells sendToPrinter
          // where it goes.
          activity.sendToPrinter(raw.finish(), normalized)
        } else {
        // error throws IllegalStateException when no service is bound, before any command is
        // issued.
        val printer = activity.printerService ?: error("Printer service is not bound")
        val items = params["lines"] as? List<*> ?: emptyList<Any?>()
        val paidLabel = MainActivity.timestampFormat().format(Date())
        // In this path only the exact value Kitchen Ticket, in any case, selects the ticket
        // layout.
        val isTicket = MainActivity.stringParam(params, "paymentMethod").equals("Kitchen Ticket", ignoreCase = true)
        // One callback is shared by every text command, and its lastError is read once, after the
        // last command.
        val callback = PrinterCallback()
        // The cast throws ClassCastException if the bound service is not this proxy type.
        val proxy = printer as AidlPrinterProxy
        proxy.registerCallback(callback)
        proxy.setAlignment(1, callback)

        // A blank or missing logo URL skips the logo entirely.
        val logoUrl = MainActivity.stringParam(params, "restaurantLogoUrl")?.trim()?.takeIf { it.isNotEmpty() }
        // An unparseable or rejected URL, a failed request or an undecodable image all yield null,
        // and the receipt continues without a logo.
        val logoBitmap = logoUrl?.let { rawUrl ->
          val url = runCatching { URL(rawUrl) }.getOrNull() ?: return@let null
          // Logos are only fetched over HTTPS from the known media hosts.
          if (url.protocol != "https" ||
            (url.host != "media.pos-cloud.example" &&
              !(url.host == "app.pos-cloud.example" && url.path == "/api/public/tenant-logo"))
          ) return@let null
          // runCatching turns network and decode exceptions into null through getOrNull, so a slow
          // or broken logo host never fails the print.
          runCatching {
            val connection = url.openConnection() as HttpURLConnection
            try {
              // A 2.5 s connect limit plus a 2.5 s read limit bound how long the receipt waits on
              // the logo.
              connection.connectTimeout = 2_500
              connection.readTimeout = 2_500
              // Redirects are not followed, so the response always comes from the host that passed
              // the check above; a 3xx answer falls outside 200..299 and drops the logo.
              connection.instanceFollowRedirects = false
              connection.requestMethod = "GET"
              connection.setRequestProperty("Accept", "image/webp,image/png,image/jpeg,*/*;q=0.8")
              if (connection.responseCode !in 200..299) return@runCatching null
              val type = connection.contentType?.lowercase(Locale.US) ?: ""
              // A missing Content-Type becomes an empty string and is rejected like any non-image
              // type.
              if (!type.startsWith("image/")) return@runCatching null
              // decodeStream returns null for unreadable data, which also leaves the logo out; a
              // decoded bitmap goes through prepareLogo first.
              connection.inputStream.use { input -> BitmapFactory.decodeStream(input)?.let { MainActivity.prepareLogo(it) } }
            } finally {
              // disconnect runs on every exit, including the early null returns above.
              connection.disconnect()
            }
          }.getOrNull()
        }
        if (logoBitmap != null) {
          // Logo commands use their own callback whose errors are never read, so a logo failure
          // cannot fail the receipt.
          val logoCallback = PrinterCallback()
          try {
            proxy.printBitmap(logoBitmap, logoCallback)
            proxy.feedLines(1, logoCallback)
          } catch (error: Exception) {
            // Exceptions thrown by the logo calls are only logged, and the text part of the
            // receipt still prints.
            Log.w("KedaiMakanPrinter", "Restaurant logo print skipped: ${error.message}")
          } finally {
            // The bitmap is recycled whether or not printing succeeded, so it must not be used
            // after this block.
            logoBitmap.recycle()
          }
        }

        proxy.printText("${MainActivity.stringParam(params, "outletName") ?: "KedaiMakan"}\n", callback)
        proxy.printText("${if (isTicket) "SERVICE TICKET" else "PAYMENT RECEIPT"}\n", callback)
        proxy.setAlignment(0, callback)
        proxy.printText("--------------------------------\n", callback)
        MainActivity.stringParam(params, "receiptNumber")?.let { proxy.printText("Receipt : $it\n", callback) }
        proxy.printText("Order   : ${MainActivity.stringParam(params, "orderNumber") ?: "-"}\n", callback)
        MainActivity.stringParam(params, "checkNumber")?.let { proxy.printText("Bill    : $it\n", callback) }
        MainActivity.stringParam(params, "tableLabel")?.let { proxy.printText("Table   : $it\n", callback) }
        MainActivity.stringParam(params, "customerName")?.let { proxy.printText("Customer: $it\n", callback) }
        if (!isTicket) MainActivity.stringParam(params, "paymentMethod")?.let { proxy.printText("Payment : $it\n", callback) } else proxy.printText("Purpose : Send/check items\n", callback)
        MainActivity.stringParam(params, "paidAt")?.let { proxy.printText("Paid    : ${MainActivity.formatPaidAt(it)}\n", callback) }
        proxy.printText("Printed : $paidLabel\n", callback)
        proxy.printText("--------------------------------\n", callback)

        for (rawItem in items) {
          val lineItem = rawItem as? Map<String, Any?> ?: continue
          // Non-string or blank names fall back to Item.
          val name = (lineItem["name"] as? String)?.trim()?.takeIf { it.isNotEmpty() } ?: "Item"
          // Quantity accepts Int, Long, Double or a numeric string, and a Double is truncated, so
          // 2.7 becomes 2. Null or unparseable values become 1, and unlike the ESC/POS path, zero
          // or negative values are kept.
          val quantity = when (val raw = lineItem["quantity"]) {
            is Int -> raw
            is Long -> raw.toInt()
            is Double -> raw.toInt()
            null -> 1
            else -> raw.toString().toIntOrNull() ?: 1
          }
          // Unit price is parsed the same way but defaults to 0 cents.
          val unitPrice = when (val raw = lineItem["unitPriceCents"]) {
            is Int -> raw
            is Long -> raw.toInt()
            is Double -> raw.toInt()
            null -> 0
            else -> raw.toString().toIntOrNull() ?: 0
          }
          val prefix = if (isTicket) "[ ] " else ""
          proxy.printText("$prefix${quantity}x $name\n", callback)
          (lineItem["notes"] as? String)?.trim()?.takeIf { it.isNotEmpty() }?.let { proxy.printText("   Note: $it\n", callback) }
          if (!isTicket) {
            proxy.setAlignment(2, callback)
            // The line total is unit price times quantity in Int cents, so 350 x 3 = 1050.
            proxy.printText("${MainActivity.formatCents(unitPrice * quantity)}\n", callback)
            proxy.setAlignment(0, callback)
          }
        }

        proxy.printText("--------------------------------\n", callback)
        if (isTicket) {
          proxy.setAlignment(1, callback)
          proxy.printText("CHECK BEFORE SERVING\n", callback)
        } else {
          // A null from numberParam omits the row, so a present subtotal prints even at 0.
          MainActivity.numberParam(params, "subtotalCents")?.let { proxy.printText("Subtotal     ${MainActivity.formatCents(it.toInt())}\n", callback) }
          MainActivity.numberParam(params, "serviceChargeCents")?.takeIf { it.toInt() > 0 }?.let { proxy.printText("Service      ${MainActivity.formatCents(it.toInt())}\n", callback) }
          MainActivity.numberParam(params, "taxCents")?.takeIf { it.toInt() > 0 }?.let { proxy.printText("Tax          ${MainActivity.formatCents(it.toInt())}\n", callback) }
          MainActivity.numberParam(params, "discountCents")?.takeIf { it.toInt() > 0 }?.let { proxy.printText("Discount    -${MainActivity.formatCents(it.toInt())}\n", callback) }
          proxy.printText("--------------------------------\n", callback)
          proxy.setAlignment(2, callback)
          // TOTAL always prints, using 0 when totalCents is absent.
          proxy.printText("TOTAL ${MainActivity.formatCents(MainActivity.numberParam(params, "totalCents")?.toInt() ?: 0)}\n", callback)
          MainActivity.numberParam(params, "amountPaidCents")?.takeIf { it.toInt() > 0 }?.let { proxy.printText("CASH PAID ${MainActivity.formatCents(it.toInt())}\n", callback) }
          // Change prints when present and not negative, so a change of 0 is shown.
          MainActivity.numberParam(params, "changeCents")?.takeIf { it.toInt() >= 0 }?.let { proxy.printText("CHANGE ${MainActivity.formatCents(it.toInt())}\n", callback) }
        }
        proxy.setAlignment(1, callback)
        proxy.printText(if (isTicket) "\nKedaiMakan\n" else "\nTerima kasih\n", callback)
        proxy.feedLines(4, callback)
        // Checking lastError after the final command turns any recorded printer error into an
        // IllegalStateException with that message, so the success map is not returned.
        callback.lastError?.let { error(it) }
        }
        // Both printer paths reach this; for ESC/POS it is returned once sendToPrinter has
        // returned without throwing.
        mapOf("message" to "Receipt sent to printer")
      }

      else -> {
        // Routing matches the receipt path: normalize, refuse Local Hub, then choose ESC/POS or
        // AIDL.
        val normalized = MainActivity.printerSelection(params)
        val method = MainActivity.printerProfile(normalized)
        check(method != "local_hub") { "Local Hub printing is handled by printer-agent jobs." }
        // A single print timestamp is taken before branching and shared by whichever path runs.
        val stamp = MainActivity.timestampFormat().format(Date())
        if (method == "network_escpos" || method == "bluetooth_escpos") {
          val raw = EscPosWriter(MainActivity.paperColumns(normalized))
          raw.initialize()
          raw.setBold(true)
          raw.printCentered(MainActivity.stringParam(params, "outletName") ?: "KedaiMakan")
          raw.setBold(false)
          raw.printCentered("SHIFT CLOSED REPORT")
          raw.writeDivider()
          raw.writeLine("Station : ${MainActivity.stringParam(params, "stationLabel") ?: "-"}")
          MainActivity.stringParam(params, "cashierEmail")?.let { raw.writeParagraph("Cashier : ", it) }
          // The shift id is cut to its first 12 characters; shorter ids print whole and a missing
          // id shows "-".
          raw.writeLine("Shift   : ${(MainActivity.stringParam(params, "shiftId") ?: "-").take(12)}")
          MainActivity.stringParam(params, "openedAt")?.let { raw.writeLine("Opened  : ${MainActivity.formatPaidAt(it)}") }
          MainActivity.stringParam(params, "closedAt")?.let { raw.writeLine("Closed  : ${MainActivity.formatPaidAt(it)}") }
          raw.writeLine("Printed : $stamp")
          // Sections print in the order parseSections returns them. A heading starts a new
          // divided, centered block, and other entries become label/value rows with missing parts
          // shown as empty text.
          for (section in activity.parseSections(params)) {
            val heading = section["heading"] as String?
            if (heading != null) { raw.writeDivider(); raw.printCentered(heading) }
            else raw.writeLeftRight(section["label"] as String? ?: "", section["value"] as String? ?: "")
          }
          raw.writeDivider()
          // Money and count rows always print, defaulting to 0 for missing keys; only cash refunds
          // are hidden unless positive.
          raw.writeLeftRight("Opening float", MainActivity.formatCents(MainActivity.intParam(params, "openingFloatCents", 0)))
          raw.writeLeftRight("Cash sales", MainActivity.formatCents(MainActivity.intParam(params, "cashSalesCents", 0)))
          MainActivity.intParam(params, "cashRefundCents", 0).takeIf { it > 0 }?.let { raw.writeLeftRight("Cash refunds", "-${MainActivity.formatCents(it)}") }
          raw.writeDivider()
          raw.writeLeftRight("Expected cash", MainActivity.formatCents(MainActivity.intParam(params, "expectedCashCents", 0)))
          raw.writeLeftRight("Counted cash", MainActivity.formatCents(MainActivity.intParam(params, "countedCashCents", 0)))
          // Variance is printed as given; it is not computed here from expected and counted cash.
          raw.writeLeftRight("Variance", MainActivity.formatCents(MainActivity.intParam(params, "varianceCents", 0)))
          raw.writeDivider()
          raw.writeLeftRight("Payments", MainActivity.intParam(params, "paymentCount", 0).toString())
          raw.writeLeftRight("Cash payments", MainActivity.intParam(params, "cashPaymentCount", 0).toString())
          raw.writeLeftRight("Non-cash", MainActivity.intParam(params, "nonCashPaymentCount", 0).toString())
          raw.writeLine("Review  : ${MainActivity.stringParam(params, "reviewStatus") ?: "-"}")
          // Notes, when present, get their own divided block, with the text wrapped by
          // writeParagraph.
          MainActivity.stringParam(params, "notes")?.let { raw.writeDivider(); raw.writeLine("Notes"); raw.writeParagraph("", it) }
          raw.printCentered("Manager copy")
          activity.sendToPrinter(raw.finish(), normalized)
        } else {
        // The AIDL path fails fast when no printer service is bound.
        val printer = activity.printerService ?: error("Printer service is not bound")
        val callback = PrinterCallback()
        val proxy = printer as AidlPrinterProxy
        proxy.registerCallback(callback)
        proxy.setAlignment(1, callback)
        proxy.printText("${MainActivity.stringParam(params, "outletName") ?: "KedaiMakan"}\n", callback)
        proxy.printText("SHIFT CLOSED REPORT\n", callback)
        proxy.setAlignment(0, callback)
        proxy.printText("--------------------------------\n", callback)
        proxy.printText("Station : ${MainActivity.stringParam(params, "stationLabel") ?: "-"}\n", callback)
        MainActivity.stringParam(params, "cashierEmail")?.let { proxy.printText("Cashier : $it\n", callback) }
        proxy.printText("Shift   : ${(MainActivity.stringParam(params, "shiftId") ?: "-").take(12)}\n", callback)
        MainActivity.stringParam(params, "openedAt")?.let { proxy.printText("Opened  : ${MainActivity.formatPaidAt(it)}\n", callback) }
        MainActivity.stringParam(params, "closedAt")?.let { proxy.printText("Closed  : ${MainActivity.formatPaidAt(it)}\n", callback) }
        proxy.printText("Printed : $stamp\n", callback)
        // Headings print as a divider line followed by the heading text on its own line; other
        // entries print as "label: value".
        for (section in activity.parseSections(params)) {
          val heading = section["heading"] as String?
          if (heading != null) proxy.printText("--------------------------------\n$heading\n", callback)
          else proxy.printText("${section["label"]}: ${section["value"]}\n", callback)
        }
        proxy.printText("--------------------------------\n", callback)
        // Here amounts and counts come from centsParam rather than intParam, with
        // fixed spacing standing in for left/right alignment.
        proxy.printText("Opening float ${MainActivity.formatCents(MainActivity.centsParam(params, "openingFloatCents"))}\n", callback)
        proxy.printText("Cash sales    ${MainActivity.formatCents(MainActivity.centsParam(params, "cashSalesCents"))}\n", callback)
        MainActivity.centsParam(params, "cashRefundCents").takeIf { it > 0 }?.let { proxy.printText("Cash refunds -${MainActivity.formatCents(it)}\n", callback) }
        proxy.printText("--------------------------------\n", callback)
        proxy.printText("Expected cash ${MainActivity.formatCents(MainActivity.centsParam(params, "expectedCashCents"))}\n", callback)
        proxy.printText("Counted cash  ${MainActivity.formatCents(MainActivity.centsParam(params, "countedCashCents"))}\n", callback)
        proxy.printText("Variance      ${MainActivity.formatCents(MainActivity.centsParam(params, "varianceCents"))}\n", callback)
        proxy.printText("--------------------------------\n", callback)
        proxy.printText("Payments      ${MainActivity.centsParam(params, "paymentCount")}\n", callback)
        proxy.printText("Cash payments ${MainActivity.centsParam(params, "cashPaymentCount")}\n", callback)
        proxy.printText("Non-cash      ${MainActivity.centsParam(params, "nonCashPaymentCount")}\n", callback)
        proxy.printText("Review        ${MainActivity.stringParam(params, "reviewStatus") ?: "-"}\n", callback)
        MainActivity.stringParam(params, "notes")?.let {
          proxy.printText("--------------------------------\n", callback)
          proxy.printText("Notes\n", callback)
          proxy.printText("$it\n", callback)
        }
        proxy.setAlignment(1, callback)
        proxy.printText("\nManager copy\n", callback)
        proxy.feedLines(4, callback)
        // As in the receipt path, a recorded callback error is rethrown only after every command
        // has been sent.
        callback.lastError?.let { error(it) }
        }
        // Reached only when neither path threw, giving the caller a fixed confirmation message.
        mapOf("message" to "Shift report sent to printer")
      }
    }
}
