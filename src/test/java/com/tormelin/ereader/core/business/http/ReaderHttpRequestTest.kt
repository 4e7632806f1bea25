/*
 * Checks how ReaderHttpRequest.httpExecute turns a server reply into a RequestResult. A local
 * HttpServer on a free port answers every path with a fixed JSON envelope, using the status code
 * held in the status field, and records the last request body. CDComponent is pointed at that
 * server before each test. Because status is read on every request, a test can change the answer
 * between calls: StatusCode 10000 gives a Success carrying the response object, and any other code
 * an Error whose CDHttpException carries the code and the Description.
 */
package com.tormelin.ereader.core.business.http

import api.UserApi
import com.sun.net.httpserver.HttpServer
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.net.InetSocketAddress

/** The status rule every repository call rests on: 10000 is a Success, any other code an Error. */
class ReaderHttpRequestTest {

    /**
     * A new server is created in setUp and stopped in tearDown for each test.
     */
    private lateinit var server: HttpServer
    /**
     * The StatusCode put into every answer; tests change it between calls.
     */
    private var status = 10000
    /**
     * The body of the most recent request, as the handler received it.
     */
    private var body = ""

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, which the base URL below then reads from
        // server.address.
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            body = exchange.requestBody.readBytes().decodeToString()
            // With status 10001 the Description becomes "d10001", which the error test expects as
            // the exception's message.
            val answer = """{"StatusCode":$status,"Description":"d$status","ResponseObject":{"InviteFriendsLink":"link"}}"""
                .toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        // All API services built by CDHttpRequest now go to this server.
        CDComponent.init(null, CDComponentConfigs().setHttpBaseUrl("http://localhost:${server.address.port}/"), false)
    }

    @After
    fun tearDown() = server.stop(0)

    private fun myInfo() = runBlocking {
        ReaderHttpRequest.httpExecute {
            CDHttpRequest.getApiService(UserApi::class.java)
                .myInfo(CDHttpRequest.createRequestBody(hashMapOf("BookId" to "b1")))
        }
    }

    @Test
    fun successAndErrorFollowTheStatusCode() {
        val ok = myInfo()
        assertTrue(ok is RequestResult.Success && ok.value?.inviteFriendsLink == "link")
        // The request map is sent as a JSON body.
        assertEquals("""{"BookId":"b1"}""", body)

        status = 10001
        // Any code other than 10000 must give an Error with a CDHttpException.
        val error = (myInfo() as RequestResult.Error).exception as CDHttpException
        assertEquals(10001, error.errorCode)
        assertEquals("d10001", error.message)
    }
}
