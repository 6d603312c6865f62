/*
 * Orders events by ascending timeStart; equal start times compare as 0, so a stable sort keeps
 * their input order.
 */
package com.renteto.app.event

import com.renteto.app.data.models.Event

/**
 * 按开始时间排序的比较器
 */
class StartTimeComparator : Comparator<Event> {
    override fun compare(e1: Event, e2: Event): Int {
        return e1.timeStart.compareTo(e2.timeStart)
    }
}
