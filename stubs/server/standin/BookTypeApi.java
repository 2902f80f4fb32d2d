/*
 * Stand-in server, textbook versions of the main server: the seed's "bookTypes", each offered for
 * the grades and subjects its gradeCode and subjectCode list.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

class BookTypeApi {

    BookTypeApi(StandInServer server) {
        JsonArray bookTypes = server.seed("bookTypes").getAsJsonArray();
        server.route("POST", "main/booktype/get/by/subject/grade", call -> {
            JsonArray offered = new JsonArray();
            for (JsonElement element : bookTypes) {
                JsonObject bookType = element.getAsJsonObject();
                if (Arrays.asList(bookType.get("gradeCode").getAsString().split(",")).contains(call.field("grade"))
                        && Arrays.asList(bookType.get("subjectCode").getAsString().split(",")).contains(call.field("subject"))) {
                    offered.add(bookType);
                }
            }
            return offered;
        });
    }
}
