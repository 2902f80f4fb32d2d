/*
 * Stand-in server, base data of the main server: stages, grades and subjects from the seed, the
 * textbook versions each grade's subject is taught from, and the knowledge points of a textbook
 * that its teaching schedule sets for a day.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class BaseApi {

    private final StandInServer server;
    private final JsonArray bookTypes;
    /** Chapters and points of every textbook, one flat list linked by parentCode ("0" for roots). */
    private final JsonArray knowledge;

    BaseApi(StandInServer server) {
        this.server = server;
        bookTypes = server.seed("bookTypes").getAsJsonArray();
        knowledge = server.seed("knowledge").getAsJsonArray();
        server.route("GET", "main/stage/all", call -> server.seed("stages"));
        server.route("GET", "main/grade/all", call -> server.seed("grades"));
        server.route("GET", "main/subject/all", call -> server.seed("subjects"));
        server.route("POST", "main/booktype/get/by/subject/grade", call -> bookTypes(call.field("grade"), call.field("subject")));
        server.route("GET", "main/knowledge/all/subject/([^/]*)/grade/([^/]*)/bookType/([^/]*)/date/([^/]*)/offset/(\\d+)",
                call -> pointsOfDay(call.arg(1), call.arg(2), call.arg(3), call.arg(4), Integer.parseInt(call.arg(5))));
    }

    private JsonArray bookTypes(String grade, String subject) {
        JsonArray offered = new JsonArray();
        for (JsonElement element : bookTypes) {
            JsonObject bookType = element.getAsJsonObject();
            if (bookType.getAsJsonArray("grades").contains(new JsonPrimitive(grade))
                    && bookType.getAsJsonArray("subjects").contains(new JsonPrimitive(subject))) {
                JsonObject item = new JsonObject();
                item.addProperty("code", bookType.get("code").getAsString());
                item.addProperty("bookType", bookType.get("bookType").getAsString());
                offered.add(item);
            }
        }
        return offered;
    }

    /**
     * The points of a textbook taught on a day ("MM-dd"), at most limit of them: those whose
     * teaching period "from".."to" (both "MM-dd", a period may run over the new year) holds it.
     */
    public JsonArray pointsOfDay(String subject, String grade, String bookType, String day, int limit) {
        JsonArray points = new JsonArray();
        for (int i = 0; i < knowledge.size() && points.size() < limit; i++) {
            JsonObject point = knowledge.get(i).getAsJsonObject();
            if (!"true".equals(point.get("chk").getAsString())
                    || !subject.equals(point.get("subject").getAsString()) || !grade.equals(point.get("grade").getAsString())
                    || !bookType.equals(point.get("bookType").getAsString())) {
                continue;
            }
            String from = point.get("from").getAsString();
            String to = point.get("to").getAsString();
            if (from.compareTo(to) <= 0 ? from.compareTo(day) <= 0 && day.compareTo(to) <= 0
                    : from.compareTo(day) <= 0 || day.compareTo(to) <= 0) {
                JsonObject item = new JsonObject();
                item.addProperty("code", point.get("code").getAsString());
                item.addProperty("name", point.get("name").getAsString());
                item.addProperty("parentCode", point.get("parentCode").getAsString());
                points.add(item);
            }
        }
        return points;
    }

    /** The code of a grade or subject by its name, as the app sends names (section "grades" or "subjects"). */
    public String code(String section, String nameField, String name) {
        for (JsonElement element : server.seed(section).getAsJsonArray()) {
            if (element.getAsJsonObject().get(nameField).getAsString().equals(name)) {
                return element.getAsJsonObject().get("code").getAsString();
            }
        }
        return null;
    }
}
