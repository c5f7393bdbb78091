package app.database.migration

import com.renvodor.playscore.model.database.DocumentConfig

/**
 * A bar located in a document: its page, its index counted over the whole score, and the bar.
 */
data class BarInfo2(val pageIndex: Int, val scoreBarIndex: Int, val bar: DocumentConfig.Page.DocumentBar)
