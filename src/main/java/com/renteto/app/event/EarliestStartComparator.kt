/*
 * Orders map entries holding event lists by the earliest timeStart within each list, ascending, so
 * whole groups sort by when they begin.
 */
package com.renteto.app.event

import com.renteto.app.data.models.Event

/**
 * 按组内最早开始时间排序的比较器
 */
class EarliestStartComparator : Comparator<Map.Entry<*, List<Event>>> {
    override fun compare(
        groupEntry1: Map.Entry<*, List<Event>>,
        groupEntry2: Map.Entry<*, List<Event>>
    ): Int {
        // An empty list has no minimum and falls back to Long.MAX_VALUE, so it sorts last; groups
        // starting at 100 and empty compare as 100 < MAX_VALUE.
        val earliestStart1 = groupEntry1.value.minOfOrNull { it.timeStart } ?: Long.MAX_VALUE
        val earliestStart2 = groupEntry2.value.minOfOrNull { it.timeStart } ?: Long.MAX_VALUE

        return earliestStart1.compareTo(earliestStart2)
    }
}
