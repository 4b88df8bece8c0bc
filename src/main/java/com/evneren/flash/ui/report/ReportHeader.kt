/*
 * Marker item that places the header layout at the top of the list.
 */
package com.evneren.flash.ui.report

internal class ReportHeader
