/*
 * Turns a bar line position into three hex numbers joined by H, each XORed with the next key from
 * a table walked in steps of 17 modulo its size, and decoding XORs again, so it restores values
 * only from the same starting index.
 */
package app.model.document.json

/**
 * Encodes bar line colour values as strings.
 */
class BarlineEncoder {
    private var currentIndex = INDEX_OFFSET
    private fun nextIndex() : Int {
        // From the start index 23, keys come from indices 40, 57, 74, 91, then 11.
        currentIndex = (currentIndex + INC_OFFSET) % TAB.size
        return currentIndex
    }
    private fun next() : Int = TAB[nextIndex()]

    fun setIndex(index: Int) {
        currentIndex = (index + INDEX_OFFSET) % TAB.size
    }

    fun encode(x: BarlinePosition) : String {
        val h = (x.x.toInt() xor next()).toString(16)
        val s = (x.top.toInt() xor next()).toString(16)
        val l = (x.bottom.toInt() xor next()).toString(16)
        return "${h}H${s}H${l}"
    }

    fun decode(str: String) : BarlinePosition {
        // H is never a hex digit, so it separates the parts, and any other part count decodes to
        // all zeros.
        val values = str.split("H", limit = 3)
        if (values.size != 3) return BarlinePosition(0.0f, 0.0f, 0.0f)
        fun getValueAt(i: Int) = values[i].toIntOrNull(16)?.xor(next())?.toFloat()

        return BarlinePosition(
            getValueAt(0) ?: 0.0f,
            getValueAt(1) ?: 0.0f,
            getValueAt(2) ?: 0.0f
        )
    }

    data class BarlinePosition(
        val x: Float,
        val top: Float,
        val bottom: Float
    )

    companion object {
        private const val INDEX_OFFSET = 23
        private const val INC_OFFSET = 17
        // XOR key table, stepped through by INC_OFFSET; placeholder values
        private val TAB: Array<Int> = Array(97) { 0 }
    }
}
