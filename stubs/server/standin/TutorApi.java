/*
 * Stand-in server, tutoring of the main server: a textbook's whole knowledge tree, the video of a
 * knowledge point (served from here as a placeholder byte stream), practice questions of a point
 * at a difficulty, the practice records (kept with the question bank's, so they feed its
 * statistics) and their history, and each user's collected questions.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TutorApi {

    /** Collections, oldest first: code, mobile, questionCode, stem, grade and subject (names)... */
    public final List<JsonObject> collections = new ArrayList<>();

    TutorApi(StandInServer server) {
        JsonArray knowledge = server.seed("knowledge").getAsJsonArray();
        JsonArray videos = server.seed("videos").getAsJsonArray();
        BaseApi base = server.area(BaseApi.class);
        QuestionApi bank = server.area(QuestionApi.class);

        server.route("GET", "main/knowledge/all/subject/([^/]*)/grade/([^/]*)/booktype/([^/]*)/query", call -> {
            JsonArray tree = new JsonArray();
            for (JsonElement element : knowledge) {
                JsonObject node = element.getAsJsonObject();
                if (node.get("subject").getAsString().equals(call.arg(1)) && node.get("grade").getAsString().equals(call.arg(2))
                        && node.get("bookType").getAsString().equals(call.arg(3))) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[] {"code", "name", "parentCode", "chk"}) {
                        item.add(key, node.get(key));
                    }
                    tree.add(item);
                }
            }
            return tree;
        });
        server.route("GET", "main/wevideo/get/byknowledgecode/([^/]+)", call -> {
            JsonObject video = new JsonObject();
            video.addProperty("url", "");
            video.addProperty("videoDesc", "该知识点暂无视频");
            for (JsonElement element : videos) {
                JsonObject seed = element.getAsJsonObject();
                if (seed.get("knowledgeCode").getAsString().equals(call.arg(1))) {
                    video.addProperty("url", "http://" + call.headers.get("Host").get(0) + "/main/wevideo/file/" + seed.get("file").getAsString());
                    video.addProperty("videoDesc", seed.get("videoDesc").getAsString());
                }
            }
            return video;
        });
        server.route("GET", "main/wevideo/file/([^/]+)", call -> ("placeholder video " + call.arg(1)).getBytes(StandardCharsets.UTF_8));

        server.route("POST", "main/paging/new/single-answer.json", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject question : bank.questions()) {
                if (question.get("knowledgeCode").getAsString().equals(call.field("knowledgeCode"))
                        && question.get("star").getAsString().equals(call.field("star"))
                        && question.get("grade").getAsString().equals(base.code("grades", "gradeName", call.field("grade")))
                        && question.get("subject").getAsString().equals(base.code("subjects", "subjectName", call.field("subject")))) {
                    found.add(bank.exercise(question.get("code").getAsString()));
                }
            }
            Collections.shuffle(found);
            int pageSize = Integer.parseInt(call.field("pageSize"));
            JsonArray clozeTest = new JsonArray();
            found.stream().limit(pageSize).forEach(clozeTest::add);
            JsonObject page = new JsonObject();
            page.addProperty("countPage", (found.size() + pageSize - 1) / pageSize);
            page.addProperty("item", found.size());
            page.addProperty("cp", 1);
            page.addProperty("pageSize", pageSize);
            page.add("clozeTest", clozeTest);
            return page;
        });

        server.route("POST", "main/my/syncoach/create.json", call -> {
            JsonObject record = call.json();
            record.addProperty("createAt", now());
            bank.records.add(record);
            return success();
        });
        server.route("GET", "main/my/syncoach/([^/]+)/(right|error)/(\\d+)/(\\d+)/find.json", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject record : bank.records) {
                if (record.has("username") && record.get("username").getAsString().equals(call.arg(1))
                        && record.get("right").getAsBoolean() == "right".equals(call.arg(2))) {
                    found.add(0, record);
                }
            }
            return page(found, Integer.parseInt(call.arg(3)), Integer.parseInt(call.arg(4)));
        });

        server.route("POST", "main/my/collection/create.json", call -> {
            if (collection(call.field("mobile"), call.field("questionCode")) == null) {
                JsonObject record = call.json();
                record.addProperty("code", UUID.randomUUID().toString().replace("-", ""));
                record.addProperty("createAt", now());
                collections.add(record);
            }
            return success();
        });
        server.route("GET", "main/my/collection/([^/]+)/([^/]+)/find.json", call -> {
            JsonObject record = collection(call.arg(2), call.arg(1));
            return record == null ? "no content" : record;
        });
        server.route("GET", "main/my/collection/([^/]+)/([^/]+)/([^/]+)/(\\d+)/(\\d+)/find.json", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject record : collections) {
                if (record.get("mobile").getAsString().equals(call.arg(1)) && call.arg(2).equals(text(record, "grade"))
                        && call.arg(3).equals(text(record, "subject"))) {
                    found.add(0, record);
                }
            }
            return page(found, Integer.parseInt(call.arg(4)), Integer.parseInt(call.arg(5)));
        });
        server.route("POST", "main/my/collection/batch/delete.json", call -> {
            List<String> codes = Arrays.asList(String.valueOf(call.field("code")).split(","));
            collections.removeIf(record -> codes.contains(record.get("code").getAsString()));
            return success();
        });
    }

    /** The user's collection of a question, or null. */
    private JsonObject collection(String mobile, String questionCode) {
        for (JsonObject record : collections) {
            if (record.get("mobile").getAsString().equals(mobile) && record.get("questionCode").getAsString().equals(questionCode)) {
                return record;
            }
        }
        return null;
    }

    /** Page cp (1-based) of the records, as {"content": [...]}. */
    private static JsonObject page(List<JsonObject> records, int cp, int pageSize) {
        JsonArray content = new JsonArray();
        for (int i = (cp - 1) * pageSize; i < Math.min(records.size(), cp * pageSize); i++) {
            content.add(records.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("content", content);
        return page;
    }

    private static String text(JsonObject record, String key) {
        return record.has(key) ? record.get(key).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "success");
        return reply;
    }
}
