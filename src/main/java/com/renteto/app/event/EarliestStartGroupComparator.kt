/*
 * Compares map entries of event groups by each group's smallest timeStart, so the group that
 * starts earliest comes first.
 */
package com.renteto.app.event

import com.renteto.app.data.models.Event

/**
 * 按分组中最早开始时间进行排序的比较器
 */
class EarliestStartGroupComparator : Comparator<Map.Entry<*, List<Event>>> {
    override fun compare(group1: Map.Entry<*, List<Event>>, group2: Map.Entry<*, List<Event>>): Int {
        // Empty groups get Long.MAX_VALUE and therefore go after every group that has a real start
        // time.
        val earliestStart1 = group1.value.minOfOrNull { it.timeStart } ?: Long.MAX_VALUE
        val earliestStart2 = group2.value.minOfOrNull { it.timeStart } ?: Long.MAX_VALUE
        return earliestStart1.compareTo(earliestStart2)
    }
}
