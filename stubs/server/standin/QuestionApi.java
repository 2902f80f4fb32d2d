/*
 * Stand-in server, the question bank of the main server: the seed's "questions" (each with its
 * knowledge point, grade, subject and difficulty), one question by code, the crowd's answer
 * statistics of a question from the practice records, and the study-plan records of answers.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuestionApi {

    /** Questions by code, as in the seed: option and analyze are JSON arrays there. */
    private final Map<String, JsonObject> questions = new LinkedHashMap<>();
    /** Practice records: each has at least "questionCode" and "right". */
    public final List<JsonObject> records = new ArrayList<>();
    /** Study-plan records (xbplan), one per answer: knowledge, knowledgeCode, username, mobile, right... */
    public final List<JsonObject> plans = new ArrayList<>();

    QuestionApi(StandInServer server) {
        for (JsonElement element : server.seed("questions").getAsJsonArray()) {
            questions.put(element.getAsJsonObject().get("code").getAsString(), element.getAsJsonObject());
        }
        server.route("POST", "main/find/single-answer.json", call -> {
            JsonObject question = exercise(call.field("code"));
            return question == null ? "no content" : question;
        });
        server.route("POST", "main/xbplan/myxbplan/createxbplan.json", call -> {
            JsonObject plan = call.json();
            plan.addProperty("time", System.currentTimeMillis());
            plans.add(plan);
            return "{\"code\":\"success\"}";
        });
        server.route("GET", "main/question/([^/]+)/doquestion/stat.json", call -> {
            int total = 0;
            int right = 0;
            for (JsonObject record : records) {
                if (record.get("questionCode").getAsString().equals(call.arg(1))) {
                    total++;
                    right += record.get("right").getAsBoolean() ? 1 : 0;
                }
            }
            if (total == 0) {
                return "no content";
            }
            JsonObject stat = new JsonObject();
            stat.addProperty("totalTime", total);
            stat.addProperty("rightTime", right);
            return stat;
        });
    }

    /** The seed's questions, in seed order. */
    public List<JsonObject> questions() {
        return new ArrayList<>(questions.values());
    }

    /** A question as the app reads it (ExerciseEntity): option and analyze as JSON text; null if unknown. */
    public JsonObject exercise(String code) {
        JsonObject question = questions.get(code);
        if (question == null) {
            return null;
        }
        JsonObject exercise = question.deepCopy();
        exercise.addProperty("option", question.get("option").toString());
        exercise.addProperty("analyze", question.get("analyze").toString());
        return exercise;
    }
}
