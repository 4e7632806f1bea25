/*
 * Registers the help-chat routes on Routes, using the seed's service account and hot questions and
 * per-user maps kept in State. sendMsg takes two ids from nextChatId, one for the message and one
 * for the queued answer, so thumbsUp accepts any id above zero and below the counter. pullMsg
 * removes the user's inbox, so each answer is delivered once.
 */
package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import stubs.server.Data.Account;
import stubs.server.Data.HelpChat;
import stubs.server.Data.HotProblem;

/**
 * Paths of the help chat's FeedbackApi (c3/v1/feedback/...). Every message the user sends gets an
 * answer from the service (a hot question its own answer, a picture the picture answer, anything
 * else the default one), kept until the app pulls it.
 */
final class FeedbackHandlers {
    private FeedbackHandlers() {}

    static final int NO_SUCH_REPLY = 10030;

    static void register(Routes r) {
        r.on("c3/v1/feedback/welcomeMsg", c -> {
            HelpChat h = c.state.seed.helpChat;
            return obj("userId", h.serviceId, "nickName", h.serviceName, "headUrl", c.state.url(h.serviceHead),
                    "headFrameUrl", "", "title", h.welcomeTitle, "content", h.welcome);
        });
        r.on("c3/v1/feedback/hotProblem", c -> {
            JsonArray list = new JsonArray();
            for (HotProblem p : c.state.seed.helpChat.hotProblems) list.add(obj("id", p.id, "title", p.title));
            return obj("list", list);
        });
        r.on("c3/v1/feedback/pullMsg", c -> {
            List<JsonObject> inbox = c.state.chatInbox.remove(c.user().userId);
            return obj("msgList", inbox == null ? new ArrayList<>() : inbox);
        });
        r.on("c3/v1/feedback/sendMsg", FeedbackHandlers::sendMsg);
        r.on("c3/v1/feedback/thumbsUp", c -> {
            c.user();
            long replyId = c.num("replyId", 0);
            if (replyId <= 0 || replyId >= c.state.nextChatId) throw new ApiError(NO_SUCH_REPLY, "No such reply");
            c.state.chatVotes.put(replyId, (int) c.num("isUp", 0));
            return obj();
        });
        r.on("c3/v1/feedback/evaluateChat", c -> {
            JsonObject e = c.body.deepCopy();
            e.addProperty("userId", c.user().userId);
            c.state.chatEvaluations.add(e);
            return obj();
        });
        r.on("c3/v1/feedback/closeChat", c -> {
            c.state.chatEvaluations.add(obj("userId", c.user().userId, "type", "close"));
            return obj();
        });
    }

    /** Keeps the message (a Base64 picture as a file) and queues the service's answer. */
    static JsonObject sendMsg(Call c) {
        Account a = c.user();
        HelpChat h = c.state.seed.helpChat;
        String text = c.str("Message");
        String picture = "";
        if (!c.str("Image").isBlank()) {
            byte[] bytes = Base64.getDecoder().decode(c.str("Image"));
            picture = c.state.putFile("feedback/" + a.userId + "-" + c.state.nextChatId + ".jpg", bytes);
        }
        long msgId = c.state.nextChatId++;
        c.state.chatSent.computeIfAbsent(a.userId, k -> new ArrayList<>())
                .add(obj("msgId", msgId, "toUserId", c.str("ToUserId"), "content", text, "picture", picture));
        String answer = picture.isEmpty() ? h.defaultAnswer : h.pictureAnswer;
        for (HotProblem p : h.hotProblems) if (p.title.equals(text.trim())) answer = p.answer;
        JsonObject content = obj("content", answer, "replyId", c.state.nextChatId++, "messageType", 1);
        c.state.chatInbox.computeIfAbsent(a.userId, k -> new ArrayList<>()).add(obj("fromUserId", h.serviceId,
                "nickName", h.serviceName, "headUrl", c.state.url(h.serviceHead), "sendTime", System.currentTimeMillis(),
                "content", content));
        return obj("msgId", msgId, "picture", picture);
    }
}
