/*
 * Compares events by timeStart alone, earliest first; no other field breaks ties between equal
 * start times.
 */
package com.renteto.app.event

import com.renteto.app.data.models.Event

/**
 * 按时间顺序排序的比较器
 */
class StartTimeOrderComparator : Comparator<Event> {
    override fun compare(event1: Event, event2: Event): Int {
        return event1.timeStart.compareTo(event2.timeStart)
    }
}
