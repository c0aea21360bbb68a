/*
 * Builds ad revenue reports by choosing which network repositories to query from the stored
 * current account's auth type, merging their results into one report, and then setting each
 * entry's cpmv from its merged metrics. Each builder does its work inside the activity's
 * runOneBackgroundJob and hands the finished report to onFinish through runMainJob. Google
 * accounts merge AdSense results, then AdMob; Yandex accounts use Yandex alone. With no current
 * account, an empty report is still delivered. generateBaseReport picks one of three private
 * builders by report type, and all three share this shape.
 */
package com.norsarix.adreport.data.repositories

import com.norsarix.adreport.extensions.roundTo
import com.norsarix.adreport.models.BaseReport
import com.norsarix.adreport.models.DateRange
import com.norsarix.adreport.models.MainReport
import com.norsarix.adreport.models.auth.AuthType
import com.norsarix.adreport.models.types.ReportType
import com.norsarix.adreport.ui.screens.base.BaseActivity

/**
 * storageRepository is read only for the current account; the other three each supply one
 * network's figures.
 */
class ReportRepository(private val admobRepository: AdmobRepository,
                       private val adsenseRepository: AdsenseRepository,
                       private val yandexRepository: YandexRepository,
                       private val storageRepository: StorageRepository) {

    /**
     * Produces the period-based summary report, and always calls onFinish once the background job
     * finishes, even if no account is stored.
     */
    fun generateMainReport(activity: BaseActivity, onFinish: (MainReport) -> Unit) {
        activity.runOneBackgroundJob {
            val report: MainReport = MainReport()
            // A missing account makes authType null, which selects the empty branch, so the report
            // is delivered with no values added.
            when (storageRepository.getCurrentAccount()?.authType) {
                AuthType.GOOGLE -> {
                    val adsenseMainReport = adsenseRepository.generateMainReport()
                    val admobMainReport = admobRepository.generateMainReport()
                    // Sources are added in a fixed order, AdSense before AdMob, so anything
                    // addReportValues does that depends on order sees AdSense first.
                    listOf(
                        adsenseMainReport,
                        admobMainReport
                    ).forEach { report.addReportValues(it) }
                }
                AuthType.YANDEX -> {
                    val yandexMainReport = yandexRepository.generateMainReport()
                    report.addReportValues(yandexMainReport)
                }
                null -> {}
            }
            // cpmv is set only after every source has been added, so it comes from the combined
            // metrics of each period rather than from one network's share.
            report.periods.forEach {
                it.metrics.cpmv = it.metrics.calcEcpm().roundTo(2)
            }
            // The report is fully built before this line and is not touched again, so onFinish
            // receives its final state.
            activity.runMainJob { onFinish(report) }
        }
    }

    /**
     * Only SITES_AND_APPS, COUNTRIES and ADBLOCKS start a job. Any other ReportType falls into the
     * else branch, where no job runs and onFinish is never called.
     */
    fun generateBaseReport(activity: BaseActivity,
                           dateRange: DateRange,
                           type: ReportType,
                           withSum: Boolean,
                           onFinish: (BaseReport) -> Unit) {
        when (type) {
            ReportType.SITES_AND_APPS -> {
                generateSitesAndAppsReport(activity, dateRange, withSum, onFinish)
            }
            ReportType.COUNTRIES -> {
                generateCountriesReport(activity, dateRange, withSum, onFinish)
            }
            ReportType.ADBLOCKS -> {
                generateAdBlocksReport(activity, dateRange, withSum, onFinish)
            }
            else -> {}
        }
    }

    private fun generateSitesAndAppsReport(activity: BaseActivity,
                                           dateRange: DateRange,
                                           withSum: Boolean,
                                           onFinish: (BaseReport) -> Unit) {
        activity.runOneBackgroundJob {
            // The report is created before the fetches so that each repository call can read its
            // range back from report.dateRange.
            val report = BaseReport(dateRange, ReportType.SITES_AND_APPS)
            when (storageRepository.getCurrentAccount()?.authType) {
                AuthType.GOOGLE -> {
                    val adsenseReport =
                        adsenseRepository.generateSitesAndAppsReport(report.dateRange)
                    val admobReport =
                        admobRepository.generateSitesAndAppsReport(report.dateRange)
                    listOf(
                        adsenseReport,
                        admobReport
                    ).forEach { report.addReportValues(it, withSum) }
                }
                AuthType.YANDEX -> {
                    val yandexReport =
                        yandexRepository.generateSitesAndAppsReport(report.dateRange)
                    report.addReportValues(yandexReport, withSum)
                }
                null -> {}
            }
            // All three base report types keep their rows in adBlocks, so this same loop sets cpmv
            // for site, country and ad block rows.
            report.adBlocks.forEach {
                it.metrics.cpmv = it.metrics.calcEcpm().roundTo(2)
            }
            activity.runMainJob { onFinish(report) }
        }
    }

    private fun generateCountriesReport(activity: BaseActivity,
                                        dateRange: DateRange,
                                        withSum: Boolean,
                                        onFinish: (BaseReport) -> Unit) {
        activity.runOneBackgroundJob {
            val report = BaseReport(dateRange, ReportType.COUNTRIES)
            // The null branch again gives an empty COUNTRIES report, which is still passed to
            // onFinish.
            when (storageRepository.getCurrentAccount()?.authType) {
                AuthType.GOOGLE -> {
                    // This builder passes the dateRange argument directly, while the others read
                    // report.dateRange; both come from the same argument.
                    val adsenseReport =
                        adsenseRepository.generateCountriesReport(dateRange)
                    val admobReport =
                        admobRepository.generateCountriesReport(dateRange)
                    listOf(
                        adsenseReport,
                        admobReport
                    ).forEach { report.addReportValues(it, withSum) }
                }
                AuthType.YANDEX -> {
                    val yandexReport =
                        yandexRepository.generateCountriesReport(report.dateRange)
                    report.addReportValues(yandexReport, withSum)
                }
                null -> {}
            }
            report.adBlocks.forEach {
                it.metrics.cpmv = it.metrics.calcEcpm().roundTo(2)
            }
            activity.runMainJob { onFinish(report) }
        }
    }

    private fun generateAdBlocksReport(activity: BaseActivity,
                                       dateRange: DateRange,
                                       withSum: Boolean,
                                       onFinish: (BaseReport) -> Unit) {
        activity.runOneBackgroundJob {
            // Each call starts from a fresh BaseReport, so values from an earlier report never
            // carry over.
            val report = BaseReport(dateRange, ReportType.ADBLOCKS)
            when (storageRepository.getCurrentAccount()?.authType) {
                AuthType.GOOGLE -> {
                    val adsenseReport =
                        adsenseRepository.generateAdBlocksReport(report.dateRange)
                    val admobReport =
                        admobRepository.generateAdBlocksReport(report.dateRange)
                    listOf(
                        adsenseReport,
                        admobReport
                    ).forEach { report.addReportValues(it, withSum) }
                }
                AuthType.YANDEX -> {
                    val yandexReport =
                        yandexRepository.generateAdBlocksReport(report.dateRange)
                    report.addReportValues(yandexReport, withSum)
                }
                null -> {}
            }
            // This runs after the Google or Yandex merge, the same ordering rule as the other
            // builders.
            report.adBlocks.forEach {
                it.metrics.cpmv = it.metrics.calcEcpm().roundTo(2)
            }
            // The handoff goes through runMainJob rather than calling onFinish directly inside the
            // background job.
            activity.runMainJob { onFinish(report) }
        }
    }

}
