package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valtetro.goodstudent.middle.bean.GradeEntity;
import com.valtetro.goodstudent.middle.bean.StageEntity;
import com.valtetro.goodstudent.middle.bean.SubjeEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void startFillsTheBaseTablesFromTheServer() throws Exception {
        final Stage_Grade_Service service = Stage_Grade_Service.getInstance();
        waitFor(() -> !service.getAllSubject("grade8").isEmpty());

        List<StageEntity> stages = service.getAllStage();
        int i = 0;
        for (JsonElement seed : server().seed("stages").getAsJsonArray()) {
            assertEquals(string(seed, "code"), stages.get(i).getCode());
            assertEquals(string(seed, "stageName"), stages.get(i++).getStageName());
        }
        assertEquals(i, stages.size());
        for (JsonElement seed : server().seed("grades").getAsJsonArray()) {
            boolean found = false;
            for (GradeEntity grade : service.getGradeByStage(string(seed, "stageCode"))) {
                found |= grade.getCode().equals(string(seed, "code")) && grade.getGradeName().equals(string(seed, "gradeName"));
            }
            assertEquals(string(seed, "code"), true, found);
        }
        for (JsonElement seed : server().seed("subjects").getAsJsonArray()) {
            for (String grade : string(seed, "gradeCode").split(",")) {
                boolean found = false;
                for (SubjeEntity subject : service.getAllSubject(grade)) {
                    found |= subject.getCode().equals(string(seed, "code")) && subject.getSubjectName().equals(string(seed, "subjectName"));
                }
                assertEquals(grade + " " + string(seed, "code"), true, found);
            }
        }
    }

    private static String string(JsonElement element, String name) {
        return ((JsonObject) element).get(name).getAsString();
    }
}
