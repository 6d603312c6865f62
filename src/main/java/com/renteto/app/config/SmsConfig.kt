package com.renteto.app.config

/**
 * How SmsReader picks the messages to analyse: the last READ_DAYS days or the newest READ_COUNT.
 */
object SmsConfig {
    enum class ReadStrategy { BY_DAYS, BY_COUNT }

    val CURRENT_STRATEGY = ReadStrategy.BY_DAYS
    const val READ_DAYS = 1
    const val READ_COUNT = 10
}
