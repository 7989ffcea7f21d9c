/*
 * Converts between epoch milliseconds, Calendar fields and formatted date strings, builds day and
 * month boundaries, and renders time spans as Chinese text. All work goes through a companion
 * object that holds one shared SimpleDateFormat per pattern, and most formatting methods pass
 * through getTime, which applies a chosen formatter to a Date. The parsing methods return the
 * current time instead of throwing when the text does not match. The boundary methods start from
 * Calendar.getInstance() in the default zone and overwrite its time fields, and the tomorrow and
 * yesterday helpers shift today's bounds by a fixed day of milliseconds.
 */
package com.prinevo.adkx.util

import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * @className TimeUtils
 *
 * @packkageName com.prinevo.adkx.util
 *
 * @description 获取本地时间格式或者转化
 * */
class TimeUtils private constructor() {

    /**
     * The constructor is private and throws as well, so the class is never instantiated and
     * everything is reached through the companion object.
     */
    init {
        throw AssertionError()
    }

    /**
     * Every formatter below is a single instance that all callers share, so a change to one of
     * them, such as a time zone, is seen by every later caller.
     */
    companion object {
        /**
         * @Description 一天的毫秒值
         */
        val dayInMillis = (1000 * 60 * 60 * 24).toLong()

        // 默认时间格式
        val DEFAULT_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        /**
         * Each formatter uses the default locale and the default time zone unless a method changes
         * it.
         */
        val FORMAT_YYYY_MM_DD_HH_MM = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val FORMAT_MM_DD_HH_MM = SimpleDateFormat("MM-dd HH:mm")
        val DATE_FORMAT_DATE = SimpleDateFormat("yyyy-MM-dd")
        val DATE_FORMAT_MM_DD = SimpleDateFormat("MM-dd")
        val DATE_FORMAT_MM_DD_HH_MM = SimpleDateFormat("MM-dd HH:mm")
        val DATE_FORMAT_HH_MM = SimpleDateFormat("HH:mm")
        val DATE_FORMAT_HH_MM_SS = SimpleDateFormat("HH:mm:ss")
        val DATE_FORMAT_YYYYMMDD = SimpleDateFormat("yyyyMMdd")
        val DATE_FORMAT_YYYYMMDD_CN = SimpleDateFormat("yyyy年MM月dd日")
        val DATE_FORMAT_YYYYMM = SimpleDateFormat("yyyyMM")
        /**
         * EEE prints the day name in the default locale, so the text of that field depends on the
         * device language.
         */
        val DATE_FORMAT_IN_STORE_TIME = SimpleDateFormat("yyyy-MM-dd EEE HH:mm")
        /**
         * The Z is quoted, so it is matched as literal text and not read as an offset; the UTC
         * zone comes from getUTCDateInLong setting it on this instance.
         */
        val UTC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        val DATE_FORMAT_YYYYMMDDHHMM_CN = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
        val DATE_FORMAT_YYYYMM_CN = SimpleDateFormat("yyyy年MM月")
        /**
         * Under an hour the minutes round up, but from one hour on the leftover minutes are
         * truncated, so 3659 gives "超时1小时0分钟".
         */
        private fun getOverTime(overTime: Long): String {
            // overTime is in seconds. 125 gives "超时3分钟" because a partial minute rounds up.
            // 3725 gives "超时1小时2分钟".
            return if (overTime < 3600) {
                "超时" + Math.ceil(overTime / 60.0).toInt() + "分钟"
            } else {
                "超时" + BigDecimal(Math.floor((overTime / 3600).toDouble())).toInt() + "小时" + BigDecimal(
                    Math.floor((overTime % 3600 / 60).toDouble())
                ).toInt() + "分钟"
            }
        }

        /**
         * Wraps the text in a font tag with a fixed color, for display as HTML; getDeltaTHHMMSS is
         * its caller.
         */
        private fun makeHtml(content: String): String {
            return "(<font color='#FF5722'>$content</font>)"
        }

        //获取日期
        fun getDate(timeInLong: Long):String{
            // Gives eight digits: year, then month, then day.
            return getTime(timeInLong, DATE_FORMAT_YYYYMMDD)
        }

        //获取UTC时间
        fun getUTCDateInLong(s: String): Long {
            try {
                val timeZone = TimeZone.getTimeZone("UTC")
                // The lock on UTC keeps the zone change and the parse together on the shared
                // instance, and the zone stays set to UTC afterward.
                return synchronized(UTC) {
                    UTC.setTimeZone(timeZone)
                    UTC.parse(s).time
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // On a parse failure the current time is returned, so a caller cannot tell bad input
            // from a valid value that equals now.
            return System.currentTimeMillis()
        }

        fun getDateInLong(s: String): Long {
            try {
                // Expects text such as "yyyy年MM月dd日" and gives local midnight of that day.
                return DATE_FORMAT_YYYYMMDD_CN.parse(s).time
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return System.currentTimeMillis()
        }

        /**
         * Same fallback to the current time, but with any formatter the caller supplies.
         */
        fun getDateInLong(s: String, format: SimpleDateFormat): Long {
            try {
                return format.parse(s).time
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return System.currentTimeMillis()
        }

        fun dateToLong(year: Int, month: Int, date: Int): Long {
            val calendar = Calendar.getInstance()
            // This is set(year, month, date, hour, minute) with seconds assigned 0; month is
            // zero-based, and the millisecond field keeps the value taken from
            // Calendar.getInstance().
            calendar[year, month, date, 0, 0] = 0
            return calendar.timeInMillis
        }

        fun getDayOfMonth(timeInLong: Long): Int {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInLong
            // Returns 1 to 31 in the default zone.
            return calendar[Calendar.DAY_OF_MONTH]
        }

        fun getCalendar(dateTimeCn: String): Calendar {
            val calendar = Calendar.getInstance()
            // Parses "yyyy年MM月dd日 HH:mm" text through getFullDateInLong, so bad text gives a
            // Calendar set to now.
            calendar.timeInMillis = getFullDateInLong(dateTimeCn)
            return calendar
        }

        fun getFullDateInLong(s: String): Long {
            try {
                return DATE_FORMAT_YYYYMMDDHHMM_CN.parse(s).time
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return System.currentTimeMillis()
        }

        fun getDateTimeCN(dateTimeInLong: Long): String {
            return getTime(dateTimeInLong, DATE_FORMAT_YYYYMMDDHHMM_CN)
        }

        fun formatDateCn(year: Int, month: Int, date: Int): String {
            val calendar = Calendar.getInstance()
            // Sets year, zero-based month and day; the time of day stays at the current clock
            // time, which the day-only format hides.
            calendar[year, month] = date
            return getDateCN(calendar.timeInMillis)
        }

        fun formatDateTimeInLong(year: Int, month: Int, date: Int): Long {
            val calendar = Calendar.getInstance()
            calendar[year, month] = date
            // The chosen day is moved to 23:59:59.999, its last millisecond; month is zero-based
            // here.
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.SECOND] = 59
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.MILLISECOND] = 999
            return calendar.timeInMillis
        }

        fun formatDateCNYYYYMM(year: Int, month: Int): String {
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = year
            // This method takes a one-based month, unlike formatDateCn; it sets day 1 so that a
            // current day such as the 31st cannot roll the result into the next month.
            calendar[Calendar.MONTH] = month - 1
            calendar[Calendar.DAY_OF_MONTH] = 1
            return getTime(calendar.timeInMillis, DATE_FORMAT_YYYYMM_CN)
        }

        /**
         * 天数加减
         */
        fun addDay(timeInLong: Long, amount: Int): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInLong
            // Calendar.add carries over month and year, so adding 1 to the last day of a month
            // gives the 1st of the next month, and a negative amount goes back.
            calendar.add(Calendar.DAY_OF_MONTH, amount)
            return calendar.timeInMillis
        }

        /**
         * 小时加减
         */
        fun addHour(timeInLong: Long, amount: Int): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInLong
            // HOUR and HOUR_OF_DAY both add whole hours here, and the day rolls over when needed.
            calendar.add(Calendar.HOUR, amount)
            return calendar.timeInMillis
        }

        fun getCurrentTimeInString(): String {
            // Uses DEFAULT_DATE_FORMAT through getTime's default argument.
            return getTime(currentTimeInLong)
        }

        fun getCurrentTimeInString(dateFormat: SimpleDateFormat): String {
            return getTime(currentTimeInLong, dateFormat)
        }

        /**
         * The getter runs on each read, so the value is never cached.
         */
        val currentTimeInLong: Long
            get() = System.currentTimeMillis()
        val currentDate: String
            get() = getTime(currentTimeInLong, DATE_FORMAT_YYYYMMDD)

        fun getDeltaT(startTime: Long, endTime: Long): String {
            // The result is whole seconds, and a negative value means endTime has already passed.
            // 3725 s gives "1小时2分钟后".
            val deltaT = (endTime - startTime) / 1000
            // A negative delta means the end is already past; getOverTime gets the positive
            // seconds. Integer division truncates toward zero, so -500 ms gives 0 and "0秒后".
            if (deltaT < 0) {
                return getOverTime(Math.abs(deltaT))
            }
            if (deltaT < 60) {
                return "${deltaT}秒后"
            }
            // Under an hour only whole minutes are shown, so 125 s gives "2分钟后".
            return if (deltaT < 60 * 60) {
                (Math.floor((deltaT / 60).toDouble())).toLong().toString() + "分钟后"
            } else {
                val hours = Math.floor((deltaT / (60 * 60)).toDouble()).toLong()
                hours.toString() + "小时" + (Math.floor((deltaT % (60 * 60) / 60).toDouble())).toLong().toString() + "分钟后"
            }
        }

        /**
         * 时间差，格式 HH:mm:ss；已超时则显示超时时长。结果包在 HTML 样式中。
         */
        fun getDeltaTHHMMSS(startTime: Long, endTime: Long): String {
            // 3725 s gives "01:02:05" inside the font tag; hours above 99 simply print more
            // digits.
            var deltaT = (endTime - startTime).toString().toLong() / 1000
            val info: String
            if (deltaT < 0) {
                // A negative delta shows "已超时HH:MM" instead, also wrapped by makeHtml.
                info = getOverTimeHHMM(Math.abs(deltaT))
            } else {
                val hours = BigDecimal(Math.floor((deltaT / 3600).toDouble())).toInt()
                // After the hours are taken, only the remainder below an hour is kept for minutes
                // and seconds.
                deltaT %= (60 * 60).toLong()
                val minutes = BigDecimal(Math.floor((deltaT / 60).toDouble())).toInt()
                val seconds = BigDecimal(Math.floor((deltaT % 60).toDouble())).toInt()
                val showHH: String = if (hours < 10) "0$hours" else hours.toString()
                val showMM: String = if (minutes < 10) "0$minutes" else minutes.toString()
                val showSS: String = if (seconds < 10) "0$seconds" else seconds.toString()
                info = "$showHH:$showMM:$showSS"
            }
            return makeHtml(info)
        }

        /**
         * 时间差，格式 HH:mm，不带样式
         */
        fun getDeltaTHHMMNoStyle(startTime: Long, endTime: Long): String? {
            // Seconds are dropped: for an end at or after the start, 5400 s gives "01:30".
            val deltaT = (endTime - startTime) / 1000
            val minutes: Int
            val hours =
                BigDecimal(Math.floor((deltaT / 3600).toDouble())).toInt()
            minutes = BigDecimal(
                Math.floor(
                    (deltaT % 3600 / 60).toDouble()
                )
            ).toInt()
            val showHH: String = if (hours < 10) "0$hours" else hours.toString()
            val showMM: String = if (minutes < 10) "0$minutes" else minutes.toString()
            return "$showHH:$showMM"
        }

        /**
         * overTime is in seconds, and leftover seconds are dropped, so 3725 gives "已超时01:02".
         */
        fun getOverTimeHHMM(overTime: Long): String {
            val showHH: String
            val showMM: String
            val hours =
                (BigDecimal(Math.floor((overTime / 3600).toDouble()))).toInt()
            val minutes =
                (BigDecimal(Math.floor((overTime % 3600 / 60).toDouble()))
                        ).toInt()
            showHH = if (hours < 10) "0$hours" else hours.toString()
            showMM = if (minutes < 10) "0$minutes" else minutes.toString()
            return "已超时$showHH:$showMM"
        }

        /**
         * 将时间戳转换成相应时间格式的字符串。
         *
         * @param timeInLong   需要转换的时间
         * @param dateFormat 格式化的格式。不传时使用默认格式
         */
        @JvmOverloads
        fun getTime(
            timeInLong: Long,
            dateFormat: SimpleDateFormat = DEFAULT_DATE_FORMAT
        ): String {
            // The Date wraps the epoch millis, and the formatter's zone decides the wall-clock
            // text.
            return dateFormat.format(Date(timeInLong))
        }

        fun getTodayStart(): Long {
            val todayStart = Calendar.getInstance()
            // Only time fields are cleared, so the date stays today in the default zone.
            todayStart[Calendar.HOUR_OF_DAY] = 0
            todayStart[Calendar.SECOND] = 0
            todayStart[Calendar.MINUTE] = 0
            todayStart[Calendar.MILLISECOND] = 0
            return todayStart.timeInMillis
        }

        // 今天开始。
        fun getTodayStartInMillis(): Long {
            val todayStart = Calendar.getInstance()
            todayStart[Calendar.HOUR_OF_DAY] = 0
            todayStart[Calendar.SECOND] = 0
            todayStart[Calendar.MINUTE] = 0
            todayStart[Calendar.MILLISECOND] = 0
            return todayStart.timeInMillis
        }

        /**
         * Returns the Calendar itself at today's 00:00:00.000, and callers may move it further.
         */
        fun getTodayCalendar(): Calendar {
            val todayStart = Calendar.getInstance()
            todayStart[Calendar.HOUR_OF_DAY] = 0
            todayStart[Calendar.SECOND] = 0
            todayStart[Calendar.MINUTE] = 0
            todayStart[Calendar.MILLISECOND] = 0
            return todayStart
        }

        fun getTodayEnd(): Long {
            val todayEnd = Calendar.getInstance()
            // Today's last millisecond, 23:59:59.999.
            todayEnd[Calendar.HOUR_OF_DAY] = 23
            todayEnd[Calendar.SECOND] = 59
            todayEnd[Calendar.MINUTE] = 59
            todayEnd[Calendar.MILLISECOND] = 999
            return todayEnd.timeInMillis
        }

        // 今天结束。
        fun getTodayEndInMillis(): Long {
            val todayEnd = Calendar.getInstance()
            todayEnd[Calendar.HOUR_OF_DAY] = 23
            todayEnd[Calendar.SECOND] = 59
            todayEnd[Calendar.MINUTE] = 59
            todayEnd[Calendar.MILLISECOND] = 999
            return todayEnd.timeInMillis
        }

        // 明天的开始时间
        fun getTomorrowStart(): Long {
            // Adds a fixed 86,400,000 ms instead of a calendar day, and the product fits in an
            // Int.
            return getTodayStart() + 1000 * 60 * 60 * 24
        }

        // 明天的结束时间
        fun getTomorrowEnd(): Long {
            return getTodayEnd() + 1000 * 60 * 60 * 24
        }

        // 昨天的开始时间
        fun getYesterdayStart(): Long {
            return getTodayStart() - 1000 * 60 * 60 * 24
        }

        /**
         * Today's end minus a fixed 86,400,000 ms.
         */
        fun getYesterdayEnd(): Long {
            return getTodayEnd() - 1000 * 60 * 60 * 24
        }

        fun getThisMonthStart(): Long {
            val calendar = Calendar.getInstance()
            // This sets the time to 00:00:00.000.
            calendar[calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH], 0, 0] =
                0
            calendar[Calendar.MILLISECOND] = 0
            // getActualMinimum of DATE is 1, the first of the month.
            calendar[Calendar.DATE] = calendar.getActualMinimum(Calendar.DATE)
            return calendar.timeInMillis
        }

        fun getThisMonthEnd(): Long {
            val calendar = Calendar.getInstance()
            // This sets the time to 23:59:59.999.
            calendar[calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH], 23, 59] =
                59
            calendar[Calendar.MILLISECOND] = 999
            // getActualMaximum gives the month's real length, 28 to 31.
            calendar[Calendar.DATE] = calendar.getActualMaximum(Calendar.DATE)
            return calendar.timeInMillis
        }

        // 上个月的开始时间
        fun getLastMonthStart(): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = getThisMonthStart()
            // Starting from day 1 at midnight, going back a month keeps day 1 at midnight.
            calendar.add(Calendar.MONTH, -1)
            return calendar.timeInMillis
        }

        // 上个月的结束时间
        fun getLastMonthEnd(): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = getThisMonthEnd()
            // add clamps the day to the shorter month and never raises it, so from the 30th of a
            // 30-day month into a 31-day month the day stays 30, and the next step moves it to 31.
            calendar.add(Calendar.MONTH, -1)
            calendar[Calendar.DATE] = calendar.getActualMaximum(Calendar.DATE)
            return calendar.timeInMillis
        }

        fun getMonth(timeInLong: Long): Int {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInLong
            // Calendar months are zero-based, so 1 is added to give 1 to 12.
            return calendar[Calendar.MONTH] + 1
        }

        fun getYear(timeInLong: Long): Int {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInLong
            return calendar[Calendar.YEAR]
        }

        fun getHour(timeInLong: Long): Int {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInLong
            // HOUR_OF_DAY is 0 to 23.
            return calendar[Calendar.HOUR_OF_DAY]
        }

        fun getMinute(timeInLong: Long): Int {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInLong
            return calendar[Calendar.MINUTE]
        }

        /**
         * 当前月份是否小于给定月份
         *
         * @param chooseType 日期月
         */
        fun isLastYear(chooseType: Int): Boolean {
            // getMonth gives 1 to 12, so in March a chooseType of 5 is true and 3 is false.
            return getMonth(System.currentTimeMillis()) < chooseType
        }

        fun getDateCN(timeInLong: Long): String {
            return getTime(timeInLong, DATE_FORMAT_YYYYMMDD_CN)
        }

        fun addMonth(timeInLong: Long, amount: Int): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInLong
            // Adding months clamps the day: the 31st plus one month lands on the last day of a
            // shorter month.
            calendar.add(Calendar.MONTH, amount)
            return calendar.timeInMillis
        }

        fun addYear(timeInLong: Long, amount: Int): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInLong
            // The 29th of February plus one year lands on the 28th.
            calendar.add(Calendar.YEAR, amount)
            return calendar.timeInMillis
        }

        /**
         * 比较 timeA 是否 大于等于 timeB 日期
         * @param timeA 时间
         * @param timeB 时间
         */
        fun compareDate(timeA: Long, timeB: Long): Boolean {
            // Both times become "yyyy-MM-dd" strings, and fixed-width, zero-padded fields make
            // string order match date order for four-digit years; the time of day is ignored, so
            // two times on the same day give true.
            val currentTime = DATE_FORMAT_DATE.format(Date(timeA))
            val bidTime = DATE_FORMAT_DATE.format(Date(timeB))
            return (currentTime.compareTo(bidTime) >= 0
                    )
        }

        fun formatTimeMMSS(duration: Long): String {
            // Integer division drops any remainder below a second.
            val time = duration / 1000
            val minutes =
                java.lang.Long.valueOf(BigDecimal(Math.floor(((time / 60).toDouble()))).toInt().toLong())
            val seconds =
                java.lang.Long.valueOf(BigDecimal(Math.floor(((time % 60).toDouble()))).toInt().toLong())
            // Minutes are left out when zero and are never turned into hours: 5000 gives "5秒",
            // 125000 gives "2分钟5秒", and 3725000 gives "62分钟5秒".
            val minute = if (minutes == 0L) "" else minutes.toString() + "分钟"
            return "$minute$seconds"+'秒'
        }

        /**
         * @Description 用时
         */
        fun formatTimeSpendMMSS(duration: Long): String {
            // Adds the "用时：" label in front of the formatTimeMMSS text.
            return "用时：" + formatTimeMMSS(duration)
        }
    }
}
