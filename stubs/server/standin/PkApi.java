/*
 * Stand-in server, the PK arena and the study-plan ranking of the main server: opponents from the
 * stored users, PK questions from the question bank, PK results and today's wins and losses, each
 * user's score and rank from the study-plan records, and friends (by mobile) from the seed's
 * "friends" pairs and from invitations.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PkApi {

    /** Questions in one PK. */
    private static final int PK_QUESTIONS = 10;

    /** PK results as the app sends them, each with its "code" and "date" (yyyy-MM-dd) added. */
    public final List<JsonObject> results = new ArrayList<>();
    /** Friends' mobiles by mobile; a link goes both ways. */
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final StandInServer server;

    PkApi(StandInServer server) {
        this.server = server;
        for (JsonElement pair : server.seed("friends").getAsJsonArray()) {
            link(pair.getAsJsonArray().get(0).getAsString(), pair.getAsJsonArray().get(1).getAsString());
        }
        String invitation = server.seed("inviteMessage").getAsString();

        server.route("POST", "main/pk/get/finduser.json", call -> {
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject user : server.area(AccountApi.class).profiles()) {
                if (!user.get("userName").getAsString().equals(call.field("username"))) {
                    others.add(user);
                }
            }
            Collections.shuffle(others);
            return others;
        });
        server.route("POST", "main/pk/get/pkquestions.json", call -> {
            String grade = server.area(BaseApi.class).code("grades", "gradeName", call.field("grade"));
            String subject = server.area(BaseApi.class).code("subjects", "subjectName", call.field("subject"));
            List<JsonObject> drawn = new ArrayList<>();
            for (JsonObject question : server.area(QuestionApi.class).questions()) {
                if (question.get("grade").getAsString().equals(grade) && question.get("subject").getAsString().equals(subject)
                        && hasWrongOption(question)) {
                    drawn.add(server.area(QuestionApi.class).exercise(question.get("code").getAsString()));
                }
            }
            Collections.shuffle(drawn);
            return drawn.subList(0, Math.min(PK_QUESTIONS, drawn.size()));
        });
        server.route("POST", "main/pk/create/pkresult.json", call -> {
            JsonObject result = call.json();
            result.addProperty("code", UUID.randomUUID().toString().replace("-", ""));
            result.addProperty("date", LocalDate.now().toString());
            results.add(result);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", result.get("code").getAsString());
            return reply;
        });
        server.route("POST", "main/pk/get/pkresult.json", call -> {
            int win = 0;
            int lost = 0;
            for (JsonObject result : results) {
                if (result.get("date").getAsString().equals(LocalDate.now().toString())
                        && same(result, call.json(), "username") && same(result, call.json(), "grade")
                        && same(result, call.json(), "subject")) {
                    if (result.get("isWin").getAsInt() == 1) {
                        win++;
                    } else {
                        lost++;
                    }
                }
            }
            JsonObject today = new JsonObject();
            today.addProperty("win", win);
            today.addProperty("lost", lost);
            return today;
        });
        server.route("GET", "main/xbplan/myxbplan/([^/]+)/getsocre.json", call -> {
            JsonObject rank = new JsonObject();
            JsonObject user = server.area(AccountApi.class).user(call.arg(1));
            for (JsonObject row : ranked(scores().keySet())) {
                if (user != null && row.get("friendmobile").getAsString().equals(user.get("mobile").getAsString())) {
                    rank.add("top", row.get("top"));
                }
            }
            return rank;
        });
        server.route("GET", "main/xbplan/myxbplan/([^/]+)/getfriend.json", call -> {
            Set<String> mobiles = new LinkedHashSet<>(friends.getOrDefault(call.arg(1), Collections.emptySet()));
            if (!mobiles.isEmpty()) {
                mobiles.add(call.arg(1));
            }
            return ranked(mobiles);
        });
        server.route("GET", "main/xbplan/myxbplan/([^/]+)/gettop10.json", call -> {
            List<JsonObject> top = ranked(scores().keySet());
            return top.subList(0, Math.min(10, top.size()));
        });
        server.route("GET", "main/xbplan/myxbplan/addfriendmsg.json", call -> {
            JsonObject message = new JsonObject();
            message.addProperty("msg", invitation);
            return message;
        });
        server.route("POST", "main/xbplan/myxbplan/addfriend.json", call -> {
            String mobile = call.field("mobile");
            for (String friend : String.valueOf(call.field("friends")).split("&")) {
                if (!friend.isEmpty() && !friend.equals("null") && !friend.equals(mobile)) {
                    link(mobile, friend);
                }
            }
            return "{\"code\":\"success\"}";
        });
    }

    /** The mobiles linked as friends of this mobile (not the mobile itself). */
    public Set<String> friends(String mobile) {
        return friends.getOrDefault(mobile, Collections.emptySet());
    }

    private void link(String mobile, String friend) {
        friends.computeIfAbsent(mobile, key -> new LinkedHashSet<>()).add(friend);
        friends.computeIfAbsent(friend, key -> new LinkedHashSet<>()).add(mobile);
    }

    /** Whether the opponent, played by the app, can pick a wrong option in this question. */
    private static boolean hasWrongOption(JsonObject question) {
        for (JsonElement option : question.getAsJsonArray("option")) {
            if (!option.getAsJsonObject().get("optionKey").getAsString().equals(question.get("answer").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Whether a stored result has the value that the query has under this name (an absent one matches any). */
    private static boolean same(JsonObject result, JsonObject query, String name) {
        return !query.has(name) || result.has(name) && result.get(name).getAsString().equals(query.get(name).getAsString());
    }

    /** Score by mobile: the right answers among the study-plan records. */
    private Map<String, Integer> scores() {
        Map<String, Integer> scores = new HashMap<>();
        for (JsonObject plan : server.area(QuestionApi.class).plans) {
            scores.merge(plan.get("mobile").getAsString(), plan.get("right").getAsBoolean() ? 1 : 0, Integer::sum);
        }
        return scores;
    }

    /** Rows of these mobiles by score, highest first, with the rank ("top": equal scores share one). */
    private List<JsonObject> ranked(Set<String> mobiles) {
        Map<String, Integer> scores = scores();
        List<String> order = new ArrayList<>(mobiles);
        order.sort((a, b) -> scores.getOrDefault(b, 0) - scores.getOrDefault(a, 0));
        List<JsonObject> rows = new ArrayList<>();
        for (String mobile : order) {
            // A user's userName is the mobile signed up with; a friend who is no user has no profile.
            JsonObject user = server.area(AccountApi.class).user(mobile);
            JsonObject row = new JsonObject();
            int score = scores.getOrDefault(mobile, 0);
            row.addProperty("friendmobile", mobile);
            row.addProperty("score", score);
            row.addProperty("top", rows.isEmpty() || rows.get(rows.size() - 1).get("score").getAsInt() > score
                    ? rows.size() + 1 : rows.get(rows.size() - 1).get("top").getAsInt());
            row.addProperty("friendimg", text(user, "imagePath"));
            row.addProperty("friendnickname", text(user, "nickName"));
            row.addProperty("friendusername", text(user, "userName"));
            rows.add(row);
        }
        return rows;
    }

    /** A profile's field, or "" when there is no profile or no such field. */
    private static String text(JsonObject user, String name) {
        return user == null || !user.has(name) ? "" : user.get(name).getAsString();
    }
}
