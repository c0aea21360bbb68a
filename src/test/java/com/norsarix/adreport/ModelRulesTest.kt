/*
 * Exercises the model classes directly, with no screens. It covers UserAccounts deduplication and
 * deletion, BaseReport merging, sum rows and chart filtering, and MainReport period merging. The
 * block helper builds USD AdBlocks with one click each.
 */
package com.norsarix.adreport

import com.norsarix.adreport.models.AdBlock
import com.norsarix.adreport.models.BaseReport
import com.norsarix.adreport.models.MainReport
import com.norsarix.adreport.models.ReportMetrics
import com.norsarix.adreport.models.ReportPeriodValues
import com.norsarix.adreport.models.auth.UserAccount
import com.norsarix.adreport.models.auth.UserAccounts
import com.norsarix.adreport.models.types.DateRangeType
import com.norsarix.adreport.models.types.toDateRange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** The rules the report and account jobs rest on. */
@RunWith(AppTestRunner::class)
class ModelRulesTest {

    private fun block(id: String, day: Long, earnings: Double, impressions: Int) =
        AdBlock(id, id, day, ReportMetrics(earnings, impressions, 1, currency = "USD"))

    @Test
    fun accountsAreUniqueByIdBlankOnesAreDroppedAndDeletingTheCurrentPromotesTheFirst() {
        // Adding a second "b" replaces the first one's data instead of duplicating it. correct()
        // keeps a and b and drops the blank id, and current() shows the new email.
        val accounts = UserAccounts("b", mutableListOf(UserAccount("a"), UserAccount("b"), UserAccount(" ")))
        accounts.add(UserAccount("b", email = "new@example.com"))
        assertEquals(listOf("a", "b"), accounts.correct().accounts.map { it.id })
        assertEquals("new@example.com", accounts.current()!!.email)
        accounts.delete(accounts.current()!!)
        assertEquals("a", accounts.currentAccountId)
        // A current id that matches no account is cleared to null by correct().
        assertNull(UserAccounts("gone", mutableListOf(UserAccount("a"))).correct().currentAccountId)
    }

    @Test
    fun mergingSumsBlocksOfOneIdSortsByEarningsAndTheSumRowTakesCpmvFromTotals() {
        // Blocks sharing an id are added: x becomes 1.0 + 2.5 = 3.5 and sorts ahead of y at 2.0.
        val report = BaseReport(DateRangeType.TODAY.toDateRange())
            .addReportValues(BaseReport(DateRangeType.TODAY.toDateRange(), adBlocks = mutableListOf(block("x", 1, 1.0, 500), block("y", 1, 2.0, 1000))))
            .addReportValues(BaseReport(DateRangeType.TODAY.toDateRange(), adBlocks = mutableListOf(block("x", 2, 2.5, 500))))
        assertEquals(listOf("x" to 3.5, "y" to 2.0), report.adBlocks.map { it.id to it.metrics.earnings })
        // addSumValue puts a row with id "-100" first. Its CPMV of 2.75 is total earnings 5.5 ×
        // 1000 / 2000 impressions.
        report.addSumValue("Sum")
        assertEquals(listOf("-100", "x", "y"), report.adBlocks.map { it.id })
        assertEquals(2.75, report.adBlocks[0].metrics.cpmv, 0.0)

        val unsummed = BaseReport(DateRangeType.TODAY.toDateRange())
            .addReportValues(BaseReport(DateRangeType.TODAY.toDateRange(), adBlocks = mutableListOf(block("x", 2, 1.0, 1), block("x", 1, 3.0, 1))), false)
        assertEquals(listOf(2L, 1L), unsummed.adBlocks.map { it.timestamp })
    }

    @Test
    fun chartFilterKeepsOneBlockOrCollapsesAllBlocksPerDayInDateOrder() {
        fun report() = BaseReport(DateRangeType.TODAY.toDateRange(),
            adBlocks = mutableListOf(block("x", 2, 1.0, 10), block("y", 1, 2.0, 20), block("y", 2, 4.0, 40)))
        // Filtering by y keeps y's blocks sorted by day: 2.0 on day 1, then 4.0 on day 2. The
        // filter block's own day and figures don't matter.
        assertEquals(listOf(1L to 2.0, 2L to 4.0), report().filterByAdBlock(block("y", 0, 0.0, 0)).adBlocks.map { it.timestamp to it.metrics.earnings })
        // Null collapses all blocks per day: day 1 has y's 20 impressions, and day 2 has x's 10
        // plus y's 40 = 50.
        assertEquals(listOf(1L to 20, 2L to 50), report().filterByAdBlock(null).adBlocks.map { it.timestamp to it.metrics.impressions })
    }

    @Test
    fun mainReportAddsPeriodsOfTheSameRangeAndAppendsNewOnes() {
        val main = MainReport(mutableListOf(ReportPeriodValues(DateRangeType.TODAY, ReportMetrics(1.005, 10, 1))))
            .addReportValues(MainReport(mutableListOf(ReportPeriodValues(DateRangeType.TODAY, ReportMetrics(2.0, 5, 2)),
                ReportPeriodValues(DateRangeType.YESTERDAY, ReportMetrics(4.0, 0, 0)))))
        assertEquals(listOf(DateRangeType.TODAY, DateRangeType.YESTERDAY), main.periods.map { it.dateRange })
        // Same-range periods add: TODAY becomes 10 + 5 = 15 impressions and 1 + 2 = 3 clicks,
        // while YESTERDAY is appended.
        assertEquals(listOf(15, 3), main.periods[0].metrics.let { listOf(it.impressions, it.clicks) })
        // With 0 impressions eCPM comes out 0.0 rather than dividing by zero.
        assertEquals(0.0, main.periods[1].metrics.calcEcpm(), 0.0)
    }
}
