/*
 * Read-only question for the fighting test: the stem, its options as JSON text, the answer, and
 * the knowledge codes and self-label nodes attached to it.
 */
package com.valtetro.goodstudent.middle.bean;

import java.util.List;

/**
 * 战斗力测试的一道题，option 是选项的 JSON 数组字符串
 */
public class FightExerciseEntity {

	private String code;
	private String stem;
	private String option;
	private String answer;
	private List<String> knowledges;
	private List<SelfLabelNode> selfLabelNodes;

	public String getCode() {
		return code;
	}

	public String getStem() {
		return stem;
	}

	public String getOption() {
		return option;
	}

	public String getAnswer() {
		return answer;
	}

	public List<String> getKnowledges() {
		return knowledges;
	}

	public List<SelfLabelNode> getSelfLabelNodes() {
		return selfLabelNodes;
	}
}
