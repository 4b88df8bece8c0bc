/*
 * Footer item whose enabled flag the activity flips before rebinding the list.
 */
package com.evneren.flash.ui.report

internal class ReportFooter {
    var enabled = false
}
