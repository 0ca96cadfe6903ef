/*
 * Gson target shared by the reports and reports/history endpoints.
 */
package pl.belmefen.angularowo.models

data class ReportList(val reports: List<Report>)

data class Report(val reporter: String, val reported: String, val reason: String, val active: Boolean)
