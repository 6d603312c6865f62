/*
 * Compares two events by timeStart only, returning a negative value when the first one starts
 * earlier.
 */
package com.renteto.app.event

import com.renteto.app.data.models.Event

/**
 * 按开始时间进行排序的比较器
 */
class StartTimeSortComparator : Comparator<Event> {
    override fun compare(event1: Event, event2: Event): Int {
        return event1.timeStart.compareTo(event2.timeStart)
    }
}
