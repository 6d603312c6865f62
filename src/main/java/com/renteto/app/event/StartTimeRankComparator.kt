/*
 * Ranks events earliest timeStart first; two events with the same start time compare as equal.
 */
package com.renteto.app.event

import com.renteto.app.data.models.Event

/**
 * 按时间排序的比较器
 */
class StartTimeRankComparator : Comparator<Event> {
    override fun compare(e1: Event, e2: Event): Int {
        return e1.timeStart.compareTo(e2.timeStart)
    }
}
