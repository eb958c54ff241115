package com.sylavo.expensecapture.util

import java.time.LocalDate
import java.time.ZoneId

/** Epoch millis at the start of this day in the device's time zone. */
fun LocalDate.startMillis(): Long = atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

/** The last millisecond of this day: a task or bill due on it is due all that day. */
fun LocalDate.endMillis(): Long = plusDays(1).startMillis() - 1

/** First day of the pay cycle that holds [today]: the latest [payDay] on or before it. */
fun payCycleStart(payDay: Int, today: LocalDate = LocalDate.now()): LocalDate =
    today.withDayOfMonth(payDay).let { if (it.isAfter(today)) it.minusMonths(1) else it }
