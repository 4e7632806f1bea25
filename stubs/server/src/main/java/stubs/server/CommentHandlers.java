package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import stubs.server.Data.Account;
import stubs.server.Data.Book;
import stubs.server.Data.Comment;

/** Paths of api/CommentApi.kt (c3/v1/comment/...): comments kept per book, latest first. */
final class CommentHandlers {
    private CommentHandlers() {}

    static void register(Routes r) {
        r.on("c3/v1/comment/bookCommentList", c -> {
            Book book = BookHandlers.book(c, "bookId");
            List<Comment> all = c.state.comments.getOrDefault(book.id, new ArrayList<>());
            int pi = (int) Math.max(1, c.num("pageIndex", 1)), ps = (int) Math.max(1, c.num("pageSize", 20));
            JsonArray list = new JsonArray();
            for (int i = (pi - 1) * ps; i < Math.min(all.size(), pi * ps); i++) list.add(comment(c.state, all.get(i), c.userOrNull()));
            return obj("CommentList", list, "PageInfo", BookHandlers.pagination(pi, ps, all.size()));
        });
        r.on("c3/v1/comment/getCommentReplyList", c -> {
            Comment comment = find(c.state, c.str("commentId"));
            int pi = (int) Math.max(1, c.num("pageIndex", 1)), ps = (int) Math.max(1, c.num("pageSize", 20));
            JsonArray list = new JsonArray();
            for (int i = (pi - 1) * ps; i < Math.min(comment.replies.size(), pi * ps); i++) {
                list.add(reply(c.state, comment.replies.get(i), c.userOrNull()));
            }
            return obj("Comment", comment(c.state, comment, c.userOrNull()), "ReplyList", list,
                "PageInfo", BookHandlers.pagination(pi, ps, comment.replies.size()));
        });
        r.on("c3/v1/comment/commitBookComment", c -> {
            Book book = BookHandlers.book(c, "bookId");
            Account user = c.user();
            String text = c.str("content").trim();
            if (text.isEmpty()) throw new ApiError(10002, "Write something first");
            Comment comment = newComment(c.state, user, text);
            comment.bookId = book.id;
            comment.stars = (int) Math.max(0, Math.min(5, c.num("score", 0)));
            c.state.comments.computeIfAbsent(book.id, k -> new ArrayList<>()).add(0, comment);
            return null;
        });
        r.on("c3/v1/comment/commitCommentReply", c -> {
            Comment comment = find(c.state, c.str("commentId"));
            String text = c.str("content").trim();
            if (text.isEmpty()) throw new ApiError(10002, "Write something first");
            Comment reply = newComment(c.state, c.user(), text);
            reply.bookId = comment.bookId;
            comment.replies.add(0, reply);
            return obj("Message", "Reply sent");
        });
        r.on("c3/v1/comment/support", c -> support(c, find(c.state, c.str("commentId"))));
        r.on("c3/v1/comment/replySupport", c -> support(c, find(c.state, c.str("replyCommentId"))));
        r.on("c3/v1/comment/commitReport", c -> {
            find(c.state, c.str("commentId"));
            c.user();
            return obj("Message", "Thanks, we will look into it");
        });
    }

    /** stateType 0 likes, 1 takes the like back. */
    static Object support(Call c, Comment comment) {
        Account user = c.user();
        if (c.num("stateType", 0) == 0) comment.supportedBy.add(user.userId);
        else comment.supportedBy.remove(user.userId);
        comment.supports = comment.supportedBy.size();
        return null;
    }

    static Comment newComment(State s, Account user, String text) {
        Comment comment = new Comment();
        comment.id = s.nextCommentId++;
        comment.userId = user.userId;
        comment.time = System.currentTimeMillis();
        comment.text = text;
        return comment;
    }

    /** A comment or a reply, by its id. */
    static Comment find(State s, String id) {
        long commentId = BookHandlers.parseId(id);
        for (List<Comment> list : s.comments.values()) {
            for (Comment comment : list) {
                if (comment.id == commentId) return comment;
                for (Comment reply : comment.replies) if (reply.id == commentId) return reply;
            }
        }
        throw new ApiError(10002, "No such comment");
    }

    static String name(State s, long userId) {
        Account a = s.users.get(userId);
        return a == null ? "Reader" : a.nickname;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** A comment in the fields of the app's Comment model. */
    static JsonObject comment(State s, Comment c, Account viewer) {
        return obj("CommentId", String.valueOf(c.id), "SenderId", String.valueOf(c.userId), "SenderName", name(s, c.userId),
            "Content", c.text, "Score", c.stars, "SendTime", time(c.time),
            "HasSupport", viewer != null && c.supportedBy.contains(viewer.userId), "SupportNum", c.supportedBy.size(),
            "CommentNum", c.replies.size());
    }

    /** A reply in the fields of the app's ReplyComment model. */
    static JsonObject reply(State s, Comment c, Account viewer) {
        return obj("ReplyId", String.valueOf(c.id), "SenderId", String.valueOf(c.userId), "SenderName", name(s, c.userId),
            "Content", c.text, "ReplyTime", time(c.time),
            "HasSupport", viewer != null && c.supportedBy.contains(viewer.userId), "SupportNum", c.supportedBy.size());
    }
}
