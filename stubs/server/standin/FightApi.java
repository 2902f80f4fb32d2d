/*
 * Stand-in server, the self-test and report server (FIGHT_IP) with the server side of WeChat pay:
 * volumes, test types, units and papers from the seed's "selfTest"; a submitted test is stored as a
 * report with its score, its rank among that paper's reports, grasp rates per knowledge point and
 * error counts per label; reports bought through an order show their analysis, and are listed, only
 * once WeChat's payment notice for that order has come (here: a test's call of payNoticeForTest).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FightApi {

    private final List<JsonObject> reports = new ArrayList<>();
    /** Unpaid orders: the report bought, by outTradeNo. */
    private final Map<String, JsonObject> orders = new HashMap<>();
    private int lastReportId;

    FightApi(StandInServer server) {
        JsonObject seed = server.seed("selfTest").getAsJsonObject();
        for (JsonElement report : seed.getAsJsonArray("reports")) {
            reports.add(report.getAsJsonObject());
            lastReportId = Math.max(lastReportId, report.getAsJsonObject().get("reportId").getAsInt());
        }

        server.route("POST", "fight/test/getBook", call -> select(seed.getAsJsonArray("volumes"), "booktypeCode", call.query.get("booktypeCode")));
        server.route("POST", "fight/test/getTestType", call -> {
            JsonObject reply = new JsonObject();
            reply.add("testTypes", seed.get("testTypes"));
            return reply;
        });
        server.route("POST", "fight/test/getKnowledgeName", call -> select(seed.getAsJsonArray("units"), "volume", call.query.get("ctbCode")));
        server.route("POST", "fight/test/getTestList", call -> {
            JsonArray papers = seed.getAsJsonArray("papers");
            for (String name : new String[]{"type", "volume", "booktype", "gradeCode", "subjectCode"}) {
                papers = select(papers, name, call.query.get(name));
            }
            int pageSize = Integer.parseInt(call.query.get("pageSize"));
            int first = Integer.parseInt(call.query.get("cp")) * pageSize;
            JsonObject reply = new JsonObject();
            if (first < papers.size()) {
                JsonArray page = new JsonArray();
                for (int i = first; i < Math.min(first + pageSize, papers.size()); i++) {
                    JsonObject paper = new JsonObject();
                    paper.add("id", papers.get(i).getAsJsonObject().get("id"));
                    paper.add("paperName", papers.get(i).getAsJsonObject().get("paperName"));
                    page.add(paper);
                }
                reply.add("paperDatas", page);
            }
            return reply;
        });
        // The app's body names a fixed paper; the query names the one asked for.
        server.route("POST", "fight/test/getTest", call -> select(seed.getAsJsonArray("papers"), "id", call.query.get("testCode")).get(0));
        server.route("POST", "fight/report/submit", call -> {
            JsonObject submitted = call.json();
            JsonObject report = new JsonObject();
            report.addProperty("reportId", ++lastReportId);
            for (String name : new String[]{"userUniqueId", "testCode", "gradeName", "subjectName", "totalScore", "userScore"}) {
                report.add(name, submitted.get(name));
            }
            report.add("title", submitted.get("testTitle"));
            report.add("useTime", submitted.get("time"));
            report.addProperty("reportDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            Map<String, int[]> knowledges = new HashMap<>();
            JsonObject graspRate = new JsonObject();
            JsonObject errorFrequency = new JsonObject();
            for (JsonElement element : submitted.getAsJsonArray("answers")) {
                JsonObject answer = element.getAsJsonObject();
                boolean right = answer.get("isRight").getAsBoolean();
                for (JsonElement knowledge : answer.getAsJsonArray("knowledges")) {
                    int[] rightAndAll = knowledges.computeIfAbsent(knowledge.getAsString(), name -> new int[2]);
                    rightAndAll[0] += right ? 1 : 0;
                    rightAndAll[1]++;
                    graspRate.addProperty(knowledge.getAsString(), 100 * rightAndAll[0] / rightAndAll[1]);
                }
                for (String label : answer.get("produces").getAsString().split("@")) {
                    if (!label.isEmpty()) {
                        int wrong = errorFrequency.has(label) ? errorFrequency.get(label).getAsInt() : 0;
                        errorFrequency.addProperty(label, wrong + (right ? 0 : 1));
                    }
                }
            }
            report.add("graspRate", graspRate);
            report.add("errorFrequency", errorFrequency);
            report.addProperty("isPay", 0);
            reports.add(report);
            int rank = 1;
            for (JsonObject other : reports) {
                if (other.get("testCode").equals(report.get("testCode"))
                        && other.get("userScore").getAsFloat() > report.get("userScore").getAsFloat()) {
                    rank++;
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("reportId", report.get("reportId"));
            reply.addProperty("rankingNumber", rank);
            return reply;
        });
        server.route("POST", "fight/report/getReportPrice", call -> {
            JsonObject reply = new JsonObject();
            reply.add("price", seed.getAsJsonObject("prices").get(call.query.get("type")));
            return reply;
        });
        server.route("POST", "fight/weixin/unifyOrder", call -> {
            JsonObject report = latest(call.query.get("userUniqueId"), call.query.get("testCode"));
            if (report == null) {
                return "no report";
            }
            String outTradeNo = UUID.randomUUID().toString().replace("-", "");
            orders.put(outTradeNo, report);
            JsonObject reply = new JsonObject();
            reply.addProperty("outTradeNo", outTradeNo);
            // The app id is a fixed placeholder and the partner id a fixed value, where WeChat Pay
            // gives the merchant's own.
            reply.addProperty("appid", "YOUR_WX_APP_ID");
            reply.addProperty("partnerid", "stand-in");
            // The prepay id is made from outTradeNo here, while in WeChat Pay it is issued by
            // WeChat's unified order.
            reply.addProperty("prepayid", "wx" + outTradeNo);
            reply.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is random here, not computed over the other fields with the merchant key as
            // WeChat Pay requires.
            reply.addProperty("sign", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            return reply;
        });
        server.route("POST", "fight/report/pay", call -> shown(latest(call.query.get("userUniqueId"), call.query.get("testCode"))));
        server.route("POST", "fight/report/getReport", call -> shown(report(Integer.parseInt(call.query.get("reportId")))));
        server.route("POST", "fight/report/getReportList", call -> {
            JsonArray paid = select(reports, "userUniqueId", call.query.get("userUniqueId"));
            paid = select(paid, "isPay", "1");
            int pageSize = Integer.parseInt(call.query.get("pageSize"));
            JsonArray page = new JsonArray();
            // Newest first; pageNum counts from 1.
            for (int i = paid.size() - 1 - (Integer.parseInt(call.query.get("pageNum")) - 1) * pageSize, n = 0; i >= 0 && n < pageSize; i--, n++) {
                JsonObject report = paid.get(i).getAsJsonObject();
                JsonObject row = new JsonObject();
                for (String name : new String[]{"title", "reportId", "gradeName", "subjectName"}) {
                    row.add(name, report.get(name));
                }
                page.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("reports", page);
            return reply;
        });
        // The query names only the last row tapped; the body names every report to delete.
        server.route("POST", "fight/report/deleteReport", call -> {
            List<String> named = Arrays.asList(call.field("code").split(","));
            boolean deleted = reports.removeIf(report -> named.contains(report.get("reportId").getAsString()));
            JsonObject reply = new JsonObject();
            reply.addProperty("message", deleted ? "delete success" : "no such report");
            return reply;
        });
    }

    /** For tests only: WeChat's notice that the order was paid, which opens its report. */
    public void payNoticeForTest(String outTradeNo) {
        orders.remove(outTradeNo).addProperty("isPay", 1);
    }

    /** The stored report with this id, or null. */
    public JsonObject report(int reportId) {
        JsonArray found = select(reports, "reportId", String.valueOf(reportId));
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** The user's latest report of this paper, or null. */
    private JsonObject latest(String userUniqueId, String testCode) {
        JsonArray own = select(select(reports, "userUniqueId", userUniqueId), "testCode", testCode);
        return own.size() == 0 ? null : own.get(own.size() - 1).getAsJsonObject();
    }

    /** The report as the app gets it: its analysis only once it is paid. */
    private static JsonObject shown(JsonObject report) {
        JsonObject shown = report.deepCopy();
        if (shown.get("isPay").getAsInt() != 1) {
            shown.add("graspRate", new JsonObject());
            shown.remove("errorFrequency");
        }
        return shown;
    }

    /** The objects whose member name has this value. */
    private static JsonArray select(Iterable<? extends JsonElement> objects, String name, String value) {
        JsonArray selected = new JsonArray();
        for (JsonElement element : objects) {
            JsonElement member = element.getAsJsonObject().get(name);
            if (member != null && member.getAsString().equals(value)) {
                selected.add(element);
            }
        }
        return selected;
    }
}
