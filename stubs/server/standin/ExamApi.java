/*
 * Stand-in server, mock exams of the main server: the seed's "exams" (each with its grade, subject
 * and textbook version by name, its time in minutes and its questions' codes in the question bank,
 * where each question carries its score), the list for a user with what the user scored, a paper,
 * and the submissions, each marked against the paper's answers and scores and kept per user (the
 * seed's "examSubmissions" are marked the same way at start).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ExamApi {

    private final StandInServer server;
    /** Exams by code, as in the seed. */
    private final Map<String, JsonObject> exams = new LinkedHashMap<>();
    /** The marked report of each user's last submission of an exam, by userName + "/" + examCode. */
    public final Map<String, JsonObject> reports = new HashMap<>();
    private int resultId;

    ExamApi(StandInServer server) {
        this.server = server;
        for (JsonElement element : server.seed("exams").getAsJsonArray()) {
            exams.put(element.getAsJsonObject().get("examCode").getAsString(), element.getAsJsonObject());
        }
        for (JsonElement element : server.seed("examSubmissions").getAsJsonArray()) {
            mark(element.getAsJsonObject());
        }
        server.route("POST", "main/examination/pagingFindExamination/4user.json", call -> {
            JsonObject query = call.json();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject exam : exams.values()) {
                if (exam.get("grade").getAsString().equals(call.field("grade")) && exam.get("subject").getAsString().equals(call.field("subject"))
                        && exam.get("bookType").getAsString().equals(call.field("bookType"))) {
                    found.add(exam);
                }
            }
            int cp = query.has("cp") ? query.get("cp").getAsInt() : 1;
            int pageSize = query.has("pageSize") ? query.get("pageSize").getAsInt() : 10;
            JsonArray page = new JsonArray();
            for (int i = (cp - 1) * pageSize; i >= 0 && i < found.size() && i < cp * pageSize; i++) {
                page.add(listed(found.get(i), reports.get(call.field("username") + "/" + found.get(i).get("examCode").getAsString())));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("countPage", (found.size() + pageSize - 1) / pageSize);
            reply.addProperty("cp", cp);
            reply.addProperty("item", found.size());
            reply.addProperty("pageSize", pageSize);
            reply.add("examinations", page);
            return reply;
        });
        server.route("GET", "main/examinationdetail/get/exam/([^/]+)", call -> {
            JsonObject exam = exams.get(call.arg(1));
            return exam == null ? error("试卷不存在") : paper(exam);
        });
        server.route("POST", "main/examdetail4user/create/4user", call -> {
            JsonObject report = mark(call.json());
            JsonObject reply = new JsonObject();
            reply.addProperty("code", report == null ? "error" : "success");
            reply.addProperty("msg", report == null ? "提交失败" : "提交成功");
            return reply;
        });
        server.route("GET", "main/examdetail4user/get/([^/]+)/([^/]+)", call -> {
            JsonObject report = reports.get(call.arg(1) + "/" + call.arg(2));
            return report == null ? error("暂无成绩") : report;
        });
    }

    /**
     * Marks a submission ({userName, examCode, userTotalTime, results: [{questionCode, myAnswer}]})
     * question by question in the paper's order: an answer scores the question's score when it is
     * the question's answer. Stores and returns the report, or null for an unknown exam or user.
     */
    private JsonObject mark(JsonObject submission) {
        JsonObject exam = submission.has("examCode") ? exams.get(submission.get("examCode").getAsString()) : null;
        if (exam == null || !submission.has("userName")) {
            return null;
        }
        Map<String, String> answers = new HashMap<>();
        if (submission.has("results")) {
            for (JsonElement result : submission.getAsJsonArray("results")) {
                JsonObject given = result.getAsJsonObject();
                answers.put(given.get("questionCode").getAsString(), given.has("myAnswer") ? given.get("myAnswer").getAsString() : "null");
            }
        }
        long now = System.currentTimeMillis();
        String code = UUID.randomUUID().toString().replace("-", "");
        JsonArray results = new JsonArray();
        int userTotalScore = 0;
        JsonObject paper = paper(exam);
        for (int i = 0; i < paper.getAsJsonArray("questions").size(); i++) {
            JsonObject question = paper.getAsJsonArray("questions").get(i).getAsJsonObject();
            int score = paper.getAsJsonArray("scores").get(i).getAsInt();
            String myAnswer = answers.getOrDefault(question.get("code").getAsString(), "null");
            boolean right = question.get("answer").getAsString().equals(myAnswer);
            JsonObject result = new JsonObject();
            result.addProperty("id", ++resultId);
            result.addProperty("code", code + "-" + (i + 1));
            result.addProperty("createAt", now);
            result.addProperty("linkCode", code);
            result.addProperty("examCode", exam.get("examCode").getAsString());
            result.addProperty("questionCode", question.get("code").getAsString());
            result.addProperty("getscore", right ? score : 0);
            result.addProperty("pageId", i + 1);
            result.addProperty("myAnswer", myAnswer);
            result.addProperty("right", right);
            results.add(result);
            userTotalScore += right ? score : 0;
        }
        JsonObject report = new JsonObject();
        report.addProperty("code", code);
        report.addProperty("userName", submission.get("userName").getAsString());
        report.addProperty("examCode", exam.get("examCode").getAsString());
        report.addProperty("examName", exam.get("examName").getAsString());
        report.addProperty("userTotalScore", userTotalScore);
        report.addProperty("userTotalTime", submission.has("userTotalTime") ? submission.get("userTotalTime").getAsInt() : 0);
        report.addProperty("createAt", now);
        report.add("results", results);
        reports.put(report.get("userName").getAsString() + "/" + report.get("examCode").getAsString(), report);
        return report;
    }

    /** The paper of an exam: its questions as the app reads them, their scores in the same order, the total. */
    private JsonObject paper(JsonObject exam) {
        JsonObject paper = new JsonObject();
        JsonArray questions = new JsonArray();
        JsonArray scores = new JsonArray();
        int totalScore = 0;
        for (JsonElement code : exam.getAsJsonArray("questions")) {
            JsonObject question = server.area(QuestionApi.class).exercise(code.getAsString());
            questions.add(question);
            scores.add(question.get("score").getAsInt());
            totalScore += question.get("score").getAsInt();
        }
        paper.addProperty("examCode", exam.get("examCode").getAsString());
        paper.addProperty("examName", exam.get("examName").getAsString());
        paper.addProperty("examTime", exam.get("examTime").getAsInt());
        paper.addProperty("totalScore", totalScore);
        paper.add("questions", questions);
        paper.add("scores", scores);
        return paper;
    }

    /** An exam as the list shows it, with what the user did in it (report null: not done). */
    private JsonObject listed(JsonObject exam, JsonObject report) {
        JsonObject item = new JsonObject();
        for (String key : new String[] {"bookType", "createAt", "examCode", "examName", "examTime", "grade", "subject"}) {
            item.add(key, exam.get(key));
        }
        item.addProperty("isdel", false);
        item.addProperty("do", report != null);
        item.addProperty("myExamTime", report == null ? 0 : report.get("userTotalTime").getAsInt());
        item.addProperty("myTotalScore", report == null ? 0 : report.get("userTotalScore").getAsInt());
        item.addProperty("totalScore", paper(exam).get("totalScore").getAsInt());
        return item;
    }

    private static JsonObject error(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errno", "404");
        reply.addProperty("msg", msg);
        return reply;
    }
}
