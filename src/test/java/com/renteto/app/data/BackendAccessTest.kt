/*
 * Exercises the app graph's user, session, event, feedback and config objects against the test
 * server run by standIn. Repository calls return Result, so success is read with getOrThrow() and
 * failures by comparing exceptionOrNull()?.message with the expected text. Event times are epoch
 * seconds, while session expiry times are milliseconds.
 */
package com.renteto.app.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renteto.app.config.ConfigManager
import com.renteto.app.data.models.Event
import com.renteto.app.data.models.EventType
import com.renteto.app.testing.AppGraph
import com.renteto.app.testing.StandInRule
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Issue 4: the repositories from the app's graph against the server stand-in on 127.0.0.1:18080. */
@RunWith(AndroidJUnit4::class)
class BackendAccessTest {
    @get:Rule val standIn = StandInRule()

    /**
     * Getters, so each use reads the graph's current object rather than one captured when the test
     * instance was made.
     */
    private val users get() = AppGraph.userRepository
    private val session get() = AppGraph.sessionManager
    private val events get() = AppGraph.eventRepository

    /**
     * Epoch seconds for the given hour on the day after today in the device zone, e.g.
     * tomorrowAt(15) is tomorrow at 15:00.
     */
    private fun tomorrowAt(hour: Int): Long =
        LocalDate.now().plusDays(1).atTime(LocalTime.of(hour, 0)).atZone(ZoneId.systemDefault()).toEpochSecond()

    /**
     * Blocks on the parse; getOrThrow fails the test on an error result, and single() fails unless
     * exactly one event comes back.
     */
    private fun parseOne(text: String): Event = runBlocking { events.parseText(text).getOrThrow().events.single() }

    @Test
    fun smsCodeSignsInAndSessionKeepsTheUser() = runBlocking {
        val phone = StandInRule.PHONE
        users.sendVerificationCode(phone).getOrThrow()
        // The code is read back from the server's record for this phone, and !! fails the test if
        // no code was sent.
        val auth = users.loginWithVerificationCode(phone, standIn.server.lastCode(phone)!!, AppGraph.app).getOrThrow()

        assertTrue(session.isLoggedIn())
        assertTrue(auth.expiresAt > System.currentTimeMillis())
        val user = session.getCurrentUser()!!
        assertEquals(phone, user.phone)
        assertEquals(auth.user.createdAt, user.createdAt)
    }

    @Test
    fun oneKeyTokenSignsIn() = runBlocking {
        // The phone of the resulting user is the part of the token after the onekey: prefix.
        val auth = users.oneKeyLogin("onekey:13900001111").getOrThrow()
        assertEquals("13900001111", auth.user.phone)
        assertEquals("13900001111", session.getCurrentUser()?.phone)
    }

    @Test
    fun readsTheSignedInUser() = runBlocking {
        standIn.signIn()
        val user = users.getUserDetailInfo(forceRefresh = true).getOrThrow()
        assertEquals(StandInRule.PHONE, user.phone)
        assertEquals("用户8000", user.nickname)
    }

    @Test
    fun logoutEndsTheSessionOnBothSides() = runBlocking {
        standIn.signIn()
        val oldToken = session.getBearerToken()!!
        users.logout().getOrThrow()
        assertFalse(session.isLoggedIn())
        // Puts the old token back locally with an expiry a minute ahead, so the client sends the
        // request; the server's expired-session reply shows logout ended the token there too.
        session.updateToken(oldToken.removePrefix("Bearer "), System.currentTimeMillis() + 60_000)
        assertEquals("登录已过期，请重新登录", events.getAllEvents().exceptionOrNull()?.message)
    }

    @Test
    fun parseReadsTheTimeFromTheText() {
        standIn.signIn()
        val event = parseOne("明天下午3点在公司开会")
        assertEquals(EventType.MEETING, event.type)
        // 下午3点 means 15:00, so timeStart must equal tomorrowAt(15).
        assertEquals(tomorrowAt(15), event.timeStart)
        assertEquals("公司", event.place)
        assertTrue(event.title.contains("开会"))
        assertEquals(event, events.getCachedEvent(event.id!!))
    }

    @Test
    fun listIsIncrementalBySince() = runBlocking {
        standIn.signIn()
        val first = parseOne("明天上午9点跑步")
        val second = parseOne("后天晚上7点聚餐")
        events.getAllEvents().getOrThrow()
        // the second read has given both their advices; nothing changes after that
        val all = events.getAllEvents().getOrThrow()
        assertEquals(setOf(first.id, second.id), all.map { it.id }.toSet())

        // Newest updatedAt among all rows; a read with this since returns only rows changed after
        // it, so it is empty until the first event is completed and then holds only that event.
        val since = all.maxOf { it.updatedAt!! }
        assertTrue(events.getAllEvents(since).getOrThrow().isEmpty())
        events.completeEvent(first.id!!).getOrThrow()
        assertEquals(listOf(first.id), events.getAllEvents(since).getOrThrow().map { it.id })
    }

    @Test
    fun historyHoldsOnlyEventsBeforeToday() = runBlocking {
        standIn.signIn()
        parseOne("明天上午9点跑步")
        assertTrue(events.getHistoryEvents().getOrThrow().isEmpty())
    }

    @Test
    fun asyncTaskMovesThroughItsStatesOverPolls() = runBlocking {
        standIn.signIn()
        val taskId = events.parseTextAsync("后天上午9点 G102次高铁出发", "sms").getOrThrow()
        val seen = mutableListOf<String>()
        var since: Long? = null
        var last: Event? = null
        while (seen.lastOrNull() != "completed" && seen.size < 10) {
            val batch = events.getAllEvents(since).getOrThrow()
            // maxOfOrNull gives null for an empty batch, and the old since is kept then, so each
            // read returns only rows changed since the previous one.
            since = batch.maxOfOrNull { it.updatedAt!! } ?: since
            batch.find { it.sourceTaskId == taskId }?.let { last = it; seen += it.sourceTaskStatus!! }
        }
        // Each status must be seen exactly once and in this order, so a skipped or repeated state
        // fails.
        assertEquals(listOf("pending", "parsing_events", "events_ready", "generating_advice", "completed"), seen)
        assertEquals(EventType.TRAVEL, last!!.type)
        assertFalse(last!!.advices.isNullOrEmpty())
    }

    @Test
    fun asyncTaskWithoutAnEventEndsInANotEventRow() = runBlocking {
        standIn.signIn()
        val taskId = events.parseTextAsync("哈哈，好的", "sms").getOrThrow()
        var row: Event? = null
        // Three full reads, keeping the task's row from the last one; single() fails if the row is
        // missing or appears twice.
        repeat(3) { row = events.getAllEvents().getOrThrow().single { it.sourceTaskId == taskId } }
        assertEquals(EventType.NOT_EVENT, row!!.type)
        assertEquals("completed", row!!.sourceTaskStatus)
    }

    @Test
    fun getEventFeedsObserveEventAndAdvicesArrive() = runBlocking {
        standIn.signIn()
        val event = parseOne("明天下午2点去医院复诊")
        // Two reads through getEvent before observing; observeEvent's first value must then carry
        // advices, so getEvent's results reach what observeEvent emits.
        events.getEvent(event.id!!).getOrThrow()
        events.getEvent(event.id!!).getOrThrow()
        val observed = events.observeEvent(event.id!!).first()!!
        assertFalse(observed.advices.isNullOrEmpty())
        assertNotNull(observed.advicesBrief)
    }

    @Test
    fun completeMarksTheEventCompleted() = runBlocking {
        standIn.signIn()
        val event = parseOne("明天上午10点交房租")
        val done = events.completeEvent(event.id!!).getOrThrow()
        assertEquals("completed", done.status)
        assertNotNull(done.completedAt)
        assertEquals("completed", events.observeEvent(event.id!!).first()?.status)
    }

    @Test
    fun deleteRemovesTheEventForReal() = runBlocking {
        standIn.signIn()
        val event = parseOne("明天上午10点理发")
        events.deleteEvent(event.id!!).getOrThrow()
        assertNull(events.getCachedEvent(event.id!!))
        assertTrue(standIn.server.eventIds(StandInRule.PHONE).isEmpty())
        // HTTP 404 with FastAPI's detail: its msg is the message.
        assertEquals("事件不存在", events.getEvent(event.id!!).exceptionOrNull()?.message)
    }

    @Test
    fun chatQuotesTheMessageAndEditModeChangesTheEvent() = runBlocking {
        standIn.signIn()
        val event = parseOne("明天下午3点开会")
        val plain = events.chatWithEvent(event.id!!, "几点开始？", null).getOrThrow()
        assertTrue(plain.reply.contains("几点开始？"))
        assertTrue(plain.suggestions.isNotEmpty())
        // A null mode only answers: the reply quotes the question and no event is changed.
        assertNull(plain.updatedEvent)

        // In edit_event mode the message is applied: 下午4点 moves the start to tomorrowAt(16), and
        // the new title is also what the server returns afterwards.
        val edit = events.chatWithEvent(event.id!!, "改到明天下午4点，标题改为项目周会", "edit_event").getOrThrow()
        assertEquals(tomorrowAt(16), edit.updatedEvent!!.timeStart)
        assertEquals("项目周会", edit.updatedEvent!!.title)
        assertEquals("项目周会", events.getEvent(event.id!!).getOrThrow().title)
    }

    @Test
    fun chatHistoryIsPagedNewestFirst() = runBlocking {
        standIn.signIn()
        val event = parseOne("明天下午3点开会")
        repeat(11) { events.chatWithEvent(event.id!!, "第${it + 1}条", null).getOrThrow() }

        val page1 = events.getEventChatHistory(event.id!!).getOrThrow().data!!
        // If each call stores a user message and a reply, 11 calls give 22 messages: page 1 holds
        // the 20 newest, led by the reply to 第11条, and page 2 the last 2.
        assertEquals(20, page1.messages.size)
        assertTrue(page1.pagination.hasNext)
        assertEquals("assistant", page1.messages.first().role)
        assertTrue(page1.messages.first().content.contains("第11条"))
        val page2 = events.getEventChatHistory(event.id!!, page = 2).getOrThrow().data!!
        assertEquals(listOf("第1条"), page2.messages.filter { it.role == "user" }.map { it.content })
        assertFalse(page2.pagination.hasNext)
    }

    @Test
    fun feedbackReachesTheServerWithTheUser() = runBlocking {
        val auth = standIn.signIn()
        assertTrue(AppGraph.feedbackRepository.submitFeedback("列表滑动有点卡").getOrThrow().success)
        val stored = standIn.server.feedback().single()
        // The server stores the feedback under the signed-in user's id and phone.
        assertEquals(auth.user.id, stored["user_id"])
        assertEquals(StandInRule.PHONE, stored["phone"])
    }

    @Test
    fun environmentChoiceIsKeptAcrossStarts() {
        val config = AppGraph.configManager
        assertEquals("http://127.0.0.1:18080/", config.baseUrl)
        assertTrue(config.environmentNames.containsAll(listOf("development", "production")))
        config.switchEnvironment("production")
        // A new ConfigManager on the same app reads production, so the switch was persisted, not
        // only held in memory.
        assertEquals("production", ConfigManager(AppGraph.app).currentEnvironmentName)
    }

    // ---- error paths ----

    @Test
    fun wrongCodeShowsTheServersDetail() = runBlocking {
        users.sendVerificationCode(StandInRule.PHONE).getOrThrow()
        // Picks a code that differs from the one sent: if the server sent 000000, 111111 is used,
        // otherwise 000000.
        val wrong = if (standIn.server.lastCode(StandInRule.PHONE) == "000000") "111111" else "000000"
        val result = users.loginWithVerificationCode(StandInRule.PHONE, wrong, AppGraph.app)
        assertEquals("验证码错误或已过期", result.exceptionOrNull()?.message)
        assertFalse(session.isLoggedIn())
    }

    @Test
    fun successFalseGivesItsError() = runBlocking {
        standIn.signIn()
        // Errors from replies with success false: a blank text, and chat history for an id the
        // server does not have.
        assertEquals("解析内容不能为空", events.parseText(" ").exceptionOrNull()?.message)
        assertEquals("事件不存在", events.getEventChatHistory("ev_missing").exceptionOrNull()?.message)
    }

    @Test
    fun expiredSessionOnTheDeviceFailsWithoutCallingTheServer() = runBlocking {
        standIn.signIn()
        // An expiry one millisecond in the past makes the device count the session as ended.
        session.updateToken(session.getAuthToken()!!, System.currentTimeMillis() - 1)
        assertFalse(session.isLoggedIn())
        // The message is not the server's expired-session text, so the failure comes from the
        // client's own check.
        assertEquals("用户未登录", events.getAllEvents().exceptionOrNull()?.message)
        assertEquals("用户未登录", users.getUserDetailInfo(forceRefresh = true).exceptionOrNull()?.message)
    }

    @Test
    fun sessionExpiredOnTheServerGives401Detail() = runBlocking {
        standIn.signIn()
        // Only the server ends the sessions; the client still counts itself signed in, and the
        // server's 401 detail becomes the message.
        standIn.server.expireSessions(StandInRule.PHONE)
        assertEquals("登录已过期，请重新登录", events.getAllEvents().exceptionOrNull()?.message)
        assertEquals("登录已过期，请重新登录", users.getUserDetailInfo(forceRefresh = true).exceptionOrNull()?.message)
    }
}
