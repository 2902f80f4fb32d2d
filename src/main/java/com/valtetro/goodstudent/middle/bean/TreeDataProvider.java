/*
 * Turns a flat JSON array of records, each carrying code, name, parentCode and chk, into trees of
 * TreeElement whose roots are the records with parentCode "0". Two independent trees come from the
 * same text. getDataSource builds the full tree. getDataSource_dialog drops every record whose chk
 * is "true", together with everything below it, and also links each node to its parent. Each
 * getter parses lazily on its first call while its list is empty and returns that same list
 * afterwards. Nesting stops at five levels, root included.
 */
package com.valtetro.goodstudent.middle.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeDataProvider implements DataProvider {
	private Context context = null;

	/**
	 * Holds only the root elements of the full tree; every deeper level hangs off them through
	 * addChild.
	 */
	private List<TreeElement> nodes = new ArrayList<TreeElement>();
	/**
	 * Separate root list for the filtered tree, built from fresh TreeElement objects, so it shares
	 * no node with nodes.
	 */
	private List<TreeElement> nodes_dialog = new ArrayList<TreeElement>();
	String knowledgeJson;

	/**
	 * Stores the text without parsing it, so malformed JSON shows up only when a getter first
	 * runs.
	 */
	public TreeDataProvider(Context context, String knowledgeJson) {
		this.context = context;
		this.knowledgeJson = knowledgeJson;
	}

	// 从json数据中读取所需数据
	private void initData_Json() throws JSONException {
		// Each build parses the text afresh; a string that is not a JSON array throws
		// JSONException out to the caller.
		JSONArray lessons = new JSONArray(knowledgeJson);
		for (int i = 0; i < lessons.length(); i++) {
			JSONObject lessonObject = lessons.getJSONObject(i);
			// getString throws when a key is absent, so any record missing a key read here stops
			// the build midway and keeps the roots already added.
			if (lessonObject.getString("parentCode").equals("0")) {
				TreeElement dataNodes = new TreeElement(
						lessonObject.getString("code"),
						lessonObject.getString("name"));
				dataNodes.setCode(lessonObject.getString("code"));
				dataNodes.setParentCode(lessonObject.getString("parentCode"));
				dataNodes.setChk(lessonObject.getString("chk"));
				// A root's topNote is its own code; every node below it gets the root's code
				// instead of its direct parent's.
				dataNodes.setTopNote(lessonObject.getString("code"));
				nodes.add(dataNodes);
			}
		}

		// Second pass: for each root, the whole array is rescanned at every level, once per node
		// found. The work therefore grows with node count times record count.
		for (int i = 0; i < nodes.size(); i++) {
			TreeElement dataNodes = nodes.get(i);
			// 章节
			for (int j = 0; j < lessons.length(); j++) {
				JSONObject chapterObject = lessons.getJSONObject(j);

				// Links are matched by string equality of code to parentCode, so a code shared by
				// two nodes puts copies of the same children under both.
				if (dataNodes.getCode().equals(chapterObject.getString("parentCode"))) {

					TreeElement dataNodesSub = new TreeElement(
							chapterObject.getString("code"),
							chapterObject.getString("name"));
					dataNodesSub.setCode(chapterObject.getString("code"));
					dataNodesSub.setParentCode(chapterObject
							.getString("parentCode"));
					dataNodesSub.setChk(chapterObject.getString("chk"));
					// Example: root "A", chapter "A1" and its child "A11" all end up with topNote
					// "A".
					dataNodesSub.setTopNote(dataNodes.getCode());
					// Children are appended in the array's order, not sorted.
					dataNodes.addChild(dataNodesSub);
					for (int k = 0; k < lessons.length(); k++) {
						JSONObject twoObject = lessons.getJSONObject(k);

						if (dataNodesSub.getCode().equals(
								twoObject.getString("parentCode"))) {

							TreeElement dataNodesChild = new TreeElement(
									twoObject.getString("code"),
									twoObject.getString("name"));
							dataNodesChild.setCode(twoObject.getString("code"));
							dataNodesChild.setParentCode(twoObject
									.getString("parentCode"));
							dataNodesChild.setChk(twoObject.getString("chk"));
							dataNodesChild.setTopNote(dataNodes.getCode());
							dataNodesSub.addChild(dataNodesChild);
							for (int l = 0; l < lessons.length(); l++) {
								JSONObject threeObject = lessons
										.getJSONObject(l);

								if (dataNodesChild.getCode().equals(
										threeObject.getString("parentCode"))) {

									TreeElement dataNodesGrandson = new TreeElement(
											threeObject.getString("code"),
											threeObject.getString("name"));
									dataNodesGrandson.setCode(threeObject
											.getString("code"));
									dataNodesGrandson.setParentCode(threeObject
											.getString("parentCode"));
									dataNodesGrandson.setChk(threeObject
											.getString("chk"));
									dataNodesGrandson.setTopNote(dataNodes.getCode());
									dataNodesChild
											.addChild(dataNodesGrandson);
									// Deepest level scanned. A record whose parent is a
									// great-grandson is never attached, and the great-grandsons
									// themselves get no children.
									for (int m = 0; m < lessons.length(); m++) {
										JSONObject fourObject = lessons
												.getJSONObject(m);

										if (dataNodesGrandson.getCode().equals(
												fourObject
														.getString("parentCode"))) {

											TreeElement dataNodesGreatgrandson = new TreeElement(
													fourObject
															.getString("code"),
													fourObject
															.getString("name"));
											dataNodesGreatgrandson
													.setCode(fourObject
															.getString("code"));
											dataNodesGreatgrandson
													.setParentCode(fourObject
															.getString("parentCode"));
											dataNodesGreatgrandson
													.setChk(fourObject
															.getString("chk"));
											dataNodesGreatgrandson.setTopNote(dataNodes.getCode());
											dataNodesGrandson
													.addChild(dataNodesGreatgrandson);
										}
									}
								}

							}

						}
					}

				}
			}
		}
	}

	// 从json数据中读取所需数据
	private void initData_dialog_Json() throws JSONException {
		JSONArray lessons = new JSONArray(knowledgeJson);
		for (int i = 0; i < lessons.length(); i++) {
			JSONObject lessonObject = lessons.getJSONObject(i);
			if (lessonObject.getString("parentCode").equals("0")) {
				TreeElement dataNodes = new TreeElement(
						lessonObject.getString("code"),
						lessonObject.getString("name"));
				dataNodes.setCode(lessonObject.getString("code"));
				dataNodes.setParentCode(lessonObject.getString("parentCode"));
				dataNodes.setChk(lessonObject.getString("chk"));
				dataNodes.setTopNote(lessonObject.getString("code"));
				nodes_dialog.add(dataNodes);
			}
		}

		for (int i = 0; i < nodes_dialog.size(); i++) {
			TreeElement dataNodes = nodes_dialog.get(i);
			// 章节
			for (int j = 0; j < lessons.length(); j++) {
				JSONObject chapterObject = lessons.getJSONObject(j);

				// The chk test applies from the second level down, so roots are kept whatever
				// their chk. Deeper scans start only from nodes already added, so a chapter with
				// chk "true" hides its sections even if theirs are "false".
				if (dataNodes.getCode().equals(chapterObject.getString("parentCode"))&&!chapterObject.getString("chk").equals("true")) {

					TreeElement dataNodesSub = new TreeElement(
							chapterObject.getString("code"),
							chapterObject.getString("name"));
					dataNodesSub.setCode(chapterObject.getString("code"));
					dataNodesSub.setParentCode(chapterObject
							.getString("parentCode"));
					dataNodesSub.setChk(chapterObject.getString("chk"));
					dataNodesSub.setTopNote(dataNodes.getCode());
					// Only the dialog build calls setParent; initData_Json never does.
					dataNodesSub.setParent(dataNodes);
					dataNodes.addChild(dataNodesSub);
					for (int k = 0; k < lessons.length(); k++) {
						JSONObject twoObject = lessons.getJSONObject(k);

						if (dataNodesSub.getCode().equals(
								twoObject.getString("parentCode"))&&!twoObject.getString("chk").equals("true")) {

							TreeElement dataNodesChild = new TreeElement(
									twoObject.getString("code"),
									twoObject.getString("name"));
							dataNodesChild.setCode(twoObject.getString("code"));
							dataNodesChild.setParentCode(twoObject
									.getString("parentCode"));
							dataNodesChild.setChk(twoObject.getString("chk"));
							dataNodesChild.setTopNote(dataNodes.getCode());
							dataNodesChild.setParent(dataNodesSub);
							dataNodesSub.addChild(dataNodesChild);
							for (int l = 0; l < lessons.length(); l++) {
								JSONObject threeObject = lessons
										.getJSONObject(l);

								if (dataNodesChild.getCode().equals(
										threeObject.getString("parentCode"))&&!threeObject.getString("chk").equals("true")) {

									TreeElement dataNodesGrandson = new TreeElement(
											threeObject.getString("code"),
											threeObject.getString("name"));
									dataNodesGrandson.setCode(threeObject
											.getString("code"));
									dataNodesGrandson.setParentCode(threeObject
											.getString("parentCode"));
									dataNodesGrandson.setChk(threeObject
											.getString("chk"));
									dataNodesGrandson.setTopNote(dataNodes.getCode());
									dataNodesGrandson.setParent(dataNodesChild);
									dataNodesChild
											.addChild(dataNodesGrandson);
									for (int m = 0; m < lessons.length(); m++) {
										JSONObject fourObject = lessons
												.getJSONObject(m);

										if (dataNodesGrandson.getCode().equals(
												fourObject
														.getString("parentCode"))&&!fourObject.getString("chk").equals("true")) {

											TreeElement dataNodesGreatgrandson = new TreeElement(
													fourObject
															.getString("code"),
													fourObject
															.getString("name"));
											dataNodesGreatgrandson
													.setCode(fourObject
															.getString("code"));
											dataNodesGreatgrandson
													.setParentCode(fourObject
															.getString("parentCode"));
											dataNodesGreatgrandson
													.setChk(fourObject
															.getString("chk"));
											dataNodesGreatgrandson.setTopNote(dataNodes.getCode());
											dataNodesGreatgrandson.setParent(dataNodesGrandson);
											dataNodesGrandson
													.addChild(dataNodesGreatgrandson);
										}
									}
								}

							}

						}
					}

				}
			}
		}

	}

	@Override
	public List<TreeElement> getDataSource() {
		
			// nodes is created at declaration, so this test amounts to an emptiness check. If no
			// record has parentCode "0", the list stays empty and each call parses again. After a
			// partial failure the list is non-empty and is never rebuilt.
			if (nodes==null||nodes.size() == 0) {
				try {
					// Any Exception is caught and printed, and the possibly partial list is still
					// returned.
					initData_Json();
				} catch (Exception e) {
					System.out.println("解析错误啦");
					e.printStackTrace();
				}
			}
		

		return nodes;
	}

	@Override
	public List<TreeElement> getDataSource_dialog() {
		// Only JSONException is caught here, unlike in getDataSource, so other runtime exceptions
		// reach the caller.
		if (nodes_dialog==null||nodes_dialog.size() == 0) {
			try {
				initData_dialog_Json();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The internal list itself is returned, so changes a caller makes to it carry into later
		// calls.
		return nodes_dialog;
	}
}
