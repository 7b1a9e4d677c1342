/*
 * Enumerates 23 flow meter models with ids 0..22 and display names, and resolves an id back to its
 * model through a map built once from values(). Unlike the unit enums, the id getter here is
 * getId, the lookup is fromInteger, and no interface is implemented.
 */
package com.prividex.tasks.supercal7x9;

import java.util.HashMap;
import java.util.Map;

public enum Supercal7x9FlowMeterModel {
	QP_06_110MM(0,"qp 0.6, 3/4'', 110mm"),
	QP_10_110MM(1,"qp 1.0, 3/4'', 110mm"),
	QP_15_110MM(2,"qp 1.5, 3/4'', 110mm"),
	QP_06_130MM(3,"qp 1.5, 1'', 130mm"),
	QP_25_130MM(4,"qp 2.5, 1'', 130mm"),
	QP_06_G2(5,"qp 0.6, G2''"),
	QP_15_G2(6,"qp 1.5, G2''"),
	QP_25_G2(7,"qp 2.5, G2''"),
	QP_06_M77(8,"qp 0.6, M77"),
	QP_15_M77(9,"qp 1.5, M77"),
	QP_25_M77(10,"qp 2.5, M77"),
	S749_QP_06_110MM(11,"749 qp 0.6, 3/4'', 110mm"),
	S749_QP_15_110MM(12,"749 qp 1.5, 3/4'', 110mm"),
	S749_QP_15_130MM(13,"749 qp 1.5, 1'', 130mm"),
	S749_QP_15_190MM(14,"749 qp 1.5, 1'', 190mm"),
	S749_QP_25_130MM(15,"749 qp 2.5, 1'', 130mm"),
	S749_QP_25_190MM(16,"749 qp 2.5, 1'', 190mm"),
	S789_QP_06_110MM(17,"789 qp 0.6, 3/4'', 110mm"),
	S789_QP_15_110MM(18,"789 qp 1.5, 3/4'', 110mm"),
	S789_QP_15_130MM(19,"789 qp 1.5, 1'', 130mm"),
	S789_QP_15_190MM(20,"789 qp 1.5, 1'', 190mm"),
	S789_QP_25_130MM(21,"789 qp 2.5, 1'', 130mm"),
	S789_QP_25_190MM(22,"789 qp 2.5, 1'', 190mm");

	private String modelName;
	private int modelId;

	private static Map<Integer, Supercal7x9FlowMeterModel> id2model;


	static {
		// Ids are unique, so each constant has its own entry; fromInteger returns null for any id
		// outside 0..22, and a null argument also returns null because HashMap accepts null keys.
		id2model = new HashMap<Integer, Supercal7x9FlowMeterModel>();
		for (Supercal7x9FlowMeterModel model : Supercal7x9FlowMeterModel.values()) {
			id2model.put(model.getId(), model);
		}
	}

	Supercal7x9FlowMeterModel(int val, String model) {
		this.modelId = val;
		this.modelName = model;
	}
	

	public Integer getId() {
		return modelId;
	}

	public String getName(){
		return modelName;
	}
	public static Supercal7x9FlowMeterModel fromInteger(Integer i) {
		return id2model.get(i);
	}

}
